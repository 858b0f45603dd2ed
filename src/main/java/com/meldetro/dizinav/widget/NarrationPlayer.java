package com.meldetro.dizinav.widget;

import android.content.Context;

import app.network.LoadListener;

import java.util.Map;

/**
 * Plays narration files by full path and reports played sounds and play counts.
 */
public interface NarrationPlayer {
    boolean play(String fullPath, RotationMode rotationMode) throws Exception;

    void loadNarration(String fullPath, Context context, LoadListener loadListener, RotationMode rotationMode);

    void release(Context context);

    Map<String, Boolean> getPlayedSounds();

    Map<Integer, Integer> getPlayCounts();
}
