package es.zaltaren.sdk.internal;

import android.opengl.EGLConfig;

/**
 * Process-wide static state. Each array has room for exactly one element.
 */
public class EglConfigHolder {
    public static EGLConfig[] configs = new EGLConfig[1];
    public static final int[] numConfigs = new int[1];
    public static boolean initialized;
    /**
     * The camera texture the AR session draws into; slot 0 is the one bound.
     */
    public static final int[] textureNames = new int[1];
}
