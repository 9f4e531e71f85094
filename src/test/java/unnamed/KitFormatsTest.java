/*
 * Each test builds its input inline, hands it to one parser and checks the fields that parser
 * fills. Parsers run through XmlParser.parse get a handler object and a Reader. Robolectric
 * supplies the activity, the main Looper and the toasts that the bug-report test needs.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ru.yandex.core.CrashHandler;

import ru.yandex.yandexmapkit.utils.CoordConversion;
import ru.yandex.yandexmapkit.utils.GeoPoint;

/**
 * The kit's rules for reading a tile's header, a traffic tile, the traffic styles' text, the
 * startup config, a service tile's metadata and the device log of a bug report.
 */
@RunWith(RobolectricTestRunner.class)
public class KitFormatsTest {

    @Test
    public void tileHeaderGivesCountHashFlagsAndWhereTheDataStarts() {
        // The little-endian layout is: bytes 0–3 an int 49, 4–5 the entry count 2, 6–7 a short
        // 128, 8–23 the hash, 24–25 flags 100, and 26–29 an int 1. Two 8-byte entries follow at 30
        // and 38, each starting with its index (7, then 9). Data therefore starts at 30 + 2 × 8 =
        // 46, with 3 bytes left.
        ByteBuffer tile = ByteBuffer.allocate(49).order(ByteOrder.LITTLE_ENDIAN);
        tile.putInt(49).putShort((short) 2).putShort((short) 128);
        for (int i = 0; i < 16; i++) {
            tile.put((byte) (i * 17));
        }
        tile.putShort((short) 100).putInt(1);
        tile.putShort((short) 7).putShort((short) 1).putInt(3).putShort((short) 9).putShort((short) 1).putInt(0);
        TileHeader header = new TileHeader(tile.array());
        assertEquals(2, header.entryCount);
        assertEquals("00112233445566778899aabbccddeeff", header.hashHex);
        assertEquals(100, header.flags);
        assertEquals(9, ((TileIndexEntry) header.entries.get(1)).index);
        assertEquals(46, header.dataOffset);

        // More entries than the bytes hold: not a tile.
        tile.putShort(4, (short) 3);
        assertThrows(IllegalArgumentException.class, () -> new TileHeader(tile.array()));
    }

    @Test
    public void trafficTileKeepsServerTimeGoodInformersAndWholePointsOfTracks() throws Exception {
        JamsTile tile = new JamsTile(13, 0, 0, 100, 100);
        XmlParser.parse(tile, new StringReader("<tjam_tracks><meta><time>1000</time><jams_expire_in>600</jams_expire_in>"
                + "<jam_informers><informer lat=\"54.19\" lon=\"37.61\" value=\"5\" color=\"yellow\"/>"
                + "<informer lat=\"54.2\" lon=\"37.6\" value=\"many\" color=\"red\"/>"
                + "<informer lat=\"54.2\" lon=\"37.6\" value=\"8\" color=\"purple\"/></jam_informers></meta>"
                + "<tracks><track style_id=\"2\" avg_speed=\"\" street_category=\"x\">54.1 37.6 54.2 37.7 54.3</track>"
                + "</tracks></tjam_tracks>"));
        // -1 stands for a tile with no error attribute.
        assertEquals(-1, tile.errorCode);
        assertEquals(1000, tile.meta.timestamp);
        // jams_expire_in is read as seconds, so 600 becomes 600000 ms.
        assertEquals(600000, tile.jamsTimeoutMs);
        // The informer with a bad value is left out; an unknown colour is code 6.
        assertEquals(2, tile.informerCount);
        assertEquals(5, tile.informers[0].value);
        assertEquals(2, tile.informers[0].colorCode);
        assertEquals(6, tile.informers[1].colorCode);
        // A value counts only when a blank follows it: the last latitude is dropped.
        JamTrack track = tile.tracks[0];
        assertEquals(1, tile.trackCount);
        assertEquals(4, track.count);
        // coords holds x and y in turn, so index 2 is the x of the second point (54.2, 37.7) as
        // CoordConversion.toXY gives it.
        assertEquals(CoordConversion.toXY(new GeoPoint(54.2, 37.7), null).x, track.coords[2]);
        assertEquals(2, track.style);
        // An empty avg_speed gives -1.
        assertEquals(-1, track.speed, 0);
        assertEquals(1, track.quality);

        JamsTile refused = new JamsTile(13, 0, 0, 100, 100);
        // A refused tile keeps the code from its error attribute.
        XmlParser.parse(refused, new StringReader("<tjam_tracks error=\"3\"/>"));
        assertEquals(3, refused.errorCode);
    }

    @Test
    public void windows1251TextKeepsTheUkrainianYi() throws Exception {
        char[] text = new char[2];
        // In Windows-1251, 0xAF and 0xBF are the capital and small Yi; read returns how many chars
        // it filled.
        int count = new Cp1251Reader(new ByteArrayInputStream(new byte[] {(byte) 0xAF, (byte) 0xBF})).read(text, 0, 2);
        assertEquals("Її", new String(text, 0, count));
    }

    @Test
    public void startupConfigKeepsTheChangelog() throws Exception {
        MapConfigHandler config = new MapConfigHandler();
        XmlParser.parse(config, new StringReader("<startup><changelog><changes version=\"3\">New map</changes></changelog></startup>"));
        assertEquals(Arrays.asList("New map"), config.changes);
        // Texts and versions go to two parallel lists, one entry per changes element.
        assertEquals(Arrays.asList(3), config.changeVersions);
    }

    @Test
    public void serviceTileMetadataKeepsItsFeatures() throws Exception {
        MetaData meta = MetaDataParser.parseMetaData(("<AnyMetaData><features><routing>1</routing>"
                + "<routing_public_transport>0</routing_public_transport></features></AnyMetaData>").getBytes("UTF-8"));
        assertTrue(meta.routing);
        assertFalse(meta.publicTransport);
    }

    @Test
    public void aBugReportThatCannotReadTheLogSaysSo() throws Exception {
        // There is no logcat to run here: reading the log fails on the task's own thread.
        BugReportTask report = new BugReportTask(Robolectric.buildActivity(CrashHandler.class).get(), null);
        // doInBackground runs on a plain thread and get waits for it to finish. Idling the main
        // looper afterwards runs whatever the task posted there, including the toast.
        FutureTask<Void> read = new FutureTask<>(() -> report.doInBackground());
        new Thread(read).start();
        read.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The toast starts with the exception's class name.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("java.io.IOException"));
    }
}
