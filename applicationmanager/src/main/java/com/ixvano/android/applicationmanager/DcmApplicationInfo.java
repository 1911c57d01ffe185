package com.ixvano.android.applicationmanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 
 * <p>Application Manager apl info class.</p>
 *
 */
public class DcmApplicationInfo implements DcmApplicationManagerConstants, Parcelable {

    private String mPackageName = null;
    private boolean mInstalled = false;
    private int mVersionCode = 0;
    private int mHostingType = HOSTING_UNKNOWN;
    private String mAplId = null;
    private int mUpdateFlag = 0;
    private int mStatus = 0;

    /**
     * Package-private, so other code gets instances from this package or by unparceling through
     * CREATOR.
     */
    DcmApplicationInfo(String pkgName, int verCode, int hosting,
            String aplId, int updateFlag, int status, boolean isInstalled) {
        mPackageName = pkgName;
        mVersionCode = verCode;
        mHostingType = hosting;
        mAplId = aplId;
        mUpdateFlag = updateFlag;
        mStatus = status;
        mInstalled = isInstalled;
    }

    /**
     * get package name.
     * <p>
     * @return package name;
     */
    public final String getPackageName() {
        return mPackageName;
    }

    /**
     * get package installed or not.
     * <p>
     * @return  true installed.
     */
    public final boolean isInstalled() {
        return mInstalled;
    }

    /**
     * get package version code.
     * <p>
     * @return package version code, 0:none.
     */
    public final int getVersionCode() {
        return mVersionCode;
    }

    /**
     * get apl hosting type. -1:HOSTING_UNKNOWN, 0:HOSTING_NONE, 1:HOSTING_MANAGE
     * <p>
     * @return apl hosting type.
     */
    public final int getHostingType() {
        return mHostingType;
    }

    /**
     * get apl_id on hosting server.
     * <p>
     * @return apl_id on hosting server.
     */
    public final String getAplId() {
        return mAplId;
    }

    /**
     * get installed apl update force flag.
     * <p>
     * 0:UPDATE_NONE, 1:UPDATE_ARBITRARY, 2:UPDATE_FORCE, -1:UPDATE_UNKNOWN.
     * @return integer.
     */
    public final int getUpdateFlag() {
        return mUpdateFlag;
    }

    /**
     * get hosting download install status.
     * <p>
     * @return STATUS_NONE,STATUS_DOWNLOAD_WAIT,STATUS_DOWNLOADING,
     *          STATUS_INSTALL_WAIT,STATUS_INSTALLING.
     */
    public final int getStatus() {
        return mStatus;
    }

    @Override
    public final int describeContents() {
        // No file descriptors are written, so the content flags stay 0.
        return 0;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding, removing or reordering
     * a field must change both, or every later value is read from the wrong slot.
     */
    private DcmApplicationInfo(Parcel source) {
        this.mPackageName = source.readString();
        // The flag travels as an int, and only 1 reads back as true, so any other value becomes
        // false.
        this.mInstalled = source.readInt() == 1;
        this.mVersionCode = source.readInt();
        this.mHostingType = source.readInt();
        this.mAplId = source.readString();
        this.mUpdateFlag = source.readInt();
        this.mStatus = source.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int parcelableFlags) {
        dest.writeString(this.mPackageName);
        // Written as 1 or 0 to match the read in the Parcel constructor.
        dest.writeInt(this.mInstalled ? 1 : 0);
        dest.writeInt(this.mVersionCode);
        dest.writeInt(this.mHostingType);
        dest.writeString(this.mAplId);
        dest.writeInt(this.mUpdateFlag);
        dest.writeInt(this.mStatus);
    }

    public static final Parcelable.Creator<DcmApplicationInfo> CREATOR
        = new Parcelable.Creator<DcmApplicationInfo>() {
        @Override
        public DcmApplicationInfo createFromParcel(Parcel source) {
            return new DcmApplicationInfo(source);
        }

        @Override
        public DcmApplicationInfo[] newArray(int size) {
            return new DcmApplicationInfo[size];
        }
    };

}
