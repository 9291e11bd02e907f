/*
 * Stand-in for the embedded Wi-Fi module (a device not here). It serves the module's REST API under
 * /selneren/system/ in XML on 127.0.0.1 (HTTP, or HTTPS for batch) and announces itself over mDNS on
 * 127.0.0.1 only. What it answers comes from its settings and from what the app posted before.
 *
 * HTTPS key material, made once from the project root with:
 *   keytool -genkeypair -alias standin-device -keyalg RSA -keysize 2048 -sigalg SHA256withRSA \
 *     -dname "CN=127.0.0.1" -ext san=ip:127.0.0.1,dns:localhost -startdate "2020/01/01 00:00:00" -validity 14600 \
 *     -storetype PKCS12 -keystore stubs/test/resources/standin-device.p12 \
 *     -storepass standin -keypass standin
 *   keytool -exportcert -rfc -alias standin-device -keystore stubs/test/resources/standin-device.p12 \
 *     -storepass standin -file /tmp/standin-device.pem
 *   keytool -importcert -noprompt -alias standin-device -file /tmp/standin-device.pem \
 *     -storetype BKS -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider \
 *     -providerpath ~/.m2/repository/org/bouncycastle/bcprov-jdk18on/1.86/bcprov-jdk18on-1.86.jar \
 *     -keystore src/main/assets/gs2kserver.bks -storepass provisioning
 */
package com.selneren.standin;

import static com.selneren.standin.StandInXml.add;
import static com.selneren.standin.StandInXml.child;
import static com.selneren.standin.StandInXml.copy;
import static com.selneren.standin.StandInXml.merge;
import static com.selneren.standin.StandInXml.setText;
import static com.selneren.standin.StandInXml.text;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.Security;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceInfo;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * One stand-in Wi-Fi module. {@code new StandInDevice(settings)}, {@link #start()}, then the app talks
 * to {@code http(s)://127.0.0.1:getPort()/selneren/system/...}; {@link #stop()} ends it. Several can
 * run in one JVM. The read-only getters show what the app posted.
 *
 * <p>Behaviour in short:
 * <ul>
 * <li>Each resource is kept as an XML element; a POST is merged into it ({@link StandInXml#merge}).
 * The AP list is made from the settings. GET and POST return the resource with status 200 and {@code Content-Type: application/xml}. The query string
 * ({@code ?current_ip=...}) is ignored. Unknown paths, a POST to a read-only path, and wps, time or
 * capabilities when the settings turn them off answer 404; a body it cannot read answers 400.</li>
 * <li>Posted httpd credentials take effect when the module restarts, i.e. with the next network
 * config POST (the app's Apply re-posts the mode for that). From then on, while the username is
 * non-empty, a request without those Basic credentials gets 401 with
 * {@code WWW-Authenticate: Basic realm="<ssid>"}.</li>
 * <li>Network mode {@code client-verify} checks the posted client against the APs it sees: the SSID
 * must be there (else error_code 1), and where the AP has a password the client's password (the
 * eap_password for a wpa-enterprise AP) must equal it (else error_code 3). On success the client is
 * stored with the AP's bssid and channel and, unless ip_type is static, a DHCP-like address
 * 192.168.1.(100 + last MAC byte % 100) with gateway and DNS 192.168.1.1; the mode becomes client.
 * On failure nothing is stored.</li>
 * <li>A posted wps is kept as posted, mode included. WPS mode {@code pin-verify} / {@code pbc-verify} succeeds with the first AP flagged wps (else
 * error_code 1; pin-verify with an empty pin gives error_code 3), and then joins it as above, taking
 * the AP's security and password.</li>
 * <li>mDNS: while the mode is not client it announces {@value #HTTP_TYPE}, instance name = SSID,
 * TXT api=gs_sys_prov; in mode client it announces {@value #GUID_TYPE}, instance name = uid. Both
 * under the host name of the settings.</li>
 * </ul>
 */
public class StandInDevice {

	public static final String HTTP_TYPE = "_http._tcp.local.";
	public static final String GUID_TYPE = "_guid._tcp.local.";
	/** The PKCS12 key store of the HTTPS server, relative to the project root (user.dir). */
	public static final String KEYSTORE = "stubs/test/resources/standin-device.p12";
	public static final String KEYSTORE_PASSWORD = "standin";

	private static final String PREFIX = "/selneren/system/";
	private static final String AP_ADDRESS = "192.168.240.1";

	private final StandInSettings settings;
	/** {@code <device>} holding one element per resource: api, version, capabilities, id, network, httpd, wps, scan_params, time, wpacert. */
	private final Element state;
	private HttpServer server;
	private ExecutorService httpThreads;
	private ExecutorService mdnsThread;
	private JmDNS jmdns;
	private ServiceInfo announced;
	private volatile String announcedType;
	private volatile int port;

	public StandInDevice(StandInSettings settings) {
		this.settings = settings;
		try {
			Document doc = StandInXml.newDocument();
			state = doc.createElement("device");
			doc.appendChild(state);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		add(add(state, "api", null), "version", settings.getApiVersion());
		Element fw = add(state, "version", null);
		add(fw, "wlan", settings.getWlanVersion());
		add(fw, "geps", settings.getGepsVersion());
		add(fw, "app", settings.getAppVersion());
		add(fw, "chip", settings.getChip());
		Element cap = add(state, "capabilities", null);
		add(cap, "concurrent_mode", settings.isConcurrent());
		add(cap, "bridge", false);
		add(cap, "interfaces", settings.getInterfaces());
		Element id = add(state, "id", null);
		add(id, "name", settings.getName());
		add(id, "uid", settings.getUid());

		Element nw = add(state, "network", null);
		add(add(nw, "ip", null), "ip_addr", AP_ADDRESS);
		add(nw, "mode", "limited-ap");
		add(nw, "mac_addr", settings.getMac());
		add(nw, "reg_domain", "fcc");
		Element client = add(nw, "client", null);
		Element cip = add(client, "ip", null);
		add(cip, "ip_type", "dhcp");
		add(cip, "dhcp_server_enable", false);
		add(cip, "dns_server_enable", false);
		add(cip, "dhcp_num_addrs", 0);
		Element cw = add(client, "wireless", null);
		add(cw, "ssid", "");
		add(cw, "channel", 0);
		add(cw, "security", "none");
		add(cw, "beacon_interval", 0);
		Element ap = add(nw, "ap", null);
		Element aw = add(ap, "wireless", null);
		add(aw, "ssid", settings.getSsid());
		add(aw, "channel", 6);
		add(aw, "security", "none");
		add(aw, "password", "");
		add(aw, "beacon_interval", 100);
		Element aip = add(ap, "ip", null);
		add(aip, "ip_type", "static");
		add(aip, "ip_addr", AP_ADDRESS);
		add(aip, "subnetmask", "255.255.255.0");
		add(aip, "dns_addr", AP_ADDRESS);
		add(aip, "gateway", AP_ADDRESS);
		add(aip, "dhcp_server_enable", true);
		add(aip, "dns_server_enable", true);
		add(aip, "dhcp_start_addr", "192.168.240.2");
		add(aip, "dhcp_num_addrs", 10);

		Element httpd = add(state, "httpd", null);
		add(httpd, "password", "");
		add(httpd, "username", "");
		add(httpd, "port", "");
		Element wps = add(state, "wps", null);
		add(wps, "enabled", true);
		add(wps, "mode", "pbc");
		add(wps, "pin", "");
		Element scan = add(state, "scan_params", null);
		add(scan, "channel", 0);
		add(scan, "scan_time", 150);
		add(scan, "scan_delay", 20);
		add(state, "time", System.currentTimeMillis());
		add(state, "wpacert", null);
	}

	/** Binds 127.0.0.1 (the settings' port, 0 = a free one) and starts mDNS on 127.0.0.1. */
	public void start() throws Exception {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		InetSocketAddress at = new InetSocketAddress(loopback, settings.getPort());
		if (settings.isHttps()) {
			HttpsServer https = HttpsServer.create(at, 0);
			https.setHttpsConfigurator(new HttpsConfigurator(serverSslContext()));
			server = https;
		} else {
			server = HttpServer.create(at, 0);
		}
		httpThreads = Executors.newCachedThreadPool(r -> daemon(r, "standin-http-" + settings.getSsid()));
		server.setExecutor(httpThreads);
		server.createContext("/", this::handle);
		server.start();
		port = server.getAddress().getPort();
		synchronized (this) {
			setText(state, port, "httpd", "port");
		}
		mdnsThread = Executors.newSingleThreadExecutor(r -> daemon(r, "standin-mdns-" + settings.getSsid()));
		jmdns = JmDNS.create(loopback, settings.getHostName());
		mdnsThread.execute(this::announceForMode);
	}

	/** Stops the server and closes JmDNS, which withdraws the announcement (takes a few seconds). */
	public void stop() {
		if (server != null) {
			server.stop(0);
			httpThreads.shutdownNow();
		}
		if (jmdns != null) {
			mdnsThread.shutdown();
			try {
				mdnsThread.awaitTermination(10, TimeUnit.SECONDS);
				jmdns.close();
			} catch (InterruptedException | IOException e) {
				Thread.currentThread().interrupt();
			}
		}
		server = null;
		jmdns = null;
		announcedType = null;
	}

	/** Runs one device until the process ends; options as {@link StandInSettings#fromArgs}. */
	public static void main(String[] args) throws Exception {
		StandInDevice device = new StandInDevice(StandInSettings.fromArgs(args));
		Runtime.getRuntime().addShutdownHook(new Thread(device::stop));
		device.start();
		System.out.println("stand-in device " + device.getSsid() + " on " + (device.settings.isHttps() ? "https" : "http")
				+ "://127.0.0.1:" + device.getPort() + PREFIX + ", mDNS host " + device.settings.getHostName());
		Thread.currentThread().join();
	}

	private void handle(HttpExchange ex) throws IOException {
		String method = ex.getRequestMethod();
		boolean post = "POST".equalsIgnoreCase(method);
		String path = ex.getRequestURI().getPath();
		int status;
		byte[] reply = null;
		String problem = "";
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (this) {
				if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"" + settings.getSsid() + "\"");
					status = 401;
				} else {
					String resource = path.startsWith(PREFIX) ? path.substring(PREFIX.length()) : path;
					Element answer = answer(resource, post, body, ex.getRequestHeaders().getFirst("Content-Type"));
					status = answer == null ? 404 : 200;
					reply = answer == null ? null : StandInXml.toBytes(answer);
				}
			}
		} catch (Exception e) {
			status = 400;
			problem = " (" + e + ")";
		}
		System.out.println("[" + settings.getSsid() + "] " + method + " " + ex.getRequestURI() + " -> " + status + problem);
		if (reply != null) {
			ex.getResponseHeaders().set("Content-Type", "application/xml");
		}
		ex.sendResponseHeaders(status, reply == null ? -1 : reply.length);
		if (reply != null) {
			ex.getResponseBody().write(reply);
		}
		ex.close();
		if (post && status == 200 && mdnsThread != null) {
			mdnsThread.execute(this::announceForMode);
		}
	}

	/** The httpd credentials in force: those posted before the last restart. */
	private String user = "";
	private String password = "";

	private boolean authorized(String header) {
		if (user == null || user.isEmpty()) {
			return true;
		}
		if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
			return false;
		}
		String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
		return pair.equals(user + ":" + password);
	}

	/** The element to send back, or null for 404. */
	private Element answer(String resource, boolean post, byte[] body, String contentType) throws Exception {
		switch (resource) {
			case "api/version":
				return post ? null : child(state, "api");
			case "firmware/version":
				return post ? null : child(state, "version");
			case "capabilities":
				return post || !settings.hasCapabilities() ? null : child(state, "capabilities");
			case "prov/ap_list":
				return post ? null : apList();
			case "config/id":
				return stored("id", post, body);
			case "config/httpd":
				return stored("httpd", post, body);
			case "prov/scan_params":
				return stored("scan_params", post, body);
			case "time":
				return settings.hasTime() ? stored("time", post, body) : null;
			case "config/network":
				if (!post) {
					return child(state, "network");
				}
				user = text(state, "httpd", "username");
				password = text(state, "httpd", "password");
				return postNetwork(StandInXml.parse(body));
			case "prov/wps":
				if (!settings.hasWps()) {
					return null;
				}
				return post ? postWps(StandInXml.parse(body)) : child(state, "wps");
			case "wpacert":
			case "wpacertupload":
				// Served under one path only: wpacert below API 1, wpacertupload from API 1 on.
				if (!resource.equals(settings.getApiVersion().startsWith("0.") ? "wpacert" : "wpacertupload")) {
					return null;
				}
				return post ? upload(contentType, body) : child(state, "wpacert");
			default:
				return null;
		}
	}

	private Element stored(String name, boolean post, byte[] body) throws Exception {
		Element stored = child(state, name);
		if (post) {
			merge(stored, StandInXml.parse(body));
		}
		return stored;
	}

	private Element apList() {
		Element list = state.getOwnerDocument().createElement("ap_list");
		int index = 0;
		for (StandInAp a : settings.getAps()) {
			Element ap = add(list, "ap", null);
			add(ap, "channel", a.getChannel());
			add(ap, "index", index++);
			add(ap, "rssi", a.getRssi());
			add(ap, "ssid", a.getSsid());
			add(ap, "band", a.getBand());
			add(ap, "nw_type", "infra");
			add(ap, "security", a.getSecurity());
		}
		return list;
	}

	private Element postNetwork(Element posted) {
		Element network = child(state, "network");
		Element mode = child(posted, "mode");
		if (mode == null || !"client-verify".equals(mode.getTextContent().trim())) {
			merge(network, posted);
			return network;
		}
		posted.removeChild(mode);
		Element candidate = copy(network);
		merge(candidate, posted);
		Element client = child(candidate, "client");
		String ssid = text(client, "wireless", "ssid");
		StandInAp ap = null;
		for (StandInAp a : settings.getAps()) {
			if (a.getSsid().equals(ssid)) {
				ap = a;
				break;
			}
		}
		if (ap == null) {
			return verification(client, 1, "Access point " + ssid + " not found");
		}
		String secret = text(client, "wireless", "wpa-enterprise".equals(ap.getSecurity()) ? "eap_password" : "password");
		if ("wep".equals(ap.getSecurity()) && secret != null) {
			// A WEP key is posted as "<key index>:<key>".
			secret = secret.substring(secret.indexOf(':') + 1);
		}
		if (!ap.getSecurity().equals(text(client, "wireless", "security"))
				|| !ap.getPassword().isEmpty() && !ap.getPassword().equals(secret)) {
			return verification(client, 3, "Authentication with " + ssid + " failed");
		}
		join(candidate, ap);
		state.replaceChild(candidate, network);
		return verification(client, 0, null);
	}

	private Element postWps(Element posted) {
		Element wps = child(state, "wps");
		merge(wps, posted);
		String mode = text(posted, "mode");
		if (!"pin-verify".equals(mode) && !"pbc-verify".equals(mode)) {
			return wps;
		}
		Element candidate = copy(child(state, "network"));
		Element client = child(candidate, "client");
		String pin = text(posted, "pin");
		StandInAp ap = null;
		for (StandInAp a : settings.getAps()) {
			if (a.hasWps()) {
				ap = a;
				// A PIN joins only the access point it was entered at.
				if (!"pin-verify".equals(mode) || a.getPin().equals(pin)) {
					break;
				}
			}
		}
		if (ap == null) {
			return verification(client, 1, "No access point offering WPS found");
		}
		if ("pin-verify".equals(mode) && (pin == null || pin.trim().isEmpty())) {
			return verification(client, 3, "WPS PIN missing");
		}
		if ("pin-verify".equals(mode) && !ap.getPin().equals(pin)) {
			return verification(client, 3, "Authentication with " + ap.getSsid() + " failed");
		}
		setText(client, ap.getSecurity(), "wireless", "security");
		setText(client, ap.getPassword(), "wireless", "password");
		join(candidate, ap);
		state.replaceChild(candidate, child(state, "network"));
		return verification(client, 0, null);
	}

	/** Fills the client of network as a module that joined ap gets it, and sets mode client. */
	private void join(Element network, StandInAp ap) {
		Element client = child(network, "client");
		setText(client, ap.getSsid(), "wireless", "ssid");
		setText(client, ap.getBssid(), "wireless", "bssid");
		setText(client, ap.getChannel(), "wireless", "channel");
		if (!"static".equals(text(client, "ip", "ip_type"))) {
			String uid = settings.getUid();
			int host = 100 + Integer.parseInt(uid.substring(uid.length() - 2), 16) % 100;
			setText(client, "192.168.1." + host, "ip", "ip_addr");
			setText(client, "255.255.255.0", "ip", "subnetmask");
			setText(client, "192.168.1.1", "ip", "gateway");
			setText(client, "192.168.1.1", "ip", "dns_addr");
		}
		setText(network, text(client, "ip", "ip_addr"), "ip", "ip_addr");
		setText(network, "client", "mode");
	}

	private Element verification(Element client, int errorCode, String reason) {
		Element v = state.getOwnerDocument().createElement("verification");
		v.appendChild(copy(client));
		add(v, "status", errorCode == 0 ? "success" : "failure");
		add(v, "error_code", errorCode);
		add(v, "reason", reason);
		return v;
	}

	/** Keeps the file name of each part (TLS_CA, TLS_CLIENT, TLS_KEY) of a multipart/form-data upload. */
	private Element upload(String contentType, byte[] body) {
		int at = contentType == null ? -1 : contentType.indexOf("boundary=");
		if (at < 0) {
			throw new IllegalArgumentException("not multipart/form-data: " + contentType);
		}
		String boundary = contentType.substring(at + 9).split(";")[0].replace("\"", "").trim();
		Element certs = child(state, "wpacert");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
			int end = part.indexOf("\r\n\r\n");
			String name = end < 0 ? null : headerValue(part.substring(0, end), "name");
			String file = end < 0 ? null : headerValue(part.substring(0, end), "filename");
			if (name != null && file != null) {
				setText(certs, file, name);
			}
		}
		return certs;
	}

	private static String headerValue(String headers, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	/** Announces the service type the mode asks for (runs on the mDNS thread). */
	private void announceForMode() {
		String wanted = "client".equals(getMode()) ? GUID_TYPE : HTTP_TYPE;
		if (wanted.equals(announcedType) || jmdns == null) {
			return;
		}
		try {
			if (announced != null) {
				jmdns.unregisterService(announced);
			}
			Map<String, String> txt = new HashMap<String, String>();
			if (HTTP_TYPE.equals(wanted)) {
				txt.put("api", "gs_sys_prov");
				announced = ServiceInfo.create(HTTP_TYPE, settings.getSsid(), port, 0, 0, txt);
			} else {
				announced = ServiceInfo.create(GUID_TYPE, settings.getUid(), port, 0, 0, txt);
			}
			jmdns.registerService(announced);
			announcedType = wanted;
		} catch (IOException e) {
			System.out.println("[" + settings.getSsid() + "] mDNS: " + e);
		}
	}

	private static SSLContext serverSslContext() throws Exception {
		char[] password = KEYSTORE_PASSWORD.toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(System.getProperty("user.dir"), KEYSTORE))) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		// Under Robolectric Conscrypt is the first provider, and a SunJSSE server then fails.
		SSLContext ssl = Security.getProvider("Conscrypt") != null
				? SSLContext.getInstance("TLS", "Conscrypt") : SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		return ssl;
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	public StandInSettings getSettings() {
		return settings;
	}

	/** The bound port (after start). */
	public int getPort() {
		return port;
	}

	/** The GS_PROV_... SSID, also the instance name of its _http._tcp announcement. */
	public String getSsid() {
		return settings.getSsid();
	}

	/** Text at a path of the state, e.g. {@code getValue("network", "client", "wireless", "eap_type")}; null when missing. */
	public synchronized String getValue(String... path) {
		return text(state, path);
	}

	public String getMode() {
		return getValue("network", "mode");
	}

	public String getClientSsid() {
		return getValue("network", "client", "wireless", "ssid");
	}

	public String getClientSecurity() {
		return getValue("network", "client", "wireless", "security");
	}

	public String getClientPassword() {
		return getValue("network", "client", "wireless", "password");
	}

	public String getLimitedApSsid() {
		return getValue("network", "ap", "wireless", "ssid");
	}

	public String getHttpdUsername() {
		return getValue("httpd", "username");
	}

	public String getHttpdPassword() {
		return getValue("httpd", "password");
	}

	public String getSystemName() {
		return getValue("id", "name");
	}

	public String getWpsMode() {
		return getValue("wps", "mode");
	}

	public String getWpsPin() {
		return getValue("wps", "pin");
	}

	public int getScanChannel() {
		return Integer.parseInt(getValue("scan_params", "channel").trim());
	}

	public int getScanTime() {
		return Integer.parseInt(getValue("scan_params", "scan_time").trim());
	}

	public int getScanDelay() {
		return Integer.parseInt(getValue("scan_params", "scan_delay").trim());
	}

	/** Part name (TLS_CA, TLS_CLIENT, TLS_KEY) to the file name last uploaded under it. */
	public synchronized Map<String, String> getUploadedCerts() {
		Map<String, String> certs = new LinkedHashMap<String, String>();
		for (Node n = child(state, "wpacert").getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				certs.put(n.getNodeName(), n.getTextContent());
			}
		}
		return Collections.unmodifiableMap(certs);
	}
}
