/*
 * Turns a route's navigation points into sound instructions and fetches the sound files that are
 * not yet stored locally. prepareSounds walks all points in chunk-key order and writes a
 * RouteInstruction and a play flag back into each point's instructions. The RouteInstruction holds
 * the file name, its remote URL and its local path. The walk also collects a deduplicated list of
 * instructions. Files missing under the app's private sound directory for the current language are
 * then passed to SoundDownloader. The single shared instance comes from getInstance.
 */
package com.meldetro.dizinav.widget;

import android.content.Context;
import android.util.SparseArray;

import app.config.AppConfig;
import app.navigation.DebugLog;
import app.navigation.NetworkUtils;
import app.navigation.SoundDownloader;

import com.meldetro.dizinav.content.RouteInstruction;
import com.meldetro.dizinav.content.navigation.NavigationPoint;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer.NavigationSound;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;
import com.meldetro.dizinav.content.navigation.RoutingInstructions.InstructionCode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the sound instructions for a route and downloads the sound
 * files that are not present yet.
 */
public class NarrationManager {


    public static final String TAG = "h";
    private static NarrationManager instance;
    /**
     * Read once when the class loads. buildSoundUrl and local paths call getLanguage() on every
     * use.
     */
    public static final String language = NetworkUtils.getLanguage();
    
    /**
     * Every instruction here already carries a file name as its text. Each one whose file is
     * absent from <sound dir>/<language> is handed to the downloader, and files already on disk
     * are skipped.
     */
    private void downloadMissingSounds(List<RouteInstruction> soundInstrRouteVector,
                                        Context context) {
        SoundDownloader soundDownloader = new SoundDownloader(context, NetworkUtils.getLanguage());
        for (RouteInstruction soundInstr : soundInstrRouteVector) {
            String soundFileName = soundInstr.getText();
            if (soundFileName != null) {
                // The same directory that getSoundFilePath builds, so the existence check matches
                // the stored local path.
                String path =
                        context.getDir("sound", Context.MODE_PRIVATE).getPath()
                                + "/" + NetworkUtils.getLanguage();
                File file = new File(path, soundFileName);
                if (!file.exists()) {
                    DebugLog.warn(TAG, "Started downloading of sound file: " + soundFileName + " ...");
                    String URL = AppConfig.serverAddress("http://storage.example/");
                    soundDownloader.downloadSound(soundInstr, URL);
                }
            }
        }
    }
    /**
     * Created on the first call and returned on every later call.
     */
    public static NarrationManager getInstance() {
        if(instance == null){
            instance = new NarrationManager();
        }
        return instance;
    }

    /**
     * Needs soundInstr already set on the point. Floor changes add the target level: STAIRS_UP
     * with nextLevel 3 gives "stairs_up_3.mp3". Any other turn type, including
     * NavigationSound.NONE, gives null.
     */
    private String getSoundFileName(NavigationPoint point) {
        String soundFileName = null;
        if (point.instructions != null && point.instructions.soundInstr != null) {
            switch (point.instructions.soundInstr.getTurnType()) {
                case TURN_RIGHT:
                    soundFileName = "turn_right.mp3";
                    break;
                case TURN_LEFT:
                    soundFileName = "turn_left.mp3";
                    break;
                case ENTER_BUILDING:
                    soundFileName = "go_in.mp3";
                    break;
                case EXIT_BUILDING:
                    soundFileName = "go_out.mp3";
                    break;
                case ELEVATORS_UP:
                    soundFileName = "elevator_up_" + point.nextLevel + ".mp3";
                    break;
                case ELEVATORS_DOWN:
                    soundFileName = "elevator_down_" + point.nextLevel + ".mp3";
                    break;
                case STAIRS_UP:
                    soundFileName = "stairs_up_" + point.nextLevel + ".mp3";
                    break;
                case STAIRS_DOWN:
                    soundFileName = "stairs_down_" + point.nextLevel + ".mp3";
                    break;
            }
        }
        return soundFileName;
    }

    /**
     * Gives <app sound dir>/<current language>/<soundFile>, with the language read again on each
     * call.
     */
    private String getSoundFilePath(String soundFile, Context context) {
        String path =
                context.getDir("sound", Context.MODE_PRIVATE).getPath()
                        + "/" + NetworkUtils.getLanguage();
        return path + "/" + soundFile;
    }

    /**
     * The index i counts every point across all chunks, null points included, in ascending
     * SparseArray key order. Each point's instruction therefore gets a route-wide position.
     */
    private List<RouteInstruction> buildSoundInstructions(SparseArray<List<NavigationPoint>> chunks, Context context) {
        List<RouteInstruction> soundVector = new ArrayList<>();
        int i = -1;
        for (int j = 0; j < chunks.size(); j++) {
            List<NavigationPoint> instructionPointVector = chunks.get(chunks.keyAt(j));
            for (int k = 0; k < instructionPointVector.size(); k++) {
                NavigationPoint point = instructionPointVector.get(k);
                ++i;
                // Points with code NONE are marked silent and get no sound instruction.
                if (point != null && point.instructions != null &&
                        InstructionCode.NONE.equals(point.instructions.instructionCode)) {
                    point.instructions.setPlaySound(false);
                } else {
                    if (point != null && point.instructions != null) {
                        // The turn type comes from toSoundType, and getSoundFileName uses it to
                        // pick the file.
                        point.instructions.soundInstr =
                                new RouteInstruction(i,
                                        point.instructions.instructionCode,
                                        null,
                                        null, null, point.nextLevel,
                                        toSoundType(point.instructions.instructionCode));
                        // Codes that toSoundType maps to NavigationSound.NONE have no file name,
                        // so these points stay silent.
                        if (getSoundFileName(point) == null) {
                            point.instructions.setPlaySound(false);
                        } else {
                            // The text holds the file name, roadName the remote URL and
                            // distanceText the local file path. Downloads and playback use these
                            // fields.
                            point.instructions.soundInstr.setText(getSoundFileName(point));
                            point.instructions.soundInstr
                                    .setRoadName(buildSoundUrl(point.instructions.soundInstr));
                            point.instructions.soundInstr.setDistanceText(
                                    getSoundFilePath(point.instructions.soundInstr.getText(),
                                            context));

                            point.instructions.setPlaySound(true);

                            // Only the first point of each instruction code is added, except that
                            // stairs or elevators to another floor add their own entry.
                            if (soundVector.size() == 0 ||
                                    !containsType(soundVector,
                                            point.instructions.instructionCode) ||
                                    isStairsOrElevator(point) && !containsFileName(soundVector,
                                            point.instructions.soundInstr.getText())) {
                                soundVector.add(point.instructions.soundInstr);
                            }
                            // Consecutive points in the same chunk with the same floor-change code
                            // play only the first sound. The first point of a chunk has no
                            // previous point, so it always plays.
                            if (isStairsOrElevator(point)) {
                                RoutingInstructions previousInstructions =
                                        k != 0 && instructionPointVector.get(k - 1) != null
                                                ? instructionPointVector.get(k - 1).instructions : null;
                                if (previousInstructions != null) {
                                    if (point.instructions.instructionCode
                                            .equals(previousInstructions.instructionCode)) {
                                        // same stairs/elevator instruction as the previous point: don't repeat the sound
                                        point.instructions.setPlaySound(false);
                                    }
                                }
                            } else {
                                point.instructions.setPlaySound(true);
                            }
                        }
                    }
                }
            }
        }
        return soundVector;
    }

    /**
     * Maps the floor-change and named-building codes to their sound types. Every other code maps
     * to NavigationSound.NONE.
     */
    private NavigationSound toSoundType(InstructionCode code) {
        NavigationSound soundType  = NavigationSound.NONE;
        switch (code){
            case TURN_RIGHT:
                soundType = NavigationSound.TURN_RIGHT;
                break;
            case TURN_LEFT:
                soundType = NavigationSound.TURN_LEFT;
                break;
            case ELEVATORS_UP_TO_FLOOR:
                soundType = NavigationSound.ELEVATORS_UP;
                break;
            case ELEVATORS_DOWN_TO_FLOOR:
                soundType = NavigationSound.ELEVATORS_DOWN;
                break;
            case STAIRS_UP_TO_FLOOR:
                soundType = NavigationSound.STAIRS_UP;
                break;
            case STAIRS_DOWN_TO_FLOOR:
                soundType = NavigationSound.STAIRS_DOWN;
                break;
            case ENTER_BUILDING_WITH_NAME:
                soundType = NavigationSound.ENTER_BUILDING;
                break;
            case EXIT_BUILDING_WITH_NAME:
                soundType = NavigationSound.EXIT_BUILDING;
                break;
        }
        return soundType;
    }

    /**
     * Only the four floor-change types get a subfolder. STAIRS_DOWN with text "stairs_down_1.mp3"
     * gives ".../Narrations/<language>/stairs_down/stairs_down_1.mp3", and a turn sits directly
     * under the language folder.
     */
    private String buildSoundUrl(RouteInstruction instruction) {
        String folder = "";
        if (NavigationSoundPlayer.NavigationSound.ELEVATORS_UP.equals(instruction.getTurnType())) {
            folder = "elevator_up/";
        } else if (NavigationSoundPlayer.NavigationSound.ELEVATORS_DOWN.equals(instruction.getTurnType())) {
            folder = "elevator_down/";
        } else if (NavigationSoundPlayer.NavigationSound.STAIRS_UP.equals(instruction.getTurnType())) {
            folder = "stairs_up/";
        } else if (NavigationSoundPlayer.NavigationSound.STAIRS_DOWN.equals(instruction.getTurnType())) {
            folder = "stairs_down/";
        }
        return AppConfig.serverAddress("http://storage.example/narration-container/Narrations/"
                + NetworkUtils.getLanguage() + "/" + folder + instruction.getText());
    }

    /**
     * True only for the four *_TO_FLOOR codes. A point without instructions is false.
     */
    private boolean isStairsOrElevator(NavigationPoint point) {
        return point.instructions != null &&
                (InstructionCode.ELEVATORS_UP_TO_FLOOR.equals(point.instructions.instructionCode) ||
                InstructionCode.ELEVATORS_DOWN_TO_FLOOR.equals(point.instructions.instructionCode) ||
                InstructionCode.STAIRS_UP_TO_FLOOR.equals(point.instructions.instructionCode) ||
                InstructionCode.STAIRS_DOWN_TO_FLOOR.equals(point.instructions.instructionCode));
    }

    /**
     * Entries with a null type never match.
     */
    private boolean containsType(List<RouteInstruction> instrVector, InstructionCode type) {
        for (RouteInstruction soundRouteInstruction : instrVector) {
            if (soundRouteInstruction.getType() != null && soundRouteInstruction.getType().equals(type)) {
                return true;
            }
        }
        return false;
    }

    /**
     * fileName must be non-null. The caller passes a name already checked by getSoundFileName.
     */
    private boolean containsFileName(List<RouteInstruction> instrVector, String fileName) {
        for (RouteInstruction soundRouteInstruction : instrVector) {
            if (fileName.equals(soundRouteInstruction.getText())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Entry point: updates the points in place. The download step runs only when at least one
     * sound instruction was collected.
     */
    public void prepareSounds(SparseArray<List<NavigationPoint>> chunks, Context context) {
        List<RouteInstruction> instrVector = buildSoundInstructions(chunks, context);
        if (instrVector.size() > 0) {
            downloadMissingSounds(instrVector, context);
        }
    }
}
