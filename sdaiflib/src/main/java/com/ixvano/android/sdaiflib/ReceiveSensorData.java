/*
 * Turns the agent's sensor broadcasts into observer callbacks. onReceive sends sensor-data and
 * stop actions to the data observer and the start-result action to the request observer. Either
 * observer may be null, and then its actions are ignored. Extras are read under the agent's
 * package prefix, with fallback values when they are missing.
 */
package com.ixvano.android.sdaiflib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiveSensorData extends BroadcastReceiver {

	private static final String TAG="Receiver";
	private ControlSensorData.SensorRequestInterface mRequestObserver;
	private ControlSensorData.SensorDataInterface mDataObserver;
	
	public ReceiveSensorData(ControlSensorData.SensorRequestInterface request_observer, ControlSensorData.SensorDataInterface data_observer){
		
		mRequestObserver = request_observer;
		mDataObserver = data_observer;
	}
	
	/**
	 * Used by the activity-based ControlSensorData, which gets start outcomes from
	 * onActivityResult, so no request observer is set.
	 */
	public ReceiveSensorData(ControlSensorData.SensorDataInterface observer){
		
		mRequestObserver = null;
		mDataObserver = observer;
	}
	
	public ReceiveSensorData(){
		
		mRequestObserver = null;
		mDataObserver = null;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		String bdaddress;
		int type;
		int reason;
		int result;
		float x;
		float y;
		float z;
		long get_time;
		byte [] data;
		
		String action = intent.getAction();
		
		// An intent with no action carries nothing to dispatch.
		if(action == null){
			return;
		}
		
		// Each data action returns right after its callback, so the start-result check runs only
		// for other actions.
		if(mDataObserver != null){
			if(Define.filterSensorData.equals(action) == true){


				bdaddress = intent.getStringExtra(Define.SDA_PACKAGE+".extra.BD_ADDRESS");
				type = intent.getIntExtra(Define.SDA_PACKAGE+".extra.SENSOR_TYPE", -1);
				x = intent.getFloatExtra(Define.SDA_PACKAGE+".extra.SENSOR_X", 0.0f);
				y = intent.getFloatExtra(Define.SDA_PACKAGE+".extra.SENSOR_Y", 0.0f);
				z = intent.getFloatExtra(Define.SDA_PACKAGE+".extra.SENSOR_Z", 0.0f);
				data = intent.getByteArrayExtra(Define.SDA_PACKAGE+".extra.CONTENT_SENSOR_DATA");
				// A missing time or type arrives as -1, which the observer has to tell apart from
				// real readings.
				get_time = intent.getLongExtra(Define.SDA_PACKAGE+".extra.SENSOR_GET_TIME", -1);
				mDataObserver.onSensorData(bdaddress, type, x, y, z, data, get_time);
				

				return;
				
			} else if(Define.filterSensorStop.equals(action) == true){

				
				bdaddress = intent.getStringExtra(Define.SDA_PACKAGE+".extra.BD_ADDRESS");
				type = intent.getIntExtra(Define.SDA_PACKAGE+".extra.SENSOR_TYPE", -1);
				reason = intent.getIntExtra(Define.SDA_PACKAGE+".extra.SENSOR_REASON", -1);
				mDataObserver.onStopSensor(bdaddress, type, reason);
				
				return;
			}
		}
		
		if(mRequestObserver != null){

			if(Define.filterSensorStartResult.equals(action) == true){

				bdaddress = intent.getStringExtra(Define.SDA_PACKAGE+".extra.BD_ADDRESS");
				type = intent.getIntExtra(Define.SDA_PACKAGE+".extra.SENSOR_TYPE", -1);
				// A missing RESULT extra gives -1, and the value is passed on unchanged.
				result = intent.getIntExtra(Define.SDA_PACKAGE+".extra.RESULT", -1);
				mRequestObserver.onStartSensorResult(bdaddress, type, result);
				return;
			}
		}
	}
}
