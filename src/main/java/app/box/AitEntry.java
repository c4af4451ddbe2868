/*
 * Holds one decoded broadcast application entry as metadata: its control code and the URL built
 * from a base and a path.
 */
package app.box;

import androidx.media3.common.Metadata;

public final class AitEntry implements Metadata.Entry
{
    public final int controlCode;
    public final String url;

    public AitEntry(int controlCode, String url) {
        this.controlCode = controlCode;
        this.url = url;
    }

    @Override
    public final String toString() {
        return "Ait(controlCode=" + this.controlCode + ",url=" + this.url + ")";
    }
}
