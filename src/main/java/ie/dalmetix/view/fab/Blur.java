package ie.dalmetix.view.fab;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a bitmap (a snapshot of the screen behind the dial) by scaling it down by the radius and
 * back up, then hands the result to the callback.
 */
public class Blur {

    public interface Callback {
        void onBlurred(Bitmap result);
    }

    private Callback callback;
    private Bitmap input;
    private float radius;

    public void setParams(Callback callback, Context context, Bitmap input, float radius) {
        this.callback = callback;
        this.input = input;
        this.radius = radius;
    }

    /**
     * Runs on the calling thread; with no input bitmap the callback gets null.
     */
    public void execute() {
        Bitmap result = null;
        if (input != null && input.getWidth() > 0 && input.getHeight() > 0) {
            int factor = Math.max(1, Math.round(radius));
            Bitmap small = Bitmap.createScaledBitmap(input, Math.max(1, input.getWidth() / factor), Math.max(1, input.getHeight() / factor), true);
            result = Bitmap.createScaledBitmap(small, input.getWidth(), input.getHeight(), true);
        }

        if (callback != null) {
            callback.onBlurred(result);
        }
    }
}
