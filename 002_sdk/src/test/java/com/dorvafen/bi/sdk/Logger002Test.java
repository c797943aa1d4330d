/*
 * Checks 002_sdk's Logger reading its config from the test folder of the config server: appId 45
 * appears in the header as 0045, the row has type 8, and only one config URL is requested. It then
 * switches the served file to the batch properties and expects a row still pending at fini to
 * arrive after the next init.
 */
package com.dorvafen.bi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

//002_sdk自己的Logger: 工作目录(002_sdk/target)没有BISdk.properties, 配置取自配置URL的test目录
public class Logger002Test {

	@Test
	public void settingsFromTestFolderAndRowReachesCollector() throws Exception {
		List<String> asked = Servers.serveConfig("/bi/test/BISdk.properties", "../../001_sdk/BISdk.properties");
		Servers.startCollector("../../001_sdk/flume-collector.properties");
		Logger sdk = Logger.getInstance();
		sdk.log(new UserInfo(), null, EventType.RoleCreate, "before-init");//init之前: 什么都不做
		sdk.init("45");
		sdk.log(new UserInfo(), null, EventType.RoleCreate, "sdk-002");

		List<String> rows = Servers.rows("sdk-002", 1, 30000);
		assertEquals(1, rows.size());
		assertEquals("0045", rows.get(0).replaceAll(".*appId=(\\d+).*", "$1"));
		assertEquals("8", Servers.columns(rows.get(0))[30]);
		assertEquals(Arrays.asList("https://cdn.bi-config.example/bi/test/BISdk.properties"), asked);
		sdk.fini();

		//批量模式: fini把不足一批的行放进文件通道, 再次init后送达
		Servers.serveConfig("/bi/test/BISdk.properties", "../../001_sdk/target/test-classes/batch/BISdk.properties");
		sdk.init("45");
		sdk.log(new UserInfo(), null, EventType.RoleCreate, "batch-002");
		sdk.fini();
		sdk.init("45");
		assertTrue(Servers.rows("batch-002", 1, 30000).size() >= 1);
		sdk.fini();
	}
}
