/*
 * Singleton that turns application events into delimited text rows and hands them to an embedded
 * Flume agent. Call getInstance, optionally setEventListener, then init, which loads agent
 * settings from a local file or a URL, starts the agent and starts the timers; log calls made
 * before init completes are dropped. In memory mode each event goes to the agent at once.
 * Otherwise events collect in a list that is flushed when it reaches the batch size or when the
 * timer fires. A status timer logs a row of channel and memory figures, and fini stops everything.
 */
package com.dorvafen.bi.sdk;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.ObjectName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.flume.Event;
import org.apache.flume.EventDeliveryException;
import org.apache.flume.FlumeException;
import org.apache.flume.agent.embedded.EmbeddedAgent;
import org.apache.flume.event.EventBuilder;

public class Logger {
	static final protected Log logger = LogFactory.getLog(Logger.class);
	static private String configURL = "https://cdn.bi-config.example/bi/";
	static private String configName = "BISdk.properties";
	static private boolean isTest = true;

	private IEventListener eventListener;
	private EmbeddedAgent agent;
	private String appId;
	static private Logger instance;
	/**
	 * Buffer used only when isMemory is false. The timer thread and callers share it, so every
	 * access holds this object's lock.
	 */
	private List<Event> events = new ArrayList<Event>();

	private int putBatchSize = 100;
	private int putInterval = 5000;// ms
	private Timer timer;
	private boolean enable = true;// SDK是否启用
	private boolean isInited = false;// 是否已经完成初始化
	/**
	 * Counts events lost when the agent rejects a put. It is reported in status rows.
	 */
	private int discardCount = 0;// 已经丢弃的事件数量
	private boolean isMemory = true;// 是否使用内存来做缓冲，true使用内存，false使用磁盘

	private Timer statusTimer;
	private int statusInterval = 60000;// ms
	private String ip;
	private String address;
	private String dir;

	static public Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	/**
	 * If the local host cannot be resolved, ip, address and dir all stay null, because dir is set
	 * after the lookup.
	 */
	private Logger() {
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ip = addr.getHostAddress(); // 获取本机ip
			address = addr.getHostName(); // 获取本机计算机名称
			dir = System.getProperty("user.dir");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public void setEventListener(IEventListener eventListener) {
		this.eventListener = eventListener;
	}

	synchronized public void init(String appId) throws Exception {
		if (!this.enable)
			return;
		// Zero-pads the id to four digits, so "7" becomes "0007". A non-numeric id throws
		// NumberFormatException.
		appId = String.format("%04d", Integer.parseInt(appId));
		logger.info("init: " + appId);
		// Must be stored before readProperties, because getInputStream builds the URL from this
		// field.
		this.appId = appId;

		Map<String, String> properties = readProperties(appId);

		// channel.type must be present, or this line throws NullPointerException. The key stays in
		// the map handed to the agent.
		this.isMemory = properties.get("channel.type").equals("memory");
		this.putBatchSize = Integer.parseInt(properties.get("source.batchSize"));
		// The batch size and interval keys are removed so that only agent settings reach
		// EmbeddedAgent.configure.
		properties.remove("source.batchSize");
		this.putInterval = Integer.parseInt(properties.get("source.interval"));
		properties.remove("source.interval");

		initAgent(properties);

		if (!this.isMemory)
			initTimer();
		initStatusTimer();
		// Set last, so log ignores events until the agent and timers exist.
		this.isInited = true;
	}

	private void initTimer() {
		this.timer = new Timer();
		// First run comes after putInterval ms, then repeats every putInterval ms.
		this.timer.schedule(new TimerTask() {
			public void run() {
				logger.info("timer.schedule");
				getInstance().putEvents();
			}
		}, putInterval, putInterval);
	}

	private void initStatusTimer() {
		logger.warn("initStatusTimer.");
		this.statusTimer = new Timer();
		this.statusTimer.schedule(new TimerTask() {
			public void run() {
				// Whole megabytes by integer division, e.g. 268435456 bytes gives "256".
				String total = Runtime.getRuntime().totalMemory() / 1024 / 1024 + "";
				String free = Runtime.getRuntime().freeMemory() / 1024 / 1024 + "";
				logger.warn("timer.statusTimer");
				// Status row with type 0 and default user and role. Its params are the success
				// count, the channel size, the discard count, the host name, the ip, the working
				// directory and "free/total".
				getInstance().log(appId, null, null, 0, System.currentTimeMillis(),
						getEventPutSuccessCount(), getChannelSize(), discardCount,
						address, ip, dir, free + "/" + total);
			}
		}, statusInterval, statusInterval);
	}

	private void initAgent(Map<String, String> properties) throws FlumeException {
		this.agent = new EmbeddedAgent("localAgent");
		this.agent.configure(properties);
		this.agent.start();
	}

	private Map<String, String> readProperties(String appId) throws Exception {
		InputStream in = getInputStream();

		Map<String, String> properties = new HashMap<String, String>();
		Properties props = new Properties();
		props.load(in);
		in.close();
		Enumeration<?> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			String value = props.getProperty(key);
			properties.put(key, value);
			logger.info(key + " = " + value);
		}
		return properties;
	}

	private InputStream getInputStream() throws IOException {
		InputStream in;
		try {
			in = new BufferedInputStream(new FileInputStream("./" + configName));
		} catch (FileNotFoundException e) {
			logger.warn("getInputStream(),no local file, get from url.");
			String urlString = genURL(appId);

			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();

			in = conn.getInputStream();
		}
		return in;
	}

	private String genURL(String appId) {
		// 测试模式下，使用默认主机test目录中的文件
		String urlString;
		if (isTest)
			urlString = configURL + "test/" + configName;
		else {
			try {
				// 从appId对应的配置目录获取
				urlString = configURL + appId + "/" + configName;
				URL url = new URL(urlString);
				URLConnection conn = url.openConnection();
				// Probes the appId-specific file by opening and closing it. Any exception falls
				// back to the default directory.
				conn.getInputStream().close();
			} catch (Exception e) {
				// 如果该appId没有配置文件，就使用default目录中的文件
				logger.warn("getInputStream(),no file, get default.");
				urlString = configURL + "default/" + configName;
			}
		}
		return urlString;
	}

	/**
	 * Without a listener, user and role are null and are replaced by default objects further down.
	 */
	public void log(Object id, int type, long timestamp, Object... args) {
		if (eventListener != null) {
			RoleInfo roleInfo = eventListener.getRoleInfo(id);
			UserInfo userInfo = eventListener.getUserInfo(id);
			log(userInfo, roleInfo, type, timestamp, args);
		} else
			log(null, null, type, timestamp, args);
	}

	public void log(Object id, int type, Object... args) {
		log(id, type, System.currentTimeMillis(), args);
	}

	public void log(UserInfo userInfo, RoleInfo roleInfo, int type, Object... args) {
		log(appId, userInfo, roleInfo, type, System.currentTimeMillis(), args);
	}

	public void log(UserInfo userInfo, RoleInfo roleInfo, int type, long timestamp, Object... args) {
		log(appId, userInfo, roleInfo, type, timestamp, args);
	}

	/**
	 * Builds 0, user, role, type, time and then exactly Utils.maxEventParamNum params, joined by
	 * Utils.sp. Missing or null params become "0", e.g. type 3 with args ("a", null) gives "3",
	 * time, "a", "0", and then "0" up to the limit. A call with more args than the limit is
	 * dropped.
	 */
	public void log(String appId, UserInfo userInfo, RoleInfo roleInfo, int type, long timestamp, Object... args) {
		if (!this.enable || !this.isInited)
			return;
		if ((args != null) && (args.length > Utils.maxEventParamNum))
			return;

		String sp = Utils.sp;

		// A new formatter on each call, since SimpleDateFormat cannot be shared safely across
		// threads. It uses the default time zone.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String row = type + sp + formatter.format(timestamp);
		for (int i = 0;i < Utils.maxEventParamNum; i++) {
			if ((args == null) || (i >= args.length) || (args[i] == null)) {
				row += sp + "0";
			} else {
				row = row + sp + args[i];
			}
		}

		if (roleInfo == null) roleInfo = new RoleInfo();
		row = roleInfo + sp + row;
		
		if (userInfo == null) userInfo = new UserInfo();
		row = userInfo + sp + row;
		
		row = "0" + sp + row;// leading placeholder column
		
		putLogToFlume(appId, type, timestamp, row);
	}

	private void putLogToFlume(String appId, int type, long timestamp, String data) {
		Event event = EventBuilder.withBody(data, Charset.forName("UTF-8"));

		Map<String, String> headers = new HashMap<String, String>();
		// 增加几个常用的头字段
		headers.put("timestamp", String.valueOf(timestamp));
		headers.put("appId", appId);
		headers.put("eventType", String.valueOf(type));
		event.setHeaders(headers);
		if (this.isMemory)
			putEvent(event);
		else {
			// Appending and checking the size under one lock keeps a timer flush from clearing the
			// list in between.
			synchronized (this) {
				events.add(event);
				if (events.size() >= this.putBatchSize) {
					logger.info("events.size() >= putBatchSize");
					putEvents();
				}
			}
		}
	}

	synchronized private void putEvents() {
		try {
			logger.info("putEvents:" + events.size());
			// If putAll fails, the whole batch is counted as discarded. The list is cleared in
			// both cases.
			agent.putAll(events);
		} catch (EventDeliveryException e) {
			// Logs only when the count before this batch is a multiple of 100. A batch can jump
			// past a multiple, e.g. 99 plus a batch of 100 gives 199, so the next batch does not
			// log.
			if (discardCount % 100 == 0)
				logger.error("file channel is full,discard events:" + discardCount + "!");
			discardCount += events.size();
		}
		events.clear();
	}

	synchronized private void putEvent(Event event) {
		try {
			agent.put(event);
		} catch (EventDeliveryException e) {
			if (discardCount % 100 == 0)
				logger.error("memory channel is full,discard events:" + discardCount + "!");
			discardCount++;
		}
	}

	/**
	 * The timer is cancelled before the final flush, and the agent is stopped only after the
	 * leftover events are put.
	 */
	synchronized public void fini() {// 程序关闭
		if (!this.enable)
			return;
		if (!this.isInited)
			return;
		if (!this.isMemory) {
			this.timer.cancel();
			putEvents();// 发送不足一批的事件
		}
		this.statusTimer.cancel();
		this.agent.stop();
	}

	synchronized public boolean isEnable() {
		return this.enable;
	}

	synchronized public void setEnable(boolean enable) {// 是否启用SDK
		this.enable = enable;
	}

	synchronized public int getPutBatchSize() {
		return this.putBatchSize;
	}

	synchronized public void setPutBatchSize(int size) { // 设置批量提交的大小
		this.putBatchSize = size;
	}

	synchronized public int getPutInterval() {
		return this.putInterval;
	}

	/**
	 * In file mode the timer is replaced so the new interval takes effect. In memory mode only the
	 * field changes.
	 */
	synchronized public void setPutInterval(int interval) {// 设置事件发送的间隔时间
		if (!this.enable)
			return;
		this.putInterval = interval;
		if (!this.isMemory) {
			this.timer.cancel();
			initTimer();
		}
	}

	private Object getAttribute(String name) {
		try {
			// Queries the channel MBean of the agent named "localAgent", the name used in
			// initAgent.
			ObjectName objName = new ObjectName("org.apache.flume.channel:type=channel-localAgent");
			return ManagementFactory.getPlatformMBeanServer().getAttribute(objName, name);
		} catch (Exception e) {
			logger.error("get" + name + " error!", e);
			// Returned on any lookup error, so the status row shows -1.
			return -1L;
		}
	}

	public long getChannelSize() {
		// The cast assumes the attribute is a Long.
		return (long) getAttribute("ChannelSize");
	}

	public long getEventPutSuccessCount() {
		return (long) getAttribute("EventPutSuccessCount");
	}
}
