package ie.dalmetix.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Grid spacing built for the downloads grid; only its builder's spacing is set.
 */
public class GridLeftSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private int spacing;

        public Builder spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }
    }
}
