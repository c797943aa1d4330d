/*
 * Integer codes for the kinds of analytics event that callers pass as the type argument to
 * Logger.log. The code becomes the first column after the role fields in the tab-separated row,
 * and the "eventType" header on the Flume event.
 */
package com.dorvafen.bi.sdk;

public class EventType {
	/**
	 * Codes start at 1. Logger's periodic status report sends type 0, which has no constant here.
	 */
	public static final int Download          = 1;  	//下载   	
	public static final int Install      	  = 2;		//安装
	public static final int Activation        = 3;    //激活	
	
	public static final int AccountRegister   = 4;  	//账号注册		
	public static final int AccountLogin      = 5;  	//账号登录    
	public static final int AccountLogout     = 6;  	//账号登出 

	public static final int PayCenter         = 7;		//支付中心  
	public static final int RoleCreate        = 8;     //角色创建		
	public static final int RoleEnter         = 9;  	//进入游戏       
	public static final int RoleQuit          = 10;		//退出游戏 

	public static final int Pay               = 11;  	//充值
	public static final int PropChange        = 12;  	//道具变化
	public static final int PropRemain        = 13;  	//道具存量
	public static final int Guide             = 14;  	//新手流程	
	public static final int CurrencyChange    = 15;  	//金币变化
	public static final int Online            = 16;  	//在线时长上报	
    public static final int RoleDel           = 17;  	//删除角色
	public static final int CurrencyRemain    = 18;  	//玩家背包金币
	
	public static final int GameAccountReg    = 19;  	//游戏账号注册
	public static final int GameAccountLogin  = 20;  	//游戏账号登录	
	public static final int Act               = 21; 	//活动参与
	
	public static final int GoldChange        = 22; 	//金币变化

}
