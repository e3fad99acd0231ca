/*
 * Builds the main music page as a two-column grid in which featured music streams and titles span
 * the full width and mood tiles sit two per row. Items come from a MusicPageManager, and the
 * adapter reports taps back through three listeners: open a stream, toggle a stream, or open a
 * mood. Opening a mood pushes a MoodFragment for it on top with a fade. Each resume and each live
 * audio event posts a music refresh to the adapter. A static instance is set only while the
 * fragment is resumed and user-visible, and cleared on pause.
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
import ie.dalmetix.controller.adapter.MusicAdapter;
import ie.dalmetix.model.MoodItem;
import ie.dalmetix.model.MusicPageItemType;
import ie.dalmetix.model.MusicPageManager;
import ie.dalmetix.model.StreamItem;
import ie.dalmetix.view.MusicGridSpacingItemDecoration;

public class MusicFragment extends BaseFragment {

    private static final String TAG = "MusicFragment";

    private static final int TITLE_GRID_SPAN = 2;
    private static final int MUSIC_GRID_SPAN = 2;
    private static final int MOOD_GRID_SPAN = 1;
    private static final int FOOTER_GRID_SPAN = 2;
    /**
     * Column count of the grid; every span returned by the lookup must not exceed it.
     */
    private static final int MAX_GRID_SPAN = 2; // Max (used)

    private static MusicFragment instance = null;

    private RecyclerView recItems;

    private MusicPageManager pageManager;
    private MusicAdapter adapter;

    public static MusicFragment newInstance() {
        final MusicFragment fragment = new MusicFragment();
        // Arguments are an empty bundle; nothing is read back from them.
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public static MusicFragment getInstance() {
        return instance;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        
        rootView = inflater.inflate(R.layout.fragment_music, container, false);

        pageManager = new MusicPageManager();
        // Items are built before the adapter, which receives the resulting list at construction.
        pageManager.updateItems();
        
        adapter = new MusicAdapter(pageManager.getItems());
        adapter.setOnMoodButtonClickListener(onMoodButtonListener);
        adapter.setOnMusicButtonClickListener(onMusicButtonListener);
        adapter.setOnMusicPlayPauseButtonClickListener(onMusicPlayPauseButtonListener);
        
        recItems = (RecyclerView) rootView.findViewById(R.id.recItems);

        final GridLayoutManager gridManager = new GridLayoutManager(getActivity(), MAX_GRID_SPAN);
        gridManager.setOrientation(LinearLayoutManager.VERTICAL);
        // For example, a MUSIC item takes 2 of 2 columns and fills its row, while two MOOD items
        // at 1 column each share a row. Unlike the mood page, unknown types fall back to a single
        // column.
        gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                final int viewType = adapter.getItemViewType(position);
                switch (MusicPageItemType.fromInt(viewType)) {
                    case TITLE:
                        return TITLE_GRID_SPAN;
                    case MUSIC:
                        return MUSIC_GRID_SPAN;
                    case MOOD:
                        return MOOD_GRID_SPAN;
                    case FOOTER:
                        return FOOTER_GRID_SPAN;
                    default:
                        return MOOD_GRID_SPAN;
                }
            }
        });

        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(gridManager);

        // Items decoration
        final MusicGridSpacingItemDecoration.Builder builder = MusicGridSpacingItemDecoration.newBuilder();
        builder.includeEdge(true);
        builder.spacing((int) getResources().getDimension(R.dimen.very_large_spacing));
        // The decoration is told whether any featured streams exist; this is decided once, when
        // the view is created, so the spacing does not change if the featured list changes later.
        if (shuffleApp.streamsFeed.getStreamsByFeatured().size() > 0) {
            builder.includeMusicStreams(true);
        } else {
            builder.includeMusicStreams(false);
        }
        recItems.addItemDecoration(builder.build());

        recItems.setAdapter(adapter);
        ((BaseActivity)getActivity()).sendToolbarAccessibilityEvent(R.string.talkback_music_title);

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
        // Refreshes on every resume, before the visibility check, so hidden pages are refreshed
        // too.
        updateMusic();
        if (!getUserVisibleHint()) {
            return;
        }
        instance = this;
    }

    @Override
    protected void setToolbarNavIcon() {
        if (parentActivity != null) {
            parentActivity.setToolbarNavIcon(R.drawable.account_icon);
        }
    }

    /**
     * Posted to the list so it runs on its message queue, and therefore needs recItems from
     * onCreateView; the adapter check guards a post that runs with no adapter set.
     */
    protected void updateMusic() {
        recItems.post(new Runnable() {
            @Override
            public void run() {
                if(adapter != null) {
                    adapter.updateMusic();
                }
            }
        });
    }

    @Override
    public void audioEventReceived(final AudioEvent audioEvent) {
        // Only live-stream events refresh the page.
        if (audioEvent.type == AudioEvent.AudioType.LIVE) {
            updateMusic();
        }
    }

    // Music

    public View.OnClickListener onMusicButtonListener = new View.OnClickListener() {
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

    public View.OnClickListener onMusicPlayPauseButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final StreamItem stream = (StreamItem) v.getTag();

            // Toggles: a playing stream is stopped outright, otherwise this stream starts.
            if (shuffleApp.isStreamPlaying(stream)) {
                shuffleApp.stopStreaming();
            } else {
                shuffleApp.playStream(stream);
            }
        }
    };

    // Mood

    public View.OnClickListener onMoodButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // The adapter stores the MoodItem in the tapped view's tag, which becomes the argument
            // of the new MoodFragment.
            MoodItem moodItem = (MoodItem) v.getTag();
            addFragmentOnTopWithFade(MoodFragment.newInstance(moodItem));
        }
    };
}
