package ie.dalmetix.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Stand-in for the audio and image files that the app's content server names (which can't be
 * had): the audio of streams and episodes as PCM WAV made in code (a tone that sounds for 0.6 s
 * of every second), served with HTTP Range support, and images as plain one-colour PNGs.
 */
class ApiMedia {

    private static final int HEADER_BYTES = 44;

    /** A mono 16-bit PCM WAV file whose bytes are computed on demand, so any length costs nothing. */
    static class Wav {
        final int sampleRate;
        final long dataBytes;
        final double frequency;
        private final byte[] header;

        Wav(int sampleRate, double seconds, double frequency) {
            this.sampleRate = sampleRate;
            this.frequency = frequency;
            this.dataBytes = Math.min(0x7fff0000L, (long) (seconds * sampleRate) * 2);
            header = header();
        }

        long length() {
            return HEADER_BYTES + dataBytes;
        }

        private byte[] header() {
            byte[] h = new byte[HEADER_BYTES];
            put(h, 0, "RIFF");
            putInt(h, 4, (int) (36 + dataBytes));
            put(h, 8, "WAVE");
            put(h, 12, "fmt ");
            putInt(h, 16, 16);         // format chunk size
            putShort(h, 20, 1);        // PCM
            putShort(h, 22, 1);        // mono
            putInt(h, 24, sampleRate);
            putInt(h, 28, sampleRate * 2);
            putShort(h, 32, 2);        // block align
            putShort(h, 34, 16);       // bits per sample
            put(h, 36, "data");
            putInt(h, 40, (int) dataBytes);
            return h;
        }

        private short sample(long n) {
            if (n % sampleRate >= sampleRate * 6 / 10)
                return 0;
            return (short) (6000 * Math.sin(2 * Math.PI * frequency * n / sampleRate));
        }

        /** Fills buffer with the file's bytes from position on. */
        void read(long position, byte[] buffer, int count) {
            for (int i = 0; i < count; i++) {
                long at = position + i;
                if (at < HEADER_BYTES) {
                    buffer[i] = header[(int) at];
                } else {
                    long offset = at - HEADER_BYTES;
                    short value = sample(offset / 2);
                    buffer[i] = (byte) (offset % 2 == 0 ? value : value >> 8);
                }
            }
        }
    }

    /**
     * Sends the file, or the one byte range the request asks for (206), or 416 for a range
     * outside the file.
     */
    static void sendWav(HttpExchange exchange, Wav wav) throws IOException {
        long total = wav.length();
        long start = 0, end = total - 1;
        int status = 200;
        String range = exchange.getRequestHeaders().getFirst("Range");
        exchange.getResponseHeaders().set("Content-Type", "audio/wav");
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (range != null && range.startsWith("bytes=") && !range.contains(",")) {
            String[] parts = range.substring(6).trim().split("-", -1);
            try {
                if (parts[0].isEmpty()) { // the last N bytes
                    start = Math.max(0, total - Long.parseLong(parts[1]));
                } else {
                    start = Long.parseLong(parts[0]);
                    if (!parts[1].isEmpty())
                        end = Math.min(end, Long.parseLong(parts[1]));
                }
            } catch (NumberFormatException e) {
                start = total;
            }
            if (start >= total || start > end) {
                exchange.getResponseHeaders().set("Content-Range", "bytes */" + total);
                exchange.sendResponseHeaders(416, -1);
                return;
            }
            status = 206;
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + total);
        }
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(end - start + 1));
            exchange.sendResponseHeaders(status, -1);
            return;
        }
        exchange.sendResponseHeaders(status, end - start + 1);
        byte[] buffer = new byte[16384];
        OutputStream body = exchange.getResponseBody();
        try {
            for (long at = start; at <= end; ) {
                int count = (int) Math.min(buffer.length, end - at + 1);
                wav.read(at, buffer, count);
                body.write(buffer, 0, count);
                at += count;
            }
            body.flush();
        } catch (IOException e) {
            // the player closed the connection (seek, stop or enough buffered)
        }
    }

    /** A size x size PNG of one colour. */
    static byte[] png(int rgb, int size) {
        ByteArrayOutputStream rows = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            rows.write(0); // no filter
            for (int x = 0; x < size; x++) {
                rows.write((rgb >> 16) & 0xff);
                rows.write((rgb >> 8) & 0xff);
                rows.write(rgb & 0xff);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(rows.toByteArray());
        deflater.finish();
        ByteArrayOutputStream compressed = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        while (!deflater.finished())
            compressed.write(buffer, 0, deflater.deflate(buffer));
        deflater.end();

        byte[] ihdr = new byte[13];
        putIntBigEndian(ihdr, 0, size);
        putIntBigEndian(ihdr, 4, size);
        ihdr[8] = 8;  // bits per channel
        ihdr[9] = 2;  // RGB
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'}, 0, 8);
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", compressed.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putIntBigEndian(length, 0, data.length);
        out.write(length, 0, 4);
        byte[] typeBytes = type.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] crcBytes = new byte[4];
        putIntBigEndian(crcBytes, 0, (int) crc.getValue());
        out.write(crcBytes, 0, 4);
    }

    private static void put(byte[] b, int at, String text) {
        for (int i = 0; i < text.length(); i++)
            b[at + i] = (byte) text.charAt(i);
    }

    private static void putInt(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (value >> (8 * i));
    }

    private static void putShort(byte[] b, int at, int value) {
        b[at] = (byte) value;
        b[at + 1] = (byte) (value >> 8);
    }

    private static void putIntBigEndian(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (value >> (8 * (3 - i)));
    }
}
