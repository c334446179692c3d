// Stand-in for EasyHttp's DownloadRequest: downloads with OkHttp on a background thread, reporting on the main thread.
package com.hjq.http.request;

import android.os.Handler;
import android.os.Looper;

import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadRequest extends HttpRequest<DownloadRequest> {

    private static final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HttpMethod method = HttpMethod.GET;
    private boolean resumable;
    private String md5;
    private File file;
    private OnDownloadListener listener;

    public DownloadRequest method(HttpMethod method) {
        this.method = method;
        return this;
    }

    public DownloadRequest resumableTransfer(boolean resumable) {
        this.resumable = resumable;
        return this;
    }

    public DownloadRequest md5(String md5) {
        this.md5 = md5;
        return this;
    }

    public DownloadRequest file(File file) {
        this.file = file;
        return this;
    }

    public DownloadRequest url(String url) {
        requestApi = () -> url;
        return this;
    }

    public DownloadRequest listener(OnDownloadListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        new Thread(() -> {
            try {
                if (md5 != null && file.exists() && md5.equalsIgnoreCase(md5Of(file))) {
                    mainHandler.post(() -> listener.onDownloadSuccess(file));
                    return;
                }
                long have = resumable && file.exists() ? file.length() : 0;
                Request.Builder builder = new Request.Builder().url(requestApi.getApi()).method(method.name(), null);
                if (have > 0) builder.header("Range", "bytes=" + have + "-");
                try (Response response = client.newCall(builder.build()).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    boolean append = response.code() == 206;
                    long done = append ? have : 0;
                    long length = response.body().contentLength();
                    long total = length < 0 ? -1 : length + done;
                    file.getParentFile().mkdirs();
                    int last = -1;
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file, append)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != last) {
                                last = progress;
                                mainHandler.post(() -> listener.onDownloadProgressChange(file, progress));
                            }
                        }
                    }
                }
                mainHandler.post(() -> listener.onDownloadSuccess(file));
            } catch (Throwable e) {
                mainHandler.post(() -> listener.onDownloadFail(file, e));
            }
        }).start();
    }

    private static String md5Of(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) digest.update(buffer, 0, n);
        }
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }
}
