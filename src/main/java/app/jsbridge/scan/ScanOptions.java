/*
 * Holds four boolean scanner settings that can travel inside an Intent as a Parcelable. Each
 * setting is stored as one byte, 1 for true and 0 for false.
 */
package app.jsbridge.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class ScanOptions implements Parcelable {
    /**闪光灯*/
    public boolean flashLight;
    /**照片*/
    public boolean photoAlbum;
    public boolean autoFocus;
    public boolean beepOnScan ;

    /**
     * Reads the bytes in the same order writeToParcel writes them: flashLight, photoAlbum,
     * autoFocus, beepOnScan. Changing the order on one side only would swap settings. Any nonzero
     * byte reads as true.
     */
    public ScanOptions(Parcel in) {
        flashLight = in.readByte() != 0;
        photoAlbum = in.readByte() != 0;
        autoFocus = in.readByte() != 0;
        beepOnScan = in.readByte() != 0;
    }

    public static final Creator<ScanOptions> CREATOR = new Creator<ScanOptions>() {
        @Override
        public ScanOptions createFromParcel(Parcel in) {
            return new ScanOptions(in);
        }

        @Override
        public ScanOptions[] newArray(int size) {
            return new ScanOptions[size];
        }
    };

    public ScanOptions(boolean flashLight, boolean photoAlbum, boolean autoFocus, boolean beepOnScan) {
        this.flashLight = flashLight;
        this.photoAlbum = photoAlbum;
        this.autoFocus = autoFocus;
        this.beepOnScan = beepOnScan;
    }

    @Override
    public int describeContents() {
        // Zero means the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (flashLight ? 1 : 0));
        dest.writeByte((byte) (photoAlbum ? 1 : 0));
        dest.writeByte((byte) (autoFocus ? 1 : 0));
        dest.writeByte((byte) (beepOnScan ? 1 : 0));
    }
}
