/*
 * Shows the stations screen by inflating its layout, reading the station list from
 * shuffleApp.stationsFeed and passing it, with this fragment's child fragment manager, to a
 * StationsOnNowView that hosts the per-station pages. A static instance is set once the view is
 * built and cleared in onDestroyView, so getInstance returns null whenever no view exists. Pause
 * is always forwarded to the hosted view, but resume is forwarded only when the fragment's
 * user-visible hint is true.
 */
package ie.dalmetix.controller.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.model.StationItem;
import ie.dalmetix.view.StationsOnNowView;

import java.util.ArrayList;

public class StationsFragment extends BaseFragment {
	private static final String TAG = "StationsFragment";

	/**
	 * Non-null only between the end of onCreateView and onDestroyView.
	 */
	private static StationsFragment instance = null;

	private StationsOnNowView stationsOnNowView;
	private ArrayList<StationItem> stations;

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Constructor
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static StationsFragment newInstance() {
		final StationsFragment fragment = new StationsFragment();
		final Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public static StationsFragment getInstance() {
		return instance;
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Lifecycle
	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_stations, container, false);

		getArguments();
		stations = shuffleApp.stationsFeed.getStations();

		stationsOnNowView = (StationsOnNowView)rootView.findViewById(R.id.vwStationOnNow);
		// The child fragment manager is passed so the pages the view creates are nested under this
		// fragment's lifecycle.
		stationsOnNowView.init(getChildFragmentManager(), stations);

		// Notify talkback focus at the title
		((BaseActivity) getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_stations_title);

		// Assigned only after the view and its pages are initialised, so callers of getInstance
		// never see a half-built screen.
		instance = this;

		return rootView;
	}

	public void refresh() {
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
		instance = null;
    }

	@Override
	public void onPause() {
		super.onPause();

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Pause any pageable fragments!
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		if (stationsOnNowView != null) stationsOnNowView.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// A fragment that is not the visible one (for example an off-screen page) returns here and
		// leaves its pages paused.
		if (getUserVisibleHint() == false) return;

		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		// Resume any pageable fragments!
		// ////////////////////////////////////////////////////////////////////////////////////////////////////////
		if (stationsOnNowView != null) stationsOnNowView.onResume();
	}

	@Override
	protected void setToolbarNavIcon() {
		if (parentActivity != null) {
			parentActivity.setToolbarNavIcon(R.drawable.account_icon);
		}
	}
}
