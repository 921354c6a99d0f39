<%@ page contentType="text/html; charset=UTF-8" %>
<%
	String ctx = request.getContextPath();
	if (session.getAttribute("USUARIO") == null) { response.sendRedirect(ctx + "/html/login.html"); return; }
	String aviso = (String) session.getAttribute("ERROR");
	session.removeAttribute("ERROR");
	boolean admin = com.ixsano.control.Constantes.PERFIL_ADMINISTRADOR.equals(session.getAttribute("PERFIL"));
%>
<html>
<head><title>Ixsano - Caducidad de la clave</title></head>
<body>
<h2>IXSANO</h2>
<p><b><%= aviso != null ? aviso : "" %></b></p>
<p>
<a href="<%= ctx %>/servlet/GestorMedicos?OPCION=2">Cambiar la clave ahora</a> |
<% if (admin) { %>
<a href="<%= ctx %>/servlet/GestorAdministracion?OPCION=1">Continuar</a>
<% } else { %>
<a href="<%= ctx %>/servlet/GestorMedicos?OPCION=4">Continuar</a>
<% } %>
</p>
</body>
</html>
