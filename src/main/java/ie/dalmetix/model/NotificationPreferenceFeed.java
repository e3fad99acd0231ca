/*
 * Parses a JSON array of notification preferences, applies the series entries to subscribed items,
 * and then passes the list to observers.
 */
package ie.dalmetix.model;

import android.util.Log;

import com.google.gson.reflect.TypeToken;

import ie.dalmetix.controller.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotificationPreferenceFeed extends BaseFeed {

    private static final String TAG = NotificationPreferenceFeed.class.getSimpleName();

    private ArrayList<NotificationPreferenceItem> notificationPreferences = null;

    /**
     * A TypeToken supplies the generic List type, which Gson cannot get from a class literal. If
     * parsing throws, the field is not reassigned, so it keeps the list from an earlier successful
     * parse and that list is applied and sent again; observers get null only while no parse has
     * succeeded.
     */
    @Override
    synchronized public void parseData(InputStream inputStream) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            Type collectionType = new TypeToken<List<NotificationPreferenceItem>>() {}.getType();
            notificationPreferences = gson.fromJson(reader, collectionType);
        } catch (Exception e) {
            Log.e(TAG, "Exception: " + e.getMessage());
            e.printStackTrace();
        }
        setChanged();
        if (notificationPreferences != null) {
            updateNotificationPreferences();
            notifyObservers(notificationPreferences);
        } else {
            Log.e(TAG, "notificationPreferences: null");
            notifyObservers(null);
        }
    }

    /**
     * Only entries whose content type is "series" and whose id the application reports as
     * subscribed reach infoManager with their enabled flag; other entries are ignored. contentType
     * must be non-null because equals is called on it.
     */
    private void updateNotificationPreferences() {
        BaseApplication app = BaseApplication.getInstance();
        for (NotificationPreferenceItem notificationPreference : notificationPreferences) {
            if (notificationPreference.contentType.equals("series")) {
                if (app.isSubscribed(notificationPreference.contentId)) {
                    app.infoManager.updateSubscribedItemNotifications(notificationPreference.contentId, notificationPreference.enabled);
                }
            }
        }
    }
}
