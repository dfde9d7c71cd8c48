/*
 * Generates a set of CRUD screens for one database table from that table's column metadata in
 * crud_detail. Each public method reads the metadata rows for an id and builds an HTML/Velocity
 * page with its jQuery script, a MySQL stored routine, an exec template and a service-definition
 * line, then writes them under path plus the table name. All four methods walk the rows in
 * column_id order, so form fields, routine parameters, placeholders and argument lists line up by
 * position. Create overwrites script.sql and json.txt, while Read, Update and Delete append to
 * them, and the edit and delete pages load their record through the search service that Read
 * writes. So complete output needs Create to run first and Read to run before Update and Delete.
 * Every method reuses the connection and resultSet fields and closes them in finally, so one
 * instance should serve one call at a time.
 */
package neo.velocity.common;

import com.mysql.jdbc.Statement;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;

/**
 * Holds no configuration of its own. Each public method takes the crud_detail id, the table name,
 * the owner (used both as routine DEFINER and as schema prefix), the connection source key and an
 * output directory prefix. path is joined to the table name with no separator, so "out/" with
 * table "emp" writes into "out/emp/"; commons-io creates that directory when it is missing.
 */
public class CRUDService_MySQL{
	/**
	 * Assigned inside getDetailResultSet and closed by closeConnection; every public call
	 * overwrites it, so two calls running at once on one instance would close each other's
	 * connection.
	 */
	Connection connection;
	Statement statement;
	/**
	 * Metadata cursor of the current generation call: assigned at the start of each public method,
	 * walked once by its loop, and closed in its finally block.
	 */
	ResultSet resultSet;
	/**
	 * Runs the given SQL with no bind parameters on a connection that Utility opens for src, and
	 * returns the cursor from Utility.execQuery.
	 */
	private ResultSet getResultSet(String sql,String src) throws Exception{
		return Utility.execQuery(sql, null, Utility.getConnection(src));
	}
	/**
	 * Opens a connection for src, keeps it in the connection field so closeConnection can release
	 * it, and binds id as a string. The order by column_id fixes the field order of every
	 * generated artifact, and the positional matching between routine parameters and template
	 * arguments depends on that order.
	 */
	private ResultSet getDetailResultSet(String id, String src) throws Exception{
		PreparedStatement ps = (connection = Utility.getConnection(src)).prepareStatement("select * from crud_detail where id = ? order by column_id");
		ps.setString(1, id);
		return ps.executeQuery();
	}
	/**
	 * Closes statement, connection and resultSet in that order inside one try, so an SQLException
	 * from one close skips the remaining ones and is only printed. The fields keep their
	 * references afterwards; the next public call overwrites them.
	 */
	private void closeConnection(){
		try{
			if(statement!=null){
				statement.close();
			}
			if(connection!=null){
				connection.close();
			}
			if(resultSet!=null){
				resultSet.close();
			}
		}catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Builds the "new record" screen. Outputs are new.html (form plus script), the stored function
	 * new_<table> in script.sql, new_exec.html (the $u.val call that runs it), json.txt (the
	 * service line binding that call to SQL) and label.txt (i18n labels). All five files are
	 * overwritten, which resets script.sql and json.txt before the other methods append to them.
	 * Returns an OK or error status string and never throws.
	 */
	public String Create(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
			resultSet = getDetailResultSet(id, src);
			// Each string collects one artifact while the loop runs: form is the HTML table,
			// sql_var, sql_col, sql_par and sql_log are parts of the stored function, h_var and
			// h_exec are parts of the jQuery save handler, and flabel holds the label file lines.
			String form=""; String sql=""; String sql_var=""; String sql_col=""; String sql_bind=""; String sql_par=""; String sql_log=""; String h=""; 
			String h_var=""; String h_exec=""; String title_=""; String notnull=""; String flabel = "";
			// Service line for json.txt. With columns id and name it ends as
			// "crud_new_emp_service=select new_emp(?,?,?,?);", one placeholder per column plus two
			// for user id and IP.
			String velocity="crud_new_"+table+"_service=select new_"+table+"(";
			// Exec template that calls the service. Each $!{col} is a Velocity quiet reference, so
			// an unset request value renders as empty text rather than the literal reference.
			String velocity1="$u.val(\"crud_new_"+table+"_service\",\"default\",[";
			form+="<table id=\""+table+"\" class='table table-condensed'>\n" + 
			"	<tr><th colspan='4'><b>${n.i18n.crud_new_button_message.toUpperCase()}</b></th></tr>";
			// The delimiter $$ wrapper lets the semicolons inside the function body pass through
			// the mysql client; the function runs with the owner's rights on localhost.
			sql_var = "delimiter $$\n" +
			"create DEFINER = `"+owner+"`@`localhost` function `new_"+table+"`(\n";
			// Opens the insert column list; every column adds "name," and the last comma is cut
			// off when the statement is assembled.
			sql_col="(";
			sql_bind=" values (";
			// Opens the VALUES list, filled in the same order as sql_col so that each value lands
			// in its own column.
			sql_par="values(";
			// Audit call opened here and closed after the loop. Every column adds "pcol,'|',", and
			// the final five characters ",'|'," are trimmed, so columns id and name give
			// concat(pid,'|',pname).
			sql_log="\n	call access('"+owner+"."+table+"|NEW',concat(";
			// Start of the doNew click handler; h_exec below builds the query string it sends.
			h_var="	$('#doNew').click(function(){\n";
			h_exec="		var exec=";	
			String calendar=""; String valid="";
			// One-based field counter. Odd values open a table row and even values close it, and
			// after the loop it equals the column count plus one, which later yields the argument
			// count.
			int count=1;
    		// One iteration per metadata row. Each iteration appends to every artifact string,
    		// which keeps parameters, placeholders, form fields and query-string keys in the same
    		// order.
    		while (resultSet.next()) {
    			// Label line keyed table_column; with table emp, column NAME and label Name it
    			// writes "emp_name=Name", and the form refers to that key as ${n.i18n.emp_name}.
    			flabel+=table+"_"+resultSet.getString("COLUMN_NAME").toLowerCase()+"="+
    					resultSet.getString("LABEL")+"\r\n";
    			// Every parameter is declared varchar(100) whatever the column type; DATE
    			// conversion happens inside the body through str_to_date.
    			sql_var+="	p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +" varchar(100),\n";
    			// Adds one argument per column to the exec template, in the same order as the
    			// parameters declared in sql_var.
    			velocity1+="\"$!{"+resultSet.getString("COLUMN_NAME").toLowerCase()+"}\",";
    			velocity+="?,";
    			sql_col+=resultSet.getString("COLUMN_NAME").toLowerCase() +",";
    			sql_bind+=":"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",";
    			// Only a DATA_TYPE equal to DATE is converted. The '%d/%c/%Y' format matches the
    			// dd/mm/yyyy datepicker, and %c also accepts a month without a leading zero, so
    			// '05/3/2020' converts just as '05/03/2020' does.
    			if(resultSet.getString("DATA_TYPE").toUpperCase().equals("DATE")){
    				sql_par+="str_to_date(p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",'%d/%c/%Y'),";
    			}else{
    				sql_par+="p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",";	
    			}
    			
    			// Logged values are the raw string parameters before any date conversion,
    			// separated by '|'.
    			sql_log+="p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",'|',";
    			// Tooltip for the label cell built from DATA_LENGTH. Types outside these four get
    			// an empty title.
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") ||
    					resultSet.getString("DATA_TYPE").contains("VARCHAR".toUpperCase())||
    					resultSet.getString("DATA_TYPE").contains("DATE".toUpperCase())||
    					resultSet.getString("DATA_TYPE").contains("TEXT".toUpperCase()) ){
    				title_="${n.i18n.crud_valid_length_prefix} "+resultSet.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";
    			}else{title_="";}
    			
    			/*Kiem tra truong bat buoc nhap*/
    			if( resultSet.getString("CHECK_NULLABLE").equals("1")){notnull="<font>*</font>";}else{notnull="";}
    			
    			// Reset for every row so that only columns whose lower-cased name contains "image"
    			// carry the image tooltip.
    			String plugin_hint="";
    			//Kiem tra tro IMAGE
    			if ( resultSet.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					plugin_hint = "title='${n.i18n.crud_input_image_title}'"; 
				}
    			
    			//Render giao dien
    			if (count%2!=0){ form+="	<tr>\n"; }
    			// The label cell id is col_label, and its text is the i18n key written to
    			// label.txt, followed by a star when CHECK_NULLABLE is "1".
    			form+="		<td title=\""+ title_ +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_label\">${n.i18n."+ table +
    					"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}"+ notnull +"</td>\n";
    			form+="		<td>";
    			
    			// Control choice is made in this order: any type containing INT, VARCHAR or DATE
    			// gets a text input (so DATETIME does too), then any type containing TEXT gets a
    			// textarea, then SELECT gets a drop-down. Any other type gets no control, only the
    			// message span.
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") || 
    				resultSet.getString("DATA_TYPE").toUpperCase().toUpperCase().contains("VARCHAR") ||
    				resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE")){
    				form+="			<input "+plugin_hint+" type=\"text\" class=\"form-control\" name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT")){
    				form+="			<textarea class=\"form-control\" title='${n.i18n.crud_input_editor_title}' rows=2 name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" style='vertical-align:top'></textarea>";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().contains("SELECT")){
    				// The option list comes from the crud_search_<table>_<column>_service query,
    				// which Read writes into json.txt from the row's RELATED value; each item must
    				// supply ID and NAME.
    				form+="			<select class=\"form-control\" name=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">\n";
    				// Required drop-downs get no empty option, so the first real option is
    				// selected by default.
    				if(!resultSet.getString("CHECK_NULLABLE").equals("1")){form+="				<option value=\"\">Không chọn</option>\n";}
    					form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"_service\",\"default\",[],0) )\n"+
    					  "               	<option value=\"$!i['ID']\">$!i['NAME']</option>\n"+
    					  "                #end\n";
    				form+="			</select>";
    			}
    			
    			// Message span that the generated blur handlers fill and show on a validation
    			// failure.
    			form+="<span id=\""+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span>";    			
    			form+="</td>\n";
    			// Two fields share a table row. With three columns, fields 1 and 2 fill row one,
    			// and field 3 opens row two, where it is the last row with an odd count and
    			// receives a filler cell.
    			if (resultSet.isLast() && count%2!=0){form+="		<td></td>\n";}
    			// An even count closes the row that the previous odd field opened.
    			if(count%2==0){form+="		</tr>\n";}
    			
    			/*Kiem tra dinh dang*/
    			if ( resultSet.getString("DATA_TYPE").toUpperCase().equals("TEXT") ){  
    				// For a DATA_TYPE equal to TEXT the only check is that a required field is not
    				// left empty; optional text fields get no blur handler.
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
    							"			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n"+
    							"		});\n";
    				}
    				
    			}else if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE") ){ 
    				// Datepicker set-up is collected separately in calendar and runs in the
    				// document-ready block of the script.
    				calendar += "		$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').datepicker({format:\"dd/mm/yyyy\"});\n";
    				// One blur handler per date column. When required, the emptiness check comes
    				// first, and its return false skips the format check.
    				valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+=	"			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
    				}
    				// An empty value passes here, so an optional date may stay blank; otherwise
    				// patternValidate must accept dd/mm/yyyy, or the message names the field and
    				// the format.
    				valid+=	"			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()=='' || patternValidate($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"'),'dd/mm/yyyy')){\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('');\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:none');\n"+
							"			}else{\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('${n.i18n."+ table + "_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"} dạng dd/mm/yyyy');\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:block');\n"+
							"				return false;\n"+
							"			}\n";
    			
    				// Closes the blur handler opened above for both date check blocks.
    				valid+="		});\n";
    			}	
    			else if ( resultSet.getString("DATA_TYPE").contains("INT") ){
    				// The INT branch tests the raw DATA_TYPE without upper-casing it, so only
    				// values that already contain "INT" in capitals reach it.
    				valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+=	"			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
    				}
    				// Numeric check by loose equality: "12"*1 gives 12, and 12=="12" is true;
    				// "1a"*1 gives NaN, which equals nothing. An empty value gives 0=="", which is
    				// true, so blank passes unless the required check above caught it.
    				valid+=	"			if ($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    					   "			}else{\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+ table +
 							"_"+resultSet.getString("COLUMN_NAME").toLowerCase()
 						 +"} ${n.i18n.crud_is_number_message}');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    					   "				return false;\n"+
    					   "			}\n";
    				valid+=	"		});\n";
    			}else{
    				// Any other type (VARCHAR, SELECT and so on) only gets the required check, and
    				// only when CHECK_NULLABLE is "1".
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
    	    					"			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    	    					"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    	    					"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    	    					"			}else{\n"+
    	    					"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    	    					"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    	    					"				return false;\n"+
    	    					"			}\n"+
    	    					"		});\n";
    				}
    			}
    			/*Hien thi popup cho kieu text*/
    			if ( resultSet.getString("DATA_TYPE").contains("TEXT") ){
    				// Double-clicking a text area opens crud_editor.jsp with the current text
    				// URL-encoded in content and the column name as source.
    				valid+="		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
 					  	   "			Popup(\"crud_editor.jsp?modal=1&source="+resultSet.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
 				 	   	   "		});\n";
    			//Hien thi popup cho kieu chon hinh
    			}else if ( resultSet.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
    				// Double-clicking an image column opens the file picker in ../f/index.jsp.
    				// Text columns are handled first, so a text column with "image" in its name
    				// gets the editor.
    				valid+= "		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
 					  	    "			Popup(\"../f/index.jsp?source="+resultSet.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
 					  	    "		});\n";
    			}
    				    			
    			// Each fragment ends with +, and the closing literal added in h completes the
    			// expression, giving var
    			// exec='&id='+encodeURIComponent($('#id').val())+'&userid=...&userip=...'.
    			h_exec+="'&"+resultSet.getString("COLUMN_NAME").toLowerCase()+"='+encodeURIComponent($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val())+";
    			count++;
    		}
    		// Control row: doNew submits, doClear empties the inputs, and goSearch leaves for the
    		// search page that Read generates.
    		form+="	<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
    	    	  "			<button class=\"btn btn-primary\" name=\"doNew\" id=\"doNew\"><i class=\"fa fa-plus-square\"></i> ${n.i18n.crud_new_button_message}</button>&nbsp;\n"+	
    	   	      "			<button class=\"btn btn-primary\" name=\"doClear\" id=\"doClear\"><i class=\"fa fa-eraser\"></i> ${n.i18n.crud_clear_form_button_message}</button>&nbsp;\n"+
    	          "			<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
    	          "		</td>\n"+
    	          "	</tr></table>";
    		// User id and IP are always the last two parameters, matching the last two
    		// placeholders and the last two template arguments.
    		sql_var+="	pUserId varchar(50),\n" +
    			  "	pUserIp	varchar(50))\n";
    		// The exit handler turns any SQL error into the text "Loi thuc hien..." with SQLSTATE
    		// and message, logs it under new_<table>|ERR and returns it instead of '1'. The audit
    		// call runs before the insert, so an attempt is logged even when the insert fails.
    		sql=sql_var+
    			"returns varchar(1000) CHARSET utf8 \n"+
    			"begin\n"+
    			"	declare s varchar(1000);\n"+
    			"	declare exit handler for sqlexception\n"+
    			"	begin\n"+
    			"		declare err varchar(500);\n"+
    			"		GET DIAGNOSTICS CONDITION 1"+
    			"\n		@p1 = RETURNED_SQLSTATE, @p2 = MESSAGE_TEXT;"+
    			"\n		set err:=concat('Loi thuc hien, ma loi:',@p1,', ',@p2);"+
    			"\n		call access('new_"+table+"|ERR',err);\n" +
    			"		return err;\n"+
    			"	end;"+sql_log.substring(0,sql_log.length()-5)+"));\n"+  			
    			"	insert into "+owner +"."+ table + sql_col.substring(0,sql_col.length()-1) +")\n"+
    			"	"+sql_par.substring(0,sql_par.length()-1)+");\n"+
    			"	return '1';\n"+
    			"end $$\n"+
    			"delimiter;";
    		// Adds the two placeholders for pUserId and pUserIp and closes the select.
    		velocity+="?,?);\n";
    		// count is the column count plus one, so count+1 equals the columns plus user id and
    		// IP; three columns give count 4 and a count argument of 5.
    		velocity1+="\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+1)+")";
    		// The save handler asks for confirmation, sends the values to crud_exec.jsp with
    		// new_exec.html as crud_type, treats a response body of exactly "1.0" as success and
    		// otherwise shows the body in #result.
    		h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n"+
			"	"+h_var+
			"			if( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
			"	"+h_exec+"'&userid=$!{request.UserPrincipal.name}&userip=$!{request.RemoteAddr}';\n"+
			"			$('#result').html('${n.i18n.crud_process_message}');\n"+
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
			"		});\n"+
			"		$('#doClear').click(function(){\n"+
			"			$(\"input:text\").each(function(){$(this).val('')});\n"+
			"			$(\"textarea\").each(function(){$(this).val('')});\n"+
			"			$(\"select\").each(function(){$(this).attr('selectedIndex', 0);});\n"+
			"		});\n"+
			"		$('#goSearch').click(function(){\n"+
			"			window.location.href='crud.jsp?crud_type="+table+"/index.html';\n"+	
			"		});\n"+valid+
			"	});\n"+
			"	$(document).ready(function(){\n"+
			calendar+
			"	});\n"+
			"</script>";
    		
    		// Each artifact goes into its own file under path+table, and UTF-8 keeps the
    		// Vietnamese and i18n text intact.
    		FileUtils.writeStringToFile(new File(path+table+"/label.txt"), flabel ,"UTF8");
			// Written without the append flag, so any earlier script is replaced; Read, Update and
			// Delete then append their routines to it.
			FileUtils.writeStringToFile(new File(path+table+"/script.sql"), sql ,"UTF8");
			FileUtils.writeStringToFile(new File(path+table+"/new.html"), form+"\n"+h ,"UTF8");
			FileUtils.writeStringToFile(new File(path+table+"/new_exec.html"), velocity1 ,"UTF8");
			// Also replaced, which starts json.txt with the new_ service line, where the other
			// methods append theirs.
			FileUtils.writeStringToFile(new File(path+table+"/json.txt"), velocity ,"UTF8");
			// Any exception in query, build or write is printed, and the error status string is
			// returned instead; the finally block closes the connection in both cases.
			return "Tạo Create .... OK";
		}catch(Exception ex){
			ex.printStackTrace();
			return"Tạo Create .... Lỗi";
		}finally{
			closeConnection();
		}
	}
	/**
	 * Builds the search screen: index.html (filter form, buttons and script), ajax_index.html (the
	 * result table loaded by AJAX), the stored procedure search_<table> appended to script.sql,
	 * and service lines appended to json.txt. The search service it defines is what the Update and
	 * Delete pages call to load their record.
	 */
	public String Read(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
			resultSet = getDetailResultSet(id, src);
			String form=""; String sql=""; String sql_var=""; String sql_col=""; String sql_log=""; String h="";String h_var=""; 
			String h_exec=""; String title_=""; String notnull="";
			form+="<table id=\""+table+"\" class='table table-condensed'>\n"+
			"	<tr><th colspan='4'><b>${n.i18n.crud_search_button_message.toUpperCase()}</b></th></tr>";	
			// A procedure rather than a function, because it returns the result set of a prepared
			// statement.
			sql_var="delimiter $$\n"+
					"create DEFINER = `"+owner+"`@`localhost` procedure `search_"+table+"`(\n";
			// Here sql_col collects one filter block per column for the procedure body.
			sql_col=" ";
			// User variables holding the filter values, in column order, for EXECUTE ... USING.
			String sql_using="";
			// Audit call keyed owner.table|SEARCH, trimmed and closed the same way as in Create.
			sql_log="\n	call access('"+owner+"."+table+"|SEARCH',concat(";
			h_var="	$('#doSearch').click(function(){\n";
			// Search URL with a fixed 500 rows per page and page 1; each column later appends
			// +'&col='+value.
			h_exec="'crud_exec.jsp?crud_type="+table+"/ajax_index.html&record_per_page=500&page_index=1'";
			// The first result column is a radio button for picking a row for edit or delete; it
			// sits inside $i, the loop variable of the template.
			String link_edit=""; String link_delete=""; String aj_data="		<td width='22px' align=center><input type=\"radio\" id=\"rad$i['ID']\" name=\""+table+"_rad\"></td>\n";
			// aj1 collects json.txt lines, and aj_header starts with a blank cell above the radio
			// column.
			String aj_para=""; String aj_para1=""; String aj_header="		<th>&nbsp;</th>\n";String aj=""; String aj1=""; String calendar="";String valid="";
			int count=1;
    		while (resultSet.next()) {
    			// Here all four type checks upper-case DATA_TYPE first.
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") ||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("VARCHAR")||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE")||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT") ){
    				title_="${n.i18n.crud_valid_length_prefix} "+resultSet.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";}
    			else{title_="";}
    			
    			if( resultSet.getString("CHECK_NULLABLE").equals("1")){notnull="<font>*</font>";}else{notnull="";}
    			
    			String plugin_hint="";
    			//Kiem tra tro IMAGE
    			if ( resultSet.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					plugin_hint = "title='${n.i18n.crud_input_image_title}'"; 
				}
    			
    			// Same two-fields-per-row pairing as in Create.
    			if (count%2!=0){ form+="	<tr>\n"; }
    			form+="		<td title=\""+ title_ +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_label\">${n.i18n."+ table +
    					"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}"+ notnull +"</td>\n";
    			form+="		<td>\n";
    			
    			// Search controls need an exact match on the upper-cased type, so INT, VARCHAR and
    			// DATE get inputs, while types such as DATETIME or BIGINT get only the message
    			// span.
    			if (resultSet.getString("DATA_TYPE").toUpperCase().equals("INT") ||
    				resultSet.getString("DATA_TYPE").toUpperCase().equals("VARCHAR") ||
    				resultSet.getString("DATA_TYPE").toUpperCase().equals("DATE")){
    				form+="			<input "+plugin_hint+" type=\"text\" class=\"form-control\" name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().equals("TEXT")){
    				form+="			<textarea class=\"form-control\" title='${n.i18n.crud_input_editor_title}' rows=2 name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" style='vertical-align:top'></textarea>";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().equals("SELECT")){
    				// Defines the option query crud_search_<table>_<column>_service from the
    				// RELATED value; the select controls of all four screens read their options
    				// from it.
    				aj1+="crud_search_"+table+"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"_service="+resultSet.getString("RELATED")+"\n";
    				form+="			<select class=\"form-control\" name=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">\n";
    				// The search drop-down always has an empty option, meaning no filter on that
    				// column.
    				form+="				<option value=\"\">Không chọn</option>\n";
    				form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"_service\",\"default\",[],0) )\n"+
    					  "               	<option value=\"$!i['ID']\">$!i['NAME']</option>\n"+
    					  "                #end\n";
    				form+="			</select>";
    			}
    				
    			form+="<span id=\""+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span>";  			
    			

    			form+="</td>\n";
    			// Filler cell for an odd field count, as in Create.
    			if (resultSet.isLast() && count%2!=0){form+="		<td></td>\n";}
    			if(count%2==0){form+="		</tr>\n";}
    			
    			/*Kiem tra dinh dang*/
    			if (resultSet.getString("DATA_TYPE").toUpperCase().equals("TEXT")){
    				
    			} else if (resultSet.getString("DATA_TYPE").toUpperCase().equals("DATE")){
     				// Date search fields get a datepicker and a format check only; no field is
     				// required on the search form.
     				calendar += "		$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').datepicker({format:\"dd/mm/yyyy\"});\n";
     				valid += "		$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').blur(function(){\n";
     					valid += "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()=='' || patternValidate($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"'),'dd/mm/yyyy')){\n"+
    							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('');\n"+
    							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"} dạng dd/mm/yyyy');\n"+
    							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
    					valid+="		});\n";
     			}else if (resultSet.getString("DATA_TYPE").toUpperCase().equals("INT")){
    				// Integer search fields get the numeric check only, and blank passes it.
    				valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
    				valid+=	"			if ($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    					   "			}else{\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+ table +
 							"_"+resultSet.getString("COLUMN_NAME").toLowerCase()
 						 +"} ${n.i18n.crud_is_number_message}');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    					   "				return false;\n"+
    					   "			}\n";
    				valid+=	"		});\n";
    			}
    			
    			// Same double-click popups as in Create, checked on the upper-cased type.
    			if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT") ){
    				valid+="		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
 					  	   "			Popup(\"crud_editor.jsp?modal=1&source="+resultSet.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
 				 	   	   "		});\n";
    	  		//Hien thi popup cho kieu chon hinh
    			}else if ( resultSet.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
    				valid+= "		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
 					  	    "			Popup(\"../f/index.jsp?source="+resultSet.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
 					  	    "		});\n";
    			}
    			
    			// Filter parameter, one per column, in column order.
    			sql_var+="	p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +" varchar(100),\n";
    			
    			// The exact-match branch runs only for a raw DATA_TYPE of DATE. With
    			// pbirth='05/03/2020' the query gains " and birth=str_to_date(?,'%d/%c/%Y')".
    			// Inside the quoted SQL string, '' stands for one single quote.
    			if (resultSet.getString("DATA_TYPE").equals("DATE")){
    				// nullif makes an empty filter NULL; @p keeps the value for EXECUTE, and the
    				// if decides which clause to append.
    				sql_col+="	set @p"+resultSet.getString("COLUMN_NAME").toLowerCase()+":= nullif(p"+resultSet.getString("COLUMN_NAME").toLowerCase()+",'');\n	if nullif(p"+resultSet.getString("COLUMN_NAME").toLowerCase()+",'') is not null then \n"+
    					   "		set s:= concat(s,' and "+ resultSet.getString("COLUMN_NAME").toLowerCase() +
    					   "=str_to_date(?,''%d/%c/%Y'')'); \n	else\n		set s:= concat(s,' and ? is null'); \n	end if;\n";
    			}else{
    				// Other columns match by LIKE, with * used as the wildcard: pname='ab*'
    				// appends " and name like replace(?,'*','%')" and matches names starting with
    				// ab. An empty filter appends " and ? is null", which is true for the NULL in
    				// @p, so every column still adds exactly one placeholder.
    				sql_col+="	set @p"+resultSet.getString("COLUMN_NAME").toLowerCase()+":= nullif(p"+resultSet.getString("COLUMN_NAME").toLowerCase()+",'');\n	if nullif(p"+resultSet.getString("COLUMN_NAME").toLowerCase()+",'') is not null then \n"+
    					   "		set s:= concat(s,' and "+ resultSet.getString("COLUMN_NAME").toLowerCase() +
    					   " like replace(?,''*'',''%'')'); \n	else\n		set s:= concat(s,' and ? is null'); \n	end if;\n";
    			}
    			// One @p per column, in the same order as the placeholders appended to s, so USING
    			// binds them by position.
    			sql_using+="@p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",";
    			sql_log+="p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",'|',";
    			// Appends each filter as a query-string parameter named after the column, which
    			// the ajax page reads as $!{col}.
    			h_exec+="+'&"+resultSet.getString("COLUMN_NAME").toLowerCase()+"='+encodeURIComponent($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val())";	
    			
    			// The edit and delete links read the id cell of the row holding the checked radio;
    			// without a column named id these fragments stay empty and the link carries no id.
    			if (resultSet.getString("COLUMN_NAME").toLowerCase().equals("id")){
					  link_edit+="+$(':radio:checked').parent().parent().children(\"[name='id']\").text()";
					  link_delete+="+$(':radio:checked').parent().parent().children(\"[name='id']\").text()";
			    }
    			// Numbers and dates are centred, and everything else is left-aligned.
    			if (	resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") ||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE")){
    				// Result keys are the upper-cased column names, and each value is HTML-escaped
    				// through $u.escapeHtml.
    				aj_data+="		<td align=center name='"+resultSet.getString("COLUMN_NAME").toLowerCase()+"'>$u.escapeHtml($i[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() + "\"])</td>\n";
    			}else{
    				aj_data+="		<td align=left name='"+resultSet.getString("COLUMN_NAME").toLowerCase()+"'>$u.escapeHtml($i[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() + "\"])</td>\n";
    			}
    			aj_header+="		<th align=center>${n.i18n."+table+"_"+ resultSet.getString("COLUMN_NAME").toLowerCase()+"}</th>\n";
    			// One placeholder per column for the callable statement written to json.txt.
    			aj_para+="?,";
    			// Template arguments for the search call, in the same order as the placeholders.
    			aj_para1+="\"$!{"+ resultSet.getString("COLUMN_NAME").toLowerCase()+"}\",";
    			count++;
    		}
    		// Control row plus the data-list container into which the AJAX search result is
    		// loaded.
    		form+="		<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
    	    	  "			<button name=\"doSearch\" id=\"doSearch\" class=\"btn btn-primary\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message}</button>&nbsp;"+
  	              "			<button class=\"btn btn-primary\" name=\"goNew\" id=\"goNew\"><i class=\"fa fa-plus-square\"></i> ${n.i18n.crud_new_button_message} &gt;</button>&nbsp;\n"+ 
  	              "			<button class=\"btn btn-primary\" name=\"goDelete\" id=\"goDelete\"><i class=\"fa fa-trash\"></i> ${n.i18n.crud_delete_button_message} &gt;</button>&nbsp;\n"+
  	              "			<button class=\"btn btn-primary\" name=\"goEdit\" id=\"goEdit\"><i class=\"fa fa-edit\"></i> ${n.i18n.crud_edit_button_message} &gt;</button>&nbsp;\n"+
    	          "		</td></tr>\n"+
    	          "</table><section class=\"content\"><div class=\"box box-primary\">"+
    	          "  <div class=\"box-body no-padding\" id='data-list' style=\"overflow:auto;margin:auto\"></div>"+
    	          "</div></section>";
    		// Paging, user id and IP always follow the filter parameters, matching the four
    		// trailing placeholders.
    		sql_var+="	pRecordPerPage varchar(50),\n"+
    				 "	pPageIndex varchar(50),\n"+
    				 "	pUserId varchar(100),\n"+
    				 "	pUserIp	varchar(100))\n";
    		// The body builds s as dynamic SQL. where 1=1 lets every filter begin with " and", and
    		// the order by id plus the call to xuly_phantrang with page index and page size
    		// produce the final statement, which is prepared and run with the @p values. With no
    		// metadata rows, trimming the empty sql_using throws, and the method returns its error
    		// string.
    		sql=sql_var+
    			"\nbegin\n"+
    			"	declare s MEDIUMTEXT;\n"+
    			"	declare exit handler for sqlexception\n"+
    			"	begin\n"+
    			"		declare err varchar(500);\n"+
    			"		GET DIAGNOSTICS CONDITION 1"+
    			"\n		@p1 = RETURNED_SQLSTATE, @p2 = MESSAGE_TEXT;"+
    			"\n		set err:=concat('Loi thuc hien, ma loi:',@p1,', ',@p2);"+
    			"\n		call access('search_"+table+"|ERR',err);\n" +
    			"		select err;\n"+
    			"	end;"+sql_log.substring(0,sql_log.length()-5)+"));\n"+  			
    			"	set s:='select * from "+ owner + "." + table + " where 1=1';\n" +
    			sql_col+
    			"	set s:= concat(s,' order by id');\n"+
    			"	set @sql_ = xuly_phantrang(s,pPageIndex,pRecordPerPage);\n"+
    			"	PREPARE stmt from  @sql_;\n"+
    			"	EXECUTE stmt USING "+sql_using.substring(0,sql_using.length()-1)+";\n"+ 
    			"	DEALLOCATE PREPARE stmt;\n"+
    			"end $$ \n"+
    			"delimiter;";
    		// The script runs one search as soon as the page loads by triggering doSearch's click.
    		// goEdit and goDelete only navigate when a checked row has an id cell, and alert
    		// otherwise.
    		h="<script type=\"text/javascript\">\n"+
    			"	$(function(){\n"+
    			"	"+h_var+
    			"			$('#result').html('${n.i18n.crud_process_message}');\n"+
    			"			$.ajax({\n"+
    			"				url: "+h_exec+",\n"+
    			"				success: function(data){ \n"+
    			"					$('#data-list').html(data);\n"+		
    			"					$('#result').html('');\n"+
    			"				}\n"+
    			"			});\n"+
    			"		});\n"+
    			"	$('#doSearch').click();\n"+	
    			"		$('#goNew').click(function(){\n"+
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
    		  	calendar+
    		  	"	});\n"+
    			"</script>";
    		// Service line for the search. n columns give n+4 placeholders: the filters plus
    		// record per page, page index, user id and IP.
    		aj1+="crud_search_"+table+"_service={call search_"+table+"("+aj_para+"?,?,?,?)};\n";
    		// The result page calls the search through $u.ref. count is n+1, so count+3 equals
    		// n+4, the number of arguments passed; for three columns that is 7.
    		aj="<table id=\"ajax_"+table+"\" width=\"100%\" class='table table-condensed table-striped table-bordered'>\n"+
    				"	<tr>\n"+aj_header+"	</tr>\n"+
    				"#set ($list = $u.ref(\"crud_search_"+table+"_service\",\"default\",["+
    				aj_para1+"\"$!{record_per_page}\",\"$!{page_index}\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+3)+") )\n"+
    				"#foreach ($i in $list)\n"+
    				"	<tr>\n"+aj_data+"	</tr>\n"+
    				"#end\n"+
    				"</table>\n"+
    				"<script>\n"+
    				"	$('#ajax_"+table+" :radio').change(function(){	\n"+
    				"		$('#ajax_"+table+" :radio').each(function(){$(this).parent().css(\"background\",\"#fff\");});$(this).parent().css('background-color','#dfdfdf');\n"+
    				"	});\n"+
    				"</script>\n";
    		
			// Appended with a leading newline after the function that Create wrote.
			FileUtils.writeStringToFile(new File(path+table+"/script.sql"), "\n"+sql ,"UTF8",true);
			FileUtils.writeStringToFile(new File(path+table+"/index.html"), form+"\n"+h ,"UTF8");
			FileUtils.writeStringToFile(new File(path+table+"/ajax_index.html" ), aj ,"UTF8");
			// Appended to json.txt; it holds the option queries for select columns and the search
			// service line.
			FileUtils.writeStringToFile(new File(path+table+"/json.txt"), aj1 ,"UTF8",true);
    		return "Tạo Read ... OK";
		}catch(Exception ex){
			ex.printStackTrace();
			return "Tạo Read ... Lỗi";
		}finally{
			closeConnection();
		}
	}
	/**
	 * Builds the edit screen: edit.html preloaded with the current record, the stored function
	 * edit_<table> appended to script.sql, edit_exec.html, and a service line appended to
	 * json.txt. The record is read through Read's search service, so that service must exist in
	 * json.txt.
	 */
	public String Update(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
			resultSet = getDetailResultSet(id, src);
			String form=""; String sql=""; String sql_var=""; String sql_col=""; String sql_par=""; String sql_log=""; String h="";
			String h_var=""; String h_exec=""; String title_="";String notnull="";
			// Service line that ends as "select edit_emp(?,...,?,?);" with one placeholder per
			// column plus user id and IP.
			String velocity="crud_edit_"+table+"_service=select edit_"+table+"(";
			String velocity1="$u.val(\"crud_edit_"+table+"_service\",\"default\",[";
			form+="	<table id=\""+table+"\" class='table table-condensed'>\n"+
			"		<tr><th colspan='4'><b>${n.i18n.crud_edit_button_message.toUpperCase()}</b></th></tr>";
			sql_var="delimiter $$\n"+
					"create DEFINER = `"+owner+"`@`localhost` function edit_"+table+"(\n";
			// Collects the "col=value," pairs of the update's set clause.
			sql_col=" ";
			sql_par=" values ";
			sql_log="\n	call access('"+owner+"."+table+"|EDIT',concat(";
			h_var="	$('#doEdit').click(function(){\n";
			h_exec="		var exec=";
			// aj_para holds the search arguments used to load the record, and origin_data holds
			// the JS object literal used by doReset.
			String aj_para=""; String origin_data=""; String calendar=""; String valid="";
			int count=1;
    		while (resultSet.next()) {
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") ||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("VARCHAR")||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE")||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT") ){
    				title_="${n.i18n.crud_valid_length_prefix} "+resultSet.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";
    			}else{title_="";}
    			
    			if( resultSet.getString("CHECK_NULLABLE").equals("1")){notnull="<font>*</font>";}else{notnull="";}
    			
    			String plugin_hint="";
    			//Kiem tra tro IMAGE
    			if ( resultSet.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
					plugin_hint = "title='${n.i18n.crud_input_image_title}'"; 
				}
    			
    			if (count%2!=0){ form+="	<tr>\n"; }
    			form+="			<td title=\""+ title_ +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_label\">${n.i18n."+ table +
    					"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}"+ notnull +"</td>\n";
    			form+="			<td>";
    			
    			// Here INT and VARCHAR match by contains but DATE must match exactly, so DATETIME
    			// gets no text input in the edit form.
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") || 
    				resultSet.getString("DATA_TYPE").toUpperCase().contains("VARCHAR") ||
    				resultSet.getString("DATA_TYPE").toUpperCase().equals("DATE")){
    				// The input is prefilled with the loaded record's value $v["COL"],
    				// HTML-escaped, in a single-quoted value attribute.
    				form+="			<input "+plugin_hint+" type=\"text\" class=\"form-control\" value='$u.escapeHtml($v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() +"\"])' name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT")){
    				form+="			<textarea class=\"form-control\"  title='${n.i18n.crud_input_editor_title}' rows=2 name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" style='vertical-align:top'>$u.escapeHtml($v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() + "\"])</textarea>";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().contains("SELECT")){
    				form+="			<select class=\"form-control\" name=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">\n";
    				if(!resultSet.getString("CHECK_NULLABLE").equals("1")){form+="				<option value=\"\">Không chọn</option>\n";}
    				// The option whose ID equals the record's stored value gets the selected
    				// attribute, so the current value shows.
    				form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"_service\",\"default\",[],0) )\n"+
  	  					  "               	<option value=\"$!i['ID']\" #if ($!i['ID']==$!v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase()+"\"])selected#end>$!i['NAME']</option>\n"+
  	  					  "                #end\n";
    				form+="			</select>";
    			}
    			
    			form+="<span id=\""+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span>";
    			form+="</td>\n";
    			if (resultSet.isLast() && count%2!=0){form+="		<td></td>\n";}
    			if(count%2==0){form+="		</tr>\n";}
    			
    			/*Kiem tra dinh dang*/
    			if ( resultSet.getString("DATA_TYPE").toUpperCase().equals("TEXT") ){  
    				// Blank check for a required TEXT column, the same as on the new form.
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+="		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
    						   "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    						   "			}else{\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    						   "				return false;\n"+
    						   "			}\n"+
    						   "		});\n";
    				}
    			}else if ( resultSet.getString("DATA_TYPE").toUpperCase().equals("DATE") ){ 
    				// Date columns on the edit form get a datepicker, then an optional required
    				// check and a dd/mm/yyyy format check.
    				calendar += "		$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').datepicker({format:\"dd/mm/yyyy\"});\n";
    				valid += "		$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').blur(function(){\n";
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
     					valid += "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
     				}
					valid += "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()=='' || patternValidate($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"'),'dd/mm/yyyy')){\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('');\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:none');\n"+
							"			}else{\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('${n.i18n."+ table + "_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"} dạng dd/mm/yyyy');\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:block');\n"+
							"				return false;\n"+
							"			}\n";
    			
    				valid+="		});\n";
    			}else if ( resultSet.getString("DATA_TYPE").toUpperCase().equals("INT") ){
    				// INT columns get an optional required check followed by the loose numeric
    				// check.
    				valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+="			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
    				}
    				valid+=	"			if ($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    					   "			}else{\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+ table +
 							"_"+resultSet.getString("COLUMN_NAME").toLowerCase()
 						 +"} ${n.i18n.crud_is_number_message}');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    					   "				return false;\n"+
    					   "			}\n";
    				valid+=	"		});\n";
    			}else{
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					// The remaining types are only checked for blanks, and only when required.
    					valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
    						   "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    						   "			}else{\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    						   "				return false;\n"+
    						   "			}\n"+
    						   "		});\n";
    				}
    			}
    			/*Hien thi popup cho kieu text*/
    			if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT") ){
    				// Same double-click popups for text and image columns as in Create.
    				valid+="		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
 					  	   "			Popup(\"crud_editor.jsp?modal=1&source="+resultSet.getString("COLUMN_NAME").toLowerCase()+"&content=\"+encodeURIComponent($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()),'selectFile',700,280);\n"+
 				 	   	   "		});\n";
    			//Hien thi popup cho kieu chon hinh
    			}else if ( resultSet.getString("COLUMN_NAME").toLowerCase().indexOf("image")>=0){
    				valid += "		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').dblclick(function(){\n"+
 					  	    "			Popup(\"../f/index.jsp?source="+resultSet.getString("COLUMN_NAME").toLowerCase()+"\",'selectFile',760,420);\n"+
 					  	    "		});\n";
    			}
    				
    			// Function parameter per column, so pid exists whenever the metadata has a column
    			// named id.
    			sql_var+="	p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +" varchar(100),\n";
    			velocity1+="\"$!{"+resultSet.getString("COLUMN_NAME").toLowerCase()+"}\",";
    			velocity+="?,";
    			// Builds the set clause, converting any type that contains DATE; columns id and
    			// born give "id=pid,born=str_to_date(pborn,'%d/%c/%Y')", and the leading space is
    			// trimmed together with the last comma.
    			sql_col+=resultSet.getString("COLUMN_NAME").toLowerCase() +"="+ (resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE") ? "str_to_date(p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",'%d/%c/%Y')" : "p"+ resultSet.getString("COLUMN_NAME").toLowerCase()) +",";
    			if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE") ){
    				sql_par+="str_to_date(p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",'%d/%c/%Y'),";
    			}
    			else{
    				sql_par+="p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",";
    			}
    			
    			sql_log+="p"+ resultSet.getString("COLUMN_NAME").toLowerCase() +",'|',";
    			h_exec+="'&"+ resultSet.getString("COLUMN_NAME").toLowerCase()+"='+encodeURIComponent($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val())+";
    			
    			aj_para+="\"$!{"+ resultSet.getString("COLUMN_NAME").toLowerCase()+"}\",";
    			// origin_data entries look like name:'...', each value JS-escaped so that quotes
    			// in the data cannot end the literal.
    			origin_data+=resultSet.getString("COLUMN_NAME").toLowerCase()+":'$u.escapeJs($v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() + "\"])',";
    			count++;
    		}
    		form+="		<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
    	    	  "			<button class=\"btn btn-primary\" name=\"doEdit\" id=\"doEdit\"><i class=\"fa fa-edit\"></i> ${n.i18n.crud_edit_button_message}</button>&nbsp;\n"+
    	    	  "			<button class=\"btn btn-primary\" name=\"doReset\" id=\"doReset\"><i class=\"fa fa-reply\"></i> ${n.i18n.crud_reset_button_message}</button>&nbsp;\n"+
    	          "			<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
    	          "		</td></tr>\n"+
    	          "	</table>";
    		// Loads the record before the form renders by calling the search service with page
    		// size 1 and page 1 and taking row [0]. The filters come from request parameters, so
    		// the id in the edit link picks the row through the LIKE filter; count+3 equals the
    		// argument count, as on the search page.
    		form="#set ($v = $u.ref(\""+"crud_search_"+table+"_service\",\"default\",["+aj_para+"\"1\",\"1\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+3)+")[0] )\n"+form;
    		sql_var+="	pUserId varchar(50),\n" +
    			  "	pUserIp	varchar(50))\n";
    		// The update keys on the pid parameter, so the same routine also rewrites the id
    		// column with the submitted value, and errors are returned as text just as in Create.
    		sql=sql_var+
    			"returns varchar(1000) charset utf8\n"+
    			"begin\n"+
    			"	declare exit handler for sqlexception\n"+
    			"	begin\n"+
    			"		declare err varchar(500);\n"+
    			"		GET DIAGNOSTICS CONDITION 1"+
    			"\n		@p1 = RETURNED_SQLSTATE, @p2 = MESSAGE_TEXT;"+
    			"\n		set err:=concat('Loi thuc hien, ma loi:',@p1,', ',@p2);"+
    			"\n		call access('edit_"+table+"|ERR',err);\n" +
    			"		return err;\n"+
    			"	end;"+sql_log.substring(0,sql_log.length()-5)+"));\n"+
    			"	update "+ owner + "." + table +" set "+ sql_col.substring(0,sql_col.length()-1) +" where id=pid;\n"+
    			"	return '1';\n"+
    			"end $$ \n"+
    			"delimiter;";
    		velocity+="?,?);\n";
    		// count+1 is the column count plus user id and IP, as in Create.
    		velocity1+="\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+1)+")";
    		String origin=origin_data;
    		// Cuts the trailing comma; the length check avoids trimming when no rows were read,
    		// which leaves an empty object literal.
    		if(origin_data.length()>1){  origin=origin_data.substring(0,origin_data.length()-1);  }
    		
    		// doReset puts every input, textarea and select back to the loaded value by looking up
    		// its element id in orginData, which works because ids are the lower-cased column
    		// names.
    		h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n"+
			"		var orginData={"+origin+"};\n"+
			"	"+h_var+
			"			if( !confirm('${n.i18n.crud_confirm_message}') ){return;}\n"+
			"	"+h_exec+"'&userid=$!{request.UserPrincipal.name}&userip=$!{request.RemoteAddr}';\n"+
			"			$('#result').html('${n.i18n.crud_process_message}');\n"+
			"			$.ajax({\n"+
			"				url: 'crud_exec.jsp?crud_type="+table+"/edit_exec.html'+exec,\n"+
			"				success: function(data){ \n"+
			"					if (data==\"1.0\"){\n"+
			"						$('#result').html(\"${n.i18n.crud_edit_message}\"); \n"+
			"					}else{\n"+
			"						$('#result').html(data);\n"+
			"					}\n"+
			"				}\n"+
			"			});\n"+
			"		});\n"+
			"		$('#doReset').click(function(){\n"+
			"			$(\"input:text\").each(function(){$(this).val( orginData[$(this).attr('id')] )});\n"+
			"			$(\"textarea\").each(function(){$(this).val( orginData[$(this).attr('id')] )});\n"+
			"			$(\"select\").each(function(){$(this).val(orginData[$(this).attr('id')]);});\n"+
			"		});\n"+
			"		$('#goSearch').click(function(){\n"+
			"			window.location.href='crud.jsp?crud_type="+table+"/index.html';\n"+	
			"		});\n"+valid+
			"	});\n"+
			"	$(document).ready(function(){\n"+
			calendar+
			"	});\n"+
			"</script>";
			// Appended to script.sql after the search procedure.
			FileUtils.writeStringToFile(new File(path+table+"/script.sql"), "\n"+sql ,"UTF8",true);
			FileUtils.writeStringToFile(new File(path+table+"/edit.html"), form+"\n"+h ,"UTF8");
			FileUtils.writeStringToFile(new File(path+table+"/edit_exec.html"), velocity1 ,"UTF8");
			// Appends the edit service line to json.txt.
			FileUtils.writeStringToFile(new File(path+table+"/json.txt"), velocity ,"UTF8",true);
    		return "Tạo Update ... OK";
		}catch(Exception ex){
			ex.printStackTrace();
			return"Tạo Update ... Lỗi";
		}finally{
			closeConnection();
		}
	}
	/**
	 * Builds the delete screen: delete.html showing the loaded record read-only, the stored
	 * function del_<table> appended to script.sql, delete_exec.html, and a service line appended
	 * to json.txt. Like Update, it reads the record through Read's search service.
	 */
	public String Delete(String id, String table, String owner, String src, String path){
		try{
			Thread.sleep(1000);
			resultSet = getDetailResultSet(id, src);
			String form=""; String sql=""; String sql_var=""; String sql_log=""; String h=""; String h_var="";
			String title_=""; String notnull="";
			// Delete always takes three arguments, whatever the column count: id, user id and IP.
			String velocity="crud_delete_"+table+"_service=select del_"+table+"(";
			String velocity1="$u.val(\"crud_delete_"+table+"_service\",\"default\",";
			form+="	<table id=\""+table+"\" class='table table-condensed'>\n"+
			"		<tr><th colspan='4'><b>${n.i18n.crud_delete_button_message.toUpperCase()}</b></th></tr>";
			sql_var="delimiter $$\n"+
					"create DEFINER = `"+owner+"`@`localhost` function del_"+table+"(\n";
			// The audit call logs only the id, not every column as the other routines do.
			sql_log="call access('"+owner+"."+table+"|DEL',";
			h_var="	$('#doDel').click(function(){\n";
			String aj_para="";String calendar="";String valid="";
			int count=1;
    		while (resultSet.next()) {
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") ||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("VARCHAR")||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE")||
    					resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT") ){
    				title_="${n.i18n.crud_valid_length_prefix} "+resultSet.getString("DATA_LENGTH")+" ${n.i18n.crud_valid_length_postfix}";}
    			else{title_="";}
    			
    			if( resultSet.getString("CHECK_NULLABLE").equals("1")){notnull="<font>*</font>";}else{notnull="";}
 
    			if (count%2!=0){ form+="	<tr>\n"; }
    			form+="			<td title=\""+ title_ +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_label\">${n.i18n."+ table +
    					"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}"+ notnull +"</td>\n";
    			form+="			<td>";
    			
    			if (resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") || 
    				resultSet.getString("DATA_TYPE").toUpperCase().contains("VARCHAR") ||
    				resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE")){
    				// Read-only inputs prefilled from the loaded record; readonly fields are still
    				// submitted and still fire the blur validation.
    				form+="			<input readonly type=\"text\" class=\"form-control\" value='$u.escapeHtml($v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() +"\"])' name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().equals("TEXT")){
    				form+="			<textarea class=\"form-control\" readonly rows=2 name=\"" + resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" style='vertical-align:top'>$u.escapeHtml($v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase() + "\"])</textarea>";
    			}else if (resultSet.getString("DATA_TYPE").toUpperCase().equals("SELECT")){
    				// Disabled drop-down showing the record's stored value as selected; disabled
    				// controls are left out of form submission.
    				form+="			<select class=\"form-control\" disabled name=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\" id=\""+ resultSet.getString("COLUMN_NAME").toLowerCase() +"\">\n";
    				if(!resultSet.getString("CHECK_NULLABLE").equals("1")){form+="				<option value=\"\">Không chọn</option>\n";}
    				form+="				#foreach ($i in $u.qry(\"crud_search_"+table+"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"_service\",\"default\",[],0) )\n"+
    						  "               	<option value=\"$!i['ID']\" #if ($!i['ID']==$!v[\""+ resultSet.getString("COLUMN_NAME").toUpperCase()+"\"])selected#end>$!i['NAME']</option>\n"+
    						  "                #end\n";
    				form+="			</select>";
    			}
    			
    			form+="<span id=\""+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg\"></span>";
    			form+="</td>\n";
    			if (resultSet.isLast() && count%2!=0){form+="		<td></td>\n";}
    			if(count%2==0){form+="		</tr>\n";}
    			
    			/*Kiem tra dinh dang*/
    			if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("TEXT") ){  
    				// Validation handlers are generated as on the other forms, even though these
    				// controls cannot be edited.
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+="		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
    						   "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    						   "			}else{\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    						   "				return false;\n"+
    						   "			}\n"+
    						   "		});\n";
    				}
    			}else if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("DATE") ){ 
    				calendar += "		$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').datepicker({format:\"dd/mm/yyyy\"});\n";
    				valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+=	"			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
    				}
    				valid+="			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()=='' || patternValidate($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"'),'dd/mm/yyyy')){\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('');\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:none');\n"+
							"			}else{\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').html('${n.i18n."+ table + "_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"} dạng dd/mm/yyyy');\n"+
							"				$('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"_msg').attr('style','display:block');\n"+
							"				return false;\n"+
							"			}\n";
    			
    				valid+="		});\n";
    			}else if ( resultSet.getString("DATA_TYPE").toUpperCase().contains("INT") ){
    				valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n";
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){ 
    					valid+="			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    							"			}else{\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    							"				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    							"				return false;\n"+
    							"			}\n";
    				}
    				valid+=	"			if ($('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()*1==$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').val()){\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    					   "			}else{\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n."+ table +
 							"_"+resultSet.getString("COLUMN_NAME").toLowerCase()
 						 +"} ${n.i18n.crud_is_number_message}');\n"+
    					   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    					   "				return false;\n"+
    					   "			}\n";
    				valid+=	"		});\n";
    			}else{
    				if (resultSet.getString("CHECK_NULLABLE").equals("1")){
    					valid+=	"		$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"').blur(function(){\n"+
    						   "			if ($('#"+ resultSet.getString("COLUMN_NAME").toLowerCase() +"').val()!=''){\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:none');\n"+
    						   "			}else{\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').html('${n.i18n.crud_required_message} ${n.i18n."+ table +
    								"_"+resultSet.getString("COLUMN_NAME").toLowerCase() +"}');\n"+
    						   "				$('#"+resultSet.getString("COLUMN_NAME").toLowerCase()+"_msg').attr('style','display:block');\n"+
    						   "				return false;\n"+
    						   "			}\n"+
    						   "		});\n";
    				}
    			}
 
    			// Search arguments per column; the delete link supplies only id, so the other
    			// filters stay empty and match everything.
    			aj_para+="\"$!{"+ resultSet.getString("COLUMN_NAME").toLowerCase()+"}\",";
    			count++;
    		}
    		form+="		<tr id='control'><td colspan='4' align='center'><font id=\"result\"></font>\n"+
    	    	  "			<button class=\"btn btn-primary\" name=\"doDel\" id=\"doDel\"><i class=\"fa fa-trash\"></i> ${n.i18n.crud_delete_button_message}</button>&nbsp;\n"+
    	          "			<button class=\"btn btn-primary\" name=\"goSearch\" id=\"goSearch\"><i class=\"fa fa-search\"></i> ${n.i18n.crud_search_button_message} &gt;</button>&nbsp;\n"+
    	          "		</td></tr>\n"+
    	          "	</table>";
    		// Loads the first record matching the request's filters, the same way as the edit
    		// page.
    		form="#set ($v = $u.ref(\""+"crud_search_"+table+"_service\",\"default\",["+aj_para+"\"1\",\"1\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],"+(count+3)+")[0] )\n"+form;
    		// Only the id and the caller details are parameters; the column values shown on the
    		// page are not sent.
    		sql_var+="	pId	varchar(100),\n" +
					 "	pUserId varchar(50),\n" +
    			  "	pUserIp	varchar(50))\n";
    		// MySQL routine parameter names are not case sensitive, so the where clause's pid
    		// refers to the pId parameter.
    		sql=sql_var+
    			"returns varchar(1000) charset utf8\n"+
    			"begin\n"+
    			"	declare exit handler for sqlexception\n"+
    			"	begin\n"+
    			"		declare err varchar(500);\n"+
    			"		GET DIAGNOSTICS CONDITION 1"+
    			"\n		@p1 = RETURNED_SQLSTATE, @p2 = MESSAGE_TEXT;"+
    			"\n		set err:=concat('Loi thuc hien, ma loi:',@p1,', ',@p2);"+
    			"\n		call access('del_"+table+"|ERR',err);\n" +
    			"		return err;\n"+
    			"	end;"+
    			"\n	"+sql_log+"pId);\n"+
    			"	delete from "+ owner + "." + table +" where id=pid;\n"+
    			"	return '1';\n"+
    			"end $$ \n"+
    			"delimiter;";
    		velocity+="?,?,?);\n";
    		// Passes the request's id through ${id} with a fixed argument count of 3, matching the
    		// three placeholders.
    		velocity1+="[\"${id}\",\"$!{request.UserPrincipal.name}\",\"$!{request.RemoteAddr}\"],3)";
    		// The delete request carries the page's own id request parameter; the handler asks for
    		// confirmation and treats a response body of "1.0" as success.
    		h="<script type=\"text/javascript\">\n"+
			"	$(function(){\n"+
			"	"+h_var+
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
			calendar+
			"	});\n"+
			"</script>";
			// Appended last to script.sql, after the search procedure and the edit function.
			FileUtils.writeStringToFile(new File(path+table+"/script.sql"), "\n"+sql ,"UTF8",true);
			FileUtils.writeStringToFile(new File(path+table+"/delete.html"), form+"\n"+h ,"UTF8");
			FileUtils.writeStringToFile(new File(path+table+"/delete_exec.html"), velocity1 ,"UTF8");
			// Appends the delete service line, completing json.txt with the new, search, edit and
			// delete services.
			FileUtils.writeStringToFile(new File(path+table+"/json.txt"), velocity ,"UTF8",true);
    		return "Tạo Delete ... OK";
		}catch(Exception ex){
			ex.printStackTrace();
			return "Tạo Delete ... Lỗi";
		}finally{
			closeConnection();
		}
	}
}
