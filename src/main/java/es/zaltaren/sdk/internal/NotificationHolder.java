/*
 * Keeps one Notification in a static field shared by the whole process; it is null until set, and
 * each set replaces the previous value.
 */
package es.zaltaren.sdk.internal;

import android.app.Notification;

/**
 * Static holder for a {@link Notification}.
 */
public final class NotificationHolder{
    public static Notification notification = null;

    public static void setNotification(Notification value) {
        notification = value;
    }

    public static Notification getNotification() {
        return notification;
    }
}
