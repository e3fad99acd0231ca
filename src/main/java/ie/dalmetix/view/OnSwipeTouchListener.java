package ie.dalmetix.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a press and a downward swipe (fling) on its view. Child views keep
 * their own touches, so buttons inside the view still get their clicks.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeDown() {
    }

    public void onPressDown(MotionEvent e) {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            onPressDown(e);
            // The press is taken so the rest of the gesture reaches this listener.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (e1 == null || e2 == null)
                return false;

            float diffX = e2.getX() - e1.getX();
            float diffY = e2.getY() - e1.getY();
            // Mostly vertical and downwards, far and fast enough.
            if (Math.abs(diffY) > Math.abs(diffX) && diffY > SWIPE_DISTANCE_THRESHOLD && velocityY > SWIPE_VELOCITY_THRESHOLD) {
                onSwipeDown();
                return true;
            }
            return false;
        }
    }
}
