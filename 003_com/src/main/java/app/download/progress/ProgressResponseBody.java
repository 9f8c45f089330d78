package app.download.progress;

import android.os.Handler;
import android.os.Looper;

import f.g0;
import f.z;

import g.a0;
import g.e_2;
import g.g_2;
import g.j_2;
import g.o;

/**
 * Wraps another body so that every read through G() is reported to the listener on the main
 * thread.
 */
public class ProgressResponseBody extends g0 {

    private final g0 responseBody;
    private final ProgressListener listener;
    private g_2 bufferedSource;
    private Handler handler;


    public ProgressResponseBody(g0 responseBody, final ProgressListener listener) {
        this.responseBody = responseBody;
        this.listener = listener;
        // Callbacks run on the main looper, so each post carries its own copy of the counts rather
        // than reading shared state later.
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

    private a0 wrapSource(a0 source) {
        return new j_2(source) {

            long totalBytesRead = 0L;

            @Override
            public long c(e_2 sink, long byteCount) {
                long bytesRead = super.c(sink, byteCount);
                // A -1 read marks the end; it adds nothing to the total and is the one call
                // reported with isDone true.
                totalBytesRead += bytesRead != -1 ? bytesRead : 0;
                notifyProgress(totalBytesRead, D(), bytesRead == -1);
                return bytesRead;
            }
        };
    }

    @Override
    public z E() {
        return responseBody.E();
    }

    @Override
    public long D() {
        return responseBody.D();
    }

    @Override
    public g_2 G() {
        // Built once and cached, so all reads share the same byte counter.
        if (bufferedSource == null) {
            bufferedSource = o.b(wrapSource(responseBody.G()));
        }
        return bufferedSource;
    }

    public interface ProgressListener {
        void onProgress(long progress, long total, boolean done);
    }


}
