package ie.dalmetix.view.fab;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of the {@link AllAngleExpandableButton}: an icon drawn inside a filled circle. The
 * first button of a set is the main button.
 */
public class ButtonData {

    private Drawable icon;
    private float iconPaddingDp;
    private int backgroundColor = Color.WHITE;

    public static ButtonData buildIconButton(Drawable icon, float iconPaddingDp) {
        ButtonData buttonData = new ButtonData();
        buttonData.icon = icon;
        buttonData.iconPaddingDp = iconPaddingDp;
        return buttonData;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public float getIconPaddingDp() {
        return iconPaddingDp;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * An ARGB colour, not a resource id.
     */
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
