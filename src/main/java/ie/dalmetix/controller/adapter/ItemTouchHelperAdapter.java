/*
 * Callbacks an adapter implements to move an item between positions or dismiss one.
 */
package ie.dalmetix.controller.adapter;

public interface ItemTouchHelperAdapter {
    public boolean onItemMove(int fromPosition, int toPosition);
    public void onItemDismiss(int position);
}
