// Stand-in for the bug-report/survey SDK's string helper (com.instabug.library:instabug is not served here).
package com.instabug.library.util;

public class StringUtility {
    public static String trimString(String s) {
        return s == null ? null : s.trim();
    }
}
