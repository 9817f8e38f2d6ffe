/*
 * Runnable posted with a delay that runs the stored task's track-scroll step.
 */
package app.editor.preview2;

public class ScrollDelayTask
  implements Runnable
{
  public final TrackScrollTask task;
  
  public ScrollDelayTask(TrackScrollTask task)
  {
    this.task = task;
  }
  
  @Override
  public void run()
  {
    TrackScrollTask.scrollToTrackOf(this.task);
  }
}
