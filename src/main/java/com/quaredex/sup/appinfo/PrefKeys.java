/*
 * Holds two string keys: the stored plugin list key and the feedback page url config key.
 */
package com.quaredex.sup.appinfo;

public class PrefKeys {
    // NativeKeyValueStore key of the saved local plugin list
    public static final String pluginList = "plugin_list";
    // remote config key, default in res/xml/remote_config_defaults.xml
    public static final String feedbackPageUrl = "feedback_page_url";
}
