/*
 * Three states of a plugin file: absent, outdated, or downloaded.
 */
package com.quaredex.sup.plugin;

public enum PluginState {
    NO_DOWNLOAD,
    NEED_UPDATE,
    DOWNLOADED
}
