/*
 * Holds one download's progress as an apl id, a total byte count and a downloaded byte count, and
 * carries it across a Parcel. The package-private constructor fills it on the sending side, and
 * CREATOR rebuilds it on the receiving side through the private Parcel constructor. Values are
 * only read through the getters after construction.
 */
package com.ixvano.android.applicationmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * <p>Application Manager download progress class.</p>
 *
 */
public class DcmDownloadProgressInfo implements Parcelable {

    private String mAplId = null;
    /**
     * Both constructors overwrite these -1 initial values, so a caller only sees -1 when it was
     * passed in or parceled.
     */
    private long mBytesTotalSize = -1;
    private long mBytesDownloadedSize = -1;

    DcmDownloadProgressInfo(String aplId, long bytesTotalSize, long bytesDownloadedSize) {
        mAplId = aplId;
        mBytesTotalSize = bytesTotalSize;
        mBytesDownloadedSize = bytesDownloadedSize;
    }

    /**
     * get apl id on hosting server.
     * @return apl id on hosting server.
     */
    public String getAplId() {
        return mAplId;
    }

    /**
     * get total download size , byte.
     * @return total size.
     */
    public long getTotalSize() {
        return mBytesTotalSize;
    }

    /**
     * get downloaded size, byte.
     * @return current downloaded size.
     */
    public long getDownloadedSize() {
        return mBytesDownloadedSize;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads must follow writeToParcel's order (string, long, long); reordering either side would
     * swap total and downloaded sizes.
     */
    private DcmDownloadProgressInfo(Parcel source) {
        this.mAplId = source.readString();
        this.mBytesTotalSize = source.readLong();
        this.mBytesDownloadedSize = source.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mAplId);
        dest.writeLong(this.mBytesTotalSize);
        dest.writeLong(this.mBytesDownloadedSize);
    }

    public static final Parcelable.Creator<DcmDownloadProgressInfo> CREATOR
        = new Parcelable.Creator<DcmDownloadProgressInfo>() {
        @Override
        public DcmDownloadProgressInfo createFromParcel(Parcel source) {
            // Delegates to the private constructor, which is reachable only through this creator.
            return new DcmDownloadProgressInfo(source);
        }

        @Override
        public DcmDownloadProgressInfo[] newArray(int size) {
            return new DcmDownloadProgressInfo[size];
        }
    };

}
