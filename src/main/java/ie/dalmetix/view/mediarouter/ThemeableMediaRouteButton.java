package ie.dalmetix.view.mediarouter;

import android.content.Context;
import android.util.AttributeSet;

import androidx.mediarouter.app.MediaRouteButton;

/**
 * Cast button whose icon is the one the screen sets with setRemoteIndicatorDrawable, themed for the
 * screen that holds it rather than the media router's default.
 */
public class ThemeableMediaRouteButton extends MediaRouteButton {

    public ThemeableMediaRouteButton(Context context) {
        super(context);
    }

    public ThemeableMediaRouteButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeableMediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

}
