// Stand-in for the player's list of decoded metadata entries.
package meta;

import java.util.List;

public final class BoxList {
    public final Box[] entries;

    public BoxList(List<? extends Box> entries) {
        this(entries.toArray(new Box[0]));
    }

    public BoxList(Box[] entries) {
        this.entries = entries;
    }
}
