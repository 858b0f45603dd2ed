/*
 * Holds the translations of one text in an immutable map from language code to text, made through
 * Builder or read from a parcel. Builder.put(Locale, ...) stores under the three-letter ISO code,
 * while put(String, ...) stores under whatever key it is given. defaultValue therefore tries both
 * the two-letter and three-letter codes of the default locale before falling back to English and
 * then to any entry. A parcel carries the entry count followed by the key/value pairs.
 */
package es.zaltaren.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A text in several languages, keyed by language code.
 */
public class I18nString implements Parcelable {

    /**
     * Has no entries, so defaultValue falls through every lookup to its last return.
     */
    public static final I18nString EMPTY = new Builder().build();

    private final Map<String, String> values;

    /**
     * The map is stored as given. Both callers, build() and CREATOR, pass a fresh map that nothing
     * else holds.
     */
    private I18nString(Map<String, String> values) {
        this.values = values;
    }

    /**
     * The text in the device's language (two- or three-letter code), else in English, else any
     * text it holds, else "".
     */
    public final String defaultValue() {
        Locale locale = Locale.getDefault();
        // For a French default locale the keys tried are "fr", "fra", "en" and "eng", and the
        // first one with a non-null text wins.
        String[] keys = {locale.getLanguage(), iso3(locale), "en", "eng"};
        for (String key : keys) {
            String value = values.get(key);
            if (value != null) {
                return value;
            }
        }
        // HashMap iteration order is unspecified, so which text comes back here is not fixed when
        // several languages are present.
        for (String value : values.values()) {
            if (value != null) {
                return value;
            }
        }
        return "";
    }

    /**
     * getISO3Language throws MissingResourceException when the locale has no three-letter code,
     * and the two-letter code is used instead.
     */
    private static String iso3(Locale locale) {
        try {
            return locale.getISO3Language();
        } catch (java.util.MissingResourceException e) {
            return locale.getLanguage();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        // Equal only when both hold the same keys mapped to the same texts.
        return values.equals(((I18nString) o).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return "I18nString" + values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The count goes first so that createFromParcel knows how many pairs to read.
        dest.writeInt(values.size());
        for (Map.Entry<String, String> entry : values.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    public static final Creator<I18nString> CREATOR = new Creator<I18nString>() {
        @Override
        public I18nString createFromParcel(Parcel in) {
            int size = in.readInt();
            Map<String, String> values = new HashMap<>();
            for (int i = 0; i < size; i++) {
                // The key is read before the value, matching the write order, because Java
                // evaluates arguments left to right.
                values.put(in.readString(), in.readString());
            }
            return new I18nString(values);
        }

        @Override
        public I18nString[] newArray(int size) {
            return new I18nString[size];
        }
    };

    public static final class Builder {
        /**
         * A later put with the same key replaces the earlier text.
         */
        private final Map<String, String> values = new HashMap<>();

        public Builder put(String language, String value) {
            values.put(language, value);
            return this;
        }

        public Builder put(Locale locale, String value) {
            return put(iso3(locale), value);
        }

        public I18nString build() {
            // Copying the map means later puts on this builder do not change instances already
            // built.
            return new I18nString(new HashMap<>(values));
        }
    }
}
