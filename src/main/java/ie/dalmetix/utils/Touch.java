package ie.dalmetix.utils;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Touch helpers for small buttons.
 */
public class Touch {

	private static final int EXTRA_TOUCH_AREA_DP = 12;

	/**
	 * Grows the area in which the view takes touches by a fixed margin on each side, through a
	 * touch delegate on its parent. Runs after layout, when the view's bounds are known. A parent
	 * keeps one delegate per child, so several small buttons in one row all get the larger area.
	 */
	public static void increaseTouchArea(final View view) {
		if (view == null || !(view.getParent() instanceof View))
			return;

		final View parent = (View) view.getParent();
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				int extra = (int) (EXTRA_TOUCH_AREA_DP * view.getResources().getDisplayMetrics().density);
				bounds.inset(-extra, -extra);

				ChildTouchDelegates delegates = parent.getTouchDelegate() instanceof ChildTouchDelegates
						? (ChildTouchDelegates) parent.getTouchDelegate() : new ChildTouchDelegates(parent);
				delegates.children.put(view, new TouchDelegate(bounds, view));
				parent.setTouchDelegate(delegates);
			}
		});
	}

	/**
	 * Passes each touch to the delegates of the parent's children until one takes it.
	 */
	private static class ChildTouchDelegates extends TouchDelegate {

		private final Map<View, TouchDelegate> children = new LinkedHashMap<>();

		ChildTouchDelegates(View parent) {
			super(new Rect(), parent);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			for (TouchDelegate delegate : children.values()) {
				if (delegate.onTouchEvent(event))
					return true;
			}
			return false;
		}
	}
}
