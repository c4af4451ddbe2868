// Stand-in for the player's bit reader: reads a byte array bit by bit, most significant bit first.
package bits;

public final class BitReader {
    public final byte[] data;
    public final int limit;
    private int bitPosition;

    public BitReader(byte[] data, int limit) {
        this.data = data;
        this.limit = limit;
    }

    /** Reads n bits (n up to 32) as an unsigned value. */
    public int readBits(int n) {
        if (bitPosition + n > limit * 8) {
            throw new IndexOutOfBoundsException("read past limit " + limit);
        }
        int value = 0;
        for (int i = 0; i < n; i++, bitPosition++) {
            value = (value << 1) | ((data[bitPosition >> 3] >> (7 - (bitPosition & 7))) & 1);
        }
        return value;
    }

    public void skipBits(int n) {
        bitPosition += n;
    }

    public void skipBytes(int n) {
        bitPosition += n * 8;
    }

    public void readBytes(byte[] into, int length) {
        for (int i = 0; i < length; i++) {
            into[i] = (byte) readBits(8);
        }
    }

    public int getBytePosition() {
        return bitPosition / 8;
    }

    public void setPosition(int bitPosition) {
        this.bitPosition = bitPosition;
    }
}
