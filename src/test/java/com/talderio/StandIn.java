package com.talderio;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The tests' own calls to the stand-in server of stubs/run.sh: users, SMS codes, raw actions. */
public final class StandIn {
	private static final AtomicInteger SERIAL = new AtomicInteger();

	private StandIn() {
	}

	/** A phone number no other test uses in this run. */
	public static String newPhone() {
		return String.format("139%04d%04d", (System.currentTimeMillis() / 1000) % 10000, SERIAL.incrementAndGet());
	}

	/** Calls an action of the API on app.host.example; pairs are name, value. */
	public static JsonObject call(String... pairs) throws Exception {
		StringBuilder url = new StringBuilder("http://app.host.example/index.php?c=interface");
		for (int i = 0; i < pairs.length; i += 2) {
			url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8").replace("+", "%20"));
		}
		return JsonParser.parseString(new String(get(url.toString()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static byte[] get(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = connection.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toByteArray();
		}
	}

	/** The last SMS code that the server wrote to its log for this phone. */
	public static String smsCode(String phone) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stubs.run"), "server.log"), StandardCharsets.UTF_8);
		String code = null;
		for (String line : lines) {
			Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** Registers a person (usertype 1) in Guangzhou through phonecode and register; returns the phone. */
	public static String register(String name, String password) throws Exception {
		String phone = newPhone();
		call("a", "phonecode", "phone", phone, "optype", "1");
		check(call("a", "register", "phone", phone, "password", password, "name", name, "province", "44", "city", "4401",
				"usertype", "1", "code", smsCode(phone), "token", "test"));
		return phone;
	}

	/** dologin's datainfo: uid, name, authkey. */
	public static JsonObject login(String phone, String password) throws Exception {
		return check(call("a", "dologin", "phone", phone, "upass", password)).getAsJsonObject("datainfo");
	}

	public static JsonObject check(JsonObject reply) {
		if (reply.get("errcode").getAsInt() > 0) {
			throw new AssertionError("stand-in refused: " + reply);
		}
		return reply;
	}
}
