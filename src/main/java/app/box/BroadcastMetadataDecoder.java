/*
 * Decodes metadata samples into media3 Metadata in one of two modes chosen by the constructor
 * argument. Mode 0 walks a binary table section bit by bit and collects an AitEntry for each entry
 * whose descriptors supply both a URL base and a URL path. Any other mode turns the whole sample
 * into one EventMessage through readEventMessage. Both readers wrap the buffer's backing array
 * from index 0 up to its limit.
 */
package app.box;

import androidx.media3.common.Metadata;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.metadata.MetadataInputBuffer;
import androidx.media3.extractor.metadata.SimpleMetadataDecoder;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public final class BroadcastMetadataDecoder extends SimpleMetadataDecoder {
    public final int kind;

    public BroadcastMetadataDecoder(int kind) {
        this.kind = kind;
    }

    /**
     * Reads two null-terminated strings, where a null result makes requireNonNull throw. It then
     * reads duration and id as 64-bit values and copies every byte left up to the limit as the
     * message data.
     */
    public static EventMessage readEventMessage(ParsableByteArray reader) {
        String schemeIdUri = Objects.requireNonNull(reader.readNullTerminatedString());
        String value = Objects.requireNonNull(reader.readNullTerminatedString());
        long durationMs = reader.readLong();
        long id = reader.readLong();
        byte[] messageData = Arrays.copyOfRange(reader.getData(), reader.getPosition(), reader.limit());
        return new EventMessage(schemeIdUri, value, durationMs, id, messageData);
    }

    @Override
    public final Metadata decode(MetadataInputBuffer inputBuffer, ByteBuffer data) {
        switch (this.kind)
        {
            case 0:
                // Only tables with id 116 are parsed.
                if (data.get() != 116) {
                    return null;
                }
                // The reader wraps the array from index 0, so the 12 bits skipped next cover the
                // first byte and 4 more bits.
                ParsableBitArray bitReader = new ParsableBitArray(data.array(), data.limit());
                bitReader.skipBits(12);
                // The 12-bit length counts bytes after the 3-byte header, so adding the position
                // (3) and subtracting 4 gives where entries stop: length 20 gives 20 + 3 - 4 = 19,
                // leaving the last 4 bytes out of the loop.
                int sectionEnd = bitReader.readBits(12) + bitReader.getBytePosition() - 4;
                bitReader.skipBits(44);
                // Skips a block whose size in bytes is the 12-bit value just read.
                bitReader.skipBytes(bitReader.readBits(12));
                bitReader.skipBits(16);
                ArrayList<AitEntry> entries = new ArrayList<>();
                while (bitReader.getBytePosition() < sectionEnd) {
                    bitReader.skipBits(48);
                    int controlCode = bitReader.readBits(8);
                    bitReader.skipBits(4);
                    int descriptorsLength = bitReader.readBits(12);
                    int descriptorsEnd = bitReader.getBytePosition() + descriptorsLength;
                    String urlBase = null;
                    String urlPath = null;
                    while (bitReader.getBytePosition() < descriptorsEnd) {
                        int tag = bitReader.readBits(8);
                        int length = bitReader.readBits(8);
                        int descriptorEnd = bitReader.getBytePosition() + length;
                        if (tag == 2) {
                            int protocol = bitReader.readBits(16);
                            bitReader.skipBits(8);
                            if (protocol == 3) {
                                while (bitReader.getBytePosition() < descriptorEnd) {
                                    int baseLength = bitReader.readBits(8);
                                    byte[] baseBytes = new byte[baseLength];
                                    bitReader.readBytes(baseBytes, 0, baseLength);
                                    // When several bases appear in the descriptor, the last one
                                    // read wins.
                                    urlBase = new String(baseBytes, StandardCharsets.US_ASCII);
                                    int extensionCount = bitReader.readBits(8);
                                    for (int i = 0; i < extensionCount; i++) {
                                        bitReader.skipBytes(bitReader.readBits(8));
                                    }
                                }
                            }
                        } else if (tag == 21) {
                            byte[] pathBytes = new byte[length];
                            bitReader.readBytes(pathBytes, 0, length);
                            urlPath = new String(pathBytes, StandardCharsets.US_ASCII);
                        }
                        // Realigning to the descriptor end skips unknown tags and any bytes a
                        // handled tag left unread, and it moves back if a tag read past its stated
                        // length.
                        bitReader.setPosition(descriptorEnd * 8);
                    }
                    bitReader.setPosition(descriptorsEnd * 8);
                    // An entry is kept only when both parts were found, and they are joined as is:
                    // base "x/" with path "y" gives "x/y".
                    if (urlBase != null && urlPath != null) {
                        entries.add(new AitEntry(controlCode, urlBase + urlPath));
                    }
                }
                // Returns null rather than empty Metadata when no entry had both parts.
                return entries.isEmpty() ? null : new Metadata(entries);
            default:
                return new Metadata(readEventMessage(new ParsableByteArray(data.array(), data.limit())));
        }
    }
}
