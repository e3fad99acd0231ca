/*
 * Gson wrapper whose exposed data field holds the ShuffleUser from a response.
 */
package ie.dalmetix.model;

import com.google.gson.annotations.Expose;

public class UserResponse {
	@Expose
    public ShuffleUser data;
}
