/*
 * Plays navigation audio in two ways: short cues are preloaded into a SoundPool and looked up by
 * enum name, and audio files for route instructions are played with a MediaPlayer. One shared
 * instance is created on the first getInstance call, and it loads the cues right away; the
 * extended cue set loads only when the app config enables it. playRouteSound and playSound each
 * keep their own throttling state in maps, so calls that come too soon are dropped, not queued.
 * reset clears only the route-instruction state, and turnOff/turnOn gate only playRouteSound.
 */
package com.meldetro.dizinav.content.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;

import app.ids.SoundResources;

import app.config.AppConfig;

import com.meldetro.dizinav.content.RouteInstruction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.navigation.DebugLog;

public class NavigationSoundPlayer {


    /**
     * Only playRouteSound checks this flag; playSound plays whatever its value.
     */
    private boolean enabled = true;

    /**
     * Only the values whose name loadSounds puts into soundIds have their own cue; for any other
     * value, playSound falls back to the SOUND_NOTIFICATION cue.
     */
    public enum NavigationSound {
        SOUND_NOTIFICATION, 
        SOUND_RECALCULATE_ROUTE, 

        SOUND_TURN_RIGHT,
        SOUND_TURN_LEFT,
        SOUND_REACHED_LEVEL_0,
        SOUND_REACHED_LEVEL_1,
        SOUND_STAIRS_2_DOWN,
        SOUND_STAIRS_1_DOWN,
        SOUND_STAIRS_2_UP,
        SOUND_STAIRS_1_UP,
        SOUND_ELEVATOR_LEVEL_2,
        SOUND_ELEVATOR_LEVEL_1,
        SOUND_ELEVATOR_LEVEL_0,
        SOUND_NEAR_DESTINATION,
        SOUND_REACHED_DESTINATION,

        TURN_RIGHT,
        TURN_LEFT,
        ELEVATORS_UP,
        ELEVATORS_DOWN,
        STAIRS_UP,
        STAIRS_DOWN,
        ENTER_BUILDING,
        EXIT_BUILDING,
        NONE
    }

    /**
     * Keeps the context passed on the first getInstance call for the life of the process; contexts
     * passed on later calls are ignored.
     */
    @SuppressLint("StaticFieldLeak")
    private static NavigationSoundPlayer instance;

    private SoundPool soundPool;
    /**
     * Maps enum names, as given by toString, to the sample IDs that SoundPool.load returns.
     */
    private final Map<String, Integer> soundIds = new HashMap<>();
    /**
     * The key is the sound name plus "_" plus the caller's coordinates string, so the same cue can
     * play again straight away for other coordinates; each value is the last play time in
     * milliseconds.
     */
    private final Map<String, Long> lastPlayedTimes  = new HashMap<>();

    /**
     * Keyed by the ordinal of the instruction's turn type; each value is the time of the last play
     * that started.
     */
    private final Map<Integer, Long> lastPlayedByType = new HashMap<>();
    /**
     * Time of the last started playRouteSound of any type; the initial 0 lets the first call pass
     * the 10-second gate.
     */
    private long lastPlayTime = 0L;
    /**
     * Indexes of the instructions already announced; only reset empties it.
     */
    private final List<Integer> playedRoutes = new ArrayList<>();

    final Context context;

    private boolean loaded = false;
    /**
     * Stream ID of the last SoundPool play, or -1 before any play; playSound uses it to cut the
     * previous cue short.
     */
    private int currentStreamId = -1;
    
    private MediaPlayer mediaPlayer;

    public static NavigationSoundPlayer getInstance(Context context) {
        if (instance == null) {
            instance = new NavigationSoundPlayer(context);
        }
        return instance;
    }
    
    /**
     * Scales playback to the current music stream level: for example, level 6 of a maximum 15
     * gives 0.4, used for both channels.
     */
    private float getVolume() {
        AudioManager audioManager = 
            (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        float actualVolume =
            (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float maxVolume =
            (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        
        return actualVolume / maxVolume;
    }

    private NavigationSoundPlayer (Context context) {
        this.context = context;
        loadSounds();
    }

    private void loadSounds() {
        DebugLog.debug("NavoraSoundsFactory", "initializing sounds");
        // At most 11 cues can sound at once in this pool.
        int MAX_STREAMS = 11;

        soundPool = new SoundPool.Builder().setMaxStreams(MAX_STREAMS).build();
        // The listener sets loaded on the first sample that completes, whatever its status.
        soundPool.setOnLoadCompleteListener(this::onLoadComplete);

        // Each sample loads with priority 1; the notification cue and the recalculate-route cue
        // share the same default resource.
        soundIds.put(NavigationSound.SOUND_NOTIFICATION.toString(), soundPool.load(context, SoundResources.defaultSound, 1));
        soundIds.put(NavigationSound.SOUND_RECALCULATE_ROUTE.toString(), soundPool.load(context, SoundResources.defaultSound, 1));
        soundIds.put(NavigationSound.SOUND_REACHED_DESTINATION.toString(), soundPool.load(context, SoundResources.reachedDestinationSound, 1));

        // the extended set also replaces the destination sound
        if (AppConfig.getConfig().isExtendedSoundsEnabled()) {
            soundIds.put(NavigationSound.SOUND_ELEVATOR_LEVEL_0.toString(), soundPool.load(context, SoundResources.elevatorLevel0Sound, 1));
            soundIds.put(NavigationSound.SOUND_ELEVATOR_LEVEL_1.toString(), soundPool.load(context, SoundResources.elevatorLevel1Sound, 1));
            soundIds.put(NavigationSound.SOUND_STAIRS_1_DOWN.toString(), soundPool.load(context, SoundResources.stairs1DownSound, 1));
            soundIds.put(NavigationSound.SOUND_STAIRS_1_UP.toString(), soundPool.load(context, SoundResources.stairs1UpSound, 1));
            soundIds.put(NavigationSound.SOUND_TURN_LEFT.toString(), soundPool.load(context, SoundResources.turnLeftSound, 1));
            soundIds.put(NavigationSound.SOUND_TURN_RIGHT.toString(), soundPool.load(context, SoundResources.turnRightSound, 1));
            soundIds.put(NavigationSound.SOUND_REACHED_LEVEL_1.toString(), soundPool.load(context, SoundResources.reachedLevel1Sound, 1));
            soundIds.put(NavigationSound.SOUND_REACHED_LEVEL_0.toString(), soundPool.load(context, SoundResources.reachedLevel0Sound, 1));
            soundIds.remove(NavigationSound.SOUND_REACHED_DESTINATION.toString());
            soundIds.put(NavigationSound.SOUND_REACHED_DESTINATION.toString(), soundPool.load(context, SoundResources.reachedDestinationAltSound, 1));
        }
    }

    private void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        loaded = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Applies three gates, in order, before any file work: 4 seconds per turn type, 10 seconds
     * since any announcement, and once per instruction index. For example, a left turn played at
     * t=0 blocks a right turn at t=5000 through the 10-second gate, and blocks another left turn
     * at t=3000 through the 4-second gate.
     */
    public void playRouteSound(RouteInstruction routeInstruction) {
        if (!enabled) {
            DebugLog.debug("NavoraSoundsFactory","Sound is turned off!");
            return;
        }

        long currentTime = System.currentTimeMillis();

        if(lastPlayedByType.containsKey(routeInstruction.getTurnType().ordinal()) && lastPlayedByType.get(routeInstruction.getTurnType().ordinal())!=null){
            Long last = lastPlayedByType.get(routeInstruction.getTurnType().ordinal());
            if(last!=null){
                long lastTime = last;

                if(currentTime - lastTime < 4000L){
                    DebugLog.debug("NavoraSoundsFactory",
                            "Sound: " + routeInstruction.getTurnType() + " was not played cause this sound type was last time played " + (currentTime - lastTime) + " ml seconds before");
                    return;
                }
            }
        }

        if(currentTime - lastPlayTime < 10000L){
            DebugLog.debug("NavoraSoundsFactory",
                    "Sound: " + routeInstruction.getText() + " was not played cause the last time sound played was" + (currentTime - lastPlayTime) + " ml seconds before");
            return;
        }


        if(playedRoutes.contains(routeInstruction.getIndex())){
            DebugLog.debug("NavoraSoundsFactory", "Sound: " + routeInstruction.getText() + " was not played cause it was already played for this route");
            return;
        }

       
        // The audio path is read from getDistanceText; a null value ends the call with no state
        // change and no log.
        String filepath = routeInstruction.getDistanceText();
        if(filepath==null){
            return;
        }
        
        File file = new File(filepath);
        if(file.exists() && file.isFile()){
            float volume = this.getVolume();
            // Each call puts a new player in the field; the completion listener below releases
            // that player and clears the field only if the field still holds it.
            this.mediaPlayer = new MediaPlayer();
            
            Uri uri = Uri.parse(filepath);
            try {
                mediaPlayer.setDataSource(this.context.getApplicationContext(),uri);
                mediaPlayer.prepare();

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    mediaPlayer.release();
                    mediaPlayer = MediaPlayer.create(this.context.getApplicationContext(), uri);
                }

                mediaPlayer.setVolume(volume,volume);
                mediaPlayer.setOnCompletionListener(mp -> {
                    mp.release();
                    if (mediaPlayer == mp) {
                        mediaPlayer = null;
                    }
                });
                mediaPlayer.start();
                DebugLog.debug("NavoraSoundsFactory","Playing sound: " + routeInstruction.getText());
                
                // Throttle state is recorded only after start succeeds, so a missing file or a
                // failing setDataSource/prepare leaves the instruction eligible on the next call.
                lastPlayedByType.put(routeInstruction.getTurnType().ordinal(), currentTime);
                lastPlayTime = currentTime;
                playedRoutes.add(routeInstruction.getIndex());
            } catch (Exception e) {
                e.printStackTrace();
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        } else {
            DebugLog.debug("NavoraSoundsFactory","Sound: " + routeInstruction.getText() + " was not played cause the file is not exists");
        }
    }

    /**
     * Throttles for 30 seconds per sound-and-coordinates key, then picks the sample ID: the
     * requested cue if it was loaded, else the notification cue, else 0. For example,
     * SOUND_TURN_LEFT without extended sounds plays the notification sample.
     */
    public void playSound(NavigationSound navigationSound, String neededCoordinates){
        DebugLog.debug("NavoraSoundsFactory","playing sound " + navigationSound.toString());
        DebugLog.debug("NavoraSoundsFactory","soundmap has " + soundIds.values().size());
        long currentTime = System.currentTimeMillis();

        if(lastPlayedTimes.get(navigationSound.toString() + "_" + neededCoordinates) != null &&
            lastPlayedTimes.containsKey(navigationSound.toString() + "_" + neededCoordinates)){
            Long last = lastPlayedTimes.get(navigationSound.toString() + "_" + neededCoordinates);
            if(last!=null){
                long lastTime = last;
                if(currentTime - lastTime < 30000L){
                    DebugLog.debug("NavoraSoundsFactory",
                            "sound " + navigationSound.toString() + " was avoided due to " +
                                    "time threshold last was played on " +
                                    String.valueOf(lastPlayedTimes.get(navigationSound.toString() + "_" + neededCoordinates)) +
                                    " now is " + System.currentTimeMillis()
                    );
                    return;
                }
            }
        }
        float volume = getVolume();
        
        Integer soundVal = soundIds.get(NavigationSound.SOUND_NOTIFICATION.toString());
        boolean containsNotificationSound = soundIds.containsKey(NavigationSound.SOUND_NOTIFICATION.toString());
        int soundID = containsNotificationSound && soundVal != null ? soundVal : 0;
        
        if(!soundIds.containsKey(navigationSound.toString())){
            DebugLog.debug("NavoraSoundsFactory","soundsMap doesnt contain sound " + navigationSound.toString() + " playing default sound");
        } else {
            Integer o = soundIds.get(navigationSound.toString());
            soundID = o != null ? o : 0;
        }

        // Stops the previous cue, so only one cue from this method sounds at a time, although the
        // pool allows more streams.
        if(currentStreamId != -1)
            soundPool.stop(currentStreamId);

        currentStreamId = soundPool.play(soundID, volume, volume, 1, 0, 1f);
        // The time is recorded under the requested sound's key even when the fallback cue played,
        // so the fallback is throttled under that key.
        lastPlayedTimes.put(navigationSound.toString() + "_" + neededCoordinates, System.currentTimeMillis());
    }

    /**
     * Leaves lastPlayedTimes and enabled as they are, so playSound throttling carries over a
     * reset.
     */
    public void reset(){
        DebugLog.verbose("NavoraSoundsFactory","reset sound data");
        this.lastPlayedByType.clear();
        this.playedRoutes.clear();
        this.lastPlayTime = 0;
    }

    public void turnOff(){
        this.enabled = false;
        DebugLog.debug("NavoraSoundsFactory","Sound turned off");
    }

    public void turnOn(){
        this.enabled = true;
        DebugLog.debug("NavoraSoundsFactory","Sound turned on");
    }
    
}
