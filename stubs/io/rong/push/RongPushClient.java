/* Stand-in for the RongCloud push client (cloud service, not served by any registry here). */
package io.rong.push;

import android.app.NotificationManager;
import android.content.Context;

public class RongPushClient {
    public static void clearAllPushNotifications(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
