package ej.easyfone.easynote.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

/**
 * Guesses the charset of a text file for InputStreamReader. A byte order mark wins; otherwise a
 * file that is valid UTF-8 throughout is UTF-8, and anything else is taken as GBK. The result is
 * never null, always a supported name, and no exception escapes.
 */
public class FileEncodingDetector {
    private static final String TAG = "FileEncodingDetector";

    public static String detect(File file) {
        try {
            byte[] bytes = readAll(file);
            if (bytes.length >= 3 && (bytes[0] & 0xFF) == 0xEF && (bytes[1] & 0xFF) == 0xBB && (bytes[2] & 0xFF) == 0xBF) {
                return "UTF-8";
            }
            // "UTF-16" reads the byte order mark itself and drops it from the text
            if (bytes.length >= 2 && (((bytes[0] & 0xFF) == 0xFF && (bytes[1] & 0xFF) == 0xFE)
                    || ((bytes[0] & 0xFF) == 0xFE && (bytes[1] & 0xFF) == 0xFF))) {
                return "UTF-16";
            }
            try {
                Charset.forName("UTF-8").newDecoder().decode(ByteBuffer.wrap(bytes));
                return "UTF-8";
            } catch (CharacterCodingException e) {
                return Charset.isSupported("GBK") ? "GBK" : "UTF-8";
            }
        } catch (Exception e) {
            Log.w(TAG, "detect failed: " + file, e);
            return "UTF-8";
        }
    }

    private static byte[] readAll(File file) throws Exception {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
