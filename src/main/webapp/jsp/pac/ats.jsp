<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixsano.control.*,com.ixsano.data.*" %>
<%@ include file="/WEB-INF/listas.jspf" %>
<html><head><title>ATS</title></head><body>
<%@ include file="/jsp/pac/cabecera_paciente.jsp" %>
<h2>Prescripci&oacute;n de actos para el ATS</h2>
<% if (p == null) { %>
<p>No hay paciente: <a href="<%= ctx %>/jsp/pac/gestor.jsp">pase la tarjeta</a>.</p>
<% } else if (confirmando) { %>
<%= confirmar(request, 27, sel, true, "informePrescripcion", "especialidad") %>
<% } else {
	if (request.getAttribute("autorizacion") != null) { %>
<p><%= session.getAttribute("DEBUG") %>. <%= enlacePDF(request, 7, request.getAttribute("autorizacion"), "Imprimir la prescripci&oacute;n (PDF)") %></p>
<% }
	int especialidad = 50;
	try { especialidad = Integer.parseInt(request.getParameter("especialidad")); } catch (Exception e) { }
	PersistenciaTtactmed per = new PersistenciaTtactmed();
	Vector actos = per.obtenerTodosActosPorEspecialidad(pag, especialidad, u.getTarifa());
	String tarjeta = desplazado ? t.getTarjetaDesplazado() : String.valueOf(t.getTarjeta());
%>
<form method="get" action="<%= ctx %>/jsp/pac/ats.jsp"><input type="hidden" name="x" value="13">
Especialidad: <input name="especialidad" value="<%= especialidad %>" size="4"> <input type="submit" value="Ver actos"></form>
<form method="post" action="<%= ctx %>/jsp/pac/ats.jsp">
<input type="hidden" name="x" value="13"><input type="hidden" name="paso" value="1">
<input type="hidden" name="especialidad" value="<%= especialidad %>">
<table border="1"><tr><th></th><th>Acto</th><th>Descripci&oacute;n</th><th>Sesiones</th></tr>
<% for (Object o : actos) { Ttactmed a = (Ttactmed) o; %>
<tr><td><input type="checkbox" name="acto" value="<%= a.getActo() %>">
<input type="hidden" name="d<%= a.getActo() %>" value="<%= html(a.getDescripcion()) %>"></td>
<td><%= a.getActo() %></td><td><%= html(a.getDescripcion()) %></td><td><input name="u<%= a.getActo() %>" value="1" size="3"></td></tr>
<% } %>
</table>
<%= paginas(ctx + "/jsp/pac/ats.jsp?x=13&amp;especialidad=" + especialidad, per.getPaginacion()) %>
<p>Informe (obligatorio):<br><textarea name="informePrescripcion" rows="4" cols="80"></textarea></p>
<input type="submit" value="Prescribir"></form>
<h3>Prescripciones al ATS del paciente</h3>
<table border="1"><tr><th>Autorizaci&oacute;n</th><th>Fecha</th><th>Acto</th><th>Sesiones</th><th>Informe</th><th></th></tr>
<% for (Taconaut a : new PersistenciaTaconaut().ObtenerPrescripcionesPorPaciente(tarjeta, med, 0)) { %>
<tr><td><%= a.getAutorizacion() %></td><td><%= a.getFechaCreacion() == null ? "" : fmt.format(a.getFechaCreacion()) %></td>
<td><%= a.getActo() %></td><td><%= a.getCantidad() %></td><td><%= html(a.getInforme()) %></td>
<td><%= enlacePDF(request, 7, a.getAutorizacionEncriptada(), "PDF") %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
