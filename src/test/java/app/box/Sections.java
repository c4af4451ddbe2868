package app.box;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.MetadataInputBuffer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** Builds the bytes a player would hand to BroadcastMetadataDecoder. */
public final class Sections {
    private Sections() {
    }

    /** Hands the bytes to a BroadcastMetadataDecoder of the given kind the way a player does. */
    public static Metadata decode(int kind, byte[] bytes) {
        // ByteBuffer.wrap starts at index 0 with the limit at the array length, which matches what
        // the decoder expects.
        MetadataInputBuffer buffer = new MetadataInputBuffer();
        buffer.data = ByteBuffer.wrap(bytes);
        // Goes through the base class's one-argument decode, not the two-argument method directly.
        return new BroadcastMetadataDecoder(kind).decode(buffer);
    }

    /** An application table (id 116) holding the given application entries. */
    public static byte[] table(byte[]... applications) {
        byte[] loop = join(applications);
        // Counts the 9 header bytes after the length field, the loop and the 4-byte trailer.
        // Example: a 10-byte loop gives 23, in a 26-byte array.
        int sectionLength = 9 + loop.length + 4;
        // The length's top 4 bits share byte 1 with fixed high bits, so lengths above 4095 do not
        // fit.
        return join(new byte[] {116, (byte) (0xB0 | sectionLength >> 8), (byte) sectionLength, 0, 0x10, 0, 0, 0,
                (byte) 0xF0, 0, (byte) (0xF0 | loop.length >> 8), (byte) loop.length}, loop, new byte[4]);
    }

    public static byte[] application(int controlCode, byte[]... descriptors) {
        byte[] loop = join(descriptors);
        // Six fixed bytes, the control code, then a 12-bit descriptor loop length. Loops above
        // 4095 bytes do not fit.
        return join(new byte[] {0, 0, 0, 1, 0, 2, (byte) controlCode, (byte) (0xF0 | loop.length >> 8), (byte) loop.length}, loop);
    }

    public static byte[] descriptor(int tag, byte[] body) {
        // The length is one byte, so bodies over 255 bytes wrap around.
        return join(new byte[] {(byte) tag, (byte) body.length}, body);
    }

    /** A transport protocol descriptor for HTTP with the given bases, each with no extension. */
    public static byte[] httpBases(String... bases) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Protocol 3 as two big-endian bytes, then one byte the decoder skips.
        body.writeBytes(new byte[] {0, 3, 0});
        for (String base : bases) {
            // The length is counted in chars, which equals bytes only for ASCII bases.
            body.write(base.length());
            body.writeBytes(base.getBytes(StandardCharsets.US_ASCII));
            // Zero extensions follow each base.
            body.write(0);
        }
        return descriptor(2, body.toByteArray());
    }

    public static byte[] location(String path) {
        return descriptor(21, path.getBytes(StandardCharsets.US_ASCII));
    }

    /** An event message: two 0-terminated strings, two 8-byte longs, then the payload. */
    public static byte[] eventMessage(String scheme, String value, long duration, long id, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes((scheme + '\0' + value + '\0').getBytes(StandardCharsets.UTF_8));
        for (long number : new long[] {duration, id}) {
            // Writes big-endian. write keeps only the low 8 bits of each shifted value.
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) (number >> shift));
            }
        }
        out.writeBytes(payload);
        return out.toByteArray();
    }

    public static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.writeBytes(part);
        }
        return out.toByteArray();
    }
}
