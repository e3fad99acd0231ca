package ie.dalmetix.view;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Horizontal LinearLayoutManager that shows the item at the centre at full size and scales the
 * others down the further they are from the centre.
 */
public class CenterZoomLayoutManager extends LinearLayoutManager {

    public enum Direction {
        LEFT,
        RIGHT
    }

    /**
     * Scale lost by an item one full list width away from the centre.
     */
    private static final float SHRINK_AMOUNT = 0.3f;

    public CenterZoomLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
        scaleChildren();
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
        scaleChildren();
        return scrolled;
    }

    private void scaleChildren() {
        if (getOrientation() != HORIZONTAL || getWidth() == 0)
            return;

        float midpoint = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float childMidpoint = (getDecoratedLeft(child) + getDecoratedRight(child)) / 2f;
            float distance = Math.min(Math.abs(midpoint - childMidpoint), getWidth());
            float scale = 1f - SHRINK_AMOUNT * distance / getWidth();
            child.setScaleX(scale);
            child.setScaleY(scale);
        }
    }
}
