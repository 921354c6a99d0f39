<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector, com.ixsano.data.Taconaut, com.ixsano.control.PersistenciaTaconaut, com.ixsano.control.PersistenciaTTMovaut" %>
<%
	String ctx = request.getContextPath();
	if (session.getAttribute("USUARIO") == null) { response.sendRedirect(ctx + "/html/login.html"); return; }
	String x = request.getParameter("x");
	String mensaje = (String) session.getAttribute("MENSAJE");
	session.removeAttribute("MENSAJE");
	String numAut = request.getParameter("num_aut");
	if (numAut == null) numAut = "";
	numAut = numAut.trim();
	Vector actos = new Vector();
	Vector autorizados = new Vector();
	boolean esNumero = numAut.matches("[0-9]+");
	if (esNumero) {
		actos = new PersistenciaTaconaut().ObtenerAutorizacionADM(Long.parseLong(numAut));
		autorizados = new PersistenciaTTMovaut().ObtenerAutorizacionADM(Long.parseLong(numAut));
	}
%>
<html>
<head><title>Ixsano - Autorizaciones</title></head>
<body>
<%@ include file="/jsp/adm/menu_adm.jsp" %>
<h3>Autorizaciones</h3>
<% if (mensaje != null) { %><p><b><%= mensaje %></b></p><% } %>
<form method="get" action="<%= ctx %>/jsp/adm/mto_taconaut.jsp">
<input type="hidden" name="x" value="<%= x %>">
Autorizaci&oacute;n: <input type="text" name="num_aut" value="<%= esNumero ? numAut : "" %>">
<input type="submit" value="Buscar">
</form>
<% if (!numAut.equals("") && actos.isEmpty() && autorizados.isEmpty()) { %>
<p>No existe la autorizaci&oacute;n <%= esNumero ? numAut : "" %></p>
<% } %>
<% if (!autorizados.isEmpty()) { %>
<h4>Actos autorizados</h4>
<table border="1" cellpadding="3">
<tr><th>Especialidad</th><th>Acto</th><th>Cantidad</th><th>M&eacute;dico</th></tr>
<% for (int i = 0; i < autorizados.size(); i++) { Taconaut a = (Taconaut) autorizados.elementAt(i); %>
<tr><td><%= a.getEspecialidad() %></td><td><%= a.getActo() %></td><td><%= a.getCantidad() %></td><td><%= a.getMedico() %></td></tr>
<% } %>
</table>
<% } %>
<% if (!actos.isEmpty()) { %>
<h4>Sesiones pendientes</h4>
<table border="1" cellpadding="3">
<tr><th>Especialidad</th><th>Acto</th><th>M&eacute;dico</th><th>Tarjeta</th><th>Informe</th><th>Cantidad</th></tr>
<% for (int i = 0; i < actos.size(); i++) { Taconaut a = (Taconaut) actos.elementAt(i); %>
<tr><td><%= a.getEspecialidad() %></td><td><%= a.getActo() %></td><td><%= a.getMedico() %></td>
<td><%= a.getTarjeta() != null ? a.getTarjeta() : "" %></td><td><%= a.getInforme() != null ? a.getInforme() : "" %></td>
<td><form method="post" action="<%= ctx %>/servlet/GestorAdministracion">
<input type="hidden" name="OPCION" value="4">
<input type="hidden" name="x" value="<%= x %>">
<input type="hidden" name="num_aut" value="<%= a.getAutorizacion() %>">
<input type="hidden" name="acto" value="<%= a.getActo() %>">
<input type="hidden" name="especialidad" value="<%= a.getEspecialidad() %>">
<input type="text" name="cantidad" value="<%= a.getCantidad() %>" size="4">
<input type="submit" value="Guardar">
</form></td></tr>
<% } %>
</table>
<% } %>
</body>
</html>
