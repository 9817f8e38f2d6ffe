/*
 * Generic callback with typed hooks for result, error and cancellation.
 */
package app.util;

public interface ResultCallback2<T_Result, T_Error, T_Cancel> {
    void error(T_Error error);
    void onResult(T_Result result);
    void onCancel(T_Cancel cancel);
}
