/*
 * Role-level fields of a player, serialised by toString into a fixed block of 14 tab-separated
 * columns that Logger places between the user block and the event type. Fields are public and are
 * set directly or through the all-fields constructor. A default instance still yields 14 columns,
 * so rows keep their shape when no role is known.
 */
package com.dorvafen.bi.sdk;

public class RoleInfo {

	public int serverId;
	public String roleId;
	public long createTime;
	public int roleLevel;
	public int vipLevel;
	public int totalPay;
	public int moneyCoin;
	public int freeMoneyCoin;
	public long gameCoin;
	public int gameProcess;
	public Object reserve1;
	public Object reserve2;
	public Object reserve3;
	public Object reserve4;

	public RoleInfo() {

	}

	public RoleInfo(int serverId, String roleId, long createTime, int roleLevel,
			int vipLevel, int totalPay, int moneyCoin, int freeMoneyCoin,
			long gameCoin, int gameProcess, Object reserve1, Object reserve2,
			Object reserve3, Object reserve4) {
		super();
		this.serverId = serverId;
		this.roleId = roleId;
		this.createTime = createTime;
		this.roleLevel = roleLevel;
		this.vipLevel = vipLevel;
		this.totalPay = totalPay;
		this.moneyCoin = moneyCoin;
		this.freeMoneyCoin = freeMoneyCoin;
		this.gameCoin = gameCoin;
		this.gameProcess = gameProcess;
		this.reserve1 = reserve1;
		this.reserve2 = reserve2;
		this.reserve3 = reserve3;
		this.reserve4 = reserve4;
	}

	/**
	 * Each field except the last carries a trailing tab, and Logger adds the separator after the
	 * block. createTime is printed as a local date-time, and null roleId or reserve values become
	 * 0.
	 */
	public String toString() {

		return Utils.Object2String(serverId) + Utils.Object2String(roleId)
				+ Utils.Object2String(createTime, "timestamp")
				+ Utils.Object2String(roleLevel)
				+ Utils.Object2String(vipLevel) + Utils.Object2String(totalPay)
				+ Utils.Object2String(moneyCoin)
				+ Utils.Object2String(freeMoneyCoin)
				+ Utils.Object2String(gameCoin)
				+ Utils.Object2String(gameProcess)
				+ Utils.Object2String(reserve1) 
				+ Utils.Object2String(reserve2)
				+ Utils.Object2String(reserve3) 
				+ Utils.Object2String(reserve4,false);
	}

}
