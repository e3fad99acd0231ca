/*
 * Shows the music streams for one mood in a two-column vertical grid, with titles and the footer
 * spanning the full width and each stream taking one column. The items come from a
 * MusicMoodPageManager built from the MoodItem stored in the fragment arguments by newInstance.
 * Tapping a stream starts it if it is not already playing and opens the now-playing screen, while
 * its play/pause control toggles playback. Live audio events post a full adapter refresh. A static
 * instance is set only while the fragment is resumed and user-visible, and cleared on pause.
 */
package ie.dalmetix.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvolia.framework.player.AudioEvent;

import ie.dalmetix.R;
import ie.dalmetix.controller.activity.BaseActivity;
import ie.dalmetix.controller.activity.NowPlayingActivity;
import ie.dalmetix.controller.adapter.MusicMoodAdapter;
import ie.dalmetix.model.MoodItem;
import ie.dalmetix.model.MusicMoodPageManager;
import ie.dalmetix.model.MusicPageItemType;
import ie.dalmetix.model.ReportingManager;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.view.GridSpacingItemDecoration;

public class MoodFragment extends BaseFragment {

    private static final String TAG = "MoodFragment";

    private static final int TITLE_GRID_SPAN = 2;
    private static final int MUSIC_GRID_SPAN = 1;
    private static final int FOOTER_GRID_SPAN = 2;
    /**
     * Column count of the grid; every span returned by the lookup must not exceed it.
     */
    private static final int MAX_GRID_SPAN = 2; // Max (used)

    /**
     * Points at this fragment only between a visible onResume and the next onPause; otherwise it
     * is null.
     */
    private static MoodFragment instance = null;

    private RecyclerView recItems;

    private MusicMoodPageManager pageManager;
    private MusicMoodAdapter adapter;

    /**
     * The mood travels as a Serializable under the key "moodItem", which onCreateView reads back,
     * so the fragment must be created here for that read to find it.
     */
    public static MoodFragment newInstance(final MoodItem moodItem) {
        final MoodFragment fragment = new MoodFragment();
        final Bundle args = new Bundle();
        args.putSerializable("moodItem", moodItem);
        fragment.setArguments(args);
        return fragment;
    }

    public static MoodFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        
        rootView = inflater.inflate(R.layout.fragment_mood, container, false);

        final MoodItem moodItem = (MoodItem) getArguments().getSerializable("moodItem");

        pageManager = new MusicMoodPageManager();
        // Items are built before the adapter, which is handed the resulting list at construction.
        pageManager.updateItems(moodItem);
        
        adapter = new MusicMoodAdapter(pageManager.getItems());
        adapter.setOnItemClickListener(onItemButtonListener);
        adapter.setOnPlayPauseClickListener(onPlayPauseButtonListener);
        
        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        final GridLayoutManager gridManager = new GridLayoutManager(getActivity(), MAX_GRID_SPAN);
        gridManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Maps each item's view type to a width in columns; for example, a TITLE takes 2 of 2
        // columns and fills a row, while two consecutive MUSIC items at 1 column each share a row.
        // Unknown types fill the row.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int viewType = adapter.getItemViewType(position);
                switch (MusicPageItemType.fromInt(viewType)) {
                    case TITLE:
                        return TITLE_GRID_SPAN;
                    case MUSIC:
                        return MUSIC_GRID_SPAN;
                    case FOOTER:
                        return FOOTER_GRID_SPAN;
                    default:
                        return MAX_GRID_SPAN;
                }
            }
        });

        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(gridManager);

        // Items decoration
        final GridSpacingItemDecoration.Builder builder = GridSpacingItemDecoration.newBuilder();
        builder.includeEdge(true);
        // getDimension returns pixels as a float; the cast truncates it to whole pixels for the
        // decoration.
        builder.spacing((int) getResources().getDimension(R.dimen.very_large_spacing));
        recItems.addItemDecoration(builder.build());

        // The adapter is attached after the layout manager and decoration are set.
        recItems.setAdapter(adapter);
        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_mood_title);

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        instance = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The screen view is reported on every resume, before the visibility check, so it is
        // logged even when the hint is false.
        ReportingManager.getInstance().analyticsScreenViewOpen("Music_Genre_Page");
        // When not user-visible, the static instance is left unset.
        if (!getUserVisibleHint()) {
            return;
        }
        instance = this;
    }

    @Override
    protected void setToolbarNavIcon() {
        if (parentActivity != null) {
            parentActivity.setToolbarNavIcon(R.drawable.button_arrowleft);
        }
    }

    @Override
    protected void updateOnNow() {
        // Posted to the list so the refresh runs on its message queue; the adapter check guards a
        // post that runs with no adapter set.
        recItems.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void audioEventReceived(final AudioEvent audioEvent) {
        // Only live-stream events trigger a refresh, since the items here are streams.
        if (audioEvent.type == AudioEvent.AudioType.LIVE) {
            updateOnNow();
        }
    }

    public View.OnClickListener onItemButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final StreamItem stream = (StreamItem) v.getTag();

            // A stream that is already playing is not restarted; the now-playing screen opens
            // either way with the stream as an extra.
            if (!shuffleApp.isStreamPlaying(stream)) {
                shuffleApp.playStream(stream);
            }
            final Intent intent = new Intent(getActivity(), NowPlayingActivity.class);
            intent.putExtra("stream", stream);
            ((BaseActivity)getActivity()).startTransitionActivity(intent);
        }
    };

    public View.OnClickListener onPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final StreamItem stream = (StreamItem) v.getTag();

            // Toggles: a playing stream is stopped outright rather than paused, otherwise this
            // stream starts.
            if (shuffleApp.isStreamPlaying(stream)) {
                shuffleApp.stopStreaming();
            } else {
                shuffleApp.playStream(stream);
            }
        }
    };

}
