/*
 * Feed that sends JSON for a user update; parsing ignores the response and only signals observers,
 * with no argument.
 */
package ie.dalmetix.model;

import org.xml.sax.InputSource;

public class UpdateUserFeed extends BaseFeed {

    public UpdateUserFeed() {
        /** Add headers here **/
        replaceHeader("Content-type", "application/json");
    }

    @Override
    public void parseData(final InputSource data) {

        // refresh the listeners
        setChanged();
        notifyObservers();
    }

    @Override
    public void startFeed() {
        super.startFeed();
    }

}
