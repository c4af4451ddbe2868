// Stand-in for the player's metadata input buffer; the decoders here read nothing from it.
package buffer;

public class BoxContext {
}
