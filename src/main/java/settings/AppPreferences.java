/*
 * Parses a settings response once into a process-wide record and copies selected values into the
 * app's default SharedPreferences. initialize builds the single instance only on its first call.
 * The constructor reads the version fields, the creation date and the key/value list, then
 * applySettings maps each known key to a typed preference write. Failures are logged rather than
 * thrown: a JSON error stops parsing where it occurs, yet whatever was parsed so far is still
 * applied.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.navigation.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store certain persistent settings across the app
 */
public class AppPreferences {

    private static final String TAG = "AppPreferences";

    /**
     * ID of the current version of the preferences
     */
    public String versionId;

    /**
     * Version code of the current preference version
     */
    public int codeVersion;

    /**
     * Date when the preferences were created
     */
    public Date dateCreated;

    /**
     * The list of individual settings this preferences record defines
     */
    public List<Setting> settings;

    /**
     * This is set by the first initialize call and never replaced, so later responses have no
     * effect.
     */
    private static AppPreferences instance;

    /**
     * If not previously initialized, creates a one-time initialization of the Preferences
     * @param response The response containing these values
     */
    public static void initialize(JSONObject response, Context context){
        if(instance == null) {
            instance = new AppPreferences(response, context);
        }
    }

    private AppPreferences(JSONObject response, Context context){

        // With a null response the constructor returns before applySettings, so no preference is
        // written and every field keeps its default value.
        if(response == null) {
            DebugLog.error(TAG, "Response of settings is null");
            return;
        }

        try {
            versionId = response.getString("versionID");
            codeVersion = response.getInt("codeVersion");

            // Locale.US keeps digit parsing independent of the device locale. A date string that
            // doesn't match the pattern is logged and leaves dateCreated null, and parsing goes
            // on.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

            try {
                dateCreated = (format.parse(response.getString("dateCreated")));
            } catch (ParseException e) {
                DebugLog.error(TAG, "problem parsing date " + dateCreated);
            }

            // If versionID or codeVersion is missing, the JSONException fires before this list
            // exists and applySettings sees null. If settingsList is missing, the list stays
            // empty.
            settings = new ArrayList<>();
            JSONArray jsonSettings = response.getJSONArray("settingsList");
            for(int i = 0; i < jsonSettings.length(); i++) {
                // An element without a key or value throws and ends the loop; entries added before
                // it are kept and still applied.
                settings.add(new Setting(((JSONObject)jsonSettings.get(i)).getString("key"), ((JSONObject)jsonSettings.get(i)).getString("value")));
            }


        } catch (JSONException e) {
            DebugLog.errorWithException(TAG, "Exception parsing the response of settings", e);
        }

        applySettings(context);
    }

    private static class Setting {
        public final String key;
        public final String value;

        public Setting(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }

    /**
     * valueOf is case-sensitive, so response keys must equal these names exactly. The same names
     * also serve as the SharedPreferences keys.
     */
    public enum SettingKey {
        IS_SHOW_FEEDBACK_DIALOG,
        IS_SHOW_NAV_RATING,
        IS_SHOW_NOTIFICATIONS,
        GEOFENCE_DWELLTIME,
        IS_UPDATE_VERSION_DIALOG,
        IS_WELCOME_MESSAGE,
        IS_FORCE_UPDATE,
        IS_TURN_ON_CONNECTIVITY,
        LOCATION_SERVICE_MAPKEY,
        SPLASH_SCREEN_LAST_INDEX
    }

    private void applySettings(Context context){
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = appPreferences.edit();

        // With no parsed settings, an empty edit is applied and nothing changes.
        if (settings == null) {
            editor.apply();
            return;
        }

        for (Setting setting : settings) {
            try {
                // An unknown name makes valueOf throw IllegalArgumentException, which is caught
                // below, so that setting is logged and skipped. Keys that have no case here, such
                // as IS_FORCE_UPDATE, write nothing.
                SettingKey key = Enum.valueOf(SettingKey.class, setting.key);
                // Safety escape for non-existing setting
                switch (key) {
                    // For the three IS_SHOW_ keys, the response value is only parsed and logged,
                    // and the write depends on the stored value alone. A stored false is written
                    // again as false, while a stored true or a missing value writes nothing, so a
                    // response value of false does not turn these off.
                    case IS_SHOW_NAV_RATING:
                        boolean shouldEnableSystemRatePopup = appPreferences.getBoolean(SettingKey.IS_SHOW_NAV_RATING.toString(), true);
                        try {
                            boolean value = Boolean.parseBoolean(setting.value);
                            if(value){
                                DebugLog.info(TAG, "Parsing value of setting");
                            }
                        } catch (Exception e) {
                            DebugLog.debugFormat(TAG, "problem parsing value of setting " + key, e);
                        }
                        if(!shouldEnableSystemRatePopup)
                            editor.putBoolean(SettingKey.IS_SHOW_NAV_RATING.toString(), false);
                        break;
                    case IS_SHOW_NOTIFICATIONS:
                        boolean shouldEnableSystemNotification = appPreferences.getBoolean(SettingKey.IS_SHOW_NOTIFICATIONS.toString(), true);
                        try{
                            boolean value = Boolean.parseBoolean(setting.value);
                            if(value){
                                DebugLog.info(TAG, "Parsing value of setting");
                            }
                        } catch (Exception e) {
                            DebugLog.debugFormat(TAG, "problem parsing value of setting " + key, e);
                        }

                        if(!shouldEnableSystemNotification)
                            editor.putBoolean(SettingKey.IS_SHOW_NOTIFICATIONS.toString(), false);
                        break;
                    case IS_SHOW_FEEDBACK_DIALOG:
                        boolean shouldEnableFeedbackDialog = appPreferences.getBoolean(SettingKey.IS_SHOW_FEEDBACK_DIALOG.toString(), true);
                        try{
                            boolean value = Boolean.parseBoolean(setting.value);
                            if(value){
                                DebugLog.info(TAG, "Parsing value of setting");
                            }
                        } catch (Exception e) {
                            DebugLog.debugFormat(TAG, "problem parsing value of setting " + key, e);
                        }

                        if(!shouldEnableFeedbackDialog)
                            editor.putBoolean(SettingKey.IS_SHOW_FEEDBACK_DIALOG.toString(), false);
                        break;
                    case IS_UPDATE_VERSION_DIALOG:
                        // parseBoolean yields true only for "true" in any letter case. Values such
                        // as "yes", "1" or null give false, which is then written.
                        boolean value = Boolean.parseBoolean(setting.value);
                        editor.putBoolean(SettingKey.IS_UPDATE_VERSION_DIALOG.toString(), value);
                        break;
                    case IS_WELCOME_MESSAGE:
                        editor.putBoolean(SettingKey.IS_WELCOME_MESSAGE.toString(), Boolean.parseBoolean(setting.value));
                        break;

                    case GEOFENCE_DWELLTIME:
                        // A non-numeric value such as "30s" throws NumberFormatException, which is
                        // caught below. That key is skipped, and the other puts still reach apply.
                        editor.putInt(SettingKey.GEOFENCE_DWELLTIME.toString(), Integer.parseInt(setting.value));
                        break;

                    case LOCATION_SERVICE_MAPKEY:
                        editor.putString(SettingKey.LOCATION_SERVICE_MAPKEY.toString(), setting.value);
                        break;


                }
            } catch (Exception e) {
                DebugLog.error(TAG, "Problem parsing setting " + setting.key);
            }
        }

        // All puts made so far are committed together in one apply, even when some settings
        // failed.
        editor.apply();
    }
}
