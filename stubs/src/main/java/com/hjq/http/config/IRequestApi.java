// Stand-in for EasyHttp's IRequestApi: the address of a request.
package com.hjq.http.config;

public interface IRequestApi {

    String getApi();
}
