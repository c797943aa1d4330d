/*
 * Checks that in batch mode rows wait for a full batch or for the put timer, and that a row still
 * pending at fini is delivered after the next init.
 */
package com.dorvafen.bi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

//工作目录为target/test-classes/batch, 其中的BISdk.properties用文件通道(批量模式)
public class BatchTest {

	@Test
	public void rowsWaitForBatchSizeThenGoOnTimer() throws Exception {
		Servers.startCollector("../../../flume-collector.properties");
		Logger sdk = Logger.getInstance();
		sdk.init("33");
		sdk.log(null, null, EventType.Guide, "batch-a");
		sdk.log(null, null, EventType.Guide, "batch-a");
		// After five seconds with two rows logged, the test expects neither to have arrived; a
		// zero count makes rows return after a single scan.
		Thread.sleep(5000);
		assertEquals(0, Servers.rows("batch-a", 0, 0).size());
		sdk.log(null, null, EventType.Guide, "batch-a");
		assertEquals(3, Servers.rows("batch-a", 3, 30000).size());

		sdk.setPutBatchSize(100);
		sdk.setPutInterval(1000);
		sdk.log(null, null, EventType.Guide, "batch-b");
		assertEquals(1, Servers.rows("batch-b", 1, 30000).size());

		//fini把不足一批的行放进文件通道: 再次init后送达
		sdk.setPutInterval(600000);
		sdk.log(null, null, EventType.Guide, "batch-c");
		sdk.fini();
		sdk.init("33");
		assertTrue(Servers.rows("batch-c", 1, 30000).size() >= 1);
		sdk.fini();
	}
}
