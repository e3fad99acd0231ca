/*
 * Fetches a token through the BaseFeed load cycle, parses the JSON body with Gson into a Token,
 * converts its expiry string to milliseconds and passes the Token, or null on failure, to
 * observers. The request carries the app's default token as a Bearer header, and the last status
 * code is kept in responseCode.
 */
package ie.dalmetix.model;

import com.renvolia.framework.utils.DateTimeManager;
import com.renvolia.framework.utils.Log;

import ie.dalmetix.controller.BaseApplication;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;

public class UserTokenFeed extends BaseFeed {

    private Token tokenItem;
    public Integer responseCode;

    public UserTokenFeed() {
        replaceHeader("Content-type", "application/json");
    }

    @Override
    protected void loadFeed() throws Exception {
        // Cleared first so a code left from a previous load can't be read as this one's; it stays
        // null until onResponseCode runs.
        responseCode = null;
        super.loadFeed();
    }

    @Override
    public synchronized void parseData(InputStream is) {
        Log.d("parseData()");

        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            tokenItem = gson.fromJson(br, Token.class);
        } catch (Exception e) {
            tokenItem = null;
            Log.e("Exception: " + e.getMessage());
            e.printStackTrace();
        }
        // Called before either branch, so observers are notified on failure too, receiving null.
        setChanged();
        if (tokenItem != null) {
            if (tokenItem.data != null && tokenItem.data.expiresDateStr != null) {
                final DateTimeManager dtm = new DateTimeManager();
                Date d = dtm.parseDateTime(tokenItem.data.expiresDateStr);
                // An expiry that DateTimeManager can't parse leaves the expiry milliseconds unset
                // instead of failing the token.
                if (d != null) {
                    tokenItem.data.setExpiresMs(d.getTime());
                }
            }
            notifyObservers(tokenItem);
        } else {
            Log.e("tokenItem: null");
            notifyObservers(null);
        }
    }

    @Override
    public void setAuthorizationHeader() {
        replaceHeader("Authorization", "Bearer " + BaseApplication.getInstance().getDefaultToken());
    }

    @Override
    protected void onResponseCode(int code) {
        responseCode = code;
    }

    @Override
    public void startFeed() {
        super.startFeed();
    }

}
