/*
 * Callbacks a view holder implements when it becomes selected and when cleared.
 */
package ie.dalmetix.controller.adapter;

public interface ItemTouchHelperViewHolder {
    public void onItemSelected();
    public void onItemClear();
}
