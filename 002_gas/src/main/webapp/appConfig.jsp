<%-- The configuration servlet's view: the configuration of one application or service (or the
     global resources), its resources, and the forms that edit them. --%>
<%@ page contentType="text/html;charset=UTF-8"
    import="com.torberex.gas.config.Configuration,com.torberex.gas.config.ResourceList,com.torberex.gas.common.XmlUtils" %>
<%!
    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
%>
<%
    String name = (String) request.getAttribute("Name");
    Configuration configuration = (Configuration) request.getAttribute("Config");
    ResourceList resources = (ResourceList) request.getAttribute("Resources");
    String action = request.getContextPath() + "/config";
%>
<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>Configuration of <%= html(name) %></title></head>
<body>
<h1>Configuration of <%= html(name) %></h1>
<% if (configuration != null) { %>
<form method="post" action="<%= action %>">
  <input type="hidden" name="Name" value="<%= html(name) %>">
  <button name="Action" value="Reload">Reload</button>
  <button name="Action" value="Pause">Pause</button>
  <button name="Action" value="Play">Play</button>
</form>
<% if (!configuration.isValid()) { %><h2>Errors</h2><pre id="errors"><%= html(configuration.getConfigurationError()) %></pre><% } %>
<% if (configuration.getConfigurationDocument() != null) { %>
<h2>Merged configuration</h2>
<pre id="configuration"><%= html(XmlUtils.nodeToString(configuration.getConfigurationDocument().getDocumentElement())) %></pre>
<% } %>
<% } %>
<h2>Resources</h2>
<% if (resources != null) { %>
<form method="post" action="<%= action %>">
  <input type="hidden" name="Name" value="<%= html(name) %>">
  <table id="resources">
  <% for (String key : resources.getNames()) { %>
    <tr><td><%= html(key) %></td>
      <td><input name="<%= html(key) %>" value="<%= html(resources.get(key)) %>">
          <input type="hidden" name="old_<%= html(key) %>" value="<%= html(resources.get(key)) %>"></td></tr>
  <% } %>
  </table>
  <button name="Action" value="Update">Update</button>
</form>
<form method="post" action="<%= action %>">
  <input type="hidden" name="Name" value="<%= html(name) %>">
  <input name="key" placeholder="resource">
  <button name="Action" value="Remove">Remove</button>
</form>
<% } %>
<form method="post" action="<%= action %>">
  <input type="hidden" name="Name" value="<%= html(name) %>">
  <input name="key" placeholder="resource"> <input name="value" placeholder="value">
  <button name="Action" value="Add">Add</button>
</form>
</body>
</html>
