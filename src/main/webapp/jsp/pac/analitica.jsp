<%@ page contentType="text/html; charset=UTF-8" import="java.util.*,com.ixsano.control.*,com.ixsano.data.*" %>
<%@ include file="/WEB-INF/listas.jspf" %>
<html><head><title>Anal&iacute;tica</title></head><body>
<%@ include file="/jsp/pac/cabecera_paciente.jsp" %>
<h2>Petici&oacute;n de anal&iacute;tica</h2>
<% if (p == null) { %>
<p>No hay paciente: <a href="<%= ctx %>/jsp/pac/gestor.jsp">pase la tarjeta</a>.</p>
<% } else {
	PersistenciaTtactmed per = new PersistenciaTtactmed();
	String faltan = "";
	if (confirmando && valor(request, "justificacionPrescripcion").trim().length() == 0) {
		// Las pruebas de un nivel con visibilidad 2 solo se piden con justificacion
		Vector conJustificacion = desplazado
			? per.obtenerAnalisisNivelesDesplazadosJustificacionTTACTMED_GPC(0, "", med)
			: per.obtenerAnalisisNivelesJustificacionTTACTMED_GPC(0, t.getContrato(), t.getColectivo(), t.getPoliza(), "", u.getTarifa(), med);
		List<String> marcadas = Arrays.asList(sel);
		for (Object o : conJustificacion) {
			Ttactmed a = (Ttactmed) o;
			if (marcadas.contains("" + a.getActo())) faltan += " " + a.getDescripcion();
		}
	}
	if (confirmando && faltan.length() == 0) { %>
<%= confirmar(request, 14, sel, false, "modifiAuto", "informePrescripcion", "justificacionPrescripcion") %>
<% } else {
	if (faltan.length() > 0) { %><p><b>Estas pruebas necesitan una justificaci&oacute;n:<%= html(faltan) %></b></p><% }
	if (request.getAttribute("autorizacion") != null) { %>
<p>Petici&oacute;n guardada. <%= enlacePDF(request, 4, request.getAttribute("autorizacion"), "Imprimir la petici&oacute;n (PDF)") %></p>
<% }
	String modifiAuto = valor(request, "modifiAuto");
	Set<Integer> marcados = new HashSet<Integer>();
	if (modifiAuto.length() > 0) {
		for (Object o : new PersistenciaTapresca().obtenerDatosAutorizacion(Long.parseLong(modifiAuto))) marcados.add(((Tapresca) o).getActo());
	}
	Vector actos = desplazado
		? per.obtenerAnalisisNivelesDesplazadosTTACTMED_GPC(pag, busqueda.toUpperCase(), med)
		: per.obtenerAnalisisNivelesTTACTMED_GPC(pag, t.getContrato(), t.getColectivo(), t.getPoliza(), busqueda.toUpperCase(), u.getTarifa(), med);
	String url = ctx + "/jsp/pac/analitica.jsp?x=4&amp;modifiAuto=" + modifiAuto + "&amp;busqueda=" + html(busqueda);
%>
<form method="get" action="<%= ctx %>/jsp/pac/analitica.jsp"><input type="hidden" name="x" value="4">
<input type="hidden" name="modifiAuto" value="<%= html(modifiAuto) %>">
Buscar prueba: <input name="busqueda" value="<%= html(busqueda) %>"> <input type="submit" value="Buscar"></form>
<form method="post" action="<%= ctx %>/jsp/pac/analitica.jsp">
<input type="hidden" name="x" value="4"><input type="hidden" name="paso" value="1">
<input type="hidden" name="modifiAuto" value="<%= html(modifiAuto) %>">
<% if (modifiAuto.length() > 0) { %><p>Modificando la petici&oacute;n <%= html(modifiAuto) %></p><% } %>
<table border="1"><tr><th></th><th>Prueba</th><th>Descripci&oacute;n</th><th></th></tr>
<% for (Object o : actos) { Ttactmed a = (Ttactmed) o; %>
<tr><td><input type="checkbox" name="acto" value="<%= a.getActo() %>"<%= marcados.contains(a.getActo()) ? " checked" : "" %>>
<input type="hidden" name="d<%= a.getActo() %>" value="<%= html(a.getDescripcion()) %>"></td>
<td><%= a.getActo() %></td><td><%= html(a.getDescripcion()) %></td><td><%= a.getVisibilidad() == 2 ? "necesita justificaci&oacute;n" : "" %></td></tr>
<% } %>
</table>
<%= paginas(url, per.getPaginacion()) %>
<p>Informe:<br><textarea name="informePrescripcion" rows="4" cols="80"></textarea></p>
<p>Justificaci&oacute;n:<br><textarea name="justificacionPrescripcion" rows="2" cols="80"></textarea></p>
<input type="submit" value="Pedir anal&iacute;tica"></form>
<h3>Anal&iacute;ticas del paciente</h3>
<%
	Calendar desde = Calendar.getInstance();
	desde.add(Calendar.MONTH, -ParametrosConfiguracion.periodoAnalisis);
	PersistenciaVTaprescaTamedico his = new PersistenciaVTaprescaTamedico();
	Vector historia = his.listado_analiticas_por_paciente("" + t.getColectivo(), "" + t.getPoliza(), "" + t.getBeneficiario(),
		new java.sql.Date(desde.getTimeInMillis()), p, med, 0);
%>
<table border="1"><tr><th>Fecha</th><th>Petici&oacute;n</th><th>Prescriptor</th><th>Extracci&oacute;n</th><th></th></tr>
<% for (Object o : historia) { VTaresanaTamedico v = (VTaresanaTamedico) o; %>
<tr><td><%= v.getFecha() == null ? "" : fmt.format(v.getFecha()) %></td><td><%= v.getAutorizacion() %></td>
<td><%= html(v.getNombre()) %> <%= html(v.getApellidos()) %></td><td><%= v.getExtraccion() %></td>
<td><form method="post" action="<%= ctx %>/servlet/resultados_analisis">
<input type="hidden" name="requestID" value="<%= html("0".equals(v.getIgualada()) ? v.getAutorizacionEncriptada() : v.getIgualadaEncriptada()) %>">
<input type="submit" value="Resultado"></form>
<% if (!v.isPeticionConGuion()) { %><a href="<%= ctx %>/jsp/pac/analitica.jsp?x=4&amp;modifiAuto=<%= v.getAutorizacion() %>">Modificar</a><% } %></td></tr>
<% } %>
</table>
<% } } %>
</body></html>
