/*
 * Deletes the videos selected in the video lister after the user confirms. A click shows a dialog
 * built from the rename layout with its edit box hidden. Its cancel and OK buttons get listeners
 * that dismiss it, and OK first calls deleteSelectedVideos. Each selected view carries its File as
 * a tag.
 */
package app.project.ui;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.produce.profile.ProduceFiles;
import com.torletro.powerdirector.App;
import com.torletro.powerdirector.DRA140414_02.R;
import com.torletro.powerdirector.project.VideoListerActivity;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

public class VideoDeleteDialog implements View.OnClickListener {

    public final VideoListerActivity activity;

    public VideoDeleteDialog(VideoListerActivity activity) {
        this.activity = activity;
    }

    public static void deleteSelectedVideosFor(VideoDeleteDialog dialog) {
        dialog.deleteSelectedVideos();
    }

    public final void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        final AlertDialog alertDialog = builder.create();

        LayoutInflater inflater = this.activity.getLayoutInflater();
        // The project rename layout is reused; its title and header text are replaced and its edit
        // box is hidden before the dialog is shown.
        View root = inflater.inflate(R.layout.layout_modify_project_name_dialog, null);

        ((TextView) root.findViewById(R.id.title)).setText(R.string.delete_project);
        ((TextView) root.findViewById(R.id.contents_header)).setText(R.string.delete_confirm_at_videolist);
        ((TextView) root.findViewById(R.id.contents_header)).setGravity(Gravity.CENTER);
        root.findViewById(R.id.text_edit_dialog_editbox).setVisibility(View.GONE);

        // Both button listeners hold the same AlertDialog, so either button can dismiss it.
        root.findViewById(R.id.cancel_text).setOnClickListener(new DeleteCancelClickListener(this, alertDialog));
        root.findViewById(R.id.ok_text).setOnClickListener(new DeleteConfirmClickListener(this, alertDialog));

        alertDialog.setView(root);
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        showDeleteDialog();
    }

    public final void deleteSelectedVideos() {
        // Works on the lister's live set of selected views, which is cleared only after every view
        // has been handled.
        Set<View> videos = VideoListerActivity.getSelectionManager(this.activity).selectedViews;
        Iterator<View> videoIt = videos.iterator();
        while (videoIt.hasNext()) {
            boolean isDeleted;
            View video = videoIt.next();
            // Each selected view must have a File tagged under basic_project_info for the delete
            // to run.
            File file = (File) video.getTag(R.id.basic_project_info);
            file.getPath();
            // Deletion is tried in steps: a plain File.delete first, then ProduceFiles.deleteFile.
            // If both fail, the absolute path is handed to App.addProducedVideoPath.
            isDeleted = file.delete();
            if (!isDeleted) {
                isDeleted = ProduceFiles.deleteFile(file);
            }
            if (!isDeleted) {
                App.addProducedVideoPath(file.getAbsolutePath());
            }
            // The row is animated whether or not its file was removed.
            VideoListerActivity.animateView(this.activity, video);
        }
        VideoListerActivity.getSelectionManager(this.activity).clearSelection();

    }
}
