package ie.dalmetix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * Serializable wrapper around an int id. equals compares only the id and exact class.
 */
public class ID implements Serializable {

    @Expose
    public int id;

    public ID(int id) {
        this.id = id;
    }

    /**
     * hashCode is not overridden, so equal IDs may hash differently in hash-based collections.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ID id1 = (ID) o;

        return id == id1.id;
    }

    @Override
    public String toString() {
        return "ID{" +
                "id=" + id +
                '}';
    }
}
