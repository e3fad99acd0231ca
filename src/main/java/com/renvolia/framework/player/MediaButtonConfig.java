package com.renvolia.framework.player;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons of a player notification, in order. Each action is a suffix such as ".action.STOP";
 * the service's package is put in front of it to build the intent sent to the service.
 */
public class MediaButtonConfig {

    public static class Button {
        public final String title;
        public final String action;
        public final int drawableRes;
        public final int layoutRes;

        Button(String title, String action, int drawableRes, int layoutRes) {
            this.title = title;
            this.action = action;
            this.drawableRes = drawableRes;
            this.layoutRes = layoutRes;
        }
    }

    private final List<Button> buttons = new ArrayList<>();
    private int[] compactViewButtonIndexes = new int[0];

    public void addButton(String title, String action, int drawableRes, int layoutRes) {
        buttons.add(new Button(title, action, drawableRes, layoutRes));
    }

    /**
     * Indexes of the buttons shown in the compact (collapsed) notification.
     */
    public void setCompactViewButtonIndexes(int[] indexes) {
        compactViewButtonIndexes = indexes != null ? indexes : new int[0];
    }

    List<Button> getButtons() {
        return buttons;
    }

    int[] getCompactViewButtonIndexes() {
        return compactViewButtonIndexes;
    }
}
