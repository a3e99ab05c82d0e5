/*
 * Carries one download between components as a Parcelable: writeToParcel and the Parcel
 * constructor copy the same eleven fields in the same order, and CREATOR rebuilds the item on the
 * receiving side. The three tag strings start non-null.
 */
package app.media.core.download;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * One download handed to the SharedApi service: the file, its tags and its progress.
 */
public class DownloadItem implements Parcelable {

    public String id;
    public String name;
    public String url;
    public String album = "";
    public String genre = "";
    public String artist = "";
    public int year;
    public int track;
    public int progress;
    public int totalSize;
    public int downloadedSize;

    public DownloadItem() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must go in at
     * the same place in both methods.
     */
    protected DownloadItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        album = in.readString();
        genre = in.readString();
        artist = in.readString();
        year = in.readInt();
        track = in.readInt();
        progress = in.readInt();
        totalSize = in.readInt();
        downloadedSize = in.readInt();
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /**
     * The cover of the same file: its media URL with "files/" turned into "img/".
     */
    public Uri getCoverUrl() {
        // Example: .../files/abc.mp3 becomes .../img/abc.mp3; every occurrence is replaced, and
        // url must be set before this is called.
        return Uri.parse(url.replace("files/", "img/"));
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(name);
        out.writeString(url);
        out.writeString(album);
        out.writeString(genre);
        out.writeString(artist);
        out.writeInt(year);
        out.writeInt(track);
        out.writeInt(progress);
        out.writeInt(totalSize);
        out.writeInt(downloadedSize);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this static field by name to unparcel the item, for example from an Intent
     * extra.
     */
    public static final Creator<DownloadItem> CREATOR = new Creator<DownloadItem>() {
        @Override
        public DownloadItem createFromParcel(Parcel in) {
            return new DownloadItem(in);
        }

        @Override
        public DownloadItem[] newArray(int size) {
            return new DownloadItem[size];
        }
    };
}
