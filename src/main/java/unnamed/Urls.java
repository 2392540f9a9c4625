/*
 * Holds a login server address in one public static field that is not final.
 */
package unnamed;

public class Urls {
    public static String url = "https://login.example/android_login_server/index.php";
}
