package com.ixvano.android.sdaiflib;

import android.content.Context;
import android.content.pm.PackageManager;

class Utils {

	/**
	 * @return true when the smart device agent is installed at version or later.
	 */
	static boolean checkSdaVersion(Context context, int version){
		try{
			return context.getPackageManager().getPackageInfo(Define.SDA_PACKAGE, 0).versionCode >= version;
		} catch (PackageManager.NameNotFoundException e){
			return false;
		}
	}
}
