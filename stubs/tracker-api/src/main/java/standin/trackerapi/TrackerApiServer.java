/*
 * Stand-in for the tracker web API server, which can't be reached from here: the four calls the
 * API client makes, served from a small data file (firmware catalogue and units) given on the
 * command line. Reported firmware and features are kept in memory for the life of the process.
 *
 *   java standin.trackerapi.TrackerApiServer <port> <data file>
 */
package standin.trackerapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerApiServer implements HttpHandler {
	private static final Pattern DEVICE_PATH = Pattern.compile("/public/device/0-(\\d+)(/firmware/status)?");

	private final File _folder;
	private final JSONObject _data;

	public TrackerApiServer(File dataFile) throws IOException {
		_folder = dataFile.getAbsoluteFile().getParentFile();
		_data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), "UTF-8"));
	}

	public static HttpServer start(int port, File dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new TrackerApiServer(dataFile));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("Tracker API stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = _form(exchange.getRequestURI().getRawQuery());
		Matcher device = DEVICE_PATH.matcher(path);
		File file = path.startsWith("/files/") ? _firmwareFile(path.substring(7)) : null;
		if (path.equals("/public/firmware") && exchange.getRequestMethod().equals("GET")) {
			_json(exchange, 200, _firmwareCatalogue("http://" + exchange.getRequestHeaders().getFirst("Host") + "/files/"));
		} else if (file != null) {
			_send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
		} else if (device.matches()) {
			JSONObject unit = _unit(Long.parseLong(device.group(1)));
			if (unit == null) {
				_error(exchange, 404, "E-0340", "Invalid device", "No device with this ESN is registered.");
			} else if (!unit.getString("authCode").equals(query.get("authCode"))) {
				_error(exchange, 401, "E-0341", "Unauthorized", "The auth code does not match the device.");
			} else if (device.group(2) == null) {
				JSONObject body = new JSONObject().put("deviceResponse", new JSONObject().put("device", new JSONObject()
						.put("major", String.valueOf(unit.getInt("major"))).put("minor", String.valueOf(unit.getInt("minor")))
						.put("enabledFeatures", unit.getJSONArray("enabledFeatures"))));
				_json(exchange, 200, body);
			} else {
				_storeStatus(unit, _form(new String(_read(exchange.getRequestBody()), "UTF-8")));
				_json(exchange, 200, new JSONObject());
			}
		} else {
			_send(exchange, 404, "text/plain", "Not found".getBytes("UTF-8"));
		}
	}

	private JSONObject _firmwareCatalogue(String filesUrl) {
		JSONArray list = new JSONArray();
		for (Object entry : _data.getJSONArray("firmware")) {
			JSONObject firmware = (JSONObject) entry;
			list.put(new JSONObject().put("deviceType", firmware.getString("deviceType"))
					.put("location", filesUrl + new File(firmware.getString("file")).getName())
					.put("major", firmware.getInt("major")).put("minor", firmware.getInt("minor")));
		}
		return new JSONObject().put("deviceFirmwareResponse", list);
	}

	private File _firmwareFile(String name) {
		for (Object entry : _data.getJSONArray("firmware")) {
			File file = new File(_folder, ((JSONObject) entry).getString("file"));
			if (file.getName().equals(name))
				return file;
		}
		return null;
	}

	private JSONObject _unit(long esn) {
		for (Object entry : _data.getJSONArray("devices")) {
			if (((JSONObject) entry).getLong("esn") == esn)
				return (JSONObject) entry;
		}
		return null;
	}

	/**
	 * The firmware and features a unit reports: unlimited tracking (with its frequency) carries
	 * dock mode, new movement and the status message duration; any other field is a feature.
	 */
	private static void _storeStatus(JSONObject unit, Map<String, String> form) {
		unit.put("major", Integer.parseInt(form.remove("major")));
		unit.put("minor", Integer.parseInt(form.remove("minor")));
		JSONArray features = new JSONArray();
		String frequency = form.remove("frequency");
		if (frequency != null) {
			JSONObject configuration = new JSONObject().put("frequency", Double.parseDouble(frequency))
					.put("dockMode", form.remove("dockMode") != null)
					.put("newMovementMessage", form.remove("newMovementMessage") != null);
			if (form.containsKey("NMMDuration"))
				configuration.put("newMovementMessageDuration", Integer.parseInt(form.remove("NMMDuration")));
			if (form.containsKey("statusMessageDuration"))
				configuration.put("statusMessageDuration", Integer.parseInt(form.remove("statusMessageDuration")));
			features.put(new JSONObject().put("feature", "ALARMUNLIMITEDTRACK").put("configuration", configuration));
		}
		for (String feature : form.keySet())
			features.put(new JSONObject().put("feature", feature).put("configuration", new JSONObject()));
		unit.put("enabledFeatures", features);
	}

	private static Map<String, String> _form(String text) throws UnsupportedEncodingException {
		Map<String, String> fields = new HashMap<String, String>();
		if (text == null || text.isEmpty())
			return fields;
		for (String pair : text.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0)
				fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
		}
		return fields;
	}

	private static void _error(HttpExchange exchange, int status, String code, String text, String description) throws IOException {
		JSONObject error = new JSONObject().put("code", code).put("text", text).put("description", description);
		_json(exchange, status, new JSONObject().put("errors", new JSONObject().put("error", error)));
	}

	private static void _json(HttpExchange exchange, int status, JSONObject response) throws IOException {
		_send(exchange, status, "application/json", new JSONObject().put("response", response).toString().getBytes("UTF-8"));
	}

	private static void _send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static byte[] _read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}
}
