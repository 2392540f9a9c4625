package unnamed;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The SDK's storage below the app's cache. A campaign keeps all its files in one folder named by
 * its cache key, whatever its type, so the playable, video and html folders are one; popups and
 * native ads have their own.
 */
final class FileUtils {
    private static File root;

    static void initStorage() {
        root = new File(Sdk.getContext().getCacheDir(), "persona");
    }

    static void initCache() {
        getVideoDir().mkdirs();
        getNativeDir().mkdirs();
    }

    static void initFiles() {
        getPopupDir().mkdirs();
    }

    static File getVideoDir() {
        return new File(root, "campaigns");
    }

    static File getPlayableDir() {
        return getVideoDir();
    }

    static File getHtmlDir() {
        return getVideoDir();
    }

    static File getPopupDir() {
        return new File(root, "popup");
    }

    static File getNativeDir() {
        return new File(root, "native");
    }

    static boolean writeToFile(String text, File dir, String name) {
        dir.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            Logger.logException(e);
            return false;
        }
    }

    /**
     * The file's bytes; a campaign folder is read through its index.html.
     */
    static byte[] readFile(File file) throws IOException {
        if (file.isDirectory()) file = new File(file, "index.html");
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int count = in.read(data, read, data.length - read);
                if (count < 0) break;
                read += count;
            }
            return data;
        }
    }

    static String asString(byte[] data) {
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * The last path segment with its query: "http://h/a/img.png?v=2" gives "img.png?v=2".
     */
    static String fileNameFromUrl(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    static String getIndexUrl(File dir) {
        return "file://" + dir.getAbsolutePath() + "/index.html";
    }

    /**
     * A file's url; a campaign folder's is its index.html.
     */
    static String getPath(File file) {
        return file.isDirectory() ? getIndexUrl(file) : "file://" + file.getAbsolutePath();
    }

    /**
     * The cached video of the campaign whose source is given.
     */
    static Uri toUri(String source) {
        return Uri.fromFile(new File(new File(getVideoDir(), source), source));
    }
}
