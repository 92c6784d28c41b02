// Stand-in for the sign-in server, for running and testing the app here; not the real server.
package signin;

import com.cytalia.icewall.smartotp.oath.TOTP;
import com.cytalia.icewall.smartotp.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the sign-in server (not the real product): a plain HTTP server on 127.0.0.1 that
 * answers what the app asks. /start redirects to the login page /dfw/login.html, whose meta tag
 * names /siteinfo.json; a POST to /dfw/login with the right password and current one-time
 * password sets the session cookie, anything else answers a page with the reason in a meta tag.
 * Users come from a text file: user id, password, Base32 seed and interval a line.
 * Usage: SignInServer PORT USERS_FILE
 */
public class SignInServer {

	public static final String COOKIE_NAME = "IW_INFO";

	/** The session ids it has handed out. */
	public static final Set<String> SESSIONS = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws Exception {
		HttpServer server = start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("sign-in stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/start");
	}

	/** Starts the server on the port (0 for a free one) with the users of the file. */
	public static HttpServer start(int port, Path usersFile) throws IOException {
		Map<String, String[]> users = new HashMap<>();
		for (String line : Files.readAllLines(usersFile)) {
			String[] f = line.trim().split("\\s+");
			if (f.length == 4 && !f[0].startsWith("#")) {
				users.put(f[0], f);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/start", ex -> {
			ex.getResponseHeaders().set("Location", base + "/dfw/login.html");
			send(ex, 302, "text/plain", "");
		});
		server.createContext("/dfw/login.html", ex -> send(ex, 200, "text/html",
				"<html><head><meta http-equiv=\"X-icewall-info\" content=\"" + base + "/siteinfo.json\"></head>"
						+ "<body>Login</body></html>"));
		server.createContext("/siteinfo.json", ex -> send(ex, 200, "application/json",
				"{\"convUrl\":\"" + base + "/conv\",\"postUrl\":\"" + base + "/dfw/login\",\"dfwUrl\":\"" + base
						+ "/dfw\",\"cookieName\":\"" + COOKIE_NAME + "\",\"loginValue\":\"ICEWALL_LOGIN\"}"));
		server.createContext("/dfw/login", ex -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
			String[] user = users.get(form.get("ACCOUNTUID"));
			String reason;
			if (user == null || !user[1].equals(form.get("PASSWORD"))) {
				reason = "The user ID or password is incorrect.";
			} else if (!otp(user[2], Integer.parseInt(user[3])).equals(form.get("ONE_TIME_PASSWORD"))) {
				reason = "The one-time password is incorrect.";
			} else {
				String session = UUID.randomUUID().toString();
				SESSIONS.add(session);
				ex.getResponseHeaders().add("Set-Cookie", COOKIE_NAME + "=" + session + "; Path=/");
				send(ex, 200, "text/html", "<html><body>OK</body></html>");
				return;
			}
			send(ex, 200, "text/html", "<html><head><meta http-equiv=\"X-icewall-logininfo\" content=\"" + reason
					+ "\"></head><body>" + reason + "</body></html>");
		});
		server.start();
		return server;
	}

	private static String otp(String base32Seed, int interval) {
		try {
			return new TOTP(Utils.decodeBase32(base32Seed), 6, interval, 0, 0)
					.generate(System.currentTimeMillis());
		} catch (Exception e) {
			return "";
		}
	}

	private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
