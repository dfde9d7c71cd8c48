/*
 * Loads velocity.properties and one properties file for each listed language into string maps,
 * sets up the Velocity engine with a template folder placed beside that file, and offers lookups
 * plus a ready-made template context. parseContent renders a cached presentation template. It
 * fills a map from a database content row, expands nested content placeholders by calling itself,
 * evaluates the result with Velocity, and can then wrap it in a theme template. init, which the
 * constructor runs, has to complete before the Velocity.evaluate calls here or in ServiceUtility.
 */
package neo.velocity.common;

import groovy.lang.GroovyShell;

import java.io.File;
import java.io.IOException;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import neo.wcm.Utils;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.commons.configuration.ConfigurationConverter;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.ConfigurationUtils;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.reloading.FileChangedReloadingStrategy;
import org.apache.log4j.Logger;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.Velocity;

public class NeoContext {
	public Map getProps() {
		return propsMap;
	}

	public String props(String key) {
		return propsMap.get(key);
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String i18n_default) {
		this.language = i18n_default;
	}

	/**
	 * Returns null when the current language was not among those loaded.
	 */
	public Map getI18n() {
		return i18nMap.get(language);
	}

	/**
	 * Throws NullPointerException when no map was loaded for the current language; an unknown
	 * caption gives null.
	 */
	public String i18n(String Caption) {
		return i18nMap.get(language).get(Caption);
	}

	public String i18n(String Caption, String Language) {
		return i18nMap.get(Language).get(Caption);
	}

	/**
	 * Reads the same propsMap as props, so SQL entries are plain keys in velocity.properties.
	 */
	public Map getSql() {
		return propsMap;
	}

	public String sql(String key) {
		return propsMap.get(key);
	}

	private Map<String, Map<String, String>> i18nMap;
	private Map<String, String> propsMap;
	private String language = "";

	public NeoContext() throws ConfigurationException, IOException {
		init();
	}

	public void init() throws IOException, ConfigurationException {
		PropertiesConfiguration props = new PropertiesConfiguration();
		// With delimiter parsing off, a value containing commas stays one string instead of
		// becoming a list.
		props.setDelimiterParsingDisabled(true);
		props.setEncoding("UTF8");
		props.setPath("velocity.properties");
		props.load();
		props.setReloadingStrategy(new FileChangedReloadingStrategy());
		this.propsMap = ConfigurationConverter.getMap(props);
		// Falls back to vi_VN when default_language is absent.
		this.language = props.getString("default_language") != null ? props.getString("default_language") : "vi_VN";
		
		// The languages key is required. For example, "vi_VN,en_US" loads vi_VN.properties and
		// en_US.properties, and spaces around the commas are not trimmed.
		String[] langs = props.getString("languages").split(",");
		i18nMap = new HashMap<String, Map<String, String>>();
		for (String langCode : langs) {
			PropertiesConfiguration langProps = new PropertiesConfiguration();
			langProps.setEncoding("UTF8");
			langProps.setDelimiterParsingDisabled(true);
			langProps.setPath(langCode + ".properties");
			langProps.load();
			langProps.setReloadingStrategy(new FileChangedReloadingStrategy());
			i18nMap.put(langCode, ConfigurationConverter.getMap(langProps));

		}
		Properties vp = new Properties();
		// Templates come from a templates folder next to the config folder, so
		// /app/conf/velocity.properties gives /app/conf/../templates/.
		vp.put("file.resource.loader.path", new File(ConfigurationUtils.locate("velocity.properties").getPath()).getParent()
				+ "/../templates/");
		vp.put("output.encoding", "UTF-8");
		vp.put("input.encoding", "UTF-8");
		vp.put("default.contentType", "UTF-8");
		Velocity.init(vp);
	}

	/**
	 * Builds a new map on each call, and i18n is bound to whatever language is set at that moment.
	 */
	public Map getContext() {
		Map context = new HashMap();
		context.put("i18n", i18nMap.get(language));
		context.put("u", new ServiceUtility());
		context.put("n", this);
		
		context.put("l",Logger.getLogger("velocity"));
		return context;
	}

	public Object eval(String script) {
		// A new shell per call, so no variables carry over between evaluations.
		GroovyShell shell = new GroovyShell();
		return shell.evaluate(script);
	}

	/**
	 * Shared helper instances put into every parseContent map as u and su.
	 */
	static Utility u1 = new Utility();
	static ServiceUtility su1 = new ServiceUtility();

	/**
	 * A null ContentId skips the database lookup, and a null ThemeId returns the body without a
	 * theme.
	 */
	public static String parseContent(Utils store, String ContentId, String PresentId, String ThemeId
			) throws SQLException, Exception {
		
		Map m = new HashMap();
		if (ContentId != null) {
			OracleCachedRowSet ref = Utility.getRef(
					"begin ?:= crud.search_contents(?,'','','','','','',1,1,'','') ;end;", new String[] { ContentId },
					Utility.getConnection("crud"));

			ResultSetMetaData meta = ref.getMetaData();
			int count = meta.getColumnCount();
			// Each column is stored under its label, so when several rows come back, later rows
			// overwrite earlier ones and the last row wins.
			while (ref.next()) {
				for (int i = 0; i < count; i++) {
					int colindex = i + 1;
					String fieldName;
					try {
						fieldName = meta.getColumnLabel(colindex);
					} catch (SQLException ex) {
						// Falls back to the column name if reading the label fails.
						fieldName = meta.getColumnName(colindex);
					}
					m.put(fieldName, ref.getString(colindex));
				}
			}
		}
		m.put("store", store);
		m.put("u", u1);
		m.put("su", su1);

		String PresentTpl = (String) store.getCachedString("presentation_template:" + PresentId);
		
		// Matches ${content:ID:PRESENT}. For example, ${content:5:content} renders presentation
		// "content" for content 5 with no theme and substitutes the output.
		String pattern = "(\\$\\{content:)(\\d+)(:)([a-zA-z0-9]+)(\\})";
		Matcher match = Pattern.compile(pattern).matcher(PresentTpl);
		// The matcher keeps scanning the original text while PresentTpl is rebuilt. String.replace
		// swaps every identical placeholder at once, so a repeated placeholder finds nothing left
		// to replace on later matches.
		while(match.find()){
			PresentTpl = PresentTpl.replace(match.group(0), parseContent(store, match.group(2), match.group(4), null));
		}
		
		// ${content:_:NAME} renders presentation NAME with no content row, as in
		// ${content:_:content1}.
		pattern = "(\\$\\{content:)(\\_)(:)([a-zA-z0-9]+)(\\})";
		match = Pattern.compile(pattern).matcher(PresentTpl);
		while(match.find()){
			PresentTpl = PresentTpl.replace(match.group(0), parseContent(store, null, match.group(4), null));
		}

		
		// VelocityContext keeps m as its own storage, so body_content added to m later is visible
		// to the theme evaluation.
		VelocityContext vcontext = new VelocityContext(m);
		java.io.StringWriter sw = new java.io.StringWriter();
		Velocity.evaluate(vcontext, sw, "velocity", PresentTpl);
		sw.flush();
		sw.close();
		if (ThemeId != null) {
			String theme = (String) store.getCachedString("theme_template:" + ThemeId);
			m.put("body_content", sw.toString());
			java.io.StringWriter sw1 = new java.io.StringWriter();
			Velocity.evaluate(vcontext, sw1, "velocity", theme);
			sw1.flush();
			sw1.close();
			return sw1.toString();
		}

		return sw.toString();
	}
	
	/**
	 * Prints the groups the underscore placeholder pattern captures from a sample line.
	 */
	public static void main(String args[]){

    String line = "This order was${content:_:content1} placed ${content:5:content} for QT3000! OK?";
    String pattern = "(\\$\\{content:)(\\_)(:)([a-zA-z0-9]+)(\\})";

    // Create a Pattern object
    Matcher m = Pattern.compile(pattern).matcher(line);
    while (m.find()) {
       System.out.println("Found value: " + m.group(0) );
       System.out.println("Found value: " + m.group(2) );
       System.out.println("Found value: " + m.group(4) );
    } 
	}

}
