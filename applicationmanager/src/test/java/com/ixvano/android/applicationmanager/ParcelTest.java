/*
 * Checks that DcmApplicationInfo and DcmDownloadProgressInfo come back from an Android Parcel with
 * the same field values they were written with, running under Robolectric. Two application infos
 * are written back to back into one parcel, the position is rewound, and both are read back
 * through CREATOR in the same order. This also checks that each object's read uses up exactly the
 * data its write produced. The constants come from the implemented DcmApplicationManagerConstants
 * interface.
 */
package com.ixvano.android.applicationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelTest implements DcmApplicationManagerConstants {

    @Test
    public void applicationInfoCrossesParcel() {
        Parcel parcel = Parcel.obtain();
        new DcmApplicationInfo("com.example.a", 12, HOSTING_MANAGE, "apl-1", UPDATE_FORCE,
                STATUS_DOWNLOADING, true).writeToParcel(parcel, 0);
        new DcmApplicationInfo("com.example.b", 0, HOSTING_NONE, null, UPDATE_NONE,
                STATUS_NONE, false).writeToParcel(parcel, 0);
        // The writes leave the position at the end of the data, so reading starts only after
        // rewinding to 0.
        parcel.setDataPosition(0);

        DcmApplicationInfo first = DcmApplicationInfo.CREATOR.createFromParcel(parcel);
        // This read starts where the first one stopped, so if createFromParcel read a different
        // number of fields than writeToParcel wrote, the second object's fields would be shifted
        // and the asserts on it would fail.
        DcmApplicationInfo second = DcmApplicationInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("com.example.a", first.getPackageName());
        assertTrue(first.isInstalled());
        assertEquals(12, first.getVersionCode());
        assertEquals(HOSTING_MANAGE, first.getHostingType());
        assertEquals("apl-1", first.getAplId());
        assertEquals(UPDATE_FORCE, first.getUpdateFlag());
        assertEquals(STATUS_DOWNLOADING, first.getStatus());
        assertEquals("com.example.b", second.getPackageName());
        assertFalse(second.isInstalled());
        // A null aplId must come back as null, not as an empty string.
        assertEquals(null, second.getAplId());
        assertEquals(STATUS_NONE, second.getStatus());
        assertEquals(3, DcmApplicationInfo.CREATOR.newArray(3).length);
    }

    @Test
    public void downloadProgressCrossesParcel() {
        Parcel parcel = Parcel.obtain();
        // 5000000000 is larger than the int maximum of 2147483647, so the total size only survives
        // if it is written and read as a long.
        new DcmDownloadProgressInfo("apl-2", 5000000000L, 1234L).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);

        DcmDownloadProgressInfo info = DcmDownloadProgressInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals("apl-2", info.getAplId());
        assertEquals(5000000000L, info.getTotalSize());
        assertEquals(1234L, info.getDownloadedSize());
        assertEquals(2, DcmDownloadProgressInfo.CREATOR.newArray(2).length);
    }
}
