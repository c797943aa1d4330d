package com.dorvafen.bi.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

//002_sdk自己的Logger: 工作目录(002_sdk)没有BISdk.properties, 配置取自配置URL的test目录
public class Logger002Test {

	@Test
	public void settingsFromTestFolderAndRowReachesCollector() throws Exception {
		List<String> asked = Servers.serveConfig("/bi/test/BISdk.properties", "../001_sdk/BISdk.properties");
		Servers.startCollector("../001_sdk/flume-collector.properties");
		Logger.getInstance().init("45");
		Logger.getInstance().log(new UserInfo(), null, EventType.RoleCreate, "sdk-002");

		List<String> rows = Servers.rows("sdk-002", 1, 30000);
		assertEquals(1, rows.size());
		assertEquals("0045", rows.get(0).replaceAll(".*appId=(\\d+).*", "$1"));
		assertEquals("8", Servers.columns(rows.get(0))[30]);
		assertEquals(Arrays.asList("/bi/test/BISdk.properties"), asked);
		Logger.getInstance().fini();
	}
}
