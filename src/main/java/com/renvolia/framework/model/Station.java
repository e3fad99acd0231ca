package com.renvolia.framework.model;

/**
 * A live stream as the streaming player takes it: the name shown for the playlist, the station
 * title, high and low quality URLs with their MIME types (null when the URL says enough) and the
 * station image.
 */
public class Station {

    public String appName;
    public String title;
    public String hqUrl;
    public String lqUrl;
    public String imageUrl;
    public String hqMimeType;
    public String lqMimeType;

    public Station(String appName, String title, String hqUrl, String lqUrl, String imageUrl, String hqMimeType, String lqMimeType) {
        this.appName = appName;
        this.title = title;
        this.hqUrl = hqUrl;
        this.lqUrl = lqUrl;
        this.imageUrl = imageUrl;
        this.hqMimeType = hqMimeType;
        this.lqMimeType = lqMimeType;
    }
}
