/*
 * Audio item data that can be passed between Android components as a Parcelable; writeToParcel
 * flattens the nine fields and CREATOR rebuilds them through the Parcel constructor.
 */
package efc.net.efcspace.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class Audio implements Parcelable {
    public String audioUrl;
    public String timeString;
    public String duration;
    public int id;
    public String listImageUrl1;
    public int readNum;
    public String source;
    public String title;
    public int isCollection;

    /**
     * Reads in exactly the order writeToParcel writes; a Parcel carries no field names, so a
     * change on one side only shifts every later value.
     */
    protected Audio(Parcel in) {
        audioUrl = in.readString();
        timeString = in.readString();
        duration = in.readString();
        id = in.readInt();
        listImageUrl1 = in.readString();
        readNum = in.readInt();
        source = in.readString();
        title = in.readString();
        isCollection = in.readInt();
    }

    /**
     * Android finds this field by name to rebuild instances; it must stay public, static, final
     * and named CREATOR.
     */
    public static final Creator<Audio> CREATOR = new Creator<Audio>() {
        @Override
        public Audio createFromParcel(Parcel in) {
            return new Audio(in);
        }

        @Override
        public Audio[] newArray(int size) {
            return new Audio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(audioUrl);
        dest.writeString(timeString);
        dest.writeString(duration);
        dest.writeInt(id);
        dest.writeString(listImageUrl1);
        dest.writeInt(readNum);
        dest.writeString(source);
        dest.writeString(title);
        dest.writeInt(isCollection);
    }
}
