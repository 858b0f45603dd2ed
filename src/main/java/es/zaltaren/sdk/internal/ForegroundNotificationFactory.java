/*
 * Builds the notification shown while the SDK runs in the foreground. Tapping it opens the host
 * app's system details screen. On Android O and later it first registers a low-importance channel
 * and attaches the notification to it.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import es.zaltaren.sdk.R;

public class ForegroundNotificationFactory {

    public static Notification buildNotification(Context context) {

        Notification.Builder notificationBuilder = new Notification.Builder(context);
        // The "package:" URI points the settings screen at this app's own details page.
        Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + context.getPackageName());
        settingsIntent.setData(uri);

        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions.
        // FLAG_UPDATE_CURRENT makes a later call with request code 32 update the existing
        // PendingIntent instead of creating another.
        int flags = PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 32,
                settingsIntent, flags);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationBuilder.setContentTitle(context.getString(R.string.zaltaren_notification_title));
        notificationBuilder.setContentText(context.getString(R.string.zaltaren_notification_message));

        notificationBuilder.setSmallIcon(R.drawable.zaltaren_ic_notification);

        // Notification channels exist only from API 26 onward. Below that, the builder posts
        // without a channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = context.getString(R.string.zaltaren_sdk_foreground);
            String name = context.getString(R.string.app_background);

            // IMPORTANCE_LOW shows the notification without sound. Creating a channel whose id
            // already exists does not reset the user's settings for it, so calling this method
            // more than once is harmless.
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
            notificationBuilder.setChannelId(notificationChannel.getId());
        }

        return notificationBuilder.build();
    }
}
