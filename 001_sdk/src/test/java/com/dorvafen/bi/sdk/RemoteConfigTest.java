/*
 * Runs with no local properties file, and the config server answers only the default folder; the
 * recorded requests show that the 0033 folder is tried first and gets a 404, then the default
 * folder is tried before the row is delivered.
 */
package com.dorvafen.bi.sdk;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

//工作目录为target, 没有BISdk.properties: 配置取自配置URL(appId目录没有时取default目录)
public class RemoteConfigTest {

	@Test
	public void settingsComeFromDefaultFolderWhenAppIdHasNone() throws Exception {
		List<String> asked = Servers.serveConfig("/bi/default/BISdk.properties", "../BISdk.properties");
		Servers.startCollector("../flume-collector.properties");
		Logger.getInstance().init("33");
		Logger.getInstance().log(null, null, EventType.AccountLogin, "remote-row");

		assertEquals(1, Servers.rows("remote-row", 1, 30000).size());
		assertEquals(Arrays.asList("https://config.example/bi/0033/BISdk.properties",
				"https://config.example/bi/default/BISdk.properties"), asked);
		Logger.getInstance().fini();
	}
}
