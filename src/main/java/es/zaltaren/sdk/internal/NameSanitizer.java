package es.zaltaren.sdk.internal;

public class NameSanitizer {
    /**
     * Regex explanation:
     * [^A-Za-z0-9-_]+ => "At least one character that is not upper case letter (A-Z) or a lower case letter (a-z) or a number (0-9) or a minus or an underscore"
     *
     * @param value name to sanitize.
     * @return sanitized name
     */
    public static String sanitize(String value) {
        // Spaces turn into hyphens before the filter, so they are kept: "My file!.txt" becomes
        // "My-filetxt".
        return value.replace(" ", "-").replaceAll("[^A-Za-z0-9-_]+", "");
    }
}
