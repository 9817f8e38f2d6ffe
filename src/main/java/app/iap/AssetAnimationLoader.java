/*
 * Loads still images and frame-by-frame animations from the app's bundled assets, and answers
 * whether an asset path names an animated thumbnail and whether the device may play one. The
 * methods share no state. loadAnimation reads an animationList.xml index in a folder and builds a
 * looping AnimationDrawable from the frames it lists, while loadDrawable reads a single image.
 */
package app.iap;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.torletro.powerdirector.App;

import app.diagnostics.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AssetAnimationLoader {
    public static final String TAG = "i";

    /**
     * Check if we can run animation thumbnail on this device.
     * @return true if we can run animation thumbnail on this device
     */
    public static boolean hasEnoughMemory() {
        // maxMemory is in bytes, so dividing twice gives the heap ceiling in MiB. The test is
        // strict, so a 128 MiB heap fails while 256 passes, and the encode check must hold too.
        long currMemory = Runtime.getRuntime().maxMemory()/1024/1024;
        return DeviceCapabilityManager.canEncode720p() && (currMemory > 128);
    }

    public static boolean isAnimationThumbnail(String assetPath) {
        if (StringUtils.isEmpty(assetPath)) {
            return false;
        }
        File f = new File(assetPath);
        // Only the last path segment is compared, exactly and case-sensitively:
        // "a/animationThumbnail" matches, but "a/animationThumbnail.png" does not.
        return f.getName().equals("animationThumbnail");
    }

    /**
     * Loads a still image from the assets; the stream is closed once the image is read.
     */
    public static Drawable loadDrawable(String assetPath) throws IOException {
        InputStream in = App.getAppResources().getAssets().open(assetPath);
        try {
            return Drawable.createFromStream(in, null);
        } finally {
            in.close();
        }
    }

    public static AnimationDrawable loadAnimation(String assetFolder) {
        AnimationDrawable animation = null;
        InputStream in = null;
        try {
            in = App.getAppResources().getAssets().open(assetFolder + "/animationList.xml");
            if (in != null) {
                animation = new AnimationDrawable();
                animation.setOneShot(false);

                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                DocumentBuilder db = dbf.newDocumentBuilder();
                Document doc = db.parse(in);
                doc.getDocumentElement().normalize();
                NodeList animationList = doc.getElementsByTagName("item");
                for (int itemIdx=0; itemIdx< animationList.getLength(); itemIdx++) {
                    Node item = animationList.item(itemIdx);
                    if (item.getNodeType() == Node.ELEMENT_NODE) {
                        Element eElement = (Element) item;
                        String drawable = eElement.getAttribute("drawable");
                        String duration = eElement.getAttribute("duration");

                        InputStream frameIn = App.getAppResources().getAssets().open(assetFolder + "/" + drawable);
                        try {
                            // A missing duration attribute gives an empty string, so
                            // Integer.valueOf throws and the catch below ends loading.
                            animation.addFrame(Drawable.createFromStream(frameIn , null), Integer.valueOf(duration));
                        } finally {
                            frameIn.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The error is logged, not rethrown. The result is null if the index could not be
            // opened; otherwise it holds the frames added before the failure.
            Log.e(TAG, "getAnimationThumbnailFromAsset error:" + e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return animation;
    }
}
