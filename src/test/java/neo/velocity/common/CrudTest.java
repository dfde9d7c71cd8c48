/*
 * Generates the scripts and pages for a table from its column description in crud_detail, then
 * checks the files' text. For some pages it also renders them with Velocity against Calls to see
 * which service and parameters they would send. Each test writes its own crud_detail rows under a
 * distinct id and writes into its own directory, which is deleted first, so tests don't read each
 * other's rows or files. The "crud" source yields Oracle packages. Against "crud_pg" the generated
 * script is MySQL-style.
 */
package neo.velocity.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;
import org.jsoup.Jsoup;
import org.junit.jupiter.api.Test;

class CrudTest {

	/**
	 * A generator run must leave every one of these files non-empty. CRUDService also writes
	 * json.txt.
	 */
	private static final String[] FILES = { "label.txt", "script.sql", "new.html", "new_exec.html", "index.html",
			"ajax_index.html", "edit.html", "edit_exec.html", "delete.html", "delete_exec.html" };

	/** The crud_detail rows of a table of four columns, the first one required. */
	private static void describeEmployee(String src, String id, String number, String varchar) throws Exception {
		// After the description id, each row gives the order number, column name, label written to
		// label.txt, data type, a numeric value, and the required flag (1 only for ID). The last
		// entry is the service listing a SELECT column's options; dept_list reappears in
		// new.html's #foreach.
		Object[][] rows = { { 1, "ID", "Mã", number, 10, 1, null }, { 2, "NAME", "Họ tên", varchar, 100, 0, null },
				{ 3, "BIRTHDAY", "Ngày sinh", "DATE", 10, 0, null }, { 4, "DEPT_ID", "Phòng", "SELECT", 10, 0, "dept_list" } };
		try (Connection c = Utility.getConnection(src)) {
			// Deleting the id's old rows first lets the test run again without duplicating the
			// description.
			try (PreparedStatement delete = c.prepareStatement("delete from crud_detail where id = ?")) {
				delete.setString(1, id);
				delete.executeUpdate();
			}
			for (Object[] row : rows)
				try (PreparedStatement insert = c.prepareStatement("insert into crud_detail values (?, ?, ?, ?, ?, ?, ?, ?)")) {
					insert.setString(1, id);
					for (int i = 0; i < row.length; i++)
						insert.setObject(i + 2, row[i]);
					insert.executeUpdate();
				}
		}
	}

	private static File out(String name) throws Exception {
		File dir = new File("crud-" + name + "/");
		// Deleting the directory means the file checks see only this run's output.
		FileUtils.deleteDirectory(dir);
		return dir;
	}

	private static String read(File dir, String file) throws Exception {
		return FileUtils.readFileToString(new File(dir, "employee/" + file), StandardCharsets.UTF_8);
	}

	private static void assertAllFiles(File dir) {
		for (String file : FILES)
			assertTrue(new File(dir, "employee/" + file).length() > 0, file);
	}

	@Test
	void crudWritesTheScriptsAndPagesOfATable() throws Exception {
		describeEmployee("crud", "emp", "NUMBER", "VARCHAR2");
		File dir = out("oracle");
		// The arguments are the description id, the table, the schema, the same source name
		// describeEmployee used, and the output directory with a trailing slash. Files land in its
		// employee/ subfolder.
		new CRUD().make("emp", "employee", "hr", "crud", dir.getPath() + "/");
		assertAllFiles(dir);
		// label.txt keys are table_column, and its lines end in CRLF.
		assertTrue(read(dir, "label.txt").contains("employee_id=Mã\r\nemployee_name=Họ tên\r\n"));
		String script = read(dir, "script.sql");
		// Every column, number and date ones included, becomes a varchar2 parameter named p plus
		// the column name. Dates are converted with to_date in dd/mm/yyyy.
		assertTrue(script.contains("function new_employee(\n\tpid varchar2,\n\tpname varchar2,\n\tpbirthday varchar2,\n\tpdept_id varchar2,"));
		assertTrue(script.contains("insert into hr.employee(id,name,birthday,dept_id)"));
		assertTrue(script.contains("to_date(pbirthday,'dd/mm/yyyy')"));
		// The search builds its SQL as text. A filled parameter adds a like condition with *
		// turned into %. An empty one adds ":p is null", so the bind list in the using clause
		// below keeps the same count and order either way.
		assertTrue(script.contains("if pname is not null then s:=s||' and name like replace(:pname,''*'',''%'')'; else s:=s||' and :pname is null'; end if;"));
		assertTrue(script.contains("open ref_ for util.xuly_phantrang(s,pPageIndex,pRecordPerPage) using pid,pname,pbirthday,pdept_id;"));
	}

	@Test
	void crudPagesSendWhatTheUserTypedAsParameters() throws Exception {
		describeEmployee("crud", "emp-par", "NUMBER", "VARCHAR2");
		File dir = out("parameters");
		new CRUD().make("emp-par", "employee", "hr", "crud", dir.getPath() + "/");
		// This simulates submitting the new form with id 7 and a name containing an apostrophe.
		// Calls records the service call the page makes.
		Calls u = render(dir, "new_exec.html", "id", "7", "name", "O'Brien");
		assertEquals("begin ?:=crud.new_employee(?,?,?,?,?,?);commit; end;", u.service);
		// The six parameters are the four columns followed by two more that are empty here. The
		// apostrophe reaches the parameter unchanged instead of going into the SQL text.
		assertEquals(Arrays.asList("7", "O'Brien", "", "", "", ""), u.params);
		u = render(dir, "ajax_index.html", "name", "O'Brien", "page_index", "1");
		assertEquals("begin ?:= crud.search_employee(?,?,?,?,?,?,?,?) ;end;", u.service);
		// The name is searched as typed, and page_index lands in the sixth position.
		assertEquals(Arrays.asList("", "O'Brien", "", "", "", "1", "", ""), u.params);
		u = render(dir, "edit.html", "id", "7");
		assertEquals("begin ?:= crud.search_employee(?,?,?,?,?,?,?,?) ;end;", u.service);
		// The edit page loads the record through the search service with its id first.
		assertEquals("7", u.params.get(0));
		u = render(dir, "delete_exec.html", "id", "7");
		assertEquals("begin ?:=crud.del_employee(?,?,?);commit; end;", u.service);
		// The delete sends the id plus two empty values.
		assertEquals(Arrays.asList("7", "", ""), u.params);
	}

	@Test
	void editPagesShowTheStoredValuesAsTheyAre() throws Exception {
		describeEmployee("crud", "emp-edit", "NUMBER", "VARCHAR2");
		Map<String, Object> record = new HashMap<String, Object>();
		// $u is a real ServiceUtility and $v the stored row, whose NAME holds both an apostrophe
		// and markup.
		record.put("u", new ServiceUtility());
		record.put("v", Collections.singletonMap("NAME", "O'Brien <b>"));
		File crud = out("edit"), service = out("edit-service");
		new CRUD().Update("emp-edit", "employee", "hr", "crud", crud.getPath() + "/");
		new CRUDService().Update("emp-edit", "employee", "hr", "crud", service.getPath() + "/");
		for (File dir : new File[] { crud, service }) {
			// Only the name input line and the orginData line are evaluated, so no other line's
			// service call runs.
			String page = read(dir, "edit.html").lines().filter(line -> line.contains("id=\"name\">") || line.contains("var orginData"))
					.map(line -> ServiceUtility.velocityEval(line, record)).collect(Collectors.joining("\n"));
			// jsoup's val() decodes the attribute, so this shows the stored name reaches the input
			// exactly, neither lost nor double-escaped.
			assertEquals("O'Brien <b>", Jsoup.parse(page).selectFirst("input#name").val());
			// In the JavaScript literal the apostrophe is backslash-escaped while the angle
			// brackets stay as they are.
			assertTrue(page.contains("name:'O\\'Brien <b>'"), page);
		}
	}

	@Test
	void eachDataTypeGetsItsFieldAndCheckAndRequiredColumnsTheirMark() throws Exception {
		describeEmployee("crud", "emp-types", "NUMBER", "VARCHAR2");
		File dir = out("types");
		new CRUD().Create("emp-types", "employee", "hr", "crud", dir.getPath() + "/");
		String page = read(dir, "new.html");
		// The required column gets a starred label and a required-message check. NAME gets
		// neither.
		assertTrue(page.contains("id=\"id_label\">${n.i18n.employee_id}<font>*</font></td>"));
		assertTrue(page.contains("id=\"name_label\">${n.i18n.employee_name}</td>"));
		assertTrue(page.contains("<input  type=\"text\" class=\"form-control\" name=\"id\" id=\"id\">"));
		// Multiplying by 1 equals the original text only for a numeric string, which is the number
		// column's check.
		assertTrue(page.contains("$('#id').val()*1==$('#id').val()"));
		assertTrue(page.contains("$('#id_msg').html('${n.i18n.crud_required_message} ${n.i18n.employee_id}');"));
		assertFalse(page.contains("$('#name_msg').html('${n.i18n.crud_required_message}"));
		// The date column gets a datepicker and a pattern check, both in dd/mm/yyyy.
		assertTrue(page.contains("$('#birthday').datepicker({format:\"dd/mm/yyyy\"});"));
		assertTrue(page.contains("patternValidate($('#birthday'),'dd/mm/yyyy')"));
		// The SELECT column starts with an empty choice and then loops over qry of its service on
		// source "default".
		assertTrue(page.contains("<select class=\"form-control\" name=\"dept_id\" id=\"dept_id\">\n\t\t\t\t<option value=\"\">Không chọn</option>"));
		assertTrue(page.contains("#foreach ($i in $u.qry(\"dept_list\",\"default\") )"));
	}

	@Test
	void crudServiceOnOracleWritesNamedServices() throws Exception {
		describeEmployee("crud", "emp-service", "NUMBER", "VARCHAR2");
		File dir = out("service");
		String done = new CRUDService().make("emp-service", "employee", "hr", "crud", dir.getPath() + "/");
		// The returned summary splits on <br> into four pieces.
		assertEquals(4, done.split("<br>").length);
		assertAllFiles(dir);
		String json = read(dir, "json.txt");
		// json.txt maps each service name to its SQL. new_exec.html then calls $u.val with that
		// name rather than with SQL text.
		assertTrue(json.startsWith("crud_new_employee_service=begin ?:=crud.new_employee(?,?,?,?,"));
		assertTrue(read(dir, "new_exec.html").startsWith("$u.val(\"crud_new_employee_service\",\"default\",[\"$!{id}\","));
		assertTrue(read(dir, "script.sql").contains("function new_employee("));
		assertTrue(read(dir, "script.sql").contains("open ref_ for util.xuly_phantrang(s,pPageIndex,pRecordPerPage) using pid,pname,pbirthday,pdept_id;"));
		// Each field is passed through encodeURIComponent in the search URL.
		assertTrue(read(dir, "new.html").contains("'&name='+encodeURIComponent($('#name').val())+"));
	}

	@Test
	void crudServiceOnPostgreSQLWritesMySQLFunctionsAndCanRunTwice() throws Exception {
		describeEmployee("crud_pg", "emp", "INT", "VARCHAR");
		File dir = out("mysql");
		// Both runs use the same output directory and description and must finish within 60
		// seconds, or the test is stopped and fails.
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			new CRUDService().make("emp", "employee", "hr", "crud_pg", dir.getPath() + "/");
			new CRUDService().make("emp", "employee", "hr", "crud_pg", dir.getPath() + "/");
		});
		assertAllFiles(dir);
		String script = read(dir, "script.sql");
		// The script opens with a $$ delimiter and a definer of the schema user at localhost, and
		// parameters are varchar(100).
		assertTrue(script.startsWith("delimiter $$\ncreate DEFINER = `hr`@`localhost` function `new_employee`(\n\tpid varchar(100),"));
		// '%d/%c/%Y' is the MySQL pattern standing for day/month/year.
		assertTrue(script.contains("str_to_date(pbirthday,'%d/%c/%Y')"));
		// The search logs through access with the table and action joined by '|' and the
		// parameters concatenated with '|'.
		assertTrue(script.contains("call access('hr.employee|SEARCH',concat(pid,'|',pname,'|',pbirthday,'|',pdept_id));"));
		// nullif turns an empty input into null, so the empty case takes the "? is null" branch as
		// in the Oracle version. @pname keeps the bind order for the EXECUTE below.
		assertTrue(script.contains("set @pname:= nullif(pname,'');\n\tif nullif(pname,'') is not null then \n\t\tset s:= concat(s,' and name like replace(?,''*'',''%'')'); \n\telse\n\t\tset s:= concat(s,' and ? is null');"));
		assertTrue(script.contains("EXECUTE stmt USING @pid,@pname,@pbirthday,@pdept_id;"));
		assertTrue(script.contains("set  id=pid,name=pname,birthday=str_to_date(pbirthday,'%d/%c/%Y'),dept_id=pdept_id where id=pid;"));
		assertTrue(read(dir, "edit.html").contains("'&name='+encodeURIComponent($('#name').val())+"));
		assertTrue(read(dir, "json.txt").startsWith("crud_new_employee_service=select new_employee(?,?,?,?,"));
		// Options of the SELECT column come from a generated service named after the table and
		// column, called with no parameters and size 0.
		assertTrue(read(dir, "new.html").contains("$u.qry(\"crud_search_employee_dept_id_service\",\"default\",[],0)"));
	}

	/** Takes the place of $u in a generated page: keeps its last call to the data service. */
	public static class Calls {
		/**
		 * These fields hold the last call only, since each call overwrites them.
		 */
		String service;
		List<String> params;

		public String val(String service, String src, List<String> params, int size) {
			this.service = service;
			this.params = params;
			// The page's declared count must equal its list's length, so a page passing a wrong
			// count fails the test.
			assertEquals(params.size(), size);
			// Any call answers "1".
			return "1";
		}

		public List<Map<String, String>> ref(String service, String src, List<String> params, int size) {
			val(service, src, params, size);
			// One empty row makes a page that loops over results render its loop body once.
			return Collections.singletonList(new HashMap<String, String>());
		}
	}

	/** Renders a generated page over the request's values, with the calls to the data service kept. */
	private static Calls render(File dir, String file, String... values) throws Exception {
		Map<String, Object> context = new HashMap<String, Object>();
		for (int i = 0; i < values.length; i += 2)
			context.put(values[i], values[i + 1]);
		Calls u = new Calls();
		context.put("u", u);
		ServiceUtility.velocityEval(read(dir, file), context);
		return u;
	}
}
