package com.dalrezo.standin;

import com.dalrezo.encryption.AESCryptoTool;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the app's server, which is not part of this project: it answers the app's
 * endpoints on this machine from a small data file (users, registered devices, the expected user
 * agent, the latest app version and the records with their keys), and records the push
 * registrations. HTTPS on port 443 with a self-signed key that keytool makes at first start under
 * target/. The app reaches it as server.example through the hosts-file setting, and trusts its key
 * through the trust-store setting (javax.net.ssl.trustStore).
 * Run alone: java ... com.dalrezo.standin.StandInServer stubs/server-data.json
 */
public class StandInServer {

	static final String KEY_STORE = "target/standin-server.jks";
	static final String KEY_STORE_PASSWORD = "standin";

	public JSONObject data;
	public final List<Map<String, String>> registrations = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	HttpsServer https;

	public StandInServer(JSONObject data) {
		this.data = data;
	}

	public static JSONObject load(String dataFile) throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
	}

	public static void main(String[] args) throws Exception {
		new StandInServer(load(args[0])).start();
		System.out.println("Stand-in server: https://server.example (port 443)");
	}

	public void start() throws Exception {
		InetAddress loopback = InetAddress.getLoopbackAddress();
		https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https.createContext("/", this::handle);
		https.start();
	}

	public void stop() {
		https.stop(0);
	}

	static SSLContext sslContext() throws Exception {
		File keyStoreFile = new File(KEY_STORE);
		if (!keyStoreFile.exists()) {
			keyStoreFile.getParentFile().mkdirs();
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=server.example", "-ext", "SAN=dns:server.example", "-storetype", "PKCS12", "-keystore", KEY_STORE,
					"-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD).inheritIO().start();
			if (keytool.waitFor() != 0) {
				throw new IllegalStateException("keytool failed");
			}
		}
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(keyStoreFile)) {
			keyStore.load(in, KEY_STORE_PASSWORD.toCharArray());
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEY_STORE_PASSWORD.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	void handle(HttpExchange exchange) {
		try {
			Map<String, String> form = new HashMap<String, String>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] nameValue = pair.split("=", 2);
				if (nameValue[0].length() > 0) {
					form.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : null);
				}
			}
			String reply = answer(exchange.getRequestURI().getPath(), form, exchange.getRequestHeaders().getFirst("User-Agent"),
					exchange instanceof HttpsExchange);
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply.isEmpty() ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			exchange.close();
		}
	}

	/** The reply to one request: a JSON array as the app's parsers read it, or "" when unknown. */
	public synchronized String answer(String path, Map<String, String> form, String userAgent, boolean secure) throws Exception {
		JSONObject user = user(form);
		switch (path) {
		case "/register.php":
			registrations.add(form);
			return "registered";
		case "/verifyAppVersion.php":
			String latest = data.getString("latestVersion");
			if (Integer.parseInt(form.get("currentVC")) < Integer.parseInt(latest.split(";")[0])) {
				return alert("appVersion", "ERROR", latest);
			}
			return alert("appVersion", "INFO", "Version " + form.get("currentVN") + " is the latest");
		case "/verifyDeviceId.php":
			return registered(form.get("deviceId")) ? alert("deviceId", "INFO", "Device registered")
					: alert("deviceId", "ERROR", "Device not registered");
		case "/verifyHTTPSConnection.php":
			return secure ? alert("ssl", "INFO", "Secure connection") : alert("ssl", "ERROR", "Connection not secure");
		case "/verifyUserAgent.php":
			return data.getString("userAgent").equals(userAgent) ? alert("userAgent", "INFO", "User agent accepted")
					: alert("userAgent", "ERROR", "Unknown user agent");
		case "/verifyDB.php":
			return alert("db", "INFO", "Database online: " + data.getJSONArray("users").length() + " users, "
					+ data.getJSONArray("records").length() + " records");
		case "/verifyLogin.php":
			if (user == null) {
				return alert("login", "ERROR", "Wrong username or password");
			}
			JSONObject login = new JSONObject().put("group", "login").put("alert", "INFO")
					.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
			for (String field : new String[] { "privilege", "accountType", "status", "code999" }) {
				login.put(field, user.getString(field));
			}
			return new JSONArray().put(login).toString();
		case "/getRecords.php":
			if (user == null || !(user.getString("privilege").equals("writer") || user.getString("privilege").equals("admin"))) {
				return alert("records", "ERROR", "No records for these credentials");
			}
			JSONArray records = new JSONArray();
			JSONArray stored = data.getJSONArray("records");
			for (int i = 0; i < stored.length(); i++) {
				JSONObject record = new JSONObject(stored.getJSONObject(i).toString());
				String key = (String) record.remove("key");
				for (String item : new String[] { "allergies", "medication", "medicalHistory" }) {
					record.put(item, AESCryptoTool.encrypt(key, record.getString(item)));
				}
				records.put(record);
			}
			return records.toString();
		case "/retrieveEncryptionKey.php":
			JSONObject record = record(form.get("mid"));
			if (user == null || !registered(form.get("deviceId")) || record == null) {
				return alert("key", "ERROR", "Key refused");
			}
			return alert("key", "INFO", record.getString("key"));
		default:
			return "";
		}
	}

	static String alert(String group, String alert, String text) throws Exception {
		return new JSONArray().put(new JSONObject().put("group", group).put("alert", alert).put("text", text)).toString();
	}

	JSONObject user(Map<String, String> form) throws Exception {
		JSONArray users = data.getJSONArray("users");
		for (int i = 0; i < users.length(); i++) {
			JSONObject user = users.getJSONObject(i);
			if (user.getString("username").equals(form.get("username")) && user.getString("password").equals(form.get("password"))) {
				return user;
			}
		}
		return null;
	}

	boolean registered(String deviceId) throws Exception {
		JSONArray devices = data.getJSONArray("devices");
		for (int i = 0; i < devices.length(); i++) {
			if (devices.getString(i).equals(deviceId)) {
				return true;
			}
		}
		return false;
	}

	JSONObject record(String mid) throws Exception {
		JSONArray records = data.getJSONArray("records");
		for (int i = 0; i < records.length(); i++) {
			if (records.getJSONObject(i).getString("mid").equals(mid)) {
				return records.getJSONObject(i);
			}
		}
		return null;
	}
}
