/*
 * Generic callback with typed hooks for result, error, cancellation and progress.
 */
package app.util;

public interface ProgressCallback<T_Result, T_Error, T_Cancel, T_Progress> {
    void error(T_Error error);
    void onResult(T_Result result);
    void onCancel(T_Cancel cancel);
    void onProgress(T_Progress progress);
}
