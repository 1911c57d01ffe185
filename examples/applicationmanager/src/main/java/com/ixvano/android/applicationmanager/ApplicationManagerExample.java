/*
 * Runs the same Parcel round trip as a program that prints its results. main hands the class to
 * JUnitCore, so the @Test method runs under Robolectric's runner. Two application infos and then
 * two download progress infos are written into one parcel and read back in that same order. Each
 * CREATOR reads from the current position, so the reads must follow the order of the writes.
 */
package com.ixvano.android.applicationmanager;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Example: the service side writes application and download infos into a Parcel, the client
 * side reads them back through CREATOR. Runs under Robolectric (the Android host).
 */
@RunWith(RobolectricTestRunner.class)
public class ApplicationManagerExample implements DcmApplicationManagerConstants {

    public static void main(String[] args) {
        // JUnitCore.main runs the tests and then exits the process with a status that reflects
        // whether they passed.
        JUnitCore.main(ApplicationManagerExample.class.getName());
    }

    @Test
    public void run() {
        Parcel parcel = Parcel.obtain();
        new DcmApplicationInfo("com.example.mail", 31, HOSTING_MANAGE, "A0001", UPDATE_ARBITRARY,
                STATUS_DOWNLOADING, true).writeToParcel(parcel, 0);
        new DcmApplicationInfo("com.example.news", 0, HOSTING_NONE, null, UPDATE_NONE,
                STATUS_NONE, false).writeToParcel(parcel, 0);
        new DcmDownloadProgressInfo("A0001", 2048000L, 512000L).writeToParcel(parcel, 0);
        new DcmDownloadProgressInfo("A0002", 4096L, 4096L).writeToParcel(parcel, 0);
        // The position is rewound so the reads start with the first application info.
        parcel.setDataPosition(0);

        // newArray only makes an empty array of two slots, and the loop fills them. Two matches
        // the number of application infos written above.
        DcmApplicationInfo[] infos = DcmApplicationInfo.CREATOR.newArray(2);
        for (int i = 0; i < infos.length; i++) {
            DcmApplicationInfo info = infos[i] = DcmApplicationInfo.CREATOR.createFromParcel(parcel);
            System.out.println("DcmApplicationInfo: package=" + info.getPackageName()
                    + " installed=" + info.isInstalled() + " versionCode=" + info.getVersionCode()
                    + " hostingType=" + info.getHostingType() + " aplId=" + info.getAplId()
                    + " updateFlag=" + info.getUpdateFlag() + " status=" + info.getStatus());
        }
        // The count of 2 matches the two progress infos written after the application infos, which
        // the loop above has already read past.
        for (int i = 0; i < 2; i++) {
            DcmDownloadProgressInfo progress = DcmDownloadProgressInfo.CREATOR.createFromParcel(parcel);
            System.out.println("DcmDownloadProgressInfo: aplId=" + progress.getAplId()
                    + " total=" + progress.getTotalSize()
                    + " downloaded=" + progress.getDownloadedSize());
        }
        parcel.recycle();
    }
}
