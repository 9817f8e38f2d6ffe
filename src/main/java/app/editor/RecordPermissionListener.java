package app.editor;

import android.content.DialogInterface;

import com.torletro.powerdirector.EditorActivity;

import app.diagnostics.permission.AppPermission;
import app.diagnostics.permission.PermissionHelper;

public class RecordPermissionListener implements DialogInterface.OnClickListener {
    public final EditorActivity activity;
    public final String permission;

    public RecordPermissionListener(EditorActivity editorActivity, String str) {
        this.activity = editorActivity;
        this.permission = str;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // Every click makes both requests: the stored permission first, then microphone via
        // PermissionHelper.
        this.activity.requestPermission(this.permission);
        EditorActivity editorActivity = this.activity;
        PermissionHelper.requestPermission(editorActivity, EditorActivity.getPermissionListener(editorActivity), AppPermission.MICROPHONE);
    }
}
