/*
 * Base service that watches battery, cellular signal, cell identity, Wi-Fi and satellite status,
 * and stores the latest values in protected fields. It registers every listener and receiver in
 * onCreate and removes each in onDestroy. Each update writes its fields first and then calls an
 * empty protected hook, onBatteryChanged, onCellInfoUpdated, onGpsStarted or onGpsStopped, that a
 * subclass can override. The GNSS callback forwards start and stop events through a
 * GpsStatus.Listener so that one switch handles them.
 */
package ru.lansatia.location;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.util.Iterator;
import java.util.List;

import ru.lansatia.util.DebugLog;

@SuppressLint("Registered")
public class PhoneInfoService extends Service {
    private static final String TAG = PhoneInfoService.class.getSimpleName();

    /**
     * Null until the first battery broadcast arrives; it holds a percentage worked out from level
     * and scale.
     */
    protected Integer batteryLevel;
    /**
     * Holds the EXTRA_PLUGGED value: 0 when unplugged, or -1 when the extra is missing.
     * isPluggedIn reads it.
     */
    protected int chargePlugType;

    protected int gsmSignalStrength;
    protected String simOperator;
    protected int networkType;
    protected int cellId;

    protected String wifiSsid;
    protected int wifiState;
    protected int wifiSignalLevel;

    /**
     * Written by the GNSS callback and by the listener's satellite-status branch, whichever runs
     * last.
     */
    protected int satelliteCount;

    /**
     * True for AC or USB, and for wireless only on API 17 and above. Unplugged (0) and missing
     * (-1) both give false.
     */
    protected final Boolean isPluggedIn(){
        boolean wirelessCharging;
        wirelessCharging = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 &&
                BatteryManager.BATTERY_PLUGGED_WIRELESS == chargePlugType;
        return BatteryManager.BATTERY_PLUGGED_AC == chargePlugType ||
                BatteryManager.BATTERY_PLUGGED_USB == chargePlugType ||
                wirelessCharging;
    }

    @Override
    public void onCreate() {
        DebugLog.logMethodCall();
        // The GNSS callback is registered before the other sources; onDestroy unregisters it last.
        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        locationManager.registerGnssStatusCallback(gnssStatusCallback);

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Signal-strength changes also trigger the cell-identity refresh in phoneStateListener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // right after registering and batteryLevel is filled soon after.
        registerReceiver(batteryReceiver, filter);

        IntentFilter wifiFilter;
        wifiFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // The Wi-Fi fields refresh only when scan results are broadcast, not on connection
        // changes.
        registerReceiver(wifiReceiver, wifiFilter);

        wifiManager = (WifiManager)getSystemService(WIFI_SERVICE);

        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.logMethodCall();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        DebugLog.logMethodCall();

        // Undoes each registration from onCreate. unregisterReceiver throws if a receiver was
        // never registered.
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(wifiReceiver);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        locationManager.unregisterGnssStatusCallback(gnssStatusCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns a bare Binder with no methods, so a bound client can hold the connection but
        // cannot call into the service.
        return new Binder();
    }

    /**
     * Empty hooks for subclasses, called after the matching fields have been updated.
     */
    protected void onCellInfoUpdated(){}
    protected void onBatteryChanged(){}
    protected void onGpsStarted(){}
    protected void onGpsStopped(){}

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            // Scales level by scale to a percentage. For example, level 45 with scale 50 gives 0.9
            // * 100 = 90; the cast then drops any fraction.
            batteryLevel = (int)(((float)level / (float)scale) * 100);
            chargePlugType = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            onBatteryChanged();
        }
    };

    private TelephonyManager telephonyManager;

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // Gets a fresh TelephonyManager instead of using the field.
            TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            gsmSignalStrength = signalStrength.getGsmSignalStrength();
            simOperator = tm.getSimOperatorName();

            // Both values are reset on each signal change, so values from an earlier cell do not
            // carry over when no cell can be found.
            networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
            cellId = -1;
            List<NeighboringCellInfo> cellInfo = tm.getNeighboringCellInfo();
            if(cellInfo != null && !cellInfo.isEmpty()) {
                // Only the first neighboring cell is used.
                NeighboringCellInfo info = cellInfo.get(0);
                cellId = info.getCid();
                networkType = info.getNetworkType();
            }
                //fall back to the registered cells when no neighboring cell id is known
            if(cellId < 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<CellInfo> allCellInfo = tm.getAllCellInfo();
                if(allCellInfo != null){
                    CellInfo info = null;

                    Iterator<CellInfo> iter = allCellInfo.iterator();
                    while(iter.hasNext()) {
                        info = iter.next();

                        // Unregistered cells are skipped. The loop never breaks, so the last
                        // registered cell wins: for an LTE cell followed by a GSM cell, the GSM
                        // cid is kept with NETWORK_TYPE_EDGE.
                        if(!info.isRegistered()) continue;

                        if(info instanceof CellInfoLte) {
                            CellIdentityLte identityLte =
                                    ((CellInfoLte) info).getCellIdentity();
                            cellId = identityLte.getCi();
                            networkType = TelephonyManager.NETWORK_TYPE_LTE;
                        }
                        else if(info instanceof CellInfoCdma) {
                            CellIdentityCdma identityCdma =
                                    ((CellInfoCdma) info).getCellIdentity();
                            // For CDMA the base station id is stored as the cell id.
                            cellId = identityCdma.getBasestationId();
                            networkType = TelephonyManager.NETWORK_TYPE_CDMA;
                        }
                        else if(info instanceof CellInfoGsm) {
                            CellIdentityGsm identityGsm =
                                    ((CellInfoGsm) info).getCellIdentity();
                            cellId = identityGsm.getCid();
                            // Every GSM cell is reported as NETWORK_TYPE_EDGE, whatever its actual
                            // radio technology.
                            networkType = TelephonyManager.NETWORK_TYPE_EDGE;
                        }
                    }
                }

            }

            // Called on every signal change, even when cellId is still -1.
            onCellInfoUpdated();
        }
    };

    WifiManager wifiManager;
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the current connection, not the scan results that triggered the broadcast.
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            int rssi = connectionInfo.getRssi();
            wifiSsid = connectionInfo.getSSID();
            wifiState = wifiManager.getWifiState();
            // With 100 levels the result runs from 0 to 99, not from 0 to 100.
            wifiSignalLevel = WifiManager.calculateSignalLevel(rssi, 100);
        }
    };

    LocationManager locationManager;
    /**
     * GpsStatus listeners are refused since Android 11; the GNSS callback hands its events on.
     */
    private GnssStatus.Callback gnssStatusCallback = new GnssStatus.Callback() {
        // Passed on as GPS_EVENT_STARTED so the listener's switch calls onGpsStarted.
        @Override
        public void onStarted() {
            gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
        }

        @Override
        public void onStopped() {
            // Passed on as GPS_EVENT_STOPPED, which leads to onGpsStopped.
            gpsStatusListener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
        }

        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            // Stored directly rather than forwarded. The GNSS callback never passes
            // GPS_EVENT_SATELLITE_STATUS to the listener.
            satelliteCount = status.getSatelliteCount();
        }
    };
    private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            // GPS_EVENT_STARTED and GPS_EVENT_STOPPED reach the hooks. Other event codes, such as
            // first fix, do nothing.
            switch (event) {
                case GpsStatus.GPS_EVENT_STARTED:
                    onGpsStarted();
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    // Passing null makes getGpsStatus build a new GpsStatus. The satellites come
                    // as an Iterable with no size, so they are counted by walking the iterator.
                    GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                    if (gpsStatus != null) {
                        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                        Iterator<GpsSatellite> sat = satellites.iterator();
                        int i = 0;
                        while (sat.hasNext()) {
                            sat.next();
                            i++;
                        }
                        satelliteCount = i;
                    }
                    break;
                case GpsStatus.GPS_EVENT_STOPPED:
                    onGpsStopped();
                    break;
            }
        }
    };
}
