/*
 * Generates, for one table, a set of page templates and PL/SQL functions from its column rows in
 * crud_detail. Each of the four generators runs the same query, walks the cached rows once, and
 * builds strings for a form, blur/double-click scripts, a PL/SQL function and a server-side call
 * template. It then writes these under path+crud_type. Create replaces script.sql while Read,
 * Update and Delete append to it, so make runs them in that order to produce one script holding
 * new_, search_, edit_ and del_ functions. The pages link to each other through crud.jsp and
 * crud_exec.jsp URLs. The edit and delete pages load their record through the search_ function
 * that Read emits.
 */
package neo.velocity.common;

import java.io.File;

import oracle.jdbc.rowset.OracleCachedRowSet;

import org.apache.commons.io.FileUtils;

/**
 * Has no fields. The four generators share nothing in memory: they share only the crud_detail
 * rows, which each queries again, and the files under path+crud_type.
 */
public class CRUD {

	public CRUD(){
	}
	
	/**
	 * Joins the four status strings with <br>. The order matters because Create writes script.sql
	 * from scratch and the others append, so running Create later would discard the functions
	 * written before it. A failure in one generator does not stop the next; it only turns that
	 * part of the result into the failure status.
	 */
	public String make(String crud_id,String crud_type,String schema,String datasource,String path){
		String s="";
		s+=Create(crud_id, crud_type, schema, datasource, path)+"<br>";
		s+=Read(crud_id, crud_type, schema, datasource, path)+"<br>";
		s+=Update(crud_id, crud_type, schema, datasource, path)+"<br>";
		s+=Delete(crud_id, crud_type, schema, datasource, path);
		return s;
	}
	
	// Generates label.txt, the insert function in script.sql, new.html and new_exec.html
	public String Create(String crud_id,String crud_type,String schema,String datasource,String path){
		// Builds every output by concatenation in a single pass. Each row adds a label line, a
		// PL/SQL parameter, an insert column, a placeholder, a bind expression, a log term, form
		// cells, handlers and a query-string term. Trailing separators are trimmed after the loop.
		// With zero rows all four files are still written, since every trimmed buffer starts with
		// a prefix at least as long as what is cut.
		try {
			// crud_id goes inside a quoted SQL literal with each single quote doubled, so a'b
			// becomes 'a''b'. A null crud_id passes through String.valueOf(Object) and queries the
			// text null. Ordering by column_id fixes the order of parameters, columns,
			// placeholders, values and form fields in every generated artifact, which keeps them
			// aligned with each other.
			String sql="select * from crud_detail where id = '"+String.valueOf(crud_id).replace("'","''")+"' order by column_id";
			// Values are read with getString. A null DATA_TYPE, CHECK_NULLABLE or COLUMN_NAME
			// makes the equals or toLowerCase calls below throw, and the catch turns that into the
			// failure status.
			OracleCachedRowSet rs = Utility.execQuery(sql, null, Utility.getConnection(datasource));
			String form="";
			String script="";
			String script_par="";
			String script_value="";
			String script_into="";
			String script_log="";
			// Starts as " using " and gets one bind expression per column. After its trailing
			// comma is trimmed it is appended directly after execute immediate s.
			String script_validate="";
			String s_script="";
			String s_txtResult="";
			String flabel="";
			String title="";
			String notnull="";
			String style="";
			// Call template for new_exec.html, a PL/SQL block calling crud.new_<type>. The loop
			// adds one ? per column, and the code after the loop adds two more for the user id and
			// remote address.
			String ajaxdata="$u.val(\"begin ?:=crud.new_"+crud_type+"(";
			String ajaxvalue="";
			// The header's colspan of 4 matches the layout below: each field takes a label cell
			// and an input cell, so two fields share one row.
			form+="<table id=\""+crud_type+"\" class='table table-condensed'>\n";
			form+="\t<tr><th colspan='4'><b>${n.i18n.crud_new_button_message.toUpperCase()}</b></th></tr>";
			script_par="function new_"+crud_type+"(\n";
			script_into="(";
			script_value=" values (";
			script_validate=" using ";
			// With columns ID and NAME the finished call reads
			// logger.access('S.T|NEW',pid||'|'||pname); once the last separator is cut and the
			// closing parenthesis is added.
			script_log="logger.access('"+schema+"."+crud_type+"|NEW',";
			s_script="\t$('#doNew').click(function(){\n";
			// Each column appends '&<col>='+encodeURIComponent(...)+ with a trailing +. The userid
			// literal added when the script is assembled closes that expression.
			s_txtResult="\t\tvar exec=";
			// Collects blur and double-click handlers per field. They are emitted inside
			// $(function(){...}) after the button handlers.
			String s_valid="";
			// Counts fields from 1 and drives the two-per-row layout. After the loop it equals the
			// row count plus one, which the call templates use for their argument counts.
			int i=1;
			while (rs.next()) {
				// Writes one key=value line per column, with key <type>_<lower-case column>. This
				// matches the ${n.i18n.<type>_<col>} keys the forms print as labels, and LABEL is
				// written as stored.
				flabel+=crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"="+rs.getString("LABEL")+"\r\n";
				// Every generated parameter is varchar2 whatever the column type. DATE values are
				// converted in the USING list, and other values are bound as the strings received.
				script_par+="\tp"+rs.getString("COLUMN_NAME").toLowerCase()+" varchar2,\n";
				ajaxdata+="?,";
				// Pairs each ? with a template reference named after the column. That is the same
				// name the page's exec query string uses for the field.
				ajaxvalue+="\"$!{"+rs.getString("COLUMN_NAME").toLowerCase()+"}\",";
				script_into+=rs.getString("COLUMN_NAME").toLowerCase()+",";
				// The :<col> placeholders are filled by position from the USING list built in the
				// same iteration, so both lists must grow together.
				script_value+=":"+rs.getString("COLUMN_NAME").toLowerCase()+",";
				// DATE columns are converted with to_date using the dd/mm/yyyy mask, the same mask
				// the datepicker and the blur check use. A day/month/year value typed in the form
				// therefore binds as a DATE.
				if (rs.getString("DATA_TYPE").equals("DATE"))
					script_validate+="to_date(p"+rs.getString("COLUMN_NAME").toLowerCase()+",'dd/mm/yyyy'),";
				else
					script_validate+="p"+rs.getString("COLUMN_NAME").toLowerCase()+",";
				script_log+="p"+rs.getString("COLUMN_NAME").toLowerCase()+"||'|'||";
				// Only these four types get the length hint built from DATA_LENGTH. SELECT and any
				// other type get an empty title attribute.
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE") || rs.getString("DATA_TYPE").equals("TEXT"))
					title="${n.i18n.crud_valid_length_prefix} "+rs.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";
				else
					title="";
				
				// CHECK_NULLABLE equal to 1 marks a required field. It adds the star here, a
				// non-empty check in the blur handlers below, and, for SELECT, drops the empty
				// option.
				if (rs.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}
				else{
					notnull="";
				}
				String aj_hint="";
				// Substring test, so a lower-case name containing image anywhere (image,
				// image_url) gets this tooltip. Further down it also gets a double-click picker,
				// unless the column is TEXT.
				if(rs.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					aj_hint="title='${n.i18n.crud_input_image_title}'";
				}
				// Odd i opens a row and even i closes it, so fields 1 and 2 share the first row
				// and fields 3 and 4 the next.
				if (i % 2!=0){
					form+="\t<tr>\n";
				}
				form+="\t\t<td title=\""+title+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}"+notnull+"</td>\n";
				form+="\t\t<td>";
				// Types other than NUMBER, VARCHAR2, DATE, TEXT and SELECT produce no control,
				// only the label cell and the message span.
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE")){
					form+="\t\t\t<input "+aj_hint+" type=\"text\" class=\"form-control\" name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				else if (rs.getString("DATA_TYPE").equals("TEXT")){
					form+="\t\t\t<textarea class=\"form-control\" title='${n.i18n.crud_input_editor_title}' rows=2 name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'></textarea>";
				}
				else if (rs.getString("DATA_TYPE").equals("SELECT")){
					form+="\t\t\t<select class=\"form-control\" name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">\n";
					// A required SELECT has no empty option, so the browser preselects the first
					// option from the RELATED query. An optional one starts with an empty value.
					if (!rs.getString("CHECK_NULLABLE").equals("1"))
						form+="\t\t\t\t<option value=\"\">Không chọn</option>\n";
					// The RELATED value is copied verbatim into the template as query text. Option
					// values and labels come from the ID and NAME keys of each result row when the
					// page renders.
					form+="\t\t\t\t#foreach ($i in $u.qry(\""+rs.getString("RELATED")+"\",\"default\") )\n"+
							"               \t<option value=\"$!i['ID']\">$!i['NAME']</option>\n"+
							"                #end\n"+
							"\t\t\t</select>";
				}
				// The <col>_msg span is where every validation message emitted below for this
				// field is shown or hidden.
				form+="<span id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				// With 3 columns, i=3 is last and odd, so two empty cells fill the second pair of
				// that row.
				if (rs.isLast() && i % 2!=0)
					form+="\t\t<td></td><td></td>\n";
				if (i % 2==0)
					form+="\t\t</tr>\n";
				
				// Validation branches by type. TEXT and all remaining types get a blur handler
				// only when required, and it only checks for a value. DATE and NUMBER always get
				// one, with the required check first when needed and a format check after it.
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
								"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n"+
								"\t\t});\n";
					}
				}
				else if (rs.getString("DATA_TYPE").equals("DATE")){
					// The datepicker call goes into style, which is emitted inside
					// $(document).ready at the end of the script, apart from the handlers.
					style+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						s_valid+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n";
					}
					// An empty value passes the format check, so an optional date may be left
					// blank. A required one has already hit the check above, which returns first.
					s_valid+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					s_valid+="\t\t});\n";
				}
				else if (rs.getString("DATA_TYPE").equals("NUMBER")){
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						s_valid+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n";
					}
					// Relies on JavaScript coercion. '12'*1 is 12, and 12=='12' holds. 'abc'*1 is
					// NaN, which never equals, so it fails. An empty value gives 0=='', which is
					// true, so blanks pass this check.
					s_valid+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					s_valid+="\t\t});\n";
				}
				else{
					if(rs.getString("CHECK_NULLABLE").equals("1")){
						s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
								"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n"+
								"\t\t});\n";
					}
				}
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					// TEXT fields open an editor popup on double-click, passing the field id as
					// source and the current value URL-encoded. Because of the else, the image
					// picker below applies only to non-TEXT columns.
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
							"\t\t\tPopup(\"crud_editor.jsp?modal=1&source="+rs.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
							"\t\t});\n";
				}
				else if(rs.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
							"\t\t\tPopup(\"../f/index.jsp?source="+rs.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
							"\t\t});\n";
				}
				// With columns id and name, exec becomes
				// '&id='+...+'&name='+...+'&userid=...&userip=...', in column order.
				s_txtResult+="'&"+rs.getString("COLUMN_NAME").toLowerCase()+"='+encodeURIComponent($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val())+";
				i++;
			}
			// The doNew, doClear and goSearch ids are the ones the script binds to. The result
			// element receives the progress and outcome text.
			form+="\t<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"doNew\" id=\"doNew\"><i class=\"fa fa-plus-square\"></i> ${n.i18n.crud_new_button_message}</button>&nbsp;\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"doClear\" id=\"doClear\"><i class=\"fa fa-eraser\"></i> ${n.i18n.crud_clear_form_button_message}</button>&nbsp;\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
				"\t\t</td>\n"+
				"\t</tr>"+
				"</table>";
			// pUserId and pUserIp close the parameter list and line up with the last two ? in the
			// new_exec.html call. For columns ID (NUMBER) and DOB (DATE), the function runs insert
			// into S.T(id,dob) values (:id,:dob) using pid,to_date(pdob,'dd/mm/yyyy'). It returns
			// '1' after commit, or the error text from the handler.
			script_par+="\tpUserId varchar2,\n"+
					"\tpUserIp\tvarchar2)\n";
			// the trailing "||'|'||" (7 chars) of the log expression is cut off
			script=script_par+"return varchar2\nis\n\ts varchar2(1000);\nbegin\n"+
					"\t"+script_log.substring(0,script_log.length()-7)+");\n"+
					"\ts:='insert into "+schema+"."+crud_type+script_into.substring(0,script_into.length()-1)+")\n"+
					"\t"+script_value.substring(0,script_value.length()-1)+")';\n"+
					"\texecute immediate s"+script_validate.substring(0,script_validate.length()-1)+";\n"+
					"\tcommit;return '1';\n"+
					"\texception when others then\n"+
					"\t\tdeclare\terr varchar2(500); begin\terr:='Loi thuc hien, ma loi:'||to_char(sqlerrm); return err;\n"+
					"\tend;\n"+
					"end;";
			// The last argument, i+1, equals the length of the value list: n column values plus
			// user id and address. With 3 columns i ends at 4, the list has 5 entries and 5 is
			// passed. The leading ?:= return slot is not in the list.
			ajaxdata+="?,?);commit; end;\",\"default\",["+ajaxvalue+"\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(i+1)+")";
			// The page script asks for confirmation, then calls crud_exec.jsp with new_exec.html
			// and the exec query string. A reply of exactly 1, the function's success return,
			// shows the created message. Any other reply is shown as received, which is how
			// database error text reaches the page.
			s_script="<script type=\"text/javascript\">\n"+
					"\t$(function(){\n"+
					"\t"+s_script+
					"\t\t\tif( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
					"\t"+s_txtResult+"'&userid=$!{request.UserPrincipal.name}&userip=$!{request.RemoteAddr}';\n"+
					"\t\t\t$('#result').html('${n.i18n.crud_process_message}');\n"+
					"\t\t\t$.ajax({\n"+
					"\t\t\t\turl: 'crud_exec.jsp?crud_type="+crud_type+"/new_exec.html'+exec,\n"+
					"\t\t\t\tsuccess: function(data){ \n"+
					"\t\t\t\t\tif (data==\"1\"){\n"+
					"\t\t\t\t\t\t$('#result').html(\"${n.i18n.crud_new_message}\"); \n"+
					"\t\t\t\t\t}else{\n"+
					"\t\t\t\t\t\t$('#result').html(data);\n"+
					"\t\t\t\t\t}\n"+
					"\t\t\t\t}\n"+
					"\t\t\t});\n"+
					"\t\t});\n"+
					"\t\t$('#doClear').click(function(){\n"+
					"\t\t\t$(\"input:text\").each(function(){$(this).val('')});\n"+
					"\t\t\t$(\"textarea\").each(function(){$(this).val('')});\n"+
					"\t\t\t$(\"select\").each(function(){$(this).attr('selectedIndex', 0);});\n"+
					"\t\t});\n"+
					"\t\t$('#goSearch').click(function(){\n"+
					"\t\t\twindow.location.href='crud.jsp?crud_type="+crud_type+"/index.html';\n"+
					"\t\t});\n"+
					s_valid+
					"\t});\n"+
					"\t$(document).ready(function(){\n"+style+"\t});\n"+
					"</script>";
			// FileUtils creates missing parent directories. path is joined to crud_type with no
			// separator, so it must end with one: /out/ with emp gives /out/emp/label.txt. All
			// four writes replace existing files, script.sql included.
			FileUtils.writeStringToFile(new File(path+crud_type+"/label.txt"),flabel,"UTF8");
			FileUtils.writeStringToFile(new File(path+crud_type+"/script.sql"),script,"UTF8");
			FileUtils.writeStringToFile(new File(path+crud_type+"/new.html"),form+"\n"+s_script,"UTF8");
			FileUtils.writeStringToFile(new File(path+crud_type+"/new_exec.html"),ajaxdata,"UTF8");
			
			// Returned only after all four files are written. An exception at any step before
			// this, even between writes, leads to the failure status and can leave some files
			// already written.
			return "Tạo Create .... OK";
		} catch (Exception e) {
			// The exception is printed and not rethrown; callers learn of it only through the
			// returned status string.
			e.printStackTrace();
		}
		return "Tạo Create .... Lỗi";
	}
	
	// Generates the search function in script.sql, index.html and ajax_index.html
	public String Read(String crud_id,String crud_type,String schema,String datasource,String path){
		// Uses the same query and single pass as Create, but builds a search form, a result-table
		// template and a search_<type> function that returns a cursor. With no rows, trimming the
		// empty script_using calls substring with -1 and throws. The method then returns the
		// failure status before writing anything.
		try {
			String sql="select * from crud_detail where id = '"+String.valueOf(crud_id).replace("'","''")+"' order by column_id";
			OracleCachedRowSet rs = Utility.execQuery(sql, null, Utility.getConnection(datasource));
			String form="";
			String script="";
			String script_par="";
			String script_col="";
			String script_using="";
			String script_log="";
			String s_script="";
			String s_txtResult="";
			String title="";
			String notnull="";
			String style="";
			// Header of the result table in ajax_index.html: a blank header over the radio column,
			// then one header cell per field, in column order.
			String tl_list="<table id=\"ajax_"+crud_type+"\" width=\"100%\" class='table table-condensed table-striped table-bordered'>\n"+
						"\t<tr>\n";
			String tl_par="";
			String tl_mark="";
			String tl_record="";
			String s_valid="";
			String tl_gotoEdit="";
			String tl_gotoDelete="";
			
			form+="<table id=\""+crud_type+"\" class='table table-condensed'>\n";
			form+="\t<tr><th colspan='4'><b>${n.i18n.crud_search_button_message.toUpperCase()}</b></th></tr>";
			script_par="function search_"+crud_type+"(\n";
			script_col=" ";
			script_log="logger.access('"+schema+"."+crud_type+"|SEARCH',";
			s_script="\t$('#doSearch').click(function(){\n";
			// Base URL for the search request: ajax_index.html through crud_exec.jsp, with 500
			// records per page and page 1. Each column then adds &<col>=<encoded value> with a
			// leading +, so the terms follow the literal directly.
			s_txtResult="'crud_exec.jsp?crud_type="+crud_type+"/ajax_index.html&record_per_page=500&page_index=1'";
			// Each result row starts with a radio whose id is built from the row's ID key. All
			// radios share one name, so only one can be checked.
			tl_record="\t\t<td width='22px' align=center><input type=\"radio\" id=\"rad$i['ID']\" name=\""+crud_type+"_rad\"></td>\n";
			tl_par="";
			tl_list+="\t\t<th>&nbsp;</th>\n";
			int i=1;
			while (rs.next()) {
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE") || rs.getString("DATA_TYPE").equals("TEXT"))
					title="${n.i18n.crud_valid_length_prefix} "+rs.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";
				else
					title="";
				
				if (rs.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}
				else{
					notnull="";
				}
				String aj_hint="";
				if(rs.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					aj_hint="title='${n.i18n.crud_input_image_title}'";
				}
				
				if (i % 2!=0){
					form+="\t<tr>\n";
				}
				form+="\t\t<td title=\""+title+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}"+notnull+"</td>\n";
				form+="\t\t<td>\n";
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE")){
					form+="\t\t\t<input "+aj_hint+" type=\"text\" class=\"form-control\" name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				else if (rs.getString("DATA_TYPE").equals("TEXT")){
					form+="\t\t\t<textarea class=\"form-control\" title='${n.i18n.crud_input_editor_title}' rows=2 name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'></textarea>";
				}
				else if (rs.getString("DATA_TYPE").equals("SELECT")){
					// Unlike the create, edit and delete forms, the search select always has an
					// empty option whatever CHECK_NULLABLE says, so a search need not filter on
					// it.
					form+="\t\t\t<select class=\"form-control\" name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">\n"+
							"\t\t\t\t<option value=\"\">Không chọn</option>\n"+
							"\t\t\t\t#foreach ($i in $u.qry(\""+rs.getString("RELATED")+"\",\"default\") )\n"+
							"               \t<option value=\"$!i['ID']\">$!i['NAME']</option>\n"+
							"                #end\n"+
							"\t\t\t</select>";
				}
				form+="<span id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				if (rs.isLast() && i % 2!=0)
					form+="\t\t<td></td><td></td>\n";
				if (i % 2==0)
					form+="\t\t</tr>\n";
				
				// Search fields get no required checks, and TEXT gets no blur handler at all. DATE
				// and NUMBER keep only their format checks, so criteria may be left empty.
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					;
				}
				else if (rs.getString("DATA_TYPE").equals("DATE")){
					style+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
							"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					s_valid+="\t\t});\n";
				}
				else if (rs.getString("DATA_TYPE").equals("NUMBER")){
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					s_valid+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					s_valid+="\t\t});\n";
				}
				
				
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
							"\t\t\tPopup(\"crud_editor.jsp?modal=1&source="+rs.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
							"\t\t});\n";
				}else if(rs.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					s_valid+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
							"\t\t\tPopup(\"../f/index.jsp?source="+rs.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
							"\t\t});\n";
				}
				
				
				script_par+="\tp"+rs.getString("COLUMN_NAME").toLowerCase()+" varchar2,\n";
				if (rs.getString("DATA_TYPE").equals("DATE")){
					// When a parameter is null the clause still adds :p<col> is null. This keeps
					// exactly one placeholder per column in s, so the fixed USING list with every
					// parameter matches the placeholder count whichever filters are filled.
					script_col+="\tif p"+rs.getString("COLUMN_NAME").toLowerCase()+" is not null then s:=s||' and "+rs.getString("COLUMN_NAME").toLowerCase()+"=to_date(:p"+rs.getString("COLUMN_NAME").toLowerCase()+",''dd/mm/yyyy'')'; else s:=s||' and :p"+rs.getString("COLUMN_NAME").toLowerCase()+" is null'; end if;\n";
				}
				else{
					// Non-DATE filters use like, with any * the user typed turned into %. ab*
					// matches values starting with ab, and a value without a star must match
					// exactly. The quotes are doubled because the clause sits inside a PL/SQL
					// string literal.
					script_col+="\tif p"+rs.getString("COLUMN_NAME").toLowerCase()+" is not null then s:=s||' and "+rs.getString("COLUMN_NAME").toLowerCase()+" like replace(:p"+rs.getString("COLUMN_NAME").toLowerCase()+",''*'',''%'')'; else s:=s||' and :p"+rs.getString("COLUMN_NAME").toLowerCase()+" is null'; end if;\n";
				}
				script_using+="p"+rs.getString("COLUMN_NAME").toLowerCase()+",";
				script_log+="p"+rs.getString("COLUMN_NAME").toLowerCase()+"||'|'||";
				s_txtResult+="+'&"+rs.getString("COLUMN_NAME").toLowerCase()+"='+encodeURIComponent($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val())";
				// Edit and delete links read the id from the checked row's cell named id. Only a
				// column whose lower-case name is id produces that lookup; without one, both URLs
				// end in an empty id=.
				if(rs.getString("COLUMN_NAME").toLowerCase().equals("id")){
					tl_gotoEdit+="+$(':radio:checked').parent().parent().children(\"[name='id']\").text()";
					tl_gotoDelete+="+$(':radio:checked').parent().parent().children(\"[name='id']\").text()";
				}
				//table list
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("DATE")){
					tl_record+="\t\t<td align=center name='"+rs.getString("COLUMN_NAME").toLowerCase()+"'>$u.escapeHtml($i[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])</td>\n";
				}
				else{
					tl_record+="\t\t<td align=left name='"+rs.getString("COLUMN_NAME").toLowerCase()+"'>$u.escapeHtml($i[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])</td>\n";
				}
				
				tl_list+="\t\t<th align=center>${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}</th>\n";
				// tl_par and tl_mark grow together, one template value and one ? per column, so
				// the search call passes them in the order of the function's parameters.
				tl_par+="\"$!{"+rs.getString("COLUMN_NAME").toLowerCase()+"}\",";
				tl_mark+="?,";
				i++;
			}
			form+="\t\t<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
					"\t\t\t<button name=\"doSearch\" id=\"doSearch\" class=\"btn btn-primary\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message}</button>&nbsp;"+
					"\t\t\t<button class=\"btn btn-primary\" name=\"goNew\" id=\"goNew\"><i class=\"fa fa-plus-square\"></i> ${n.i18n.crud_new_button_message} &gt;</button>&nbsp;\n"+
					"\t\t\t<button class=\"btn btn-primary\" name=\"goDelete\" id=\"goDelete\"><i class=\"fa fa-trash\"></i> ${n.i18n.crud_delete_button_message} &gt;</button>&nbsp;\n"+
					"\t\t\t<button class=\"btn btn-primary\" name=\"goEdit\" id=\"goEdit\"><i class=\"fa fa-edit\"></i> ${n.i18n.crud_edit_button_message} &gt;</button>&nbsp;\n"+
					"\t\t</td></tr>\n"+
					"</table><section class=\"content\"><div class=\"box box-primary\">  <div class=\"box-body no-padding\" id='data-list' style=\"overflow:auto;margin:auto\"></div></div></section>";
			
			// The paging parameters come before user id and address, matching the four trailing ?
			// in the search calls built below.
			script_par+="\tpRecordPerPage varchar2,\n"+
					"\tpPageIndex varchar2,\n"+
					"\tpUserId varchar2,\n"+
					"\tpUserIp\tvarchar2)\n";
			// Starting s with where 1=1 lets every column clause begin with and. For columns ID
			// and NAME with only name set, s becomes select * from S.T where 1=1 and :pid is null
			// and name like replace(:pname,'*','%') order by id. On error the function opens a
			// one-row cursor whose err column holds the message, so callers get a cursor in both
			// cases.
			script=script_par+"return sys_refcursor\nis\n\ts varchar2(1000);\n\tref_ sys_refcursor;\nbegin\n"+
					"\t"+script_log.substring(0,script_log.length()-7)+");\n"+
					"\ts:='select * from "+schema+"."+crud_type+" where 1=1';\n"+
					script_col+
					"\ts:=s||' order by id';\n"+
					"\topen ref_ for util.xuly_phantrang(s,pPageIndex,pRecordPerPage) using "+script_using.substring(0,script_using.length()-1)+";\n"+
					"\treturn ref_;\n"+
					"\texception when others then\n"+
					"\t\tdeclare\terr varchar2(500); begin\terr:='Loi thuc hien, ma loi:'||to_char(sqlerrm); open ref_ for 'select :1 err from dual' using err; return ref_;\n"+
					"\tend;\n"+
					"end;";
			// The click is triggered once right after binding, so results load into #data-list
			// when the page opens. goEdit and goDelete navigate only when the checked row has an
			// id cell, and alert otherwise.
			s_script="<script type=\"text/javascript\">\n"+
					"\t$(function(){\n"+
					"\t"+s_script+
					"\t\t\t$('#result').html('${n.i18n.crud_process_message}');\n"+
					"\t\t\t$.ajax({\n"+
					"\t\t\t\turl: "+s_txtResult+",\n"+
					"\t\t\t\tsuccess: function(data){ \n"+
					"\t\t\t\t\t$('#data-list').html(data);\n"+
					"\t\t\t\t\t$('#result').html('');\n"+
					"\t\t\t\t}\n"+
					"\t\t\t});\n"+
					"\t\t});\n"+
					"\t$('#doSearch').click();\n"+
					"\t\t$('#goNew').click(function(){\n"+
					"\t\t\twindow.location.href='crud.jsp?crud_type="+crud_type+"/new.html';\n"+
					"\t\t});\n"+
					"\t\t$('#goEdit').click(function(){\n"+
					"\t\t\tif ($(':radio:checked').parent().parent().children(\"[name='id']\").length>=1){\n"+
					"\t\t\t\twindow.location.href='crud.jsp?crud_type="+crud_type+"/edit.html&id='"+tl_gotoEdit+";\n"+
					"\t\t\t}else{\n"+
					"\t\t\t\talert('${n.i18n.crud_alert_select_one}');\n"+
					"\t\t\t}\n"+
					"\t\t});\n"+
					"\t\t$('#goDelete').click(function(){\n"+
					"\t\t\tif ($(':radio:checked').parent().parent().children(\"[name='id']\").length>=1){\n"+
					"\t\t\t\twindow.location.href='crud.jsp?crud_type="+crud_type+"/delete.html&id='"+tl_gotoDelete+";\n"+
					"\t\t\t}else{\n"+
					"\t\t\t\talert('${n.i18n.crud_alert_select_one}');\n"+
					"\t\t\t}\n"+
					"\t\t});\n"+
					s_valid+
					"\t});\n"+
					"\t$(document).ready(function(){\n"+style+"\t});\n"+
					"</script>";
			// i+3 equals n+4: n column values, record count, page index, user id and address. With
			// 3 columns i is 4 and 7 is passed. The closing script turns every radio cell white
			// and the checked one grey on each change.
			tl_list+="\t</tr>\n"+
				"#set ($list = $u.ref(\"begin ?:= crud.search_"+crud_type+"("+tl_mark+"?,?,?,?) ;end;\",\"default\",["+tl_par+"\"$!{record_per_page}\",\"$!{page_index}\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(i+3)+") )\n"+
				"#foreach ($i in $list)\n"+
				"\t<tr>\n"+
				tl_record+
				"\t</tr>\n"+
				"#end\n"+
				"</table>\n"+
				"<script>\n"+
				"\t$('#ajax_"+crud_type+" :radio').change(function(){\t\n"+
				"\t\t$('#ajax_"+crud_type+" :radio').each(function(){$(this).parent().css(\"background\",\"#fff\");});$(this).parent().css('background-color','#dfdfdf');\n"+
				"\t});\n"+
				"</script>\n";
			// Appended with a leading newline after Create's insert function. index.html and
			// ajax_index.html are replaced.
			FileUtils.writeStringToFile(new File(path+crud_type+"/script.sql"),"\n"+script,"UTF8",true);
			FileUtils.writeStringToFile(new File(path+crud_type+"/index.html"),form+"\n"+s_script,"UTF8");
			FileUtils.writeStringToFile(new File(path+crud_type+"/ajax_index.html"),tl_list,"UTF8");
			return "Tạo Read ... OK";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Tạo Read ... Lỗi";
	}
	
	// Generates the edit function in script.sql, edit.html and edit_exec.html
	public String Update(String crud_id,String crud_type,String schema,String datasource,String path){
		// Builds the edit page, its exec template and edit_<type>. The page first loads the
		// current record through the search_<type> function that Read writes to the same script.
		// With no rows, trimming the empty aj_origin_value throws and the failure status is
		// returned before any write.
		try {
			String sql="select * from crud_detail where id = '"+String.valueOf(crud_id).replace("'","''")+"' order by column_id";
			OracleCachedRowSet rs = Utility.execQuery(sql, null, Utility.getConnection(datasource));
			
			String form="";
			String script="";
			String script_par="";
			String script_col="";
			String script_validate="";
			String script_log="";
			String s_script="";
			String s_txtResult="";
			String title="";
			String notnull="";
			String style="";
			// Calls crud.edit_<type> with one ? per column plus user id and address. These are the
			// same names the page's exec query string sends.
			String ajaxdata="$u.val(\"begin ?:=crud.edit_"+crud_type+"(";

			form+="\t<table id=\""+crud_type+"\" class='table table-condensed'>\n";
			form+="\t\t<tr><th colspan='4'><b>${n.i18n.crud_edit_button_message.toUpperCase()}</b></th></tr>";
			script_par="function edit_"+crud_type+"(\n";
			script_col=" ";
			// Receives one bind per column. After trimming, ,pid is appended to fill the where
			// placeholder.
			script_validate=" using ";
			script_log="logger.access('"+schema+"."+crud_type+"|EDIT',";
			s_script="\t$('#doEdit').click(function(){\n";
			s_txtResult="\t\tvar exec=";
			String aj_par="";
			String aj_mark="";
			String aj_origin_value="";
			String aj_rule="";
			int i=1;
			while (rs.next()) {
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE") || rs.getString("DATA_TYPE").equals("TEXT"))
					title="${n.i18n.crud_valid_length_prefix} "+rs.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";
				else
					title="";
				if (rs.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}
				else{
					notnull="";
				}
				String aj_hint="";
				if(rs.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					aj_hint="title='${n.i18n.crud_input_image_title}'";
				}
				if (i % 2!=0){
					form+="\t<tr>\n";
				}
				form+="\t\t\t<td title=\""+title+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}"+notnull+"</td>\n";
				form+="\t\t\t<td>";
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE")){
					// Each input is prefilled by the upper-case column key of the row taken by the
					// #set line that is prepended to the form after the loop.
					form+="\t\t\t<input "+aj_hint+" type=\"text\" class=\"form-control\" value='$u.escapeHtml($v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])' name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				else if (rs.getString("DATA_TYPE").equals("TEXT")){
					form+="\t\t\t<textarea class=\"form-control\"  title='${n.i18n.crud_input_editor_title}' rows=2 name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'>$u.escapeHtml($v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])</textarea>";
				}
				else if (rs.getString("DATA_TYPE").equals("SELECT")){
					form+="\t\t\t<select class=\"form-control\" name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">\n";
					if (!rs.getString("CHECK_NULLABLE").equals("1"))
						form+="\t\t\t\t<option value=\"\">Không chọn</option>\n";
					// The option whose ID equals the loaded value for this column is marked
					// selected, so the current choice shows.
					form+="\t\t\t\t#foreach ($i in $u.qry(\""+rs.getString("RELATED")+"\",\"default\") )\n"+
							"               \t<option value=\"$!i['ID']\" #if ($!i['ID']==$!v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])selected#end>$!i['NAME']</option>\n"+
							"                #end\n"+
							"\t\t\t</select>";
				}
				form+="<span id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				if (rs.isLast() && i % 2!=0)
					form+="\t\t<td></td><td></td>\n";
				if (i % 2==0)
					form+="\t\t</tr>\n";
				
				// Uses the same blur rules as the create page, collected in aj_rule instead of
				// s_valid.
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
								"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n"+
								"\t\t});\n";
					}
				}
				else if (rs.getString("DATA_TYPE").equals("DATE")){
					style+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n";
					}
					aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					aj_rule+="\t\t});\n";
				}
				else if (rs.getString("DATA_TYPE").equals("NUMBER")){
					aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n";
					}
					aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					aj_rule+="\t\t});\n";
				}
				else{
					if(rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
								"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n"+
								"\t\t});\n";
					}
				}
				
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
							"\t\t\tPopup(\"crud_editor.jsp?modal=1&source="+rs.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
							"\t\t});\n";
				}else if(rs.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
							"\t\t\tPopup(\"../f/index.jsp?source="+rs.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
							"\t\t});\n";
				}
				
				script_par+="\tp"+rs.getString("COLUMN_NAME").toLowerCase()+" varchar2,\n";
				ajaxdata+="?,";
				// For columns ID and NAME the statement is update S.T set id=:id,name=:name where
				// id=:id, run using pid,pname,pid. The extra pid fills the where placeholder, and
				// it is declared only when crud_detail lists a column named id.
				script_col+=rs.getString("COLUMN_NAME").toLowerCase()+"=:"+rs.getString("COLUMN_NAME").toLowerCase()+",";
				if (rs.getString("DATA_TYPE").equals("DATE"))
					script_validate+="to_date(p"+rs.getString("COLUMN_NAME").toLowerCase()+",'dd/mm/yyyy'),";
				else
					script_validate+="p"+rs.getString("COLUMN_NAME").toLowerCase()+",";
				script_log+="p"+rs.getString("COLUMN_NAME").toLowerCase()+"||'|'||";
				s_txtResult+="'&"+rs.getString("COLUMN_NAME").toLowerCase()+"='+encodeURIComponent($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val())+";
				// parameters and original values used to load the record being edited
				aj_par+="\"$!{"+rs.getString("COLUMN_NAME").toLowerCase()+"}\",";
				aj_mark+="?,";
				// The keys are lower-case column names, matching the element ids, so doReset
				// restores each field by looking up its own id.
				aj_origin_value+=rs.getString("COLUMN_NAME").toLowerCase()+":'$u.escapeJs($v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])',";
				i++;
			}
			form+="\t\t<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"doEdit\" id=\"doEdit\"><i class=\"fa fa-edit\"></i> ${n.i18n.crud_edit_button_message}</button>&nbsp;\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"doReset\" id=\"doReset\"><i class=\"fa fa-reply\"></i> ${n.i18n.crud_reset_button_message}</button>&nbsp;\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
				"\t\t</td></tr>\n"+
				"\t</table>";
			// Prepended so the record is loaded before any field refers to it. It calls
			// search_<type> with the column values, 1 record per page and page 1, and keeps
			// element [0]. Its last argument, i+3, matches the n+4 values, as in ajax_index.html.
			form="#set ($v = $u.ref(\"begin ?:= crud.search_"+crud_type+"("+aj_mark+"?,?,?,?) ;end;\",\"default\",["+aj_par+"\"1\",\"1\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(i+3)+")[0] )\n"+form;
			
			script_par+="\tpUserId varchar2,\n"+
					"\tpUserIp\tvarchar2)\n";
			script=script_par+"return varchar2\nis\n\ts varchar2(1000);\nbegin\n"+
					"\t"+script_log.substring(0,script_log.length()-7)+");\n"+
					"\ts:='update "+schema+"."+crud_type+" set "+script_col.substring(0,script_col.length()-1)+" where id=:id';\n"+
					"\texecute immediate s"+script_validate.substring(0,script_validate.length()-1)+",pid;\n"+
					"\tcommit;return '1';\n"+
					"\texception when others then\n"+
					"\t\tdeclare\terr varchar2(500); begin\terr:='Loi thuc hien, ma loi:'||to_char(sqlerrm); return err;\n"+
					"\tend;\n"+
					"end;";
			// i+1 equals n+2, the column values plus user id and address; with 3 columns, 5 is
			// passed.
			ajaxdata+="?,?);commit; end;\",\"default\",["+aj_par+"\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(i+1)+")";
			// doReset puts back the loaded values held in orginData. doEdit asks for confirmation,
			// sends every field to edit_exec.html, and shows the edited message only on a reply of
			// exactly 1.
			s_script="<script type=\"text/javascript\">\n"+
					"\t$(function(){\n"+
					"\t\tvar orginData={"+aj_origin_value.substring(0,aj_origin_value.length()-1)+"};\n"+
					"\t"+s_script+
					"\t\t\tif( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
					"\t"+s_txtResult+"'&userid=$!{request.UserPrincipal.name}&userip=$!{request.RemoteAddr}';\n"+
					"\t\t\t$('#result').html('${n.i18n.crud_process_message}');\n"+
					"\t\t\t$.ajax({\n"+
					"\t\t\t\turl: 'crud_exec.jsp?crud_type="+crud_type+"/edit_exec.html'+exec,\n"+
					"\t\t\t\tsuccess: function(data){ \n"+
					"\t\t\t\t\tif (data==\"1\"){\n"+
					"\t\t\t\t\t\t$('#result').html(\"${n.i18n.crud_edit_message}\"); \n"+
					"\t\t\t\t\t}else{\n"+
					"\t\t\t\t\t\t$('#result').html(data);\n"+
					"\t\t\t\t\t}\n"+
					"\t\t\t\t}\n"+
					"\t\t\t});\n"+
					"\t\t});\n"+
					"\t\t$('#doReset').click(function(){\n"+
					"\t\t\t$(\"input:text\").each(function(){$(this).val( orginData[$(this).attr('id')] )});\n"+
					"\t\t\t$(\"textarea\").each(function(){$(this).val( orginData[$(this).attr('id')] )});\n"+
					"\t\t\t$(\"select\").each(function(){$(this).val(orginData[$(this).attr('id')]);});\n"+
					"\t\t});\n"+
					"\t\t$('#goSearch').click(function(){\n"+
					"\t\t\twindow.location.href='crud.jsp?crud_type="+crud_type+"/index.html';\n"+
					"\t\t});\n"+
					aj_rule+
					"\t});\n"+
					"\t$(document).ready(function(){\n"+style+"\t});\n"+
					"</script>";
			// Appended after the search function, so script.sql now holds new_, search_ and edit_
			// in that order.
			FileUtils.writeStringToFile(new File(path+crud_type+"/script.sql"),"\n"+script,"UTF8",true);
			FileUtils.writeStringToFile(new File(path+crud_type+"/edit.html"),form+"\n"+s_script,"UTF8");
			FileUtils.writeStringToFile(new File(path+crud_type+"/edit_exec.html"),ajaxdata,"UTF8");
			return "Tạo Update ... OK";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Tạo Update ... Lỗi";
	}
	
	// Generates the delete function in script.sql, delete.html and delete_exec.html
	public String Delete(String crud_id,String crud_type,String schema,String datasource,String path){
		// Builds a read-only view of one record with a delete button. The record is loaded through
		// search_<type> as on the edit page, and del_<type> takes only an id, user id and address.
		// Like Create, it still writes its files when crud_detail has no rows, since it trims no
		// buffer.
		try {
			String sql="select * from crud_detail where id = '"+String.valueOf(crud_id).replace("'","''")+"' order by column_id";
			OracleCachedRowSet rs = Utility.execQuery(sql, null, Utility.getConnection(datasource));
			String form="";
			String script="";
			String script_par="";
			String script_log="";
			String s_script="";
			String title="";
			String notnull="";
			String style="";
			String ajaxdata="$u.val(\"begin ?:=crud.del_"+crud_type+"(";
			
			form+="\t<table id=\""+crud_type+"\" class='table table-condensed'>\n";
			form+="\t\t<tr><th colspan='4'><b>${n.i18n.crud_delete_button_message.toUpperCase()}</b></th></tr>";
			script_par="function del_"+crud_type+"(\n";
			script_log="logger.access('"+schema+"."+crud_type+"|DEL',";
			s_script="\t$('#doDel').click(function(){\n";
			int i=1;
			String aj_par="";
			String aj_mark="";
			String aj_rule="";
			while (rs.next()) {
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE") || rs.getString("DATA_TYPE").equals("TEXT"))
					title="${n.i18n.crud_valid_length_prefix} "+rs.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";
				else
					title="";
				
				if (rs.getString("CHECK_NULLABLE").equals("1")){
					notnull="<font>*</font>";
				}
				else{
					notnull="";
				}
				if (i % 2!=0){
					form+="\t<tr>\n";
				}
				form+="\t\t\t<td title=\""+title+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_label\">${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}"+notnull+"</td>\n";
				form+="\t\t\t<td>";
				if (rs.getString("DATA_TYPE").equals("NUMBER") || rs.getString("DATA_TYPE").equals("VARCHAR2") || rs.getString("DATA_TYPE").equals("DATE")){
					// Text inputs and textareas are readonly and the select is disabled, so the
					// page only displays the loaded values.
					form+="\t\t\t<input readonly type=\"text\" class=\"form-control\" value='$u.escapeHtml($v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])' name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">";
				}
				else if (rs.getString("DATA_TYPE").equals("TEXT")){
					form+="\t\t\t<textarea class=\"form-control\" readonly rows=2 name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" style='vertical-align:top'>$u.escapeHtml($v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])</textarea>";
				}
				else if (rs.getString("DATA_TYPE").equals("SELECT")){
					form+="\t\t\t<select class=\"form-control\" disabled name=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\" id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"\">\n";
					if (!rs.getString("CHECK_NULLABLE").equals("1"))
						form+="\t\t\t\t<option value=\"\">Không chọn</option>\n";
					form+="\t\t\t\t#foreach ($i in $u.qry(\""+rs.getString("RELATED")+"\",\"default\") )\n"+
							"               \t<option value=\"$!i['ID']\" #if ($!i['ID']==$!v[\""+rs.getString("COLUMN_NAME").toUpperCase()+"\"])selected#end>$!i['NAME']</option>\n"+
							"                #end\n"+
							"\t\t\t</select>";
				}
				form+="<span id=\""+rs.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span></td>\n";
				if (rs.isLast() && i % 2!=0)
					form+="\t\t<td></td><td></td>\n";
				if (i % 2==0)
					form+="\t\t</tr>\n";
				
				if (rs.getString("DATA_TYPE").equals("TEXT")){
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
								"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n"+
								"\t\t});\n";
					}
				}
				else if (rs.getString("DATA_TYPE").equals("DATE")){
					style+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').datepicker({format:\"dd/mm/yyyy\"});\n";
					aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n";
					}
					aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()=='' || patternValidate($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"'),'dd/mm/yyyy')){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} dạng dd/mm/yyyy');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					aj_rule+="\t\t});\n";
				}
				else if (rs.getString("DATA_TYPE").equals("NUMBER")){
					aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
					if (rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n";
					}
					aj_rule+="\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
							"\t\t\t}else{\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"} ${n.i18n.crud_is_number_message}');\n"+
							"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
							"\t\t\t\treturn false;\n"+
							"\t\t\t}\n";
					aj_rule+="\t\t});\n";
				}
				else{
					if(rs.getString("CHECK_NULLABLE").equals("1")){
						aj_rule+="\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
								"\t\t\tif ($('#"+rs.getString("COLUMN_NAME").toLowerCase()+"').val()!=''){\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
								"\t\t\t}else{\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+crud_type+"_"+rs.getString("COLUMN_NAME").toLowerCase()+"}');\n"+
								"\t\t\t\t$('#"+rs.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
								"\t\t\t\treturn false;\n"+
								"\t\t\t}\n"+
								"\t\t});\n";
					}
				}
				// parameters used to load the record being deleted
				aj_par+="\"$!{"+rs.getString("COLUMN_NAME").toLowerCase()+"}\",";
				aj_mark+="?,";
				i++;
			}
			
			form+="\t\t<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"doDel\" id=\"doDel\"><i class=\"fa fa-trash\"></i> ${n.i18n.crud_delete_button_message}</button>&nbsp;\n"+
				"\t\t\t<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
				"\t\t</td></tr>\n"+
				"\t</table>";
			// Uses the same record-loading call as the edit page, with i+3 equal to the n+4 values
			// in its list.
			form="#set ($v = $u.ref(\"begin ?:= crud.search_"+crud_type+"("+aj_mark+"?,?,?,?) ;end;\",\"default\",["+aj_par+"\"1\",\"1\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(i+3)+")[0] )\n"+form;
			// Declares no per-column parameters, so script_log is never trimmed and ends directly
			// with pId, as in logger.access('S.T|DEL',pId);.
			script_par+="\tpId\tvarchar2,\n"+
					"\tpUserId varchar2,\n"+
					"\tpUserIp\tvarchar2)\n";
			script=script_par+"return varchar2\nis\n\ts varchar2(1000);\nbegin\n"+
					"\t"+script_log+"pId);\n"+
					"\ts:='delete from "+schema+"."+crud_type+" where id=:id';\n"+
					"\texecute immediate s using pid;\n"+
					"\tcommit;return '1';\n"+
					"\texception when others then\n"+
					"\t\tdeclare\terr varchar2(500); begin\terr:='Loi thuc hien, ma loi:'||to_char(sqlerrm); return err;\n"+
					"\tend;\n"+
					"end;";
			
			// Passes the id, user and address, and 3 is their count. The id is the same ${id}
			// reference that the page's request URL sends as &id=.
			ajaxdata+="?,?,?);commit; end;\",\"default\",[\"${id}\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],3)";
			// The delete request sends only the id rendered into the page, not the form fields. A
			// reply of exactly 1 shows the deleted message, and any other reply is shown as
			// received.
			s_script="<script type=\"text/javascript\">\n"+
					"\t$(function(){\n"+
					"\t"+s_script+
					"\t\t\tif( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
					"\t\t\t$('#result').html('${n.i18n.crud_process_message}');\n"+
					"\t\t\t$.ajax({\n"+
					"\t\t\t\turl: 'crud_exec.jsp?crud_type="+crud_type+"/delete_exec.html&id=${id}',\n"+
					"\t\t\t\tsuccess: function(data){ \n"+
					"\t\t\t\t\tif (data==\"1\"){\n"+
					"\t\t\t\t\t\t$('#result').html(\"${n.i18n.crud_delete_message}\"); \n"+
					"\t\t\t\t\t}else{\n"+
					"\t\t\t\t\t\t$('#result').html(data);\n"+
					"\t\t\t\t\t}\n"+
					"\t\t\t\t}\n"+
					"\t\t\t});\n"+
					"\t\t});\n"+
					"\t\t$('#goSearch').click(function(){\n"+
					"\t\t\twindow.location.href='crud.jsp?crud_type="+crud_type+"/index.html';\n"+
					"\t\t});\n"+
					aj_rule+
					"\t});\n"+
					"\t$(document).ready(function(){\n"+style+"\t});\n"+
					"</script>";
			// Appended last, so a full make run leaves script.sql with new_, search_, edit_ and
			// del_ in that order.
			FileUtils.writeStringToFile(new File(path+crud_type+"/script.sql"),"\n"+script,"UTF8",true);
			FileUtils.writeStringToFile(new File(path+crud_type+"/delete.html"),form+"\n"+s_script,"UTF8");
			FileUtils.writeStringToFile(new File(path+crud_type+"/delete_exec.html"),ajaxdata,"UTF8");
			return "Tạo Delete ... OK";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "Tạo Delete ... Lỗi";
	}
	
	/**
	 * Empty entry point; running the class directly does nothing.
	 */
	public static void main(String[] args){
	}

}
