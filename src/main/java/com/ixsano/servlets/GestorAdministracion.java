package com.ixsano.servlets;

import com.google.gson.Gson;
import com.ixsano.control.Constantes;
import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.control.PersistenciaTaconaut;
import com.ixsano.control.PersistenciaTamedico;
import com.ixsano.control.PersistenciaTanivelEspecialidadTanivelActo;
import com.ixsano.control.PersistenciaTareglog;
import com.ixsano.data.TanivelActo;
import com.ixsano.data.TanivelEspecialidad;
import com.ixsano.data.Usuario;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Vector;

public class GestorAdministracion extends HttpServlet implements Constantes {

	public void service(HttpServletRequest request,
	          HttpServletResponse response)
		throws IOException, ServletException {
		
		LogIxsano.logger.log(NivelLog.INFO,"GestorAdministracion.service().INI");
		
		/** Prohibir el cacheo de paginas en el navegador: se requiere tanto HTTP 1.0 ('Pragma') como HTTP 1.1 ('Cache-Control') */
		
		response.setHeader("Expires", "0"); 				// Proxies
		response.setHeader("Pragma","no-cache"); 			// HTTP 1.0
		response.setHeader("Cache-Control","no-cache"); 	// HTTP 1.1
		
		/* -*----------------------- Variables de sesion  --------------------------------*- */
		HttpSession sesion = request.getSession(true);
		
		/** Si la sesion es nueva o no tiene el usuario debe redirigirse a la pagina de login */
		if (sesion.isNew() || (sesion.getAttribute("USUARIO")==null)) {
			     LogIxsano.logger.log(NivelLog.DEBUG,"Sesi\ufffdn no iniciada redirigimos");
			     response.sendRedirect("../html/login.html");
		}		
		else {
			LogIxsano.logger.log(NivelLog.DEBUG,"Entrada aceptada al m\ufffddulo de Administraci\ufffdn");
			String opcion = request.getParameter("OPCION");
			evaluarOpcion(opcion, request, response, sesion);
		}

		LogIxsano.logger.log(NivelLog.INFO,"GestorAdministracion.service().FIN");   
		
	} // Fin de service()
	
	/**
	 *  Segun la opcion seleccionada por el usuario se realiza una accion en la aplicacion
	 *  o se redirige a la vista correspondiente.
	 * @param sOpcion		La opcion para elegir
	 * @param request		La llamada al servlet
	 * @param response		La respuesta que dar con la vista correspondiente
	 * @param sesion
	 * @throws IOException 
	 */
	private void evaluarOpcion(String sOpcion, HttpServletRequest request,HttpServletResponse response, HttpSession sesion) throws IOException {
		
		int nOpcion = 0;
		
		try {
			nOpcion = Integer.parseInt(sOpcion);
		}
		catch (NumberFormatException e) {
		}
		
		switch (nOpcion) {
		
			case OPC_ADM_USUARIO_LISTA:			/* Mostrar la lista de usuarios */
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Opci\ufffdn 'Usuarios' seleccionada");
	     		response.sendRedirect("../jsp/adm/lista_usuarios.jsp?x=0&pagina=1");
	     		break;		
			
			case OPC_ADM_USUARIO_DETALLE: 		/* Actualizar datos usuario */
				try {
		     		LogIxsano.logger.log(NivelLog.DEBUG,"Se actualiza la informacion del usuario seleccionado");
					actualizarDatosUsuario(request, response, sesion);
					
					response.sendRedirect("../jsp/adm/detalle_usuario.jsp?x="+request.getParameter("x")+"&medico="+request.getParameter("medico"));
				} 
				catch (ExcepcionIxsano ex) {
					LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: "
							+ ex.getMensaje());
					sesion.setAttribute("ERROR", "Error en la actualizacion de los datos del usuario."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");
				}
				catch (Exception ex) {
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
					sesion.setAttribute("ERROR", "Error en la actualizacion de los datos del usuario.");
					response.sendRedirect("../jsp/error.jsp");
				}
				break;
				
			case OPC_ADM_PASSWORD:			/* Mostrar pantalla para cambio de password */	
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Opci\ufffdn 'Password' seleccionada");
	     		response.sendRedirect("../jsp/med/password.jsp");
	     		break;				
				
			case OPC_ADM_ACT_AUTORIZACION: 		/* Actualizar autorizaciones */
				LogIxsano.logger.log(NivelLog.DEBUG,"Vamos a actualizar autorizacion");
				try {		
					if (actualizarAutorizacion(request, response, sesion)) {
						sesion.setAttribute("MENSAJE", "Actualizacion realizada correctamente");						
						response.sendRedirect("../jsp/adm/mto_taconaut.jsp?x="+request.getParameter("x"));
					}
					else throw new ExcepcionIxsano();
				} 
				catch (ExcepcionIxsano e) {
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + e);
					sesion.setAttribute("ERROR", "Error en la actualizacion de la autorizacion.");
					response.sendRedirect("../jsp/error.jsp");
				}
				break;				
					
			case OPC_ADM_GES_NIVELES_ESPE:			/* Mostrar pantalla para mantenimiento de niveles de las especialidades */	
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Obtener Niveles y Visibilidad de las especialidades");
	     		response.sendRedirect("../jsp/adm/mto_niveles.jsp?x=3&especialidad="+request.getParameter("hiddenEspecialidad")+"&especialidadSolicitada="+request.getParameter("hiddenEspecialidadSolicitada"));
	     		break;	
	     		
			case OPC_ADM_GES_ACT_VISIBILI:			/* Actualizar la visibilidad de los niveles de la especialidad */	
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Actualizar Visibilidad de los niveles");
	     		PersistenciaTanivelEspecialidadTanivelActo per = new PersistenciaTanivelEspecialidadTanivelActo();
				Vector v =new Vector();
				for (int i=0; i<3; i++) {
				    TanivelEspecialidad TanivEsp = new TanivelEspecialidad();
				    TanivEsp.setEspecialidad(Integer.parseInt(request.getParameter("hiddenEspe")));
				    TanivEsp.setNivel(Integer.parseInt(request.getParameter("hiddenNivel"+(i+1))));
				    TanivEsp.setVisibilidad(Integer.parseInt(request.getParameter("hiddenVisi"+(i+1))));
				    v.addElement(TanivEsp);
				 }
				if(per.ActualizarVisibilidad(v,Integer.parseInt(request.getParameter("hiddenEspeS")))){
				   LogIxsano.logger.log(NivelLog.DEBUG,"OK al actualizar la visibilidad de los niveles");
				   response.sendRedirect("../jsp/adm/mto_niveles.jsp?x=3");
				}else{
				   LogIxsano.logger.log(NivelLog.DEBUG,"Error al actualizar la visibilidad de los niveles");
				   sesion.setAttribute("ERROR", "Error al actualizar visibilidad de los niveles");
	     		   response.sendRedirect("../jsp/error.jsp");
				}
	     		break;	
	     		
			case OPC_ADM_GES_NIVELES_ACT:			/* Mostrar pantalla para mantenimiento de Actos de las especialidades */	
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Obtener Actos y niveles de las especialidades");
	     		response.sendRedirect("../jsp/adm/mto_actos.jsp?x=3&especialidad="+request.getParameter("hiddenEspecialidad")+"&pagina="+request.getParameter("pagina")+"&hiddenActo="+request.getParameter("hiddenActo"));
	     		break;
				
			case OPC_ADM_GES_ACT_NIVEL_ACTO:			/* Actualizar el nivel de los actos de la especialidad */	
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Actualizar Nivel de los actos");
	     		PersistenciaTanivelEspecialidadTanivelActo per2 = new PersistenciaTanivelEspecialidadTanivelActo();
				Vector v2 =new Vector();
				for (int i=0; i<Integer.parseInt(request.getParameter("nElementos")); i++) {
				    TanivelActo TanivAct = new TanivelActo();
				    TanivAct.setEspecialidad(Integer.parseInt(request.getParameter("hiddenEspe")));
				    TanivAct.setActo(Integer.parseInt(request.getParameter("hiddenActo"+(i+1))));
				    TanivAct.setNivel(Integer.parseInt(request.getParameter("hiddenNivel"+(i+1))));
				    v2.addElement(TanivAct);
				 }
				if(per2.ActualizarNivelActo(v2)){
				   LogIxsano.logger.log(NivelLog.DEBUG,"OK al actualizar el nivel de los actos");
				   response.sendRedirect("../jsp/adm/mto_actos.jsp?x=3&pagina=1");
				}else{
				   LogIxsano.logger.log(NivelLog.DEBUG,"Error al actualizar el nivel de los actos");
				   sesion.setAttribute("ERROR", "Error al actualizar el nivel de los actos");
				   response.sendRedirect("../jsp/error.jsp");
				}
	     		break;				
					
			case OPC_ADM_MOSTRAR_LOG: { // Visualizar log de ixsano 
	     		LogIxsano.logger.log(NivelLog.DEBUG,"Devuelve el log de Ixsano");
				String nLineas = request.getParameter("NLINEAS");
				Integer intSiguiente = 0;
				Integer intAnterior = 0;
				Integer intlini = 0;
				
				if (request.getParameter("siguiente") != null && !request.getParameter("siguiente").isEmpty()){
					intSiguiente = Integer.parseInt(request.getParameter("siguiente"));
				}
								
					if (request.getParameter("anterior") != null && !request.getParameter("anterior").isEmpty()){
						intAnterior = Integer.parseInt(request.getParameter("anterior"));
					}
				
				if (request.getParameter("lini") != null && !request.getParameter("lini").isEmpty()){
					intlini = Integer.parseInt(request.getParameter("lini"));
				}
			
			
	            String log = "";
	            log = mostrarLogTabla(ParametrosConfiguracion.log_fichero_visor, Integer.parseInt(nLineas),intAnterior, intSiguiente, intlini);
	            
	            response.setContentType("text/html");
	            PrintWriter out = response.getWriter();
	            out.println(log);
	            out.close();

				} break;	
				
			default:		/* Mostrar la lista de usuarios por defecto (opcion erronea)*/	
	     		response.sendRedirect("../jsp/adm/lista_usuarios.jsp?x=0");
	     		break;						
		}		
		
	} // Fin de evaluarOpcion()
	
	public String mostrarLogTabla(String archivo, int maxLinMostradas, Integer intAnterior, Integer intSiguiente, Integer intlini) throws FileNotFoundException, IOException {
		String tabla = "";

		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);

		String linea = null;
		int numLin = 0;
		int linInicial = 0;
		int lineaFinal = 0;

		String strFecha = "";
		String strHora = "";
		String strTipo = "";
		String strLog = "";
		String estilo = "";

		while ((linea = br.readLine()) != null) {
			numLin++; // Numero de lineas que tiene el fichero
		}
		br.close();
		int totalLineas = numLin;

		LogIxsano.logger.log(NivelLog.DEBUG, "N\ufffdmero l\ufffdneas fichero: "+ numLin);
		LogIxsano.logger.log(NivelLog.DEBUG, "N\ufffdmero m\ufffdximo de lines a mostrar: "+ maxLinMostradas);

		linInicial = numLin - maxLinMostradas; // Linea en la que se imprimira en la tabla
				
		if(intAnterior == 1 || intSiguiente == 1){
			linInicial = intlini;
		} 
		if (linInicial < 0) {
			linInicial = 0;
		}
			lineaFinal = linInicial + maxLinMostradas; 
		
		
		LogIxsano.logger.log(NivelLog.DEBUG, "Linea Inicial: "+ linInicial);

		FileReader fr2 = new FileReader(archivo);
		BufferedReader br2 = new BufferedReader(fr2);

		numLin = 0;

		tabla += "<a class=\"enlace\" href=\""+ParametrosConfiguracion.log_url_visor+"/servlet/GestorAdministracion?OPCION=9&NLINEAS="+maxLinMostradas+"&anterior=1&lini=1\">Principio</a>";
		tabla += "<a class=\"enlace\" href=\""+ParametrosConfiguracion.log_url_visor+"/servlet/GestorAdministracion?OPCION=9&NLINEAS="+maxLinMostradas+"&anterior=1&lini="+(linInicial - maxLinMostradas)+"\">Anterior</a>";			
		tabla += "<a class=\"enlace\" href=\""+ParametrosConfiguracion.log_url_visor+"/servlet/GestorAdministracion?OPCION=9&NLINEAS="+maxLinMostradas+"&siguiente=1&lini="+(linInicial + maxLinMostradas)+"\">Siguiente</a>";		
		tabla += "<a class=\"enlace\" href=\""+ParametrosConfiguracion.log_url_visor+"/servlet/GestorAdministracion?OPCION=9&NLINEAS="+maxLinMostradas+"&siguiente=1&lini="+(totalLineas - maxLinMostradas)+"\">Final</a>";		
		tabla += "<p>&nbsp;</p>";			

		// ---------------- Inicio tabla --------------------------------
		tabla += "<table style=\"width:100%\">";
		tabla += "<tr><td align=\"center\" class=\"cabeceraTabla\">Linea</td><td align=\"center\" class=\"cabeceraTabla\">Fecha</td><td align=\"center\" class=\"cabeceraTabla\">Hora</td><td align=\"center\" class=\"cabeceraTabla\">Tipo</td><td align=\"center\" class=\"cabeceraTabla\">Log</td></tr>";
		
		while ((linea = br2.readLine()) != null) { // Leer linea a linea
			if ((numLin >= linInicial && numLin < lineaFinal ) || linInicial < 0) {
					
				if (linea.length() >= 30) {
					strFecha = linea.substring(0, 10); 	// Obtiene desde el caracter 0 al 10
					strHora = linea.substring(11, 23); 	// Obtiene desde el caracter 11 al 23
					strTipo = linea.substring(24, 29);	// Obtiene desde el caracter 24 al 29
					strLog = linea.substring(30); 		// Obtiene desde el caracter 30 hasta el final				
				} 		
				else {
					strFecha = "";
					strHora = "";
					strTipo = "";
					strLog = "";				
				}
					
				if ((numLin%2) == 0){
					estilo = "filaB";
				}
				else { 
					estilo = "filaA";
				}

				if (strTipo.trim().compareTo("ERROR") == 0) {
					estilo = "filaError";
				}
							
				tabla += "<tr>";
				tabla += "<td class=\""+estilo+"\" align=\"center\">"+ numLin +"</td>";
				tabla += "<td class=\""+estilo+"\" align=\"center\">"+ escaparHtml(strFecha) + "</td>";
				tabla += "<td class=\""+estilo+"\" align=\"center\">" + escaparHtml(strHora) +"</td>";
				tabla += "<td class=\""+estilo+"\" align=\"center\">" + escaparHtml(strTipo) +"</td>";
				tabla += "<td class=\""+estilo+"\" align=\"left\">" + escaparHtml(strLog) + "</td>";
				tabla += "</tr>";
				} // Fin If
					
			numLin++;
		} // Fin While
		br2.close();

		tabla += "</table>";
		// ---------------- Fin tabla --------------------------------		
		        
		tabla += "<p>&nbsp;</p>";			
		tabla += "<a class=\"enlace\" href=\""+ParametrosConfiguracion.log_url_visor+"/servlet/GestorAdministracion?OPCION=9&NLINEAS="+maxLinMostradas+"&anterior=1&lini="+(linInicial - maxLinMostradas)+"\">Anterior</a>";			
		tabla += "<a class=\"enlace\" href=\""+ParametrosConfiguracion.log_url_visor+"/servlet/GestorAdministracion?OPCION=9&NLINEAS="+maxLinMostradas+"&siguiente=1&lini="+(linInicial + maxLinMostradas)+"\">Siguiente</a>";
		
		tabla += "<style>";
		tabla += "body{background-color:rgb(228, 228, 228);}";
		tabla += ".cabeceraTabla{background-color:grey;color:white;font-weight:bold;}";		
		tabla += ".filaA{background-color:white;}";
		tabla += ".filaB{background-color:#EBEBEB;}";
		tabla += ".filaError{background-color:#F07777;}";
		tabla += ".filaB:hover, .filaA:hover{background-color:#FFE7E7;}";
		tabla += ".enlace{text-decoration: none;color: white;font-weight: bold;border: 1px solid !important;background-color: rgb(198, 0, 0);padding: 3px;}";
		tabla += ".enlace:hover {background-color:red;color:white;}";
		tabla += "</style>";
		
	return tabla;
    } // Fin metodo mostrarLogTabla()	

	/**
	 * Escapa los caracteres especiales de HTML del texto del log antes de incluirlo en la tabla
	 */
	private static String escaparHtml(String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	public String mostrarLogJson(String archivo, int maxLinMostradas) throws FileNotFoundException, IOException {
		Gson gson = new Gson();

		FileReader fr = new FileReader(archivo);
		BufferedReader br = new BufferedReader(fr);

		String linea = null;
		int numLin = 0;
		int linInicial = 0;
		while ((linea = br.readLine()) != null) {
			numLin++; // numero de lineas que tiene el fichero
		}
		br.close();

		LogIxsano.logger.log(NivelLog.DEBUG, "N\ufffdmero l\ufffdneas fichero: "+ numLin);
		LogIxsano.logger.log(NivelLog.DEBUG, "N\ufffdmero m\ufffdximo de lines a mostrar: "+ maxLinMostradas);

		linInicial = numLin - maxLinMostradas; // Primera linea que se devuelve
		LogIxsano.logger.log(NivelLog.DEBUG, "Linea Inicial: "+ linInicial);

		FileReader fr2 = new FileReader(archivo);
		BufferedReader br2 = new BufferedReader(fr2);

		numLin = 0;
		
		Collection colLineas = new ArrayList(); 		

		while ((linea = br2.readLine()) != null) { // Leer linea a linea
		    if (numLin >= linInicial || linInicial < 0) {
				colLineas.add(numLin); // Añadir número linea				
				colLineas.add(linea); // Añadir toda la linea
			} // Fin If
		numLin++;
		}
		
		String json = gson.toJson(colLineas);

		br2.close();

		return json;
	} // Fin metodo mostrarLogJson()	
	
	private TanivelEspecialidad MostrarNivelesEspe(HttpServletRequest request, HttpServletResponse response, HttpSession sesion)
			throws ExcepcionIxsano {
			TanivelEspecialidad resultado = null;
			PersistenciaTanivelEspecialidadTanivelActo pernivelespe = new PersistenciaTanivelEspecialidadTanivelActo();
			return resultado;
	}
	
	/**
	 * Se captura la informacion de la vista y se actualiza la autorizacion, en caso de que no tenga la autorizacion una tarjeta entonces se le asigna una
	 */
	private boolean actualizarAutorizacion(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano {
		boolean resultado = false;
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Vamos a actualizar la autorizacion: "+request.getParameter("num_aut")+", con la cantidad "+request.getParameter("cantidad"));
		
		PersistenciaTaconaut pertacon = new PersistenciaTaconaut();
		
		long autorizacion = Long.parseLong(request.getParameter("num_aut"));
		int acto = Integer.parseInt(request.getParameter("acto"));
		int especialidad = Integer.parseInt(request.getParameter("especialidad"));
		int cantidad = Integer.parseInt(request.getParameter("cantidad"));		//actualizar cantidad
		
		if (pertacon.AutorizacionSinTarjeta(autorizacion)) {
			String tarjeta = pertacon.ObtenerTarjeta(autorizacion);															// obtener la tarjeta de la cual es duenia
			resultado = pertacon.ActualizarCantidadTarjetaAutorizacionADM(autorizacion, acto, especialidad, cantidad,tarjeta);
		}			
		else {
			resultado = pertacon.ActualizarCantidadAutorizacionADM(autorizacion,acto,especialidad,cantidad);
		}
		
		return resultado;
	} // Fin de actualizarAutorizacion()	
	
	/**
	 * Actualiza los datos del usuario que se ha seleccionado previamente
	 * @param request
	 * @param response
	 * @param sesion
	 * @throws ExcepcionIxsano
	 */
	private void actualizarDatosUsuario(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano {
		
		Object[] aValores = null;
		Object[] aCondiciones = null;
		StringBuffer strSql = new StringBuffer();				
		Object nMedico = null;
		Object valor = null;
		Object valorPassword = null;
		boolean haAccedido = false;
		SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
		Calendar calCaducidad = Calendar.getInstance();
		int intMedicoConectado =((Usuario) sesion.getAttribute("USUARIO")).getMedico();
		Timestamp tsFechaUltimoAcceso = ((Usuario) sesion.getAttribute("USUARIO")).getFechaUltAcceso();
		
		try {				
			nMedico = request.getParameter("medico");					// Almacenar el valor de la clave primaria del medico
			
			if(request.getParameter("fecha_ult_acceso") != null && request.getParameter("fecha_ult_acceso").trim().compareTo("") != 0){
				haAccedido = true;
			}			
			
			/* Si el usuario ya ha accedido el password se guarda encriptado */
			if ((request.getParameter("valor_password") != null) && (request.getParameter("valor_password").trim().compareTo("") != 0)) {				
				aValores = new Object[3];	
				
				if (haAccedido){
				   valorPassword = Utilidades.encripta(request.getParameter("valor_password"),(String)nMedico);
				}else{
				   valorPassword = request.getParameter("valor_password");
				}
				strSql.append(", PASSWORD = ?");				
			}			
			else
				aValores = new Object[3];								
				
				valor = sdf.parse(request.getParameter("valor_fecha_modif_clave"));				// Fecha de modificacion de la clave recibida
				calCaducidad.setTime((Date)valor);												// Le coloco la fecha al calendario
				calCaducidad.add(Calendar.DAY_OF_MONTH, -ParametrosConfiguracion.diasCaducidad);// le resto el periodo de caducidad
				strSql.insert(0, ", FECHA_MODIF_CLAVE = ?");
				aValores[2] = new java.sql.Date(calCaducidad.getTime().getTime());				// Meto en el vector la fecha menos el periodo de caducidad
				
				/* valor_bloqueo_clave -> Si lo requiere o no caduca password */			
				valor = request.getParameter("valor_bloqueo_clave");			
				if (valor.equals("N")) {		// No lo requiere
					strSql.insert(0, " BLOQUEO_CLAVE = ?");
					strSql.insert(0, "FECHA_ULT_ACCESO = ?,");
					aValores[0] = "";				// FECHA_ULT_ACCESO vacia
					aValores[1] = valor;			// Valor de BLOQUEO_CLAVE
				}			
				else {						// Lo requiere
					aValores = new Object [2];
					strSql.insert(0, " BLOQUEO_CLAVE = ?");
					aValores[1] = new java.sql.Date(calCaducidad.getTime().getTime());			// Meto en el vector la fecha menos el periodo de caducidad (Cuando caduca el password)
					aValores[0] = valor;		// Requiere bloqueo_clave
				}
			
				strSql.insert(0, "UPDATE TAMEDICO SET ");
				
				if (valorPassword != null) {
					aValores = Arrays.copyOf(aValores, aValores.length + 1);
					aValores[aValores.length - 1] = valorPassword;
				} else {
					strSql.append(" , PASSWORD='123'");
				}
				strSql.append(" WHERE MEDICO = ? ");
				aCondiciones = new Object[1];
				aCondiciones[0] = nMedico;					// Actualiza para ese medico 
				
				/* Bloque transaccional  */
				Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();		// Se conecta al dataStore
				ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
				try {
					PersistenciaTamedico perTamedico = new PersistenciaTamedico();	
										
					LogIxsano.logger.log(NivelLog.DEBUG,"--- La sql es esta: "+strSql.toString()+"<<");
					
					/* Actualizar tabla TAMEDICO */
					perTamedico.modificarMedico(strSql.toString(), aValores, aCondiciones);
					
					/* Insertar sentencia Update en Tareglog */
					PersistenciaTareglog perTareglog = new PersistenciaTareglog();
					
					/* Obtener correlativo medico */
					int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedicoConectado,tsFechaUltimoAcceso);
					
					/* Inserto el log con el ultimo valor correlativo */					
					perTareglog.insertarLog( intMedicoConectado, tsFechaUltimoAcceso,
											Calendar.getInstance(), intUltimoValorCorrelativo+1,
											"TAMEDICO", Utilidades.obtenerSentenciaSQL(strSql, aValores, aCondiciones), "", conexion);		

					ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
				} 
				catch (ExcepcionIxsano ex) {
					ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
					LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: "+ ex.getMensaje());
					throw ex;
				} 
				catch (Exception ex) {
					ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
					throw new ExcepcionIxsano(ex.getMessage());
				} 
				finally {
					ParametrosConfiguracion.dataStore.liberarConexion(conexion);				
				}	
				/* Fin del bloque transaccional  */							
			
			/*-*----------------- Fin de la actualizacion de los Datos Usuario ------------------*-*/			
		} 
		catch (ExcepcionIxsano ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: "+ ex.getMensaje());
			throw ex;
		} 
		catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	} // Fin del metodo actualizarDatosUsuario()
	
} // Fin Clase
