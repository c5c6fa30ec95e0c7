/*
 * Carries the about-page settings between components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order (icon, seven strings, then three
 * flags), because a Parcel holds no field names; a new field must be added at the same position in
 * both. A default-constructed item has null strings, icon 0 and all flags false.
 */
package com.lenovo.lenovoabout.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a caller passes to the about page ("key_about_list"): icon, contact channels, project
 * (channel) name and the variant flags.
 */
public class AboutItem implements Parcelable {
    int icon;
    String email, QQGroup, weibo, weiboURL, weixin, BBS, projectName;
    boolean cmcc, rowVersion, autoUpdate;

    public AboutItem() {
    }

    AboutItem(Parcel in) {
        icon = in.readInt();
        email = in.readString();
        QQGroup = in.readString();
        weibo = in.readString();
        weiboURL = in.readString();
        weixin = in.readString();
        BBS = in.readString();
        projectName = in.readString();
        // Booleans travel as ints 1 and 0 and are read back as true for any non-zero value.
        cmcc = in.readInt() != 0;
        rowVersion = in.readInt() != 0;
        autoUpdate = in.readInt() != 0;
    }

    public int getIcon() { return icon; }
    public String getEmail() { return email; }
    public String getQQGroup() { return QQGroup; }
    public String getWeibo() { return weibo; }
    public String getWeiboURL() { return weiboURL; }
    public String getWeixin() { return weixin; }
    public String getBBS() { return BBS; }
    public String getProjectName() { return projectName; }
    public boolean getCmcc() { return cmcc; }
    public boolean getRowVersion() { return rowVersion; }
    public boolean getAutoUpdate() { return autoUpdate; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(icon);
        out.writeString(email);
        out.writeString(QQGroup);
        out.writeString(weibo);
        out.writeString(weiboURL);
        out.writeString(weixin);
        out.writeString(BBS);
        out.writeString(projectName);
        out.writeInt(cmcc ? 1 : 0);
        out.writeInt(rowVersion ? 1 : 0);
        out.writeInt(autoUpdate ? 1 : 0);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild the object from a Parcel;
     * newArray serves typed arrays of items.
     */
    public static final Creator<AboutItem> CREATOR = new Creator<AboutItem>() {
        @Override
        public AboutItem createFromParcel(Parcel in) {
            return new AboutItem(in);
        }

        @Override
        public AboutItem[] newArray(int size) {
            return new AboutItem[size];
        }
    };
}
