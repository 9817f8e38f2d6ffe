/*
 * Drives a renderer on its own HandlerThread. start creates the thread and a Handler on its
 * looper, runs a BuilderTask there and waits, then queues MSG_START, which reports surface
 * creation and size. Each draw request queues MSG_DRAW, which draws, swaps buffers and calls
 * onCreate. stopThread queues MSG_RELEASE, which destroys any surface and quits the looper, then
 * joins the thread.
 */
package app.gl.runner;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import app.util.graphics.Throwables;
import app.player.surface.FrameGLView;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * 作用：启动 GL 线程并处理 GL 线程任务调度。
 */
public class GlRunner implements RenderHost {

    private static final int MSG_START = 1;
    private static final int MSG_RELEASE = 2;
    private static final int MSG_DRAW = 3;

    public final Runnable initTask = new ReleaseTask(this);
    public final MessageCallback messageCallback = new MessageCallback();
    public HandlerThread thread;
    public Handler handler;
    public RenderCallbacks renderer;
    public EglSurface surface;

    /**
     * 作用：停止渲染线程。
     * @return 无返回值
     * @throws AssertionError 等待线程结束时被中断
     */
    public void stopThread() {
        // Calls before start, or after a completed stop, do nothing.
        if (thread == null) {
            return;
        }

        if (handler != null) {
            // Release runs on the GL thread after the messages already queued; with no handler,
            // the looper is quit directly.
            handler.sendEmptyMessage(MSG_RELEASE);
        } else {
            thread.quit();
        }

        try {
            // An interrupt while joining surfaces as AssertionError and leaves thread and handler
            // set.
            thread.join();
            thread = null;
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }

        // The handler is cleared only after join, so release on the GL thread still finds a
        // handler and tears down; after this, posts and draw requests become no-ops.
        handler = null;
    }

    public final void release() {
        if (handler == null) {
            return;
        }

        // onDestroy runs before surface.release so the renderer can still use the surface while
        // cleaning up.
        if (surface != null) {
            renderer.onDestroy(surface);
            surface.release();
            surface = null;
        }

        thread.quit();
    }

    public Future<?> submit(Runnable task) {
        return submitCallable(Executors.callable(task));
    }

    /**
     * 作用：阻塞等待初始化/管理任务执行完成。
     * @param r 要在 GL 线程上执行的任务
     * @return 无返回值
     */
    public void runBlocking(Runnable r) {
        try {
            // Any failure stops the thread; an ExecutionException is unwrapped so the caller gets
            // the task's own exception, thrown unchecked.
            submit(r).get();
        } catch (Throwable error) {
            stopThread();
            Throwable actual =
                    (error instanceof ExecutionException) ? error.getCause() : error;
            Throwables.throwUnchecked(actual);
        }
    }

    /**
     * 作用：适配渲染器后启动 GL 线程。
     */
    public void initialize(EglSurface.Builder builder, FrameGLView.FrameRenderer nativeRenderer) {
        RenderCallbacks renderer = GlRendererAdapters.adapt(nativeRenderer);
        start(builder, renderer);
    }

    /**
     * 作用：启动 GL 线程和渲染循环。
     * @param builder EGL 表面的配置
     * @param renderer 渲染回调
     * @return 无返回值
     */
    public void start(EglSurface.Builder builder, RenderCallbacks renderer) {
        this.renderer = renderer;

        thread = new HandlerThread("GLRunner<" + builder.label + ">");
        thread.start();
        handler = new Handler(thread.getLooper(), messageCallback);

        // If this task fails, runBlocking stops the thread and throws, so MSG_START is never
        // queued.
        runBlocking(new BuilderTask(this, builder));
        handler.sendEmptyMessage(MSG_START);
    }

    public final void initSurface() {
        renderer.onDrawFrame(surface);
        surface.swapBuffers();
        renderer.onCreate(surface);
    }

    /**
     * 作用：通知渲染器表面已创建及其尺寸。
     * @return 无返回值
     */
    public final void drawFrame() {
        renderer.onSurfaceCreated(surface);
        renderer.onChanged(surface, surface.getWidth(), surface.getHeight());
    }

    @Override
    public void requestDraw() {
        // Each call queues its own MSG_DRAW; repeated requests are not merged.
        drawDelayed(0);
    }

    /**
     * 作用：延迟 requestDraw。
     * @param delayMillis delay 毫秒
     * @return 无返回值
     */
    public void drawDelayed(long delayMillis) {
        // The field is read once into a local so a concurrent stopThread that nulls it cannot
        // break the call after the null check.
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.sendEmptyMessageDelayed(MSG_DRAW, delayMillis);
    }

    public <V> Future<V> submitCallable(Callable<V> task) {
        // The FutureTask records the result or exception when the GL thread runs it; if post drops
        // it because there is no handler, the future stays pending.
        FutureTask<V> future = new FutureTask<>(task);
        post(future);
        return future;
    }

    @Override
    public void post(Runnable r) {
        Handler handler = this.handler;
        if (handler == null) {
            return;
        }
        handler.post(r);
    }

    private class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_START:
                    drawFrame();
                    return true;
                case MSG_RELEASE:
                    release();
                    return true;
                case MSG_DRAW:
                    initSurface();
                    return true;
                default:
                    return false;
            }
        }
    }
}
