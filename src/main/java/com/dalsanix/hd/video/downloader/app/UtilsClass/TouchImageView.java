/*
 * Keeps one image matrix that a pinch scales and a one-finger drag moves, and tracks the running
 * zoom in scale so it stays between MIN_SCALE and MAX_SCALE. The constructors switch the view to
 * matrix scaling and hand it that matrix. The scale callback and onTouchEvent both change the same
 * matrix and push it back with setImageMatrix. Each touch event goes to the detector first, is
 * then checked for panning, and finally decides whether the parent may take the gesture.
 */
package com.dalsanix.hd.video.downloader.app.UtilsClass;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that zooms with a pinch (1x to 4x) and pans with one finger while zoomed.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Bounds the step so that scale times factor stays within 1 to 4. For example, at
                // scale 3 a detector factor of 2 becomes min(2, 4/3), about 1.33, and lands
                // exactly on 4. At scale 1 a factor of 0.5 becomes max(1, 0.5) = 1, which leaves
                // the image unchanged.
                float factor = Math.max(MIN_SCALE / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                scale *= factor;
                // Scales about the focus point, so the spot between the fingers stays under them.
                matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Pans only while zoomed, with one pointer down and no pinch running. Without
                // this, moves during a pinch would also shift the image.
                if (scale > MIN_SCALE && !scaleDetector.isInProgress() && event.getPointerCount() == 1) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    setImageMatrix(matrix);
                }
                // The last point moves with every MOVE, even when nothing panned, so the next
                // pan's delta starts from where the finger is now.
                lastX = event.getX();
                lastY = event.getY();
                break;
            default:
                break;
        }
        // While zoomed the image keeps the gesture; at 1x a swipe goes on to the pager.
        getParent().requestDisallowInterceptTouchEvent(scale > MIN_SCALE);
        // Returning true claims the gesture from ACTION_DOWN, so the view goes on receiving the
        // MOVE events that follow.
        return true;
    }
}
