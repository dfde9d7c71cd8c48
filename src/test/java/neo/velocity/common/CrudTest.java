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

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class CrudTest {

	private static final String[] FILES = { "label.txt", "script.sql", "new.html", "new_exec.html", "index.html",
			"ajax_index.html", "edit.html", "edit_exec.html", "delete.html", "delete_exec.html" };

	/** The crud_detail rows of a table of four columns, the first one required. */
	private static void describeEmployee(String src, String id, String number, String varchar) throws Exception {
		Object[][] rows = { { 1, "ID", "Mã", number, 10, 1, null }, { 2, "NAME", "Họ tên", varchar, 100, 0, null },
				{ 3, "BIRTHDAY", "Ngày sinh", "DATE", 10, 0, null }, { 4, "DEPT_ID", "Phòng", "SELECT", 10, 0, "dept_list" } };
		try (Connection c = Utility.getConnection(src)) {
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
		new CRUD().make("emp", "employee", "hr", "crud", dir.getPath() + "/");
		assertAllFiles(dir);
		assertTrue(read(dir, "label.txt").contains("employee_id=Mã\r\nemployee_name=Họ tên\r\n"));
		String script = read(dir, "script.sql");
		assertTrue(script.contains("function new_employee(\n\tpid varchar2,\n\tpname varchar2,\n\tpbirthday varchar2,\n\tpdept_id varchar2,"));
		assertTrue(script.contains("insert into hr.employee(id,name,birthday,dept_id)"));
		assertTrue(script.contains("to_date(pbirthday,'dd/mm/yyyy')"));
		assertTrue(read(dir, "new_exec.html").startsWith("$u.val(\"begin ?:=crud.new_employee('$!{id}','$!{name}','$!{birthday}','$!{dept_id}',"));
	}

	@Test
	void eachDataTypeGetsItsFieldAndCheckAndRequiredColumnsTheirMark() throws Exception {
		describeEmployee("crud", "emp-types", "NUMBER", "VARCHAR2");
		File dir = out("types");
		new CRUD().Create("emp-types", "employee", "hr", "crud", dir.getPath() + "/");
		String page = read(dir, "new.html");
		assertTrue(page.contains("id=\"id_label\">${n.i18n.employee_id}<font>*</font></td>"));
		assertTrue(page.contains("id=\"name_label\">${n.i18n.employee_name}</td>"));
		assertTrue(page.contains("<input  type=\"text\" class=\"form-control\" name=\"id\" id=\"id\">"));
		assertTrue(page.contains("$('#id').val()*1==$('#id').val()"));
		assertTrue(page.contains("$('#id_msg').html('${n.i18n.crud_required_message} ${n.i18n.employee_id}');"));
		assertFalse(page.contains("$('#name_msg').html('${n.i18n.crud_required_message}"));
		assertTrue(page.contains("$('#birthday').datepicker({format:\"dd/mm/yyyy\"});"));
		assertTrue(page.contains("patternValidate($('#birthday'),'dd/mm/yyyy')"));
		assertTrue(page.contains("<select class=\"form-control\" name=\"dept_id\" id=\"dept_id\">\n\t\t\t\t<option value=\"\">Không chọn</option>"));
		assertTrue(page.contains("#foreach ($i in $u.qry(\"dept_list\",\"default\") )"));
	}

	@Test
	void crudServiceOnOracleWritesNamedServices() throws Exception {
		describeEmployee("crud", "emp-service", "NUMBER", "VARCHAR2");
		File dir = out("service");
		String done = new CRUDService().make("emp-service", "employee", "hr", "crud", dir.getPath() + "/");
		assertEquals(4, done.split("<br>").length);
		assertAllFiles(dir);
		String json = read(dir, "json.txt");
		assertTrue(json.startsWith("crud_new_employee_service=begin ?:=crud.new_employee(?,?,?,?,"));
		assertTrue(read(dir, "new_exec.html").startsWith("$u.val(\"crud_new_employee_service\",\"default\",[\"$!{id}\","));
		assertTrue(read(dir, "script.sql").contains("function new_employee("));
	}

	@Test
	void crudServiceOnPostgreSQLWritesMySQLFunctionsAndCanRunTwice() throws Exception {
		describeEmployee("crud_pg", "emp", "INT", "VARCHAR");
		File dir = out("mysql");
		assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
			new CRUDService().make("emp", "employee", "hr", "crud_pg", dir.getPath() + "/");
			new CRUDService().make("emp", "employee", "hr", "crud_pg", dir.getPath() + "/");
		});
		assertAllFiles(dir);
		String script = read(dir, "script.sql");
		assertTrue(script.startsWith("delimiter $$\ncreate DEFINER = `hr`@`localhost` function `new_employee`(\n\tpid varchar(100),"));
		assertTrue(script.contains("str_to_date(pbirthday,'%d/%c/%Y')"));
		assertTrue(read(dir, "json.txt").startsWith("crud_new_employee_service=select new_employee(?,?,?,?,"));
		assertTrue(read(dir, "new.html").contains("$u.qry(\"crud_search_employee_dept_id_service\",\"default\",[],0)"));
	}
}
