/*
 * Describes one app entry: name, ids, package, download and icon URLs, icon source code, APK md5,
 * size and notification fields. Its state is not an instance field. It lives in a static map keyed
 * by appId that all instances share, and every read or write of that map locks on the map; an id
 * with no entry reads as -1. Custom serialization writes a fixed subset of fields plus the current
 * state, and reading back puts that state into the shared map. Equality and hashing depend only on
 * appId.
 */
package com.zenbenor.icon.bean;

import android.annotation.SuppressLint;

import com.zenbenor.icon.utils.Util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;

public class IconPo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String appName = ""; // 应用名称
	private String downUrl = ""; // 下载地址
	private int appId = 0; // 应用id
	private String packageName = "";
	private String bigImage = ""; // 通知栏大图片
	private String bannerImage = ""; // Banner栏大图片
	private String noti_Des = ""; // 通知notification描述

	private int resId = 0; // 图标资源地址
	private String imageUrl = ""; // 图标url地址
	private int notiCount; // 通知栏通知次数
	private int notiInterval; // 通知间隔天数

	private String Apkmd5 = "";
	private int ImgFromType = 0; // 图片来源，0图片不存在，1读取本地，2下载读取
	// Icon来源 0：默认图标 1：来源于资源文件 2：来源于网络
	private long size = 0; // 单位是字节

	private int viewpos = 0;

	public IconPo(int appId, String packageName, String appName,
			int imgFromType, int resId, String imageUrl, String downUrl,
			String md5) {
		this.appId = appId;
		this.packageName = packageName;
		this.appName = appName;
		this.resId = resId;
		this.imageUrl = imageUrl;
		this.downUrl = downUrl;
		// md5 must not be null here, because calling toLowerCase on null throws
		// NullPointerException. setMD5 stores its argument as given, without lowercasing.
		this.Apkmd5 = md5.toLowerCase();
		this.ImgFromType = imgFromType;
	}

	public IconPo() {

	}

	/**
	 * Only these fields are written, in this exact order. bigImage, bannerImage, noti_Des,
	 * notiCount and notiInterval are not written. After deserialization they are null or 0,
	 * because field initializers of a Serializable class do not run then.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {

		out.writeInt(appId);
		out.writeLong(size);
		out.writeInt(ImgFromType);
		out.writeObject(imageUrl);
		out.writeObject(downUrl);
		out.writeInt(resId);
		out.writeObject(appName);
		out.writeObject(Apkmd5);
		out.writeObject(packageName);
		out.writeInt(viewpos);
		// The state is read from the shared map, not from a field, and is written last. readObject
		// must therefore read it last.
		out.writeInt(getState());
	}

	/**
	 * Reads must follow writeObject's order exactly. Changing one method without the other shifts
	 * every later value.
	 */
	private void readObject(ObjectInputStream in) throws IOException,
			ClassNotFoundException {

		appId = in.readInt();
		size = in.readLong();
		ImgFromType = in.readInt();
		imageUrl = (String) in.readObject();
		downUrl = (String) in.readObject();
		resId = in.readInt();
		appName = (String) in.readObject();
		Apkmd5 = (String) in.readObject();
		packageName = (String) in.readObject();
		viewpos = in.readInt();
		// appId has already been read at this point, so setState stores the state under the right
		// id. That replaces the state seen by every other instance with the same appId.
		setState(in.readInt());
	}

	public String getNoti_Des() {
		return noti_Des;
	}

	public void setNoti_Des(String noti_Des) {
		this.noti_Des = noti_Des;
	}

	public int getViewPos() {
		return viewpos;
	}

	public void setViewPos(int viewpos) {
		this.viewpos = viewpos;
	}

	public int getImgFromType() {
		return ImgFromType;
	}

	public void setImgFromType(int imgFromType) {
		ImgFromType = imgFromType;
	}

	public long getSize() {
		return size;
	}

	public String getFormatSize() {
		return Util.getFormatSize(size);

	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getMD5() {
		return Apkmd5;
	}

	public void setMD5(String md5) {
		this.Apkmd5 = md5;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getBigImage() {
		return bigImage;
	}

	public void setBigImage(String url) {
		bigImage = url;
	}

	public void setNotiCount(int aNotiCount) {
		notiCount = aNotiCount;
	}

	public void setNotiInterval(int aInterval) {
		notiInterval = aInterval;
	}

	public int getNotiCount() {
		return notiCount;
	}

	public int getNotiInterval() {
		return notiInterval;
	}

	public String getAppName() {
		return appName;
	}

	public String getDownloadUrl() {
		return downUrl;
	}

	public int getAppId() {
		return appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public int getResId() {
		return resId;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setDownloadUrl(String downUrl) {
		this.downUrl = downUrl;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setResId(int resId) {
		this.resId = resId;
	}

	public int getState() {
		return getState(appId);
	}

	public void setState(int state) {
		setState(appId, state);
	}

	/**
	 * A single map shared by all IconPo objects, because state belongs to the app id. Two objects
	 * with the same appId read and change the same entry.
	 */
	@SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Integer> s_mapState = new HashMap<Integer, Integer>();

	private static int getState(int appid) {
		synchronized (s_mapState) {
			Integer state = s_mapState.get(appid);
			if (state == null) {
				return -1;
			}
			return state.intValue();
		}
	}

	private static void setState(int appid, int state) {
		synchronized (s_mapState) {
			s_mapState.put(appid, state);
		}
	}

	public boolean isDownloading() {
		int state = getState();
		// States 10, 20 and 30 count as downloading. -1, 0 and any other value do not.
		return (state == 20 || state == 30 || state == 10);
	}

	public void setStateByCalcApp() {
		// Stores calcAppState()'s result, 0 as written, for this app id. After that, getState no
		// longer returns -1 for this id.
		setState(calcAppState());
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}

		if (!(o instanceof IconPo)) {
			return false;
		}
		IconPo po = (IconPo) o;
		// Two entries with the same appId are equal even if every other field differs. hashCode
		// returns appId to match, so hash-based collections treat them as one.
		if (po.appId != appId) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return appId;
	}

	public int calcAppState() {

		return 0;

	}

	public String getBannerImage() {
		return bannerImage;
	}

	public void setBannerImage(String bannerImage) {
		this.bannerImage = bannerImage;
	}
}
