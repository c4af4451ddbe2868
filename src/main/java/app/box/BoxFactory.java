package app.box;

import bits.BitReader;

import meta.Box;
import meta.BoxList;

import decoder.BoxDecoder;

import bytes.ByteReader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

public final class BoxFactory extends BoxDecoder {
    public final int kind;

    public BoxFactory(int kind) {
        this.kind = kind;
    }

    public static event.ParsedEntry readEntry(ByteReader reader) {
        String firstField = reader.readString();
        // getClass() forces a NullPointerException here if either string field is null.
        firstField.getClass();
        String secondField = reader.readString();
        secondField.getClass();
        long firstLong = reader.readLong();
        long secondLong = reader.readLong();
        // All bytes left between the current position and the limit become the trailing payload,
        // possibly empty.
        byte[] remainingBytes = Arrays.copyOfRange(reader.data, reader.position, reader.limit);
        return new event.ParsedEntry(firstField, secondField, firstLong, secondLong, remainingBytes);
    }

    @Override
    public final BoxList decode(buffer.BoxContext context, ByteBuffer data) {
        switch (this.kind)
        {
            case 0:
                BoxList boxList;
                // Only tables with id 116 are parsed.
                if (data.get() != 116) {
                    return null;
                }
                byte[] array = data.array();
                int limit = data.limit();
                BitReader bitReader = new BitReader(array, limit);
                bitReader.skipBits(12);
                // The 12-bit length counts from just after itself, so adding the current byte
                // position gives the section end. The last 4 bytes are excluded from entry
                // parsing. Example: length 100 read at byte 3 gives end 99.
                int sectionEnd = bitReader.readBits(12) + bitReader.getBytePosition() - 4;
                bitReader.skipBits(44);
                // Skips a variable-length block whose size is given by the preceding 12-bit field.
                bitReader.skipBytes(bitReader.readBits(12));
                bitReader.skipBits(16);
                ArrayList entries = new ArrayList();
                while (bitReader.getBytePosition() < sectionEnd) {
                    bitReader.skipBits(48);
                    int controlCode = bitReader.readBits(8);
                    bitReader.skipBits(4);
                    int descriptorsLength = bitReader.readBits(12);
                    int descriptorsEnd = bitReader.getBytePosition() + descriptorsLength;
                    String urlBase = null;
                    String urlPath = null;
                    // Walks the tag/length descriptors of one entry. Tags other than 2 and 21 are
                    // skipped by their length.
                    while (bitReader.getBytePosition() < descriptorsEnd) {
                        int tag = bitReader.readBits(8);
                        int length = bitReader.readBits(8);
                        int descriptorEnd = bitReader.getBytePosition() + length;
                        if (tag == 2) {
                            int protocol = bitReader.readBits(16);
                            bitReader.skipBits(8);
                            if (protocol == 3) {
                                // If several bases appear, the last one read wins.
                                while (bitReader.getBytePosition() < descriptorEnd) {
                                    int baseLength = bitReader.readBits(8);
                                    byte[] baseBytes = new byte[baseLength];
                                    bitReader.readBytes(baseBytes, baseLength);
                                    urlBase = new String(baseBytes, StandardCharsets.US_ASCII);
                                    int extensionCount = bitReader.readBits(8);
                                    for (int i = 0; i < extensionCount; i++) {
                                        bitReader.skipBytes(bitReader.readBits(8));
                                    }
                                }
                            }
                        } else if (tag == 21) {
                            byte[] pathBytes = new byte[length];
                            bitReader.readBytes(pathBytes, length);
                            urlPath = new String(pathBytes, StandardCharsets.US_ASCII);
                        }
                        // Realigns to the declared descriptor end however much was read, so
                        // unknown tags and partial reads stay in step.
                        bitReader.setPosition(descriptorEnd * 8);
                    }
                    bitReader.setPosition(descriptorsEnd * 8);
                    // An entry is kept only when both a base and a path were found.
                    if (urlBase != null && urlPath != null) {
                        entries.add(new AitEntry(controlCode, urlBase + urlPath));
                    }
                }
                // Returns null rather than an empty list when no entry qualified.
                if (entries.isEmpty()) {
                    boxList = null;
                } else {
                    boxList = new BoxList(entries);
                }
                return boxList;
            default:
                byte[] array2 = data.array();
                int limit2 = data.limit();
                ByteReader byteReader = new ByteReader(array2, limit2);
                Box[] Boxes = {readEntry(byteReader)};
                return new BoxList(Boxes);
        }
    }
}
