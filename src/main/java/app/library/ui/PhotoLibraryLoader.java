/*
 * Loads the images of one folder from the media store as PhotoUnit rows and draws them with
 * PhotoItemAdapter. The constructor builds a query over external images limited to the folder.
 * createCursorSource applies the current category as sort order on each build, and readRow turns
 * each cursor row into a PhotoUnit or drops it. Each getExtraRows call queues a main-thread
 * refresh that turns on caption marquee, and release nulls the adapter so a queued refresh does
 * nothing.
 */
package app.library.ui;

import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;

import app.diagnostics.FileUtils;
import app.diagnostics.Size;
import app.diagnostics.StringUtils;
import app.editor.BaseActivity;
import app.editor.items.PhotoUnit;
import app.iap.MediaFiles;
import app.iap.MediaQuery;
import app.util.SettingsStore;

import java.io.File;
import java.util.ArrayList;

public class PhotoLibraryLoader extends MediaLibraryAdapter<PhotoUnit>
{
    private final MediaQuery.QueryBuilder query;
    /**
     * Column order is a contract with readRow, which reads by index: 0 id, 1 path, 2 MIME type, 3
     * width, 4 height, 5 orientation.
     */
    private static final String[] PROJECTION =
            {MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.MIME_TYPE,
                    MediaStore.Images.Media.WIDTH,
                    MediaStore.Images.Media.HEIGHT,
                    MediaStore.Images.Media.ORIENTATION};

    @Override
    public String getSettingKey()
    {
        return MediaQuery.SortKey.DATE_TAKEN.toString();
    }

    private final String folder;
    private final boolean imagesOnly;
    private PhotoItemAdapter adapter = new PhotoItemAdapter();

    /* package */ PhotoLibraryLoader(BaseActivity context, boolean imagesOnly, String folder, MediaLibraryAdapter.ItemListener listener)
    {
        super(context, R.layout.layout_library_item, folder, listener);

        setHolderFactory(new DefaultHolderFactory(adapter));

        MediaQuery.QueryBuilder query = MediaQuery.QueryBuilder.of(PROJECTION);
        query.setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        query.setFolder(folder);
        this.query = query;

        this.folder = folder;
        this.imagesOnly = imagesOnly;

        // Called last, once query, folder and imagesOnly are set, in case it reads them right
        // away.
        refresh();
    }

    static PhotoItemAdapter getAdapter(PhotoLibraryLoader loader)
    {
        return loader.adapter;
    }

    @Override
    public MediaQuery createCursorSource()
    {
        // The sort order is applied on every build, so the query follows the current category.
        query.setSortOrder(getCategory());
        return query.build();
    }

    @Override
    public ArrayList<PhotoUnit> getExtraRows()
    {
        // Queued on every call, so each load of extra rows is followed by a marquee-enabled rebind
        // of the list.
        refreshLater();
        return super.getExtraRows();
    }

    private void refreshLater()
    {
        App.runOnMainThread(new RefreshAdapterRunnable(this));
    }

    @Override
    public void release()
    {
        // Nulled so a RefreshAdapterRunnable already queued finds no adapter and returns.
        adapter = null;
        super.release();
    }



    static class PhotoItemAdapter extends UnitViewHelper.LabeledUnitAdapter<PhotoUnit>
    {
        private static class PhotoItemHolder extends LabeledUnitHolder
        {
            final ImageView maskView;

            PhotoItemHolder(View layout)
            {
                super(layout);
                maskView = (ImageView) layout.findViewById(R.id.library_unit_mask);
            }
        }

        @Override
        public Object createViewHolder(View layout)
        {
            return new PhotoItemHolder(layout);
        }

        @Override
        public void bindItem(ItemBinder.ItemViewHolder<PhotoUnit> holder)
        {
            super.bindItem(holder);
            PhotoItemHolder tag = (PhotoItemHolder) holder.tag;
            // Both branches set alpha and mask because holders are reused. An undecodable item
            // dims the thumbnail to 64 of 255 and overlays the unknown-picture mask, and a
            // decodable one must undo that.
            if (holder.item.isDecodable())
            {
                tag.thumbnail.setImageAlpha(255);
                tag.maskView.setImageDrawable(null);
            }
            else
            {
                tag.thumbnail.setImageAlpha(64);
                tag.maskView.setImageDrawable(tag.maskView.getResources().getDrawable(R.drawable.thumbnail_picture_unknown));
            }
        }

        @Override
        public void setSelectedState(ItemBinder.ViewHolder<PhotoUnit> holder, boolean selected)
        {
            super.setSelectedState(holder, selected);
            // Runs after the superclass has set button visibility; for an undecodable photo both
            // buttons are hidden again, so even a selected cell offers no add or play.
            if (((ItemBinder.ItemViewHolder<PhotoUnit>) holder).item.isDecodable())
                return;
            PhotoItemHolder tag = (PhotoItemHolder) holder.tag;
            tag.addButton.setVisibility(View.INVISIBLE);
            tag.playButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public PhotoUnit readRow(Cursor cursor)
    {
        final String path = cursor.getString(1);
        File file = new File(path);
        // Rows for files no longer on disk, or not directly inside folder, yield null. For
        // example, with folder "/x" a file at "/x/y/p.jpg" has parent "/x/y" and is dropped.
        if (!file.exists())
            return null;
        if (!StringUtils.isEqual(folder, file.getParent()))
            return null;

        final int fileId = cursor.getInt(0);
        final boolean isFileImage = MediaFiles.isOfType(file, MediaFiles.MediaFileType.IMAGE);
        final String mimeType = FileUtils.resolveMimeType(file, cursor.getString(2), "image/");
        // A row counts as an image only if the MIME type resolved from the file and the store
        // value starts with "image/" and MediaFiles also classifies the file as an image.
        final boolean isImage = mimeType.startsWith("image/") && isFileImage;
        final String name = file.getName();
        int width = cursor.getInt(3);
        int height = cursor.getInt(4);
        // The store can report zero or negative dimensions; then both are read from the file
        // itself.
        if (width <= 0 || height <= 0)
        {
            Size size = MediaFiles.getImageSize(path);
            width = size.width;
            height = size.height;
        }
        final int orientation = cursor.getInt(5);
        // Starts from the configured image duration, read with the given default.
        long duration = SettingsStore.getImageDurationMs(App.getAppContext(), 5000000L);
        String fileExtension = FileUtils.getExtension(file);
        // A .gif file, with the extension matched ignoring case, keeps the longer of that and its
        // own duration: 3000000 against a GIF of 4500000 gives 4500000.
        if (fileExtension.equalsIgnoreCase("gif")) {
            long gifDuration = MediaFiles.getMediaInfo(file, MediaFiles.MediaFileType.IMAGE).duration;
            if(gifDuration > duration)
                duration = gifDuration;

        }
        return new PhotoUnit(imagesOnly,
                name, duration, String.valueOf(fileId), path, mimeType, isImage, width, height, orientation);
    }

    @Override
    public String getSettingValue()
    {
        return "library.photo.sortOption";
    }
}
