// Stand-in for the bug-report/survey SDK's theme attribute reader (com.instabug.library:instabug is not served here).
package com.instabug.library.util;

import android.content.Context;
import android.util.TypedValue;

public class AttrResolver {
    public static int resolveAttributeColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attr, value, true)) return 0;
        return value.resourceId != 0 ? context.getResources().getColor(value.resourceId, context.getTheme()) : value.data;
    }
}
