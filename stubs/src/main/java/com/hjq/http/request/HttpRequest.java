// Stand-in for EasyHttp's HttpRequest: a request and its api.
package com.hjq.http.request;

import com.hjq.http.config.IRequestApi;

public abstract class HttpRequest<T extends HttpRequest<?>> {

    protected IRequestApi requestApi;

    public IRequestApi getRequestApi() {
        return requestApi;
    }
}
