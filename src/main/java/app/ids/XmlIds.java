/*
 * Offers two fixed int literals next to two xml resource ids read from the imported R class.
 */
package app.ids;

import com.meldetro.dizinav.app.R;

public final class XmlIds {
    public static final int xmlIdFirst = 2132017155;

    public static final int xmlIdSecond = 2132017156;

    public static final int settings = R.xml.settings;

    public static final int extraSettings = R.xml.extraSettings;
}
