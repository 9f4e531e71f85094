/*
 * Gathers the serving cell's identity and signal from telephony callbacks, plus the current Wi-Fi
 * scan list, and packs them into a LocationResult. The constructor registers this listener and
 * splits the network operator id. The callbacks then fill lac, cid and signal strength on whatever
 * thread delivers them, and getLocation copies the latest values. The static lastScanTime is
 * shared by every instance and limits Wi-Fi rescans to one per 30 seconds, so getLocation returns
 * the list from the previous scan and asks for the next one.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import java.util.List;

public final class CellWifiScanner extends PhoneStateListener {
    private TelephonyManager telephonyManager;
    /**
     * Shared by all instances. The constructor resets it to zero so the first getLocation after
     * construction starts a scan.
     */
    public static volatile long lastScanTime = 0L;
    private String mcc;
    private String mnc;
    private int lac;
    private int cid;
    private int signalStrength;
    private boolean hasSignal = false;
    private WifiManager wifiManager;
    /**
     * Set only when the constructor finishes without an exception; otherwise getLocation returns
     * null.
     */
    private volatile boolean ready = false;
    private final boolean wifiEnabled;

    public CellWifiScanner(Context context) {
        lastScanTime = 0L;
        wifiEnabled = true;

        try {
            telephonyManager = (TelephonyManager)context.getSystemService("phone");
            // 18 is LISTEN_SIGNAL_STRENGTH (2) plus LISTEN_CELL_LOCATION (16).
            telephonyManager.listen(this, 18);
            String operatorId = telephonyManager.getNetworkOperator();
            // Needs more than three characters: a five-character id gives mcc from the first three
            // and mnc from the last two.
            if (operatorId != null && operatorId.length() > 3) {
                mcc = operatorId.substring(0, 3);
                mnc = operatorId.substring(3);
            } else {
                mnc = mcc = null;
                // With no usable operator id the listener is removed, so getLocation reports no
                // cell part.
                telephonyManager.listen(this, LISTEN_NONE);
            }

            if (wifiEnabled) {
                wifiManager = (WifiManager)context.getSystemService("wifi");
            }

            ready = true;
        } catch (Exception e) {
        }
    }

    public final void stop() {
        telephonyManager.listen(this, LISTEN_NONE);
        telephonyManager = null;
    }

    public final LocationResult getLocation() {
        LocationResult result = null;
        // Waits once, 300 ms, for the constructor to finish before giving up.
        if (!ready) {
            try {
                Thread.sleep(300L);
            } catch (Exception e) {
            }
            if (!ready) {
                return result;
            }
        }

        try {
            if (mcc != null && mnc != null) {
                result = new LocationResult();
                result.cid = cid;
                result.lac = lac;
                result.mcc = mcc;
                result.mnc = mnc;
                // Converts the callback's ASU value to dBm: 15 becomes 15 * 2 - 113 = -83.
                result.signalDbm = signalStrength * 2 - 113;
                result.signalKnown = hasSignal;
            }

            if (wifiManager != null && wifiManager.isWifiEnabled()) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                // A result is created even without cell data, so a Wi-Fi-only reading still
                // returns an object.
                if (result == null) {
                    result = new LocationResult();
                }

                if (scanResults != null && scanResults.size() > 0) {
                    StringBuilder apBuilder = new StringBuilder(200);
                    int totalResults = scanResults.size();

                    for(int i = 0; i < totalResults; ++i) {
                        ScanResult scanResult = scanResults.get(i);
                        // Each entry is the uppercase BSSID without colons, then a colon and the
                        // level. For example aa:bb:cc:dd:ee:ff at -60 becomes AABBCCDDEEFF:-60.
                        // Entries are comma-separated with no trailing comma.
                        char[] addr = scanResult.BSSID.toUpperCase().toCharArray();

                        for(int j = 0; j < addr.length; ++j) {
                            char c = addr[j];
                            if (c != ':') {
                                apBuilder.append(c);
                            }
                        }

                        apBuilder.append(':');
                        apBuilder.append(scanResult.level);
                        if (i < totalResults - 1) {
                            apBuilder.append(',');
                        }
                    }

                    result.wifiAccessPoints = apBuilder.toString();
                } else {
                    result.wifiAccessPoints = null;
                }

                try {
                    long currentTime = System.currentTimeMillis();
                    // A clock set backwards only resets the stamp, so the next scan waits another
                    // 30 seconds.
                    if (lastScanTime > currentTime) {
                        lastScanTime = currentTime;
                    } else if (currentTime - lastScanTime > 30000L) {
                        try {
                            // The stamp is set before startScan, so a throwing scan also waits out
                            // the 30 seconds.
                            lastScanTime = currentTime;
                            wifiManager.startScan();
                        } catch (Throwable scanError) {
                            try {
                                Thread.sleep(300L);
                            } catch (Throwable ignored) {
                            }
                        }
                    }
                } catch (Throwable timeError) {
                }

                return result;
            }
        } catch (Throwable e) {
        }

        return result;
    }

    @Override
    public final void onCellLocationChanged(CellLocation location) {
        // Only GSM locations update lac and cid; other kinds keep the previous values.
        if (location != null && location instanceof GsmCellLocation) {
            GsmCellLocation gsmLoc = (GsmCellLocation)location;
            lac = gsmLoc.getLac();
            cid = gsmLoc.getCid();
        }
    }

    @Override
    public final void onSignalStrengthChanged(int strength) {
        hasSignal = true;
        signalStrength = strength;
    }
}
