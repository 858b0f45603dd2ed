package app.ids;

import com.meldetro.dizinav.app.R;

/** The navigation sounds. */
public final class SoundResources {
    public static final int defaultSound = R.raw.defaultSound;
    public static final int elevatorLevel0Sound = R.raw.elevatorLevel0Sound;
    public static final int elevatorLevel1Sound = R.raw.elevatorLevel1Sound;
    public static final int reachedDestinationAltSound = R.raw.reachedDestinationAltSound;
    public static final int reachedDestinationSound = R.raw.reachedDestinationSound;
    public static final int reachedLevel0Sound = R.raw.reachedLevel0Sound;
    public static final int reachedLevel1Sound = R.raw.reachedLevel1Sound;
    public static final int stairs1DownSound = R.raw.stairs1DownSound;
    public static final int stairs1UpSound = R.raw.stairs1UpSound;
    public static final int turnLeftSound = R.raw.turnLeftSound;
    public static final int turnRightSound = R.raw.turnRightSound;
}
