/*
 * Wraps ExoPlayer's DefaultExtractorsFactory so that both creation paths return its extractor
 * array with each FlvExtractor swapped for a FlvCuePointExtractor, and every other extractor left
 * as it was.
 */
package com.renvolia.framework.player;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;
import com.renvolia.framework.controller.MainApplication;
import com.renvolia.framework.player.extractor.FlvCuePointExtractor;

import java.util.List;
import java.util.Map;

/**
 * ExoPlayer's default extractors (MP3, ADTS/AAC, MP4, OGG, WAV ...), with the FLV one replaced by
 * FlvCuePointExtractor, which also broadcasts the stream's cue points.
 */
public class AimExtractorsFactory implements ExtractorsFactory {

    private final DefaultExtractorsFactory defaultExtractorsFactory = new DefaultExtractorsFactory();

    @Override
    public Extractor[] createExtractors() {
        return withCuePoints(defaultExtractorsFactory.createExtractors());
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return withCuePoints(defaultExtractorsFactory.createExtractors(uri, responseHeaders));
    }

    /**
     * The array from the default factory is changed in place and returned, so the replacement
     * keeps the FLV extractor's slot in the order ExoPlayer tries the extractors when it sniffs
     * the stream.
     */
    private Extractor[] withCuePoints(Extractor[] extractors) {
        for (int i = 0; i < extractors.length; i++) {
            if (extractors[i] instanceof FlvExtractor) {
                // The application instance is read again each time extractors are created.
                extractors[i] = new FlvCuePointExtractor(MainApplication.getInstance());
            }
        }
        return extractors;
    }
}
