/*
 * Account, device and client fields of a player, serialised by toString into 15 tab-separated
 * columns that Logger puts first after the leading 0. Fields are public and are set directly or
 * through the all-fields constructor. A default instance gives zeros and the zero-epoch date, so
 * the column count stays fixed.
 */
package com.dorvafen.bi.sdk;

public class UserInfo{

	public  boolean isTest;
	public  String account;
	public  long firstIn;
	public  int gender;
	public  String birth;
	public  String email;
	public  String userSource1;
	public  String userSource2;
	public  String userIp;
	public  String deviceId;
	public  String deviceType;
	public  String gameName;
	public  String clientRegion;
	public  String clientChannel;
	public  String clientVersion;
	

	public UserInfo(){

	}

	public UserInfo(boolean isTest, String account, long firstIn, int gender,
			String birth, String email, String userSource1, String userSource2,
			String userIp, String deviceId, String deviceType, String gameName,
			String clientRegion, String clientChannel, String clientVersion) {
		super();
		this.isTest = isTest;
		this.account = account;
		this.firstIn = firstIn;
		this.gender = gender;
		this.birth = birth;
		this.email = email;
		this.userSource1 = userSource1;
		this.userSource2 = userSource2;
		this.userIp = userIp;
		this.deviceId = deviceId;
		this.deviceType = deviceType;
		this.gameName = gameName;
		this.clientRegion = clientRegion;
		this.clientChannel = clientChannel;
		this.clientVersion = clientVersion;
	}

	/**
	 * isTest prints as 1 or 0, firstIn as a local date-time, and null strings as 0; only the last
	 * field has no trailing tab, because Logger appends the separator.
	 */
	public String toString() {

		
		return Utils.Object2String(isTest)
				+ Utils.Object2String(account)
				+ Utils.Object2String(firstIn, "timestamp")
				+ Utils.Object2String(gender)
				+ Utils.Object2String(birth)
				+ Utils.Object2String(email)
				+ Utils.Object2String(userSource1)
				+ Utils.Object2String(userSource2)
				+ Utils.Object2String(userIp)
				+ Utils.Object2String(deviceId)
				+ Utils.Object2String(deviceType)
				+ Utils.Object2String(gameName)
				+ Utils.Object2String(clientRegion)
				+ Utils.Object2String(clientChannel)
				+ Utils.Object2String(clientVersion, false);
	}


}
