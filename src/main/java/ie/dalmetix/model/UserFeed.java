/*
 * Reads a user JSON response, takes the user under its "data" key, marks that user's sign-up as
 * complete, keeps it and hands it to observers. Parsing and notifying share the kept user field,
 * so a failed parse notifies the last good user again, or null if none was ever loaded. A lenient
 * boolean deserializer and a stream-to-text helper sit beside the parser.
 */
package ie.dalmetix.model;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.renvolia.framework.utils.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;

public class UserFeed extends BaseFeed {

    private ShuffleUser user;

    //---------------------------------------------------------------------------------------------
    // Lifecycle
    //---------------------------------------------------------------------------------------------

    public UserFeed() {
    }

    //---------------------------------------------------------------------------------------------
    // Access
    //---------------------------------------------------------------------------------------------

    @Override
    public synchronized void parseData(InputStream stream) {
        Log.d("parseData()");

        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            /** We can use a GsonBuilder to EXCLUDE SOME FIELDS **/
            UserResponse response = new GsonBuilder()
                    .excludeFieldsWithModifiers(Modifier.TRANSIENT)
                    .excludeFieldsWithoutExposeAnnotation()
                    .create().fromJson(reader, UserResponse.class);

            if (response != null) {
                user = response.data;
                if (user != null) {
                    // This is the only place the field is assigned, so every user this feed stores
                    // is flagged complete.
                    user.setSignUpComplete(true);
                }
            }
        } catch (Exception e) {
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }

        setChanged();
        if (user != null) {
            notifyObservers(user);
        } else {
            Log.e("tokenItem: null");
            notifyObservers(null);
        }
    }

    /**
     * Maps JSON values to Boolean: booleans as they are, numbers true only when their int value is
     * 1 (so 2 gives false), strings true only for exact lowercase "yes"; objects, arrays and JSON
     * null throw.
     */
    private class BooleanTypeAdapter implements JsonDeserializer<Boolean> {
        @Override
        public Boolean
        deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext)
                throws JsonParseException {
            if (jsonElement.isJsonPrimitive()) {
                JsonPrimitive prim = jsonElement.getAsJsonPrimitive();
                if (prim.isBoolean()) {
                    return prim.getAsBoolean();
                } else if (prim.isNumber()) {
                    return prim.getAsInt() == 1;
                } else if (prim.isString()) {
                    String value = prim.getAsString();
                    return "yes".equals(value);
                }
            }
            throw new JsonParseException("Wrong boolean");
        }
    }

    //---------------------------------------------------------------------------------------------
    // Helpers
    //---------------------------------------------------------------------------------------------

    private String convertStreamToString(InputStream is) {
        // Reads the stream line by line, then closes it
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // Each line gets a trailing newline, so "a\r\nb" becomes "a\nb\n"; on a read error the
        // text read so far is returned.
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the underlying stream rather than the reader, whatever the read outcome.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
