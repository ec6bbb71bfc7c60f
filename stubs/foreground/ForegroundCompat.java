// Stand-in for the outside helper foreground.ForegroundCompat: on API 34+ starts a service in the foreground with
// the foregroundServiceType its manifest entry declares, under the notification id the app's service uses.
package foreground;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundCompat {
    private static final int NOTIFICATION_ID = 4711;

    private ForegroundCompat() {
    }

    public static void startForeground(Service service, Notification notification) {
        service.startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }
}
