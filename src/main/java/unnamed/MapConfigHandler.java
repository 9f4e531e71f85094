/*
 * Collects map service settings from start-tag, text and end-tag callbacks. It keeps the uuid,
 * changelog entries with their versions, query hosts by type, per-object zoom intervals and map
 * layers. section records which container is open (features, changelog, query_hosts,
 * objectshowintervals or map_layers), so a child tag is read only inside its container. textTarget
 * sends the next text to a single field. An error tag only sets errorOccurred, and a bad number
 * skips just the item it belongs to.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import ru.yandex.yandexmapkit.map.MapLayer;

public final class MapConfigHandler extends XmlHandler {

    /**
     * The empty strings take up index slots, so "streetview" is at index 26 and "agreement" at 29.
     */
    public static final String[] serviceNames = new String[]{
            "default", "tiles", "search", "userpoicats", "userpoiget",
            "userpoiiconget", "userpoisend", "trafficget", "trafficsend", "userreport",
            "auth", "clublist", "clubusers", "userprefs", "cellid", "gpsstat", "sessionlogs", "geocode",
            "userpoivote", "megafon", "mts", "trafficcollect", "wifipool", "tinyurl", "", "", "streetview",
            "router", "", "agreement"
    };

    /**
     * Parallel to changeVersions: entry i of changeVersions is the version attribute of the
     * changes element whose text is entry i here.
     */
    public final ArrayList changes = new ArrayList();

    public final ArrayList changeVersions = new ArrayList();
    public final List mapLayers = new ArrayList();

    /**
     * Maps an object attribute to the IntPoint built from its min_zoom and max_zoom; read by
     * isZoomAllowed.
     */
    public final Map showIntervals = new HashMap();

    public final Hashtable queryHosts = new Hashtable();
    public String uuid = null;
    public boolean errorOccurred = false;

    // Which field the next character data goes to
    private int textTarget = 0;

    // Section of the document currently being parsed
    private int section = 0;

    /**
     * Version of the changes element that is currently open; it is stored with each text added to
     * changes.
     */
    private int changesVersion = 0;
    private String hostType = null;

    public MapLayer currentLayer;

    @Override
    public final void write(String endTagName) {
        // Closing one of these four elements returns to section 0, so host, interval and
        // network_scanner tags that come later are no longer read.
        if (endTagName.equals("maps") || endTagName.equals("query_hosts") || endTagName.equals("objectshowintervals") || endTagName.equals("features")) {
            this.section = 0;
        }
        // A closing l adds the layer built from its start tag. If that start tag failed,
        // currentLayer is null and nothing is added. section stays 11, so the next l sibling is
        // still read.
        if (this.section == 11 && endTagName.equals("l")) {
            MapLayer layer = this.currentLayer;
            if (layer != null) {
                this.mapLayers.add(layer);
                this.section = 11;
            }
        }
    }

    @Override
    public final void writeWithAttributes(String startTagName, XmlAttributes attributes) {
        // Each start tag first clears any pending text target, so text is stored only when it
        // comes right after the tag that set the target.
        this.textTarget = 0;
        if (startTagName.equals("error")) {
            this.errorOccurred = true;
            return;
        }
        if (startTagName.equals("app")) {
            String curVersion = attributes.get("cur_app_version");
            String minVersion = attributes.get("min_app_version");
            try {
                Integer.parseInt(curVersion);
                Integer.parseInt(minVersion);
            } catch (Exception e) {
            }
        } else if (startTagName.equals("changelog")) {
            // Section 4 lets the changes children be recognized. writeChars has no case for target
            // 1, so the changelog element's own text is not stored.
            this.textTarget = 1;
            this.section = 4;
        } else if (startTagName.equals("news")) {
            this.textTarget = 2;
            try {
                int news_id = Integer.parseInt(attributes.get("id"));
            } catch (Exception e) {
            }
            String url = attributes.get("url");
        } else if (startTagName.equals("ui_actions_log")) {
            String events = attributes.get("events");
        } else if (startTagName.equals("uuid")) {
            this.textTarget = 3;
        } else if (startTagName.equals("features")) {
            this.section = 10;
        } else if (this.section == 10 && startTagName.equals("network_scanner")) {
            String enabledText = attributes.get("enabled");
            String scanTimeoutText = attributes.get("scan_timeout");
            String sendTimeoutText = attributes.get("send_timeout");
            String errorTimeoutText = attributes.get("error_timeout");
            try {
                int enabled = Integer.parseInt(enabledText);
            } catch (Exception e) {
            }
            try {
                int scan_timeout = Integer.parseInt(scanTimeoutText);
            } catch (Exception e) {
            }
            try {
                int send_timeout = Integer.parseInt(sendTimeoutText);
            } catch (Exception e) {
            }
            try {
                int error_timeout = Integer.parseInt(errorTimeoutText);
            } catch (Exception e) {
            }
        } else if (this.section == 10 && startTagName.equals("traffic_collect")) {
            String enabledText = attributes.get("enabled");
            String scanTimeoutText = attributes.get("scan_timeout");
            String sendTimeoutText = attributes.get("send_timeout");
            String errorTimeoutText = attributes.get("error_timeout");
            try {
                int enabled = Integer.parseInt(enabledText);
            } catch (Exception e) {
            }
            try {
                int scan_timeout = Integer.parseInt(scanTimeoutText);
            } catch (Exception e) {
            }
            try {
                int send_timeout = Integer.parseInt(sendTimeoutText);
            } catch (Exception e) {
            }
            try {
                int error_timeout = Integer.parseInt(errorTimeoutText);
            } catch (Exception e) {
            }
        } else if (this.section == 4 && startTagName.equals("changes")) {
            // If version is missing or not a number, changesVersion keeps the value from the
            // previous changes element, or 0 if there was none.
            this.textTarget = 5;
            try {
                this.changesVersion = Integer.parseInt(attributes.get("version"));
            } catch (Exception e) {
            }
        } else if (startTagName.equals("openpos")) {
            try {
                Double.parseDouble(attributes.get("lat"));
                Double.parseDouble(attributes.get("lon"));
                Integer.parseInt(attributes.get("zoomid"));
            } catch (Exception e) {
            }
            try {
                Integer.parseInt(attributes.get("success"));
            } catch (Exception e) {
            }
        } else if (startTagName.equals("query_hosts")) {
            this.section = 6;
        } else if (this.section == 6 && startTagName.equals("host")) {
            this.textTarget = 7;
            // The type is held until the host text arrives; writeChars then stores the pair.
            this.hostType = attributes.get("type");
        } else if (startTagName.equals("objectshowintervals")) {
            this.section = 8;
        } else if (this.section == 8 && startTagName.equals("interval")) {
            // An interval is stored only when both zooms parse, and a later interval for the same
            // object replaces the earlier one.
            String object = attributes.get("object");
            try {
                int objMinZoom = Integer.parseInt(attributes.get("min_zoom"));
                int objMaxZoom = Integer.parseInt(attributes.get("max_zoom"));
                this.showIntervals.put(object, new IntPoint(objMinZoom, objMaxZoom));
            } catch (Exception e) {
            }
        } else if (startTagName.equals("map_layers")) {
            this.section = 11;
        } else if (this.section == 11 && startTagName.equals("l")) {
            // Cleared first, so a layer abandoned below doesn't add the previous one again.
            this.currentLayer = null;
            // id is the only number that must parse: a missing or bad id drops the layer, while
            // ver, service and size fall back to -1, false and 0.
            try {
                String requestName = attributes.get("request");
                int id = Integer.parseInt(attributes.get("id"));
                String name = attributes.get("name");
                int version = -1;
                try {
                    version = Integer.parseInt(attributes.get("ver"));
                } catch (NumberFormatException e) {
                }
                boolean service;
                try {
                    service = Integer.parseInt(attributes.get("service")) == 1;
                } catch (NumberFormatException e) {
                    service = false;
                }
                int size;
                try {
                    size = Integer.parseInt(attributes.get("size_in_pixels"));
                } catch (NumberFormatException e) {
                    size = 0;
                }
                // Night mode defaults to allowed. Only "no" or "0", in any letter case, turns it
                // off; any other value leaves it on.
                String allowsNightMode = attributes.get("allows_night_mode");
                boolean isAllows = true;
                if (allowsNightMode != null) {
                    if ("no".equals(allowsNightMode.toLowerCase()) || "0".equals(allowsNightMode.toLowerCase())) {
                        isAllows = false;
                    } else if (!"yes".equals(allowsNightMode.toLowerCase()) && "1".equals(allowsNightMode.toLowerCase())) {
                    }
                }
                this.currentLayer = new MapLayer(requestName, id, name, version, service, size, isAllows);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final void writeChars(char[] chars, int length) {
        String str = new String(chars, 0, length);
        switch (this.textTarget) {

            case 3:
                this.uuid = str;
                break;
            case 5:
                this.changes.add(str);
                this.changeVersions.add(Integer.valueOf(this.changesVersion));
                break;
            case 7:
                this.queryHosts.put(this.hostType, str);
                break;
        }
        // The target is reset after a single call, so only the first text chunk after a start tag
        // is stored, and later chunks before the next start tag are ignored.
        this.textTarget = 0;
    }

    /**
     * An object with no interval is allowed at every zoom. Otherwise zoom must lie between col and
     * row, both inclusive: with col 10 and row 17, zoom 17 passes and 18 fails.
     */
    public final boolean isZoomAllowed(String param, int zoom) {
        IntPoint minMaxZoom = (IntPoint) this.showIntervals.get(param);
        return minMaxZoom == null ? true : zoom >= minMaxZoom.col && zoom <= minMaxZoom.row;
    }
}
