/*
 * Models a particle effect clip: a MediaClip that carries a file path, a script path and an SKU,
 * reports itself as PARTICLE and has no picture size.
 */
package app.timeline;

import com.google.gson.annotations.SerializedName;

public class ParticleClip extends MediaClip implements MediaItem {

    @SerializedName("filePath")
    public String filePath;

    @SerializedName("SKU")
    public String sku;

    @SerializedName("scriptFilePath")
    public String scriptFilePath;

    /**
     * Arguments arrive as script path, file path, SKU; type code 16 goes into the inherited int
     * field, while getPath returns the file path, not the script.
     */
    public ParticleClip(String scriptPath, String filePath, String sku) {
        setType(16);
        this.scriptFilePath = scriptPath;
        this.filePath = filePath;
        this.sku = sku;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public MediaType getType() {
        return MediaType.PARTICLE;
    }

    @Override
    public String getPath() {
        return filePath;
    }

    public String getSku() {
        return sku;
    }

    public String getScriptFilePath() {
        return scriptFilePath;
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public int getWidth() {
        return 0;
    }
}
