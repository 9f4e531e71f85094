/*
 * Parses a metadata XML blob into a MetaData object with two flags. If Utils.a(data) is true the
 * bytes are read through a GZIPInputStream, otherwise as they are. A pull-parser loop tracks its
 * place in the tree with one state number. A start tag moves deeper only from its expected parent
 * state, and the matching end tag moves back, so an element is recognized only at its expected
 * path. Text is read only in state 3 (AnyMetaData/features/routing) and state 23
 * (AnyMetaData/features/routing_public_transport), where it sets routing and publicTransport.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import ru.yandex.yandexmapkit.utils.Utils;

public final class MetaDataParser {

    private List listeners = new ArrayList();

    public static MetaData parseMetaData(byte[] data) throws IOException, XmlPullParserException {
        MetaData metaData = new MetaData();
        InputStream is = new ByteArrayInputStream(data);
        if (Utils.a(data)) {
            is = new GZIPInputStream(is);
        }
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser xpp = parserFactory.newPullParser();
        // A null encoding lets the parser detect it from the document itself.
        xpp.setInput(is, null);
        int eventType = xpp.getEventType();
        // Current position in the element tree
        int state = 0;
        // The initial START_DOCUMENT event matches none of the events below and is skipped.
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = xpp.getName();
                xpp.getNamespace();
                // A tag that matches no branch leaves state unchanged, so its content is read as
                // if it belonged to the nearest recognized element around it.
                if (state == 0 && "AnyMetaData".equals(name)) {
                    state = 1;
                } else if (state == 1 && "features".equals(name)) {
                    state = 2;
                } else if (state == 2 && "routing".equals(name)) {
                    state = 3;
                } else if (state == 2 && "routeguidance".equals(name)) {
                    state = 27;
                } else if (state == 6 && "AnyMetaData".equals(name)) {
                    state = 7;
                } else if (state == 7 && "type".equals(name)) {
                    state = 8;
                } else if (state == 7 && "catid".equals(name)) {
                    state = 9;
                } else if (state == 7 && "id".equals(name)) {
                    state = 10;
                } else if (state == 6 && "name".equals(name)) {
                    state = 11;
                } else if (state == 6 && "description".equals(name)) {
                    state = 12;
                } else if (state == 6 && "Point".equals(name)) {
                    state = 13;
                } else if (state == 13 && "pos".equals(name)) {
                    state = 14;
                } else if (state == 2 && "routing_public_transport".equals(name)) {
                    state = 23;
                } else if (state == 0 && "GeoObject".equals(name)) {
                    state = 6;
                } else if (state == 2 && "semaphore".equals(name)) {
                    state = 24;
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                String name = xpp.getName();
                xpp.getNamespace();
                // Each end tag returns to the parent state only when both the state and the name
                // match; any other end tag leaves state unchanged.
                if (state == 1 && "AnyMetaData".equals(name)) {
                    state = 0;
                } else if (state == 2 && "features".equals(name)) {
                    state = 1;
                } else if (state == 3 && "routing".equals(name)) {
                    state = 2;
                } else if (state == 24 && "semaphore".equals(name)) {
                    state = 2;
                } else if (state == 27 && "routeguidance".equals(name)) {
                    state = 2;
                } else if (state == 6 && "GeoObject".equals(name)) {
                    state = 0;
                } else if (state == 7 && "AnyMetaData".equals(name)) {
                    state = 6;
                } else if (state == 8 && "type".equals(name)) {
                    state = 7;
                } else if (state == 9 && "catid".equals(name)) {
                    state = 7;
                } else if (state == 10 && "id".equals(name)) {
                    state = 7;
                } else if (state == 11 && "name".equals(name)) {
                    state = 6;
                } else if (state == 12 && "description".equals(name)) {
                    state = 6;
                } else if (state == 13 && "Point".equals(name)) {
                    state = 6;
                } else if (state == 14 && "pos".equals(name)) {
                    state = 13;
                } else if (state == 23 && "routing_public_transport".equals(name)) {
                    state = 2;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                // The text must equal "1" exactly: "1" with whitespace around it, such as "\n1\n",
                // gives false. Each text event in the state overwrites the flag.
                if (state == 3) {
                    metaData.routing = "1".equals(xpp.getText());
                } else if (state == 23) {
                    metaData.publicTransport = "1".equals(xpp.getText());
                }
            }
            eventType = xpp.next();
        }
        // The result is already complete, so a failure to close is ignored.
        try {
            is.close();
        } catch (IOException ioException) {
        }
        return metaData;
    }

    public final void dispatchListeners() {
        for (Object listener: this.listeners) {
        }
    }
}
