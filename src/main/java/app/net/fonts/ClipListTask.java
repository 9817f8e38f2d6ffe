/*
 * Fetches a window of count notices starting at startIndex for one date, using the local notice
 * cache where it can and posting to the notices endpoint for the rest. run walks the cache until
 * the first gap and answers from the cache alone when the window or the end of the list is
 * reached. Otherwise it requests only the missing tail and gives the cached prefix to
 * NoticeListResponse. On success the fetched notices are written back at their absolute indices,
 * after the cache is cleared in sync mode. Every outcome goes to the one callback.
 */
package app.net.fonts;

import org.apache.http.client.HttpClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import app.diagnostics.FileLogger;
import app.network.LocaleUtils;
import app.network.NetworkManager;
import app.network.model.Notice;
import app.notice.db.ClipCache;
import app.notice.db.DatabaseManager;
import app.util.ResultCallback2;

/**
 * 取得notice清單，可行時先從本機快取讀取
 */

public class ClipListTask extends ApiTask {

    /**
     * Receives a NoticeListResponse on success, or an ApiError on a non-OK status or an exception.
     */
    public interface ClipListCallback extends ResultCallback2<NoticeListResponse, ApiError, Void> {
    }

    public String TAG = ClipListTask.class.getName();
    public final NetworkManager api;
    public final Date date;
    public final int startIndex;
    public final int count;
    public final boolean sync;
    public final ClipListCallback callback;
    /**
     * Index of the last existing notice; reaching lastIndex + 1 in the cache counts as a finished
     * window even when fewer than count notices were read.
     */
    public final long lastIndex;

    public ClipListTask(NetworkManager api, Date clipDate, int startIndex, int count, boolean sync, long lastIndex, ClipListCallback callback) {
        this.api = api;
        this.date = clipDate;
        this.startIndex = startIndex;
        this.count = count;
        this.sync = sync;
        this.callback = callback;
        this.lastIndex = lastIndex;
    }

    @Override
    public void run() {
        FileLogger.debug(TAG, "run");
        // Ends as the first index the cache could not supply, and is then the start index sent to
        // the server.
        int currentIndex = startIndex;

        ClipCache cacheStore = DatabaseManager.getCacheStore();
        Collection<Notice> cacheNotice = new ArrayList<>();
        // The cache is read only when not syncing. Otherwise the whole
        // window is fetched.
        if (!sync) {
            // Stops at the first missing index, so only a contiguous prefix is taken from the
            // cache and later cached entries after a gap are ignored.
            for (int i = 0; i < count; ++i, ++currentIndex) {
                Notice nc = cacheStore.getNotice(currentIndex);
                if (nc == null) {
                    break;
                }
                cacheNotice.add(nc);
            }

            // Example: startIndex 10, count 5, cache holds 10..14, so currentIndex is 15 = 10 + 5
            // and the cache answers. With lastIndex 12 and cache 10..12, currentIndex 13 =
            // lastIndex + 1 also answers here.
            if (currentIndex == startIndex + count || currentIndex == lastIndex + 1) {
                NoticeListResponse helper = new NoticeListResponse();
                helper.notices = cacheNotice;
                callback.onResult(helper);
                return;
            }
        }

        try {
            NoticeListResponse sr;
            // Asks only for the remainder: startIndex 10, count 5 and cache hits 10..11 give
            // currentIndex 12, so 5 - (12 - 10) = 3 notices are requested from index 12.
            HttpEntity response = request(currentIndex, count - (currentIndex - startIndex));

            sr = new NoticeListResponse(response, cacheNotice);
            NetworkManager.Status status = sr.getStatus();


            if (status != NetworkManager.Status.OK) {
                FileLogger.error(TAG, "call mCallback.error");
                callback.error(new ApiError(status, null));
            } else {
                FileLogger.debug(TAG, "call mCallback.complete()");

                if (this.sync) {
                    // Sync skipped the cache read, so currentIndex equals startIndex and every
                    // returned notice is stored after the clear.
                    cacheStore.clear();
                }
                Collection<Notice> notice = sr.getNotices();
                // getNotices() is numbered from startIndex; indices below currentIndex came from
                // the cache and are not written again.
                int i = startIndex;
                for (Notice nc : notice) {
                    if (i >= currentIndex) {
                        cacheStore.putNotice(i, nc);
                    }
                    i++;
                }
                callback.onResult(sr);
            }
        } catch (Exception e) {
            // Exceptions, including checked ones passed through from request, are reported with a
            // null status.
            FileLogger.errorWithThrowable(TAG, "", e);
            callback.error(new ApiError(null, e));
        } finally {
            FileLogger.debug(TAG, "finally");
        }
    }

    @Override
    public void onError(ApiError error) {
        callback.error(error);
    }

    /**
     * Posts lang, the common params, sdate from the date field, sindex and count as a form body
     * and returns the raw response entity without parsing it. Its parameters shadow the fields of
     * the same names.
     */
    public final HttpEntity request(int startIndex, int count) {
        try {
            HttpClient mClient = api.getHttpClient();
            api.getSessionId();
            String lang = LocaleUtils.getLocaleName();

            HttpPost post = new HttpPost();
            post.setURI(new URI(NetworkManager.getNoticesUrl()));

            List<NameValuePair> params = new ArrayList<>();
            params.add(new BasicNameValuePair("lang", lang));
            NetworkManager.addCommonParams(params);
            params.add(new BasicNameValuePair("sdate", NetworkManager.formatDate(date)));
            params.add(new BasicNameValuePair("sindex", String.valueOf(startIndex)));
            params.add(new BasicNameValuePair("count", String.valueOf(count)));
            post.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse httpResp = mClient.execute(post);

            return httpResp.getEntity();
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    // 不包裝直接拋出任何例外(含checked exception)
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to the erased type variable T performs no check, so the original throwable,
        // checked or not, is thrown unchanged. The RuntimeException return type only lets callers
        // write throw rethrow(...) so the compiler sees that path end.
        throw (T) thrown;
    }
}
