/*
 * Makes the slide-in animation's resource id reachable outside the app's R class.
 */
package res;

import com.meldetro.dizinav.app.R;

/** Animations. */
public final class AnimRes {
    public static final int slideIn = R.anim.slideIn;
}
