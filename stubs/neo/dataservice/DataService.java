/*
 * Stand-in for the REST data service that ServiceUtility calls (the real one
 * can't be had here): a small HTTP server answering
 * <service_url>{query|ref|value|update}?Service=..&ParamSize=..&P1..Pn
 * with {"return": ...}. Service names are looked up in services.properties
 * (name = SQL, one ? per parameter); an unknown name is run as the statement
 * itself. Its database is H2 in Oracle mode, the stand-in for Oracle, seeded
 * from data.sql.
 */
package neo.dataservice;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.h2.tools.RunScript;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class DataService {

	private static final Gson gson = new Gson();
	private final Properties services = new Properties();
	private final Connection db;
	private final HttpServer server;

	public DataService(URI serviceUrl) throws Exception {
		ClassLoader cl = DataService.class.getClassLoader();
		try (Reader r = new InputStreamReader(cl.getResourceAsStream("services.properties"), StandardCharsets.UTF_8)) {
			services.load(r);
		}
		db = DriverManager.getConnection("jdbc:h2:mem:dataservice;MODE=Oracle;DB_CLOSE_DELAY=-1");
		try (Reader r = new InputStreamReader(cl.getResourceAsStream("data.sql"), StandardCharsets.UTF_8)) {
			RunScript.execute(db, r);
		}
		server = HttpServer.create(new InetSocketAddress("localhost", serviceUrl.getPort()), 0);
		server.createContext(serviceUrl.getPath(), this::handle);
		server.start();
	}

	/** Starts the service at the default.service_url of velocity.properties. */
	public static DataService start() throws Exception {
		Properties settings = new Properties();
		settings.load(DataService.class.getClassLoader().getResourceAsStream("velocity.properties"));
		return new DataService(URI.create(settings.getProperty("default.service_url")));
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getPath();
		String type = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		int status = 200;
		Object result;
		try {
			String name = query.get("Service");
			String sql = services.getProperty(name, name);
			int size = Integer.parseInt(query.getOrDefault("ParamSize", "0"));
			try (PreparedStatement ps = db.prepareStatement(sql)) {
				for (int i = 1; i <= size; i++)
					ps.setString(i, query.get("P" + i));
				if (type.equals("update"))
					result = String.valueOf(ps.executeUpdate());
				else {
					List<Map<String, String>> rows = rows(ps.executeQuery());
					if (type.equals("value"))
						result = rows.isEmpty() ? "" : rows.get(0).values().iterator().next();
					else
						result = gson.toJson(rows);
				}
			}
		} catch (Exception e) {
			status = 500;
			result = null;
			e.printStackTrace();
		}
		Map<String, Object> answer = new HashMap<String, Object>();
		answer.put("return", result);
		byte[] body = gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static List<Map<String, String>> rows(ResultSet rs) throws java.sql.SQLException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		ResultSetMetaData meta = rs.getMetaData();
		while (rs.next()) {
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 1; i <= meta.getColumnCount(); i++)
				row.put(meta.getColumnLabel(i), rs.getString(i));
			rows.add(row);
		}
		return rows;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Data service started; stop it with Ctrl+C");
	}
}
