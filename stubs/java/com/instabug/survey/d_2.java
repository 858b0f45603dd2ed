// Stand-in for the bug-report/survey SDK's survey manager, known only by its obfuscated name d_2 (the library is not
// served here): G() is the instance; D(), called when a survey or announcement is shown, has nothing to record here.
package com.instabug.survey;

public class d_2 {
    private static final d_2 INSTANCE = new d_2();

    public static d_2 G() {
        return INSTANCE;
    }

    public void D() {
    }
}
