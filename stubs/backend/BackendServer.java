package backend;

import com.belvatro.framework.utils.SslUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the framework's back-end server (RequestUtil.URL), which can't be had: an HTTP
 * server on 127.0.0.1 at a free port that speaks the protocol of SCRequest and PretreatmentUtil
 * and computes every answer from the request. RequestID 0001 is the key exchange: it gives a new
 * user id and keeps that user's shared key. Any other request is answered with status 200 and its
 * decoded business parameters under "response"; with 302, unencrypted, when RequestVer <= 2 and
 * the user has no key; with 400 when the data can't be decoded.
 */
public class BackendServer {
	private final HttpServer mServer;
	private final SslUtil mCodec = new SslUtil();
	private final Map<String, String> mKeys = new ConcurrentHashMap<String, String>();
	private final AtomicInteger mUsers = new AtomicInteger();
	private final AtomicInteger mHandled = new AtomicInteger();

	public BackendServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		mServer.createContext("/", this::handle);
		mServer.start();
	}

	public String url() {
		return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/test.cgi";
	}

	/** How many requests reached the server. */
	public int handled() {
		return mHandled.get();
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		mHandled.incrementAndGet();
		Headers h = exchange.getRequestHeaders();
		boolean zip = "true".equals(h.getFirst("Zip"));
		boolean encrypted = "true".equals(h.getFirst("Encryption"));
		boolean sharedKey = Integer.parseInt(h.getFirst("RequestVer")) <= 2;
		String key = sharedKey ? mKeys.get(h.getFirst("UserID")) : null;
		JsonObject reply = new JsonObject();
		try {
			if (sharedKey && key == null && !"0001".equals(h.getFirst("RequestID"))) {
				reply.addProperty("status", 302);
				zip = encrypted = false;
			} else {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				String data = formField(body, "data");
				if (encrypted) {
					data = key == null ? mCodec.data_to_decrypt(data, data.length())
							: mCodec.data_to_decrypt_with_key(key, key.length(), data, data.length());
				}
				if (zip) {
					data = mCodec.data_to_uncompress(data);
				}
				JsonObject params = JsonParser.parseString(data).getAsJsonObject();
				reply.addProperty("status", 200);
				if ("0001".equals(h.getFirst("RequestID"))) {
					exchangeKeys(params.getAsJsonObject("request"), reply);
				} else {
					reply.add("response", params);
				}
			}
		} catch (Exception e) {
			reply = new JsonObject();
			reply.addProperty("status", 400);
			zip = encrypted = false;
		}
		String out = reply.toString();
		try {
			if (zip) {
				out = mCodec.data_to_compress(out, out.length());
			}
			if (encrypted) {
				out = key == null ? mCodec.data_to_encrypt(out) : mCodec.data_to_encrypt_with_key(key, key.length(), out);
			}
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().add("Zip", String.valueOf(zip));
		exchange.getResponseHeaders().add("Encryption", String.valueOf(encrypted));
		byte[] bytes = ("data=" + out).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	/** Diffie-Hellman from the client's P (Q), G (A) and public value (Z); the key as SslUtil derives it. */
	private void exchangeKeys(JsonObject request, JsonObject reply) throws Exception {
		BigInteger p = new BigInteger(request.get("Q").getAsString(), 16);
		BigInteger g = new BigInteger(request.get("A").getAsString(), 16);
		BigInteger clientPublic = new BigInteger(request.get("Z").getAsString(), 16);
		BigInteger own = new BigInteger(p.bitLength() - 1, new SecureRandom());
		byte[] secret = clientPublic.modPow(own, p).toByteArray();
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret);
		String userId = "u" + mUsers.incrementAndGet();
		mKeys.put(userId, Base64.getEncoder().encodeToString(Arrays.copyOf(digest, 12)));
		reply.addProperty("userId", userId);
		reply.addProperty("L", g.modPow(own, p).toString(16));
	}

	private static String formField(String body, String name) {
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
			}
		}
		throw new IllegalArgumentException("no " + name);
	}
}
