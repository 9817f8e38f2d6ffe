package app.iap;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;

import app.download.task.DownloadTask;
import app.net.fonts.FontTask;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts a title can use: the system default first, then the built-in catalog (FontInfo.fonts)
 * with their files under the app's fonts folder, and last the row that links to adding custom
 * fonts.
 */
public final class FontManager {
    public static final String DEFAULT_PATH = "__DEFAULT__";
    private static final String TAG = "FontManager";

    private FontManager() {
    }

    /** One row of the font list, with its download state. */
    public static class FontItem {
        public String name;
        public String path;
        public Typeface typeface;
        public int iconRes;
        public boolean isNew;
        public boolean downloading;
        public String url;
        public String filePath;
        public View itemView;
        public FontTask fontTask;
        public DownloadTask downloadTask;

        public FontItem(String name, String path, Typeface typeface, int iconRes) {
            this.name = name;
            this.path = path;
            this.typeface = typeface;
            this.iconRes = iconRes;
        }
    }

    public static FontItem getDefaultFont() {
        return new FontItem("Default", DEFAULT_PATH, Typeface.DEFAULT, 0);
    }

    /** The position of the default font in getFonts(). */
    public static int getDefaultIndex() {
        return 0;
    }

    public static List<FontItem> getFonts() {
        List<FontItem> list = new ArrayList<>();
        list.add(getDefaultFont());
        for (FontInfo info : FontInfo.fonts) {
            String ext = info.getType() == FontInfo.FontType.OTF ? ".otf" : ".ttf";
            File file = new File(App.getInternalFontsDir(), info.fileName + ext);
            Typeface typeface = null;
            if (file.exists()) {
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (RuntimeException e) {
                    android.util.Log.w(TAG, "Cannot load " + file + ": " + e);
                }
            }
            FontItem item = new FontItem(info.displayName, file.getPath(), typeface, info.drawableId);
            item.url = info.downloadUrl;
            list.add(item);
        }
        list.add(new FontItem(App.getAppContext().getString(R.string.helps_link_add_custom_font), "", null, 0));
        return list;
    }

    /** The width in pixels of the widest font name, each drawn in its own typeface at 18sp. */
    public static int getMaxWidth() {
        Paint paint = new Paint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                App.getAppContext().getResources().getDisplayMetrics()));
        float max = 0;
        for (FontItem item : getFonts()) {
            paint.setTypeface(item.typeface != null ? item.typeface : Typeface.DEFAULT);
            max = Math.max(max, paint.measureText(item.name));
        }
        return (int) Math.ceil(max);
    }

    /** Copies a downloaded font into the app's fonts folder and returns the copy. */
    public static File copyToCache(File file) {
        File dir = new File(App.getInternalFontsDir());
        File copy = new File(dir, file.getName());
        if (copy.getAbsolutePath().equals(file.getAbsolutePath())) {
            return copy;
        }
        dir.mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(copy)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return copy;
        } catch (IOException e) {
            android.util.Log.w(TAG, "Cannot copy " + file + ": " + e);
            return file;
        }
    }
}
