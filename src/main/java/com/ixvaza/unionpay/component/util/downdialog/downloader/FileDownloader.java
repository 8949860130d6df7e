/*
 * Downloads one file on the io scheduler by wrapping a blocking OkHttp call in an RxJava 1
 * Observable. save streams the body to disk and reports percentage changes to the callback, and
 * the subscriber then receives the file or the IOException. DownloadCallback methods run on the io
 * thread.
 */
package com.ixvaza.unionpay.component.util.downdialog.downloader;

import com.ixvaza.unionpay.component.util.downdialog.listener.DownloadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * 用 OkHttp 下载 baseUrl + fileName 到 savePath；进度报给 DownloadCallback，
 * 完成时 subscriber 收到 onNext(文件)，出错收到 onError，取消订阅即中止下载
 */
public class FileDownloader {

    /**
     * One client shared by all downloaders, so its connection pool and threads are reused.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final String baseUrl;
    private final DownloadCallback callback;

    public FileDownloader(String baseUrl, DownloadCallback callback) {
        this.baseUrl = baseUrl;
        this.callback = callback;
    }

    public void download(final String fileName, final String savePath, Subscriber<? super File> subscriber) {
        Observable.unsafeCreate(new Observable.OnSubscribe<File>() {
            @Override
            public void call(Subscriber<? super File> s) {
                // baseUrl and fileName are joined as they are, so any separator between them has
                // to be part of one of them.
                final Call call = CLIENT.newCall(new Request.Builder().url(baseUrl + fileName).build());
                // Registered before execute, so unsubscribing mid-transfer cancels the call; the
                // blocking read then throws IOException.
                s.add(Subscriptions.create(call::cancel));
                try {
                    File file = save(call, new File(savePath));
                    // After an unsubscribe, a late file or the cancellation's IOException is
                    // dropped instead of reaching a subscriber that has left.
                    if (!s.isUnsubscribed()) {
                        s.onNext(file);
                        s.onCompleted();
                    }
                } catch (IOException e) {
                    if (!s.isUnsubscribed()) {
                        s.onError(e);
                    }
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(subscriber);
    }

    private File save(Call call, File file) throws IOException {
        // Fires before the request is sent, even when the request then fails.
        callback.onStartDownload();
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                // A non-2xx status becomes an IOException such as "HTTP 404", which the subscriber
                // gets through onError.
                throw new IOException("HTTP " + response.code());
            }
            // contentLength is -1 when the server sends no length, and progress then stays at 0.
            long total = body.contentLength();
            long read = 0;
            int last = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    // The callback fires only when the whole percentage changes. A 1 MB body read
                    // in 8 KB chunks is 128 reads but gives at most 101 calls, one for each value
                    // from 0 to 100.
                    int progress = total > 0 ? (int) (read * 100 / total) : 0;
                    if (progress != last) {
                        last = progress;
                        callback.onProgress(progress);
                    }
                }
            }
        }
        return file;
    }
}
