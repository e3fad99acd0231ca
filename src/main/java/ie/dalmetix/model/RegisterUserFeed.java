/*
 * Feed whose requests carry a JSON content type; it ignores the response body and only tells
 * observers something changed, with no data.
 */
package ie.dalmetix.model;

import org.xml.sax.InputSource;

public class RegisterUserFeed extends BaseFeed
{
    public RegisterUserFeed()
    {
        super();

        replaceHeader("Content-type", "application/json");
    }

    @Override
    public void parseData(InputSource is)
    {
        //dispatch changed
        setChanged();
        notifyObservers();
    }

    @Override
    public void startFeed()
    {
        super.startFeed();
    }
}
