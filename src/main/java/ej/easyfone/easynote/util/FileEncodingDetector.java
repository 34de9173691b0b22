package ej.easyfone.easynote.util;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Guesses the charset of a text file for InputStreamReader. A byte order mark wins; otherwise a
 * file that is valid UTF-8 throughout is UTF-8, and anything else is taken as GBK. The result is
 * never null, always a supported name, and no exception escapes.
 */
public class FileEncodingDetector {
    private static final String TAG = "FileEncodingDetector";

    private static final String UTF_8 = "UTF-8";
    // "UTF-16" reads the byte order mark itself and drops it from the text.
    private static final String UTF_16 = "UTF-16";
    private static final String GBK = "GBK";

    public static String detect(File file) {
        if (file == null) {
            return UTF_8;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n = readUpTo(in, buf, 3);
            if (n >= 3 && (buf[0] & 0xFF) == 0xEF && (buf[1] & 0xFF) == 0xBB && (buf[2] & 0xFF) == 0xBF) {
                return UTF_8;
            }
            if (n >= 2 && (((buf[0] & 0xFF) == 0xFF && (buf[1] & 0xFF) == 0xFE)
                    || ((buf[0] & 0xFF) == 0xFE && (buf[1] & 0xFF) == 0xFF))) {
                return UTF_16;
            }
            Utf8Checker checker = new Utf8Checker();
            while (n > 0) {
                if (!checker.feed(buf, n)) {
                    return fallback();
                }
                n = in.read(buf);
            }
            return checker.isComplete() ? UTF_8 : fallback();
        } catch (Exception e) {
            Log.w(TAG, "detect failed: " + file, e);
            return UTF_8;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** GBK when the platform has it, else UTF-8. */
    private static String fallback() {
        try {
            if (Charset.isSupported(GBK)) {
                return GBK;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return UTF_8;
    }

    /** Reads until count bytes or the end of the stream; returns the number read. */
    private static int readUpTo(InputStream in, byte[] buf, int count) throws IOException {
        int total = 0;
        while (total < count) {
            int n = in.read(buf, total, count - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    /**
     * Strict UTF-8 check fed chunk by chunk: no overlong forms, no surrogates, nothing above
     * U+10FFFF.
     */
    private static class Utf8Checker {
        private int pending;     // continuation bytes still expected
        private int low = 0x80;  // allowed range of the next continuation byte
        private int high = 0xBF;

        boolean feed(byte[] buf, int len) {
            for (int i = 0; i < len; i++) {
                int b = buf[i] & 0xFF;
                if (pending > 0) {
                    if (b < low || b > high) {
                        return false;
                    }
                    pending--;
                    low = 0x80;
                    high = 0xBF;
                } else if (b < 0x80) {
                    // ASCII
                } else if (b >= 0xC2 && b <= 0xDF) {
                    pending = 1;
                } else if (b >= 0xE0 && b <= 0xEF) {
                    pending = 2;
                    if (b == 0xE0) {
                        low = 0xA0;
                    } else if (b == 0xED) {
                        high = 0x9F;
                    }
                } else if (b >= 0xF0 && b <= 0xF4) {
                    pending = 3;
                    if (b == 0xF0) {
                        low = 0x90;
                    } else if (b == 0xF4) {
                        high = 0x8F;
                    }
                } else {
                    return false;
                }
            }
            return true;
        }

        /** False when the data ended inside a character. */
        boolean isComplete() {
            return pending == 0;
        }
    }
}
