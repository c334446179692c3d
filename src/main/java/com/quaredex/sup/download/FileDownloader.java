/*
 * Runs each download on a daemon thread from a shared pool. downloadFile derives the cache file
 * name and calls fetch only when the cache is bypassed or the file is absent. It then reads the
 * whole file back as UTF-8 and posts one of the two listener callbacks to the main looper. fetch
 * writes through a .part file, so an unfinished transfer never sits under the final name.
 */
package com.quaredex.sup.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Fetches a URL into the cache dir (file named by the URL's MD5) and hands its text back on the main thread.
public class FileDownloader {
    /**
     * Daemon threads do not keep the process alive. The cached pool starts threads on demand and
     * reuses idle ones.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r);
        thread.setDaemon(true);
        return thread;
    });

    public interface DownloadListener {
        void onSuccess(String path, String content);

        void onError(String path, Exception e);
    }

    public static void downloadFile(Context context, String url, boolean useCache, DownloadListener listener) {
        Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(() -> {
            // path starts as the URL, so a failure before the file name exists still reports
            // something. After that it holds the file's absolute path.
            String path = url;
            try {
                // Signum 1 makes the digest a positive number, and %032x pads it to 32 hex digits,
                // so leading zero bytes still appear in the name.
                File file = new File(context.getCacheDir(), String.format("%032x", new BigInteger(1,
                        MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8)))));
                path = file.getAbsolutePath();
                // With useCache true, an existing file is read with no network access, however old
                // it is.
                if (!useCache || !file.exists()) {
                    fetch(url, file);
                }
                ByteArrayOutputStream content = new ByteArrayOutputStream();
                try (InputStream in = new FileInputStream(file)) {
                    copy(in, content);
                }
                // Copied into effectively final locals because path is reassigned, and lambdas can
                // only capture effectively final variables.
                String filePath = path;
                String text = new String(content.toByteArray(), StandardCharsets.UTF_8);
                // Each call produces exactly one callback, always on the main thread, whether the
                // work succeeded or failed.
                handler.post(() -> listener.onSuccess(filePath, text));
            } catch (Exception e) {
                String errorPath = path;
                handler.post(() -> listener.onError(errorPath, e));
            }
        });
    }

    private static void fetch(String url, File file) throws IOException {
        URLConnection connection = new URL(url).openConnection();
        // Each limit is 15 seconds, applied separately to connecting and to each wait for data.
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        File temp = new File(file.getPath() + ".part");
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
            copy(in, out);
        }
        // If the copy throws, the rename is never reached and any earlier cached file stays as it
        // was.
        if (!temp.renameTo(file)) {
            throw new IOException("cannot move " + temp + " to " + file);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }
}
