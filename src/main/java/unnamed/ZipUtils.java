/*
 * Extracts a zip file into a directory, one entry at a time, and checks each entry's canonical
 * path against the target before writing anything.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

final class ZipUtils {

    /**
     * Unpacks every entry of the archive below destDir; an entry that would land outside it throws.
     */
    static void unzip(String zipPath, String destDir) throws IOException {
        File dest = new File(destDir);
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(zipPath))) {
            ZipEntry entry;
            byte[] buffer = new byte[8192];
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                // The separator is appended so that a sibling directory sharing the prefix fails
                // the check, such as "out2" next to "out"; canonical paths have their ".."
                // segments resolved first.
                if (!file.getCanonicalPath().startsWith(dest.getCanonicalPath() + File.separator)) {
                    throw new IOException("Entry outside the target: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // The parent directories are created because an archive may hold a file without an
                // earlier entry for its directory.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // zip.read reports the end of the current entry, so each file receives only
                    // its own bytes.
                    int count;
                    while ((count = zip.read(buffer)) > 0) out.write(buffer, 0, count);
                }
            }
        }
    }
}
