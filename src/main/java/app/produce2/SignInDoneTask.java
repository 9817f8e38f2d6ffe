/*
 * Clears the panel's exportTask reference, then runs the wrapped next step.
 */
package app.produce2;

public class SignInDoneTask implements Runnable {
    public final ProduceDialog panel;
    public final Runnable next;

    public SignInDoneTask(ProduceDialog panel, Runnable runnable) {
        this.panel = panel;
        this.next = runnable;
    }

    @Override
    public void run() {
        panel.exportTask = null;
        next.run();
    }
}
