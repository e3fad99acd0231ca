/*
 * Parses FLV audio and broadcasts the stream's cue points while doing it. ExoPlayer's reads go
 * through a WatchedInput, which passes each consumed byte range and its stream position to
 * consume(). consume() runs a small state machine over the file header, the tag headers and the
 * script-tag bodies, using one reusable buffer and a skip counter. Complete script bodies are
 * decoded by Amf0Reader and sent out from onScriptData(). seek() resets the state so that tracking
 * starts again from the file header.
 */
package com.renvolia.framework.player.extractor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorInput;
import com.google.android.exoplayer2.extractor.ExtractorOutput;
import com.google.android.exoplayer2.extractor.ForwardingExtractorInput;
import com.google.android.exoplayer2.extractor.PositionHolder;
import com.google.android.exoplayer2.extractor.flv.FlvExtractor;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * FLV extractor that also publishes the stream's cue points: ExoPlayer's FlvExtractor does the
 * audio, and every byte it reads or skips is followed here to find the script tags. Each
 * "onCuePoint" tag is sent as a local broadcast with action ACTION; its extras hold the cue point's
 * properties (objects as nested bundles) and "timestamp" (ms).
 */
public class FlvCuePointExtractor implements Extractor {

    private static final String TAG = "FlvCuePointExtractor";

    public static final String ACTION = "com.renvolia.framework.player.extractor.flv";

    private static final int TAG_TYPE_SCRIPT_DATA = 18;
    private static final int FLV_HEADER_SIZE = 9;
    private static final int FLV_TAG_HEADER_SIZE = 11;
    private static final int PREVIOUS_TAG_SIZE = 4;

    private static final int STATE_FLV_HEADER = 0;
    private static final int STATE_TAG_HEADER = 1;
    private static final int STATE_SCRIPT_DATA = 2;
    /**
     * STATE_LOST is never left by consume(). Only seek() leaves it, through expect().
     */
    private static final int STATE_LOST = 3;

    private final Context context;
    private final FlvExtractor flvExtractor = new FlvExtractor();

    private int state = STATE_FLV_HEADER;
    /**
     * This is the input position the next consumed byte must have. Any gap or overlap means bytes
     * were skipped or seen twice, so tracking stops.
     */
    private long expectedPosition = 0;
    /**
     * This counts bytes that pass without being buffered, such as tag bodies that are not script
     * data and the 4-byte previous-tag-size fields.
     */
    private long bytesToSkip = 0;
    /**
     * The buffer only grows and is reused across tags. bufferNeeded, not buffer.length, is the
     * size of the current unit.
     */
    private byte[] buffer = new byte[FLV_HEADER_SIZE];
    private int bufferNeeded = FLV_HEADER_SIZE;
    private int bufferPosition = 0;
    /**
     * This is set from every tag header and read by onScriptData() for the script tag that follows
     * it.
     */
    private long tagTimestampMs;

    public FlvCuePointExtractor(Context context) {
        // A null context is allowed. In that case cue points are parsed and logged but never
        // broadcast.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        return flvExtractor.sniff(input);
    }

    @Override
    public void init(ExtractorOutput output) {
        flvExtractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        // A new wrapper is made for each call. All tracking state lives in this extractor, so
        // nothing is lost between calls.
        return flvExtractor.read(new WatchedInput(input), seekPosition);
    }

    @Override
    public void seek(long position, long timeUs) {
        flvExtractor.seek(position, timeUs);
        // The FLV extractor starts again from the file header.
        expect(STATE_FLV_HEADER, FLV_HEADER_SIZE);
        // After a seek, tracking resumes only if the next consumed byte is at input position 0.
        // Otherwise consume() marks the state lost.
        expectedPosition = 0;
        bytesToSkip = 0;
    }

    @Override
    public void release() {
        flvExtractor.release();
    }

    /**
     * This switches to a new unit of size bytes and discards any partly filled data.
     */
    private void expect(int newState, int size) {
        state = newState;
        if (buffer.length < size) {
            buffer = new byte[size];
        }
        bufferNeeded = size;
        bufferPosition = 0;
    }

    /**
     * Follows the FLV structure over the bytes the extractor consumed from position on.
     */
    private void consume(long position, byte[] data, int offset, int length) {
        if (length <= 0 || state == STATE_LOST) return;
        // If a read starts, say, at 5000 while 4980 was expected, 20 bytes went unseen and the FLV
        // structure can no longer be followed.
        if (position != expectedPosition) {
            // Bytes were consumed without being seen here: stop following this input.
            state = STATE_LOST;
            return;
        }
        expectedPosition += length;

        int end = offset + length;
        while (offset < end) {
            // Skipping is done before buffering, so a tag body and its trailing size field pass
            // without being copied.
            if (bytesToSkip > 0) {
                int n = (int) Math.min(bytesToSkip, end - offset);
                bytesToSkip -= n;
                offset += n;
                continue;
            }
            // One range may end several units. For example, 20 bytes read at position 0 fill the
            // 9-byte header, skip 4 bytes, and leave 7 of the 11 tag-header bytes in the buffer.
            int n = Math.min(bufferNeeded - bufferPosition, end - offset);
            System.arraycopy(data, offset, buffer, bufferPosition, n);
            bufferPosition += n;
            offset += n;
            if (bufferPosition == bufferNeeded) {
                onBufferFull();
            }
        }
    }

    private void onBufferFull() {
        switch (state) {
            case STATE_FLV_HEADER: {
                // The header stores the offset of the first tag as a big-endian int at bytes 5 to
                // 8.
                int dataOffset = readInt(buffer, 5, 4);
                // With the usual offset of 9, this skips 0 extra header bytes plus the 4-byte
                // previous-tag-size field, so 4 bytes in total. A negative or too small offset is
                // clamped to 0 extra.
                bytesToSkip = Math.max(0, dataOffset - FLV_HEADER_SIZE) + PREVIOUS_TAG_SIZE;
                expect(STATE_TAG_HEADER, FLV_TAG_HEADER_SIZE);
                break;
            }
            case STATE_TAG_HEADER: {
                // Only the low 5 bits are taken as the tag type. The upper bits of this byte are
                // ignored.
                int tagType = buffer[0] & 0x1F;
                int dataSize = readInt(buffer, 1, 3);
                // Three bytes give the low 24 bits and byte 7 gives the top 8 bits. For example,
                // 00 01 F4 with 01 gives 500 + 16777216 = 16777716 ms.
                tagTimestampMs = readInt(buffer, 4, 3) | ((long) (buffer[7] & 0xFF) << 24);
                // An empty script tag goes down the skip path. Its size is 0, so only the 4 size
                // bytes are skipped.
                if (tagType == TAG_TYPE_SCRIPT_DATA && dataSize > 0) {
                    expect(STATE_SCRIPT_DATA, dataSize);
                } else {
                    // The sum is computed as a long. For example, a 417-byte audio tag makes 421
                    // bytes pass unbuffered.
                    bytesToSkip = (long) dataSize + PREVIOUS_TAG_SIZE;
                    expect(STATE_TAG_HEADER, FLV_TAG_HEADER_SIZE);
                }
                break;
            }
            case STATE_SCRIPT_DATA: {
                onScriptData(buffer, bufferNeeded);
                // Every tag, script or not, is followed by its 4-byte previous-tag-size field,
                // which is skipped here.
                bytesToSkip = PREVIOUS_TAG_SIZE;
                expect(STATE_TAG_HEADER, FLV_TAG_HEADER_SIZE);
                break;
            }
        }
    }

    private void onScriptData(byte[] data, int length) {
        try {
            // length bounds the reader. Any stale bytes past it, left from a larger earlier tag,
            // are never read.
            Amf0Reader reader = new Amf0Reader(data, length);
            Object name = reader.readValue();
            // The first value is the event name. Script tags with any other name, or with a
            // non-string first value, are ignored.
            if (!"onCuePoint".equals(name)) return;

            Object value = reader.readValue();
            // The second value is used only if it decoded to a Bundle (an object or an array).
            // Otherwise the broadcast carries just the timestamp.
            Bundle extras = value instanceof Bundle ? (Bundle) value : new Bundle();
            // This is added after the properties are read, so it replaces any property also named
            // "timestamp".
            extras.putLong("timestamp", tagTimestampMs);
            Log.d(TAG, "onCuePoint " + extras);

            if (context != null) {
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION).putExtras(extras));
            }
        } catch (RuntimeException e) {
            // Decoding errors end only this tag. The state machine has already moved on to the
            // next tag header.
            Log.e(TAG, "Unreadable script tag: " + e.getMessage());
        }
    }

    /**
     * This reads size bytes as an unsigned big-endian number. With size 4 and the high bit set,
     * the int comes out negative.
     */
    private static int readInt(byte[] data, int offset, int size) {
        int value = 0;
        for (int i = 0; i < size; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    /**
     * Reads AMF0 values: numbers, booleans, strings, objects and arrays (as bundles), dates (ms).
     */
    private static class Amf0Reader {
        private final byte[] data;
        private final int length;
        private int position = 0;

        Amf0Reader(byte[] data, int length) {
            this.data = data;
            this.length = length;
        }

        /**
         * Each value starts with one type byte. The code reads a number as an 8-byte big-endian
         * double and a string as a 2-byte length plus UTF-8 bytes, or a 4-byte length for type 12.
         */
        Object readValue() {
            int type = readByte();
            switch (type) {
                case 0:
                    return Double.longBitsToDouble(readLong());
                case 1:
                    return readByte() != 0;
                case 2:
                    return readString(readUnsigned(2));
                case 3:
                    return readProperties();
                case 5:
                case 6:
                    return null;
                // A 4-byte count comes first but is not used, because entries are read until the
                // end marker, as for type 3.
                case 8:
                    readUnsigned(4);
                    return readProperties();
                // Elements are stored under the keys "0", "1" and so on. A count whose int value
                // is 0 or negative yields an empty bundle.
                case 10: {
                    int count = readUnsigned(4);
                    Bundle array = new Bundle();
                    for (int i = 0; i < count; i++) {
                        put(array, String.valueOf(i), readValue());
                    }
                    return array;
                }
                // The double is truncated to whole milliseconds, and the 2 bytes after it are read
                // and dropped.
                case 11: {
                    double ms = Double.longBitsToDouble(readLong());
                    readUnsigned(2);
                    return (long) ms;
                }
                case 12:
                    return readString(readUnsigned(4));
                default:
                    // An unknown type aborts the whole tag through the catch in onScriptData().
                    throw new IllegalStateException("AMF0 type " + type);
            }
        }

        private Bundle readProperties() {
            Bundle bundle = new Bundle();
            // Properties end at an empty key followed by byte 9, or at the end of the data if that
            // marker is missing.
            while (position < length) {
                String key = readString(readUnsigned(2));
                // An empty key that is not followed by 9 is read as a normal property named "".
                if (key.isEmpty() && position < length && (data[position] & 0xFF) == 9) {
                    position++;
                    break;
                }
                put(bundle, key, readValue());
            }
            return bundle;
        }

        /**
         * Types not handled above are stored as strings. A null value is stored as a null string.
         */
        private static void put(Bundle bundle, String key, Object value) {
            if (value instanceof Bundle) bundle.putBundle(key, (Bundle) value);
            else if (value instanceof Double) bundle.putDouble(key, (Double) value);
            else if (value instanceof Boolean) bundle.putBoolean(key, (Boolean) value);
            else if (value instanceof Long) bundle.putLong(key, (Long) value);
            else bundle.putString(key, value != null ? value.toString() : null);
        }

        private int readByte() {
            // Running past length throws, so truncated data never reads stale buffer bytes.
            if (position >= length) throw new IllegalStateException("AMF0 data ends early");
            return data[position++] & 0xFF;
        }

        private int readUnsigned(int size) {
            int value = 0;
            for (int i = 0; i < size; i++) value = (value << 8) | readByte();
            return value;
        }

        private long readLong() {
            long value = 0;
            for (int i = 0; i < 8; i++) value = (value << 8) | readByte();
            return value;
        }

        private String readString(int size) {
            // A 4-byte length whose int value is negative is rejected here as well.
            if (size < 0 || position + size > length) throw new IllegalStateException("AMF0 string ends early");
            String s = new String(data, position, size, StandardCharsets.UTF_8);
            position += size;
            return s;
        }
    }

    /**
     * Passes every read on, showing the bytes to consume(); skips are read so they are seen too.
     */
    private class WatchedInput extends ForwardingExtractorInput {

        /**
         * Skipped bytes are read into this buffer so they pass through consume(). Its contents are
         * never used.
         */
        private final byte[] skipBuffer = new byte[4096];

        WatchedInput(ExtractorInput input) {
            super(input);
        }

        @Override
        public int read(byte[] target, int offset, int length) throws IOException {
            // The position is taken before the read, because the read advances it.
            long position = getPosition();
            int read = super.read(target, offset, length);
            if (read > 0) consume(position, target, offset, read);
            return read;
        }

        @Override
        public boolean readFully(byte[] target, int offset, int length, boolean allowEndOfInput) throws IOException {
            long position = getPosition();
            boolean done = super.readFully(target, offset, length, allowEndOfInput);
            // A false result means nothing was read, so nothing is consumed.
            if (done) consume(position, target, offset, length);
            return done;
        }

        @Override
        public void readFully(byte[] target, int offset, int length) throws IOException {
            // This goes through the 4-argument form, so consume() is called once per read.
            readFully(target, offset, length, false);
        }

        @Override
        public int skip(int length) throws IOException {
            // At most 4096 bytes are read per call. A shorter count is allowed by skip's contract,
            // and the caller calls again.
            return read(skipBuffer, 0, Math.min(length, skipBuffer.length));
        }

        @Override
        public boolean skipFully(int length, boolean allowEndOfInput) throws IOException {
            boolean first = true;
            while (length > 0) {
                int n = Math.min(length, skipBuffer.length);
                // End of input is allowed only before the first chunk. For example,
                // skipFully(10000) reads 4096, 4096 and then 1808 bytes.
                if (!readFully(skipBuffer, 0, n, allowEndOfInput && first)) {
                    return false;
                }
                first = false;
                length -= n;
            }
            return true;
        }

        @Override
        public void skipFully(int length) throws IOException {
            skipFully(length, false);
        }
    }
}
