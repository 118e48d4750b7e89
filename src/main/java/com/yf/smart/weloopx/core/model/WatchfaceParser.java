/*
 * Takes a content Uri and checks its first four bytes against a zip signature. It then copies the
 * first .bin entry of the zip into a fixed file in the app cache. On success the copied file is
 * remembered in a shared volatile field for a later transfer, and onSuccess runs. Every failure
 * ends in one onError call with a code and a message. All reading and writing happens on the
 * caller's thread.
 */
package com.yf.smart.weloopx.core.model;

import android.content.Context;
import android.net.Uri;

import com.yf.lib.log.Logger;
import com.yf.smart.weloopx.app.WeLoopApplication;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * Reads a watch-face package (a zip holding the face's .bin) and keeps the .bin for the transfer.
 * Errors: {@link #ERROR_NOT_ZIP} 90006, {@link #ERROR_NO_BIN} 90007, {@link #ERROR_READ} otherwise.
 */
public class WatchfaceParser {

    public static final int ERROR_READ = 90005;
    public static final int ERROR_NOT_ZIP = 90006;
    public static final int ERROR_NO_BIN = 90007;
    private static final String TAG = "WatchfaceParser";
    /**
     * Compared against the stream's head before any zip parsing. A file that is not a zip is then
     * reported as ERROR_NOT_ZIP, not as a zip without a .bin.
     */
    private static final byte[] ZIP_MAGIC = {0x50, 0x4b, 0x03, 0x04};
    private static final WatchfaceParser instance = new WatchfaceParser();

    /**
     * Written only after a successful parse; a failed parse leaves the previous value in place.
     */
    private volatile File watchfaceFile;

    public static WatchfaceParser getInstance() {
        return instance;
    }

    /** The .bin of the last package parsed without error, or null. */
    public File getWatchfaceFile() {
        return watchfaceFile;
    }

    public void parse(Uri uri, ConfigCallback callback) {
        Context context = WeLoopApplication.getAppContext();
        // Fixed target path, so each successful parse replaces the previous face.bin.
        File out = new File(new File(context.getCacheDir(), "watchface"), "face.bin");
        int code;
        String message;
        try (InputStream raw = context.getContentResolver().openInputStream(uri)) {
            if (raw == null) {
                throw new IOException("no stream for " + uri);
            }
            // Buffered so the head can be read for the signature check and then rewound with
            // reset(). The zip reader therefore starts at byte 0.
            BufferedInputStream in = new BufferedInputStream(raw);
            if (!startsWith(in, ZIP_MAGIC)) {
                code = ERROR_NOT_ZIP;
                message = "not a zip";
            } else if (!extractBin(new ZipInputStream(in), out)) {
                code = ERROR_NO_BIN;
                message = "no watch face in the zip";
            } else {
                watchfaceFile = out;
                Logger.info(TAG, "parsed " + uri + " -> " + out + " (" + out.length() + " bytes)");
                callback.onSuccess();
                return;
            }
        } catch (IOException | IllegalArgumentException | SecurityException e) {
            // ZipException is an IOException, so a malformed zip that passed the signature check
            // still reports ERROR_NOT_ZIP. Any other read, permission or argument failure reports
            // ERROR_READ.
            code = e instanceof ZipException ? ERROR_NOT_ZIP : ERROR_READ;
            message = String.valueOf(e.getMessage());
        }
        Logger.warn(TAG, "parse " + uri + " failed " + code + ": " + message);
        callback.onError(code, message);
    }

    private static boolean startsWith(BufferedInputStream in, byte[] magic) throws IOException {
        // The mark limit equals the number of bytes read, so reset() stays valid. The loop is
        // needed because read() may return fewer bytes than asked. A 2-byte stream ends with n = 2
        // and fails the check.
        in.mark(magic.length);
        byte[] head = new byte[magic.length];
        int n = 0;
        while (n < head.length) {
            int r = in.read(head, n, head.length - n);
            if (r < 0) {
                break;
            }
            n += r;
        }
        in.reset();
        if (n < magic.length) {
            return false;
        }
        for (int i = 0; i < magic.length; i++) {
            if (head[i] != magic[i]) {
                return false;
            }
        }
        return true;
    }

    private static boolean extractBin(ZipInputStream zip, File out) throws IOException {
        ZipEntry entry;
        while ((entry = zip.getNextEntry()) != null) {
            // Names are compared in lower case, so FACE.BIN matches. Only the first matching file
            // entry is copied, and the rest of the zip is not read.
            if (entry.isDirectory() || !entry.getName().toLowerCase().endsWith(".bin")) {
                continue;
            }
            out.getParentFile().mkdirs();
            // Copies into a sibling .tmp file and renames it only after the copy completes, so
            // face.bin is never left half-written by a failed copy.
            File tmp = new File(out.getParentFile(), out.getName() + ".tmp");
            long size = 0;
            try (OutputStream os = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = zip.read(buf)) > 0) {
                    os.write(buf, 0, r);
                    size += r;
                }
            }
            if (size > 0 && !tmp.renameTo(out)) {
                throw new IOException("cannot move " + tmp + " to " + out);
            }
            // An empty first .bin ends the search with false rather than trying a later entry,
            // which gives ERROR_NO_BIN.
            return size > 0;
        }
        return false;
    }
}
