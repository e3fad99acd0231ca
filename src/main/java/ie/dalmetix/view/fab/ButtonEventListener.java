package ie.dalmetix.view.fab;

/**
 * When {@link android.view.View.OnClickListener#onClick(View)} called,
 * the {@link ButtonEventListener} will be notified why it happened.
 * 
 *
 */
public interface ButtonEventListener {
	
	/**
	 * Called with the index of the button that was tapped; in the two-level button, index 0 is the
	 * main button.
	 */
	void onButtonClicked(int index);
	void onExpand();
	void onCollapse();
    void onCollapsed();
}
