// Stand-in for the player's metadata decoder type.
package decoder;

import buffer.BoxContext;

import meta.BoxList;

import java.nio.ByteBuffer;

public abstract class BoxDecoder {
    public abstract BoxList decode(BoxContext context, ByteBuffer data);
}
