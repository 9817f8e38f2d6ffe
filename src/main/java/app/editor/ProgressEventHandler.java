/*
 * Maps export step strings to the control bar: begin and progress show it, end shows it and then
 * schedules hiding, and any other string is logged as an error.
 */
package app.editor;

import android.util.Log;

public class ProgressEventHandler implements Runnable
{
    public final ExportEventHandler handler;
    public final Object data;

    public ProgressEventHandler(ExportEventHandler exportEventHandler, Object data)
    {
        handler = exportEventHandler;
        this.data = data;
    }

    @Override
    public void run()
    {
        // Payloads that are not strings, null included, fall through with nothing done and nothing
        // logged.
        if (data instanceof String) {
            if (data.equals("begin")) {
                handler.controls.showControls();
            } else if (data.equals("progress")) {
                handler.controls.showControls();
            } else if (data.equals("end")) {
                handler.controls.showControls().scheduleHideControls();
            } else {
                Log.e("EditorActivity", "Unknown data:" + data);
            }
        }
    }
}
