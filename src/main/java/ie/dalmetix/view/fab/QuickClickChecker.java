package ie.dalmetix.view.fab;

/**
 * Class will be used to prevent quick button presses
 */
public class QuickClickChecker {
    private long lastClickTime = 0;
    private int threshold;

    public QuickClickChecker(int threshold) {
        this.threshold = threshold;
    }

    public boolean isQuick() {
        // The time is updated on every call, even a rejected one, so taps repeated within the
        // threshold keep being reported as quick.
        boolean rv = System.currentTimeMillis() - lastClickTime <= threshold;
        lastClickTime = System.currentTimeMillis();

        return rv;
    }
}
