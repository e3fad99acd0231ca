package com.renvolia.framework.model;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One piece of in-stream metadata and the time it arrived, held by the streaming player until the
 * audio buffered before it has played; parseMetaData reads the fields out of such text.
 */
public class MetaData {

    /**
     * An ICY field: key='value'; where the value runs to the "';" that ends the text or is
     * followed by the next key, so values may themselves hold ' and ;.
     */
    private static final Pattern ICY_FIELD = Pattern.compile("(\\w+)='(.*?)';?(?=\\s*\\w+='|\\s*$)", Pattern.DOTALL);

    /**
     * The ID3 form the player produces: id:TIT2,value:...
     */
    private static final Pattern ID3_FIELD = Pattern.compile("^id:([^,]*),value:(.*?)(?:,url:.*)?$", Pattern.DOTALL);

    public final String text;
    public final long time;

    public MetaData(String text, long time) {
        this.text = text;
        this.time = time;
    }

    /**
     * For example "StreamTitle='Artist - Title';StreamUrl='';" gives {StreamTitle=Artist - Title,
     * StreamUrl=}, and "id:TIT2,value:Title" gives {TIT2=Title}. Trailing NUL padding is ignored;
     * text with no fields gives an empty map, never null.
     */
    public static HashMap<String, String> parseMetaData(String metaData) {
        HashMap<String, String> map = new HashMap<>();
        if (metaData == null) return map;

        String text = metaData.replace("\u0000", "").trim();

        Matcher id3 = ID3_FIELD.matcher(text);
        if (id3.matches()) {
            map.put(id3.group(1), id3.group(2));
            return map;
        }

        Matcher icy = ICY_FIELD.matcher(text);
        while (icy.find()) {
            map.put(icy.group(1), icy.group(2));
        }
        return map;
    }
}
