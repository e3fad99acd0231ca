/*
 * Wraps a single int id so it can sit in Serializable, Gson-exposed lists and be compared by
 * value.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ID implements Serializable {

    /**
     * A fixed value stops Java serialization from computing its own from the class shape.
     */
    private static final long serialVersionUID = 4981715342762179025L;

    @Expose
    public int id;

    public ID(int id) {
        this.id = id;
    }

    /**
     * hashCode is derived from the id, so equal IDs hash alike in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ID id1 = (ID) o;

        // Two IDs holding the same int are equal regardless of identity, so new ID(5) equals
        // another new ID(5).
        return id == id1.id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "ID{" +
                "id=" + id +
                '}';
    }
}
