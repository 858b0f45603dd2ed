/*
 * Rotation modes; CopyCatImageView flips captures only for DIRECTION_AUTOCHANGE.
 */
package com.meldetro.dizinav.widget;

public enum RotationMode {
    FLOOR_AUTOCHANGE, DIRECTION_AUTOCHANGE, MANUAL, NONE;
}
