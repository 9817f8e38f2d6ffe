package app.editor;

import android.content.DialogInterface;

import com.torletro.powerdirector.EditorActivity;

import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionHelper;

public class RecordPermissionListener implements DialogInterface.OnClickListener {
    public final EditorActivity activity;
    public final String permission;

    public RecordPermissionListener(EditorActivity editorActivity, String permission) {
        this.activity = editorActivity;
        this.permission = permission;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Every click removes the reminder stored under its tag first, then asks for the
        // microphone via PermissionHelper; a grant starts the voice-over.
        this.activity.removeFragmentByTag(this.permission);
        PermissionHelper.requestPermission(this.activity, new EditorVoiceOverPermissionCallback(this.activity), AppPermission.MICROPHONE);
    }
}
