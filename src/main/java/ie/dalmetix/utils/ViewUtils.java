package ie.dalmetix.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import ie.dalmetix.R;

/**
 * View helpers shared by the screens.
 */
public class ViewUtils {

	/**
	 * The cast button icon for the dark player: the media router's state list (disconnected,
	 * connecting, connected) drawn for a dark background.
	 */
	public static Drawable getMediaRouteButtonDrawable(Context context) {
		return ContextCompat.getDrawable(context, R.drawable.mr_button_dark);
	}
}
