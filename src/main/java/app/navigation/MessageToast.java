package app.navigation;

import android.content.Context;
import android.widget.Toast;

/**
 * Toasts of the navigation library: text or string resource, short or long.
 */
public class MessageToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }

    public static Toast makeText(Context context, int resId, int duration) {
        return Toast.makeText(context, resId, duration);
    }

    public static void show(Context context, String text) {
        makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String text) {
        makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void showProviderChange(Context context, String provider) {
        show(context, "Location provider: " + provider);
    }
}
