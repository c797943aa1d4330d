/*
 * Feeds TestIO a three-line file whose first line is multi-byte UTF-8, then captures standard
 * output while writeStatus prints, and expects a read count of 3 and a speed of 3/s.
 */
package com.dorvafen.bi.sdk;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

public class TestIOTest {

	@Test
	public void countsLinesAndPrintsStatus() throws Exception {
		File log = File.createTempFile("tail", ".log");
		log.deleteOnExit();
		Files.write(log.toPath(), "第一行\nsecond\nthird\n".getBytes(StandardCharsets.UTF_8));
		try (FileChannel fcin = new RandomAccessFile(log, "r").getChannel()) {
			TestIO.readFileByLine(200, fcin, ByteBuffer.allocate(200));
		}

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out));
		try {
			TestIO.writeStatus();
		} finally {
			// Restoring System.out in finally means a failing call cannot leave later output
			// captured.
			System.setOut(stdout);
		}
		assertTrue(out.toString(), out.toString().startsWith("[read]==>[3],[speed]==>[3/s]"));
	}
}
