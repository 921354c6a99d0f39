<%@ page contentType="text/html; charset=UTF-8" %>
<%
	String ctx = request.getContextPath();
	String error = (String) session.getAttribute("ERROR");
	session.removeAttribute("ERROR");
%>
<html>
<head><title>Ixsano - Aviso</title></head>
<body>
<h2>IXSANO</h2>
<p><%= error != null ? error : "" %></p>
<p>
<% if (session.getAttribute("USUARIO") != null) { %>
<a href="<%= ctx %>/jsp/med/noticias.jsp?x=19&amp;pagina=1">Volver al inicio</a> |
<a href="<%= ctx %>/jsp/pac/gestor.jsp">Paciente</a> |
<a href="<%= ctx %>/servlet/Logout">Salir</a>
<% } else { %>
<a href="<%= ctx %>/html/login.html">Volver al acceso</a>
<% } %>
</p>
</body>
</html>
