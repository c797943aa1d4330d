/*
 * Singleton that formats game analytics events as tab-separated rows and hands them to an embedded
 * Flume agent. init must run first: it loads properties from a local file or a remote URL,
 * configures and starts the agent, and starts the timers. Until init succeeds, every log call
 * returns without effect. In memory-channel mode each event is put straight into the agent.
 * Otherwise events are buffered and flushed when the batch fills or a timer fires. A status timer
 * logs a type-0 row with channel metrics and the drop count, and fini stops the timers and the
 * agent.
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

	protected static final Log logger = LogFactory.getLog(Logger.class);

	//配置
	private EmbeddedAgent agent;
	private String appId;
	private static String configURL = "https://config.example/bi/";
	private static String configName = "BISdk.properties";
	private static boolean isTest = false;
	/**
	 * Created lazily by getInstance; the timer tasks reach back to it through getInstance.
	 */
	private static Logger instance;
	private IEventListener eventListener;

	//批量发送,定时发送
	private List<Event> events;
	/**
	 * Both batching values are defaults only; init replaces them from the source.batchSize and
	 * source.interval properties.
	 */
	private int putBatchSize = 100;
	private int putInterval = 5000;
	private Timer timer;

	//是否使能,是否初始化
	private boolean enable = true;
	private boolean isInited = false;

	//丢包统计
	private int discardCount = 0;

	//是否内存模式
	private boolean isMemory = true;

	//状态上报
	private Timer statusTimer;
	/**
	 * Period of the status report in milliseconds, so one row per minute.
	 */
	private int statusInterval = 60 * 1000;
	private String ip;
	private String address;
	private String dir;

	/**
	 * If the local host cannot be resolved, ip, address and dir all stay null, because dir is
	 * assigned inside the same try.
	 */
	private Logger() {
		events = new ArrayList<Event>();
		try {
			InetAddress addr = InetAddress.getLocalHost();
			ip = addr.getHostAddress();
			address = addr.getHostName();
			dir = System.getProperty("user.dir");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
	}

	public static Logger getInstance() {
		if (instance == null) {
			instance = new Logger();
		}
		return instance;
	}

	public void setEventListener(IEventListener eventListener) {
		this.eventListener = eventListener;
	}

	/**
	 * Preconditions: appId must parse as an int, and the properties must contain channel.type,
	 * source.batchSize and source.interval, or this throws and isInited stays false.
	 */
	public synchronized void init(String appId) throws Exception {

		if (!enable) {
			return;
		}

		// Zero-pads the numeric id to four digits, e.g. "45" becomes "0045"; a non-numeric id
		// throws NumberFormatException.
		String paddedAppId = String.format("%04d", Integer.parseInt(appId));
		logger.info("init: " + paddedAppId);
		// Must be stored before readProperties, because the remote fallback in getInputStream
		// builds its URL from this field.
		this.appId = paddedAppId;

		// 读取properties
		Map<String, String> properties = readProperties(paddedAppId);

		// Any channel type other than "memory" selects the buffered batch path.
		isMemory = properties.get("channel.type").equals("memory");

		// 配置从flume读取的批量数和时间间隔
		putBatchSize = Integer.parseInt(properties.get("source.batchSize"));
		// The two batching keys are consumed here so that only agent settings reach
		// EmbeddedAgent.configure.
		properties.remove("source.batchSize");//移除该项
		putInterval = Integer.parseInt(properties.get("source.interval"));
		properties.remove("source.interval");//移除该项

		initAgent(properties);

		//memory不需要定时
		if (!isMemory) {
			initTimer();  //数据填充定时
		}
		initStatusTimer();//状态上报定时
		// Set last, so log calls are ignored unless every step above succeeded.
		isInited = true;
	}

	/**
	 * Flushes the buffer every putInterval ms after an initial delay of the same length, so
	 * partial batches do not wait for the size trigger.
	 */
	private void initTimer() {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				logger.info("timer.schedule");
				Logger.getInstance().putEvents();
			}
		}, putInterval, putInterval);
	}

	private void initStatusTimer() {
		logger.warn("initStatusTimer.");
		statusTimer = new Timer();
		statusTimer.schedule(new TimerTask() {
			public void run() {
				String total = Runtime.getRuntime().totalMemory() / 1024 / 1024 + "";
				String free = Runtime.getRuntime().freeMemory() / 1024 / 1024 + "";
				logger.warn("timer.statusTimer");
				// Status row: type 0, no user or role, and seven values (put count, channel size,
				// drops, host name, IP, working dir, "free/total" MB); the remaining two slots are
				// padded with 0.
				Logger.getInstance().log(appId, null, null, 0, System.currentTimeMillis(),
						getEventPutSuccessCount(), getChannelSize(), discardCount,address, ip, dir, free + "/" + total);
			}
		}, statusInterval, statusInterval);
	}

	private void initAgent(Map<String, String> properties)
			throws FlumeException {
		// 初始化Agent
		agent = new EmbeddedAgent("localAgent");
		agent.configure(properties);
		agent.start();
	}

	/**
	 * Copies every key of the loaded Properties into a mutable map, so init can remove its own
	 * keys before passing the rest to the agent.
	 */
	private Map<String, String> readProperties(String appId) throws Exception {
		InputStream in = getInputStream();
		Map<String, String> properties = new HashMap<String, String>();
		Properties props = new Properties();
		props.load(in);
		in.close();
		Enumeration<?> en = props.propertyNames(); // 得到配置项的名字
		while (en.hasMoreElements()) {
			String key = (String) en.nextElement();
			String value = props.getProperty(key);
			properties.put(key, value);
			logger.info(key + " = " + value);
		}
		return properties;
	}

	/**
	 * Prefers BISdk.properties in the process working directory; only a missing file triggers the
	 * download from the URL chosen by genURL.
	 */
	private InputStream getInputStream() throws IOException {
		try {
			return new BufferedInputStream(new FileInputStream("./"
					+ configName));
		} catch (FileNotFoundException e) {
			logger.warn("getInputStream(),no local file, get from url.");
			String urlString = genURL(appId);
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			return conn.getInputStream();
		}
	}

	/**
	 * In test mode it always uses the shared test path. Otherwise it uses the per-app path if that
	 * URL can be opened, and the default path if not.
	 */
	private String genURL(String appId) {
		String urlString;
		if (isTest) {
			urlString = configURL + "test/" + configName;
		} else {
			try {
				urlString = configURL + appId + "/" + configName;
				URL url = new URL(urlString);
				URLConnection conn = url.openConnection();
				// Opening and closing the stream only probes whether the per-app file exists; any
				// exception selects the default path.
				conn.getInputStream().close();
			} catch (Exception e) {
				logger.warn("getInputStream(),no file, get default.");
				urlString = configURL + "default/" + configName;
			}
		}
		return urlString;
	}

	/**
	 * Without a listener, the user and role columns are filled with the default empty objects'
	 * values.
	 */
	public void log(Object id, int type, long timestamp, Object... args) {

		if (eventListener != null) {
			RoleInfo roleInfo = eventListener.getRoleInfo(id);
			UserInfo userInfo = eventListener.getUserInfo(id);
			log(userInfo, roleInfo, type, timestamp, args);
		} else {
			log(null, null, type, timestamp, args);
		}
	}

	public void log(Object id, int type, Object... args) {
		log(id, type, System.currentTimeMillis(), args);
	}

	public void log(UserInfo userInfo, RoleInfo roleInfo, int type,
			Object... args) {
		log(appId, userInfo, roleInfo, type, System.currentTimeMillis(), args);
	}

	public void log(UserInfo userInfo, RoleInfo roleInfo, int type,
			long timestamp, Object... args) {
		log(appId, userInfo, roleInfo, type, timestamp, args);
	}

	public void log(String appId, UserInfo userInfo, RoleInfo roleInfo,
			int type, long timestamp, Object... args) {

		if (!enable || !isInited) {
			return;
		}

		// Calls with more than Utils.maxEventParamNum (9) args are dropped without a message.
		if (args != null && args.length > Utils.maxEventParamNum) {
			return;
		}

		final String sp = Utils.sp;
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// Final row: 0, the user fields, the role fields, type, date, then exactly nine params.
		// For example, log(id, 11, ts, "a", null) gives params "a" followed by eight 0s, because
		// null and missing args both become 0.
		String row = type + sp + formatter.format(timestamp);
		for (int i = 0; i < Utils.maxEventParamNum; i++) {
			if (args != null && i < args.length && args[i] != null) {
				row += sp + args[i];
			} else {
				row += sp + 0;
			}
		}
		// A default RoleInfo serialises every field as 0 or as the zero-epoch date, which keeps
		// the column count fixed.
		if (roleInfo == null) {
			roleInfo = new RoleInfo();
		}
		//roleInfo 要放在前面
		row = roleInfo + sp + row;

		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		row = userInfo + sp + row;

		//首列固定为0
		row = 0 + sp + row;

		//body写到flume
		putLogToFlume(appId, type, timestamp, row);
	}

	private void putLogToFlume(String appId, int type, long timestamp,
			String data) {

		//构造事件
		Event event = EventBuilder.withBody(data, Charset.forName("UTF-8"));

		//头文件
		Map<String, String> headers = new HashMap<String, String>();
		// The headers repeat timestamp, appId and type outside the body so the agent can route on
		// them.
		headers.put("timestamp", String.valueOf(timestamp));
		headers.put("appId", appId);
		headers.put("eventType", String.valueOf(type));
		event.setHeaders(headers);

		//判断是先写入memory，还是先写入events(然后批量写入)
		if (isMemory) {
			// Memory mode puts each event on its own; buffered mode below adds to the list while
			// holding the lock, then flushes once the size reaches putBatchSize.
			putEvent(event);
		} else {
			synchronized (this) {
				// The list is shared with the timer thread, so adding and the size check happen
				// under the same lock that putEvents takes.
				events.add(event);
				//判断是否达到发送条件(batchSize)
				if (events.size() >= putBatchSize) {
					logger.info("events.size() >= putBatchSize");
					putEvents();
				}
			}
		}
	}

	/**
	 * Sends the whole buffer in one putAll. On failure the whole batch counts as dropped, and the
	 * list is cleared either way, so failed events are not retried.
	 */
	private synchronized void putEvents() {
		try {
			logger.info("putEvents:" + events.size());
			agent.putAll(events);
		} catch (EventDeliveryException e) {
			//打印丢包信息
			if (discardCount % 100 == 0) {
				// Because discardCount grows by whole batches here, this fires only when the
				// running total lands on a multiple of 100; with a batch size of 100, every failed
				// batch logs.
				logger.error("file channel is full,discard events:"
						+ discardCount + "!");
			}
			//累加丢包数量
			discardCount += events.size();
		}
		// 清理事件列表
		events.clear();
	}
	/**
	 * Memory-mode path: one event per put; a failure adds one to discardCount, so the error log
	 * appears on the first drop and on every hundredth after it.
	 */
	private synchronized void putEvent(Event event) {
		try {
			agent.put(event);
		} catch (EventDeliveryException e) {
			//打印丢包信息
			if (discardCount % 100 == 0) {
				logger.error("memory channel is full,discard events:"
						+ discardCount + "!");
			}
			//累加丢包数量
			discardCount++;
		}
	}

	/**
	 * Does nothing before a successful init, so the timers and agent it touches are known to
	 * exist.
	 */
	public synchronized void fini() {

		if (!enable) {
			return;
		}

		if (!isInited) {
			return;
		}

		if (!isMemory) {
			// The flush timer is cancelled before the final flush, and the agent is stopped last,
			// so the remaining partial batch still reaches the channel.
			timer.cancel();
			putEvents();//发送不足一批的事件
		}
		statusTimer.cancel();
		agent.stop();

	}

	public synchronized boolean isEnable() {
		return enable;
	}

	public synchronized void setEnable(boolean enable) {
		this.enable = enable;
	}

	public synchronized int getPutBatchSize() {
		return putBatchSize;
	}

	public synchronized void setPutBatchSize(int putBatchSize) {
		this.putBatchSize = putBatchSize;
	}

	public synchronized int getPutInterval() {
		return putInterval;
	}

	/**
	 * In buffered mode the running timer is replaced so the new period takes effect; in memory
	 * mode only the value is stored.
	 */
	public synchronized void setPutInterval(int putInterval) {

		if (!enable) {
			return;
		}

		this.putInterval = putInterval;

		//memory模式不需要定时器
		if (!isMemory) {
			timer.cancel();

			//再次初始化
			initTimer();
		}
	}

	//读取flume通道的JMX属性,失败返回-1
	private Object getAttribute(String name) {
		// Reads the named attribute of the channel MBean that the embedded agent registers under
		// the agent name "localAgent".
		try {
			ObjectName objName = new ObjectName(
					"org.apache.flume.channel:type=channel-localAgent");
			return ManagementFactory.getPlatformMBeanServer()
					.getAttribute(objName, name);
		} catch (Exception e) {
			logger.error("get" + name + " error!", e);
			// Returns -1 as a Long so that the (Long) casts in the getters below still succeed on
			// failure.
			return -1L;
		}
	}

	public long getChannelSize() {
		return (Long) getAttribute("ChannelSize");
	}

	public long getEventPutSuccessCount() {
		return (Long) getAttribute("EventPutSuccessCount");
	}

}
