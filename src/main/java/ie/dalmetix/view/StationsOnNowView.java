/*
 * Shows a horizontal, snapping carousel of stations above three fragment panels that show what is
 * on now for the centred station and its two neighbours. init must run first. It inflates the
 * layout and starts deep inside the adapter positions, so station indexes are always taken modulo
 * the list size. It also adds the three panels in one transaction. The scroll listener is attached
 * only between onResume and onPause; it turns the centred item's distance from the middle into a
 * crossfade and, once an item settles, calls setStation to rebind the panels. currentPosition and
 * the three fragment references are shared by these callbacks.
 */
package ie.dalmetix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.controller.adapter.StationsAdapter;
import ie.dalmetix.controller.fragment.StationsOnNowFragment;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.model.StreamItem;
import com.renvolia.framework.utils.Utils;

import java.util.List;

public class StationsOnNowView extends FrameLayout {
	private static final String TAG = "StationsOnNowView";

	private RecyclerView.Adapter stationsAdapter;
	private RecyclerView recItems;
	/**
	 * Null until init completes; both scroll callbacks return early while it is null.
	 */
	private CenterZoomLayoutManager layoutManager;
	private SnapHelper snapHelper;

	/**
	 * Adapter position of the item the snap helper last reported as centred. It starts at 0 and is
	 * read by the scroll and click listeners.
	 */
	private int currentPosition;
	private List<StationItem> stations;
	/**
	 * These are role references, not containers: getFragmentOrder can swap them, so centerFragment
	 * may be the fragment added to lytLeft or lytRight.
	 */
	private StationsOnNowFragment leftFragment, centerFragment, rightFragment;
	private FragmentManager fm;
	private StationItem stationLeft, stationCenter, stationRight;

	public StationsOnNowView(@NonNull Context context) {
		super(context);
	}

	public StationsOnNowView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public StationsOnNowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public StationsOnNowView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void init(FragmentManager fm, List<StationItem> stations) {
		// On an empty list or null manager nothing is inflated, so recItems stays null and
		// onPause/onResume do nothing.
		if (Utils.isEmpty(stations) || fm == null) {
			return;
		}

		inflate(getContext(), R.layout.stations_on_now_view_layout, this);
		this.fm = fm;
		this.stations = stations;

		// Start near the middle of the repeated list so it can scroll both ways
		int startPosition = stations.size() * 1000 / 2 - 1;
		// Each entry whose id equals the playing stream's stationId adds its index. With 4
		// stations and a match at index 2, startPosition is 1999 + 2 = 2001.
		StreamItem currentStream = BaseApplication.getInstance().currentStream;
		if (currentStream != null) {
			for (int i = 0; i < stations.size(); i++) {
				StationItem s = stations.get(i);
				if (s != null && s.id == currentStream.stationId) {
					Log.d("IMD", "Current station: " + s.title + " [" + s.id + "]");
					startPosition += i;
				}
			}
		}

		stationsAdapter = new StationsAdapter(stations);
		((StationsAdapter) stationsAdapter).setOnItemClickListener(onItemButtonListener);

		recItems = findViewById(R.id.recItems);
		snapHelper = new LinearSnapHelper();
		snapHelper.attachToRecyclerView(recItems);

		layoutManager = new CenterZoomLayoutManager(getContext());
		layoutManager.setOrientation(RecyclerView.HORIZONTAL);
		recItems.setHasFixedSize(false);
		recItems.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
		recItems.setLayoutManager(layoutManager);
		recItems.setAdapter(stationsAdapter);
		recItems.scrollToPosition(startPosition);
		// Posted so it runs after the RecyclerView has laid out the start position; the one-pixel
		// scroll then produces a scroll event with dx of 1.
		recItems.post(new Runnable() {
			@Override
			public void run() {
				recItems.smoothScrollBy(1, 0);
			}
		});

		int size = stations.size();
		Log.d("IMD", "stations: " + stations);
		// startPosition is at least size*500 - 1, so startPosition - 1 is never negative for a
		// nonempty list. In the example, 2001 % 4 = 1 gives left index 0, centre 1 and right 2.
		stationLeft = stations.get((startPosition - 1) % size);
		stationCenter = stations.get(startPosition % size);
		stationRight = stations.get((startPosition + 1) % size);

		leftFragment = StationsOnNowFragment.newInstance(stationLeft, stationLeft != null ? BaseApplication.getInstance().scheduleFeed.getOnNow(stationLeft.id) : null);
		// All three panels are replaced in one transaction, so they are committed together.
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.lytLeft, leftFragment);

		centerFragment = StationsOnNowFragment.newInstance(stationCenter, stationCenter != null ? BaseApplication.getInstance().scheduleFeed.getOnNow(stationCenter.id) : null);
		ft.replace(R.id.lytCenter, centerFragment);

		rightFragment = StationsOnNowFragment.newInstance(stationRight, stationRight != null ? BaseApplication.getInstance().scheduleFeed.getOnNow(stationRight.id) : null);
		ft.replace(R.id.lytRight, rightFragment);

		ft.commit();
	}

	public void setStation(List<StationItem> stations, int current) {
		// The fragment checks mean this does nothing until init has created the panels.
		if (Utils.isEmpty(stations) || leftFragment == null || centerFragment == null || rightFragment == null) {
			return;
		}

		this.stations = stations;

		int size = stations.size();
		this.stationLeft = stations.get((current - 1) % size);
		this.stationCenter = stations.get(current % size);
		this.stationRight = stations.get((current + 1) % size);

		// Reorders the references so that a fragment already holding the new centre station keeps
		// it, and that panel stays in the centre role.
		StationsOnNowFragment[] sonf = getFragmentOrder(this.stationCenter);
		this.leftFragment = sonf[0];
		this.centerFragment = sonf[1];
		this.rightFragment = sonf[2];

		this.leftFragment.setAlpha(0, 250);
		this.centerFragment.setAlpha(1, 250);
		this.rightFragment.setAlpha(0, 250);

		// Only the centre panel remains visible after a settle; the side panels reappear during
		// the next crossfade.
		this.leftFragment.setVisibility(GONE);
		this.centerFragment.setVisibility(VISIBLE);
		this.rightFragment.setVisibility(GONE);

		// Every panel is rebound, including the centre, so schedule data is refreshed even when
		// the station did not change.
		leftFragment.setStation(stationLeft, stationLeft != null ? BaseApplication.getInstance().scheduleFeed.getOnNow(stationLeft.id) : null);
		centerFragment.setStation(stationCenter, stationCenter != null ? BaseApplication.getInstance().scheduleFeed.getOnNow(stationCenter.id) : null);
		rightFragment.setStation(stationRight, stationRight != null ? BaseApplication.getInstance().scheduleFeed.getOnNow(stationRight.id) : null);
	}

	/**
	 * The argument is used as a list index added to the same middle base as init, not compared
	 * with station ids.
	 */
	public void setStation(int stationId) {
		Log.d("IMD", "setStation(" + stationId + ")");

		// When no item is completely visible, nothing scrolls.
		int first = layoutManager.findFirstCompletelyVisibleItemPosition();
		if (first != RecyclerView.NO_POSITION) {
			Log.d("IMD", "first: " + first);
			// With 4 stations and an argument of 2, newFirst is 1999 + 2 = 2001.
			int newFirst = stations.size() * 1000 / 2 - 1 + stationId;
			Log.d("IMD", "newFirst: " + newFirst);
			if (first < newFirst) {
				Log.d("IMD", "<");
				// Jumps to the target with a 25-pixel offset, then a posted smooth scroll of the
				// opposite sign runs after that layout so scroll events fire again. The other
				// branch mirrors the signs.
				layoutManager.scrollToPositionWithOffset(newFirst, 25);
				recItems.post(new Runnable() {
					@Override
					public void run() {
						recItems.smoothScrollBy(-25, 0);
					}
				});
			} else if (first > newFirst) {
				Log.d("IMD", ">");
				layoutManager.scrollToPositionWithOffset(newFirst, -25);
				recItems.post(new Runnable() {
					@Override
					public void run() {
						recItems.smoothScrollBy(25, 0);
					}
				});
			} else {
				Log.d("IMD", "==");
			}
		}
	}

	/**
	 * Stations are compared by reference. Only the left or right reference is ever swapped with
	 * the centre one; with no match the current order is kept.
	 */
	private StationsOnNowFragment[] getFragmentOrder(StationItem station) {
		StationsOnNowFragment[] f = new StationsOnNowFragment[3];
		if (this.leftFragment.stationItem == station) {
			f[0] = this.centerFragment;
			f[1] = this.leftFragment;
			f[2] = this.rightFragment;
		} else if (this.centerFragment.stationItem == station) {
			f[0] = this.leftFragment;
			f[1] = this.centerFragment;
			f[2] = this.rightFragment;
		} else if (this.rightFragment.stationItem == station) {
			f[0] = this.leftFragment;
			f[1] = this.rightFragment;
			f[2] = this.centerFragment;
		} else {
			f[0] = this.leftFragment;
			f[1] = this.centerFragment;
			f[2] = this.rightFragment;
		}
		return f;
	}

	public RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
		private int oldPosition;
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);

			if (layoutManager == null) return;

			// While currentPosition names a position that is not laid out, such as the initial 0,
			// this returns null and the callback does nothing.
			View currentView = layoutManager.findViewByPosition(currentPosition);
			if (currentView != null) {
				float parentMiddle = recItems.getWidth() / 2.0f;
				float childMiddle = (currentView.getRight() + currentView.getLeft()) / 2.0f;
				float padding = parentMiddle * 1.5f;

				// Example: width 1000, child 400 wide and centred at 600 gives offset 100 and
				// ratio 0.25, with TOWARDS_LEFT_STATION because the child lies right of the
				// middle.
				float offset = Math.min(padding, Math.abs(parentMiddle - childMiddle));
				float ratio = offset / currentView.getWidth();

				StationRelativePosition position;
				if (childMiddle < parentMiddle) {
					position = StationRelativePosition.TOWARDS_RIGHT_STATION;
				} else if (childMiddle > parentMiddle) {
					position = StationRelativePosition.TOWARDS_LEFT_STATION;
				} else {
					position = StationRelativePosition.CENTER;
				}

				// The fraction test also matches ratios just above a whole number. For example,
				// 1.05 gives 0.05, so the snapped position is committed rather than faded.
				if ((ratio % 1.0f) < 0.1f) {
					View centerView = snapHelper.findSnapView(layoutManager);
					int pos = recItems.getChildAdapterPosition(centerView);
					if (pos != RecyclerView.NO_POSITION) {
						currentPosition = pos;

						if (currentPosition != oldPosition) {
							setStation(stations, currentPosition);
							oldPosition = currentPosition;
						}
					}
				} else if (ratio <= 1) {
					// Ratios from 0.1 up to 1 crossfade; larger ratios with a fraction of 0.1 or
					// more change nothing. The direction is only logged by handleCrossfade.
					CenterZoomLayoutManager.Direction direction = dx > 0 ? CenterZoomLayoutManager.Direction.RIGHT : CenterZoomLayoutManager.Direction.LEFT;

					handleCrossfade(ratio, direction, position);
				}
			}
		}

		@Override
		public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);

			if (newState == RecyclerView.SCROLL_STATE_IDLE) {
				if (layoutManager == null) return;

				View centerView = snapHelper.findSnapView(layoutManager);
				int pos = recItems.getChildAdapterPosition(centerView);
				if (pos != RecyclerView.NO_POSITION) {
					currentPosition = pos;

					// setStation runs on every idle, even when the position is unchanged, so the
					// panels end fully rebound after each scroll.
					if (currentPosition != oldPosition) {
						oldPosition = currentPosition;
					}
					setStation(stations, currentPosition);
				}
			}
		}
	};

	public StationsAdapter.StationsAdapterListener onItemButtonListener = new StationsAdapter.StationsAdapterListener() {
		@Override
		public void onStationSelected(int position) {
			// Targets one item beyond the tapped one, on the side of travel. With currentPosition
			// 2000, tapping 2001 scrolls to 2002, while tapping 2000 scrolls to 2000.
			if (position > currentPosition) {
				position += 1;
			} else if (position < currentPosition) {
				position -= 1;
			}

			recItems.smoothScrollToPosition(position);
		}
	};

	/**
	 * Only the panel on the side being approached is shown. With an offset of 0.25 towards the
	 * left, left alpha is 0.25, centre 0.75 and right 0.
	 */
	public void handleCrossfade(float offsetPercentage, CenterZoomLayoutManager.Direction direction, StationRelativePosition position) {
		if (leftFragment == null || centerFragment == null || rightFragment == null) {
			return;
		}

		Log.d("RATIO", "ratio " + offsetPercentage + " direction " + direction.name());

		// For CENTER both side panels are hidden and no alpha is changed.
		leftFragment.setVisibility(position == StationRelativePosition.TOWARDS_LEFT_STATION ? VISIBLE : GONE);
		centerFragment.setVisibility(VISIBLE);
		rightFragment.setVisibility(position == StationRelativePosition.TOWARDS_RIGHT_STATION ? VISIBLE : GONE);

		if (position == StationRelativePosition.TOWARDS_LEFT_STATION) {
			leftFragment.setAlpha(offsetPercentage);
			centerFragment.setAlpha(1 - offsetPercentage);
			rightFragment.setAlpha(0);
		} else if (position == StationRelativePosition.TOWARDS_RIGHT_STATION) {
			leftFragment.setAlpha(0);
			centerFragment.setAlpha(1 - offsetPercentage);
			rightFragment.setAlpha(offsetPercentage);
		}
	}

	enum StationRelativePosition {
		TOWARDS_LEFT_STATION,
		TOWARDS_RIGHT_STATION,
		CENTER
	}

	/**
	 * The listener is detached here and attached in onResume, so scroll handling only runs while
	 * resumed.
	 */
	public void onPause() {
		if (recItems != null) {
			recItems.removeOnScrollListener(onScrollListener);
		}
	}

	/**
	 * Each matching entry scrolls the carousel towards its index through setStation(int).
	 */
	public void onResume() {
		Log.d("IMD", "onResume()");
		if (recItems != null) {
			recItems.addOnScrollListener(onScrollListener);

			StreamItem currentStream = BaseApplication.getInstance().currentStream;
			if (currentStream != null) {
				for (int i = 0; i < stations.size(); i++) {
					StationItem s = stations.get(i);
					if (s != null && s.id == currentStream.stationId) {
						Log.d("IMD", "Current station: " + s.title + " [" + s.id + "]");
						setStation(i);
					}
				}
			}
		}
	}
}
