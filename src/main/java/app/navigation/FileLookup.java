package app.navigation;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;

/**
 * Where downloaded map images are stored: the app's external files folder when it is mounted, else
 * its internal one; the other folder is the fallback.
 */
public class FileLookup {

    public static boolean useExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getFile(String name, Context context) {
        File dir = useExternalStorage() ? context.getExternalFilesDir(null) : null;
        return new File(dir != null ? dir : context.getFilesDir(), name);
    }

    public static File getFallbackFile(String name, Context context) {
        File dir = useExternalStorage() ? context.getFilesDir() : context.getExternalFilesDir(null);
        return new File(dir != null ? dir : context.getFilesDir(), name);
    }

    public static boolean exists(File file) {
        return file != null && file.exists();
    }

    public static boolean exists(Context context, String name) {
        return exists(getFile(name, context)) || exists(getFallbackFile(name, context));
    }

    public static boolean isValid(File file) {
        return exists(file) && file.length() > 0;
    }

    /** Keeps a downloaded map only if it is an image. */
    public static void processDownloadedMap(Context context, String mapId) {
        File file = getFile(mapId, context);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        if (bounds.outWidth <= 0 && exists(file)) {
            DebugLog.error("FileLookup", "Downloaded map " + mapId + " is not an image");
            file.delete();
        }
    }
}
