/*
 * Decorates an OkHttp response body so that reads through source() post cumulative byte counts to
 * a listener on the Android main thread. The constructor binds a Handler to the main looper, and
 * source() lazily wraps the inner source once. Each read in that wrapper calls notifyProgress with
 * the running total, the inner body's length, which is -1 when unknown, and whether the end was
 * reached.
 */
package app.download.progress;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Wraps another body so that every read through source() is reported to the listener on the main
 * thread.
 */
public class ProgressResponseBody extends ResponseBody {

    private final ResponseBody responseBody;
    private final ProgressListener listener;
    private BufferedSource bufferedSource;
    private Handler handler;


    public ProgressResponseBody(ResponseBody responseBody, final ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        handler = new Handler(Looper.getMainLooper());
    }

    private void notifyProgress(final long bytesRead, final long contentLength, final boolean isDone) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onProgress(bytesRead, contentLength, isDone);
            }
        });
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {

            // This count lives in the single cached wrapper, so it accumulates over the whole
            // body; a read returning -1 adds nothing and marks the update as done.
            long totalBytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long bytesRead = super.read(sink, byteCount);
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                notifyProgress(totalBytesRead, contentLength(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching keeps one wrapper and one running total; building a new wrapper per call would
        // restart the count at zero.
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(wrapSource(responseBody.source()));
        }
        return bufferedSource;
    }

    public interface ProgressListener {
        void onProgress(long progress, long total, boolean done);
    }


}
