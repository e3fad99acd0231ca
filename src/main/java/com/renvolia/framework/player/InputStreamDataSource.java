/*
 * An ExoPlayer data source that opens its URI through the ContentResolver, skips to the requested
 * position and then reads until the requested length or the stream's end. It reports the start,
 * the bytes read and the end of each transfer to BaseDataSource's listeners.
 */
package com.renvolia.framework.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads "content://" audio (for example a downloaded episode shared by a provider) through the
 * ContentResolver.
 */
public class InputStreamDataSource extends BaseDataSource {

    private final Context context;
    private final DataSpec dataSpec;
    private InputStream inputStream;
    private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public InputStreamDataSource(Context context, DataSpec dataSpec) {
        super(false);
        this.context = context;
        this.dataSpec = dataSpec;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // A null DataSpec falls back to the one given to the constructor.
        DataSpec spec = dataSpec != null ? dataSpec : this.dataSpec;
        uri = spec.uri;
        transferInitializing(spec);

        inputStream = context.getContentResolver().openInputStream(uri);
        if (inputStream == null) {
            throw new IOException("Cannot open " + uri);
        }

        long skip = spec.position;
        // skip may skip fewer bytes than asked, so it loops: position 10000 might take 8192 and
        // then 1808. A return of 0 or less counts as the stream's end, so a position past the
        // content throws EOFException.
        while (skip > 0) {
            long skipped = inputStream.skip(skip);
            if (skipped <= 0) {
                throw new EOFException();
            }
            skip -= skipped;
        }

        // C.LENGTH_UNSET is passed on as it is, meaning the length is unknown; the content's size
        // is never looked up.
        bytesRemaining = spec.length;
        opened = true;
        transferStarted(spec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (readLength == 0) {
            return 0;
        }
        if (bytesRemaining == 0) {
            return C.RESULT_END_OF_INPUT;
        }

        // A known remaining count caps the read, so 300 bytes left and readLength 4096 gives 300.
        // The cast cannot overflow because the minimum is at most readLength.
        int toRead = bytesRemaining == C.LENGTH_UNSET ? readLength : (int) Math.min(bytesRemaining, readLength);
        int read = inputStream.read(buffer, offset, toRead);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (bytesRemaining != C.LENGTH_UNSET) {
            bytesRemaining -= read;
        }
        bytesTransferred(read);
        return read;
    }

    @Override
    public Uri getUri() {
        return uri;
    }

    @Override
    public void close() throws IOException {
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } finally {
            inputStream = null;
            // transferEnded is called only after transferStarted, so a close after a failed open
            // only drops the stream.
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}
