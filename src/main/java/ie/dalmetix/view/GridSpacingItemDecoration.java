package ie.dalmetix.view;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing between the tiles of a GridLayoutManager list, and around them when includeEdge is
 * set. Rows spanning the whole width (titles, headers, nested lists, footers) get no spacing.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean includeEdge;

    private GridSpacingItemDecoration(Builder builder) {
        spacing = builder.spacing;
        includeEdge = builder.includeEdge;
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
        boolean firstRow = isFirstTileRow(lookup, position, spanCount);

        setOffsets(outRect, spacing, includeEdge, spanIndex, spanSize, spanCount, firstRow);
    }

    /**
     * The tile's share of the spacing, so that all gaps (and edges, with includeEdge) are equal;
     * firstRow tells whether the tile is in the first row of tiles.
     */
    static void setOffsets(Rect outRect, int spacing, boolean includeEdge, int spanIndex, int spanSize, int spanCount, boolean firstRow) {
        if (includeEdge) {
            outRect.left = spacing - spanIndex * spacing / spanCount;
            outRect.right = (spanIndex + spanSize) * spacing / spanCount;
            if (firstRow)
                outRect.top = spacing;
            outRect.bottom = spacing;
        } else {
            outRect.left = spanIndex * spacing / spanCount;
            outRect.right = spacing - (spanIndex + spanSize) * spacing / spanCount;
            if (!firstRow)
                outRect.top = spacing;
        }
    }

    /**
     * True when the tile's row is the first of the list or comes straight after a full width row.
     */
    private static boolean isFirstTileRow(GridLayoutManager.SpanSizeLookup lookup, int position, int spanCount) {
        int group = lookup.getSpanGroupIndex(position, spanCount);
        int first = position;
        while (first > 0 && lookup.getSpanGroupIndex(first - 1, spanCount) == group)
            first--;

        return first == 0 || lookup.getSpanSize(first - 1) >= spanCount;
    }

    public static class Builder {

        private int spacing;
        private boolean includeEdge;

        public Builder includeEdge(boolean includeEdge) {
            this.includeEdge = includeEdge;
            return this;
        }

        public Builder spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public GridSpacingItemDecoration build() {
            return new GridSpacingItemDecoration(this);
        }
    }
}
