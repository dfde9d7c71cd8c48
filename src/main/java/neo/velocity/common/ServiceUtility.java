/*
 * Static helpers for templates and pages: they call a remote HTTP service that answers in JSON and
 * decode its "return" field into rows or a single string. They also copy servlet request data into
 * a map, render Velocity strings, and escape text for HTML or JavaScript. getService rereads
 * velocity.properties on each call to find the provider's base URL and timeout, builds a GET query
 * with numbered parameters, and returns the body, or null on any error. qry, ref, val and update
 * differ only in the service type added to the URL and in how "return" is decoded. The list and
 * no-argument overloads forward to the array versions.
 */
package neo.velocity.common;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.log4j.Logger;
import org.apache.velocity.app.Velocity;

public class ServiceUtility {

    static Gson gson = new Gson();

    /**
     * Attributes are copied first and parameters second, so a parameter replaces an attribute of
     * the same name. Only the first value of a multi-valued parameter is kept.
     */
    public static Map requestParameterMap(javax.servlet.ServletRequest request){
        Map out = new HashMap();
        // push attributes
        Enumeration<?> attr = request.getAttributeNames();
        while (attr.hasMoreElements()) {
            String current = (String) attr.nextElement();
            out.put(current, request.getAttribute(current));
        }
        // push request parameters
        Map<?, ?> _params = request.getParameterMap();
        java.util.Iterator<?> i = _params.keySet().iterator();
        while (i.hasNext()) {
            Object key = i.next();
            out.put(key, ((String[]) _params.get(key))[0]);
        }
        return out;

    }

    /**
     * 
     * @param Service
     *            - Service Name
     * @param Src
     *            -the name of data source
     * @param Parameters
     *            - list of string parameters
     * 
     * @return
     * @throws SQLException
     * @throws Exception
     */
    public static List<Map<String, String>> qry(String Service, String Src, String[] Parameters, int paramSize)
            throws SQLException, Exception {
        // Parses the outer JSON as a map, turns the "return" value into its string form, and
        // parses that string again as a generic object that is handed back as the row list. A null
        // body from getService makes the .get call throw.
        String json = getService("query", Src, Service, Parameters, paramSize);
        Logger.getLogger("velocity").debug("ServiceUtility|qry|" + json);
        return gson.fromJson(
                gson.fromJson(json, Map.class).get("return").toString(),
                new TypeToken<Object>() {
                }.getType());
    }

    public static List<Map<String, String>> ref(String Service, String Src, String[] Parameters, int paramSize)
            throws SQLException, Exception {
        // Same decoding as qry, sent with service type "ref".
        String json = getService("ref", Src, Service, Parameters, paramSize);
        Logger.getLogger("velocity").debug("ServiceUtility|ref|" + json);
        return gson.fromJson(
                gson.fromJson(json, Map.class).get("return").toString(),
                new TypeToken<Object>() {
                }.getType());
    }

    // value procedure, single return value
    public static String val(String Service, String Src, String[] Parameters, int paramSize) throws SQLException,
            Exception {
        String json = getService("value", Src, Service, Parameters, paramSize);
        Logger.getLogger("velocity").debug("ServiceUtility|val|" + json);
        // Gson reads JSON numbers in a Map as Double, so a numeric return of 5 comes back as
        // "5.0".
        return gson.fromJson(json, Map.class).get("return").toString();
    }

    // update procedure
    public static String update(String Service, String Src, String[] Parameters, int paramSize) throws SQLException,
            Exception {
        String json = getService("update", Src, Service, Parameters, paramSize);
        Logger.getLogger("velocity").debug("ServiceUtility|update|" + json);
        // Same decoding as val, sent with service type "update".
        return gson.fromJson(json, Map.class).get("return").toString();
    }

    public static List<Map<String, String>> qry(String Service, String Src, List<String> Parameters, int paramSize)
            throws SQLException, Exception {
        // Converts the list to an array; paramSize still decides how many values are sent.
        return qry(Service, Src, Parameters.toArray(new String[Parameters.size()]), paramSize);
    }

    public static List<Map<String, String>> ref(String Service, String Src, List<String> Parameters, int paramSize)
            throws SQLException, Exception {
        return ref(Service, Src, Parameters.toArray(new String[Parameters.size()]), paramSize);
    }

    public static String val(String Service, String Src, List<String> Parameters, int paramSize) throws SQLException,
            Exception {
        return val(Service, Src, Parameters.toArray(new String[Parameters.size()]), paramSize);
    }

    public static String val(String Service, String Src) throws SQLException, Exception {
        // Sends ParamSize=0 with no P parameters.
        return val(Service, Src, new String[] {}, 0);
    }

    public static List<Map<String, String>> ref(String Service, String Src) throws SQLException, Exception {
        return ref(Service, Src, new String[] {}, 0);
    }

    public static List<Map<String, String>> qry(String Service, String Src) throws SQLException, Exception {
        return qry(Service, Src, new String[] {}, 0);
    }

    /**
     * Renders input using the given map as context, relying on the engine that NeoContext.init
     * configured.
     */
    public static String velocityEval(String input, Map<?, ?> parameters) {
        org.apache.velocity.VelocityContext vcontext = new org.apache.velocity.VelocityContext(parameters);
        java.io.StringWriter sw = new java.io.StringWriter();
        Velocity.evaluate(vcontext, sw, "velocity", input);

        return sw.toString();
    }

    // a value written into an HTML attribute or text by a template
    public static String escapeHtml(Object value) {
        // Null becomes an empty string. Beyond the standard entities, single quotes become &#39;
        // so the value cannot end a single-quoted attribute.
        return value == null ? "" : StringEscapeUtils.escapeHtml(value.toString()).replace("'", "&#39;");
    }

    // a value written into a JavaScript string literal by a template
    public static String escapeJs(Object value) {
        // Null becomes an empty string.
        return value == null ? "" : StringEscapeUtils.escapeJavaScript(value.toString());
    }

    public static String getService(String ServiceType, String ServiceProvider, String Service, String[] Parameters,
            int paramSize) throws ConfigurationException {

        PropertiesConfiguration prop = new PropertiesConfiguration();
        prop.setDelimiterParsingDisabled(true);
        prop.setEncoding("UTF8");
        prop.setPath("velocity.properties");
        prop.load();
        String url = prop.getString(ServiceProvider + ".service_url") + ServiceType;
        int timeout = prop.getInt(ServiceProvider + ".service_timeout");

        DefaultHttpClient httpclient = new DefaultHttpClient();
        try {
            // Set connection timeout
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 5000);
            // Set socket timeout
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), timeout);
            // Service and each P value are URL-encoded but Provider is not. For example, Service
            // "a b" with two parameters gives ...&Service=a+b&Provider=crud&ParamSize=2&P1=x&P2=y.
            url += "?response=application/json&Service=" + URLEncoder.encode(Service, "UTF-8") + "&Provider=" + ServiceProvider + "&ParamSize="
                    + paramSize;
            // A paramSize larger than Parameters.length, or a null parameter, throws inside the
            // try and ends in the null return.
            for (int i = 0; i < paramSize; i++) {
                url += "&P" + (i + 1) + "=" + URLEncoder.encode(Parameters[i], "UTF-8");
            }

            HttpGet get = new HttpGet(url);

            System.out.println(url);

            // The HTTP status is not checked, so the body of an error response is returned like
            // any other.
            return IOUtils.toString(httpclient.execute(get).getEntity().getContent(), "UTF-8");
        } catch (Exception ex) {

            // Any failure is printed and control falls through to the null return.
            ex.printStackTrace();

        } finally {

            try {
                // Runs after success or failure, so connections are released either way; a result
                // from the try has already been computed by then.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ignore) {
            }
        }
        return null;

    }
}
