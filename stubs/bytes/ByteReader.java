// Stand-in for the player's byte reader: reads strings and numbers from a byte array.
package bytes;

import java.nio.charset.StandardCharsets;

public final class ByteReader {
    public final byte[] data;
    public int position;
    public final int limit;

    public ByteReader(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** The bytes up to the next 0 byte, which is consumed, or null when no bytes are left. */
    public String readString() {
        if (position >= limit) {
            return null;
        }
        int end = position;
        while (end < limit && data[end] != 0) {
            end++;
        }
        String value = new String(data, position, end - position, StandardCharsets.UTF_8);
        position = end < limit ? end + 1 : end;
        return value;
    }

    /** Reads 8 bytes, big-endian. */
    public long readLong() {
        if (position + 8 > limit) {
            throw new IndexOutOfBoundsException("read past limit " + limit);
        }
        long value = 0;
        for (int i = 0; i < 8; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }
}
