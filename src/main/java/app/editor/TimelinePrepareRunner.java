package app.editor;

import com.torletro.powerdirector.EditorActivity;

public class TimelinePrepareRunner implements Runnable
{
    public final PreviewPrepareTask2 task;
    public final EventBus.Subscriber subscriber;

    public TimelinePrepareRunner(PreviewPrepareTask2 prepareTask, EventBus.Subscriber subscriber)
    {
        task = prepareTask;
        this.subscriber = subscriber;
    }

    /**
     * The handler is registered before the timeline controller seeks to the recording view, so the
     * prepared event can reach it.
     */
    @Override
    public void run()
    {
        EventBus.register(subscriber);
        EditorActivity.getTimelineController(task.factory.activity).seekToUnit(task.factory.activity.recordingView);
    }
}
