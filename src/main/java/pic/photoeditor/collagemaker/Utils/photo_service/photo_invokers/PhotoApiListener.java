/*
 * Callback for invoker results. On success it gets data with a null throwable; otherwise it gets
 * the error, sometimes with data as well.
 */
package pic.photoeditor.collagemaker.Utils.photo_service.photo_invokers;

public interface PhotoApiListener<T> {
    void onDataLoad(T data, Throwable exception);
}
