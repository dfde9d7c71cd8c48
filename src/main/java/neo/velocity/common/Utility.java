/*
 * Opens JDBC connections from one pooled data source per source name, each built the first time
 * from velocity.properties. It then runs either a plain query or a call whose first parameter is a
 * returned cursor, and copies the rows into a disconnected row set. Both query methods close the
 * connection they are given in a finally block. Each call therefore needs a fresh connection from
 * getConnection.
 */
package neo.velocity.common;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import oracle.jdbc.OracleTypes;
import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.dbcp.BasicDataSource;

/**
 * Database access for the data sources named in velocity.properties
 * (&lt;src&gt;.driver, &lt;src&gt;.url, &lt;src&gt;.user, &lt;src&gt;.password).
 */
public class Utility {

	/**
	 * This is a plain HashMap, so every access goes through synchronized (sources) in
	 * getConnection.
	 */
	private static final Map<String, BasicDataSource> sources = new HashMap<String, BasicDataSource>();

	public static Connection getConnection(String src) throws SQLException, ConfigurationException {
		BasicDataSource ds;
		// The lock covers both the lookup and the creation, so two threads asking for a new source
		// name at once build only one pool. Taking a connection happens outside the lock.
		synchronized (sources) {
			ds = sources.get(src);
			if (ds == null) {
				PropertiesConfiguration prop = new PropertiesConfiguration();
				// With delimiter parsing off, a value containing commas, such as a JDBC URL, stays
				// one string instead of becoming a list.
				prop.setDelimiterParsingDisabled(true);
				prop.setEncoding("UTF8");
				prop.setPath("velocity.properties");
				prop.load();
				ds = new BasicDataSource();
				ds.setDriverClassName(prop.getString(src + ".driver"));
				ds.setUrl(prop.getString(src + ".url"));
				ds.setUsername(prop.getString(src + ".user"));
				ds.setPassword(prop.getString(src + ".password"));
				// The file is read only the first time a name is asked for. Later edits to it
				// don't reach a pool that already exists.
				sources.put(src, ds);
			}
		}
		return ds.getConnection();
	}

	public static OracleCachedRowSet execQuery(String sql, String[] params, Connection conn) throws SQLException {
		try {
			PreparedStatement ps = conn.prepareStatement(sql);
			if (params != null)
				for (int i = 0; i < params.length; i++)
					ps.setString(i + 1, params[i]);
			OracleCachedRowSet rows = new OracleCachedRowSet();
			// The rows are copied into memory here, so the returned set stays readable after the
			// finally block closes the connection.
			rows.populate(ps.executeQuery());
			return rows;
		} finally {
			conn.close();
		}
	}

	public static OracleCachedRowSet getRef(String sql, String[] params, Connection conn) throws SQLException {
		try {
			CallableStatement cs = conn.prepareCall(sql);
			// Placeholder 1 is the function's result cursor, as in "begin ?:=
			// crud.search_employee(?,...) ;end;". That is why the caller's parameters are bound
			// from position 2.
			cs.registerOutParameter(1, OracleTypes.CURSOR);
			if (params != null)
				for (int i = 0; i < params.length; i++)
					cs.setString(i + 2, params[i]);
			cs.execute();
			OracleCachedRowSet rows = new OracleCachedRowSet();
			rows.populate((ResultSet) cs.getObject(1));
			return rows;
		} finally {
			conn.close();
		}
	}
}
