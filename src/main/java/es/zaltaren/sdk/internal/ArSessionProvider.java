/*
 * Builds an ARCore Session whose camera texture is a GL texture name made during a one-off EGL
 * setup. createSession prepares an EGL display, a pbuffer surface and an OpenGL ES 2 context on
 * the main thread and makes them current. It then generates texture names into the static
 * EglConfigHolder.textureNames array and binds the first one as an external OES texture. The
 * static flag EglConfigHolder.initialized is set only after every step succeeds, so a failed
 * attempt is retried on the next call. The session is then given textureNames[0] as its camera
 * texture.
 */
package es.zaltaren.sdk.internal;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.core.Session;
import com.google.ar.core.exceptions.UnavailableApkTooOldException;
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException;
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException;
import com.google.ar.core.exceptions.UnavailableSdkTooOldException;

/**
 * Creates ARCore sessions. The EGL context and the camera texture are set up
 * on the main thread until that setup has succeeded once.
 */
public class ArSessionProvider {
    public static final int NO_FLAGS = 0;

    public final Context context;
    public final EglConfigHolder eglState;

    public ArSessionProvider(Context context) {
        this.context = context;
        eglState = new EglConfigHolder();
    }

    /**
     * The ARCore unavailability exceptions come from the Session constructor, when ARCore is not
     * installed, either side is too old, or the device is not compatible.
     */
    public Session createSession()
            throws UnavailableArcoreNotInstalledException,
            UnavailableSdkTooOldException, UnavailableApkTooOldException,
            UnavailableDeviceNotCompatibleException {
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable setup = new Runnable() {
            @Override
            public void run() {
                // Once a setup has completed, later calls skip all EGL work and reuse the stored
                // texture name.
                if (EglConfigHolder.initialized) {
                    return;
                }

                EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
                // Each early return leaves initialized false, so the next createSession call
                // starts the whole setup again.
                if (display == EGL14.EGL_NO_DISPLAY) {
                    return;
                }

                // The major version goes into version[0] and the minor version into the throwaway
                // array; neither is read afterwards.
                int[] version = new int[10];
                if (!EGL14.eglInitialize(display, version, 0,
                        new int[10], 0)) {
                    return;
                }
                // Asks for an ES 2 renderable config with a pbuffer surface and 8 bits for each
                // color, depth and stencil channel; EGL_NONE ends the list.
                int[] configAttribs = {
                        EGL14.EGL_RENDERABLE_TYPE, 0x0004, // EGL_OPENGL_ES2_BIT
                        EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                        EGL14.EGL_RED_SIZE, 8,
                        EGL14.EGL_GREEN_SIZE, 8,
                        EGL14.EGL_BLUE_SIZE, 8,
                        EGL14.EGL_ALPHA_SIZE, 8,
                        EGL14.EGL_DEPTH_SIZE, 8,
                        EGL14.EGL_STENCIL_SIZE, 8,
                        EGL14.EGL_NONE,
                };

                int[] numConfigs = new int[1];
                // eglChooseConfig writes at most one matching config into slot 0 of this shared
                // static array, and both the surface and the context are created from that slot.
                EGLConfig[] configs = EglConfigHolder.configs;
                if (!EGL14.eglChooseConfig(display, configAttribs, 0,
                        configs, 0, 1, numConfigs, 0)) {
                    return;
                }

                // A 640x480 offscreen pbuffer gives eglMakeCurrent a surface without needing any
                // window.
                int[] surfaceAttribs = {
                        EGL14.EGL_WIDTH, 640,
                        EGL14.EGL_HEIGHT, 480,
                        EGL14.EGL_NONE,
                };
                EGLSurface surface =
                        EGL14.eglCreatePbufferSurface(display,  configs[0],
                                surfaceAttribs, 0);

                if (surface == EGL14.EGL_NO_SURFACE) {
                    // eglGetError reads and clears the pending EGL error; its value is discarded.
                    EGL14.eglGetError();
                    return;
                }

                int[] contextAttribs = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                        EGL14.EGL_NONE
                };
                // Client version 2 matches the ES 2 renderable bit requested in the config.
                EGLContext context =
                        EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                                contextAttribs, 0);
                if (context == EGL14.EGL_NO_CONTEXT) {
                    EGL14.eglGetError();
                    return;
                }

                // The GL calls below need a current context on this thread; if eglMakeCurrent
                // fails, no textures are generated.
                if (!EGL14.eglMakeCurrent(display, surface, surface, context)) {
                    return;
                }

                // glGenTextures fills every slot of the shared array, but only slot 0 is bound to
                // the external OES target, and the session later uses that slot as its camera
                // texture.
                int[] textureNameCache = EglConfigHolder.textureNames;
                GLES20.glGenTextures(textureNameCache.length,
                        textureNameCache, 0);
                GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                        textureNameCache[0]);
                // This is set last, so the flag becomes true only after the context is current and
                // the texture exists.
                EglConfigHolder.initialized = true;
            }
        };
        // On the main thread the setup runs synchronously; on any other thread it is only posted
        // to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setup.run();
        } else {
            handler.post(setup);
        }

        // On the main thread the setup has run by now; from other threads handler.post only
        // queues it, so these lines can run before it has executed. textureNames[0] is read here.
        Session session = new Session(context);
        session.setCameraTextureName(EglConfigHolder.textureNames[0]);
        return session;
    }
}
