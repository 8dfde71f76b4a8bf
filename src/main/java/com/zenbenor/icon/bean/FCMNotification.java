/*
 * Plain data holder for one push notification. It holds an id, title and message, banner,
 * big-image and link URLs, and a package name to start. It also holds scheduling values: start
 * hour, install day, interval in days and hours, maximum and current notification counts, and the
 * last notification time in milliseconds. The class only stores and returns these values; it
 * applies no rule to them. toString prints every field for logging.
 */
package com.zenbenor.icon.bean;

public class FCMNotification {
	private int notificationId; // 通知唯一id
	private String title; // 通知标题
	private String message; // 通知内容
	private String bannerImageUrl; // Banner图片
	private String bigImageUrl; // 通知栏大图片
	private String linkUrl; // 点击跳转
	private String packageName; // 启动包名
	private int startHour; // 匹配开始时间，
	private int installDay; // 用户样本采集期
	private int intervalDay; // 间隔天数
	private int intervalHour; // 间隔小时数
	private int maxNotiCount; // 最大通知次数
	/**
	 * Nothing here ties curNotiCount to maxNotiCount, so any limit on notifications has to be
	 * checked by the code that reads both.
	 */
	private int curNotiCount; // 当前通知次数
	private long lastNotiTime; // 最后通知时间(毫秒)

	/**
	 * Every String field starts as "" rather than null, so callers can compare or concatenate them
	 * without a null check until a setter stores null. The int and long fields start at 0.
	 */
	public FCMNotification() {
		this.title = "";
		this.message = "";
		this.bannerImageUrl = "";
		this.bigImageUrl = "";
		this.linkUrl = "";
		this.packageName = "";
	}

	public int getNotificationId() {
		return notificationId;
	}

	public void setNotificationId(int notificationId) {
		this.notificationId = notificationId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getBannerImageUrl() {
		return bannerImageUrl;
	}

	public void setBannerImageUrl(String bannerImageUrl) {
		this.bannerImageUrl = bannerImageUrl;
	}

	public String getBigImageUrl() {
		return bigImageUrl;
	}

	public void setBigImageUrl(String bigImageUrl) {
		this.bigImageUrl = bigImageUrl;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getMaxNotiCount() {
		return maxNotiCount;
	}

	/**
	 * The parameter is named notiCount, but this sets the maximum count. The current count is set
	 * only by setCurNotiCount.
	 */
	public void setMaxNotiCount(int notiCount) {
		this.maxNotiCount = notiCount;
	}

	public int getCurNotiCount() {
		return curNotiCount;
	}

	public void setCurNotiCount(int notiCount) {
		this.curNotiCount = notiCount;
	}

	public long getLastNotiTime() {
		return lastNotiTime;
	}

	public void setLastNotiTime(long lastNotiTime) {
		this.lastNotiTime = lastNotiTime;
	}

	public int getIntervalDay() {
		return intervalDay;
	}

	/**
	 * Both interval setters take a parameter called notifyInterval. This one stores days and
	 * setIntervalHour stores hours, in separate fields.
	 */
	public void setIntervalDay(int notifyInterval) {
		this.intervalDay = notifyInterval;
	}

	public int getIntervalHour() {
		return intervalHour;
	}

	public void setIntervalHour(int notifyInterval) {
		this.intervalHour = notifyInterval;
	}

	public int getInstallDay() {
		return installDay;
	}

	public void setInstallDay(int installDay) {
		this.installDay = installDay;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes. lastNotiTime is printed as raw milliseconds.
		return "FCMNotification{" + "notificationId=" + notificationId
				+ ", title='" + title + '\'' + ", message='" + message + '\''
				+ ", bannerImageUrl='" + bannerImageUrl + '\''
				+ ", bigImageUrl='" + bigImageUrl + '\'' + ", linkUrl='"
				+ linkUrl + '\'' + ", packageName='" + packageName + '\''
				+ ", startHour=" + startHour + ", installDay=" + installDay
				+ ", intervalDay=" + intervalDay + ", intervalHour="
				+ intervalHour + ", maxNotiCount=" + maxNotiCount
				+ ", curNotiCount=" + curNotiCount + ", lastNotiTime="
				+ lastNotiTime + '}';
	}
}
