/*
 * Callback for a load, with one method for success and one carrying the failure.
 */
package app.library.ui;

interface LoadCallback
{
    void onComplete();
    void onError(Exception e);
}
