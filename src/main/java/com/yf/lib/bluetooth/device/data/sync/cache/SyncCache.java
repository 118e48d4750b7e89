/*
 * Writes a list of device addresses to a file, one per line in UTF-8, keeping at most max entries.
 * Saves are synchronized, so two calls on the same SyncCache do not write the file at once.
 */
package com.yf.lib.bluetooth.device.data.sync.cache;

import com.yf.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * The addresses of the connected devices, kept in a file (at most max lines).
 */
public class SyncCache {

    private static final String TAG = "SyncCache";
    private final File file;
    private final int max;

    public SyncCache(File file, int max) {
        this.file = file;
        this.max = max;
    }

    public synchronized void saveAddressList(List<String> addresses) {
        // FileOutputStream opens without append, so each save replaces the whole file.
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            int n = 0;
            for (String address : addresses) {
                // n is tested before it is incremented: with max 3 and 5 addresses, the first 3
                // are written, and max 0 leaves an empty file.
                if (n++ >= max) {
                    break;
                }
                out.write(address);
                out.write('\n');
            }
        } catch (IOException e) {
            // I/O errors are logged, not thrown, and the file may be left partly written.
            Logger.warn(TAG, "save failed: " + e.getMessage());
        }
    }
}
