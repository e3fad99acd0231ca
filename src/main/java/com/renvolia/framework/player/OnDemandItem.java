package com.renvolia.framework.player;

import java.io.Serializable;
import java.util.Objects;

/**
 * One entry of the on-demand playlist. Serializable because the last played item is stored as a
 * serialised object.
 */
public class OnDemandItem implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Key of the stored progress; the binder falls back to hqUrl when it is null. */
    public String id;
    public String title;
    public String description;
    public String imageUrl;
    public String lqUrl;
    public String hqUrl;
    public String mimeType;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        OnDemandItem that = (OnDemandItem) o;
        return Objects.equals(id, that.id) && Objects.equals(title, that.title) &&
                Objects.equals(description, that.description) && Objects.equals(imageUrl, that.imageUrl) &&
                Objects.equals(lqUrl, that.lqUrl) && Objects.equals(hqUrl, that.hqUrl) &&
                Objects.equals(mimeType, that.mimeType);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, title, description, imageUrl, lqUrl, hqUrl, mimeType);
    }
}
