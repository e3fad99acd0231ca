/*
 * Puts a divider below some rows of a RecyclerView. getItemOffsets reserves space under each
 * qualifying row, and onDraw paints the drawable into that space. Both ask hasDivider, so the
 * space left and the divider drawn always match.
 */
package ie.dalmetix.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a divider drawable under the rows of an on-demand list. The header (first row), the last
 * entry and the footer (last row) get no divider.
 */
public class OnDemandDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;

    public OnDemandDividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    private boolean hasDivider(View view, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(view);
        int count = parent.getAdapter() != null ? parent.getAdapter().getItemCount() : 0;
        // With 6 items, rows 1 to 3 get a divider, while 0, 4 and 5 do not. Views with no adapter
        // position (-1), a missing adapter or three items or fewer get none.
        return position > 0 && position < count - 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // This is the drawable's intrinsic height, the same height onDraw gives it.
            outRect.bottom = divider.getIntrinsicHeight();
        }
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent))
                continue;

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the margin and translationY keeps the divider on its row while the row
            // animates.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + divider.getIntrinsicHeight());
            divider.draw(canvas);
        }
    }
}
