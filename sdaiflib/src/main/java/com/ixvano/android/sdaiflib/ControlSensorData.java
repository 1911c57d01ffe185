/*
 * Streams sensor readings from a paired device through the agent app: a constructor registers a
 * ReceiveSensorData receiver for sensor-data and stop broadcasts, setters store the request
 * parameters, and start or stop sends them out. A BD address must be set before start or stop, or
 * they return RESULT_CONNECT_FAILURE. With an Activity, start launches the agent's activity for a
 * result that comes back through onActivityResult. With a plain Context it broadcasts to the
 * agent's receiver, and the outcome arrives through onStartSensorResult. Call release when done to
 * unregister the receiver.
 */
package com.ixvano.android.sdaiflib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class ControlSensorData extends SendBase {

	private static final String Tag = "SDALib_SensorData";
	private static final String ExtraNameTag = "com.ixvano.android.smartdeviceagent.extra";
	private Context mContext;
	private ReceiveSensorData mReceiver;
	private Activity mActivity;
	private String mBDaddress = null;
	private int mType = -1;
	/**
	 * Sent as SENSOR_INTERVAL on every start unless setInterval replaces it.
	 */
	private int mInterval = 86400000;
	private int mDuration = -1;
	private float mThresholdX = 0.0f;
	private float mThresholdY = 0.0f;
	private float mThresholdZ = 0.0f;
	private byte [] mOriginalData = null;
	
	public ControlSensorData(){
		mContext = null;
		mActivity = null;
	}
	
	/**
	 * Registers on the application context, which release later unregisters from. The start-result
	 * action is not filtered, so this form learns the start outcome only through onActivityResult.
	 */
	public ControlSensorData(Activity activity, SensorDataInterface observer){
		mContext = activity.getApplicationContext();
		mActivity = activity;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Define.filterSensorData);
		filter.addAction(Define.filterSensorStop);
        
        mReceiver = new ReceiveSensorData(observer);
        mContext.registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Also listens for start-result broadcasts, because this form starts sensors by broadcast and
	 * has no activity result to read.
	 */
	public ControlSensorData(Context context, SensorRequestInterface request_observer, SensorDataInterface data_observer){
		
		mContext = context.getApplicationContext();
		mActivity = null;
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(Define.filterSensorData);
		filter.addAction(Define.filterSensorStop);
		filter.addAction(Define.filterSensorStartResult);
        
        mReceiver = new ReceiveSensorData(request_observer, data_observer);
        mContext.registerReceiver(mReceiver, filter);
	}
	/**
	 * A null or empty address is rejected and leaves any earlier address in place.
	 */
	public boolean setBDaddress(String client_address){

		if(client_address == null || client_address.equals("")) return false;
		
		mBDaddress = client_address;
		return true;
	}
	
	public boolean setType(int client_type){

		mType = client_type;
		
		return true;
	}
	
	public boolean setInterval(int client_interval){

		mInterval = client_interval;
		
		return true;
	}
	
	public boolean setDuration(int client_duration){

		mDuration = client_duration;
		
		return true;
	}
	
	public boolean setThreshold(float client_x, float client_y, float client_z){

		mThresholdX = client_x;
		mThresholdY = client_y;
		mThresholdZ = client_z;

		return true;
	}
	
	/**
	 * The array reference is stored as given and is sent as CONTENT_SENSOR_DATA only when it is
	 * non-null.
	 */
	public boolean setOriginalData(byte[] client_original_data){

		mOriginalData = client_original_data;

		return true;
	}
	
	/**
	 * Passes the agent's result code through for the sensor request code only; any other request
	 * yields RESULT_OTHER_REQUEST (9), so a caller can forward every activity result here.
	 */
	public int onActivityResult(int requestCode, int resultCode, Intent data){
		
		if(requestCode != Define.CONNECT_NOTIFY_REQUEST_SENSOR) return ErrorCode.RESULT_OTHER_REQUEST;
		
		return resultCode;
	}
	
	public int start(){

		return updateContent(true);
	}
	
	public int stop(){

		return updateContent(false);
	}
	
	/**
	 * The receiver field is cleared only after a successful unregister; an
	 * IllegalArgumentException from unregisterReceiver is ignored.
	 */
	public void release(){

		if(mContext != null && mReceiver != null){
			try{
				mContext.unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (IllegalArgumentException e){
				//No process
			}
		}
	}
	
	/**
	 * Checks run in order: no context gives RESULT_CONTEXT_NG (1025), then no address gives
	 * RESULT_CONNECT_FAILURE (5). RESULT_OK (-1) means only that the request was handed off, not
	 * that sensing began.
	 */
	private int updateContent(boolean start_stop){

		if(mContext == null){
			return ErrorCode.RESULT_CONTEXT_NG;
		}
		
		if(mBDaddress == null){
			return ErrorCode.RESULT_CONNECT_FAILURE;
		}
		
		if(start_stop == true){

			if(mActivity != null){
				Intent intent = new Intent(Define.SDA_PACKAGE+".action.START_SENSOR");
		        intent.setComponent(new ComponentName(Define.SDA_PACKAGE, Define.SDA_PACKAGE+".RequestStartActivity"));
				putStartExtra(ExtraNameTag, intent);
				try{
					mActivity.startActivityForResult(intent, Define.CONNECT_NOTIFY_REQUEST_SENSOR);
					
				}catch(ActivityNotFoundException error){
					return ErrorCode.RESULT_AVTIVITY_NOT_FOUND;
				}
			} else {

				// Starting by broadcast needs the agent to pass Utils.checkSdaVersion at
				// START_SENSOR_FROM_SERVICE_VERSION; otherwise this returns
				// RESULT_UNSUPPORTED_VERSION (1027).
				if(Utils.checkSdaVersion(mContext, Define.START_SENSOR_FROM_SERVICE_VERSION) == false){
					return ErrorCode.RESULT_UNSUPPORTED_VERSION;
				}
				
				// The action and extra keys here take the caller's package name as prefix, while
				// the activity path uses the agent's package, so the same parameter has a
				// different key on each path.
				Intent intent = new Intent(mContext.getPackageName()+".sda.action.START_SENSOR");
		        intent.setComponent(new ComponentName(Define.SDA_PACKAGE, Define.SDA_RECEIVER));
				putStartExtra(mContext.getPackageName()+".sda.extra", intent);
				mContext.sendBroadcast(intent);
			}
		
		} else {

			// Stop always goes by broadcast and carries only the address; type and thresholds are
			// not sent.
			Intent intent = new Intent(mContext.getPackageName()+".sda.action.STOP_SENSOR");
			intent.setComponent(new ComponentName(Define.SDA_PACKAGE, Define.SDA_RECEIVER));
			
			intent.putExtra(mContext.getPackageName()+".sda.extra.BD_ADDRESS", mBDaddress);
			
			mContext.sendBroadcast(intent);
		}
	
		return ErrorCode.RESULT_OK;
	}
	
	/**
	 * Keys are ex_name plus a fixed suffix, for example
	 * com.ixvano.android.smartdeviceagent.extra.BD_ADDRESS on the activity path.
	 */
	private void putStartExtra(String ex_name, Intent intent) {
        intent.putExtra(ex_name+".BD_ADDRESS", mBDaddress);
        intent.putExtra(ex_name+".SENSOR_TYPE", mType);
        intent.putExtra(ex_name+".SENSOR_INTERVAL", mInterval);
        intent.putExtra(ex_name+".SENSOR_DURATION", mDuration);
        intent.putExtra(ex_name+".X_THRESHOLD", mThresholdX);
        intent.putExtra(ex_name+".Y_THRESHOLD", mThresholdY);
        intent.putExtra(ex_name+".Z_THRESHOLD", mThresholdZ);
        if(mOriginalData != null){
        	intent.putExtra(ex_name+".CONTENT_SENSOR_DATA", mOriginalData);
        }
        
	}
	
	/*********************************
	 * Interface definition
	 *********************************/
	
	public interface SensorRequestInterface{

		void onStartSensorResult(String bd_address, int type, int result);
	}
	
	/**
	 * When an extra is missing, ReceiveSensorData passes defaults: type -1, axes 0.0f, time -1,
	 * data null.
	 */
	public interface SensorDataInterface{

		void onSensorData(String bd_address, int type, float x, float y, float z, byte[] original_data, long time);
		void onStopSensor(String bd_address, int type, int reason);
	}
}
