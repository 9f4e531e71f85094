/*
 * Holds one tracked position and a snapshot of device state, such as battery, Wi-Fi, cell radio,
 * GPS and detected activity, as a Serializable bean. A position can be copied in from an Android
 * Location and rebuilt as one with toLocation. Several coded fields have paired string getters and
 * setters that turn the platform constant into its name and back, so the value can travel as text.
 * Unrecognised codes and unrecognised strings both collapse to an unknown or not-plugged value.
 * The construction time is stamped as soon as the object is built.
 */
package ru.lansatia.dto;

import android.location.Location;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.google.android.gms.location.DetectedActivity;

import java.io.Serializable;

public class LocationDto implements Serializable {

	/**
	 * Multiplier from metres per second to kilometres per hour, since 1 m/s is 3.6 km/h.
	 */
	private static final Float KMPERHOUR_IN_MPERSECONDS = 3.6f;

	/**
	 * Starts at 0 rather than null, so getId returns null only after an explicit setId(null).
	 */
	private Long id = 0L;

	private Double latitude;
	private Double longitude;
	private Float accuracy;
	/**
	 * Time of the fix itself, taken from Location.getTime. This differs from
	 * locationDtoCreateTime, which records when this object was built.
	 */
	private Long gpsLocationCreateTime;
	private Long locationDtoCreateTime;
	/**
	 * Whole km/h, truncated by toKmPerHour when copied from a Location.
	 */
	private Integer speed;
	private String provider;

	private String AbsenceReason;
	private Integer batteryLevelPrs;
	private Float distanceFromLastLocation;

	private Boolean airplaneMode;
	private Boolean isGpsEnabled;
	private Integer GpsSatelliteCount;
	/**
	 * GPS activity periods. The field is not transient, so it is serialized together with this
	 * object, and WorkedPeriodsDto is Serializable as well.
	 */
	private WorkedPeriodsDto gpsWorkedPeriods;

	/**
	 * Holds a DetectedActivity code, which the string accessors below translate.
	 */
	private Integer userStatus;
	/**
	 * Primitive, so it defaults to 0, and getBatteryChargerTypeString reports 0 as
	 * BATTERY_NO_PLUGGED.
	 */
	private int batteryChargeType;
	private Integer wifiState;

	private Integer wiFiSignalStrength;
	private String wiFiSSID;
	private Integer cellSignalStrength;
	private Integer cellId;
	private String cellOperator;
	private Integer cellType;

	public LocationDto() {
		// Stamps the construction time in epoch milliseconds. The Location constructor reaches
		// this through this().
		setLocationDtoCreateTime(System.currentTimeMillis());
	}

	public LocationDto(Location location) {
		this();
		setLocation(location);
	}

	public void setLocation(Location location) {
		// A null location leaves every field as it was instead of throwing.
		if (location != null) {
			setLatitude(location.getLatitude());
			setLongitude(location.getLongitude());
			setGpsLocationCreateTime(location.getTime());
			setAccuracy(location.getAccuracy());
			// Location reports speed in m/s, and it is stored converted; for example, 12.5 m/s
			// becomes 45 km/h.
			setSpeed(toKmPerHour(location.getSpeed()));
			setProvider(location.getProvider());
		}
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Float accuracy) {
		this.accuracy = accuracy;
	}

	public Location toLocation() {
		// Rebuilds a Location from the stored fields. Latitude, longitude, accuracy and
		// gpsLocationCreateTime are unboxed here, so all four must be non-null or a
		// NullPointerException follows. Speed is not copied back.
		Location location = new Location(provider);

		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setAccuracy(accuracy);
		location.setTime(getGpsLocationCreateTime());

		return location;
	}

	public Long getLocationDtoCreateTime() {
		return locationDtoCreateTime;
	}

	public void setLocationDtoCreateTime(Long locationDtoCreateTime) {
		this.locationDtoCreateTime = locationDtoCreateTime;
	}

	public Long getGpsLocationCreateTime() {
		return gpsLocationCreateTime;
	}

	public void setGpsLocationCreateTime(Long gpsLocationCreateTime) {
		this.gpsLocationCreateTime = gpsLocationCreateTime;
	}

	public Integer getSpeed() {
		return speed;
	}

	public void setSpeed(Integer speed) {
		this.speed = speed;
	}

	private Integer toKmPerHour(Float speed) {
		// The cast truncates toward zero: 2.9 m/s gives 10.44, which is stored as 10.
		return (int) (speed * KMPERHOUR_IN_MPERSECONDS);
	}

	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public String getAbsenceReason() {
		return AbsenceReason;
	}

	public void setAbsenceReason(String absenceReason) {
		AbsenceReason = absenceReason;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getBatteryLevelPrs() {
		return batteryLevelPrs;
	}

	public void setBatteryLevelPrs(Integer batteryLevelPrs) {
		this.batteryLevelPrs = batteryLevelPrs;
	}

	public Float getDistanceFromLastLocation() {
		return distanceFromLastLocation;
	}

	public void setDistanceFromLastLocation(Float distanceFromLastLocation) {
		this.distanceFromLastLocation = distanceFromLastLocation;
	}

	public Boolean getAirplaneMode() {
		return airplaneMode;
	}

	public void setAirplaneMode(Boolean airplaneMode) {
		this.airplaneMode = airplaneMode;
	}

	public Boolean getIsGpsEnabled() {
		return isGpsEnabled;
	}

	public void setIsGpsEnabled(Boolean isGpsEnabled) {
		this.isGpsEnabled = isGpsEnabled;
	}

	public Integer getGpsSatelliteCount() {
		return GpsSatelliteCount;
	}

	public void setGpsSatelliteCount(Integer gpsSatelliteCount) {
		GpsSatelliteCount = gpsSatelliteCount;
	}

	public WorkedPeriodsDto getGpsWorkedPeriods() {
		return gpsWorkedPeriods;
	}

	public void setGpsWorkedPeriods(WorkedPeriodsDto gpsWorkedPeriods) {
		this.gpsWorkedPeriods = gpsWorkedPeriods;
	}

	public Integer getUserStatus() {
		return userStatus;
	}

	public void setUserStatus(Integer userStatus) {
		this.userStatus = userStatus;
	}

	public String getUserStatusString() {
		String str;
		// Switching on the Integer unboxes it, so userStatus must be set first or this throws
		// NullPointerException. Any code not listed, including DetectedActivity.UNKNOWN, gives
		// UNKNOWN.
		switch (userStatus) {
			case DetectedActivity.IN_VEHICLE:
				str = "IN_VEHICLE";
				break;
			case DetectedActivity.ON_BICYCLE:
				str = "ON_BICYCLE";
				break;
			case DetectedActivity.ON_FOOT:
				str = "ON_FOOT";
				break;
			case DetectedActivity.STILL:
				str = "STILL";
				break;
			case DetectedActivity.TILTING:
				str = "TILTING";
				break;
			default:
				str = "UNKNOWN";
				break;
		}
		return str;
	}

	public void setUserStatusString(String userStatusString) {
		// Inverse of getUserStatusString. Any other text, including null, becomes
		// DetectedActivity.UNKNOWN, so an unlisted code that was read out as UNKNOWN comes back as
		// that constant, not as its former value.
		if ("IN_VEHICLE".equals(userStatusString)) {
			userStatus = DetectedActivity.IN_VEHICLE;
		} else if ("ON_BICYCLE".equals(userStatusString)) {
			userStatus = DetectedActivity.ON_BICYCLE;
		} else if ("ON_FOOT".equals(userStatusString)) {
			userStatus = DetectedActivity.ON_FOOT;
		} else if ("STILL".equals(userStatusString)) {
			userStatus = DetectedActivity.STILL;
		} else if ("TILTING".equals(userStatusString)) {
			userStatus = DetectedActivity.TILTING;
		} else {
			userStatus = DetectedActivity.UNKNOWN;
		}
	}

	public Integer getBatteryChargerType() {
		// Boxes the primitive field, so this never returns null.
		return batteryChargeType;
	}

	public void setBatteryChargerType(int batteryChargeType) {
		this.batteryChargeType = batteryChargeType;
	}

	public String getBatteryChargerTypeString() {
		String str;
		// Only AC, USB and wireless have names. A value of 0, or any other code, reads as
		// BATTERY_NO_PLUGGED.
		switch (batteryChargeType) {
			case BatteryManager.BATTERY_PLUGGED_AC:
				str = "BATTERY_PLUGGED_AC";
				break;
			case BatteryManager.BATTERY_PLUGGED_USB:
				str = "BATTERY_PLUGGED_USB";
				break;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				str = "BATTERY_PLUGGED_WIRELESS";
				break;
			default:
				str = "BATTERY_NO_PLUGGED";
				break;
		}
		return str;
	}

	public void setBatteryChargerTypeString(String chargerType) {
		if ("BATTERY_PLUGGED_AC".equals(chargerType)) {
			batteryChargeType = BatteryManager.BATTERY_PLUGGED_AC;
		} else if ("BATTERY_PLUGGED_USB".equals(chargerType)) {
			batteryChargeType = BatteryManager.BATTERY_PLUGGED_USB;
		} else if ("BATTERY_PLUGGED_WIRELESS".equals(chargerType)) {
			// BatteryManager.BATTERY_PLUGGED_WIRELESS exists from API 17, JELLY_BEAN_MR1. On older
			// devices the wireless name is stored as 0, the same as any unmatched string.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				batteryChargeType = BatteryManager.BATTERY_PLUGGED_WIRELESS;
			} else {
				batteryChargeType = 0; // not plugged
			}
		} else {
			batteryChargeType = 0; // not plugged
		}
	}

	public Integer getWifiState() {
		return wifiState;
	}

	public void setWifiState(Integer wifiState) {
		this.wifiState = wifiState;
	}

	public String getWifiStateString() {
		String str;
		// Unboxes wifiState, so it must be non-null. WIFI_STATE_UNKNOWN falls through to the
		// default and shares its name with every unlisted code.
		switch (wifiState) {
			case WifiManager.WIFI_STATE_DISABLED:
				str = "WIFI_STATE_DISABLED";
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				str = "WIFI_STATE_DISABLING";
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				str = "WIFI_STATE_ENABLED";
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				str = "WIFI_STATE_ENABLING";
				break;
			case WifiManager.WIFI_STATE_UNKNOWN:
			default:
				str = "WIFI_STATE_UNKNOWN";
				break;
		}
		return str;
	}

	public void setWifiStateString(String wifiStateStr) {
		// Unmatched or null text is stored as WIFI_STATE_UNKNOWN. Each of the four named states
		// round-trips through the getter and this setter.
		if ("WIFI_STATE_DISABLED".equals(wifiStateStr)) {
			wifiState = WifiManager.WIFI_STATE_DISABLED;
		} else if ("WIFI_STATE_DISABLING".equals(wifiStateStr)) {
			wifiState = WifiManager.WIFI_STATE_DISABLING;
		} else if ("WIFI_STATE_ENABLED".equals(wifiStateStr)) {
			wifiState = WifiManager.WIFI_STATE_ENABLED;
		} else if ("WIFI_STATE_ENABLING".equals(wifiStateStr)) {
			wifiState = WifiManager.WIFI_STATE_ENABLING;
		} else {
			wifiState = WifiManager.WIFI_STATE_UNKNOWN;
		}
	}

	public Integer getWiFiSignalStrength() {
		return wiFiSignalStrength;
	}

	public void setWiFiSignalStrength(Integer wiFiSignalStrength) {
		this.wiFiSignalStrength = wiFiSignalStrength;
	}

	public String getWiFiSSID() {
		return wiFiSSID;
	}

	public void setWiFiSSID(String wiFiSSID) {
		this.wiFiSSID = wiFiSSID;
	}

	public Integer getCellSignalStrength() {
		return cellSignalStrength;
	}

	public void setCellSignalStrength(Integer cellSignalStrength) {
		this.cellSignalStrength = cellSignalStrength;
	}

	public Integer getCellId() {
		return cellId;
	}

	public void setCellId(Integer cellId) {
		this.cellId = cellId;
	}

	public Integer getCellType() {
		return cellType;
	}

	public void setCellType(Integer cellType) {
		this.cellType = cellType;
	}

	public String getCellTypeString() {
		String str;
		// Unboxes cellType, which must be set first. Network types outside this list read as
		// NETWORK_TYPE_UNKNOWN, so their code is lost if the string is stored back through
		// setCellTypeString.
		switch (cellType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				str = "NETWORK_TYPE_1xRTT";
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				str = "NETWORK_TYPE_CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				str = "NETWORK_TYPE_EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				str = "NETWORK_TYPE_EHRPD";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				str = "NETWORK_TYPE_EVDO_0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				str = "NETWORK_TYPE_EVDO_A";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				str = "NETWORK_TYPE_EVDO_B";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				str = "NETWORK_TYPE_GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				str = "NETWORK_TYPE_HSDPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				str = "NETWORK_TYPE_HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				str = "NETWORK_TYPE_HSPAP";
				break;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				str = "NETWORK_TYPE_HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				str = "NETWORK_TYPE_IDEN";
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				str = "NETWORK_TYPE_LTE";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				str = "NETWORK_TYPE_UMTS";
				break;
			default:
				str = "NETWORK_TYPE_UNKNOWN";
				break;
		}
		return str;
	}

	public void setCellTypeString(String cellTypeStr) {
		// Checks the same names as getCellTypeString in a different order. The order has no effect
		// because each name is distinct. Any other text, including null, gives
		// NETWORK_TYPE_UNKNOWN.
		if ("NETWORK_TYPE_CDMA".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_CDMA;
		} else if ("NETWORK_TYPE_1xRTT".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_1xRTT;
		} else if ("NETWORK_TYPE_EDGE".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_EDGE;
		} else if ("NETWORK_TYPE_EHRPD".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_EHRPD;
		} else if ("NETWORK_TYPE_EVDO_0".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_EVDO_0;
		} else if ("NETWORK_TYPE_EVDO_A".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_EVDO_A;
		} else if ("NETWORK_TYPE_EVDO_B".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_EVDO_B;
		} else if ("NETWORK_TYPE_GPRS".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_GPRS;
		} else if ("NETWORK_TYPE_HSDPA".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_HSDPA;
		} else if ("NETWORK_TYPE_HSPA".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_HSPA;
		} else if ("NETWORK_TYPE_HSPAP".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_HSPAP;
		} else if ("NETWORK_TYPE_HSUPA".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_HSUPA;
		} else if ("NETWORK_TYPE_IDEN".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_IDEN;
		} else if ("NETWORK_TYPE_LTE".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_LTE;
		} else if ("NETWORK_TYPE_UMTS".equals(cellTypeStr)) {
			cellType = TelephonyManager.NETWORK_TYPE_UMTS;
		} else {
			cellType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
		}
	}

	public String getCellOperator() {
		return cellOperator;
	}

	public void setCellOperator(String cellOperator) {
		this.cellOperator = cellOperator;
	}
}
