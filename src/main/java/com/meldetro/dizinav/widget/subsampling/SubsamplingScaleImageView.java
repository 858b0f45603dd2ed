package com.meldetro.dizinav.widget.subsampling;

import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;

/**
 * The subsampling image view with the map's rotation: subclasses turn the canvas by
 * mAnimatedRotation degrees about the view's centre, and sourceToViewCoordWithRotation places a
 * source point where it shows on that turned canvas.
 */
public class SubsamplingScaleImageView extends com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView {

    /** Degrees the drawing is turned clockwise about the view's centre. */
    protected float mAnimatedRotation;

    public SubsamplingScaleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Fills result with the view position of source point (x, y) after the rotation; null before the image is ready. */
    public final PointF sourceToViewCoordWithRotation(float x, float y, PointF result) {
        if (sourceToViewCoord(x, y, result) == null) {
            return null;
        }
        double radians = Math.toRadians(mAnimatedRotation);
        float cx = getWidth() / 2.0F;
        float cy = getHeight() / 2.0F;
        float dx = result.x - cx;
        float dy = result.y - cy;
        result.set(cx + (float) (dx * Math.cos(radians) - dy * Math.sin(radians)),
                cy + (float) (dx * Math.sin(radians) + dy * Math.cos(radians)));
        return result;
    }
}
