/*
 * Loads content, wraps that loading as a Callable task, and frees resources.
 */
package app.slots;

import java.io.IOException;
import java.util.concurrent.Callable;

public interface Slot
{
    public boolean load() throws IOException;
    public Callable<Boolean> createTask();
    public void release();
}
