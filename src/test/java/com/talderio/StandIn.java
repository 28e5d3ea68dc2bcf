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
		// "139", then the clock's seconds modulo 10000 and a serial, four digits each: at second
		// ...1234 with serial 5 this gives 13912340005. The number has eleven digits while the
		// serial stays under 10000.
		return String.format("139%04d%04d", (System.currentTimeMillis() / 1000) % 10000, SERIAL.incrementAndGet());
	}

	/** Calls an action of the API on app.host.example; pairs are name, value. */
	public static JsonObject call(String... pairs) throws Exception {
		StringBuilder url = new StringBuilder("http://app.host.example/index.php?c=interface");
		// pairs must have an even length, or pairs[i + 1] throws. Values are encoded and names are
		// not.
		for (int i = 0; i < pairs.length; i += 2) {
			// URLEncoder writes a space as "+", and %20 keeps it a space in the query.
			url.append('&').append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8").replace("+", "%20"));
		}
		return JsonParser.parseString(new String(get(url.toString()), StandardCharsets.UTF_8)).getAsJsonObject();
	}

	public static byte[] get(String url) throws Exception {
		// getInputStream throws on an error status, so a failing request fails the test.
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
		// Later lines overwrite earlier ones, so the newest code wins. The result is null if this
		// phone never got a code.
		for (String line : lines) {
			Matcher m = Pattern.compile("SMS code for " + phone + ": (\\d+)").matcher(line);
			if (m.find()) {
				code = m.group(1);
			}
		}
		return code;
	}

	/** The server log's lines of the requests for this action that show this text (a phone, an authkey). */
	public static List<String> requests(String action, String text) throws Exception {
		List<String> lines = Files.readAllLines(Paths.get(System.getProperty("stubs.run"), "server.log"), StandardCharsets.UTF_8);
		// Both are plain substring tests.
		lines.removeIf(line -> !line.contains("a=" + action) || !line.contains(text));
		return lines;
	}

	/** Registers a person (usertype 1) in Guangzhou through phonecode and register; returns the phone. */
	public static String register(String name, String password) throws Exception {
		return register(name, password, "1", "44", "4401");
	}

	static String register(String name, String password, String usertype, String province, String city) throws Exception {
		String phone = newPhone();
		// phonecode has to come first: it makes the server log the code that smsCode reads back
		// for register.
		call("a", "phonecode", "phone", phone, "optype", "1");
		check(call("a", "register", "phone", phone, "password", password, "name", name, "province", province, "city", city,
				"usertype", usertype, "code", smsCode(phone), "token", "test"));
		return phone;
	}

	/** dologin's datainfo: uid, name, authkey. */
	public static JsonObject login(String phone, String password) throws Exception {
		return check(call("a", "dologin", "phone", phone, "upass", password)).getAsJsonObject("datainfo");
	}

	/** A registered user: phone, password, uid, authkey. */
	public static final class Account {
		public final String phone, password, uid, authkey, name;

		Account(String phone, String password, String name) throws Exception {
			this.phone = phone;
			this.password = password;
			this.name = name;
			// Constructing an Account logs in, so a wrong password fails here through check.
			JsonObject login = login(phone, password);
			uid = login.get("uid").getAsString();
			authkey = login.get("authkey").getAsString();
		}
	}

	public static Account account(String name) throws Exception {
		return new Account(register(name, "pass123"), "pass123", name);
	}

	/** A company (usertype 2) in Shanghai. */
	public static Account company(String name) throws Exception {
		return new Account(register(name, "pass123", "2", "31", "3104"), "pass123", name);
	}

	/**
	 * Adds a car for sale through addcheyuan; choices are indexes as the app sends them (carfrom,
	 * spot_future, color_out, color_in); returns its id.
	 */
	public static String addCar(Account owner, String car, int carfrom, int spot, int colorOut, int colorIn, String price,
			String describe, String photo) throws Exception {
		// build_time and the empty custom fields are fixed, and datainfo holds the new id.
		return check(call("a", "addcheyuan", "authkey", owner.authkey, "car", car, "car_custom", "0", "carname_custom", "",
				"build_time", "2015.06", "price", price, "spot_future", "" + spot, "color_out", "" + colorOut, "color_in",
				"" + colorIn, "carfrom", "" + carfrom, "cardiscrib", describe, "photo", photo, "color_out_z", "", "color_in_z", ""))
				.get("datainfo").getAsString();
	}

	/** Adds a wanted ad through addxunche, in the given area, its deposit paid; returns its id. */
	public static String addWanted(Account owner, String car, String province, String city, int carfrom, int spot, int colorOut,
			int colorIn, String describe) throws Exception {
		// A deposit of 1 marks it paid.
		return addWanted(owner, car, province, city, carfrom, spot, colorOut, colorIn, describe, 1);
	}

	public static String addWanted(Account owner, String car, String province, String city, int carfrom, int spot, int colorOut,
			int colorIn, String describe, int deposit) throws Exception {
		return check(call("a", "addxunche", "authkey", owner.authkey, "province", province, "city", city, "car", car,
				"car_custom", "0", "carname_custom", "", "spot_future", "" + spot, "deposit", "" + deposit, "color_out", "" + colorOut,
				"color_in", "" + colorIn, "carfrom", "" + carfrom, "cardiscrib", describe)).get("datainfo").getAsString();
	}

	/** Uploads pictures of the given widths (3:2) through addpic; returns their ids joined by commas. */
	public static String uploadPhotos(Account owner, int... widths) throws Exception {
		String boundary = "----stand-in-test";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"authkey\"\r\n\r\n" + owner.authkey + "\r\n")
				.getBytes(StandardCharsets.UTF_8));
		for (int i = 0; i < widths.length; i++) {
			body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"photo[" + i + "]\"; filename=\"" + i
					+ ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			// Heights use integer division: 450 gives 300, and 100 gives 66.
			body.write(jpeg(widths[i], widths[i] * 2 / 3));
			body.write("\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// The closing boundary carries the trailing "--".
		body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		HttpURLConnection connection = (HttpURLConnection) new URL("http://app.host.example/index.php?c=interface&a=addpic").openConnection();
		// setDoOutput makes the request a POST.
		connection.setDoOutput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.getOutputStream().write(body.toByteArray());
		JsonObject reply;
		try (InputStream in = connection.getInputStream()) {
			reply = check(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
		}
		StringBuilder ids = new StringBuilder();
		for (com.google.gson.JsonElement image : reply.getAsJsonArray("datainfo")) {
			// Ids keep the order of the reply.
			ids.append(ids.length() > 0 ? "," : "").append(image.getAsJsonObject().get("imageid").getAsString());
		}
		return ids.toString();
	}

	/** A JPEG of one colour, made with the JDK. */
	public static byte[] jpeg(int width, int height) throws Exception {
		// RGB with no alpha channel, since JPEG stores none.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.ORANGE);
		g.fillRect(0, 0, width, height);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	public static JsonObject check(JsonObject reply) {
		// Only a positive errcode counts as refused. A reply without errcode throws a
		// NullPointerException here.
		if (reply.get("errcode").getAsInt() > 0) {
			throw new AssertionError("stand-in refused: " + reply);
		}
		return reply;
	}
}
