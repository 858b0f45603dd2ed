package com.meldetro.dizinav.widget;

import android.content.Context;

import app.network.LoadListener;

import java.util.Map;

/**
 * Keeps the versions of the map images: fetches them, downloads a map that needs it, and reports
 * the pending downloads and the version of each level.
 */
public interface MapVersionStore {
    boolean prepareMap(String fullPath, RotationMode rotationMode) throws Exception;

    void downloadMap(String fullPath, Context context, LoadListener loadListener, RotationMode rotationMode);

    void fetchVersions(Context context);

    Map<String, Boolean> getPendingDownloads();

    Map<Integer, Integer> getVersionsByLevel();
}
