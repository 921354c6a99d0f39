<%-- Menu comun de las paginas de medicos y pacientes (include estatico): titulares de noticias y opciones segun PERFIL. Solo ASCII. --%>
<%
	String menuCtx = request.getContextPath();
	String menuPerfil = (String) session.getAttribute("PERFIL");
	if (menuPerfil == null) menuPerfil = "";
	com.ixsano.data.Usuario menuUsuario = (com.ixsano.data.Usuario) session.getAttribute("USUARIO");
	java.util.Vector menuTitulares = new com.ixsano.control.PersistenciaTanoticias().obtener_noticias_cabecera();
	java.text.SimpleDateFormat menuFormato = new java.text.SimpleDateFormat("dd/MM/yyyy");
%>
<table width="100%" border="0" cellpadding="4" bgcolor="#CCDDEE">
<tr><td><b>IXSANO</b> - Intranet de m&eacute;dicos</td>
<td align="right"><%= menuUsuario != null ? menuUsuario.getMedico() + " " + menuUsuario.getNombre() : "" %>
 | <a href="<%= menuCtx %>/servlet/Logout">Salir</a></td></tr>
<% for (int menuI = 0; menuI < menuTitulares.size(); menuI++) {
	com.ixsano.data.Tanoticias menuT = (com.ixsano.data.Tanoticias) menuTitulares.elementAt(menuI); %>
<tr><td colspan="2" bgcolor="#FFFFCC"><%= menuT.getFecha() != null ? menuFormato.format(menuT.getFecha()) : "" %> <%= menuT.getNoticia() %></td></tr>
<% } %>
</table>
<p>
<% if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ADMINISTRADOR)) { %>
<a href="<%= menuCtx %>/servlet/GestorAdministracion?OPCION=1">Administraci&oacute;n</a> |
<% } %>
<a href="<%= menuCtx %>/jsp/med/noticias.jsp?x=19&amp;pagina=1">Noticias</a> |
<a href="<%= menuCtx %>/servlet/GestorPacientes?OPCION=0">Paciente</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=1">Datos de cabecera</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=2">Cambio de clave</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=3">Actos</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=4">Liquidaciones</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=5">Pacientes del mes</a> |
<a href="<%= menuCtx %>/jsp/med/detallePacientes.jsp?x=6&amp;pagina=1">Detalle de pacientes</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=6">IRPF</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=7">Medicamentos</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=8">Prescripciones</a> |
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=9">An&aacute;lisis</a> |
<% if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_CABECERA)) { %>
<a href="<%= menuCtx %>/servlet/GestorMedicos?OPCION=10">Igualados</a> |
<% } %>
<% if (menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_ANALISTA) || menuPerfil.equals(com.ixsano.control.Constantes.PERFIL_RADIOLOGO)) { %>
<a href="<%= menuCtx %>/jsp/med/peticiones_capturadas.jsp?x=17&amp;pagina=1">Peticiones capturadas</a> |
<% } %>
<a href="<%= menuCtx %>/jsp/med/historico_volantes.jsp?x=14">Volantes</a> |
<a href="<%= menuCtx %>/jsp/med/incidencia.jsp?x=20">Incidencias</a>
</p>
<hr>
