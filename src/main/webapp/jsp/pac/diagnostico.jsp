<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixsano.control.*,com.ixsano.data.*" %>
<%@ include file="/WEB-INF/listas.jspf" %>
<html><head><title>Diagn&oacute;stico</title></head><body>
<%@ include file="/jsp/pac/cabecera_paciente.jsp" %>
<h2>Petici&oacute;n de radiodiagn&oacute;stico</h2>
<% if (p == null) { %>
<p>No hay paciente: <a href="<%= ctx %>/jsp/pac/gestor.jsp">pase la tarjeta</a>.</p>
<% } else if (confirmando) { %>
<%= confirmar(request, 12, sel, false, "informePrescripcion") %>
<% } else {
	if (request.getAttribute("autorizacion") != null) { %>
<p>Petici&oacute;n guardada. <%= enlacePDF(request, 14, request.getAttribute("autorizacion"), "Imprimir la petici&oacute;n (PDF)") %></p>
<% }
	PersistenciaTtactmed per = new PersistenciaTtactmed();
	Vector actos = desplazado
		? per.obtenerRadiodiagnosticosNivelesDesplazadosTTACTMED_GPC(pag, busqueda, med)
		: per.obtenerRadiodiagnosticosNivelesTTACTMED_GPC(pag, t.getContrato(), t.getColectivo(), t.getPoliza(), busqueda, u.getTarifa(), med);
	String url = ctx + "/jsp/pac/diagnostico.jsp?x=5&amp;busqueda=" + html(busqueda);
%>
<form method="get" action="<%= ctx %>/jsp/pac/diagnostico.jsp"><input type="hidden" name="x" value="5">
Buscar prueba: <input name="busqueda" value="<%= html(busqueda) %>"> <input type="submit" value="Buscar"></form>
<form method="post" action="<%= ctx %>/jsp/pac/diagnostico.jsp">
<input type="hidden" name="x" value="5"><input type="hidden" name="paso" value="1">
<table border="1"><tr><th></th><th>Prueba</th><th>Descripci&oacute;n</th></tr>
<% for (Object o : actos) { Ttactmed a = (Ttactmed) o; %>
<tr><td><input type="checkbox" name="acto" value="<%= a.getActo() %>">
<input type="hidden" name="d<%= a.getActo() %>" value="<%= html(a.getDescripcion()) %>"></td>
<td><%= a.getActo() %></td><td><%= html(a.getDescripcion()) %></td></tr>
<% } %>
</table>
<%= paginas(url, per.getPaginacion()) %>
<p>Informe:<br><textarea name="informePrescripcion" rows="4" cols="80"></textarea></p>
<input type="submit" value="Pedir pruebas"></form>
<h3>Peticiones de radiodiagn&oacute;stico</h3>
<table border="1"><tr><th>Petici&oacute;n</th><th>Fecha</th><th>Informe</th><th></th></tr>
<% for (Object o : new PersistenciaTapresca().listado_peticiones_por_paciente(med, p, 0, 3)) { Tapresca a = (Tapresca) o; %>
<tr><td><%= a.getAutorizacion() %></td><td><%= a.getFecha() == null ? "" : fmt.format(a.getFecha()) %></td><td><%= html(a.getTexto()) %></td>
<td><%= enlacePDF(request, 14, a.getAutorizacionEncriptada(), "PDF") %></td></tr>
<% } %>
</table>
<h3>Exploraciones del paciente</h3>
<%
	Calendar desde = Calendar.getInstance();
	desde.add(Calendar.MONTH, -ParametrosConfiguracion.periodoRx);
	Vector rx = new PersistenciaVTaprescaTaclient().listado_rx_por_paciente("" + t.getColectivo(), "" + t.getPoliza(), "" + t.getBeneficiario(),
		new java.sql.Date(desde.getTimeInMillis()), med, 0);
%>
<table border="1"><tr><th>Fecha</th><th>Prueba</th><th>Prescriptor</th><th>NHC</th></tr>
<% for (Object o : rx) { Ttrayos r = (Ttrayos) o; %>
<tr><td><%= r.getFecha() == null ? "" : fmt.format(r.getFecha()) %></td><td><%= html(r.getPrueba()) %></td><td><%= html(r.getPrescriptor()) %></td><td><%= html(r.getNhc()) %></td></tr>
<% } %>
</table>
<% } %>
</body></html>
