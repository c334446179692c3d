/*
 * Gson response body for AdService. The ADS field binds to the JSON key of the same name.
 */
package com.quaredex.sup.myads;

import java.util.List;

public class AdResponse {
    public List<MyAdModel> ADS;
}
