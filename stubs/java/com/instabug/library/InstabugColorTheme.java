// Stand-in for the bug-report/survey SDK's colour themes (com.instabug.library:instabug is not served here).
package com.instabug.library;

public enum InstabugColorTheme {
    InstabugColorThemeLight, InstabugColorThemeDark
}
