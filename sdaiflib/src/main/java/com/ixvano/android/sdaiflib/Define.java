/*
 * Holds the package, component and action names and the request codes the library shares. Every
 * broadcast action is the agent package name plus an action suffix. ControlSensorData and
 * ReceiveSensorData build and match their intents against these constants.
 */
package com.ixvano.android.sdaiflib;

public class Define {
	public static final String OWN_PACKAGE = "com.ixvano.android.sdadriver";
	public static final String SDA_PACKAGE = "com.ixvano.android.smartdeviceagent";
	/**
	 * Explicit broadcast target used by ControlSensorData and SendMail.
	 */
	public static final String SDA_RECEIVER = SDA_PACKAGE+".RequestReceiver";
	public static final String SDA_BEACON_SERVICE = SDA_PACKAGE+".beacon.BeaconService";
	public static final String PHONE_APP = "com.android.phone";
	public static final String filterNotification = SDA_PACKAGE+".action.NOTIFICATION";
	public static final String filterConnect = SDA_PACKAGE+".action.CONNECTED";
	public static final String filterDisconnect = SDA_PACKAGE+".action.DISCONNECTED";
	public static final String filterHeartRate = SDA_PACKAGE+".action.HEART_RATE";
	public static final String filterBloodPressure = SDA_PACKAGE+".action.BLOOD_PRESSURE";
	public static final String filterSensorData = SDA_PACKAGE+".action.SENSOR_DATA";
	public static final String filterSensorStartResult = SDA_PACKAGE+".action.START_SENSOR_RESULT";
	public static final String filterSensorStop = SDA_PACKAGE+".action.STOP_SENSOR";
	public static final String filterRangeChange = SDA_PACKAGE+".action.RANGE_CHANGE";
	public static final String filterBeaconScanResult = SDA_PACKAGE+".action.BEACON_SCAN_RESULT";
	public static final String filterBeaconScanState = SDA_PACKAGE+".action.BEACON_SCAN_STATE";
	public static final String filterBeaconCalibrationResult = SDA_PACKAGE+".action.BEACON_CALIBRATION_RESULT";
	static final int AGREEMENT_ANSWER = 1;
	static final int CONNECT_NOTIFY_REQUEST_HEART = 2;
	static final int CONNECT_NOTIFY_REQUEST_BLOOD = 3;
    /**
     * Passed to startActivityForResult and checked again in ControlSensorData.onActivityResult;
     * sharing one constant keeps both sides matched.
     */
    static final int CONNECT_NOTIFY_REQUEST_SENSOR = 4;
    public static final String NotificationInfo = "NotificationInformation";
	public static final String ConnectInfo = "DeviceConnectInformation";
	public static final String DisconnectInfo = "DeviceDisconnectInformation";
    public static final String RangeInfo = "RangeInformation";
	//For log
	public static final String OWN_TAG = "SDALib_";
	/**
	 * Inclusive upper bound on the notification and category IDs that SendMail sends; values
	 * outside 0..65535 are left out of the intent.
	 */
	public static final int LOCAL_ID_MAX = 65535;
	/**
	 * Version passed to Utils.checkSdaVersion before ControlSensorData may start sensors by
	 * broadcast instead of through an activity.
	 */
	static final int START_SENSOR_FROM_SERVICE_VERSION = 152;
}
