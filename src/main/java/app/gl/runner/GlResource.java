/*
 * Base for scoped GL bindings: the constructor saves the current binding and binds the new id, and
 * close restores the saved one; subclasses supply the query and bind calls.
 */
package app.gl.runner;

/**
 * 作用：绑定 GL 对象，并在 close 时恢复之前的绑定。
 */
public abstract class GlResource implements ScopedResource {

    public final int target;
    public final int bindingQuery;

    public int previousBinding;

    public GlResource(int id, int target, int queryBinding) {
        this.target = target;
        this.bindingQuery = queryBinding;
        // The capture must come before bind, or previousBinding would hold the new id and close
        // would leave it bound.
        captureBinding();
        bind(id);
    }

    public abstract void bind(int id);

    public void captureBinding() {
        previousBinding = queryBinding();
    }

    public abstract int queryBinding();

    @Override
    public final void close() {
        bind(previousBinding);
    }
}
