<%@ page contentType="text/html; charset=UTF-8" %>
<html><head><title>Paciente</title></head><body>
<%@ include file="/jsp/pac/cabecera_paciente.jsp" %>
<%
	String gesError = (String) session.getAttribute("ERROR");
	if (gesError != null) {
		session.removeAttribute("ERROR");
%><p><%= gesError %></p><%
	}
	String gesOpcion = menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ATS) ? "22" : "9";
	boolean gesEmbosado = "1".equals(request.getParameter("embosado"));
%>
<h3>Paso de tarjeta</h3>
<form method="post" action="<%= menuCtx %>/servlet/GestorPacientes">
<input type="hidden" name="OPCION" value="<%= gesOpcion %>">
Tarjeta: <input type="text" name="TARJETA" size="80" autofocus>
<% if (gesEmbosado) { %>
<br>Tarjeta de otra entidad: pase de nuevo la tarjeta e introduzca el n&uacute;mero troquelado (embosado) que figura en ella.
<br>Troquelado: <input type="text" name="TROQUELADO" size="30">
<% } %>
<input type="submit" value="Aceptar">
</form>
<% if (!gesEmbosado) { %>
<form method="post" action="<%= menuCtx %>/servlet/GestorPacientes">
<input type="hidden" name="OPCION" value="<%= gesOpcion %>">
N&uacute;mero de tarjeta (sin lector): <input type="text" name="TROQUELADO_SIN_TARJETA" size="12">
<input type="submit" value="Aceptar">
</form>
<% } %>
<p><a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=0">Limpiar paciente</a></p>
</body></html>
