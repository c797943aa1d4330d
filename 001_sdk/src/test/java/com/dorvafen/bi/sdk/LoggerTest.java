/*
 * Drives one shared Logger into a collector running in this JVM and checks the rows as they land
 * on disk: column layout and headers, user and role supplied by a listener, rows dropped for too
 * many params or while disabled, and the status row. The collector start and init run once for the
 * whole class, and fini runs once after all tests.
 */
package com.dorvafen.bi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

//随附的BISdk.properties(内存通道)和收集端: 行经内嵌Flume agent送到收集端
public class LoggerTest {

	private static final Logger sdk = Logger.getInstance();

	@BeforeClass
	public static void init() throws Exception {
		Servers.startCollector("flume-collector.properties");
		sdk.log(null, null, EventType.Guide, "before-init");//init之前: 什么都不做
		sdk.init("33");
	}

	@AfterClass
	public static void fini() {
		sdk.fini();
	}

	@Test
	public void rowReachesCollectorInColumnOrder() throws Exception {
		UserInfo user = new UserInfo();
		user.account = "pay-user";
		RoleInfo role = new RoleInfo();
		role.serverId = 3;
		role.roleId = "r-9";
		long time = 1426723200000L;
		sdk.log(user, role, EventType.Pay, time, new Object[] { "order-1", null, 6.5 });

		List<String> rows = Servers.rows("pay-user", 1, 30000);
		assertEquals(1, rows.size());
		// The header should carry appId 33 padded to 0033, event type 11 for Pay, and the given
		// millisecond time.
		assertTrue(rows.get(0), rows.get(0).contains("appId=0033"));
		assertTrue(rows.get(0), rows.get(0).contains("eventType=11"));
		assertTrue(rows.get(0), rows.get(0).contains("timestamp=" + time));
		String[] cols = Servers.columns(rows.get(0));
		// 41 columns: column 0, user columns 1 to 15, role columns 16 to 29, type and formatted
		// time at 30 and 31, and param columns 32 to 40.
		assertEquals(1 + 15 + 14 + 2 + 9, cols.length);
		assertEquals("0", cols[0]);
		assertEquals("pay-user", cols[2]);
		assertEquals("3", cols[16]);
		assertEquals("r-9", cols[17]);
		assertEquals("11", cols[30]);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time), cols[31]);
		assertEquals("order-1", cols[32]);
		// The null second param is written as 0, as are the six unused param columns 35 to 40.
		assertEquals("0", cols[33]);
		assertEquals("6.5", cols[34]);
		for (int i = 35; i < cols.length; i++) {
			assertEquals("0", cols[i]);
		}
	}

	@Test
	public void listenerSuppliesUserAndRole() throws Exception {
		sdk.setEventListener(new IEventListener() {
			public UserInfo getUserInfo(Object id) {
				UserInfo user = new UserInfo();
				user.account = "account-of-" + id;
				return user;
			}

			public RoleInfo getRoleInfo(Object id) {
				RoleInfo role = new RoleInfo();
				role.roleId = "role-of-" + id;
				return role;
			}
		});
		// The listener is cleared right after this call, so the row can carry account-of-42 only
		// if log resolves id 42 through the listener before it returns.
		sdk.log(42, EventType.RoleEnter, System.currentTimeMillis(), new Object[] { "enter" });
		sdk.setEventListener(null);

		List<String> rows = Servers.rows("account-of-42", 1, 30000);
		assertEquals(1, rows.size());
		String[] cols = Servers.columns(rows.get(0));
		assertEquals("role-of-42", cols[17]);
		assertEquals("9", cols[30]);
	}

	@Test
	public void tooManyParamsAndDisabledSendNothingBooleansAreOneOrZero() throws Exception {
		UserInfo user = new UserInfo();
		user.account = "dropped";
		// Ten params are one more than the nine param columns, so the test expects this row to be
		// dropped; the disabled row below is also expected to be dropped, and both go out under
		// account dropped.
		sdk.log(user, null, EventType.Act, new Object[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 });
		sdk.setEnable(false);
		sdk.log(user, null, EventType.Act, "off");
		sdk.setEnable(true);
		user.account = "kept";
		user.isTest = true;
		sdk.log(user, null, EventType.Act, new Object[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });

		//同一通道按序送达: kept到了, 之前被丢弃的行就不会再来
		List<String> rows = Servers.rows("kept", 1, 30000);
		assertEquals(1, rows.size());
		// isTest true is written as 1 in column 1, and column 40, the ninth param, holds 9.
		assertEquals("1", Servers.columns(rows.get(0))[1]);
		assertEquals("9", Servers.columns(rows.get(0))[40]);
		assertEquals(0, Servers.rows("dropped", 0, 0).size());
	}

	@Test
	public void statusRowCarriesJmxCounters() throws Exception {
		sdk.log(null, null, EventType.Guide, "before-status");
		// Waits up to 90 s, three times longer than the other waits, for the row with header
		// eventType=0; the test expects its first counter column to be at least 1.
		List<String> rows = Servers.rows("eventType=0", 1, 90000);
		assertEquals(1, rows.size());
		String[] cols = Servers.columns(rows.get(0));
		assertTrue(rows.get(0), Long.parseLong(cols[32]) >= 1);
		assertTrue(rows.get(0), Long.parseLong(cols[33]) >= 0);
		assertEquals("0", cols[34]);
		// Column 37 should equal the JVM's working directory.
		assertEquals(System.getProperty("user.dir"), cols[37]);
	}
}
