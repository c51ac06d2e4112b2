<%-- The administration home: the deployed applications and services, each with its configuration. --%>
<%@ page contentType="text/html;charset=UTF-8" import="com.torberex.gas.config.RootConfig" %>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Applications</title></head>
<body>
<h1>Applications and services</h1>
<ul>
<% for (String name : RootConfig.INSTANCE.getApplicationList()) { %>
  <li><a href="<%= request.getContextPath() %>/config?Name=<%= name %>"><%= name %></a></li>
<% } %>
  <li><a href="<%= request.getContextPath() %>/config?Name=Global">Global resources</a></li>
</ul>
</body>
</html>
