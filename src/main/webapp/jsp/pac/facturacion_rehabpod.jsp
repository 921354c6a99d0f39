<%@ page contentType="text/html; charset=UTF-8" import="java.util.Vector,com.ixsano.control.*,com.ixsano.data.*" %>
<%@ include file="/WEB-INF/jspf/util.jspf" %>
<html><head><title>Facturaci&oacute;n de sesiones</title></head><body>
<%@ include file="/jsp/pac/cabecera_paciente.jsp" %>
<%
	if (cabPaciente == null) {
%><p>No hay paciente. <a href="<%= menuCtx %>/jsp/pac/gestor.jsp">Pasar tarjeta</a></p></body></html><%
		return;
	}
	Tarjeta t = cabPaciente.getTarjeta();
	int med = menuUsuario.getMedico();
	int esp = menuUsuario.getEspecialidad();
	int pag = request.getParameter("pagina") == null ? 1 : Integer.parseInt(request.getParameter("pagina"));
	String busquedaAut = request.getParameter("busquedaAut") == null ? "" : request.getParameter("busquedaAut");
	String tarjetaAut = t.getTarjeta() == 0 ? t.getTarjetaDesplazado() : String.valueOf(t.getTarjeta());
	PersistenciaTaconaut perTac = new PersistenciaTaconaut();
	PersistenciaTtactmed perActos = new PersistenciaTtactmed();
	Vector<Long> auts = perTac.AutorizacionesActivas(esp, tarjetaAut);
	if (!busquedaAut.equals("")) {
		long ultima = perTac.ultimaAutorizacion(esp, tarjetaAut, busquedaAut);
		auts = new Vector<Long>();
		if (ultima > 0) auts.addElement(ultima);
		else {
%><p>No se encuentra la autorizaci&oacute;n <%= busquedaAut %> entre las del paciente.</p><%
		}
	}
	Vector actos = auts.size() > 0 ? perActos.listadoActosAutorizadosPorAutorizacion(esp, auts, pag) : new Vector();
	Paginacion pagActos = perActos.getPaginacion();
	if ("21".equals(request.getParameter("OPCION")) && session.getAttribute("RESULTADO") != null) {
%><p><b><%= session.getAttribute("RESULTADO") %></b></p><%
	}
%>
<h3>Autorizaciones activas: <%= auts %></h3>
<form method="get" action="<%= menuCtx %>/jsp/pac/facturacion_rehabpod.jsp">
<input type="hidden" name="x" value="1"><input type="hidden" name="pagina" value="1">
Autorizaci&oacute;n: <input type="text" name="busquedaAut" value="<%= busquedaAut %>"> <input type="submit" value="Buscar">
</form>
<table border="1" cellpadding="3">
<tr><th>Autorizaci&oacute;n</th><th>Acto</th><th>Descripci&oacute;n</th><th>Sesiones pendientes</th><th>Informe</th><th>Sesiones facturadas</th><th></th></tr>
<% for (int i = 0; i < actos.size(); i++) {
	Ttactmed a = (Ttactmed) actos.elementAt(i);
	int medAut = menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ATS) ? perTac.ObtenerMedico(a.getActo(), esp, tarjetaAut, auts) : med;
	long aut = perTac.ObtenerAutorizacionPorActo(a.getActo(), esp, medAut, tarjetaAut, auts);
	boolean curaFinalizada = ParametrosConfiguracion.actos_ats_curas.contains(String.valueOf(a.getActo()))
			&& perTac.esCuraFinalizada(aut, esp, medAut, a.getActo(), tarjetaAut);
	Vector movs = new PersistenciaTamovext().ObtenerMovimientosAutorizacion(aut); %>
<tr><td><%= aut %></td><td><%= a.getActo() %></td><td><%= a.getDescripcion() %></td>
<td><%= perTac.ObtenerSesionesPendientes(aut, medAut, a.getActo()) %></td><td><%= perTac.ObtenerInforme(aut) %></td>
<td><% for (int j = 0; j < movs.size(); j++) { Tamovext m = (Tamovext) movs.elementAt(j); %><%= m.getFecha() %> (<%= m.getActo() %>, <%= m.getPrecio() %>)<br><% } %></td>
<td><% if (curaFinalizada) { %>Cura finalizada<% } else { %><form method="post" action="<%= menuCtx %>/servlet/GestorPacientes">
<input type="hidden" name="OPCION" value="21">
<input type="hidden" name="autorizacion" value="<%= aut %>">
<input type="hidden" name="listaCodigoElementosPrescripcion" value="&#172;<%= a.getActo() %>&#172;">
<input type="submit" value="Facturar sesi&oacute;n"></form><% } %></td></tr>
<% } %>
</table>
<%= paginas(menuCtx + "/jsp/pac/facturacion_rehabpod.jsp?x=1", pagActos) %>
</body></html>
