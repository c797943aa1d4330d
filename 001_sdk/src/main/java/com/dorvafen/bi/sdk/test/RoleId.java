/*
 * Holds one event's type, server, account, role id and current result-set row.
 */
package com.dorvafen.bi.sdk.test;

import java.sql.ResultSet;

class RoleId{
	int type;
	int serverId;
	String account;
	String roleId;	
	ResultSet rs;
}
