/*
 * Downloads a URL into a file on OkHttp's background threads, and can resume from the bytes
 * already on disk. download builds a ranged or plain request and uses an interceptor to wrap the
 * response body in ProgressResponseBody, so progress reaches the listener on the main thread. It
 * then enqueues the call, and the response callback hands the body to saveFile, which streams it
 * to disk in append or overwrite mode. DownloadListener receives every start, progress, finish and
 * error event.
 */
package app.download.file;

import app.download.progress.ProgressResponseBody;
import app.util.FileUtils2;
import app.util.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloader {

    private static final String TAG = Logger.truncateTag("FileDownloader");

    /**
     * Returns the enqueued Call so the caller can cancel it, or null when an existing target could
     * not be deleted; in that case onError has already fired and nothing is sent.
     */
    public static Call download(final String url,
                               final File target,
                               final boolean resume,
                               final DownloadListener downloadListener) {

        Logger.debug(TAG, "dl() called with: url = [" + url
                + "], target = [" + target
                + "], resume = [" + resume
                + "], downloadListener = [" + downloadListener + "]");

        // Without resume the old file must go first, because saveFile appends to whatever is
        // there whenever it is given a non-zero len.
        if (!resume && target.exists()){
            boolean deleted = target.delete();
            if (!deleted) {
                if (downloadListener != null){
                    downloadListener.onError("target file cannot delete.");
                }
                return null;
            }
        }

        Request request;

        // 支持断点续传
        final long offset;
        // The range starts at the current file length, so a 1000-byte partial file asks for
        // bytes=1000- and a missing file asks for bytes=0-.
        if (resume){

            offset = FileUtils2.fileSize2(target);
            Request.Builder aBuilder = new Request.Builder()
                    .url(url)
                    .addHeader("RANGE", "bytes=" + offset + "-");

            request = aBuilder.build();

        }else {

            offset = 0;
            request = new Request.Builder()
                    .url(url).build();
        }


        if (downloadListener != null) {
            downloadListener.onStart();
        }

        // Progress is shifted by offset so it covers the whole file: with offset 1000 and a
        // 500-byte ranged body, the last update reports 1500 of 1500. A total of -1 means the body
        // length is unknown, and such updates are dropped; the final read, with done set, reports
        // onFinish instead of progress.
        ProgressResponseBody.ProgressListener progressListener = new ProgressResponseBody.ProgressListener() {
            @Override
            public void onProgress(long progress, long total, boolean done) {
                if (downloadListener != null) {
                    if (done) {
                        downloadListener.onFinish(target);
                    } else {
                        if (total != -1) {
                            downloadListener.onProgress(progress + offset, total + offset);
                        }
                    }
                }
            }
        };

        // A fresh client is built for each download. The interceptor replaces each response body
        // with the progress-reporting wrapper, so the bytes saveFile reads are the ones being
        // counted.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response originalResponse = chain.proceed(chain.request());
                        return originalResponse.newBuilder().body(new ProgressResponseBody(
                                originalResponse.body(), progressListener))
                                .build();
                    }
                })
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (downloadListener != null) {
                    downloadListener.onError("error");
                }
            }

            @Override
            public void onResponse(Call call, Response response) {

                Logger.debug(TAG, "onResponse() called with: call = [" + call + "], response = [" + response + "]");

                // A status outside the 2xx range is reported as an error, and the response is
                // closed without touching the file.
                if (!response.isSuccessful()) {
                    if (downloadListener != null) {
                        downloadListener.onError("response is null.");
                    }
                    response.close();
                } else {

                    // the offset only counts when the server answered the range request
                    long len = 0;

                    // A server that ignores Range replies with the full body and no Content-Range,
                    // so len stays 0 and saveFile overwrites the partial file instead of appending
                    // a second copy after it.
                    if (response.header("Content-Range") != null &&response.header("Content-Range").length() != 0) {
                        len = offset;
                    }
                    if (!saveFile(response, target, len) && downloadListener != null) {
                        downloadListener.onError("download interrupted.");
                    }
                }
            }
        });

        return call;
    }


    /**
     * Copies the body to fileDir in 4 KB chunks and returns true only when the stream reaches its
     * end, or false after any IOException; both streams are closed in finally either way. Each
     * chunk is flushed and followed by a 20 ms pause, and an interrupt during the pause is only
     * logged, so copying continues.
     */
    public static boolean saveFile(Response response, File fileDir, long len) {
        InputStream is = null;
        byte[] buf = new byte[1024 * 4];
        FileOutputStream fos = null;
        int completedLen = 0;
        try {
            Logger.debug(TAG, "saveFile: Enter.");
            is = response.body().byteStream();
            // Append mode is used only when len says the server honoured the range; otherwise the
            // file is overwritten from the start.
            fos = new FileOutputStream(fileDir, len > 0);
            completedLen = 0;
            while (true) {
                int read = is.read(buf);
                if (read == -1) break;
                fos.write(buf, 0, read);
                fos.flush();
                completedLen += read;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "saveFile: InterruptedException " + e.getMessage());
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.error(TAG, "saveFile: IOException " + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "saveFile: finally IOException1 " + e.getMessage());
                }
            }
            if (fos != null) {
                try {
                    Logger.debug(TAG, "saveFile: close file. completedLen = " + completedLen);
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Logger.error(TAG, "saveFile: finally IOException2 " + e.getMessage());
                }
            }
        }
        return false;
    }

    /**
     * onStart arrives on the thread that called download, and onProgress and onFinish on the main
     * thread. onError arrives on either the calling thread or an OkHttp callback thread.
     */
    public interface DownloadListener {
        void onStart();

        void onProgress(long progress, long total);

        void onFinish(File file);

        void onError(String errorInfo);
    }

}
