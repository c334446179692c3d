/*
 * Tracks the download of one plugin, identified by fileName, which must be set first because every
 * path and lookup uses it. fetchInfo or getInfoLiveData fill infoLiveData with the plugin's
 * ApkInfo (url and md5), refreshState compares the local file against that md5, and startDownload
 * fetches the file through EasyHttp into a temporary path. Progress, completion and failure go to
 * pluginLiveData as LoadState codes 3, 2 and -1. When a download finishes its MD5 is checked: a
 * match moves the temp file onto the plugin path, while a mismatch or failure retries once from a
 * fallback URL before an error is reported.
 */
package com.quaredex.sup.viewmodel;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.hjq.http.EasyHttp;
import com.hjq.http.listener.OnDownloadListener;
import com.hjq.http.model.HttpMethod;
import com.quaredex.sup.RemoteConfigManager;
import com.quaredex.sup.StringDecoder;
import com.quaredex.sup.appinfo.ConfigKeys;
import com.quaredex.sup.appinfo.FileDigest;
import com.quaredex.sup.model.ApkInfo;
import com.quaredex.sup.model.LoadSource;
import com.quaredex.sup.model.LoadState;
import com.quaredex.sup.plugin.PluginFileManager;
import com.quaredex.sup.plugin.PluginState;
import com.quaredex.sup.pluginstore.PluginInstaller;

import java.io.File;
import java.util.Random;

/**
 * 插件下载处理
 */
public class DownloadViewModel extends AndroidViewModel {
    public static final int MAX_RETRIES = 5;

    private static final String PRIMARY_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});
    private static final String SECONDARY_TAG = StringDecoder.decode(new byte[]{}, new byte[]{});

    // 共用变量
    public String fileName = "";
    public String packageName = "";
    public LoadSource source = LoadSource.FROM_SERVER;
    public boolean autoUpdate = true;
    /**
     * Used by fetchInfo and fetchConfig as an extra info source, separate from the per-download
     * fallback URL that startDownload builds.
     */
    public String fallbackUrl = "";    // 备用下载地址
    // 插件信息
    private MutableLiveData<ApkInfo> infoLiveData = null;
    // 下载状态
    private MutableLiveData<LoadState> pluginLiveData = null;   // 内部维护的下载状态
    /**
     * Written only by refreshState; startDownload reads it to mark the download as an update when
     * it is NEED_UPDATE.
     */
    public PluginState state = PluginState.NO_DOWNLOAD;
    public int progress = -1;

    public DownloadViewModel(@NonNull Application application) {
        super(application);
        // Seeded with a default LoadState so observers get a value as soon as they subscribe.
        pluginLiveData = new MutableLiveData<LoadState>();
        pluginLiveData.setValue(new LoadState());
    }

    // 下载完成，移动文件并 callback
    private void installDownloaded(boolean isUpdate, File apk) {
        // Any existing plugin file is deleted so the rename lands on an empty path; completion is
        // posted to the main looper because LiveData.setValue must run on the main thread.
        File target = new File(PluginFileManager.getInstance().getPluginPath(fileName));
        if (target.exists()) target.delete();
        apk.renameTo(target);
        new Handler(Looper.getMainLooper()).post(() -> postComplete(isUpdate));
    }

    private void fetchConfig() {
        // Loads the locally known info first, then also queries fallbackUrl when it is set and
        // either infoLiveData still has no value, the file manager reports the info as needing a
        // refresh, or a one-in-three random draw (nextInt(3) == 0) hits.
        PluginInstaller.loadPluginInfo(infoLiveData, fileName);

        boolean shouldFallback = !TextUtils.isEmpty(fallbackUrl) && (infoLiveData.getValue() == null || PluginFileManager.getInstance().needsInfoRefresh(fileName) || new Random().nextInt(3) == 0);
        if (shouldFallback) {
            PluginInstaller.downloadPlugin(infoLiveData, fallbackUrl, fileName, true, false);
        }
    }

    private void postError(boolean isUpdate, String msg, String url) {
        // Posted to the main looper so that emitError's setValue runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> emitError(msg, url, isUpdate));
    }

    // 下载成功，发送完成事件
    private void postComplete(boolean isUpdate) {
        // Code 2 with progress 100 marks completion, and isUpdate plus fileName tell observers
        // which plugin finished and whether it replaced an older copy.
        getPluginLiveData().setValue(new LoadState(
                2,
                100,
                isUpdate,
                fileName));
    }

    // 根据本地文件判断插件状态
    private PluginState resolveState() {
        // needsUpdate returns false when there is no info, so in that case an existing file counts
        // as DOWNLOADED.
        File file = new File(PluginFileManager.getInstance().getPluginPath(fileName));
        if (!file.exists()) return PluginState.NO_DOWNLOAD;
        if (needsUpdate(file)) return PluginState.NEED_UPDATE;
        return PluginState.DOWNLOADED;
    }

    // 发送下载失败状态
    private void emitError(String msg, String url, boolean isUpdate) {
        StringDecoder.decode(new byte[]{}, new byte[]{});
        StringDecoder.decode(new byte[]{}, new byte[]{});
        StringDecoder.decode(new byte[]{}, new byte[]{});
        StringDecoder.decode(new byte[]{}, new byte[]{});
        getPluginLiveData().setValue(new LoadState(
                -1,
                0,
                isUpdate,
                fileName));
    }

    private void downloadFile(
            AppCompatActivity activity,
            String url,
            File saveFile,
            boolean isUpdate,
            String fallbackUrl) {
        // A resumable GET written to saveFile, with the expected MD5 taken from the current
        // ApkInfo.
        EasyHttp.download(activity)
                .method(HttpMethod.GET)
                .resumableTransfer(true)    // 断点续传
                .md5(infoLiveData.getValue().md5)
                .file(saveFile)             // 保存地址
                .url(url)
                .listener(new OnDownloadListener() {
                    @Override
                    public void onDownloadProgressChange(File file, int progress) {
                        // 显示下载进度
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        String msg = StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName + StringDecoder.decode(new byte[]{}, new byte[]{}) + progress + StringDecoder.decode(new byte[]{}, new byte[]{});
                        // Progress events use code 3 and carry the percentage reported by
                        // EasyHttp.
                        getPluginLiveData().setValue(new LoadState(
                                3,
                                progress,
                                isUpdate,
                                fileName));
                    }

                    @Override
                    public void onDownloadSuccess(File file) {
                        //此处进行md5校验
                        StringDecoder.decode(new byte[]{}, new byte[]{});
                        String msg = StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName + StringDecoder.decode(new byte[]{}, new byte[]{}) + StringDecoder.decode(new byte[]{}, new byte[]{}) + StringDecoder.decode(new byte[]{-110}, new byte[]{}) + fileName + StringDecoder.decode(new byte[]{}, new byte[]{});
                        // Any exception while hashing or comparing leaves isSuccess false, so it
                        // is handled the same way as a hash mismatch.
                        boolean isSuccess = false;
                        try {
                            String md5 = FileDigest.fileMd5(saveFile);
                            isSuccess = infoLiveData.getValue().md5.equalsIgnoreCase(md5);
                        } catch (Throwable ignored) {
                        }
                        // Only a file that exists and has a matching hash is installed; anything
                        // else goes to the fallback path.
                        if (saveFile.exists() && isSuccess) {
                            installDownloaded(isUpdate, saveFile);
                        } else {
                            if (!TextUtils.isEmpty(fallbackUrl)) {
                                StringDecoder.decode(new byte[]{}, new byte[]{});
                                StringDecoder.decode(new byte[]{}, new byte[]{});
                                // The info's url is switched to the fallback, and the retry passes
                                // null as its own fallback, so a second failure ends in postError
                                // instead of looping.
                                infoLiveData.getValue().url = fallbackUrl;
                                downloadFile(activity, fallbackUrl, saveFile, isUpdate, null);
                            } else {
                                postError(isUpdate,
                                        StringDecoder.decode(new byte[]{}, new byte[]{}),
                                        StringDecoder.decode(new byte[]{}, new byte[]{}));
                            }
                        }
                    }

                    @Override
                    public void onDownloadFail(@NonNull File file, @NonNull Throwable throwable) {
                        // Uses the same single fallback retry as a hash mismatch; without a
                        // fallback, the throwable's text goes into the error state.
                        if (!TextUtils.isEmpty(fallbackUrl)) {
                            StringDecoder.decode(new byte[]{}, new byte[]{});
                            StringDecoder.decode(new byte[]{}, new byte[]{});
                            infoLiveData.getValue().url = fallbackUrl;
                            downloadFile(activity, fallbackUrl, saveFile, isUpdate, null);
                        } else {
                            postError(isUpdate, throwable.toString(), throwable.getLocalizedMessage());
                        }
                    }
                })
                .start();
    }

    // Require: infoLiveData 已有
    public void startDownload(AppCompatActivity activity) {
        // The download goes to the plugin path plus a decoded suffix; clearing the old file stops
        // the resumable transfer from continuing a stale partial download.
        String downloadPath = PluginFileManager.getInstance().getPluginPath(fileName) + StringDecoder.decode(new byte[]{}, new byte[]{});
        File saveFile = new File(downloadPath);
        saveFile.delete();  // 删除旧的临时文件

        // refreshState should run before this, since isUpdate follows the last resolved state.
        boolean isUpdate = state == PluginState.NEED_UPDATE;
        // The fallback is a remote-config base followed by the file name twice, joined by decoded
        // pieces, and is independent of the fallbackUrl field.
        downloadFile(activity, infoLiveData.getValue().url, saveFile, isUpdate, RemoteConfigManager.getInstance().getString(ConfigKeys.BACKUP_DOWNLOAD_URL) + fileName + StringDecoder.decode(new byte[]{}, new byte[]{}) + fileName + StringDecoder.decode(new byte[]{}, new byte[]{}));
    }

    // MD5 一致性确认
    boolean needsUpdate(File apkFile) {
        // Reports no update and skips hashing when the file is missing, there is no info, checking
        // is disabled for this plugin, or the expected MD5 is shorter than the 32 hex characters
        // of a full MD5.
        if (!apkFile.exists() || infoLiveData.getValue() == null
                || PluginFileManager.getInstance().isMd5CheckDisabled(fileName) || infoLiveData.getValue().md5.length() < 32)
            return false;
        String md5 = FileDigest.safeFileMd5(apkFile);
        // The comparison ignores case, so a difference in hex case does not count as a change.
        return !md5.equalsIgnoreCase(infoLiveData.getValue().md5);
    }

    public MutableLiveData<ApkInfo> fetchInfo() {
        // Unlike getInfoLiveData, this reloads on every call: local info first, then fallbackUrl
        // whenever it is set.
        if (infoLiveData == null) {
            infoLiveData = new MutableLiveData<>();
        }
        PluginInstaller.loadPluginInfo(infoLiveData, fileName);
        // 也尝试备用地址
        if (!TextUtils.isEmpty(fallbackUrl)) {
            PluginInstaller.downloadPlugin(infoLiveData, fallbackUrl, fileName, false, true);
        }
        return infoLiveData;
    }

    public void refreshState() {
        state = resolveState();
    }

    public MutableLiveData<LoadState> getPluginLiveData() {
        if (pluginLiveData == null) {
            pluginLiveData = new MutableLiveData<LoadState>();
            pluginLiveData.setValue(new LoadState());
        }
        return pluginLiveData;
    }

    public MutableLiveData<ApkInfo> getInfoLiveData() {
        // Only the first access creates the LiveData and runs fetchConfig; later calls return it
        // without reloading.
        if (infoLiveData == null) {
            infoLiveData = new MutableLiveData<>();
            fetchConfig();
        }
        return infoLiveData;
    }
}
