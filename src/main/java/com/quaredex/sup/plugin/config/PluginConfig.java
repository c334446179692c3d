/*
 * Holds one process-wide PluginConfig with a mutable currentPackage field, created lazily by
 * getInstance using double-checked locking. The volatile instance field lets threads that skip the
 * lock see a fully built object.
 */
package com.quaredex.sup.plugin.config;

import com.quaredex.sup.StringDecoder;

/**
 * 配置类（单例）
 */

public class PluginConfig {

    public static final String label = StringDecoder.decode(new byte[]{}, new byte[]{});

    public String currentPackage;

    public static PluginConfig getInstance() {
        if (instance == null) {
            synchronized (PluginConfig.class) {
                if (instance == null) {
                    instance = new PluginConfig();
                }
            }
        }
        return instance;
    }

    private static volatile PluginConfig instance;
}
