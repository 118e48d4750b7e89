package com.yf.lib.bluetooth.device.data.sync.cache;

import com.yf.lib.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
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
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            int n = 0;
            for (String address : addresses) {
                if (n++ >= max) {
                    break;
                }
                out.write(address);
                out.write('\n');
            }
        } catch (IOException e) {
            Logger.warn(TAG, "save failed: " + e.getMessage());
        }
    }

    public synchronized List<String> loadAddressList() {
        List<String> list = new ArrayList<>();
        if (!file.exists()) {
            return list;
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null && list.size() < max) {
                if (!line.isEmpty()) {
                    list.add(line);
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, "load failed: " + e.getMessage());
        }
        return list;
    }
}
