/*
 * Holds one step of a route: its position index, instruction code, display text, distance text,
 * road name, duration in seconds and a navigation sound. Index, type and sound are fixed by the
 * constructor and only read through getters. Text, distance text and road name have setters, so
 * the wording shown for a step can be replaced without building a new instance.
 */
package com.meldetro.dizinav.content;

import com.meldetro.dizinav.content.navigation.NavigationSoundPlayer;
import com.meldetro.dizinav.content.navigation.RoutingInstructions;

public class RouteInstruction {

    private int index;
    private RoutingInstructions.InstructionCode type;
    private String text;
    private String distanceText;
    private String roadName;
    private int durationSeconds;
    private NavigationSoundPlayer.NavigationSound turnType;

    public RouteInstruction(int index, RoutingInstructions.InstructionCode type, String text, String distanceText, String roadName,
                            int durationSeconds, NavigationSoundPlayer.NavigationSound turnType) {
        this.index = index;
        this.type = type;
        this.text = text;
        this.distanceText = distanceText;
        this.roadName = roadName;
        this.durationSeconds = durationSeconds;
        this.turnType = turnType;
    }

    public String getText() {
        return text;
    }

    public String getDistanceText() {
        return distanceText;
    }

    public int getIndex() {
        return index;
    }

    public RoutingInstructions.InstructionCode getType() {
        return type;
    }

    public NavigationSoundPlayer.NavigationSound getTurnType() {
        return turnType;
    }

    public String getRoadName() {
        return roadName;
    }

    /**
     * Overwrites the text with no check, so a null here reaches every later getText caller.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setDistanceText(String distanceText) {
        this.distanceText = distanceText;
    }

    public void setRoadName(String roadName) {
        this.roadName = roadName;
    }
}
