/*
 * Thread from PriorityThreadFactory that applies the factory's priority on its own thread at
 * start, then runs the task.
 */
package app.diagnostics;

public class PriorityThread extends Thread {
    public final PriorityThreadFactory factory;

    public PriorityThread(PriorityThreadFactory factory, Runnable runnable, String name) {
        super(runnable, name);
        this.factory = factory;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(PriorityThreadFactory.getPriority(this.factory));
        super.run();
    }
}
