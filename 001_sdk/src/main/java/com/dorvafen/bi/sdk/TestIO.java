/*
 * Stand-alone tool that repeatedly tails a log file and counts newline-terminated lines, printing
 * the total and the per-second rate. One thread prints the status every second. Another reopens
 * the file each second, seeks to the saved offset, reads the new bytes in 200-byte chunks, and
 * splits them on "\n". A missing file makes the reader sleep 10 seconds and try again.
 */
package com.dorvafen.bi.sdk;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.concurrent.atomic.AtomicInteger;

public class TestIO {

	private static AtomicInteger num = new AtomicInteger(0);
	private static int beginNum = 0;
	private static int endNum = 0;
	/**
	 * Byte offset reached so far; it lives across reopenings, so each pass reads only bytes added
	 * since the last one.
	 */
	private static int readPosition = 0;

	public static void main(String[] args) throws Exception {

		//状态显示
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					TestIO.writeStatus();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();

		int bufSize = 200;
		String filePath = "D:/我的资料库/Downloads/0045_20150319 (1).log";
		ByteBuffer rBuffer = ByteBuffer.allocate(bufSize);

		// 读数据
		new Thread(new Runnable() {
			@Override
			public void run() {
				FileChannel fcin = null;
				while (true) {
					try {
						File fin = new File(filePath);
						if (!fin.exists()) {
							System.out.println("no file...sleep 10s...");
							Thread.sleep(10000);
							continue;
						}
						fcin = new RandomAccessFile(fin, "r").getChannel();
						fcin.position(readPosition);
						TestIO.readFileByLine(bufSize, fcin, rBuffer);
						fcin.close();
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							if (fcin != null) {
								fcin.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}).start();

		System.out.println("start OK!!!");
	}

	/**
	 * The rate is the count difference since the previous call, which is per second because the
	 * caller sleeps 1s between calls.
	 */
	public static void writeStatus() {
		endNum = num.intValue();
		System.out.println("[read]==>[" + num.intValue() + "],[speed]==>["
				+ (endNum - beginNum) + "/s]");
		beginNum = endNum;
	}

	public static void readFileByLine(int bufSize, FileChannel fcin,
			ByteBuffer rBuffer) {

		String enterStr = "\n";
		try {
			byte[] bs = new byte[bufSize];

			int readSize = 0;
			StringBuffer strBuf = new StringBuffer("");
			boolean noData = true;

			while ((readSize = fcin.read(rBuffer)) != -1) {
				noData = false;
				// Advanced by every chunk read, so the next reopen resumes after the last byte
				// consumed even if a line was cut off.
				readPosition += readSize;

				int rSize = rBuffer.position();
				rBuffer.rewind();
				rBuffer.get(bs);
				rBuffer.clear();

				// Decodes only the rSize bytes actually read; the rest of bs may hold stale bytes
				// from a longer earlier chunk.
				String tempString = new String(bs, 0, rSize);

				int fromIndex = 0;
				int endIndex = 0;

				// Each "\n" ends one counted line; text after the last newline goes into strBuf to
				// be joined with the next chunk.
				while ((endIndex = tempString.indexOf(enterStr, fromIndex)) != -1) {
					String line = tempString.substring(fromIndex, endIndex);
					line = strBuf.toString() + line;

					num.incrementAndGet();

					strBuf.delete(0, strBuf.length());
					fromIndex = endIndex + 1;

				}
				// Multi-byte characters decode to fewer chars than bytes, so rSize can exceed the
				// string length; in that case the tail is taken up to the string's end to keep
				// substring in range.
				if (rSize > tempString.length()) {
					strBuf.append(tempString.substring(fromIndex,
							tempString.length()));
				} else {
					strBuf.append(tempString.substring(fromIndex, rSize));
				}
			}

			if (noData) {
				System.out.println("no newest data...");
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
