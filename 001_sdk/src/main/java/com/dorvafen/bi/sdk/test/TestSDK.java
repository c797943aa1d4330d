/*
 * Replays rows from database tables as SDK log events. main starts the Logger and registers a
 * listener. It loads account and role rows into in-memory maps, then for each event type scans one
 * table and logs every row. Each log call gets a RoleId from getId that keeps a reference to the
 * live ResultSet. The listener reads extra columns through that reference, so those reads see
 * whatever row the cursor is on when the listener runs. The listener also mutates the cached
 * UserInfo and RoleInfo objects, or shared default objects, so values carry over between events.
 */
package com.dorvafen.bi.sdk.test;

import com.dorvafen.bi.sdk.EventType;
import com.dorvafen.bi.sdk.IEventListener;
import com.dorvafen.bi.sdk.Logger;
import com.dorvafen.bi.sdk.RoleInfo;
import com.dorvafen.bi.sdk.UserInfo;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class TestSDK {
	/**
	 * Each scanned row is logged this many times in insertEvent, and the value also scales the
	 * pause threshold there.
	 */
	private static final int ratio = 1;//倍率	
	/**
	 * Passed to setPutInterval once the account-register rows are logged, so only the events
	 * logged after that use it.
	 */
	private static final int logCount = 100;
	/**
	 * Milliseconds slept after each row loaded by initUserInfos and initRoleInfos.
	 */
	private static final int sleepTime = 1;
	/**
	 * Keyed by account, filled by initUserInfos.
	 */
	private Map<String,UserInfo> userInfos;
	/**
	 * Outer key is the server number 1 or 2; the inner key is the numeric role id from role_basic.
	 */
	private Map<Integer, HashMap<Integer,RoleInfo>> roleInfos;
	/**
	 * Single instance returned for every unknown role; each fallback overwrites its serverId and
	 * roleId, so an earlier returned reference sees later values.
	 */
	private RoleInfo defaultRole;
	private UserInfo defaultUser;
	
	TestSDK(){
		userInfos = new HashMap<String,UserInfo>();
		roleInfos = new HashMap<Integer,HashMap<Integer,RoleInfo>>();
		defaultRole = new RoleInfo();
		defaultUser = new UserInfo();
	}
	
	public static void main(final String[] args)  throws InterruptedException, SQLException, ClassNotFoundException {
		
		final TestSDK myApp = new TestSDK();
		long startTime=System.nanoTime();  
		System.out.println("begin init !");
			
		// If init fails, the Logger is finished and main returns before any database work.
		try {
			Logger.getInstance().init("33");
		} catch (Exception e1) {
			e1.printStackTrace();
			Logger.getInstance().fini();
			return;
		}	
		Logger.getInstance().setEventListener(new IEventListener() {
			
			@Override
			public UserInfo getUserInfo(Object id) {
				// The cast relies on every id passed to log being a RoleId built by getId.
				RoleId roleId = (RoleId)id;
				UserInfo userInfo = myApp.userInfos.get(roleId.account);
				// An unknown account gets the shared default with only account set; no row columns
				// are read.
				if(userInfo==null){
					myApp.defaultUser.account=roleId.account;
					return myApp.defaultUser;
				}
				// Which columns are copied depends on the event type; other types return the
				// cached object unchanged. Writes persist in the map for later events of the same
				// account.
				try {
				if(roleId.type==EventType.AccountRegister){
					userInfo.deviceId=roleId.rs.getString("device_uuid");
				}else
				if(roleId.type==EventType.AccountLogin){
					userInfo.deviceId=roleId.rs.getString("device_uuid");
					userInfo.deviceType=roleId.rs.getString("device_type");
					userInfo.userIp=roleId.rs.getString("ip");
					userInfo.clientVersion= roleId.rs.getString("JarVersion");
				}else
				if(roleId.type==EventType.RoleCreate){
					userInfo.deviceId=roleId.rs.getString("device_uuid");
					userInfo.deviceType=roleId.rs.getString("device_type");
				}else
				if(roleId.type==EventType.RoleEnter){
					userInfo.deviceId=roleId.rs.getString("device_uuid");
					userInfo.deviceType=roleId.rs.getString("device_type");
					userInfo.userIp=roleId.rs.getString("ip");
				}else 
				if(roleId.type==EventType.RoleQuit){
					userInfo.deviceId=roleId.rs.getString("device_uuid");
					userInfo.deviceType=roleId.rs.getString("device_type");
				}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return userInfo;
			}
			
			@Override
			public RoleInfo getRoleInfo(Object id) {
				RoleId roleId = (RoleId)id;
				// serverId 0, which getId gives pay rows from unrecognized ports, has no map and
				// so falls back here.
				HashMap<Integer, RoleInfo> roles = myApp.roleInfos.get(roleId.serverId);
				if(roles==null){
					myApp.defaultRole.serverId = roleId.serverId;
					myApp.defaultRole.roleId = roleId.roleId;
					return myApp.defaultRole;
				}
				// getId fills roleId as String.valueOf of an int, so Integer.valueOf parses it
				// back to the map key; account-level events leave it null.
				RoleInfo roleInfo = roleId.roleId==null?null:roles.get(Integer.valueOf(roleId.roleId));	
				if(roleInfo==null){
					myApp.defaultRole.serverId = roleId.serverId;
					myApp.defaultRole.roleId = roleId.roleId;
					return myApp.defaultRole;
				}
				roleInfo.serverId=roleId.serverId;
				try {
					// Two independent chains: the first handles create and delete, the second
					// handles enter, quit and item change. RoleCreate always resets the cached
					// level to 1.
					if(roleId.type==EventType.RoleCreate){
						roleInfo.roleLevel= 1;
					}else if(roleId.type==EventType.RoleDel){
						roleInfo.roleLevel= roleId.rs.getInt("level");	
					}
					
					if(roleId.type==EventType.RoleEnter){
						roleInfo.roleLevel=roleId.rs.getInt("level");					
					}else if(roleId.type==EventType.RoleQuit){
						roleInfo.reserve1= roleId.rs.getLong("strength_value");
						roleInfo.roleLevel=roleId.rs.getInt("role_level");
					}else if (roleId.type==EventType.PropChange) {
						roleInfo.roleLevel= roleId.rs.getInt("role_lv");
					}
				} catch (SQLException e) {
					e.printStackTrace();
				}
				return roleInfo;
			}
		});
		
		// Both maps must be filled before any insertEvent, or the listener returns only defaults.
		myApp.initUserInfos();
		myApp.initRoleInfos();
		// Integer division gives whole seconds, e.g. 2,900,000,000 ns prints 2.
		System.out.println("end init! time:"+(System.nanoTime()-startTime)/1000000000l);
		
		startTime=System.nanoTime();  
		System.out.println("begin write logs!");
		myApp.insertEvent(EventType.AccountRegister,"trunk_jw3_account","account","register_time",0);
		Logger.getInstance().setPutInterval(logCount);
		myApp.insertEvent(EventType.AccountLogin,"trunk_jw3_account_log","account_login_log","create_time",0);
		// Pay and PayCenter scan the same table, so each row is logged once under each type.
		myApp.insertEvent(EventType.PayCenter,"trunk_jw3_account_log","add_diamond_coin_log","create_time",0);
		myApp.insertEvent(EventType.Pay,"trunk_jw3_account_log","add_diamond_coin_log","create_time",0);
		// i is the database-name suffix, the roleInfos key and the serverId passed to getId.
		for(int i=1;i<=2;i++){
			
			myApp.insertEvent(EventType.RoleCreate,"trunk_jw3_role_log"+i,"register_role","create_time",i);
			myApp.insertEvent(EventType.RoleDel,"trunk_jw3_role_log"+i,"del_role_log","create_time",i);
			myApp.insertEvent(EventType.RoleEnter,"trunk_jw3_role_log"+i,"login_enter_log","create_time",i);
			myApp.insertEvent(EventType.RoleQuit,"trunk_jw3_role_log"+i,"login_out_log","create_time",i);
			myApp.insertEvent(EventType.PropChange,"trunk_jw3_role_log"+i,"player_item_change","create_time",i);
						
            myApp.insertEvent(EventType.CurrencyChange,"trunk_jw3_role_log"+i,"change_diamond_req","create_time",i);			
			myApp.insertEvent(EventType.Online,"trunk_jw3_role_log"+i,"online","create_time",i);
		}
		
		
		
		
		
		// Elapsed time is in milliseconds here, unlike the seconds printed after init.
		System.out.println("end write logs! time:"+(System.nanoTime()-startTime)/1000000l);
		
		
		Thread.sleep(5000);
		Logger.getInstance().fini();
	}	
	
	
	/**
	 * Each server's map is stored only after all its rows are read, so an exception mid-scan
	 * leaves roleInfos without that server.
	 */
	private void initRoleInfos() throws SQLException, InterruptedException, ClassNotFoundException{
		for(int i=1;i<=2;i++){
			System.out.println("begin init role from server"+i);
			//声明Connection对象
			Connection conn;
			String driver = "com.mysql.jdbc.Driver";
			String url = "jdbc:mysql://"+System.getProperty("db.host","192.168.1.242")+":3306/trunk_jw3_role_server"+i;
			String user = "mf_select";
			String password = "DB_PASSWORD";

			//加载驱动
			Class.forName(driver);
			
			//1.getConnection()方法，连接MySQL数据库
			conn = DriverManager.getConnection(url,user,password);
			if(!conn.isClosed())
				System.out.println("Succeeded connecting to the Database!");
			
			//2.创建statement类对象，用来执行SQL语句！！
			Statement statement = conn.createStatement();
			
			String sql = "  SELECT a.* FROM  role_basic a ";
			
			//3.ResultSet类，用来存放获取的结果集！！
			ResultSet rs = statement.executeQuery(sql);
					
			HashMap<Integer,RoleInfo> serverRoles = new HashMap<Integer,RoleInfo>();
			int num=1;
			while(rs.next()){
				long t=System.currentTimeMillis();
				RoleInfo roleInfo = new RoleInfo();
				roleInfo.serverId=i;
				// Stored as the decimal string of id to match the form getId builds from role_id.
				roleInfo.roleId=String.valueOf(rs.getInt("id"));
				
				// Epoch milliseconds from the create_time column.
				roleInfo.createTime=rs.getTimestamp("create_time").getTime();
				roleInfo.roleLevel=rs.getInt("level");
				roleInfo.vipLevel=rs.getInt("vip_lv");
				// The constants fill fields that role_basic does not supply.
				roleInfo.totalPay=10000;
				roleInfo.moneyCoin=0;
				roleInfo.freeMoneyCoin=0;
				roleInfo.gameCoin=rs.getLong("money");
				roleInfo.gameProcess=10;
				roleInfo.reserve1=rs.getInt("strength_value");
				roleInfo.reserve2=rs.getInt("total_online_time");
				roleInfo.reserve3=3;
				roleInfo.reserve4=4;				
				serverRoles.put(rs.getInt("id"), roleInfo);
				// The printed time covers only this one row's build, not the preceding hundred
				// rows.
				if(num%100==0)System.out.println("add role time:"+(System.currentTimeMillis()-t)+",num="+num);
				num++;
				// With a 1 ms sleep per row, 10,000 roles add at least 10 seconds per server.
				Thread.sleep(sleepTime);
			}
			//关闭资源
			rs.close();
			conn.close();
			roleInfos.put(i, serverRoles);
			System.out.println("end init role from server"+i);
		}
	
	}
	
	/**
	 * A repeated account replaces the earlier entry, so the last row read wins.
	 */
	private void initUserInfos() throws SQLException, ClassNotFoundException, InterruptedException{
		
		//声明Connection对象
		Connection conn;
		String driver = "com.mysql.jdbc.Driver";
		String url = "jdbc:mysql://"+System.getProperty("db.host","192.168.1.242")+":3306/trunk_jw3_account";
		String user = "mf_select";
		String password = "DB_PASSWORD";

		//加载驱动
		Class.forName(driver);
		
		//1.getConnection()方法，连接MySQL数据库
		conn = DriverManager.getConnection(url,user,password);
		if(!conn.isClosed())
			System.out.println("Succeeded connecting to the Database!");
		
		//2.创建statement类对象，用来执行SQL语句！！
		Statement statement = conn.createStatement();
		
		String sql = "SELECT * from account";
		
		//3.ResultSet类，用来存放获取的结果集！！
		ResultSet rs = statement.executeQuery(sql);
		int num=1;	    
		while(rs.next()){
			long t=System.currentTimeMillis();
			UserInfo userInfo = new UserInfo();
			userInfo.isTest=false;
			userInfo.account=rs.getString("account");
			userInfo.firstIn=rs.getTimestamp("register_time").getTime();		
			userInfo.gender=1;
			userInfo.birth="1999-09-01";
			userInfo.email="tester@mail.example";
			userInfo.userSource1= rs.getString("copartner_id");
			userInfo.userSource2="0";
			userInfo.userIp="0";
			// Device fields are only initial values; getUserInfo overwrites them per event type.
			userInfo.deviceId=rs.getString("device_uuid");
			userInfo.deviceType=rs.getString("device_type");
			userInfo.gameName="jwoll3";
			userInfo.clientRegion="US";
			userInfo.clientChannel="121";
			userInfo.clientVersion="1511";
			userInfos.put(userInfo.account, userInfo);
			if(num%100==0)System.out.println("add account time:"+(System.currentTimeMillis()-t)+",num="+num);
			num++;
			Thread.sleep(sleepTime);
		}
		//关闭资源
		rs.close();
		conn.close();
	}
	
	/**
	 * Scans every row of tableName in database dbName and logs each one as event type. serverId
	 * goes to getId for non-pay events.
	 */
	private void insertEvent(int type,String dbName,String tableName,String eventTime,int serverId)  throws ClassNotFoundException,SQLException,InterruptedException{
		//声明Connection对象
		Connection conn;
		String driver = "com.mysql.jdbc.Driver";
		String url = "jdbc:mysql://"+System.getProperty("db.host","192.168.1.242")+":3306/"+dbName;
		String user = "mf_select";
		String password = "DB_PASSWORD";

		//加载驱动
		Class.forName(driver);
		
		//1.getConnection()方法，连接MySQL数据库
		conn = DriverManager.getConnection(url,user,password);
		if(!conn.isClosed())
			System.out.println("Succeeded connecting to the Database!");
		
		//2.创建statement类对象，用来执行SQL语句！！
		Statement statement = conn.createStatement();
		
		String sql = "select * from "+tableName;
		
		//3.ResultSet类，用来存放获取的结果集！！
		ResultSet rs = statement.executeQuery(sql);
		int num=1;	
		while(rs.next()){
			long t=System.currentTimeMillis();	
			for(int i=0;i<ratio;i++){
				// The event time is the current clock, not a row column. Each repetition builds a
				// fresh RoleId and parameter array from the same row.
				Logger.getInstance().log(getId(type,serverId,rs),type, System.currentTimeMillis(),getEventParams(type,rs));
			}
			if(num%100==0){
				SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
				System.out.println("insert "+tableName+"! time:"+(System.currentTimeMillis()-t)+",num="+num+" on:"+formatter.format(System.currentTimeMillis()));
			}
			// With ratio 1 this pauses 500 ms after rows 1000, 2000 and so on; with ratio 2 it
			// pauses every 500 rows.
			if(num*ratio%1000==0){
				Thread.sleep(500);
			}				
			num++;
		}
		//关闭资源
		rs.close();
		conn.close();

	}
	

	/**
	 * Builds the id object the listener receives. Which columns are read depends on the type.
	 */
	private RoleId getId(int type,int serverId,ResultSet rs){
		RoleId ret = new RoleId();
		ret.type=type;
		ret.rs=rs;
		try{
			if(type==EventType.Pay || type==EventType.PayCenter){
				// Maps the row's server port to a server number: 11020 gives 1, 11040 gives 2, and
				// anything else gives 0.
				int port = rs.getInt("server_Id");
				if(port==11020){
					ret.serverId=1;
				}else if(port==11040){
					ret.serverId=2;
				}else {
					ret.serverId=0;
				}
			}else{		
				ret.serverId=serverId;
			}
			// Online rows carry no account, and change_diamond_req names the column acc.
			if(type!=EventType.Online){
				if(type==EventType.CurrencyChange){
					ret.account=rs.getString("acc");
				}else{
					ret.account=rs.getString("account");
				}
			}
			// Account-level and Online events leave roleId null, so getRoleInfo returns the
			// default role.
			if(type!=EventType.AccountRegister && type!=EventType.AccountLogin && type!=EventType.AccountLogout && type!=EventType.Online){
				ret.roleId=String.valueOf(rs.getInt("role_id"));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
		return ret;
	}
	
	/**
	 * Builds the positional parameter array for each type; unlisted types get an empty array.
	 * Unlike getId, SQL errors propagate to insertEvent.
	 */
	private Object[] getEventParams(int type,ResultSet rs) throws SQLException{
		Object[] ret;		
		if(type==EventType.RoleCreate){//角色注册
			ret = new Object[2];
			ret[0]=rs.getInt("profession");
			ret[1]=1;		
		}else if(type==EventType.RoleEnter){//角色登陆
			ret = new Object[1];
			ret[0]=0;
		}else if(type==EventType.RoleQuit){//角色登出
			ret = new Object[1];
			ret[0]=rs.getInt("interval");
		}else if(type==EventType.Pay || type==EventType.PayCenter){//钻石变化
			ret = new Object[9];
			ret[0]=rs.getString("order_id");
			ret[1]="rmb";
			ret[2]=rs.getDouble("spend_rmb");
			ret[3]=rs.getInt("get_diamond");
			ret[4]=rs.getInt("award_diamond");
			ret[5]="0";
			ret[6]="0";
			ret[7]=rs.getString("copartner_id");
			ret[8]=rs.getString("channel");
		}else if(type==EventType.PropChange){//物品变化
				ret = new Object[9];
				ret[0]="add";//动作
				ret[1]=rs.getInt("template_id");//模板id
				ret[2]=0;//角色id
				ret[3]=0;//装备槽位id
				ret[4]=0;//星座
				ret[5]=rs.getInt("item_number");//数量
				ret[6]=0;//等级
				ret[7]=0;//开启次数
				// The item name, type and instance id are appended into a fixed text template that
				// starts with "<json> = " and ends with "};".
				ret[8]=new StringBuilder().append("<json> = {\"propName\":\"").append(rs.getString("item_name")).append("\",")
						.append("\"propCateID\":\"").append(0).append("\",")
						.append("\"propCateName\":\"").append("cataName").append("\",")
						.append("\"sysCode\":\"").append(rs.getString("type")).append("\",")
						.append("\"sysName\":\"").append("sysName").append("\",")
						.append("\"instanceID\":\"").append(rs.getLong("item_id")).append("\"")
						.append("};").toString();				
		}else
		if(type==EventType.PropRemain){//player_basic
			ret = new Object[0];		
		}else
		if(type==EventType.Guide){//friend_log
			ret = new Object[0];		
		}else
		if(type==EventType.CurrencyChange){//change_diamond_req
			ret = new Object[5];
			int changeDiamond=rs.getInt("change_diamond");
			// Zero counts as "sub", e.g. change_diamond 0 gives "sub" and 0.
			ret[0]=(changeDiamond>0?"add":"sub");//动作
			ret[1]=changeDiamond;//钻石变化
			ret[2]="0";//rmb兑换率
			ret[3]=rs.getInt("fun_type");
			ret[4]=rs.getInt("id");
		}else if(type==EventType.Online){//online
			ret = new Object[4];
			SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
			 // create_time is formatted in the default time zone, and the number column fills the
			 // next three slots.
			 ret[0]=formatter.format(rs.getTimestamp("create_time").getTime());
			ret[1]= rs.getInt("number");
			 ret[2]= rs.getInt("number");
			 ret[3] = rs.getInt("number"); 
		
		
		
		}else{
			ret = new Object[0];
		}
		return ret;
	}
	
}
