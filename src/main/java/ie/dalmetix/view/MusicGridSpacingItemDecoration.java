/*
 * Works out each tile's offsets from its adapter position alone and hands them to
 * GridSpacingItemDecoration.setOffsets, so the gaps follow the same rules as the other grids.
 */
package ie.dalmetix.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for the mood tiles of the music page. The tiles follow one title row, or three rows
 * (music title, music list, moods title) when the page includes music streams; the first row of
 * tiles after them gets the top spacing. Full width rows get no spacing.
 */
public class MusicGridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean includeEdge;
    private final boolean includeMusicStreams;

    private MusicGridSpacingItemDecoration(Builder builder) {
        spacing = builder.spacing;
        includeEdge = builder.includeEdge;
        includeMusicStreams = builder.includeMusicStreams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || !(parent.getLayoutManager() instanceof GridLayoutManager))
            return;

        GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
        GridLayoutManager.SpanSizeLookup lookup = layoutManager.getSpanSizeLookup();
        int spanCount = layoutManager.getSpanCount();
        int spanSize = lookup.getSpanSize(position);
        if (spanSize >= spanCount)
            return;

        int spanIndex = lookup.getSpanIndex(position, spanCount);
        // Subtracting the rows before the tiles gives the tile's index among the moods, and the
        // first spanCount tiles count as the first row. Example: with music streams and spanCount
        // 3, positions 3 to 5 give indexes 0 to 2 and get the first-row spacing, while position 6
        // gives 3 and does not.
        int moodIndex = position - (includeMusicStreams ? 3 : 1);
        boolean firstRow = moodIndex < spanCount;

        GridSpacingItemDecoration.setOffsets(outRect, spacing, includeEdge, spanIndex, spanSize, spanCount, firstRow);
    }

    public static class Builder {

        /**
         * Unset values stay 0 and false: no spacing, no edges, and one title row before the tiles.
         */
        private int spacing;
        private boolean includeEdge;
        private boolean includeMusicStreams;

        public Builder includeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Builder includeMusicStreams(boolean includeMusicStreams) {
            this.includeMusicStreams = includeMusicStreams;
            return this;
        }

        public MusicGridSpacingItemDecoration build() {
            return new MusicGridSpacingItemDecoration(this);
        }
    }
}
