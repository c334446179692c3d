/*
 * Plain holder for a banner entry's type code, image resource id and text.
 */
package com.quaredex.sup.plugin.banner;

public class BannerItem {
    public int type;
    public int imageRes;
    public String text;

    public BannerItem(int type, int imageRes, String text) {
        this.type = type;
        this.imageRes = imageRes;
        this.text = text;
    }
}
