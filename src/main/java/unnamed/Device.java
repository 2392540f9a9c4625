package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

final class Device {

    /**
     * The kind of the active network, "wifi" or "mobile", or "none"; requests send it as their
     * connection type.
     */
    static String getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) Sdk.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return "none";
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
