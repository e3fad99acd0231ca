/*
 * Turns incoming URIs into DeepLink objects that pair the URI with an action chosen from its host,
 * and keeps at most one pending link in a process-wide singleton. If a URI's host matches
 * baseApp.getFirebaseIdxUriHost(), convertFBUriToShuffleUri first rewrites it so its first path
 * segment becomes the host. getAction then maps that host to a DeepLinkActionType. setLink stores
 * the result for later getDeepLink() and hasLink() calls until clearLink or another setLink
 * replaces it. getDeepLink(Uri) runs the same steps but leaves the stored link alone.
 */
package ie.dalmetix.model;

import android.net.Uri;

import com.renvolia.framework.utils.Log;

import ie.dalmetix.R;
import ie.dalmetix.controller.BaseApplication;
import com.renvolia.framework.utils.Utils;

import java.util.List;

public class DeepLinkManager
{

    // Singleton
    private static DeepLinkManager instance;
    /**
     * Hosts are matched with equals, so case must match exactly. A host not listed here still
     * yields a DeepLink, with action NONE.
     */
    private static final String URI_HOST_DISCOVER = "discover";
    private static final String URI_HOST_STATIONS = "stations";
    private static final String URI_HOST_PICK = "pick";
    private static final String URI_HOST_APP_LISTING = "applisting";
    private static final String URI_HOST_PODCAST = "podcast";
    private static final String URI_HOST_MUSIC = "music";
    private static final String URI_HOST_SHOW = "show";
    private static final String URI_HOST_WEB = "web";
    // App Links
    private DeepLink link = null;
    // BaseApplication instance
    private final BaseApplication baseApp = BaseApplication.getInstance();

    // Generate instance
    public static DeepLinkManager getInstance()
    {
        // Created lazily on first use; later calls return the same object and its stored link.
        if (instance == null) instance = new DeepLinkManager();
        return instance;
    }

    // Constructor
    protected DeepLinkManager()
    {

    }

    // Set the App Link
    public void setLink(Uri uri)
    {
        Log.d("LNK setLink(" + ((uri != null) ? uri.toString() : null) + ")");
        if (uri != null)
        {
            if (Utils.safeStringCompare(uri.getHost(), baseApp.getFirebaseIdxUriHost()))
            { // Firebase universal app link...
                // Rewriting can return null, and then the stored link is cleared below rather than
                // keeping an earlier one.
                uri = convertFBUriToShuffleUri(uri);
            }

            if (uri != null)
            {
                link = new DeepLink(getAction(uri), uri);
            }
            else
            {
                link = null;
            }
        }
        else
        {
            // A null uri also clears any link that was set before.
            link = null;
        }

    }

    // Clear the App Link
    public void clearLink()
    {
        Log.d("LNK clearLink()");
        link = null;
    }

    // Get deep link action based on its host
    private DeepLinkActionType getAction(Uri uri)
    {
        String host = uri.getHost();
        if (host == null)
        {
            // A URI without a host, such as an opaque one, maps to NONE rather than throwing.
            return DeepLinkActionType.NONE;
        } else if (host.equals(URI_HOST_DISCOVER))
        {
            return DeepLinkActionType.DISCOVER;
        } else if (host.equals(URI_HOST_STATIONS))
        {
            return DeepLinkActionType.STATIONS;
        } else if (host.equals(URI_HOST_PODCAST))
        {
            return DeepLinkActionType.PODCAST;
        } else if (host.equals(URI_HOST_MUSIC))
        {
            return DeepLinkActionType.MUSIC;
        } else if (host.equals(URI_HOST_SHOW))
        {
            return DeepLinkActionType.SHOW;
        } else if (host.equals(URI_HOST_PICK))
        {
            return DeepLinkActionType.PICK;
        } else if(host.equals(URI_HOST_APP_LISTING))
		{
			return DeepLinkActionType.APP_LISTING;
		} else if (host.equals(URI_HOST_WEB))
        {
            return DeepLinkActionType.WEB;
        } else
        {
            return DeepLinkActionType.NONE;
        }
    }

    // Convert a Firebase link into an app deep link (first path segment becomes the host)
    private Uri convertFBUriToShuffleUri(Uri fbUri)
    {
        // Example: path /stations/42/live with query a=1 becomes the scheme from
        // R.string.deep_link_scheme, authority stations, a path built from 42/ and live/ (a slash
        // after each segment), and query a=1.
        List<String> pathSegments = fbUri.getPathSegments();
        if (!Utils.isEmpty(pathSegments))
        {
            // At least two segments are needed: one becomes the new host and the rest become the
            // path. A link with only /stations, or with no path, returns null.
            if (pathSegments.size() > 1)
            {
                List<String> fbPath = pathSegments.subList(1, pathSegments.size());
                StringBuilder path = new StringBuilder();
                for (String fbPathSegment : fbPath)
                {
                    path.append(fbPathSegment);
                    path.append("/");
                }
                return new Uri.Builder().scheme(baseApp.getString(R.string.deep_link_scheme))
                        .authority(pathSegments.get(0))
                        .path(path.toString())
                        .query(fbUri.getQuery())
                        .build();
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // Get the App Link
    public DeepLink getDeepLink()
    {
        return link;
    }

    // Build an App Link from the given uri
    public DeepLink getDeepLink(Uri uri)
    {
        // Same conversion and host mapping as setLink, but the result is only returned, so the
        // stored link is left as it was.
        if (uri != null)
        {
            if (Utils.safeStringCompare(uri.getHost(), baseApp.getFirebaseIdxUriHost()))
            { // Firebase universal app link...
                uri = convertFBUriToShuffleUri(uri);
            }

            if (uri != null)
            {
                return new DeepLink(getAction(uri), uri);
            }
            else
            {
                return null;
            }
        }
        else
        {
            return null;
        }
    }

    // Check if link is set
    public boolean hasLink()
    {
        return link != null;
    }

}
