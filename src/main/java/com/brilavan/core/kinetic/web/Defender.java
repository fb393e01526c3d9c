/*
 * A Parcelable bundle of notification, open and install settings together with the title, message,
 * link and banner used for a push or download entry. The no-arg constructor keeps the field
 * defaults, and callers fill in the public fields directly. writeToParcel and the one-argument
 * constructor use the same field order, so an instance can pass through an Intent or Bundle. The
 * two-argument constructor reads a layout that has no param string.
 */
package com.brilavan.core.kinetic.web;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable push and download entry
 *
 */
public class Defender implements Parcelable {
	// Notification types
	public static final int NOTI_TYPE_DIRECT = 0;
	public static final int NOTI_TYPE_DEFAULT = 1;
	public static final int NOTI_TYPE_BANNER = 2;
	public static final int NOTI_TYPE_PUBLIC = 3;

	// Open types
	public static final int OPEN_TYPE_DOWNLOAD = 0;
	/**
	 * Both constants are 0, so a stored openType of 0 matches either one.
	 */
	public static final int OPEN_TYPE_DEFAULT = 0;
	public static final int OPEN_TYPE_WEBVIEW = 1;
	public static final int OPEN_TYPE_ACTIVITY = 2;
	public static final int OPEN_TYPE_OTHER = 3;

	public static final int OPEN_TYPE_SELF = 4;

	// Install types
	public static final int INSTALL_TYPE_NOON = 0;
	public static final int INSTALL_TYPE_DEFAULT = 1;
	public static final int INSTALL_TYPE_ALWLAYS = 2;

	/**
	 * It is always written and read as a string, never parsed here.
	 */
	public String mCmd = "0";
	// polling interval
	public int interval = 0;
	// notification type
	public int notiType = NOTI_TYPE_DEFAULT;
	// the style of open
	public int openType = OPEN_TYPE_DEFAULT;
	// install type
	public int installType = INSTALL_TYPE_DEFAULT;
	// Show progress
	public int showProgress = 1;
	public String tip = "您来新消息了";
	// title
	public String title = "";
	// message
	public String message = "";
	// url
	public String linkUrl = null;
	// banner image
	public Bitmap banner = null;
	public String bannerUrl = null;

	public String param;
	//是否需要参数
	public int needParam = 1;

	/**
	 * Android uses this to rebuild instances from a parcel; it delegates to the one-argument
	 * constructor.
	 */
	public static final Creator<Defender> CREATOR = new Creator<Defender>() {
		@Override
		public Defender createFromParcel(Parcel in) {
			return new Defender(in);
		}

		@Override
		public Defender[] newArray(int size) {
			return new Defender[size];
		}
	};

	//Construction method
	public Defender(){

	}

	/**
	 * Reads a Defender written by writeToParcel
	 */
	public Defender(Parcel in) {
        // Reads must follow writeToParcel's order exactly; a swapped or missing read shifts every
        // later field.
        mCmd = in.readString();
        tip = in.readString();
        interval = in.readInt();
        notiType = in.readInt();
        openType = in.readInt();
        showProgress = in.readInt();
        installType = in.readInt();
        title = in.readString();
        message = in.readString();
        linkUrl = in.readString();
        param = in.readString();
        bannerUrl = in.readString();
        banner = in.readParcelable(Bitmap.class.getClassLoader());
		needParam = in.readInt();
    }

	/**
	 * Reads the layout without param
	 */
	public Defender(Parcel in, byte unused) {
        // This layout skips param between linkUrl and bannerUrl. Using it on data from
        // writeToParcel would misalign bannerUrl, banner and needParam.
        mCmd = in.readString();
        tip = in.readString();
        interval = in.readInt();
        notiType = in.readInt();
        openType = in.readInt();
        showProgress = in.readInt();
        installType = in.readInt();
        title = in.readString();
        message = in.readString();
        linkUrl = in.readString();
        bannerUrl = in.readString();
        // A null loader makes Parcel use its default class loader to rebuild the Bitmap.
        banner = in.readParcelable(null);
		needParam = in.readInt();
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mCmd);
        dest.writeString(tip);
        dest.writeInt(interval);
        dest.writeInt(notiType);
        dest.writeInt(openType);
        dest.writeInt(showProgress);
        dest.writeInt(installType);
        dest.writeString(title);
        dest.writeString(message);
        dest.writeString(linkUrl);
        dest.writeString(param);
        dest.writeString(bannerUrl);
        // A null banner is allowed; it is written as a null marker and read back as null.
        dest.writeParcelable(banner, 0);
		// needParam is written last, after the banner, so both constructors read it last.
		dest.writeInt(needParam);
	}

}
