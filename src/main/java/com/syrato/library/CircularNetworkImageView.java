/*
 * Clips every draw to a circle centred in the view, with a radius of half the shorter side, and
 * then lets NetworkImageView draw the image inside it.
 */
package com.syrato.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside a circle.
 */
public class CircularNetworkImageView extends NetworkImageView {
    /**
     * Kept as a field and reused, so onDraw does not allocate a Path every frame.
     */
    private final Path clip = new Path();

    public CircularNetworkImageView(Context context) {
        super(context);
    }

    public CircularNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt on each draw because the size can change: a 200x100 view gets a circle of radius
        // 50 at (100, 50).
        clip.reset();
        clip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
    }
}
