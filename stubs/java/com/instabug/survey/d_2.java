// Stand-in for the bug-report/survey SDK's survey manager, known only by its obfuscated name d_2 (the library is not
// served here): G() is the instance, D() records that a survey or announcement is being shown now.
package com.instabug.survey;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();
    private long lastShownAt;

    public static d_2 G() {
        return INSTANCE;
    }

    public void D() {
        lastShownAt = System.currentTimeMillis();
    }

    public long getLastShownAt() {
        return lastShownAt;
    }
}
