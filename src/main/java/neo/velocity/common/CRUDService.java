/*
 * Generates the pages, PL/SQL functions and service lines for a create, search, edit and delete
 * screen over one table, driven by the column rows stored in crud_detail under a given id. make
 * looks at the connection for src and either hands the work to CRUDService_MySQL or runs Create,
 * Read, Update and Delete here, in that order, joining their status strings with <br>. Each step
 * re-reads the same crud_detail rows and builds HTML with Velocity markup, jQuery script, a PL/SQL
 * function and a service line as strings, writing them under path+table+"/". Create overwrites
 * script.sql and json.txt and the later steps append to them, so the call order matters.
 */
package neo.velocity.common;

import java.io.File;

import javax.sql.RowSet;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.commons.io.FileUtils;

/**
 * Holds no fields; each method works only from its arguments, the crud_detail rows it queries and
 * the files it writes.
 */
public class CRUDService {
	/**
	 * Opens a connection for src only to read its string form, and try-with-resources closes it at
	 * once. If that text starts with jdbc:mysql or jdbc:postgresql, the work goes to
	 * CRUDService_MySQL; otherwise it runs this class's own generators. The four calls run left to
	 * right as the string is concatenated, so Create writes before the others append. Of the code
	 * shown, only getting that connection can throw out of make, because the four steps here catch
	 * their own failures and return an error string.
	 */
	public String make(String id, String table, String owner, String src, String path) throws Exception{
		String connect="";
// Bắt đầu kết nối
		try (java.sql.Connection c = Utility.getConnection(src)) { connect = c.toString(); }
		if (connect.startsWith("jdbc:mysql") || connect.startsWith("jdbc:postgresql")) {
			CRUDService_MySQL crud_mysql=new CRUDService_MySQL();
			return crud_mysql.Create(id, table, owner, src, path)+"<br>"
			+ crud_mysql.Read(id, table, owner, src, path)+"<br>"
			+ crud_mysql.Update(id, table, owner, src, path)+"<br>"
			+ crud_mysql.Delete(id, table, owner, src, path)		
			;
		}else{
			// Each step pauses one second first, so this branch takes at least four seconds. A
			// failed step returns its error text and the later steps still run.
			return Create(id, table, owner, src, path)+"<br>"
			+ Read(id, table, owner, src, path)+"<br>"
			+ Update(id, table, owner, src, path)+"<br>"
			+ Delete(id, table, owner, src, path)		
			;			
		}
	}	
	/**
	 * Doubles each single quote so the id can sit inside a quoted SQL literal: a'b becomes a''b. A
	 * null id stays null, and the string concatenation in the callers then places the text null
	 * between the quotes.
	 */
	private static String quoteLiteral(String value){
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * Builds the create screen. new.html holds a two-column input form plus its script, and
	 * new_exec.html holds the Velocity call that new.html's Ajax request renders. script.sql gets
	 * new_<table>, a PL/SQL function that inserts one row, json.txt gets the line binding
	 * crud_new_<table>_service to it, and label.txt maps each field key to its LABEL. Everything
	 * comes from one pass over the rows ordered by column_id, so field order, bind order and
	 * parameter order stay aligned.
	 */
	public String Create(String id, String table, String owner, String src, String path){
		try{
			// Pauses one second before reading the column rows. An interrupt lands in the catch
			// below, and the method returns its error string.
			Thread.sleep(1000);

			// Each row supplies COLUMN_NAME, LABEL, DATA_TYPE, DATA_LENGTH and CHECK_NULLABLE, and
			// Read also uses RELATED. Ordering by column_id fixes the order of the form fields and
			// of every parameter list built below.
			String s	= "select * from crud_detail where id = '" + quoteLiteral(id) + "' order by column_id";
			OracleCachedRowSet data	= Utility.execQuery(s, null, Utility.getConnection(src));
			String form	=	"";
			String sql	=	"";			
			String sql_var	=	"";			
			String sql_col	=	"";			
			String sql_bind	=	"";			
			String sql_par	=	"";			
			String sql_log	=	"";			
			String h	=	"";			
			String h_var	=	"";			
			String h_exec	=	"";			
			String title	=	"";
			String notnull	=	"";
			String flabel="";

			// Service definition text: a ?:= call with one leading ? for the function result, one
			// ? per column added in the loop, and two more for user id and ip added after it. With
			// columns id and name it ends as crud_new_t_service=begin
			// ?:=crud.new_t(?,?,?,?);commit; end;
			String velocity	=	"crud_new_"+table+"_service=begin ?:=crud.new_"+table+"(";
			// Velocity call written to new_exec.html. Its list gets one $!{column} entry per
			// column, in the same order as the ? marks above, so each request parameter named
			// after a column fills the matching bind.
			String velocity1	=	"$u.val(\"crud_new_"+table+"_service\",\"default\",[";
			
			
			form+="<table id=\"" +table+ "\" class='table table-condensed'>\n";			
			form+="	<tr><th colspan='4'><b>${n.i18n.crud_new_button_message.toUpperCase()}</b></th></tr>";
			sql_var	=	"function new_"+table+"(\n";
			sql_col	=	"(";
			sql_bind	=	" values (";
			sql_par	=	" using ";
			// Log call opened here. Each column appends pcol||'|'||, and the last seven-character
			// separator is cut off when the function is assembled.
			sql_log	=	"logger.access('"+owner+"."+table+"|NEW',";
			h_var+="	$('#doNew').click(function(){\n";
			h_exec=	"		var exec=";
			// Starts at 1 and rises once per row, so after n rows it holds n+1. It drives the
			// two-fields-per-row layout and the argument counts computed after the loop.
			int count=1;
			String calendar="";
			String valid="";
//Bắt đầu đọc dữ liệu
			while (data.next()){
				// One label.txt line per column, keyed table_column, matching the
				// ${n.i18n.table_column} keys used by the form labels and messages. For example,
				// table staff, column NAME and label Full name give staff_name=Full name.
				flabel+=table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"="+data.getString("LABEL")+"\r\n";
				sql_var+="	p"+data.getString("COLUMN_NAME").toLowerCase()+" varchar2,\n";
				velocity1+="\"$!{" +data.getString("COLUMN_NAME").toLowerCase()+ "}\",";
				velocity+="?,";
				sql_col+=data.getString("COLUMN_NAME").toLowerCase()+",";
				sql_bind+=":"+data.getString("COLUMN_NAME").toLowerCase()+",";
				// Every function parameter is declared varchar2, so DATE columns are converted
				// with to_date in dd/mm/yyyy, the same pattern the datepicker and blur check use
				// on the page. Other types pass the string through unchanged.
				if (data.getString("DATA_TYPE").equals("DATE")){
					sql_par+="to_date(p"+data.getString("COLUMN_NAME").toLowerCase()+",'dd/mm/yyyy'),";
				}else{
					sql_par+="p"+data.getString("COLUMN_NAME").toLowerCase()+",";
				}
				sql_log+="p"+data.getString("COLUMN_NAME").toLowerCase()+"||'|'||";
//Kiểm tra kiểu dữ liệu là số, text, ngày và mô tả cho form
				if (data.getString("DATA_TYPE").equals("NUMBER") || data.getString("DATA_TYPE").equals("VARCHAR2") || data.getString("DATA_TYPE").equals("DATE") || data.getString("DATA_TYPE").equals("TEXT")){
					// Tooltip showing DATA_LENGTH for the four typed columns; SELECT and any other
					// type get an empty title. The value is reassigned on every row, so it never
					// carries over from the previous column.
					title="${n.i18n.crud_valid_length_prefix} "+ data.getString("DATA_LENGTH") +" ${n.i18n.crud_valid_length_postfix}";
				}else{
					title="";
				}
//Kiểm tra trường bắt buộc nhập
				if (data.getString("CHECK_NULLABLE").equals("1")){
					// CHECK_NULLABLE equal to the text 1 marks a required field with a star here.
					// Below, it also adds a blur check for an empty value and leaves the blank
					// option out of SELECT lists.
					notnull="<font>*</font>";
				}else{
					notnull="";
				}
				String plugin_hint="";
				if (data.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0) { plugin_hint="title='${n.i18n.crud_input_image_title}'"; }
				// Two fields share a table row: an odd count opens a <tr> and an even count closes
				// it. With three columns, columns 1 and 2 fill the first row and column 3 starts
				// the second.
				if (count%2!=0) {form+="	<tr>\n";}
				form+="		<td title=\"" +title+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+table+"_" +data.getString("COLUMN_NAME").toLowerCase() +"}"+notnull+"</td>\n"+
				"		<td>";
//Thẻ input, textarea
				if (!data.getString("DATA_TYPE").equals("NUMBER") && !data.getString("DATA_TYPE").equals("VARCHAR2") && !data.getString("DATA_TYPE").equals("DATE")){
					// TEXT becomes a textarea and SELECT a drop-down. A DATA_TYPE other than these
					// two and NUMBER, VARCHAR2 or DATE gets no control at all, only the label and
					// the message span.
					if (data.getString("DATA_TYPE").equals("TEXT")){
						form+="			<textarea class=\"form-control\" title='${n.i18n.crud_input_editor_title}' rows=2 name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'></textarea>";
					}else if (data.getString("DATA_TYPE").equals("SELECT")){
						form+="			<select class=\"form-control\" name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">\n";
						// Optional SELECT fields get a blank first option so that no value can be
						// chosen; required ones start on the first real option.
						if (!data.getString("CHECK_NULLABLE").equals("1")){
							form+="				<option value=\"\">Không chọn</option>\n";
						}
						// Options come from the per-column service
						// crud_search_<table>_<column>_service with an empty argument list, and
						// its rows must expose ID and NAME. Read writes these service lines to
						// json.txt from each SELECT column's RELATED value.
						form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_" +data.getString("COLUMN_NAME").toLowerCase()+ "_service\",\"default\",[],0) )\n"+
						"               	<option value=\"$!i['ID']\">$!i['NAME']</option>\n"+
						"                #end\n"
						+"			</select>";
					}
				}else{
					form+="			<input " +plugin_hint+ " type=\"text\" class=\"form-control\" name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				form+="<span id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				// When the last row has an odd count, two empty cells fill the right half of its
				// table row, next to the label and field cells.
				if (data.isLast() && count%2!=0){
					form+="		<td></td><td></td>\n";
				}
				if (count%2==0){
					form+="		</tr>\n";
				}
//Valid form
				if (data.getString("DATA_TYPE").equals("TEXT")){
					// TEXT fields get a blur check only when they are required, and it only tests
					// for an empty value. The span <column>_msg shows or hides the message.
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
						"			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n"+
						"		});\n";
					}
				}else if (data.getString("DATA_TYPE").equals("DATE")){
					// Datepicker setup is collected apart from the blur handlers and emitted in a
					// document-ready block at the end of the script.
					calendar+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
					}
					// The format check runs after the required check. An empty value passes here,
					// so an optional date may be left blank.
					valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+data.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
					"			}else{\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
					"				return false;\n"+
					"			}\n";
					valid+="		});\n";
				}else if (data.getString("DATA_TYPE").equals("NUMBER")){
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
					}
					// The numeric test relies on JavaScript loose equality. '12'*1 gives 12, which
					// equals '12', so it passes. 'abc'*1 gives NaN, which equals nothing, so the
					// message shows. An empty value gives 0=='', which is true, so blanks pass
					// unless the required check above applies.
					valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
					"			}else{\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
					"				return false;\n"+
					"			}\n";
					valid+="		});\n";
				}else{
					// VARCHAR2, SELECT and any other type get only the required check, and only
					// when CHECK_NULLABLE is 1.
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
						"			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n"+
						"		});\n";
					}
				}
				if (data.getString("DATA_TYPE").equals("TEXT")){
					// Double-clicking a TEXT field opens an editor popup, passing the field id as
					// source and the current content URI-encoded. Fields whose name contains image
					// open a file picker instead; TEXT wins when both apply.
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
					"			Popup(\"crud_editor.jsp?modal=1&source="+data.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
					"		});\n";
				}else if (data.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0) {
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
					"			Popup(\"../f/index.jsp?source="+data.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
					"		});\n";
				}
				// Builds the client query string one '&column='+encoded value+ term at a time. The
				// trailing + is closed after the loop by the user id and ip literal.
				h_exec+="'&" +data.getString("COLUMN_NAME").toLowerCase()+ "='+encodeURIComponent($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val())+";
				count++;
			}
//Form nút nhập
			form+="	<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
"			<button class=\"btn btn-primary\" name=\"doNew\" id=\"doNew\"><i class=\"fa fa-plus-square\"></i> ${n.i18n.crud_new_button_message}</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"doClear\" id=\"doClear\"><i class=\"fa fa-eraser\"></i> ${n.i18n.crud_clear_form_button_message}</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
"		</td>\n"+
"	</tr></table>";
//Kết thúc form

//Bắt đầu kịch bản
			sql_var +="	pUserId varchar2,\n"+
			"	pUserIp	varchar2)\n";
			// Assembles new_<table>: the log call, then a dynamic insert whose column list and
			// :column binds come from the loop, bound through using with the p parameters in the
			// same order. Cutting one character from sql_col, sql_bind and sql_par removes the
			// trailing comma. Cutting seven from sql_log removes the last ||'|'||, so
			// pid||'|'||pname||'|'|| becomes pid||'|'||pname. The trimming expects at least one
			// column row. On success the function commits and returns '1'; any error returns a
			// message built from sqlerrm.
			sql=sql_var+
			"return varchar2\n"+
			"is\n"+
			"	s varchar2(1000);\n"+
			"begin\n"+
//Thêm ghi log
			"	"+sql_log.substring(0,sql_log.length()-7)+");\n"+
			"	s:='insert into "+owner+"."+table+sql_col.substring(0,sql_col.length()-1)+")\n"+
			"	"+sql_bind.substring(0,sql_bind.length()-1)+")';\n"+
			"	execute immediate s"+sql_par.substring(0,sql_par.length()-1)+";\n"+
			"	commit;return '1';\n"+
			"	exception when others then\n"+
			"		declare	err varchar2(500); begin	err:='Loi thuc hien, ma loi:'||to_char(sqlerrm); return err;\n"+
			"	end;\n"+
			"end;";
//Kết thúc kịch bản
			velocity +="?,?);commit; end;\n";
			// The last argument is count+1, which equals the number of list entries: n column
			// values plus user and ip make n+2, and count is n+1. With two columns, the list has 4
			// entries and count+1 is 4.
			velocity1+="\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+1)+")";
			
//Bắt đầu kịch bản thực thi
			h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n	"+ h_var +
			""+
			"			if( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
			"	"+ h_exec;
			// Closes the expression built in h_exec by appending the user id and remote address as
			// request parameters after the field values.
			h+="'&userid=$!{request.UserPrincipal.name}&userip=$!{request.RemoteAddr}';\n";
			// Sends the query string to crud_exec.jsp with crud_type pointing at new_exec.html.
			// The page shows the created message only when the response text is exactly 1.0. Any
			// other response, such as the error text from the function's handler, is shown as is.
			h+="			$('#result').html('${n.i18n.crud_process_message}');\n"+
			"			$.ajax({\n"+
			"				url: 'crud_exec.jsp?crud_type="+table+"/new_exec.html'+exec,\n"+
			"				success: function(data){ \n"+
			"					if (data==\"1.0\"){\n"+
			"						$('#result').html(\"${n.i18n.crud_new_message}\"); \n"+
			"					}else{\n"+
			"						$('#result').html(data);\n"+
			"					}\n"+
			"				}\n"+
			"			});\n"+
			"		});\n";
//Đoạn java script nút xoá form, nút tìm kiếm và valid dữ liệu
			h+="		$('#doClear').click(function(){\n"+
			"			$(\"input:text\").each(function(){$(this).val('')});\n"+
			"			$(\"textarea\").each(function(){$(this).val('')});\n"+
			"			$(\"select\").each(function(){$(this).attr('selectedIndex', 0);});\n"+
			"		});\n"+
			"		$('#goSearch').click(function(){\n"+
			"			window.location.href='crud.jsp?crud_type="+table+"/index.html';\n"+
			"		});\n"+valid+
			"	});\n"+
			"	$(document).ready(function(){\n"+
			calendar+""+
			"	});\n"+
			"</script>";
			// Create writes its five files without the append flag, so script.sql and json.txt
			// start fresh here, while Read, Update and Delete append their parts. FileUtils
			// creates the table folder if it is missing. Because the file name is
			// path+table+"/...", path must end with a separator.
			FileUtils.writeStringToFile(new File(path+ table + "/label.txt"), flabel	, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/script.sql"), sql		, "UTF8");	
			FileUtils.writeStringToFile(new File(path+ table + "/new.html")	, form+"\n"+h, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/new_exec.html")	, velocity1, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/json.txt")	, velocity, "UTF8");
			return "Tạo Create .... OK";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "Tạo Create .... Lỗi";
	}
	/**
	 * Builds the search screen. index.html holds a filter form with one field per column and a
	 * result area, and ajax_index.html renders the matching rows as a table with a radio per row.
	 * script.sql gains search_<table>, a paged function returning a ref cursor, and json.txt gains
	 * the search service plus one option service per SELECT column. The Edit and Delete buttons
	 * pass the chosen row's id to edit.html and delete.html, which Update and Delete generate.
	 */
	public String Read(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
//Kết nối CSDL
			String s	= "select * from crud_detail where id = '" + quoteLiteral(id) + "' order by column_id";
			OracleCachedRowSet data	= Utility.execQuery(s, null, Utility.getConnection(src));
			String form	=	"";
			String sql	=	"";			
			String sql_var	=	"";			
			String sql_col	=	"";			
			String sql_log	=	"";			
			String h	=	"";			
			String h_var	=	"";			
			String h_exec	=	"";			
			String title	=	"";
			String notnull	=	"";
			form+="<table id=\"" +table+ "\" class='table table-condensed'>\n";			
			form+="	<tr><th colspan='4'><b>${n.i18n.crud_search_button_message.toUpperCase()}</b></th></tr>";
			sql_var	=	"function search_"+table+"(\n";
			sql_col	=	" ";
			String sql_using	=	"";
			sql_log	=	"logger.access('"+owner+"."+table+"|SEARCH',";
			h_var+="	$('#doSearch').click(function(){\n";
			// The base Ajax URL asks for ajax_index.html with 500 records per page, page 1. Each
			// column then appends its '&column=' value, so the filters reach the $!{column}
			// entries in ajax_index.html.
			h_exec="'crud_exec.jsp?crud_type="+table+"/ajax_index.html&record_per_page=500&page_index=1'";
			String link_edit="";
			String link_delete="";
//Bắt đầu đọc dữ liệu form
			String aj_data=			"		<td width='22px' align=center><input type=\"radio\" id=\"rad$i['ID']\" name=\""+table+"_rad\"></td>\n";
			String aj_para="";
			String aj_para1="";
			String aj_header="		<th>&nbsp;</th>\n";
			String aj="";
			String aj1="";
			String calendar="";
			String valid="";
			int count=1;
			while (data.next()){
//Kiểm tra kiểu dữ liệu là số, text, ngày và mô tả cho form
				if (data.getString("DATA_TYPE").equals("NUMBER") || data.getString("DATA_TYPE").equals("VARCHAR2") || data.getString("DATA_TYPE").equals("DATE") || data.getString("DATA_TYPE").equals("TEXT")){
					title="${n.i18n.crud_valid_length_prefix} "+ data.getString("DATA_LENGTH") +" ${n.i18n.crud_valid_length_postfix}";
				}else{
					title="";
				}
//Kiểm tra trường bắt buộc nhập				
				if (data.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}else{
					notnull="";
				}
				String plugin_hint="";
				if (data.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0) { plugin_hint="title='${n.i18n.crud_input_image_title}'"; }

				if (count%2!=0) {form+="	<tr>\n";}
				form+="		<td title=\"" +title+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+table+"_" +data.getString("COLUMN_NAME").toLowerCase() +"}"+notnull+"</td>\n"+
				"		<td>\n";

//Kiểm tra thẻ input, textarea
				if (!data.getString("DATA_TYPE").equals("NUMBER") && !data.getString("DATA_TYPE").equals("VARCHAR2") && !data.getString("DATA_TYPE").equals("DATE")){
					if (data.getString("DATA_TYPE").equals("TEXT")){
						form+="			<textarea class=\"form-control\" title='${n.i18n.crud_input_editor_title}' rows=2 name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'></textarea>";
					}else if (data.getString("DATA_TYPE").equals("SELECT")){
						// For each SELECT column, its RELATED text becomes the query behind
						// crud_search_<table>_<column>_service. This is the service that the
						// drop-downs in all four screens take their options from.
						aj1+="crud_search_"+table+"_" +data.getString("COLUMN_NAME").toLowerCase()+ "_service="+data.getString("RELATED")+"\n";
						// The search form always offers the blank option, even for required
						// columns, so a filter can be left open.
						form+="			<select class=\"form-control\" name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">\n"+"				<option value=\"\">Không chọn</option>\n"+"				#foreach ($i in $u.qry(\"crud_search_"+table+"_" +data.getString("COLUMN_NAME").toLowerCase()+ "_service\",\"default\",[],0) )\n"+
						"               	<option value=\"$!i['ID']\">$!i['NAME']</option>\n"+
						"                #end\n"
						+"			</select>";
					}
				}else{
					form+="			<input " +plugin_hint+ " type=\"text\" class=\"form-control\" name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				form+="<span id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				if (data.isLast() && count%2!=0){
					form+="		<td></td><td></td>\n";
				}
				if (count%2==0){
					form+="		</tr>\n";
				}
//Valid form
				if (!data.getString("DATA_TYPE").equals("TEXT")){
					// The search form only checks formats: DATE and NUMBER fields get the same
					// pattern and numeric blur checks as in Create, but no field gets a required
					// check.
					if (data.getString("DATA_TYPE").equals("DATE")){
						calendar+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+data.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
						valid+="		});\n";
					}else if (data.getString("DATA_TYPE").equals("NUMBER")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
						valid+="		});\n";
					}
				}
				if (data.getString("DATA_TYPE").equals("TEXT")){
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
					"			Popup(\"crud_editor.jsp?modal=1&source="+data.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
					"		});\n";
				}else if (data.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0) {
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
					"			Popup(\"../f/index.jsp?source="+data.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
					"		});\n";
				}
//Viết kịch bản SQL tìm kiếm				
				sql_var+="	p"+data.getString("COLUMN_NAME").toLowerCase()+" varchar2,\n";
				if (data.getString("DATA_TYPE").equals("DATE")){
					// Each filter adds either a real condition or ':pcol is null', which is true
					// when the parameter is null. The dynamic query therefore always holds one
					// bind per column, and the using list can pass every parameter in a fixed
					// order. Quotes are doubled because the text sits inside a PL/SQL string
					// literal. DATE filters match exactly after to_date.
					sql_col+="	if p"+data.getString("COLUMN_NAME").toLowerCase()+" is not null then s:=s||' and "+data.getString("COLUMN_NAME").toLowerCase()+"=to_date(:p"+data.getString("COLUMN_NAME").toLowerCase()+",''dd/mm/yyyy'')'; else s:=s||' and :p"+data.getString("COLUMN_NAME").toLowerCase()+" is null'; end if;\n";
				}else{
					// Other columns match with like after * is replaced by %, so a filter of ab*
					// matches values starting with ab. Without a *, only the exact text matches.
					sql_col+="	if p"+data.getString("COLUMN_NAME").toLowerCase()+" is not null then s:=s||' and "+data.getString("COLUMN_NAME").toLowerCase()+" like replace(:p"+data.getString("COLUMN_NAME").toLowerCase()+",''*'',''%'')'; else s:=s||' and :p"+data.getString("COLUMN_NAME").toLowerCase()+" is null'; end if;\n";
				}
				// The using list follows column order and must stay in the same order as the
				// conditions appended to s.
				sql_using+="p"+data.getString("COLUMN_NAME").toLowerCase()+",";
				sql_log+="p"+data.getString("COLUMN_NAME").toLowerCase()+"||'|'||";

//Kịch bản gọi thực thi
				h_exec+="+'&" +data.getString("COLUMN_NAME").toLowerCase()+ "='+encodeURIComponent($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val())";
				// Only a column named id feeds the Edit and Delete links: the script reads the
				// text of the cell named id in the checked radio's row. Without such a column,
				// both links end in an empty id=.
				if (data.getString("COLUMN_NAME").toLowerCase().equals("id")){
					link_edit+= "+" + "$(':radio:checked').parent().parent().children(\"[name='id']\").text()";
					link_delete+= "+" + "$(':radio:checked').parent().parent().children(\"[name='id']\").text()";
				}

// NUMBER and DATE cells are centred and others are left-aligned. Each cell reads the row value by
// the upper-case column name and carries name=<column>, which is what the id lookup for the Edit
// and Delete links selects.
if (
data.getString("DATA_TYPE").equals("NUMBER") || 
data.getString("DATA_TYPE").equals("DATE"))
aj_data+="		<td align=center name='" + data.getString("COLUMN_NAME").toLowerCase()+ "'>$u.escapeHtml($i[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])</td>\n";
else 	aj_data+="		<td align=left name='" + data.getString("COLUMN_NAME").toLowerCase()+ "'>$u.escapeHtml($i[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])</td>\n";
aj_header+="		<th align=center>${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}</th>\n";
// One ? per column for the search service, and one $!{column} entry per column for its Velocity
// call, in the same order as the function parameters.
aj_para+="?,";
aj_para1+="\"$!{"+data.getString("COLUMN_NAME").toLowerCase()+"}\",";

				count++;
			}
			
//Form nút nhập
			form+="		<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
"			<button name=\"doSearch\" id=\"doSearch\" class=\"btn btn-primary\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message}</button>&nbsp;"+
"			<button class=\"btn btn-primary\" name=\"goNew\" id=\"goNew\"><i class=\"fa fa-plus-square\"></i> ${n.i18n.crud_new_button_message} &gt;</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"goDelete\" id=\"goDelete\"><i class=\"fa fa-trash\"></i> ${n.i18n.crud_delete_button_message} &gt;</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"goEdit\" id=\"goEdit\"><i class=\"fa fa-edit\"></i> ${n.i18n.crud_edit_button_message} &gt;</button>&nbsp;\n"+
"		</td></tr>\n"+
"</table>"
+"<section class=\"content\"><div class=\"box box-primary\">"
+"  <div class=\"box-body no-padding\" id='data-list' style=\"overflow:auto;margin:auto\"></div></div>"
+"</section>"
;

//Kết thúc form
			sql_var +="	pRecordPerPage varchar2,\n"+
			"	pPageIndex varchar2,\n"+
			"	pUserId varchar2,\n"+
			"	pUserIp	varchar2)\n";
			// Assembles search_<table>. It logs the filters and starts from where 1=1 so that each
			// filter can begin with and. It orders by id and opens the ref cursor over
			// util.xuly_phantrang applied to the query text, page index and record count. On
			// error, it returns a cursor with a single err column holding the message.
			sql=sql_var+
			"return sys_refcursor\n"+
			"is\n"+
			"	s varchar2(1000);\n"+
			"	ref_ sys_refcursor;\n"+
			"begin\n"+
//Thêm ghi log
			"	"+sql_log.substring(0,sql_log.length()-7)+");\n"+
			"	s:='select * from "+owner+"."+table+" where 1=1';\n"+
			sql_col+
			"	s:=s||' order by id';\n"+
			"	open ref_ for util.xuly_phantrang(s,pPageIndex,pRecordPerPage) using "+sql_using.substring(0,sql_using.length()-1)+";\n"+
			"	return ref_;\n"+
			"	exception when others then\n"+
			"		declare	err varchar2(500); begin	err:='Loi thuc hien, ma loi:'||to_char(sqlerrm); open ref_ for 'select :1 err from dual' using err; return ref_;\n"+
			"	end;\n"+
			"end;";
//Kết thúc kịch bản

			h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n"+
			"	"+ h_var +
			"			$('#result').html('${n.i18n.crud_process_message}');\n"+
			"			$.ajax({\n"+
			"				url: "+ h_exec +",\n"+
			"				success: function(data){ \n"+
			"					$('#data-list').html(data);\n"+
			"					$('#result').html('');\n"+
			"				}\n"+
			"			});\n"+
			"		});\n";
			// Triggers the search once when the page loads, so the first page of rows shows
			// without a click.
			h+="	$('#doSearch').click();\n";
			// Edit and Delete navigate only when a checked row has a cell named id; otherwise they
			// show an alert. New just opens new.html.
			h+="		$('#goNew').click(function(){\n"+
			"			window.location.href='crud.jsp?crud_type="+table+"/new.html';\n"+
			"		});\n"+
			"		$('#goEdit').click(function(){\n"+
			"			if ($(':radio:checked').parent().parent().children(\"[name='id']\").length>=1){\n"+
			"				window.location.href='crud.jsp?crud_type="+table+"/edit.html&id='"+link_edit+";\n"+
			"			}else{\n"+
			"				alert('${n.i18n.crud_alert_select_one}');\n"+
			"			}\n"+
			"		});\n"+
			"		$('#goDelete').click(function(){\n"+
			"			if ($(':radio:checked').parent().parent().children(\"[name='id']\").length>=1){\n"+
			"				window.location.href='crud.jsp?crud_type="+table+"/delete.html&id='"+link_delete+";\n"+
			"			}else{\n"+
			"				alert('${n.i18n.crud_alert_select_one}');\n"+
			"			}\n"+
			"		});\n"+valid+
			"	});\n"+
			"	$(document).ready(function(){\n"+
			calendar+""+
			"	});\n"+
			"</script>";
			
			// Search service line: the return ?, n filter ?s, and four more for record count, page
			// index, user and ip.
			aj1+="crud_search_"+table+"_service=begin ?:= crud.search_"+table+"("+aj_para+"?,?,?,?) ;end;\n";
// Velocity result table. The argument list holds n column values plus record_per_page, page_index,
// user and ip, n+4 entries in all, which matches count+3 since count is n+1. Clicking a radio
// resets every row's cell background and shades the checked one.
aj="<table id=\"ajax_"+table+"\" width=\"100%\" class='table table-condensed table-striped table-bordered'>\n"+
"	<tr>\n"+
aj_header+
"	</tr>\n"+
"#set ($list = $u.ref(\"crud_search_"+table+"_service\",\"default\",["+aj_para1+"\"$!{record_per_page}\",\"$!{page_index}\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+3)+") )\n"+
"#foreach ($i in $list)\n"+
"	<tr>\n"+aj_data+
"	</tr>\n"+
"#end\n"+
"</table>\n"+
"<script>\n"+
"	$('#ajax_"+table+" :radio').change(function(){	\n"+
"		$('#ajax_"+table+" :radio').each(function(){$(this).parent().css(\"background\",\"#fff\");});$(this).parent().css('background-color','#dfdfdf');\n"+
"	});\n"+
"</script>\n";

			// Appends with a leading newline so that search_<table> follows new_<table> in
			// script.sql. json.txt gets the search and option services after the create service.
			FileUtils.writeStringToFile(new File(path+ table + "/script.sql"), "\n"	+sql, "UTF8", true);
			FileUtils.writeStringToFile(new File(path+ table + "/index.html")	, form+"\n"+h, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/ajax_index.html")	, aj, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/json.txt")	, aj1, "UTF8",true);
			return "Tạo Read ... OK";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "Tạo Read ... Lỗi";
	}
	/**
	 * Builds the edit screen. edit.html loads one existing row into a form filled with its values,
	 * and edit_exec.html holds the Velocity call for the save request. script.sql gains
	 * edit_<table>, which updates every column keyed by id, and json.txt gains the edit service
	 * line. The row is fetched through the search service that Read writes.
	 */
	public String Update(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
			String s	= "select * from crud_detail where id = '" + quoteLiteral(id) + "' order by column_id";
			OracleCachedRowSet data	= Utility.execQuery(s, null, Utility.getConnection(src));
			String form	=	"";
			String sql	=	"";			
			String sql_var	=	"";			
			String sql_col	=	"";			
			String sql_par	=	"";			
			String sql_log	=	"";			
			String h	=	"";			
			String h_var	=	"";			
			String h_exec	=	"";			
			String title	=	"";
			String notnull	=	"";
			
			// Same shape as the create service: the return ?, one ? per column, then user and ip.
			String velocity	=	"crud_edit_"+table+"_service=begin ?:=crud.edit_"+table+"(";
			String velocity1	=	"$u.val(\"crud_edit_"+table+"_service\",\"default\",[";
			
			form+="	<table id=\"" +table+ "\" class='table table-condensed'>\n";			
			form+="		<tr><th colspan='4'><b>${n.i18n.crud_edit_button_message.toUpperCase()}</b></th></tr>";
			sql_var	=	"function edit_"+table+"(\n";
			sql_col	=	" ";
			sql_par	=	" using ";
			sql_log	=	"logger.access('"+owner+"."+table+"|EDIT',";
			h_var+="	$('#doEdit').click(function(){\n";
			h_exec=	"		var exec=";
			String aj_para="";
			String origin_data="";
			String calendar="";
			String valid="";
			int count=1;
			while (data.next()){
				if (data.getString("DATA_TYPE").equals("NUMBER") || data.getString("DATA_TYPE").equals("VARCHAR2") || data.getString("DATA_TYPE").equals("DATE") || data.getString("DATA_TYPE").equals("TEXT")){
					title="${n.i18n.crud_valid_length_prefix} "+ data.getString("DATA_LENGTH") +" ${n.i18n.crud_valid_length_postfix}";
				}else{
					title="";
				}
				if (data.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}else{
					notnull="";
				}
				String plugin_hint="";
				if (data.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0) { plugin_hint="title='${n.i18n.crud_input_image_title}'"; }

				if (count%2!=0) {form+="	<tr>\n";}
				form+="			<td title=\"" +title+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+table+"_" +data.getString("COLUMN_NAME").toLowerCase() +"}"+notnull+"</td>\n"+
				"			<td>";
				if (!data.getString("DATA_TYPE").equals("NUMBER") && !data.getString("DATA_TYPE").equals("VARCHAR2") && !data.getString("DATA_TYPE").equals("DATE")){
					if (data.getString("DATA_TYPE").equals("TEXT")){
						// Filled values come from $v, keyed by the upper-case column name, and go
						// through escapeHtml before being placed in the textarea or, below, in the
						// value attribute.
						form+="			<textarea class=\"form-control\"  title='${n.i18n.crud_input_editor_title}' rows=2 name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'>$u.escapeHtml($v[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])</textarea>";
					}else if (data.getString("DATA_TYPE").equals("SELECT")){
						form+="			<select class=\"form-control\" name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">\n";
						if (!data.getString("CHECK_NULLABLE").equals("1")){
							form+="				<option value=\"\">Không chọn</option>\n";
						}
						// The option whose ID equals the row's stored value is marked selected.
						form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_" +data.getString("COLUMN_NAME").toLowerCase()+ "_service\",\"default\",[],0) )\n"+
						"               	<option value=\"$!i['ID']\" #if ($!i['ID']==$!v[\"" +data.getString("COLUMN_NAME").toUpperCase()+ "\"])selected#end>$!i['NAME']</option>\n"+
						"                #end\n"
						+"			</select>";
					}
				}else{
					form+="			<input " +plugin_hint+ " type=\"text\" class=\"form-control\" value='$u.escapeHtml($v[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])' name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				form+="<span id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				if (data.isLast() && count%2!=0){
					form+="		<td></td><td></td>\n";
				}
				if (count%2==0){
					form+="		</tr>\n";
				}

//Valid form
				if (data.getString("DATA_TYPE").equals("TEXT")){
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
						"			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n"+
						"		});\n";
					}
				}else if (data.getString("DATA_TYPE").equals("DATE")){
					calendar+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
					}
					valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+data.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
					"			}else{\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
					"				return false;\n"+
					"			}\n";
					valid+="		});\n";
				}else if (data.getString("DATA_TYPE").equals("NUMBER")){
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
					}
					valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
					"			}else{\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
					"				return false;\n"+
					"			}\n";
					valid+="		});\n";
				}else{
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
						"			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n"+
						"		});\n";
					}
				}
				if (data.getString("DATA_TYPE").equals("TEXT")){
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
					"			Popup(\"crud_editor.jsp?modal=1&source="+data.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
					"		});\n";
				}else if (data.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0) {
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
					"			Popup(\"../f/index.jsp?source="+data.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
					"		});\n";
				}
				sql_var+="	p"+data.getString("COLUMN_NAME").toLowerCase()+" varchar2,\n";
				velocity1+="\"$!{" +data.getString("COLUMN_NAME").toLowerCase()+ "}\",";
				velocity+="?,";
				// The update sets every listed column, id included, to its bound value. sql_par
				// collects the matching using arguments in the same order.
				sql_col+=data.getString("COLUMN_NAME").toLowerCase()+"=:"+data.getString("COLUMN_NAME").toLowerCase()+",";
				if (data.getString("DATA_TYPE").equals("DATE")){
					sql_par+="to_date(p"+data.getString("COLUMN_NAME").toLowerCase()+",'dd/mm/yyyy'),";
				}else{
					sql_par+="p"+data.getString("COLUMN_NAME").toLowerCase()+",";
				}
				sql_log+="p"+data.getString("COLUMN_NAME").toLowerCase()+"||'|'||";
				h_exec+="'&" +data.getString("COLUMN_NAME").toLowerCase()+ "='+encodeURIComponent($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val())+";
				aj_para+="\"$!{" +data.getString("COLUMN_NAME").toLowerCase()+ "}\",";
				// Original values are keyed by the lower-case column name, which is also each
				// field's id, so doReset can look them up per element. Values go through escapeJs
				// because they sit inside a quoted JavaScript string.
				origin_data+=data.getString("COLUMN_NAME").toLowerCase()+ ":'$u.escapeJs($v[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])',";
				count++;
			}
			form+="		<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
"			<button class=\"btn btn-primary\" name=\"doEdit\" id=\"doEdit\"><i class=\"fa fa-edit\"></i> ${n.i18n.crud_edit_button_message}</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"doReset\" id=\"doReset\"><i class=\"fa fa-reply\"></i> ${n.i18n.crud_reset_button_message}</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
"		</td></tr>\n"+
"	</table>";
			// Prepends a Velocity #set that calls the search service with the request's column
			// values, page size 1 and page 1, and keeps element [0] of the result as $v. The list
			// has n+4 entries, matching count+3. Read's Edit link passes only id, so the other
			// $!{column} entries render empty.
			form="#set ($v = $u.ref(\"crud_search_"+table+"_service\",\"default\",["+aj_para+"\"1\",\"1\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+3)+")[0] )\n"+form;
			sql_var +="	pUserId varchar2,\n"+
			"	pUserIp	varchar2)\n";
			// Assembles edit_<table>. The where clause binds pid after all set values, so the
			// generated function relies on the column rows including one named id, which supplies
			// the pid parameter.
			sql=sql_var+
			"return varchar2\n"+
			"is\n"+
			"	s varchar2(1000);\n"+
			"begin\n"+
//Thêm ghi log
			"	"+sql_log.substring(0,sql_log.length()-7)+");\n"+
			"	s:='update "+owner+"."+table+" set "+sql_col.substring(0,sql_col.length()-1)+" where id=:id';\n"+
			"	execute immediate s"+sql_par.substring(0,sql_par.length()-1)+",pid;\n"+
			"	commit;return '1';\n"+
			"	exception when others then\n"+
			"		declare	err varchar2(500); begin	err:='Loi thuc hien, ma loi:'||to_char(sqlerrm); return err;\n"+
			"	end;\n"+
			"end;";
			velocity +="?,?);commit; end;\n";
			// count+1 again equals the list length: n column values plus user and ip.
			velocity1+="\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+1)+")";

			// Drops the trailing comma from the object literal. With no columns, the text stays
			// empty and the object is {}.
			if (origin_data.length()>1){
				origin_data=origin_data.substring(0,origin_data.length()-1);
			}

			h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n"+
			"		var orginData={"+origin_data+"};\n"+
			"	"+ h_var +
			"			if( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
			"	"+ h_exec;
			h+="'&userid=$!{request.UserPrincipal.name}&userip=$!{request.RemoteAddr}';\n";
			h+="			$('#result').html('${n.i18n.crud_process_message}');\n";
			h+="			$.ajax({\n"+
			"				url: 'crud_exec.jsp?crud_type="+table+"/edit_exec.html'+exec,\n"+
			"				success: function(data){ \n"+
			"					if (data==\"1.0\"){\n"+
			"						$('#result').html(\"${n.i18n.crud_edit_message}\"); \n"+
			"					}else{\n"+
			"						$('#result').html(data);\n"+
			"					}\n"+
			"				}\n"+
			"			});\n"+
			"		});\n";
			// Reset restores each text input, textarea and select from orginData by element id,
			// undoing edits without a reload.
			h+="		$('#doReset').click(function(){\n"+
			"			$(\"input:text\").each(function(){$(this).val( orginData[$(this).attr('id')] )});\n"+
			"			$(\"textarea\").each(function(){$(this).val( orginData[$(this).attr('id')] )});\n"+
			"			$(\"select\").each(function(){$(this).val(orginData[$(this).attr('id')]);});\n"+
			"		});\n"+
			"		$('#goSearch').click(function(){\n"+
			"			window.location.href='crud.jsp?crud_type="+table+"/index.html';\n"+
			"		});\n"+
			valid+
			"	});\n"+
			"	$(document).ready(function(){\n"+
			calendar+""+
			"	});\n"+
			"</script>";
			// Appends after the search function and services, and overwrites edit_exec.html.
			FileUtils.writeStringToFile(new File(path+ table + "/script.sql"), "\n"	+sql, "UTF8", true);
			FileUtils.writeStringToFile(new File(path+ table + "/edit.html")	, form+"\n"+h, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/edit_exec.html")	, velocity1, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/json.txt")	, velocity, "UTF8",true);

			return "Tạo Update ... OK";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return "Tạo Update ... Lỗi";
	}
	/**
	 * Builds the delete screen. delete.html shows one row read-only, using the same $v lookup as
	 * the edit screen, and on confirmation calls delete_exec.html with the id from the page's own
	 * request. script.sql gains del_<table>, which deletes by id only, and json.txt gains the
	 * matching service line.
	 */
	public String Delete(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
			String s	= "select * from crud_detail where id = '" + quoteLiteral(id) + "' order by column_id";
			OracleCachedRowSet data	= Utility.execQuery(s, null, Utility.getConnection(src));
			String form	=	"";
			String sql	=	"";			
			String sql_var	=	"";			
			String sql_log	=	"";			
			String h	=	"";			
			String h_var	=	"";			
			String title	=	"";
			String notnull	=	"";

			String velocity	=	"crud_delete_"+table+"_service=begin ?:=crud.del_"+table+"(";
			// Unlike in the other steps, the list is not opened here. It is written whole after
			// the loop because its three entries do not depend on the columns.
			String velocity1	=	"$u.val(\"crud_delete_"+table+"_service\",\"default\",";

			form+="	<table id=\"" +table+ "\" class='table table-condensed'>\n";			
			form+="		<tr><th colspan='4'><b>${n.i18n.crud_delete_button_message.toUpperCase()}</b></th></tr>";
			sql_var	=	"function del_"+table+"(\n";
			sql_log	=	"logger.access('"+owner+"."+table+"|DEL',";
			h_var+="	$('#doDel').click(function(){\n";
			String aj_para="";
			String calendar="";
			String valid="";
			int count=1;
			while (data.next()){
				if (data.getString("DATA_TYPE").equals("NUMBER") || data.getString("DATA_TYPE").equals("VARCHAR2") || data.getString("DATA_TYPE").equals("DATE") || data.getString("DATA_TYPE").equals("TEXT")){
					title="${n.i18n.crud_valid_length_prefix} "+ data.getString("DATA_LENGTH") +" ${n.i18n.crud_valid_length_postfix}";
				}else{
					title="";
				}
				if (data.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}else{
					notnull="";
				}

				if (count%2!=0) {form+="	<tr>\n";}
				form+="			<td title=\"" +title+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+table+"_" +data.getString("COLUMN_NAME").toLowerCase() +"}"+notnull+"</td>\n";
				form+="			<td>";
				if (!data.getString("DATA_TYPE").equals("NUMBER") && !data.getString("DATA_TYPE").equals("VARCHAR2") && !data.getString("DATA_TYPE").equals("DATE")){
					if (data.getString("DATA_TYPE").equals("TEXT")){
						// Fields are readonly or disabled so the row is shown but not edited; the
						// blur checks below are still generated for them.
						form+="			<textarea class=\"form-control\" readonly rows=2 name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'>$u.escapeHtml($v[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])</textarea>";
					}else if (data.getString("DATA_TYPE").equals("SELECT")){
						form+="			<select class=\"form-control\" disabled name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">\n";
						if (!data.getString("CHECK_NULLABLE").equals("1")){
							form+="				<option value=\"\">Không chọn</option>\n";
						}
						form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_" +data.getString("COLUMN_NAME").toLowerCase()+ "_service\",\"default\",[],0) )\n"+
						"               	<option value=\"$!i['ID']\" #if ($!i['ID']==$!v[\"" +data.getString("COLUMN_NAME").toUpperCase()+ "\"])selected#end>$!i['NAME']</option>\n"+
						"                #end\n"
						+"			</select>";
					}
				}else{
					form+="			<input readonly type=\"text\" class=\"form-control\" value='$u.escapeHtml($v[\""+data.getString("COLUMN_NAME").toUpperCase()+"\"])' name=\"" +data.getString("COLUMN_NAME").toLowerCase()+ "\" id=\""+data.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				form+="<span id=\""+data.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				if (data.isLast() && count%2!=0){
					form+="		<td></td><td></td>\n";
				}
				if (count%2==0){
					form+="		</tr>\n";
				}
//Valid form
				if (data.getString("DATA_TYPE").equals("TEXT")){
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
						"			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n"+
						"		});\n";
					}
				}else if (data.getString("DATA_TYPE").equals("DATE")){
					calendar+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
					}
					valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+data.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
					"			}else{\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
					"				return false;\n"+
					"			}\n";
					valid+="		});\n";
				}else if (data.getString("DATA_TYPE").equals("NUMBER")){
					valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n";
					}
					valid+="			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
					"			}else{\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
					"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
					"				return false;\n"+
					"			}\n";
					valid+="		});\n";
				}else{
					if (data.getString("CHECK_NULLABLE").equals("1")){
						valid+="		$('#"+data.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
						"			if ($('#"+data.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
						"			}else{\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+table+"_"+data.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
						"				$('#"+data.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
						"				return false;\n"+
						"			}\n"+
						"		});\n";
					}
				}
				// Only aj_para grows per column here, because the delete function's parameters do
				// not depend on the columns.
				aj_para+="\"$!{" +data.getString("COLUMN_NAME").toLowerCase()+ "}\",";
				count++;
			}
			form+="		<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
"			<button class=\"btn btn-primary\" name=\"doDel\" id=\"doDel\"><i class=\"fa fa-trash\"></i> ${n.i18n.crud_delete_button_message}</button>&nbsp;\n"+
"			<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
"		</td></tr>\n"+
"	</table>";
			form="#set ($v = $u.ref(\"crud_search_"+table+"_service\",\"default\",["+aj_para+"\"1\",\"1\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+3)+")[0] )\n"+form;
			// del_<table> takes just pId, pUserId and pUserIp.
			sql_var +="	pId	varchar2,\n"+
			"	pUserId varchar2,\n"+
			"	pUserIp	varchar2)\n";
			// Logs the table tag and the id without the seven-character trim used elsewhere, since
			// nothing was appended to sql_log. It then deletes by id and commits.
			sql=sql_var+
			"return varchar2\n"+
			"is\n"+
			"	s varchar2(1000);\n"+
			"begin\n"+
//Thêm ghi log
			"	"+sql_log+"pId);\n"+
			"	s:='delete from "+owner+"."+table+" where id=:id';\n"+
			"	execute immediate s using pid;\n"+
			"	commit;return '1';\n"+
			"	exception when others then\n"+
			"		declare	err varchar2(500); begin	err:='Loi thuc hien, ma loi:'||to_char(sqlerrm); return err;\n"+
			"	end;\n"+
			"end;";
			// The return ? plus three arguments: id, user and ip.
			velocity +="?,?,?);commit; end;\n";
			// The id uses ${id} without !, so Velocity renders the literal text ${id} if the
			// request lacks it. The fixed count 3 equals the three list entries.
			velocity1+="[\"${id}\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],3)";
			// The Ajax URL embeds ${id} from delete.html's own request, so the id the page was
			// opened with is the one sent for deletion.
			h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n	"+ h_var +
			"			if( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
			"			$('#result').html('${n.i18n.crud_process_message}');\n"+
			"			$.ajax({\n"+
			"				url: 'crud_exec.jsp?crud_type="+table+"/delete_exec.html&id=${id}',\n"+
			"				success: function(data){ \n"+
			"					if (data==\"1.0\"){\n"+
			"						$('#result').html(\"${n.i18n.crud_delete_message}\"); \n"+
			"					}else{\n"+
			"						$('#result').html(data);\n"+
			"					}\n"+
			"				}\n"+
			"			});\n"+
			"		});\n"+
			"		$('#goSearch').click(function(){\n"+
			"			window.location.href='crud.jsp?crud_type="+table+"/index.html';\n"+
			"		});\n"+valid+
			"	});\n"+
			"	$(document).ready(function(){\n"+
			calendar+""+
			"	});\n"+
			"</script>";
			// Appends the delete function and service line after those of the earlier steps, and
			// overwrites delete_exec.html.
			FileUtils.writeStringToFile(new File(path+ table + "/script.sql"), "\n"	+sql, "UTF8", true);
			FileUtils.writeStringToFile(new File(path+ table + "/delete.html")	, form+"\n"+h, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/delete_exec.html")	, velocity1, "UTF8");
			FileUtils.writeStringToFile(new File(path+ table + "/json.txt")	, velocity, "UTF8",true);
			return "Tạo Delete ... OK";
		}catch(Exception ex){
			ex.printStackTrace();
		}
		// Any exception from the query, the row reads or the file writes is printed and reported
		// through this return value instead of thrown, so the caller always gets a status string.
		return "Tạo Delete ... Lỗi";
	}	
}
