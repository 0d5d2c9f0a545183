/*
 * Channel data that can be passed between Android components as a Parcelable; its only constructor
 * reads a Parcel, so writeToParcel and that constructor must mirror each other.
 */
package efc.net.efcspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Channel implements Parcelable {
    public int id;
    public String channelName;
    public int channelType;
    public int articleSum;
    public int status;
    public int sort;
    public String remarks;
    public long createTime;
    public int isDelete;
    public int isLocate;

    /**
     * Being the only declared constructor, it means new Channel() without a Parcel does not
     * compile.
     */
    public Channel(Parcel in) {
        id = in.readInt();
        channelName = in.readString();
        channelType = in.readInt();
        articleSum = in.readInt();
        status = in.readInt();
        sort = in.readInt();
        remarks = in.readString();
        // createTime is the only long, read with readLong to match writeLong; an int read here
        // would misalign the two fields after it.
        createTime = in.readLong();
        isDelete = in.readInt();
        isLocate = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild Channel objects, and newArray sizes arrays for
     * bulk reads.
     */
    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel in) {
            return new Channel(in);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(channelName);
        dest.writeInt(channelType);
        dest.writeInt(articleSum);
        dest.writeInt(status);
        dest.writeInt(sort);
        dest.writeString(remarks);
        dest.writeLong(createTime);
        dest.writeInt(isDelete);
        dest.writeInt(isLocate);
    }
}
