<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixsano.control.*,com.ixsano.data.*" %>
<%@ include file="/WEB-INF/listas.jspf" %>
<html><head><title>Radi&oacute;logo</title></head><body>
<%@ include file="/jsp/pac/cabecera_paciente.jsp" %>
<h2>Peticiones de radiodiagn&oacute;stico del paciente</h2>
<% if ("1".equals(request.getParameter("respuesta"))) { %><p><b>Petici&oacute;n aceptada.</b></p><% } %>
<% if ("2".equals(request.getParameter("respuesta"))) { %><p><b>La petici&oacute;n tiene pruebas sin precio en su tarifa: no se ha aceptado.</b></p><% } %>
<% if (p == null) { %>
<p>No hay paciente: <a href="<%= ctx %>/jsp/pac/gestor.jsp">pase la tarjeta</a>.</p>
<% } else {
	PersistenciaTapresca per = new PersistenciaTapresca();
	Vector peticiones = per.obtenerPeticiones(0, (int) t.getColectivo(), t.getPoliza(), t.getBeneficiario(), pag);
	PersistenciaTaresana taresana = new PersistenciaTaresana();
%>
<table border="1"><tr><th>Petici&oacute;n</th><th>Prescriptor</th><th>Pruebas</th><th></th></tr>
<% for (Object o : peticiones) {
	long aut = ((Integer) o).longValue();
	Vector pruebas = new PersistenciaVTaprescaTtactmed().obtenerPrescripcionAnalisis(aut, t.getColectivo(), t.getPoliza(), t.getBeneficiario(), ParametrosConfiguracion.radiodiagnostico, 0, med);
	if (pruebas.isEmpty()) continue;
	Vector prescriptor = new PersistenciaVTaprescaTamedico().listado_autorizaciones_por_medico(aut, 0); %>
<tr><td><%= aut %></td>
<td><% if (!prescriptor.isEmpty()) { VTaresanaTamedico v = (VTaresanaTamedico) prescriptor.get(0); %><%= html(v.getNombre()) %> <%= html(v.getApellidos()) %><% } %></td><td>
<% for (Object o2 : pruebas) { VTapresca_Ttactmed a = (VTapresca_Ttactmed) o2; %>
<%= a.getActo() %> <%= html(a.getDescripcionActoMedico()) %><br>
<% } %></td><td>
<% if (taresana.peticionCapturada(aut)) { %>Aceptada<% } else { %>
<form method="post" action="<%= ctx %>/servlet/GestorPacientes"><input type="hidden" name="OPCION" value="36">
<input type="hidden" name="autorizacion" value="<%= aut %>"><input type="submit" value="Aceptar"></form>
<% } %></td></tr>
<% } %>
</table>
<%= paginas(ctx + "/jsp/pac/radiologo.jsp?x=11", per.getPaginacion()) %>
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
