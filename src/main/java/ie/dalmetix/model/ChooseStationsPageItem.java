/*
 * One row of the choose-stations list: a row type plus, for button rows, the StationItem shown;
 * title, header and footer rows leave item null.
 */
package ie.dalmetix.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

public class ChooseStationsPageItem implements Serializable {

    public ChooseStationsPageItemType type;
    public StationItem item;

    public ChooseStationsPageItem(@NonNull ChooseStationsPageItemType type) {
        this.type = type;
    }

    public ChooseStationsPageItem(@NonNull ChooseStationsPageItemType type, StationItem item) {
        this.type = type;
        this.item = item;
    }

}
