/*
 * Reads the agent's device list from its content provider and turns each row into a DeviceInfo.
 * getInformation queries the devices URI with no projection, selection or sort order and copies
 * each non-null column into the matching setter. Each call builds a fresh list, which also
 * replaces the one held in mDeviceInfo.
 */
package com.ixvano.android.sdaiflib;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class GetDeviceInformation {

	private static final String Tag = "SDALib_GetDeviceInformation";
	private static final String DEVICE_INFO_URI = "content://"+ Define.SDA_PACKAGE +"/devices";
	private Context mContext;
	private List<DeviceInfo> mDeviceInfo;
	
	public GetDeviceInformation(){
		mContext = null;
	}
	
	public GetDeviceInformation(Context context){
		mContext = context;
	}
	
	/**
	 * Returns null without a context, an empty list when there is no cursor or no rows, and
	 * otherwise one item per row in cursor order.
	 */
	public List<DeviceInfo> getInformation(){

		if(mContext == null){
			return null;
		}

		Uri uri = Uri.parse(DEVICE_INFO_URI);
		
		ContentResolver resolver = mContext.getContentResolver();
		
		Cursor cursor = resolver.query(uri, null, null, null, null);
		
		mDeviceInfo = new ArrayList<DeviceInfo>();
		 
		Log.d(Tag, "Information get!");
		
		// A null cursor is treated as an empty result, not an error.
		if(cursor != null) {
			while(cursor.moveToNext()) {
			DeviceInfo item = new DeviceInfo();
			int column;
			column = cursor.getColumnIndex("name");
			// A null column skips its setter, so that field keeps the value DeviceInfo starts
			// with.
			if(cursor.isNull(column) == false){
				item.setName(cursor.getString(column));
			}
			column = cursor.getColumnIndex("device_id");
			if(cursor.isNull(column) == false){
				item.setModelId(cursor.getInt(column));
			}
			column = cursor.getColumnIndex("device_uid");
			if(cursor.isNull(column) == false){
				item.setUniqueId(cursor.getInt(column));
			}
			column = cursor.getColumnIndex("bd_address");
			if(cursor.isNull(column) == false){
				item.setBdaddress(cursor.getString(column));
			}
			column = cursor.getColumnIndex("state");
			if(cursor.isNull(column) == false){
				item.setState(cursor.getInt(column));
			}
			column = cursor.getColumnIndex("capability");
			if(cursor.isNull(column) == false){
				item.setFeature(cursor.getInt(column));
			}
			column = cursor.getColumnIndex("ex_sensor_type");
			if(cursor.isNull(column) == false){
				item.setExSensorType(cursor.getInt(column));
			}
			column = cursor.getColumnIndex("illumination");
			if(cursor.isNull(column) == false){
				// Blob columns are passed on as raw byte arrays without being interpreted.
				item.setIllumination(cursor.getBlob(column));
			}
			column = cursor.getColumnIndex("vibration");
			if(cursor.isNull(column) == false){
				item.setVibration(cursor.getBlob(column));
			}
			column = cursor.getColumnIndex("beep");
			if(cursor.isNull(column) == false){
				item.setBeep(cursor.getBlob(column));
			}
			column = cursor.getColumnIndex("duration");
			if(cursor.isNull(column) == false){
				item.setDuration(cursor.getBlob(column));
			}

			mDeviceInfo.add(item);
			}
			cursor.close();
		}
		
		return mDeviceInfo;
		
	}
}
