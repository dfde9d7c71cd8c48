<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" import="neo.smartui.taglib.TreeView, neo.velocity.common.NeoContext" %>
<%@ taglib prefix="s" uri="/WEB-INF/smartui.tld" %>
<html>
<head><title>smartui example</title></head>
<body>
<ul class="sidebar-menu"><%= new TreeView().getBootstrapMenu("menu", "", request.getRemoteUser(), "default", request.getContextPath(), new NeoContext().getLanguage()) %></ul>
<h3>select</h3> <s:select id="city" name="city" service="items" default="2"/>
<h3>option</h3> <select name="city2"><s:option service="items" default="3"/></select>
<h3>checklist</h3> <s:checklist name="cities" service="items"/>
<h3>radiolist</h3> <s:radiolist name="place" service="items" serviceType="ref"/>
<h3>treeview</h3> <s:treeview id="tree" service="tree"/>
<h3>value</h3> <s:value id="item" service="item_by_id" params="1" paramSize="1">$NAME ($VAL)</s:value>
<h3>velocity</h3> <s:velocity>$i18n.hello, $!param.who</s:velocity>
<h3>cache</h3> <s:cache cache="example_time">first rendered at <%= new java.util.Date() %></s:cache>
<h3>validate</h3> <s:validate name="age" value="${empty param.age ? '30' : param.age}" type="number" minValue="1" maxValue="120">Age "$value" is not a number from 1 to 120.</s:validate>
<p>Age ${empty param.age ? '30' : param.age} is valid.</p>
</body>
</html>
