/*
 * Re-lays out a LibraryGridView when it receives message 1; any other message is ignored.
 */
package app.ui.dialog;

import android.os.Handler;
import android.os.Message;

import com.torletro.powerdirector.widget.LibraryGridView;

public class LibraryGridHandler extends Handler {
    public final LibraryGridView gridView;

    public LibraryGridHandler(LibraryGridView gridView) { this.gridView = gridView; }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                gridView.requestLayout();
                break;

        }
    }
}
