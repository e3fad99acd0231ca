/*
 * Base for the JSON feeds: one Gson instance is shared by all subclasses, a bearer token header is
 * added before each fetch, and a station_app query parameter is appended to each URL set. The
 * loaded flag is cleared on every startFeed and set only through setLoaded.
 */
package ie.dalmetix.model;

import com.google.gson.Gson;
import com.renvolia.framework.model.okhttp3.Feed;

import ie.dalmetix.controller.BaseApplication;
import ie.dalmetix.utils.ApiManager;

public class BaseFeed extends Feed {

    private static final String TAG = BaseFeed.class.getSimpleName();

    protected static Gson gson = null;

    private boolean loaded = false;

    /**
     * Gson is created by the first feed constructed and reused by every later one.
     */
    protected BaseFeed() {
        if (gson == null)
            gson = new Gson();
    }

    public void setAuthorizationHeader() {
        // add auth token
        String authorizationToken = BaseApplication.getInstance().getAuthorizationToken();
        // With no token the Authorization header is left as it was.
        if (authorizationToken!=null)
            replaceHeader("Authorization", "Bearer " + authorizationToken);
    }

    @Override
    public void startFeed() {
        setAuthorizationHeader();
        // Cleared before the fetch starts so isLoaded reads false until setLoaded(true) is called
        // again.
        loaded = false;
        super.startFeed();
    }

    @Override
    public void setUrl(String url) {
        url = addStationAppParam(url);
        super.setUrl(url);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    private String addStationAppParam(String url) {

        // Example: "/banners" becomes "/banners?station_app=P" and "/banners?page=2" becomes
        // "/banners?page=2&station_app=P", for a parameter value P.
        if (ApiManager.getStationAppParam() != null) { // add ?station_app=<param> or &station_app=<param>

            StringBuilder sb = new StringBuilder(url);

            if (url.contains("?"))
                sb.append('&');
            else
                sb.append('?');

            sb.append("station_app=");
            sb.append(ApiManager.getStationAppParam());

            return sb.toString();

        } else { // no station_app param
            return url; // return the url unchanged
        }

    }
}
