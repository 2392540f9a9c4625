/*
 * Reports whether an activity is unusable: null or finishing, and from API 17 on, which added
 * isDestroyed, also destroyed.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

public final class ActivityUtil {

    public static boolean isActivityGone(final Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            return activity == null || activity.isFinishing() || activity.isDestroyed();
        if (activity == null || activity.isFinishing())
            return true;
        return false;
    }

}
