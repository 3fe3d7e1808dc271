/*
 * Holds one app's configuration as plain string fields with getters and setters, for example the
 * app id that ValuesManager reads through getAppId. The two certificate flags are stored as
 * strings and become booleans only when hasVerifyServerCertificate or hasVerifyClientCertificate
 * is called. Apart from getDebugTime, which maps null to "", every getter returns its field as
 * stored.
 */
package com.peldelia.emp.client.manager.config;

public class AppConfig {
	
	private String appId = null;
	private String appName = null;
	private String description = null;	
	private String date = null;	
	private String homepage = null;
	private String icon = null;
	private String minClientVersion = null;
	private String appVersion = null;
	private String updateTime = null;	
	private String patchVersion = null;
	private String patchUpdateTime = null;	
	/**
	 * Starts as "" rather than null, so getTheme returns "" until setTheme is called.
	 */
	private String theme = "";
	private String debugTime = null;
	
	/**
	 * The "true" default makes hasVerifyServerCertificate return true on a new instance until the
	 * setter replaces it.
	 */
	private String verifyServerCertificate = "true";//是否需要验证服务器证书
	private String serverCertificateFile = null;	//服务器证书路径
	/**
	 * Defaults to null, which hasVerifyClientCertificate reads as false.
	 */
	private String verifyClientCertificate = null;	//是否需要验证客户端证书
	private String clientCertificateFile = null;	//客户端证书路径
	private String clientAuthPassword = null;		//客户端证书密码
	
	public String getAppId() {
		return appId;
	}
	public String getAppName() {
		return appName;
	}
	public String getAppVersion() {
		return appVersion;
	}
	public String getClientAuthPassword() {
		return clientAuthPassword;
	}
	public String getClientCertificateFile() {
		return clientCertificateFile;
	}
	public String getDate() {
		return date;
	}
	public String getDebugTime() {
		// Turns an unset value into "", so callers get a non-null string.
		if(debugTime == null){
			return "";
		}
		return debugTime;
	}
	public String getDescription() {
		return description;
	}
	public String getHomepage() {
		return homepage;
	}
	public String getIcon() {
		return icon;
	}
	public String getMinClientVersion() {
		return minClientVersion;
	}
	public String getPatchUpdateTime() {
		return patchUpdateTime;
	}
	public String getPatchVersion() {
		return patchVersion;
	}
	public String getServerCertificateFile() {
		return serverCertificateFile;
	}
	public String getTheme() {
		return theme;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public boolean hasVerifyClientCertificate() {
		// Boolean.parseBoolean is true only for "true" in any case. For example, "TRUE" gives true,
		// while "1", "yes" and null give false.
		return Boolean.parseBoolean(verifyClientCertificate);
	}
	/**
	 * Returns true on a new instance because of the "true" default. It returns false once the
	 * field is set to null or to any string other than a case-insensitive "true".
	 */
	public boolean hasVerifyServerCertificate() {
		return Boolean.parseBoolean(verifyServerCertificate);
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}
	public void setClientAuthPassword(String clientAuthPassword) {
		this.clientAuthPassword = clientAuthPassword;
	}
	public void setClientCertificateFile(String clientCertificateFile) {
		this.clientCertificateFile = clientCertificateFile;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setDebugTime(String debugTime) {
		this.debugTime = debugTime;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setMinClientVersion(String minClientVersion) {
		this.minClientVersion = minClientVersion;
	}
	public void setPatchUpdateTime(String patchUpdateTime) {
		this.patchUpdateTime = patchUpdateTime;
	}
	public void setPatchVersion(String patchVersion) {
		this.patchVersion = patchVersion;
	}
	public void setServerCertificateFile(String serverCertificateFile) {
		this.serverCertificateFile = serverCertificateFile;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	public void setVerifyClientCertificate(String verifyClientCertificate) {
		this.verifyClientCertificate = verifyClientCertificate;
	}
	/**
	 * Passing null replaces the "true" default, and parseBoolean(null) is false, so server
	 * verification turns off.
	 */
	public void setVerifyServerCertificate(String verifyServerCertificate) {
		this.verifyServerCertificate = verifyServerCertificate;
	}
}
