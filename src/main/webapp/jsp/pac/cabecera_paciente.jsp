<%-- Cabecera de las paginas de paciente (include estatico): menu comun, datos del paciente y sus opciones segun PERFIL. Solo ASCII. --%>
<%@ include file="/jsp/menu.jsp" %>
<%
	com.ixsano.data.Paciente cabPaciente = (com.ixsano.data.Paciente) session.getAttribute("PACIENTE");
	if (cabPaciente != null) {
		com.ixsano.data.Tarjeta cabTarjeta = cabPaciente.getTarjeta();
		boolean cabDesplazado = cabTarjeta.getTarjeta() == 0;
%>
<table width="100%" border="1" cellpadding="3">
<tr><td><b>Paciente:</b> <%= cabPaciente.getNombre() %></td>
<td><b>Col-Pol-Ord:</b> <%= cabTarjeta.getColectivo() %>-<%= cabTarjeta.getPoliza() %>-<%= cabTarjeta.getBeneficiario() %></td>
<td><b>Tarjeta:</b> <%= cabDesplazado ? cabTarjeta.getTarjetaDesplazado() : String.valueOf(cabTarjeta.getTarjeta()) %></td>
<td><b>Edad:</b> <%= cabPaciente.getEdad() %> <b>Sexo:</b> <%= cabPaciente.getSexo() %></td></tr>
</table>
<p>
<% if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ANALISTA)) { %>
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=8">Analista</a> |
<% } else if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_RADIOLOGO)) { %>
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=35">Radi&oacute;logo</a> |
<% } else if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ODONTOLOGIA)) { %>
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=28">Facturaci&oacute;n</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=31">Estomatolog&iacute;a</a> |
<% } else if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_REHABPOD) || menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ATS)) { %>
<a href="<%= menuCtx %>/jsp/pac/facturacion_rehabpod.jsp?x=1&amp;pagina=1">Facturaci&oacute;n</a> |
<% } else if (cabDesplazado) { %>
<a href="<%= menuCtx %>/jsp/pac/facturacion_chipcard.jsp?x=0&amp;pagina=1">Facturaci&oacute;n</a> |
<% } else { %>
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=1">Facturaci&oacute;n</a> |
<% } %>
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=2">Autorizaci&oacute;n</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=3">Anal&iacute;tica</a> |
<a href="<%= menuCtx %>/jsp/pac/anatomia.jsp?x=6&amp;pagina=1">Anatom&iacute;a patol&oacute;gica</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=4">Diagn&oacute;stico</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=5">Otras especialidades</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=6">Recetas</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=7">Historia</a> |
<a href="<%= menuCtx %>/jsp/pac/ats.jsp?x=13&amp;pagina=1">ATS</a> |
<a href="<%= menuCtx %>/jsp/pac/volante_medico.jsp?x=12">Volante</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=0">Otro paciente</a>
</p>
<hr>
<% } %>
