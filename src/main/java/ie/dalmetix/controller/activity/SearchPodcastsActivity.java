/*
 * Reuses SearchActivity's search feed, lifecycle and click handlers, but builds its list from the
 * "podcasts" extra instead of a null feed. It skips the window slide transitions, and its close
 * just finishes the activity. Its destroyActivity does nothing, so the transition-manager removal
 * done by the parent is not performed here.
 */
package ie.dalmetix.controller.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ie.dalmetix.R;
import ie.dalmetix.controller.adapter.SearchAdapter;
import ie.dalmetix.model.SearchPageManager;

import java.util.ArrayList;

public class SearchPodcastsActivity extends SearchActivity {
    private static final String TAG = SearchPodcastsActivity.class.getSimpleName();

    @Override
    protected void initActivity() {
        Bundle extras = getIntent().getExtras();

        if (extras.containsKey("screenName"))
            screenName = getIntent().getStringExtra("screenName");

        tlbMain = findViewById(R.id.tlbMain);
        initToolbar(extras.getString("header"));

        pageManager = new SearchPageManager();
        // The starting results are the serializable list that SearchActivity's More button puts
        // under "podcasts".
        pageManager.updateItems((ArrayList) getIntent().getSerializableExtra("podcasts"));
        adapter = new SearchAdapter(pageManager.getItems());
        adapter.setOnItemClickListener(onPodcastButtonListener);
        adapter.setOnPlayPauseClickListener(onPodcastPlayPauseButtonListener);
        adapter.setOnMoreClickListener(onPodcastMoreButtonListener);
        adapter.setOnClearRecentButtonListener(onClearRecentButtonListener);
        adapter.setMoreListener(onMoreButtonListener);
        // Always uses the generic hint; the "hint" extra sent by the caller is not read here.
        adapter.setHint(getString(R.string.search_generic_hint));
        adapter.setOnSearchListener(this);

        recItems = findViewById(R.id.recItems);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recItems.setHasFixedSize(false);
        recItems.setLayoutManager(layoutManager);
        recItems.setAdapter(adapter);
    }

    @Override
    public void close() {
        finish();
    }

    @Override
    public void destroyActivity() {
    }

}
