/*
 * Background scan of template folders for the cloud sticker library. run walks the given files and
 * parses each directory's template. Pip type 2 or 3 becomes a StickerItem2, and type 4 becomes a
 * ParticleUnit. Each new item is posted to the main thread through AddPresetTask or AddMovieTask,
 * so the library is only changed there. The loop returns early once the library is released, which
 * also skips the final step. That step clears the library's fileLoadTask and posts ScanFinishTask.
 */
package app.library.ui;

import android.util.Log;

import app.editor.items.ParticleUnit;
import app.editor.items.StickerItem2;
import app.iap.TemplateParser;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.widget.MovieView;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DirectoryScanTask implements Runnable {
    public final CloudStickerLibrary loader;
    public final File[] files;
    public final boolean recursive;

    public DirectoryScanTask(CloudStickerLibrary loader, File[] files, boolean recursive) {
        this.loader = loader;
        this.files = files;
        this.recursive = recursive;
    }

    // whether a template is skipped in square mode
    public final boolean isSkipped(TemplateParser xml) {
        // Outside square mode nothing is skipped. In square mode a 1:1 template is kept, and a
        // template that has a separate 1:1 file is dropped. Any other template is dropped only if
        // its folder name is in the built-in name list.
        if (MovieView.isSquare()) {
            if (xml.isOneToOne()) {
                return false;
            }
            if (xml.hasOneToOneFile()) {
                return true;
            }
            return CloudStickerLibrary.getBuiltinNameList().contains(xml.getFolderName());
        } else {
            return false;
        }
    }

    @Override
    public void run() {
        for (File f : this.files) {
            // Checked before each file, so a release stops the scan between templates.
            if (loader.released) {
                return;
            }
            // Plain files are ignored; only directories are parsed as templates.
            if (!f.isDirectory()) {
                continue;
            }
            TemplateParser xml = new TemplateParser(f.getParent(), f.getName());
            try {
                if (!isSkipped(xml)) {
                    // In square mode, a folder named foo under a parent ending in templates gives
                    // true, while the same folder under a parent ending in templates_1_1 gives
                    // false. Outside square mode, and for photoframe_05_1_1 or road_trip_1_1, the
                    // value is always false.
                    boolean is1x1 = (MovieView.isSquare()
                        && !("photoframe_05_1_1".equals(f.getName()))
                        && !("road_trip_1_1".equals(f.getName())))
                        ? !(f.getParent().endsWith("1_1")) : false;
                    xml.parseTemplateFiles(is1x1);
                    if (xml.getPipType() == 2 || xml.getPipType() == 3) {
                        StickerItem2 item = new StickerItem2(this.recursive, f.getAbsolutePath(), xml.getFileName(),
                            xml.getCenterX(), xml.getCenterY(),
                            xml.getAspectRatioX(), xml.getAspectRatioY(),
                            xml.getWidth(), xml.getHeight(),
                            xml.getAlias(), xml.getSku());

                        // A sticker for which isSupportedBy returns true is not added. With no
                        // context the check is not made and the sticker is added.
                        if (loader.context != null && item.isSupportedBy(loader.context))
                            continue;

                        int imgCount = xml.getImageCount();
                        // Frame image paths and the animation duration are set only when the
                        // template lists at least one image.
                        if (imgCount > 0) {
                            for (int i=0; i<imgCount; ++i) {
                                item.addItem(xml.getImagePath(i));
                            }
                            item.setDuration(xml.getAnimationDuration());
                        }
                        App.runOnMainThread(new AddPresetTask(this, item));
                    } else if (xml.getPipType() == 4) {
                        ParticleUnit movie = new ParticleUnit(this.recursive, f.getAbsolutePath(), xml.getFileName(),
                            xml.getAlias(), xml.getSku());
                        // A particle unit is added when there is no context, or when isAvailable
                        // returns false.
                        if (loader.context == null || !movie.isAvailable(loader.context)) {
                            App.runOnMainThread(new AddMovieTask(this, movie));
                        }
                    }
                }
            } catch (NullPointerException e) {
                Log.e(CloudStickerLibrary.getTag(), e.toString());
            } catch (IOException e) {
                Log.e(CloudStickerLibrary.getTag(), e.toString());
            } catch (ParserConfigurationException e) {
                Log.e(CloudStickerLibrary.getTag(), e.toString());
            } catch (SAXException e) {
                Log.e(CloudStickerLibrary.getTag(), e.toString());
            }
        }

        // complete
        loader.fileLoadTask = null;
        // The finish step is posted to the main thread after the loop has posted every item.
        App.runOnMainThread(new ScanFinishTask(this));
    }
}
