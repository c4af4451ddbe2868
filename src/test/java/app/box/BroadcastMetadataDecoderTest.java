/*
 * Feeds hand-built byte sections through Sections.decode to BroadcastMetadataDecoder and checks
 * the Metadata it returns. Kind 0 reads an application table into AitEntry items, and kind 1 reads
 * an event message into one EventMessage. The cases cover URL assembly from base and location,
 * skipping unknown descriptors, rejecting other table ids and tables with no usable application,
 * and input that ends too early.
 */
package app.box;

import static app.box.Sections.application;
import static app.box.Sections.decode;
import static app.box.Sections.descriptor;
import static app.box.Sections.eventMessage;
import static app.box.Sections.httpBases;
import static app.box.Sections.location;
import static app.box.Sections.table;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.emsg.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastMetadataDecoderTest {
    @Test
    public void applicationTableGivesOneEntryPerApplicationWithBaseAndLocation() {
        // Only application 1 has both an HTTP base and a location, so exactly one entry results,
        // with the url formed as base plus path.
        Metadata list = decode(0, table(
                application(1, httpBases("http://host/"), location("app/index.html")),
                application(2, httpBases("http://other/"))));
        assertEquals(1, list.length());
        AitEntry entry = (AitEntry) list.get(0);
        assertEquals(1, entry.controlCode);
        assertEquals("http://host/app/index.html", entry.url);
        assertEquals("Ait(controlCode=1,url=http://host/app/index.html)", entry.toString());
    }

    @Test
    public void otherDescriptorsAreSkippedAndReadingRealignsToEachDescriptorEnd() {
        // This tag-2 body starts with protocol bytes 0,1 rather than the 0,3 that httpBases
        // writes, so it yields no base and is passed over like the tag-5 descriptor.
        byte[] carousel = descriptor(2, new byte[] {0, 1, 0, 9, 9, 9});
        byte[] unknown = descriptor(5, new byte[] {21, 3, 'x', 'y', 'z'});
        // An HTTP base "h/" followed by extension bytes inside its own length; the expected "h/a"
        // shows that reading resumes at each descriptor's end and that the base may come after the
        // location.
        byte[] baseWithExtension = descriptor(2, new byte[] {0, 3, 0, 2, 'h', '/', 1, 1, 'e'});
        Metadata list = decode(0, table(
                application(3, carousel, unknown, location("a"), baseWithExtension),
                application(4, httpBases("http://first/", "http://last/"), location("p"))));
        assertEquals("h/a", ((AitEntry) list.get(0)).url);
        assertEquals("http://last/p", ((AitEntry) list.get(1)).url);
    }

    @Test
    public void tablesOfAnotherIdOrWithoutQualifyingApplicationGiveNull() {
        byte[] other = table(application(1, httpBases("http://host/"), location("x")));
        // Byte 0 is the table id, so changing it from 116 to 117 makes the decoder return null.
        other[0] = 117;
        assertNull(decode(0, other));
        // Neither application qualifies, one having a location but no base and the other only an
        // unknown tag 9, so the result is null rather than an empty list.
        assertNull(decode(0, table(application(1, location("x")), application(1, descriptor(9, new byte[0])))));
    }

    @Test
    public void eventMessageGivesOneEntryWithItsValuesAndTrailingBytes() {
        Metadata list = decode(1, eventMessage("urn:scheme", "1", 5000, 42, new byte[] {7, 8}));
        EventMessage entry = (EventMessage) list.get(0);
        assertEquals(1, list.length());
        assertEquals("urn:scheme", entry.schemeIdUri);
        assertEquals("1", entry.value);
        assertEquals(5000, entry.durationMs);
        assertEquals(42, entry.id);
        assertArrayEquals(new byte[] {7, 8}, entry.messageData);
        // An empty value string and an empty payload still decode, giving messageData of length
        // zero.
        assertEquals(0, ((EventMessage) decode(1, eventMessage("s", "", 1, 2, new byte[0])).get(0)).messageData.length);
    }

    @Test
    public void eventMessageThatRunsOutBeforeItsStringsThrows() {
        // "only" plus its terminator supplies the scheme string but not the value string, and the
        // decoder fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> decode(1, "only\0".getBytes()));
    }
}
