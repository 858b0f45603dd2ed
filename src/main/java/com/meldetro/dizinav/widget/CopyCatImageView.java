/*
 * Draws another view into a new ARGB_4444 bitmap, rotated 180 degrees about its centre for
 * DIRECTION_AUTOCHANGE, and shows that bitmap as this image. Each captureView call replaces the
 * displayed image, clearing it when no bitmap was produced. getBitmap returns the last bitmap this
 * view created.
 */
package com.meldetro.dizinav.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.navigation.DebugLog;

public class CopyCatImageView extends AppCompatImageView {
    private static final String TAG = CopyCatImageView.class.getSimpleName();
    private Bitmap lastBitmap;
    public CopyCatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean captureView(View view, RotationMode rm) {
        Bitmap result = null;
        if (view != null) {
            Bitmap bitmap = null;
            try {
                // For a view not yet laid out, the error is logged and result stays null, so the
                // image is cleared and false is returned, while lastBitmap keeps its previous
                // value.
                if (view.getWidth() <= 0 || view.getHeight() <= 0) {
                    DebugLog.errorFormat(TAG, "width and height must be > 0 which is not the case! width-%s, height-%s", view.getWidth(), view.getHeight());
                } else {
                    bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_4444);
                    lastBitmap = bitmap;
                    Canvas canvas = new Canvas(bitmap);
                    if (rm == RotationMode.DIRECTION_AUTOCHANGE) {
                        // The pivot uses integer division, so a 101 x 60 view rotates about (50,
                        // 30).
                        canvas.rotate(180.0F, view.getWidth() / 2, view.getHeight() / 2);
                    }
                    // Lays the view out again at its current bounds before it is drawn.
                    view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                    view.draw(canvas);
                    result = bitmap;
                }
            } catch (OutOfMemoryError e) {
                // The allocated bitmap is recycled and forgotten, so false is returned and
                // getBitmap gives null.
                if (bitmap != null) {
                    bitmap.recycle();
                    lastBitmap = null;
                }
            }
        }

        this.setImageBitmap(result);
        return result != null;
    }

    public Bitmap getBitmap() {
        return lastBitmap;
    }
}
