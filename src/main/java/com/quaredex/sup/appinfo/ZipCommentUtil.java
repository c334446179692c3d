/*
 * Replaces a zip file's trailing comment in place. It finds the end-of-central-directory record
 * near the end of the file and rewrites that record's comment.
 */
package com.quaredex.sup.appinfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ZipCommentUtil {

    // Rewrites the comment of the zip's end-of-central-directory record (signature PK\5\6, comment length at +20).
    public static void writeZipComment(File file, String comment) throws IOException {
        byte[] data = comment.getBytes(StandardCharsets.UTF_8);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            // The record is 22 bytes plus a comment of at most 0xFFFF bytes, so only that many
            // trailing bytes are searched.
            int tail = (int) Math.min(raf.length(), 22 + 0xFFFF);
            long start = raf.length() - tail;
            byte[] buf = new byte[tail];
            raf.seek(start);
            raf.readFully(buf);
            // The scan runs backwards from the last possible start, and a match needs the stored
            // comment length to reach exactly the end of the file; e.g. with a tail of 30 bytes
            // and a comment length of 8, the record must start at 0.
            for (int i = tail - 22; i >= 0; i--) {
                if (buf[i] == 0x50 && buf[i + 1] == 0x4b && buf[i + 2] == 5 && buf[i + 3] == 6
                        && i + 22 + ((buf[i + 20] & 0xff) | (buf[i + 21] & 0xff) << 8) == tail) {
                    raf.seek(start + i + 20);
                    raf.write(data.length & 0xff);
                    raf.write(data.length >>> 8 & 0xff);
                    raf.write(data);
                    // The file is cut or grown so that it ends right after the new comment.
                    raf.setLength(start + i + 22 + data.length);
                    return;
                }
            }
        }
        throw new IOException("no end of central directory record: " + file);
    }
}
