/*
 * Callback that turns an event id into the user and role details Logger.log attaches to a row.
 */
package com.dorvafen.bi.sdk;

public interface IEventListener {
	public UserInfo getUserInfo(Object id);
	public RoleInfo getRoleInfo(Object id);
}
