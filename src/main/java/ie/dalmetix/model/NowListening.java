/*
 * Serializable playback-position record for Gson, holding the id, the position as a percentage and
 * in seconds, and the type, all as strings.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class NowListening implements Serializable {
    @Expose
    public String id;

    @Expose
    public String current_position_percentage;

    @Expose
    public String current_position_seconds;

    @Expose
    public String type;
}
