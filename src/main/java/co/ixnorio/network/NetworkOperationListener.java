/*
 * Callbacks a task invokes on the main thread: onFinished with the outcome, or onCancelled when
 * the task was cancelled.
 */
package co.ixnorio.network;

public interface NetworkOperationListener<T>
{
    void onFinished(APIData<T> data);
    void onCancelled();
}
