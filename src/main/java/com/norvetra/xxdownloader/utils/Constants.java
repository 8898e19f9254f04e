package com.norvetra.xxdownloader.utils;

/**
 * The value must start with "?" because it is appended straight after the id.
 */
public class Constants {
    /**
     * Field selection appended to a "video/<id>" request; the detail callbacks read these fields.
     */
    public static final String keywords = "?fields=thumbnail_large_url,title,likes_total,views_total,url";
}
