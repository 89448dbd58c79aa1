/*
 * Clips drawing to a centred circle and then lets ImageView draw as usual inside it.
 */
package com.dorsarel.sharecircle.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView shown as a circle (avatars): the picture is clipped to the largest circle centred in
 * the view.
 */
public class RoundImageView extends ImageView {
    /**
     * Reused on every draw instead of allocating a new Path each frame.
     */
    private final Path mClip = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Before layout the size is 0 and no circle can be built, so the image is drawn without a
        // clip.
        if (width == 0 || height == 0) {
            super.onDraw(canvas);
            return;
        }
        mClip.reset();
        // The radius is half the shorter side. A 200x120 view gets a circle at (100, 60) with
        // radius 60, and the sides of the wider axis are cut off.
        mClip.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        // Saving and restoring the canvas keeps the clip from affecting anything drawn after this
        // view.
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
