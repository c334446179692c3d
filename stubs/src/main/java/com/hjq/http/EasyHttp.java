// Stand-in for EasyHttp: only its download request.
package com.hjq.http;

import androidx.lifecycle.LifecycleOwner;

import com.hjq.http.request.DownloadRequest;

public class EasyHttp {

    public static DownloadRequest download(LifecycleOwner owner) {
        return new DownloadRequest();
    }
}
