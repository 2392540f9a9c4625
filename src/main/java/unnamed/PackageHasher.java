package unnamed;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Hashes a text with a salt (SHA-256 of salt and text, as hex), so the list of installed packages
 * leaves the device only as a digest.
 */
final class PackageHasher {

    String hash(String salt, String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + text).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) hex.append(String.format("%02x", b));
        return hex.toString();
    }
}
