package com.dorvafen.bi.sdk.test;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

import com.dorvafen.bi.sdk.Servers;

//需要本机MariaDB已载入schema.sql和src/test/sql/rows.sql(.ci/run会做)
public class TestSDKTest {

	@Test
	public void replaysTablesWithAccountAndRoleInfo() throws Exception {
		Servers.startCollector("flume-collector.properties");
		System.setProperty("db.host", "127.0.0.1");
		TestSDK.main(new String[0]);

		List<String> rows = Servers.rows("appId=0033", 11, 30000);
		// The TreeSet sorts the types and removes duplicates, so the eleven expected types match
		// whatever the arrival order or repeats.
		TreeSet<Integer> types = new TreeSet<Integer>();
		String[] roleCreate = null;
		for (String row : rows) {
			String[] cols = Servers.columns(row);
			types.add(Integer.valueOf(cols[30]));
			if (cols[30].equals("8")) {
				roleCreate = cols;
			}
		}
		assertEquals("[4, 5, 7, 8, 9, 10, 11, 12, 15, 16, 17]", types.toString());
		// The role-create row (type 8) should carry its account, a timestamp in column 3, its role
		// id, and the value 7 in column 20.
		assertEquals("acc1", roleCreate[2]);
		assertEquals("2015-03-01 10:00:00", roleCreate[3]);
		assertEquals("101", roleCreate[17]);
		assertEquals("7", roleCreate[20]);
	}
}
