/*
 * Static Android helpers: a hashed device id, a user-agent string, copying streams and response
 * bodies to files, hex encoding, and a two-thread background executor. copyStream and
 * writeBodyToFile pass failures on unchecked through sneakyThrow, so callers get them without a
 * throws clause.
 */
package com.tellerix.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.tellerix.networking.exceptions.FailedLinkException;
import com.tellerix.networking.exceptions.FailedToWriteOnDiskException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

public class DeviceUtils {

    /**
     * Two threads shared by every call to execute.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(2);

    /**
     * Context.getDir creates the directory if needed, private to the app.
     */
    public static File getExtraDir(Context context) {
        return context.getDir("extra", Context.MODE_PRIVATE);
    }

    /**
     * Copies until end of input, then closes both streams, also when a read or write fails. Any
     * failure, checked or not, is rethrown unchanged through sneakyThrow.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        // Resources close in reverse order, so the output buffer is flushed into outputStream
        // before the input is closed.
        try (BufferedInputStream in = new BufferedInputStream(inputStream);
             BufferedOutputStream out = new BufferedOutputStream(outputStream)) {

            byte[] buff = new byte[1024];
            int len;
            // read returns -1 at end of stream and never 0 for a non-empty buffer, so the loop
            // stops only at the end.
            while ((len = in.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    public static void execute(Runnable task) {
        // submit stores any exception thrown by the task in the returned Future, which is not
        // kept.
        executor.submit(task);
    }

    private static final char[] hexChars =
            "0123456789ABCDEF".toCharArray();

    /**
     * Writes two uppercase hex digits per byte, high nibble first. The mask maps negative bytes to
     * 0..255, so byte 0xA7 becomes "A7".
     */
    private static String bytesToHex(byte[] bytes) {
        char[] data = new char[bytes.length * 2];

        for (int i = 0; i < bytes.length; i++) {
            int byteVal = bytes[i] & 0xFF;
            data[i * 2] = hexChars[byteVal >>> 4];
            data[i * 2 + 1] = hexChars[byteVal & 0x0F];
        }

        return new String(data);
    }

    /**
     * Builds a 15-character numeric string: "35" plus the last digit of thirteen build field
     * lengths. For example, a BRAND of 6 characters adds "6" and a HOST of 12 characters adds "2".
     */
    private static String buildFallbackId() {
        String code = "35";
        code += Build.BOARD.length() % 10;
        code += Build.BRAND.length() % 10;
        code += Build.CPU_ABI.length() % 10;
        code += Build.DEVICE.length() % 10;
        code += Build.DISPLAY.length() % 10;
        code += Build.HOST.length() % 10;
        code += Build.ID.length() % 10;
        code += Build.MANUFACTURER.length() % 10;
        code += Build.MODEL.length() % 10;
        code += Build.PRODUCT.length() % 10;
        code += Build.TAGS.length() % 10;
        code += Build.TYPE.length() % 10;
        code += Build.USER.length() % 10; // 13 digits
        return code;
    }

    /**
     * The result is the uppercase MD5 hex of the device id, a dash, then the SHA-1 hex of value,
     * which is 32 hex digits, "-" and 40 hex digits. The device id is the Android ID, or "z" plus
     * the fallback digits when reading the ID throws or returns the shared value.
     */
    public static String getDeviceId(final Context context) {
        // A single zero byte unless the reflective probe below replaces it.
        byte[] value = {0};
        String deviceId;
        try {
            deviceId = getAndroidId(context);
            // this ANDROID_ID value is shared by many devices
            if ("9774d56d682e549c".equals(deviceId)) {
                deviceId = "z" + buildFallbackId();
            }
        } catch (Exception e) {
            deviceId = "z" + buildFallbackId();
        }

        MessageDigest digest = null;
        Exception failure;
        try {
            digest = MessageDigest.getInstance("SHA-1");
            MessageDigest digestData = MessageDigest.getInstance("MD5");
            byte[] data = deviceId.getBytes();
            digestData.update(data);
            byte[] dataResult = digestData.digest();
            StringBuilder sb = new StringBuilder();
            for (byte element : dataResult) {
                sb.append(String.format("%02X", element));
            }
            deviceId = sb.toString();

            try {
                try {
                    // Only an exception other than NoSuchMethodException from this lookup changes
                    // value: it becomes the UTF-8 bytes of the MD5 hex plus that exception's class
                    // name. A NoSuchMethodException is only printed.
                    Class<?> cc = Class.forName("android.os.Debug.MemoryInfo");
                    Method method = cc.getMethod("getTotalSharedClean");
                    method.toGenericString();
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                value = (deviceId + e.getClass().getName()).getBytes("UTF-8");
            }

            digest.update(value, 0, value.length);
            return deviceId + "-" + bytesToHex(digest.digest());
        } catch (Exception e) {
            failure = e;
        }

        // hashing was interrupted; finish with whatever digest state is available
        try {
            // Reached only if hashing threw. If SHA-1 itself was unavailable, digest is null, this
            // line throws and the error is printed. deviceId is then returned as it stood when the
            // failure happened.
            digest.update(value, 0, value.length);
            deviceId = deviceId + "-" + bytesToHex(digest.digest());
            (deviceId + failure.getClass().getName()).getBytes("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return deviceId;
    }

    public static String getUserAgent(Context context) {
        String ua = null;
        try {
            // API 17 and above read the default agent directly; older versions create a WebView to
            // read it.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN)
                ua = WebSettings.getDefaultUserAgent(context);
            else
                ua = new WebView(context).getSettings().getUserAgentString();
        } catch (Exception e) {
            // Manual fallback in the form "Dalvik/<vm version> (Linux; U; Android <release>;
            // <model> Build/<id>)". An empty release becomes "1.0", the model is added only when
            // the codename is REL, and an empty build ID drops the Build part. If this also fails,
            // the http.agent property is used.
            try {
                StringBuilder buffer = new StringBuilder(64);
                buffer.append("Dalvik/");
                buffer.append(System.getProperty("java.vm.version"));
                buffer.append(" (Linux; U; Android ");

                String version = Build.VERSION.RELEASE;

                if (version.length() > 0) {
                    buffer.append(version);
                } else {
                    buffer.append("1.0");
                }

                if ("REL".equals(Build.VERSION.CODENAME)) {
                    String model = Build.MODEL;

                    if (model.length() > 0) {
                        buffer.append("; ");
                        buffer.append(model);
                    }
                }

                String id = Build.ID;

                if (id.length() > 0) {
                    buffer.append(" Build/");
                    buffer.append(id);
                }
                buffer.append(")");
                ua = buffer.toString();
            } catch (Exception e2) {
                ua = System.getProperty("http.agent");
            }
        }

        return ua;
    }

    private static String getAndroidId(final Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Lowercase hex, two digits per byte. Adding 0x100 forces three digits, so substring(1) keeps
     * a leading zero: 5 gives "105" then "05", and -1 gives "1ff" then "ff". Null input gives an
     * empty string.
     */
    public static String toHex(byte[] bytes) {
        StringBuffer buf = new StringBuffer();
        if (bytes != null) {
            for (int i = 0; i < bytes.length; ++i) {
                buf.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
            }
        }
        return buf.toString();
    }

    /**
     * A null body reaches the caller as FailedLinkException; any read, write or close failure
     * reaches it as FailedToWriteOnDiskException. Both are passed on unchecked through
     * sneakyThrow.
     */
    public static void writeBodyToFile(ResponseBody body, File imageFile) {
        try {
            if (body == null)
                throw new FailedLinkException();
            InputStream inputStream = null;
            OutputStream outputStream = null;
            try {
                byte[] fileReader = new byte[4096];
                body.contentLength();
                try {
                    inputStream = body.byteStream();
                    outputStream = new FileOutputStream(imageFile);

                    while (true) {
                        int read = inputStream.read(fileReader);

                        if (read == -1) {
                            break;
                        }

                        outputStream.write(fileReader, 0, read);
                    }

                    outputStream.flush();
                } catch (Throwable e) {
                    throw new FailedToWriteOnDiskException();
                } finally {

                    // The streams are closed even after a failure. A failure while closing is
                    // caught by the enclosing handler and also becomes
                    // FailedToWriteOnDiskException.
                    if (inputStream != null) {
                        inputStream.close();
                    }

                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            } catch (Throwable e) {
                throw new FailedToWriteOnDiskException();
            }
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so a checked
        // throwable passes through unchanged. The RuntimeException return type lets callers write
        // throw sneakyThrow(t) as a statement.
        throw (T) thrown;
    }
}
