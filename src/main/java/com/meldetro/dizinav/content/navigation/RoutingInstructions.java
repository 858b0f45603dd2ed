/*
 * Models one routing instruction: its text, floors, turn angle, distance and a type. The type is
 * set in one of three ways: a numeric type mapped to InstructionsType by ordinal, a numeric code
 * mapped to InstructionCode, or the text matched against localized keyword strings.
 * getImageResource and playInstructionsSounds both parse the text when instructionsType is still
 * null and keep the result in that field. They then pick an icon or a NavigationSoundPlayer sound.
 * The sound is played under a key built from createdTS and id.
 */
package com.meldetro.dizinav.content.navigation;

import android.content.Context;
import android.media.AudioManager;

import androidx.annotation.Keep;

import app.ids.DrawableRes;
import app.ids.StringIds;

import app.navigation.DebugLog;

import com.meldetro.dizinav.content.RouteInstruction;

@Keep
public class RoutingInstructions {

    private static final String TAG = "RoutingInstructions";

    private static final long INSTRUCTIONS_SOUND_MIN_THRESHOLD_TIME = 30000;
    public final long id;
    public final double distance;
    public final int startFloor;
    public final int endFloor;
    public final double turnAngle;
    public final String instructionsText;
    /**
     * Set once from System.currentTimeMillis at construction and used in the sound key. transient
     * keeps this field, and the others marked so, out of Java serialization.
     */
    public final transient long createdTS;
    /**
     * May be null until getImageResource or playInstructionsSounds parses the text.
     */
    public transient InstructionsType instructionsType;
    /**
     * Only the constructor that takes typeRead sets this; the other constructors leave it null.
     */
    public transient InstructionCode instructionCode;
    /**
     * Set by the text constructor, or lazily on the first playInstructionsSounds call.
     */
    public transient NavigationSoundPlayer soundsFactory;
    transient long lastTSPlayedSound;
    /**
     * Only the getter and setter touch this flag; playInstructionsSounds plays whatever its value.
     */
    public boolean playSound;
    public RouteInstruction soundInstr;

    /**
     * Values above 0 select InstructionsType by ordinal, and values past the last ordinal become
     * NONE. Values of 0 or below leave instructionsType null, so the text is parsed later. For
     * example, 5 gives ELEVATOR, 12 gives NONE, and 0 or -1 gives null.
     */
    public RoutingInstructions(long id, int startFloor, int endFloor, double turnAngle,
                               double distance, String text, int instructionType) {
        this.id = id;
        this.distance = distance;
        this.startFloor = startFloor;
        this.endFloor = endFloor;
        this.turnAngle = turnAngle;

        if (instructionType > 0)
            this.instructionsType = instructionType >= 0 && instructionType <= RoutingInstructions.InstructionsType.values().length - 1 ?
                    RoutingInstructions.InstructionsType.values()[instructionType] : RoutingInstructions.InstructionsType.NONE;

        this.instructionsText = text;
        this.createdTS = System.currentTimeMillis();
    }

    /**
     * Only instructionCode is filled here; instructionsType stays null. The icon and the
     * sound therefore come from parsing the text later. typeRead has no effect on the result.
     */
    public RoutingInstructions(long id, int startFloor, int endFloor, double turnAngle,
                               double distance, String text, int instructionType, boolean typeRead) {
        this.id = id;
        this.distance = distance;
        this.startFloor = startFloor;
        this.endFloor = endFloor;
        this.turnAngle = turnAngle;

        // An unknown code becomes NONE; for example, 47 gives TURN_RIGHT_NEXT_TO_POINTER and 20
        // gives NONE.
        this.instructionCode = InstructionCode.fromValue(instructionType);

        this.instructionsText = text;
        this.createdTS = System.currentTimeMillis();
    }

    /**
     * Parses the type and gets the sound player at once. startFloor and endFloor are both -1, so
     * stairs direction and elevator level come only from keywords in the text.
     */
    public RoutingInstructions(String insructionText, Context context){
        this.id = -1;
        this.distance = 0;
        this.startFloor = -1;
        this.endFloor = -1;
        this.turnAngle = 0;

        this.instructionsType = parseType(insructionText, context);

        this.instructionsText = insructionText;
        soundsFactory = NavigationSoundPlayer.getInstance(context);
        this.createdTS = System.currentTimeMillis();
    }

    /**
     * A plain case-sensitive substring test, tried in a fixed order where the first match wins.
     * Text holding both the stairs and turn-right keywords therefore gives STAIRS.
     * SINGLE_ESCALATOR and PATH are never returned by this method.
     */
    private InstructionsType parseType(String insructionText, Context context) {

        if(insructionText.contains(context.getString(StringIds.instruction_double_escalator)))// double escalator
            return InstructionsType.DOUBLE_ESCALATOR;

        if(insructionText.contains(context.getString(StringIds.instruction_stairs)))
            return InstructionsType.STAIRS;

        if(insructionText.contains(context.getString(StringIds.instruction_elevator)))
            return InstructionsType.ELEVATOR;

        if(insructionText.contains(context.getString(StringIds.instruction_turn_right)))
            return InstructionsType.TURN_RIGHT;

        if(insructionText.contains(context.getString(StringIds.instruction_turn_left)))
            return InstructionsType.TURN_LEFT;

        if(insructionText.contains(context.getString(StringIds.instruction_near_destination)))
            return InstructionsType.NEAR_DESTINATION;

        if(insructionText.contains(context.getString(StringIds.instruction_reach_destination)))
            return InstructionsType.REACH_DESTINATION;

        if(insructionText.contains(context.getString(StringIds.instruction_change_building)))
            return InstructionsType.CHANGE_BUILDING;

        if(insructionText.contains(context.getString(StringIds.instruction_deviate_route)))
            return InstructionsType.DEVIATE_ROUTE;

        return InstructionsType.NONE;
    }

    /**
     * Returns image resource id for instructions icon
     */
    public int getImageResource(Context context) {
        // The parsed type is kept, so later calls skip the parsing.
        if(instructionsType == null) {
            instructionsType = parseType(instructionsText, context);
        }

        // NONE, PATH and REACH_DESTINATION fall to the default and return 0.
        switch (instructionsType){
            case DOUBLE_ESCALATOR:
            case SINGLE_ESCALATOR:
                return DrawableRes.ic_escalator;

            case STAIRS:
                return DrawableRes.ic_stairs;

            case ELEVATOR:
                return DrawableRes.ic_elevator;

            case TURN_LEFT:
                return DrawableRes.ic_turn_left;

            case TURN_RIGHT:
                return DrawableRes.ic_turn_right;

            case DEVIATE_ROUTE:
                return DrawableRes.ic_deviate_route;

            case NEAR_DESTINATION:
                return DrawableRes.ic_near_destination;

            case CHANGE_BUILDING:
                return DrawableRes.ic_change_building;

            default:
                return 0;
        }
    }

    public long getLastTSPlayedSound() {
        return lastTSPlayedSound;
    }

    public boolean isPlaySound() {
        return playSound;
    }
    /**
     * Play sound related to instructions according to instruction type parsed from instructions text.
     */
    public void playInstructionsSounds(Context context){
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        NavigationSoundPlayer.NavigationSound soundType = null;

        // The parse is shared with getImageResource, so whichever method runs first fills
        // instructionsType.
        if(instructionsType == null) {
            instructionsType = parseType(instructionsText, context);
        }

        DebugLog.debug(TAG, "parsing sound for instructionsType " + instructionsType.toString());

        switch (instructionsType){
            case NEAR_DESTINATION:
                soundType = NavigationSoundPlayer.NavigationSound.SOUND_NEAR_DESTINATION;
                break;
            case STAIRS:
                // The _DOWN sounds are chosen when endFloor is greater than startFloor or the text
                // has the down keyword. For example, start 1 and end 2 gives SOUND_STAIRS_1_DOWN,
                // and start 0 and end 3 without keywords gives SOUND_NOTIFICATION.
                if(endFloor > startFloor || instructionsText.contains(context.getString(StringIds.stairs_down_keyword))){
                    if(endFloor - startFloor == 1 || instructionsText.contains(context.getString(StringIds.one_floor_keyword)))
                        soundType = NavigationSoundPlayer.NavigationSound.SOUND_STAIRS_1_DOWN;
                    else if(endFloor - startFloor == 2 || instructionsText.contains(context.getString(StringIds.two_floors_keyword)))
                        soundType = NavigationSoundPlayer.NavigationSound.SOUND_STAIRS_2_DOWN;
                    else
                        soundType = NavigationSoundPlayer.NavigationSound.SOUND_NOTIFICATION;
                } else if(instructionsText.contains(context.getString(StringIds.stairs_up_keyword))){
                    // This branch is reached only through the up keyword; floors alone never
                    // select it. Start 3 and end 1 without an up keyword leaves soundType null.
                    if(startFloor - endFloor == 1 || instructionsText.contains(context.getString(StringIds.one_floor_keyword)))
                        soundType = NavigationSoundPlayer.NavigationSound.SOUND_STAIRS_1_UP;
                    else if(startFloor - endFloor == 2 || instructionsText.contains(context.getString(StringIds.two_floors_keyword)))
                        soundType = NavigationSoundPlayer.NavigationSound.SOUND_STAIRS_2_UP;
                    else
                        soundType = NavigationSoundPlayer.NavigationSound.SOUND_NOTIFICATION;
                }
                break;
            case ELEVATOR:
                // The first matching level wins. For example, endFloor 1 with text containing the
                // level-0 keyword gives SOUND_ELEVATOR_LEVEL_0.
                if(endFloor == 0 || instructionsText.contains(context.getString(StringIds.elevator_level_0)))
                    soundType = NavigationSoundPlayer.NavigationSound.SOUND_ELEVATOR_LEVEL_0;
                else if(endFloor == 1 || instructionsText.contains(context.getString(StringIds.elevator_level_1)))
                    soundType = NavigationSoundPlayer.NavigationSound.SOUND_ELEVATOR_LEVEL_1;
                else if(endFloor == 2 || instructionsText.contains(context.getString(StringIds.elevator_level_2)))
                    soundType = NavigationSoundPlayer.NavigationSound.SOUND_ELEVATOR_LEVEL_2;
                else
                    soundType = NavigationSoundPlayer.NavigationSound.SOUND_NOTIFICATION;

                DebugLog.debug(TAG, "parsing elevator instructions sound, endfloor is " + endFloor);
                DebugLog.debug(TAG, "soundtype is :" + soundType.toString());
                break;
            case TURN_LEFT:
                soundType = NavigationSoundPlayer.NavigationSound.SOUND_TURN_LEFT;
                break;
            case TURN_RIGHT:
                soundType = NavigationSoundPlayer.NavigationSound.SOUND_TURN_RIGHT;
                break;
            case DEVIATE_ROUTE:
                soundType = NavigationSoundPlayer.NavigationSound.SOUND_RECALCULATE_ROUTE;
                break;
            case REACH_DESTINATION:
                soundType = NavigationSoundPlayer.NavigationSound.SOUND_REACHED_DESTINATION;
                break;
            default:
                soundType = NavigationSoundPlayer.NavigationSound.SOUND_NOTIFICATION;
                break;
        }

        // soundType can still be null here only in the STAIRS case, when neither the down nor the
        // up condition held.
        if(soundType == null)
            soundType = NavigationSoundPlayer.NavigationSound.SOUND_NOTIFICATION;

        if(soundsFactory == null)
            soundsFactory = NavigationSoundPlayer.getInstance(context);

        DebugLog.debug(TAG, "parsed sound is " + soundType.toString() +
                                " last time it was played is ");

        // Every near-destination instruction uses the same key "0". Other instructions get a key
        // tied to this instance; for example, createdTS 1000 and id 5 give "1000_5".
        if(instructionsType == InstructionsType.NEAR_DESTINATION)
            soundsFactory.playSound(soundType, "0");
        else
            soundsFactory.playSound(soundType, this.createdTS + "_" +  this.id);
    }

    public enum DisplayTheme{
        LIGHT(),
        DARK(),

        ;;

    }

    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    @Override
    public String toString() {
        return "GeoNavigationPoint{" +
                "id=" + id +
                ", startFloor=" + startFloor +
                ", endFloor=" + endFloor +
                ", distance=" + distance +
                ", instructionsText='" + instructionsText + '\'' +
                ", turnAngle='" + turnAngle + '\'' +
                '}';
    }

    /**
     * The numeric type passed to the first constructor is an ordinal here, so reordering or
     * inserting constants changes which type each number selects.
     */
    public enum InstructionsType{
        NONE,
        TURN_RIGHT,
        TURN_LEFT,
        PATH,
        STAIRS,
        ELEVATOR,
        SINGLE_ESCALATOR,
        CHANGE_BUILDING,
        DOUBLE_ESCALATOR,
        REACH_DESTINATION,
        NEAR_DESTINATION,
        DEVIATE_ROUTE;
    }

    /**
     * The first sixteen constants take their ordinal as value, and the last two carry 47 and 48.
     * Inserting a constant before the others shifts their values and changes both fromValue and
     * isValidValue.
     */
    public enum InstructionCode {
        NONE,
        TURN_RIGHT,
        TURN_LEFT,
        GO_STRAIGHT,
        PREPARE_TO_ARRIVE,
        ELEVATORS_UP_TO_FLOOR,
        ELEVATORS_DOWN_TO_FLOOR,
        STAIRS_DOWN_TO_FLOOR,
        STAIRS_UP_TO_FLOOR,
        ESCALATOR_UP_TO_FLOOR,
        ESCALATOR_DOWN_TO_FLOOR,
        FOLLOW_THE_ROUTE,
        ENTER_BUILDING_WITH_NAME,
        EXIT_BUILDING_WITH_NAME,
        GO_STRAIGHT_WITH_METERS,
        FOLLOW_ROUTE_WITH_METERS,
        TURN_RIGHT_NEXT_TO_POINTER(47),
        TURN_LEFT_NEXT_TO_POINTER(48),
        ;

        private int value;

        InstructionCode() {
            value = this.ordinal();
        }

        InstructionCode(int value) {
            this.value = value;
        }

        /**
         * A linear scan over all constants. Unknown values and 0 both give NONE, so isValidValue
         * is what tells them apart.
         */
        public static InstructionCode fromValue(int value) {
            for (InstructionCode item : InstructionCode.values()) {
                if(item.value == value) {
                    return item;
                }
            }
            return NONE;
        }

        public static boolean isValidValue(int instructionCode) {
            for (InstructionCode item : InstructionCode.values()) {
                if(item.value == instructionCode) {
                    return true;
                }
            }
            return false;
        }
    }
}
