/*
 * Builds nested ul/li markup for a jstree view from flat service rows carrying ID, PARENT_ID, LINK
 * and LABEL, plus MEMBER_TYPE_ID for child icons. doStartTag uses a jsoup body as a scratch tree,
 * repeatedly passing over the rows and attaching each row whose parent is already placed, then
 * caches and prints the result. getBootstrapMenu works separately: it turns a level-ordered menu
 * query into nested treeview-menu lists. Both rely on escapeHtml for row text.
 */
package neo.smartui.taglib;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.jsp.JspException;

import neo.velocity.common.ServiceUtility;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class TreeView extends CommonControl {
	
	private static final long serialVersionUID = 1L;

	public int doStartTag() throws JspException {
		try{
			Object o  = getCachedObject();
			if(o!=null){
				pageContext.getOut().println(o.toString());                    
				return SKIP_BODY;
			}
			List<Map<String,String>> list=null;
			if(service!=null && !service.equals("")){
				if (serviceType.equals("ref"))
					list = ServiceUtility.ref(service,src,getParameters(),Integer.parseInt(paramSize));
				else
					list = ServiceUtility.qry(service,src,getParameters(),Integer.parseInt(paramSize));
				// Counts passes that placed no row; it is never reset. After 100 such passes, rows
				// whose parent never appears are dropped.
				int count=0; 
				Element root = Jsoup.parse("<html><body></body></html>").body();  
				while (list.size() > 0 && count<100)
				{
					// Loc tu map trong list theo vong lap
					// Tim element theo id = PARENT_ID
					// Them html vao
					List<Object> remove = new ArrayList<Object>();
					for(int i = 0; i < list.size(); i++){
						Map<String, String> m = list.get(i);
						// A PARENT_ID of "0" marks a top-level row, which is appended directly to
						// the body.
						if (m.get("PARENT_ID").toString().equals("0"))
						{
							root.html(root.html()+"<li data-jstree='{\"icon\":\"/assets/jstree/themes/default/root.png\"}' id=\""+escapeHtml(m.get("ID"))+"\"><a href=\""+escapeHtml(m.get("LINK"))+"\">"+ escapeHtml(m.get("LABEL"))+"</a></li>");
							// Placed rows are only collected here and removed after the pass, so
							// the index loop is not shifted.
							remove.add(0,m);
						}
						else
						{
							// Parents are found with an id selector, so a parent listed later is
							// picked up on a later pass. For rows [B under A, A under 0], the
							// first pass places A and the second places B.
							Elements li = root.select("li#"+m.get("PARENT_ID"));
							if (li.size()>0){
								// A nested ul is added the first time a parent gets a child; later
								// children reuse it through the direct-child selector.
								if (li.first().select("ul").size()==0)
									li.html(li.html()+"<ul></ul>");							
								li.first().select("> ul").html(li.first().select("> ul").html()+"<li data-jstree='{\"icon\":\"/assets/jstree/themes/default/child_"+escapeHtml(m.get("MEMBER_TYPE_ID"))+".png\"}' id=\""+escapeHtml(m.get("ID"))+"\"><a href=\""+escapeHtml(m.get("LINK"))+"\">"+ escapeHtml(m.get("LABEL"))+"</a></li>");
								remove.add(0,m);
							}							
						}					
					}
					if (remove.size()>0){
						for(Object i:remove) 
							list.remove(i);
					}
					else
						count++;
				}
				// The body's children are wrapped in a ul with the common attributes, and the same
				// string is cached and printed.
				cacheObject("<ul"+getCommonAttr()+">"+root.html()+"</ul>");
				pageContext.getOut().println("<ul"+getCommonAttr()+">"+root.html()+"</ul>");                    
			}
		}
		catch(Exception ex){
			ex.printStackTrace();
		}
		return SKIP_BODY;
	}
	
	/**
	 * Rows arrive in display order with MENU_LEVEL. A deeper level opens a treeview-menu ul, and a
	 * shallower one closes one ul per level dropped; for example, levels 1,2,2,1 give li, ul, li,
	 * li, then a closing ul. Items at level 1 or below leave their li open for a submenu, while
	 * deeper items close theirs. On an exception, the markup built so far is returned.
	 */
	public String getBootstrapMenu(String pathSoap, String menuStyle,String userID, String src, String uri, String i18n)
	{
		String res = "";
		List<Map<String,String>> rs1 = null;
		try {
			rs1 = ServiceUtility.ref(pathSoap,"default", new String[]{userID, i18n}, 2);	
			int curLevel = 0, preLevel = -1;
			for (Map<String,String> item: rs1){
				curLevel =Integer.parseInt(item.get("MENU_LEVEL"));
				if (curLevel > preLevel)
				{
					// No ul is opened before any markup has been written, so the first row starts
					// at the outer level.
					if (!res.equals(""))res += "<ul class=\"treeview-menu\">\n";
				}
				else if (curLevel < preLevel)
				{
					for (int level = curLevel; level < preLevel; level++) res += "</ul>\n";
				}
				// Rows named _cmSplit, in any case, emit nothing but still update preLevel, so
				// they can open or close lists.
				if (!item.get("NAME").equalsIgnoreCase("_cmSplit")){
					if (curLevel <=1)
					{
						res += "<li class=\"treeview\">\n<a href=\"" + uri + "/" + escapeHtml(item.get("DETAIL_FILE")) +"\">\n<i id=\"menu_"+escapeHtml(item.get("ID"))+"\" class=\"" + escapeHtml(item.get("PICTURE_FILE")) + "\"></i><span>" + escapeHtml(item.get("NAME")) + "</span>\n</a>\n";
					}
					else
					{
						res+= "<li id=\""+escapeHtml(item.get("ID"))+"\"><a href=\"" + uri + "/" + escapeHtml(item.get("DETAIL_FILE")) +"\"><i class=\"" + escapeHtml(item.get("PICTURE_FILE")) + "\"></i> " + escapeHtml(item.get("NAME")) + "</a></li>\n";
					}
				}
				preLevel = curLevel;
			}
			// Closes one ul per level above 1 of the last row; a last level of 3 closes two.
			for (int level = 1; level < preLevel; level++) res += "</ul>\n";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}

	/**
	 * Escapes &, <, >, " and ' as entities; a&b becomes a&amp;b. Null becomes the text null.
	 */
	private static String escapeHtml(Object value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
