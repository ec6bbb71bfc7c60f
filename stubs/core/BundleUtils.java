// Stand-in for the library's Bundle helper that savedstate uses (outside code).
package core;

import android.os.Bundle;

public final class BundleUtils {
    private BundleUtils() {
    }

    public static <T> T getParcelable(Bundle bundle, String key, Class<T> type) {
        return bundle.getParcelable(key, type);
    }
}
