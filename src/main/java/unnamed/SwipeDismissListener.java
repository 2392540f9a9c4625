/*
 * Lets the user drag a view vertically and dismiss it by releasing it far enough from its start.
 * handleTouch() tracks a single pointer from ACTION_DOWN. Once the total vertical travel passes
 * the touch slop on a mostly vertical move, each later move translates the view with damping and
 * clamping and reports the offset through onDrag. On release it either calls onDismiss past the
 * threshold or animates back to zero. A second finger cancels the swipe, and DismissGuard views
 * can turn swiping off when no swipe is active.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Adds vertical swipe functionality to dismiss views.
 */
public class SwipeDismissListener implements View.OnTouchListener {

    /**
     * Hard limit on the offset either way; attach() sets it to half the screen height.
     */
    private final float maxTranslation;
    /**
     * Example: a 2000 px screen gives maxTranslation 1000 and the default threshold 0.2 × 1000 =
     * 200.
     */
    private final float dismissThreshold;
    private DismissCallback listener;

    private int touchSlop;
    private float startY;
    private float lastX;
    private float lastY;
    /**
     * Set to -1 when a second finger lands, which blocks swiping until the next ACTION_DOWN.
     */
    private int pointerId;
    private boolean swiping;

    /**
     * Only builds the listener; the caller still has to register it with view.setOnTouchListener.
     */
    public static SwipeDismissListener attach(View view, DismissCallback listener) {
        return new SwipeDismissListener(listener,
                ViewConfiguration.get(view.getContext()).getScaledTouchSlop(),
                0.5f * view.getContext().getResources().getDisplayMetrics().heightPixels);
    }

    SwipeDismissListener(DismissCallback listener, int touchSlop, float maxTranslation) {
        this(listener, touchSlop, maxTranslation, 0.2f * maxTranslation);
    }

    SwipeDismissListener(DismissCallback listener, int touchSlop, float maxTranslation,
            float dismissThreshold) {
        setListener(listener);
        this.touchSlop = touchSlop;
        this.maxTranslation = maxTranslation;
        this.dismissThreshold = dismissThreshold;
    }

    public interface DismissCallback {
        void onDismiss();

        void onDrag(float translationY);
    }

    public interface DismissGuard {
        boolean isDismissDisabled();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While no swipe is in progress, a DismissGuard view whose isDismissDisabled() returns
        // true gets the event directly. handleTouch never sees it, so startY and pointerId keep
        // their previous values.
        if (view instanceof DismissGuard && ((DismissGuard) view).isDismissDisabled()) {
            if (!isSwiping()) {
                return view.onTouchEvent(motionEvent);
            }
        }

        // handleTouch returns true only for a release that dismissed; every other event also goes
        // to the view's own onTouchEvent.
        return handleTouch(view, motionEvent) || view.onTouchEvent(motionEvent);
    }

    boolean handleTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                lastX = motionEvent.getRawX();
                lastY = startY = motionEvent.getRawY();
                swiping = false;
                // On ACTION_DOWN there is one pointer, so this records its id.
                pointerId = motionEvent.getPointerId(motionEvent.getPointerCount() - 1);
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                // A second finger springs the view back and disables swiping for the rest of the
                // gesture.
                animateBack(view);
                swiping = false;
                pointerId = -1;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                boolean handled = false;

                // Dismissal is considered only for an active swipe still driven by a single
                // pointer.
                if (hasActivePointer(motionEvent) && swiping) {
                    handled = finishSwipe(view);
                }
                swiping = false;
                return handled;
            }

            case MotionEvent.ACTION_MOVE: {
                float rawX = motionEvent.getRawX();
                float rawY = motionEvent.getRawY();
                // The slop test uses the total travel since the down event, while the direction
                // test and the translation use the change since the last event.
                float cumulativeDistanceY = rawY - startY;
                float deltaX = rawX - lastX;
                float deltaY = rawY - lastY;
                lastX = rawX;
                lastY = rawY;

                // Once swiping has started, later moves keep translating even when they are mostly
                // horizontal.
                if (hasActivePointer(motionEvent) && (swiping
                        || exceedsSlop(cumulativeDistanceY) && isVerticalSwipe(deltaX, deltaY))) {
                    swiping = true;

                    translate(view, deltaY);
                }

                break;
            }

        }
        return false;
    }

    boolean exceedsSlop(float cumulativeDistanceY) {
        return Math.abs(cumulativeDistanceY) > touchSlop;
    }

    boolean isVerticalSwipe(float deltaX, float deltaY) {
        return Math.abs(deltaY) > Math.abs(deltaX);
    }

    boolean isSwiping() {
        return swiping;
    }

    boolean hasActivePointer(MotionEvent motionEvent) {
        return pointerId >= 0 && motionEvent.getPointerCount() == 1;
    }

    boolean finishSwipe(View view) {
        float translationY = view.getTranslationY();
        // With threshold 200, offsets of 250 or -250 dismiss and 150 springs back. On dismissal
        // the view stays where it was released.
        if (translationY > dismissThreshold || translationY < -dismissThreshold) {
            if (listener != null) {
                listener.onDismiss();
            }
            return true;
        } else {
            animateBack(view);
        }

        return false;
    }

    void animateBack(View view) {
        if (view.getTranslationY() != 0) {
            // Springs back over 100 ms, forwarding each animated offset to onDrag so listeners
            // follow the motion.
            final ObjectAnimator outAnimation = ObjectAnimator
                    .ofFloat(view, View.TRANSLATION_Y, 0f)
                    .setDuration(100);
            outAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float deltaY = (float) animation.getAnimatedValue();
                    if (listener != null) {
                        listener.onDrag(deltaY);
                    }
                }
            });
            outAnimation.start();
        }
    }

    void translate(View view, float delta) {
        float currentTranslation = view.getTranslationY();
        // Each move is scaled by damping and then clamped, so the view follows the finger less the
        // further it is dragged.
        float newTranslation = currentTranslation + (float) (delta * damping(currentTranslation));
        newTranslation = clampTranslation(newTranslation);

        view.setTranslationY(newTranslation);
        if (listener != null) {
            listener.onDrag(newTranslation);
        }
    }

    double damping(float currentTranslation) {
        // Factor 1 − t²/(2d)²; with d = 200 it is 1 at t = 0, 0.75 at t = 200 and 0 at t = 400.
        return 1d - Math.pow(Math.abs(currentTranslation), 2) / Math.pow(2 * dismissThreshold, 2);
    }

    float clampTranslation(float translationY) {
        if (translationY < -maxTranslation) {
            translationY = -maxTranslation;
        } else if (translationY > maxTranslation) {
            translationY = maxTranslation;
        }
        return translationY;
    }

    public void setListener(DismissCallback listener) {
        // May be null; every callback site checks for null first.
        this.listener = listener;
    }
}
