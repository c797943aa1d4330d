/*
 * Test support shared by the SDK tests. startCollector runs the Flume collector agent in this JVM
 * and waits for its port, rows polls the files the collector writes under target/collected,
 * columns splits a row body, and serveConfig sends https config requests to a local HTTP server.
 * Each startCollector call clears earlier output first.
 */
package com.dorvafen.bi.sdk;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.flume.node.Application;

import com.sun.net.httpserver.HttpServer;

//测试用: 按README的方式在本JVM中启动收集端并读回它写下的行; 本机的配置服务
public class Servers {

	private static final File collected = new File("target/collected");

	//启动收集端(org.apache.flume.node.Application), conf为flume-collector.properties的路径
	public static void startCollector(String conf) throws Exception {
		collected.mkdirs();
		for (File f : collected.listFiles()) {
			f.delete();
		}
		Application.main(new String[] { "-n", "collector", "-f", conf });
		//avro source在后台启动: 等它在41414端口上接受连接
		for (int i = 0; ; i++) {
			try (Socket socket = new Socket("127.0.0.1", 41414)) {
				return;
			} catch (IOException e) {
				if (i == 100) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	//收集端写下的、含有mark的完整行; 不足count行时最多等waitMs
	public static List<String> rows(String mark, int count, long waitMs) throws Exception {
		long end = System.currentTimeMillis() + waitMs;
		while (true) {
			List<String> found = new ArrayList<String>();
			for (File f : collected.listFiles()) {
				String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
				// Cutting at the last newline skips a line that is still being written: "a\nb"
				// keeps only "a", and a file with no newline yields one empty string.
				for (String line : text.substring(0, text.lastIndexOf('\n') + 1).split("\n")) {
					if (line.contains(mark)) {
						found.add(line);
					}
				}
			}
			// With a count of 0 the first scan always returns, which the tests use to assert that
			// nothing arrived.
			if (found.size() >= count || System.currentTimeMillis() > end) {
				return found;
			}
			Thread.sleep(200);
		}
	}

	//行体按制表符切分成列(去掉头字段)
	public static String[] columns(String row) {
		// A limit of -1 keeps trailing empty columns, so the column count stays exact.
		return row.substring(row.indexOf("} ") + 2).split(Utils.sp, -1);
	}

	private static int configPort;
	private static List<String> asked;

	//把配置URL(https)引到本机的http服务: 只答path一个文件(内容取自file), 返回此后被请求过的URL
	public static List<String> serveConfig(String path, String file) throws Exception {
		final byte[] body = Files.readAllBytes(Paths.get(file));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().equals(path);
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found) {
					out.write(body);
				}
			}
		});
		server.start();
		// The JVM accepts a URL stream handler factory only once, so it is installed on the first
		// call only. It reads configPort and asked each time a connection opens, so later calls
		// redirect to the newest server and record into the new list.
		if (configPort == 0) {
			URL.setURLStreamHandlerFactory(protocol -> !protocol.equals("https") ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL url) throws IOException {
					asked.add(url.toString());
					return new URL("http", "127.0.0.1", configPort, url.getFile()).openConnection();
				}
			});
		}
		configPort = server.getAddress().getPort();
		asked = new ArrayList<String>();
		return asked;
	}
}
