/*
 * Holds the remote config key names for the backup url prefix and the backup download url.
 */
package com.quaredex.sup.appinfo;

// Remote config keys; their defaults are in res/xml/remote_config_defaults.xml
public class ConfigKeys {
    public static final String backupUrlPrefix = "backup_url_prefix";
    public static final String BACKUP_DOWNLOAD_URL = "backup_download_url";
}
