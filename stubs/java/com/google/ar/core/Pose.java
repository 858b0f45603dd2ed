// Stand-in for ARCore's (com.google.ar:core) Pose, which the registry does not serve.
package com.google.ar.core;

/** A translation (metres) and a rotation quaternion in the gravity-aligned world frame, Y up. */
public class Pose {
    private final float[] translation;
    private final float[] rotation;

    Pose(float[] translation, float[] rotationXyzw) {
        this.translation = translation;
        this.rotation = rotationXyzw;
    }

    public float tx() {
        return translation[0];
    }

    public float ty() {
        return translation[1];
    }

    public float tz() {
        return translation[2];
    }

    public float qx() {
        return rotation[0];
    }

    public float qy() {
        return rotation[1];
    }

    public float qz() {
        return rotation[2];
    }

    public float qw() {
        return rotation[3];
    }
}
