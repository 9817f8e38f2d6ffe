package app.thumbnail;

import java.util.concurrent.Future;

/**
 * Accepts thumbnail requests.
 *
 * @see ThumbnailManager
 */
public interface ThumbnailDispatcher
{
    /**
     * Submits a request for thumbnails.
     *
     * The results are pushed through the listener assigned to the request.
     */
    Future<Boolean> submit(ThumbnailRequest request);
}
