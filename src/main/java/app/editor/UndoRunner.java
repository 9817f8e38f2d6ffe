/*
 * Registers the subscriber before dispatching ACTION_UNDO with the restart-voice-recording event
 * type, so the subscriber is already listening when the dispatch goes out.
 */
package app.editor;

public class UndoRunner implements Runnable
{
    public final RestartVoiceRecordingTask task;
    public final EventBus.Subscriber subscriber;

    public UndoRunner(RestartVoiceRecordingTask recordingTask, EventBus.Subscriber subscriber)
    {
        this.task = recordingTask;
        this.subscriber = subscriber;
    }

    @Override
    public void run()
    {
        EventBus.register(this.subscriber);

        EventBus.dispatch(EventBus.EventType.ACTION_UNDO, EventBus.EventType.TIMELINE_RESTART_VOICE_RECORDING);
    }
}
