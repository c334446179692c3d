/*
 * Computes a file's MD5 as hex by streaming it in 8 KB chunks. The safe variants turn any failure,
 * such as a missing file, into an empty string.
 */
package com.quaredex.sup.appinfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileDigest {

    // lower-case hex MD5 of the file's bytes
    public static String fileMd5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        }
        // A BigInteger with sign 1 reads the digest as unsigned, and %032x pads leading zeros, so
        // the result is always 32 characters long.
        return String.format("%032x", new BigInteger(1, digest.digest()));
    }

    public static String safeFileMd5(File file) {
        try {
            return fileMd5(file);
        } catch (Exception e) {
            return "";
        }
    }

    public static String safeFileMd5ByPath(String path) {
        return safeFileMd5(new File(path));
    }
}
