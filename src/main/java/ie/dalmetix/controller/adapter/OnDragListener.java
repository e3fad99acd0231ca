/*
 * Callbacks told when a drag of a given view holder starts and when it finishes.
 */
package ie.dalmetix.controller.adapter;

import androidx.recyclerview.widget.RecyclerView;

public interface OnDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
    void onFinishDrag(RecyclerView.ViewHolder viewHolder);
}
