/*
 * Runs the doctors' area of the web application. `service` accepts a request only when a session
 * already existed and holds `USUARIO`. It then hands the numeric `OPCION` parameter to
 * `evaluarOpcion`, which either redirects to a JSP page or runs an action first and then
 * redirects. The actions update the doctor's `TAMEDICO` row, check and change passwords, write
 * audit rows to `TAREGLOG`, build PDF files with iText, send mail and insert captured requests
 * into `TAPECAP`. The session is the shared state: `USUARIO` and `PERFIL` are read, and `MSG`,
 * `ERROR` and `ENC` are written for the target pages to show.
 */
package com.ixsano.servlets;

import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixsano.control.Constantes;
import com.ixsano.control.JavaMail;
import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.control.PersistenciaTadremed;
import com.ixsano.control.PersistenciaTamedico;
import com.ixsano.control.PersistenciaTapecap;
import com.ixsano.control.PersistenciaTareglog;
import com.ixsano.control.PersistenciaUsuario;
import com.ixsano.data.Tadremed;
import com.ixsano.data.Tamedico;
import com.ixsano.data.Tapecap;
import com.ixsano.data.Usuario;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.DES;
import com.ixsano.util.Print;
import com.ixsano.util.Utilidades;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Implementing `Constantes` brings the `OPC_MED_*` option codes and `PERFIL_*` profile names into
 * scope unqualified, so the switch in `evaluarOpcion` can use them as case labels.
 */
public class GestorMedicos extends HttpServlet implements Constantes
{
	/**
	 * Ciclo de vida del servlet
	 */
	public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException
	{
		// `service` is overridden directly, so every HTTP method goes through the same session
		// check and dispatch.
		LogIxsano.logger.log(NivelLog.INFO, "GestorMedicos.service().INI");
			
		// These three headers ask browsers and proxies not to cache the response, so each visit to
		// an option reaches the servlet again and passes the session check.
		response.setHeader("Expires", "0");
	    response.setHeader("Pragma", "no-cache");
	    response.setHeader("Cache-Control", "no-cache");

	    // With `true` a missing session is created rather than returned as null. A session created
	    // here is new, so the check below rejects it and sends the user to the login page.
	    HttpSession sesion = request.getSession(true);
		// Both conditions must hold: the session must come from an earlier request and must carry
		// the `USUARIO` object that `evaluarOpcion` and its helpers cast and read throughout.
		if (!sesion.isNew() && sesion.getAttribute("USUARIO") != null)
		{
			// Any patient selection kept in the session is dropped on every accepted entry to this
			// module.
			if(sesion.getAttribute("PACIENTE") != null)
				sesion.removeAttribute("PACIENTE");
			
			LogIxsano.logger.log(NivelLog.DEBUG, "Entrada aceptada al módulo de Gestión de Médicos");
			// `OPCION` may be absent or non-numeric; `evaluarOpcion` maps both cases to 0.
			String opcion = request.getParameter("OPCION");
			evaluarOpcion(opcion, request, response, sesion);
		}
		else
		{
			LogIxsano.logger.log(NivelLog.DEBUG, "Sesión no iniciada");
			// The redirect path is relative to the servlet's URL, like every other redirect in
			// this class.
			response.sendRedirect("../html/login.html");
		}

		LogIxsano.logger.log(NivelLog.INFO, "GestorMedicos.service().FIN");
	}

	// -------------------------------------------------------------------------

	/**
	 * Evaluar la opción que nos ha mandado el usuario
	 */
	private void evaluarOpcion(String sOpcion, HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws IOException
	{
		// A missing or unparseable `OPCION` leaves 0, and the exception is swallowed. The switch
		// then takes the default branch, unless one of the `OPC_MED_` constants equals 0.
		int nOpcion = 0;
		try
		{
			nOpcion = Integer.parseInt(sOpcion);
		}
		catch (NumberFormatException nfe) {}

		// The navigation cases only redirect. The `x` value in each URL is handed to the JSP
		// unchanged, and some action cases send it back, as in the header-data update.
		switch (nOpcion)
		{
			case OPC_MED_CABECERA:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Cabecera' seleccionada");
	 			response.sendRedirect("../jsp/med/cabecera.jsp?x=0");
				break;
			}
				
			case OPC_MED_PASSWORD:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Password' seleccionada");
				response.sendRedirect("../jsp/med/password.jsp?x=1");
				break;
			}
								
			case OPC_MED_ACTOS:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Actos Médicos' seleccionada");
				response.sendRedirect("../jsp/med/actos.jsp?x=2");
				break;
			}
				
			case OPC_MED_LIQUIDACION:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Liquidación' seleccionada");
				
				// The profile comparison ignores case. Analysts and radiologists get their own
				// paged liquidation lists starting at page 1; every other profile gets the general
				// liquidation page.
				if(((String)sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA))
				{				
					response.sendRedirect("../jsp/med/liquidacion_analista.jsp?x=4&pagina=1");
				}
				else if(((String)sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO))
				{
					response.sendRedirect("../jsp/med/liquidacion_radiologo.jsp?x=5&pagina=1");
				}
				else							
					response.sendRedirect("../jsp/med/liquidacion.jsp?x=3");
				
				break;
			}

			case OPC_MED_PACIENTES:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Detalle de Pacientes' seleccionada");
				response.sendRedirect("../jsp/med/pacientes.jsp?x=5");
				break;
			}

			case OPC_MED_IRPF:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Detalle de I.R.P.F.' seleccionada");
				response.sendRedirect("../jsp/med/irpf.jsp?x=6");
				break;
			}
								
			case OPC_MED_MEDICAMENTOS:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Medicamentos' seleccionada");
				response.sendRedirect("../jsp/med/medicamentos.jsp?x=8");
				break;
			}
				
			case OPC_MED_PRESCRIPCIONES:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Prescripciones realizadas' seleccionada");
				response.sendRedirect("../jsp/med/prescripciones.jsp?x=9");
				break;
			}
				
			case OPC_MED_ANALISIS:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Análisis' seleccionada");
				response.sendRedirect("../jsp/med/analisis.jsp?x=10");
				break;
			}
			case OPC_MED_IGUALADOS:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Igualados' seleccionada");
				response.sendRedirect("../jsp/med/igualados.jsp?x=12");
				break;
			}			
			// Writes the submitted doctor fields, stores a success message in `MSG`, and returns
			// to the same page, reusing the incoming `x` parameter. Any failure ends on
			// `error.jsp` with a message in `ERROR`. Only `ExcepcionIxsano` adds its own text to
			// that message.
			case OPC_MED_ACTUALIZAR_CABECERA:
			{
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Se actualiza la informacion del medico de cabecera");
					actualizarDatosMedicoCabecera(request, response, sesion);
					sesion.setAttribute("MSG", "Cambios guardados corréctamente.");
	 				response.sendRedirect("../jsp/med/cabecera.jsp?x=" + request.getParameter("x"));
				}
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error en la actualizacion de los datos del médico."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");	
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
					sesion.setAttribute("ERROR", "Error en la actualizacion de los datos del médico.");
					response.sendRedirect("../jsp/error.jsp");
				}
	 			break;
			}
						
			// The old key typed by the user is checked with `primerAcceso` false, so it is
			// encrypted before being compared with the stored `PASSWORD`. The new key is written
			// only when that check finds a row.
			case OPC_MED_ACTUALIZAR_PASSWORD:
			{
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Se actualiza el password del medico conectado");
					boolean bPasswordExiste = claveMedicoExiste(((Usuario)sesion.getAttribute("USUARIO")).getMedico(), request.getParameter("clave_anterior"),false);
					
					if(!bPasswordExiste)
					{
						LogIxsano.logger.log(NivelLog.INFO, "La clave anterior introducida no es correcta, no se puede actualizar a la nueva clave");
						// When the check fails nothing is written, and the user sees the refusal
						// on the error page.
						sesion.setAttribute("ERROR", "Clave anterior incorrecta, no se puede actualizar su nueva clave");
						response.sendRedirect("../jsp/error.jsp");
					}
					else
					{
						actualizarPassword(request, response, sesion);						
						// The success text is also stored under `ERROR`. The user then lands on
						// the patient module's gestor page, not on a page of this module.
						sesion.setAttribute("ERROR", "Se ha actualizado su clave correctamente");
						response.sendRedirect("../jsp/pac/gestor.jsp");
					}
				}
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error en la actualizacion de la clave del medico."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
					sesion.setAttribute("ERROR", "Error en la actualizacion de la clave del medico.");
					response.sendRedirect("../jsp/error.jsp");
				}
				break;
			}
			
			// Only redirects; no session data is changed here.
			case OPC_MED_PREAVISO:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Preaviso de caducidad de clave");
				response.sendRedirect("../jsp/med/preaviso.jsp");
				break;
			}
			
			// Used on first access. Here `primerAcceso` is true, so the new key is compared as
			// typed against `PASSWORD`. A match means the new key equals the current one and is
			// refused.
			case OPC_MED_ACTUALIZAR_ACCESO:
			{
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Se actualiza el password del medico conectado por ser el primer acceso a la aplicación");
					boolean bPasswordExiste = claveMedicoExiste(((Usuario)sesion.getAttribute("USUARIO")).getMedico(), request.getParameter("clave_nueva"), true);
					
					if(bPasswordExiste)
					{
						LogIxsano.logger.log(NivelLog.INFO, "La nueva clave debe ser diferente a la clave ya existente, no se puede actualizar a la nueva clave");
						sesion.setAttribute("ERROR", "La nueva clave debe ser diferente a la clave ya existente");
						response.sendRedirect("../jsp/error.jsp");
					}
					else
					{
						actualizarAcceso(request, response, sesion);		
						// This profile check uses `compareTo`, so unlike the liquidation case it
						// is case-sensitive. Administrators continue to their administration
						// module; everyone else is sent back through this servlet with option 4.
						if(((String)sesion.getAttribute("PERFIL")).compareTo(PERFIL_ADMINISTRADOR) == 0)
							response.sendRedirect("./GestorAdministracion?OPCION=1");							
						else
							response.sendRedirect("./GestorMedicos?OPCION=4");
					}
				}
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error en la actualizacion de la clave por primer acceso del medico."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
					sesion.setAttribute("ERROR", "Error en la actualizacion de la clave por primer acceso del medico.");
					response.sendRedirect("../jsp/error.jsp");
				}
				break;
			}
			// Records that the doctor opened an analysis result, then sends the browser to that
			// result's text file. The SELECT text built here is not executed. It is only stored in
			// the log row, together with the doctor number and the authorization from the request.
			case OPC_MED_REGISTRAR_LOG_ANALISIS:
			{								
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Se graba en la tabla TAREGLOG el movimiento realizado por el usuario. Visualizar un analisis.");
					String strAutorizacion = request.getParameter("autorizacion");
					int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
					Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
					StringBuffer strSql = new StringBuffer();
					strSql.append("SELECT TARESANA.FECHA, ttclient.NOMBRE, ttclient.APELLIDOS, TARESANA.AUTORIZACION");
					strSql.append(" FROM TARESANA, ttbenefi, ttclient");
					strSql.append(" WHERE TARESANA.PRESCRIPTOR=");
					strSql.append(intMedico);
					strSql.append(" AND TARESANA.AUTORIZACION=");
					strSql.append(strAutorizacion);
					strSql.append(" AND TARESANA.COLEC=TABENEFI.COLEC");
					strSql.append(" AND TARESANA.POLIZA=TABENEFI.POLIZA");
					strSql.append(" AND TARESANA.ORDEN=TABENEFI.ORDEN");
					strSql.append(" AND ttbenefi.CLIENTE=TTCLIENT.CLIENTE");
					strSql.append(" and ttbenefi.fecha_baja is null");
					strSql.append(" ORDER BY TARESANA.FECHA DESC");
					
					PersistenciaTareglog perTareglog = new PersistenciaTareglog();
					// The next log number is the last one stored for this doctor under the
					// session's last-access time, plus one. For example, if the last value is 7,
					// this entry gets 8. Reading and inserting are separate calls with no
					// transaction around them.
					int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);							
					
					perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TARESANA", strSql.toString(), "");					
					
					// The result file is addressed by the authorization number, in the
					// `resultados` folder beside the JSP folders.
					response.sendRedirect("../resultados/" + strAutorizacion + ".txt");
				}								
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error al actualizar la tabla TAREGLOG."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");						
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
					sesion.setAttribute("ERROR", "Error al actualizar la tabla TAREGLOG.");
					response.sendRedirect("../jsp/error.jsp");						
				}				
				break;
			}
			// Builds the IRPF certificate PDF first, so that the file exists before the page that
			// links to it is shown.
			case OPC_MED_GENERAR_DETALLE_IRPF:
			{								
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Generar PDF del certificado de IRPF");
					generarPDF_IRPF(request, response, sesion, 21);
					
					// DES is keyed with the doctor number. The plaintext is doctor number,
					// underscore, `anio`, which is the same text `generarPDF_IRPF` uses as the PDF
					// file name before `.pdf`. The result goes in `ENC` for the detail page.
					DES encrypter = new DES(""+((Usuario)sesion.getAttribute("USUARIO")).getMedico());
					String irpfEncriptado = encrypter.encrypt(((Usuario)sesion.getAttribute("USUARIO")).getMedico()+"_"+request.getParameter("anio"));					
					sesion.setAttribute("ENC",irpfEncriptado);
					
					response.sendRedirect("../jsp/med/detalleIRPF.jsp?x=7&imp=1");					
				}								
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_MED_GENERAR_DETALLE_IRPF: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error en la creación del certificado de IRPF."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");						
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_MED_GENERAR_DETALLE_IRPF: " + ex);
					sesion.setAttribute("ERROR", "Error en la creación del certificado de IRPF.");
					response.sendRedirect("../jsp/error.jsp");						
				}				
				break;
			}
			
			// If `introducir_email` is present, no mail is sent, and the user is taken to the
			// header-data page with `email=1`. Otherwise the mail is sent first and the
			// attachments are removed afterwards. This case has no catch, so an exception from the
			// mail call leaves `evaluarOpcion` and the files stay in place.
			case OPC_MED_ENVIAR_EMAIL:
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Enviamos el email de la incidencia");			
				
				String mensaje = request.getParameter("MENSAJE");
				String tarjeta = request.getParameter("TARJETA");
				String correo = request.getParameter("correo");
				String asunto = request.getParameter("ASUNTO");
				String nombreAdjuntos = request.getParameter("nombreAdjuntos");
				String introducir_email = request.getParameter("introducir_email");
	            	            
	            if(introducir_email!=null)
	            {
	            	response.sendRedirect("../jsp/med/cabecera.jsp?x=0&email=1");
	            }
	            else
	            {	            
					JavaMail javaMail = new JavaMail();		            
		            javaMail.mandarCorreo(mensaje, tarjeta, correo, asunto, nombreAdjuntos);	                    	            
		            
		            //ELIMINAMOS LOS FICHEROS ADJUNTOS QUE EXISTIERAN		            
		            //búsqueda de todos los adjuntos existentes en el directorio adjuntos
		            File dir = new File(ParametrosConfiguracion.ruta_adjuntos+"/");
	
			     	// After sending, every file found recursively under the attachments directory
			     	// is deleted, whether or not it belonged to this message. A null list means
			     	// nothing to delete.
			     	Vector<String> archivos = Utilidades.buscar_ficheros_recursivo(dir);
			     	if(archivos!=null)
			     	{
				     	for(int f=0; f<archivos.size();f++)
				     	{		
				     		String path = archivos.elementAt(f);		  		     		  		     		 		     			
				     			
			     			LogIxsano.logger.log(NivelLog.DEBUG, "Eliminamos todos los adjuntos. Ruta de adjunto "+f+": "+path);
													
			     			//Eliminar todos los archivos
							File adjunto = new File(path);
							// The existence check skips paths already removed, and the result of
							// `delete` is ignored.
							if (adjunto.exists())
								adjunto.delete();
													
				     	}
			     	}		            
			     	
			     	// The confirmation text travels in the query string, with spaces encoded as
			     	// `%20`.
			     	response.sendRedirect("../jsp/med/incidencia.jsp?x=20&msg=Incidencia%20Enviada%20Correctamente");
	            }
				break;
			}
			
			// Writes the doctor's captured-requests PDF. `ENC` then gets the DES encryption of the
			// doctor number alone, keyed with that same number, matching the PDF file name, which
			// is the doctor number plus `.pdf`.
			case OPC_MED_IMPRIMIR_PETICIONES:
			{								
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Imprimir peticciones capturadas");
					generarPDFPeticiones(request, response, sesion, OPC_MED_IMPRIMIR_PETICIONES);
					
					DES encrypter = new DES(""+((Usuario)sesion.getAttribute("USUARIO")).getMedico());
					String peticionEncriptada = encrypter.encrypt(((Usuario)sesion.getAttribute("USUARIO")).getMedico()+"");					
					sesion.setAttribute("ENC", peticionEncriptada);
					
					response.sendRedirect("../jsp/med/peticiones_capturadas.jsp?x=17&pagina=1&imp=1");					
				}								
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_MED_IMPRIMIR_PETICIONES: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error en la impresion de las peticiones capturadas."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");						
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_MED_IMPRIMIR_PETICIONES: " + ex);
					sesion.setAttribute("ERROR", "Error en la impresion de las peticiones capturadas.");
					response.sendRedirect("../jsp/error.jsp");						
				}				
				break;
			}
			// Inserts the captured request and its log row in one transaction; on success the list
			// page is shown with `exito=1`.
			case OPC_MED_PETICION_CAPTURADA:
			{									
				try
				{
					LogIxsano.logger.log(NivelLog.DEBUG, "Se acepta el analisis prescrito");					
					introducirPacientePeticion(request, response, sesion);					
					response.sendRedirect("../jsp/med/peticiones_capturadas.jsp?x=17&exito=1");
				}								
				catch (ExcepcionIxsano ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_MED_PETICION_CAPTURADA: " + ex.getMensaje());
					sesion.setAttribute("ERROR", "Error al introducir el paciente de la peticion capturada."+ex.getMensaje());
					response.sendRedirect("../jsp/error.jsp");						
				}
				catch (Exception ex)
				{
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_MED_PETICION_CAPTURADA: " + ex);
					sesion.setAttribute("ERROR", "Error al introducir el paciente de la peticion capturada.");
					response.sendRedirect("../jsp/error.jsp");						
				}				
				break;
			}
			// Any option not listed above, including the 0 produced by bad input, lands on the
			// general liquidation page without an `x` value.
			default:
	 			response.sendRedirect("../jsp/med/liquidacion.jsp");
		}
	}
	
	// --------------------------------------------------------------------------------------------

	/**
	 * Actualizar los datos personales del médico de cabecera seleccionado
	 */
	private void actualizarDatosMedicoCabecera(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano, Exception
	{
		Object[] 			aValores = null;
		Object[]			aCondiciones = null;
		Enumeration			enumParametros = null;
		int					intNumValores = 0;
		String				strParametro = "";
		StringBuffer		strSql = new StringBuffer();
		Vector				vNombreCamposValores = new Vector();
		
		try
		{
			// The statement is built from the request itself. Each parameter whose name contains
			// `valor_` supplies a column named by the text from index 6 on, and its value becomes
			// that column's new value.
			strSql.append("UPDATE TAMEDICO");

			enumParametros = request.getParameterNames();
			while (enumParametros.hasMoreElements())
			{
				strParametro = (String) enumParametros.nextElement();
				// For example, `valor_NOMBRE` gives column `NOMBRE`. Parameters without the
				// marker, such as `OPCION` or `x`, are ignored.
				if (strParametro.indexOf("valor_") != -1)
				{
					String strCampo = strParametro.substring(6);
					// A single rejected column aborts the whole update before any SQL runs.
					if (!esCampoModificable(strCampo))
						throw new ExcepcionIxsano("Campo no modificable: " + strCampo);
					intNumValores++;
					vNombreCamposValores.addElement(strCampo);
				}
			}
			
			strSql.append(" SET ");
			// Values and placeholders follow the same order because both come from
			// `vNombreCamposValores`. For example, `NOMBRE` and `TELEFONO` give `SET NOMBRE = ?,
			// TELEFONO = ? `, and `aValores` holds their two values in that order.
			aValores = new Object[intNumValores];
			for (int i = 0; i < vNombreCamposValores.size(); i++)
			{
				aValores[i] = request.getParameter("valor_" + vNombreCamposValores.elementAt(i));
				// Every column but the last gets a trailing comma, so the list ends cleanly before
				// `WHERE`.
				if (i < vNombreCamposValores.size() - 1)
					strSql.append(vNombreCamposValores.elementAt(i)).append(" = ?, ");
				else strSql.append(vNombreCamposValores.elementAt(i)).append(" = ? ");
			}

			strSql.append("WHERE MEDICO=?");
			strSql.append(" AND ESPECIALIDAD=?");

			// The row is chosen from the session user, never from request parameters. It is
			// matched by doctor and specialty, which appear in that order in the condition array.
			aCondiciones = new Object[2];
			aCondiciones[0] = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			aCondiciones[1] = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();

			PersistenciaTamedico perTamedico = new PersistenciaTamedico();
			perTamedico.modificarMedico(strSql.toString(), aValores, aCondiciones);
			
			//Vuelvo a recuperar al médico para actualizar la sesión
			PersistenciaUsuario perUsuario = new PersistenciaUsuario();
			// The user is read again so that the session reflects the new values. Its last-access
			// time is then set to now, and later `TAREGLOG` correlatives in this session are
			// looked up under that new time.
			Usuario usuario = perUsuario.seleccionar(((Usuario)sesion.getAttribute("USUARIO")).getMedico(),((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad());			
			//la fecha de acceso pasa a ser la actual
			Calendar calHoy = Calendar.getInstance();
			usuario.setFechaUltAcceso(new Timestamp(calHoy.getTimeInMillis()));			
			//cargamos la variable sesion con todos los datos del médico
			sesion.setAttribute("USUARIO", usuario);
		}
		catch(ExcepcionIxsano ex)
		{
			// Every failure leaves as `ExcepcionIxsano`; other exceptions are wrapped, keeping
			// only their message.
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;
		}
		catch (Exception ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}		
	}

	/**
	 * Comprueba que el nombre es un identificador de columna y que no es una
	 * columna de identificación o de clave, que se gestionan en otras opciones
	 */
	private static boolean esCampoModificable(String campo)
	{
		// A name is accepted only if it starts with a letter or underscore and continues with
		// letters, digits, `_`, `$` or `#`. For example, `NOMBRE` and `DIRECCION_CAB` pass, while
		// `NOMBRE=1`, `A B` or null fail.
		if (campo == null || !campo.matches("[\\p{L}_][\\p{L}\\p{N}_$#]*"))
			return false;
		// These columns hold the identity, the key and the key-related fields. They are matched
		// case-insensitively, so `password` is refused as well as `PASSWORD`.
		String[] aNoModificables = {"MEDICO", "ESPECIALIDAD", "PASSWORD", "FECHA_MODIF_CLAVE", "FECHA_ULT_ACCESO", "BLOQUEO_CLAVE"};
		for (int i = 0; i < aNoModificables.length; i++)
		{
			if (aNoModificables[i].equalsIgnoreCase(campo))
				return false;
		}
		return true;
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Actualizar la clave del medico seleccionado
	 */
	@SuppressWarnings("finally")
	private void actualizarPassword(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano
	{
		Object[] 			aValores = null;		
		Object[]			aCondiciones = null;
		StringBuffer		strSql = new StringBuffer();
		// `clave_nueva` is the key to store.
		String				strClaveNueva = request.getParameter("clave_nueva");
		Calendar 			calHoy = Calendar.getInstance();

		//variables para insertar en el log
		int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();		
		Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
		
		try
		{
			strSql.append("UPDATE TAMEDICO");
			strSql.append(" SET PASSWORD = ?");
			strSql.append(" , FECHA_MODIF_CLAVE = ?");
			strSql.append(" WHERE MEDICO = ?");
			strSql.append(" AND ESPECIALIDAD = ?");
				
			aValores = new Object[2];
			// The new key is encrypted with the doctor number as key, the same scheme
			// `claveMedicoExiste` applies when `primerAcceso` is false. A later old-key check with
			// this password will therefore find the row.
			aValores[0] = Utilidades.encripta(strClaveNueva, String.valueOf(((Usuario)sesion.getAttribute("USUARIO")).getMedico()));
			// `FECHA_MODIF_CLAVE` is set to the current time.
			aValores[1] = new Timestamp(calHoy.getTimeInMillis());
			
			aCondiciones = new Object[2];
			aCondiciones[0] = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			aCondiciones[1] = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();
	
			//--------------------------------------------------
			// Transaccion
			//--------------------------------------------------								
			
			//Obtenemos una conexión
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			//Comenzamos una transacción
			ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
			// The password update and its log row share one connection and are committed together.
			// Any exception after the transaction starts rolls both back, and the connection is
			// released in every case.
			try
			{
				//actualizar el médico			
				PersistenciaTamedico per = new PersistenciaTamedico();				
				per.modificarMedico(strSql.toString(), aValores, aCondiciones, conexion);						
					
				//actualizar la tabla TAREGLOG
				PersistenciaTareglog perTareglog = new PersistenciaTareglog();			
				// The last correlative is read through the persistence class, not through this
				// transaction's connection; the new row uses that value plus one.
				int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);			
				// The logged text comes from the SQL and both parameter arrays, so it records
				// which doctor row was changed.
				perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMEDICO",Utilidades.obtenerSentenciaSQL(strSql, aValores, aCondiciones), "", conexion);								
					
				//Confirmar transaccion
				ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
			}
			catch(ExcepcionIxsano ex)
			{
				//Deshacer Transacción	
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
				// The error is logged here and again by the outer catch before reaching
				// `evaluarOpcion`.
				LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());	
				throw ex;
			}
			catch (Exception ex)
			{			
				//Deshacer Transacción	
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);			
				LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
				throw new ExcepcionIxsano(ex.getMessage());
			}
			finally
			{
				//Liberar Conexion
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			}
			//--------------------------------------------------
			// Fin transaccion
			//--------------------------------------------------
			
		}
		catch(ExcepcionIxsano ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;
		}
		catch (Exception ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}		
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Primer acceso a la aplicacion. Actualizar la clave del medico seleccionado
	 * y dejar la clave desbloqueada (bloqueo_clave = 'N')
	 */
	private void actualizarAcceso(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano
	{
		Object[] 			aValores = null;		
		Object[]			aCondiciones = null;
		StringBuffer		strSql = new StringBuffer();
		// `clave_nueva` is the first-access key.
		String				strClaveNueva = request.getParameter("clave_nueva");
		Calendar 			calHoy = Calendar.getInstance();

		try
		{
			strSql.append("UPDATE TAMEDICO");
			strSql.append(" SET PASSWORD = ?");
			strSql.append(" , FECHA_MODIF_CLAVE = ?");
			strSql.append(" , FECHA_ULT_ACCESO = ?");
			strSql.append(" , BLOQUEO_CLAVE = ?");
			strSql.append(" WHERE MEDICO = ?");
			strSql.append(" AND ESPECIALIDAD = ?");
				
			// Four values fill the SET list in order: the encrypted key, now as the key-change
			// time, the session's last-access time, and `N` to clear the key lock.
			aValores = new Object[4];
			aValores[0] = Utilidades.encripta(strClaveNueva, String.valueOf(((Usuario)sesion.getAttribute("USUARIO")).getMedico()));
			aValores[1] = new Timestamp(calHoy.getTimeInMillis());
			// `FECHA_ULT_ACCESO` takes the value already held in the session, not the current
			// time.
			aValores[2] = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
			aValores[3] = "N";
			
			aCondiciones = new Object[2];
			aCondiciones[0] = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			aCondiciones[1] = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();

			//actualizar el médico			
			PersistenciaTamedico per = new PersistenciaTamedico();				
			// A single update with no transaction and no `TAREGLOG` row, unlike
			// `actualizarPassword`.
			per.modificarMedico(strSql.toString(), aValores, aCondiciones);
		}
		catch(ExcepcionIxsano ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;
		}
		catch (Exception ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}

	// --------------------------------------------------------------------------------------------

	/**
	 * Comprobar si la clave introducida existe en la tabla TAMEDICO
	 */
	private boolean claveMedicoExiste(int medico, String clave, boolean primerAcceso) throws ExcepcionIxsano
	{
		boolean 		resultado = false;
		ResultSet 		rs = null;
		Object[] 		aCondiciones = null;
		StringBuffer	sqlSelect = new StringBuffer();

		// The row is matched by doctor and password only; the specialty is not part of the
		// condition.
		sqlSelect.append("SELECT * ");
		sqlSelect.append("FROM TAMEDICO ");
		sqlSelect.append("WHERE MEDICO = ? AND PASSWORD = ?");
		
		Connection conexion = null;
		try
		{
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			aCondiciones = new Object[2];
			aCondiciones[0] = medico;
			// Outside first access, the typed key is encrypted with the doctor number before
			// comparing, as stored by `actualizarPassword`. On first access the value is compared
			// exactly as given.
			if(!primerAcceso)
				aCondiciones[1] = Utilidades.encripta(clave, String.valueOf(medico));									
			else
				aCondiciones[1] = clave;
			
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			// One matching row is enough for true. The loop simply reads to the end.
			while (rs.next())
				resultado = true;
			
			LogIxsano.logger.log(NivelLog.DEBUG, "Comprueba la corrección de la clave del usuario "+ medico +" en la tabla TAMEDICO (" + sqlSelect + ")");
		}
		catch (SQLException sqle)
		{
			// A database error is reported as `ExcepcionIxsano` without a message, so the caller's
			// error text carries no detail for it.
			resultado = false;
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la comprobación de la corrección de la clave de usuario: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}
		catch (ExcepcionIxsano ex)
		{
			resultado = false;
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la comprobación de la corrección de la clave de usuario: " + ex.getMensaje() + " (" + sqlSelect + ")");
			throw ex;
		}
		finally
		{
			// The result set and connection are released on success and on failure alike.
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return resultado;
	}
		
	// --------------------------------------------------------------------------------------------
	
	/**
	 * Generar el PDF de las peticiones capturadas
	 * @param request
	 * @param response
	 * @param sesion
	 * @throws ExcepcionIxsano
	 */
	
	private void generarPDFPeticiones(HttpServletRequest request, HttpServletResponse response, HttpSession sesion, int tipoDoc) throws ExcepcionIxsano
	{		
		FileOutputStream foStream = null;
		try
		{								
			SimpleDateFormat sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
			Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
			
			// Collects the doctor's data and the captured requests, then writes one PDF listing
			// them under a dated header.
			PersistenciaTapecap per = new PersistenciaTapecap();
			int medico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			int intEspe = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();
			
			//seleccionamos los datos del médico que imprime la peticion
			PersistenciaTamedico perTame = new PersistenciaTamedico();			
			Tamedico tamedico = new Tamedico();
			tamedico = perTame.seleccionar(medico);
			
		    String strFecha = "";
			// A missing `fec` parameter is passed on as an empty string.
			if(request.getParameter("fec")!=null)
				strFecha = request.getParameter("fec");								
			
			//seleccionamos las peticiones capturadas a imprimir
			Vector vSeleccion = per.imprimirPeticionesCapturadas(medico,strFecha,1);
			Tapecap tapecap = null;		

			// The header date is taken from the first request. An empty list throws here, and the
			// outer catch reports it as `ExcepcionIxsano`, so no file is written.
			tapecap = (Tapecap) vSeleccion.elementAt(0);										
			
			// The date text has the form yyyy-mm-dd. The substrings at 8–10, 5–7 and 0–4 give day,
			// month and year, rearranged as dd/mm/yyyy.
			String strFechaPeticiones = tapecap.getFecha().toString();//aaaa-mm-dd			
			String dia = "";
			String mes = "";
			String anio = "";			
			dia = strFechaPeticiones.substring(8,10);
			mes = strFechaPeticiones.substring(5,7);
			anio = strFechaPeticiones.substring(0,4);
						
			String fechaBuena = dia+"/"+mes+"/"+anio;	
											
			sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
						
			Document document = new Document();
			document.setMargins(40,40,5,5);
		
			String strFile = "";
			// The file path depends on the specialty. It is analyses or radiodiagnosis; any other
			// specialty leaves an empty path, and opening the stream then fails into the catch.
			if(intEspe==ParametrosConfiguracion.analiticas)
				strFile = ParametrosConfiguracion.ruta_pdf_peticiones_analiticas_capturadas+((Usuario)sesion.getAttribute("USUARIO")).getMedico()+".pdf";
			else		
				if(intEspe==ParametrosConfiguracion.radiodiagnostico)
					strFile = ParametrosConfiguracion.ruta_pdf_peticiones_rx_capturados+((Usuario)sesion.getAttribute("USUARIO")).getMedico()+".pdf";
			
			// The file name is only the doctor number, so each run replaces the previous PDF for
			// that doctor.
			foStream = new FileOutputStream(strFile);			
			PdfWriter.getInstance(document, foStream);
			document.open();
			
			Print p = new Print();
			Font fuente1 = new Font();
			fuente1.setSize(12);
			Font fuente2 = new Font();
			fuente2.setSize(8);
			Font fuente3 = new Font();
			fuente3.setSize(7);
			Font fuente4 = new Font();
			fuente4.setSize(10);
			
			/**TABLA EXTERIOR**/
			PdfPTable tableExterior = new PdfPTable(2);
			tableExterior.setWidthPercentage(100);
			float[] headerWidths = {50, 620};
			tableExterior.setWidths(headerWidths);
			
			/**FECHA**/																
						
			PdfPCell celdaFecha = new PdfPCell(new Paragraph("                                                                                                                                                   FECHA: "+fechaBuena,fuente4));
			celdaFecha.setColspan(2); 
			celdaFecha.setBorder(0);
			tableExterior.addCell(celdaFecha);			
			
			/**NOMBRE DEL MEDICO DE CABECERA**/
			String strNom="";			
			if(tamedico.getNombre()!=null)
				strNom = tamedico.getNombre()+"";			
									
			String strApe="";
			if(tamedico.getApellidos()!=null)
				strApe = tamedico.getApellidos()+"";
			
			String txtMedico = strNom+" "+strApe; 
			
			// The doctor's name fills the next full-width row. A missing first name or surname
			// becomes an empty string.
			PdfPCell celdaTitulo = new PdfPCell(new Paragraph(txtMedico, fuente1));
			celdaTitulo.setColspan(2); 
			celdaTitulo.setBorder(0);
			tableExterior.addCell(celdaTitulo);
			
			// A one-space paragraph gives an empty spacer row before the list.
			PdfPCell celdaLibre = new PdfPCell(new Paragraph(" ", fuente1));
			celdaLibre.setColspan(2); 
			celdaLibre.setBorder(0);
			tableExterior.addCell(celdaLibre);
						
			// Each request adds exactly two cells to the outer table, the code box and the detail
			// table, so each request fills one row.
			for(int i=0;i<vSeleccion.size();i++)
			{						
				tapecap = (Tapecap) vSeleccion.elementAt(i);			
				
				String strCodigo = tapecap.getCodigo()+"";
				String strColec="";			
				// -1 marks an absent collective, order, policy or authorization; it prints as
				// blank. `introducirPacientePeticion` stores -1 for the first three.
				if(tapecap.getColectivo()!=-1)
					strColec = tapecap.getColectivo()+"";			
							
				String strBen="";
				if(tapecap.getOrden()!=-1)
					strBen = tapecap.getOrden()+"";
								
				String iden = "";
				if(tapecap.getIdentificador()!=null)				
					iden = tapecap.getIdentificador()+"";
				
				String pol = "";
				if(tapecap.getPoliza().doubleValue()!=-1.0)				
					pol = tapecap.getPoliza()+"";
				
				String aut = "";
				if(tapecap.getAutorizacion()!=-1)				
					aut = tapecap.getAutorizacion()+"";
				
				String strPrescriptor="";
				if(tapecap.getPrescriptor()!=null)
					strPrescriptor = tapecap.getPrescriptor()+"";
				
				String strEspe="";
				if(tapecap.getEspecialidad()!=null)					
					strEspe = tapecap.getEspecialidad()+"";
								
				String strDireccion="";
				if(tapecap.getDireccion()!=null)					
					strDireccion = tapecap.getDireccion()+"";								
								
				String strDni="";
				if(tapecap.getNif()!=null)					
					strDni = tapecap.getNif()+"";
								
				String strNombre="";
				if(tapecap.getNombre()!=null)	
					strNombre = tapecap.getNombre()+"";
				
				String strApellidos="";
				if(tapecap.getApellidos()!=null)	
					strApellidos = tapecap.getApellidos()+"";
				
				String strCompania="";		
				if(tapecap.getCompania()!=null)	
					strCompania = tapecap.getCompania()+"";
				
				String strTelefono="";
				if(tapecap.getTelefono()!=null)	
					strTelefono = tapecap.getTelefono()+"";
				
				// The birth date gets the same yyyy-mm-dd to dd/mm/yyyy rearrangement as the
				// header date.
				String fechaNac="";
				if(tapecap.getFecha_nac()!=null)
				{
					fechaNac = tapecap.getFecha_nac()+"";
				
					String d = "";
					String m = "";
					String a = "";			
					d = fechaNac.substring(8,10);
					m = fechaNac.substring(5,7);
					a = fechaNac.substring(0,4);
								
					fechaNac = d+"/"+m+"/"+a;
				}
														
				String strColPolOrd = "";								
				// The collective–policy–order text appears if any part is set. For example,
				// collective 3, policy absent and order 2 give `3 -  - 2`. All three at -1, as
				// inserted by this servlet, give an empty field.
				if(tapecap.getColectivo()!=-1 || tapecap.getPoliza().doubleValue()!=-1.0 || tapecap.getOrden()!=-1)	
					strColPolOrd = strColec+" - "+pol+" - "+strBen;
								
				/**TABLA INTERIOR**/
				PdfPTable tableInterior = new PdfPTable(2);
				float[] headerWidths2 = {350,300};
				tableInterior.setWidths(headerWidths2);
				
				tableInterior.getDefaultCell().setBorder(0);
				
				tableInterior.addCell(new Paragraph("NOMBRE: "+strNombre.trim()+" "+strApellidos.trim(),fuente2));
				tableInterior.addCell(new Paragraph("COMPAÑIA: "+strCompania.trim(),fuente2));
				tableInterior.addCell(new Paragraph("DIRECción: "+strDireccion.trim(),fuente2));			
				tableInterior.addCell(new Paragraph("Nº PÓLIZA: "+strColPolOrd,fuente2));
				tableInterior.addCell(new Paragraph("FECHA NACIMIENTO: "+fechaNac,fuente2));			
				tableInterior.addCell(new Paragraph("AUTORIZAción: "+aut,fuente2));			
				tableInterior.addCell(new Paragraph("DNI: "+strDni,fuente2));
				tableInterior.addCell(new Paragraph("PETICIONARIO: DR(a). "+strPrescriptor.trim(),fuente2));			
				tableInterior.addCell(new Paragraph("TELEFONO: "+strTelefono,fuente2));			
				tableInterior.addCell(new Paragraph("ESPECIALIDAD: "+strEspe.trim(),fuente2));			
				tableInterior.addCell(new Paragraph("TARJETA: "+iden,fuente2));
				// Eleven labelled cells plus this empty one make twelve, completing the sixth row.
				// iText renders only complete rows, so without it the last label would be dropped.
				tableInterior.addCell(new Paragraph("",fuente2));	
				
				/**COLOCAMOS EL CODIGO EN RECUADRO**/			
				PdfPTable tableCodigo = new PdfPTable(1);			
				tableCodigo.getDefaultCell().setBorder(0);
				tableCodigo.addCell(new Paragraph("CODIGO",fuente3));
				tableCodigo.addCell(new Paragraph(" ",fuente3));
				tableCodigo.addCell(new Paragraph("   "+strCodigo,fuente1));
					
				tableExterior.addCell(tableCodigo);			
				tableExterior.addCell(tableInterior);
			}						
			
			// The table is added once, after all rows are built. Closing the document also closes
			// the writer and its output stream.
			document.add(tableExterior);
			
			document.close();
		}		
		catch(Exception ex)
		{
			// On failure the stream is closed here, so the file handle is not left open. A partly
			// written file may remain at the path.
			if (foStream != null)
			{
				try { foStream.close(); } catch (IOException ioe) {}
			}
			System.out.println("Excepcion"+ex);
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion al generarPDF: " + ex.toString());
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
	
	//------------------------------------------------------------------------------------------------------------
	/**
	 * Generar el PDF del certificado de IRPF
	 * @param request
	 * @param response
	 * @param sesion
	 * @throws ExcepcionIxsano
	 */
	
	private void generarPDF_IRPF(HttpServletRequest request, HttpServletResponse response, HttpSession sesion, int tipoDoc) throws ExcepcionIxsano
	{		
		FileOutputStream foStream = null;
		try
		{								
			// Today's date, as a `java.sql.Date`, supplies the day, month and year printed at the
			// foot of the certificate.
			Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
			
			PersistenciaTadremed per = new PersistenciaTadremed();
			int medico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();			
			
			PersistenciaTamedico perTame = new PersistenciaTamedico();			
			Tamedico tamedico = new Tamedico();
			tamedico = perTame.seleccionar(medico);						    						
			
			// A missing `anio` becomes an empty string, both for the totals query and for the file
			// name.
			String strAnio = "";
			if(request.getParameter("anio")!=null)				
				strAnio = request.getParameter("anio");
						
			//obtener los totales de irpf y la base
			Vector vSeleccion = per.ObtenerTotalesIrpf(medico, strAnio);
			
			Tadremed tadremed = null;

			// Only the first result is used, for its gross total and withheld amount. No result
			// throws here and ends in the catch below.
			tadremed = (Tadremed)vSeleccion.elementAt(0);										
					
			String strFechaHoy = dtFecha.toString();			
			String dia = "";
			String mes = "";
			String anio = "";			
			String mesEscrito = "";
						
			// `toString` gives yyyy-mm-dd, so the fixed substrings cut out day, month and year.
			dia = strFechaHoy.substring(8,10);
			mes = strFechaHoy.substring(5,7);
			anio = strFechaHoy.substring(0,4);									
			
			// The month number becomes its Spanish name: for example, `03` parses to 3 and gives
			// `Marzo`.
			switch (Integer.parseInt(mes)) {
			case 1:
				mesEscrito = "Enero";
				break;
			case 2:
				mesEscrito = "Febrero";
				break;
			case 3:
				mesEscrito = "Marzo";
				break;
			case 4:
				mesEscrito = "Abril";
				break;
			case 5:
				mesEscrito = "Mayo";
				break;
			case 6:
				mesEscrito = "Junio";
				break;
			case 7:
				mesEscrito = "Julio";
				break;
			case 8:
				mesEscrito = "Agosto";
				break;
			case 9:
				mesEscrito = "Septiembre";
				break;
			case 10:
				mesEscrito = "Octubre";
				break;
			case 11:
				mesEscrito = "Noviembre";
				break;
			case 12:
				mesEscrito = "Diciembre";
				break;
			}
															
			Document document = new Document();
			document.setMargins(70,70,5,5);
			
			String strFile = "";						
			// The name is doctor number, underscore, year. The ENC value set by the caller
			// encrypts that same text, and running again for the same year overwrites the file.
			strFile = ParametrosConfiguracion.ruta_pdf_irpf+((Usuario)sesion.getAttribute("USUARIO")).getMedico()+"_"+strAnio+".pdf";				
										
			foStream = new FileOutputStream(strFile);			
			PdfWriter.getInstance(document, foStream);
			document.open();
									
			// The fonts are read from the web application's `fonts` folder. They are embedded with
			// CP1252 encoding so that accented letters and the euro sign print.
			String rutaRaleway = getServletContext().getRealPath(File.separator)+"fonts/Raleway-Light.ttf";
			String rutaRalewayNegrita = getServletContext().getRealPath(File.separator)+"fonts/Raleway-Bold.ttf";
			
			BaseFont raleway = BaseFont.createFont(rutaRaleway, BaseFont.CP1252, BaseFont.EMBEDDED);
			BaseFont ralewayNegrita = BaseFont.createFont(rutaRalewayNegrita, BaseFont.CP1252, BaseFont.EMBEDDED);
			
			// `fuente1` is the bold face and `fuente2` the light one, both at 11 points; the
			// mixed-style sentence below uses both.
			Font fuente1 = new Font(ralewayNegrita);
			fuente1.setSize(11);
			Font fuente2 = new Font(raleway);
			fuente2.setSize(11);
												
			/**TABLA EXTERIOR**/
			PdfPTable tableExterior = new PdfPTable(2);
			tableExterior.getDefaultCell().setBorder(0);
			tableExterior.setWidthPercentage(100);
			float[] headerWidths = {50, 620};
			tableExterior.setWidths(headerWidths);
			
			PdfPCell celdaLibre = new PdfPCell(new Paragraph(" ", fuente1));
			celdaLibre.setColspan(2); 
			celdaLibre.setBorder(0);
			// The same empty full-width cell is added repeatedly as spacer rows. Eight rows here
			// move the addressee block down the page.
			tableExterior.addCell(celdaLibre);
			
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);	
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);	
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			
			/**NOMBRE DEL MEDICO**/
			String strNom="";			
			if(tamedico.getNombre()!=null)
			{
				strNom = tamedico.getNombre()+"";
				strNom = strNom.trim();
			}
									
			String strApe="";
			if(tamedico.getApellidos()!=null)
			{
				strApe = tamedico.getApellidos()+"";		
				strApe = strApe.trim();
			}
			
			String strDireccion="";
			if(tamedico.getDireccionCab()!=null)
				strDireccion = tamedico.getDireccionCab()+""; 
			String strCp="";
			// A postal code of 0 counts as absent. Otherwise it is followed by ` - `, so 12345 and
			// a town T print as `12345 - T`.
			if(tamedico.getCpCab()!=0)
				strCp = tamedico.getCpCab()+" - ";
			String strPoblacion="";
			if(tamedico.getPoblacionCab()!=null) 
				strPoblacion = tamedico.getPoblacionCab()+"";			

			String NombreCompleto = strNom+" "+strApe;			
			
			// Leading spaces indent the name, address and town lines by the same amount, forming
			// one aligned block.
			PdfPCell celdaNombre = new PdfPCell(new Paragraph("                                                                                   "+NombreCompleto,fuente2));			
			celdaNombre.setColspan(2); 
			celdaNombre.setBorder(0);
			
			PdfPCell celdaDireccion = new PdfPCell(new Paragraph("                                                                                   "+strDireccion,fuente2));
			celdaDireccion.setColspan(2); 
			celdaDireccion.setBorder(0);
			
			PdfPCell celdaPoblacion = new PdfPCell(new Paragraph("                                                                                   "+strCp+strPoblacion,fuente2));
			celdaPoblacion.setColspan(2); 
			celdaPoblacion.setBorder(0);
			
			tableExterior.addCell(celdaNombre);					
			tableExterior.addCell(celdaDireccion);
			tableExterior.addCell(celdaPoblacion);
			
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);	
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);	
			
			/**TEXTO**/			
			String textoA1 = "D. JUAN EJEMPLO EJEMPLO, con DNI 00.000.000 X, Director General de";
			String textoA2 = "ENTIDAD SANITARIA EJEMPLO, S.A., con NIF A-00000000 y con domicilio en";
			String textoA3 = "Ciudad Ejemplo, Calle Ejemplo, 1 - Bajo,";						
										
			// The three fixed issuer lines are in bold, each on its own full-width row; the third
			// is indented by spaces.
			PdfPCell celdaTexto1 = new PdfPCell(new Paragraph(textoA1,fuente1));			
			celdaTexto1.setColspan(2); 
			celdaTexto1.setBorder(0);
			PdfPCell celdaTexto2 = new PdfPCell(new Paragraph(textoA2,fuente1));			
			celdaTexto2.setColspan(2); 
			celdaTexto2.setBorder(0);
			PdfPCell celdaTexto3 = new PdfPCell(new Paragraph("                                       "+textoA3,fuente1));			
			celdaTexto3.setColspan(2); 
			celdaTexto3.setBorder(0);
			tableExterior.addCell(celdaTexto1);
			tableExterior.addCell(celdaTexto2);			
			tableExterior.addCell(celdaTexto3);
			
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			
			PdfPCell celdaCertifico = new PdfPCell(new Paragraph("C E R T I F I C O:",fuente1));
			celdaCertifico.setColspan(2); 
			celdaCertifico.setBorder(0);
			tableExterior.addCell(celdaCertifico);
			
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			
			/**TEXTO**/
			Phrase parte1 = new Phrase("Que, ", fuente2);
	        Phrase parte2 = new Phrase(NombreCompleto, fuente1);
	        Phrase parte3 = new Phrase(" ha percibido durante el ejercicio del año ", fuente2);
	        Phrase parte4 = new Phrase(strAnio, fuente1);
	        Phrase parte5 = new Phrase(" en concepto de Honorarios Médicos, la cantidad de:", fuente2);
	        
	        Phrase lineaEntera = new Phrase();
	        lineaEntera.add(parte1);
	        lineaEntera.add(parte2);
	        lineaEntera.add(parte3);
	        lineaEntera.add(parte4);
	        lineaEntera.add(parte5);
	        lineaEntera.setLeading(40f);
	        
	        PdfPCell celdaTextoB1 = new PdfPCell(lineaEntera);
	        celdaTextoB1.setLeading(15, 0);	        
	        celdaTextoB1.setColspan(2); 
	        celdaTextoB1.setBorder(0);
	        tableExterior.addCell(celdaTextoB1);
			
	        
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			
			/**TOTAL**/
			PdfPCell celdaTotal = new PdfPCell(new Paragraph("Total bruto: "+tadremed.getImporteTotal()+" €",fuente1));
			celdaTotal.setColspan(2); 
			celdaTotal.setBorder(0);
			PdfPCell celdaRetencion = new PdfPCell(new Paragraph("Retención: "+tadremed.getIrpfTotal()+" €",fuente1));
			celdaRetencion.setColspan(2); 
			celdaRetencion.setBorder(0);
			tableExterior.addCell(celdaTotal);
			tableExterior.addCell(celdaRetencion);
			
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			
			/**TEXTO**/
			String textoC1 = "Y para que conste y sirva de justificante al interesado ante la Delegación de Hacienda";
			// The closing date is spelled out with the month name. The day keeps its leading zero
			// from the substring, so day `05` in March reads `a 05 de Marzo de` followed by the
			// year.
			String textoC2 = "expido el presente certificado en Ciudad Ejemplo a "+dia +" de "+mesEscrito +" de "+anio+".";						
			
			PdfPCell celdaTextoC1 = new PdfPCell(new Paragraph(textoC1,fuente2));
			celdaTextoC1.setColspan(2); 
			celdaTextoC1.setBorder(0);
			PdfPCell celdaTextoC2 = new PdfPCell(new Paragraph(textoC2,fuente2));
			celdaTextoC2.setColspan(2); 
			celdaTextoC2.setBorder(0);
			tableExterior.addCell(celdaTextoC1);
			tableExterior.addCell(celdaTextoC2);
			
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);
			tableExterior.addCell(celdaLibre);	
			tableExterior.addCell(celdaLibre);
						
			// The table goes in first, so the signature image is placed after all the text.
			document.add(tableExterior);
			
			/**IMAGEN**/
			Image imagen = Image.getInstance(ParametrosConfiguracion.ruta_img+"firma_director.png");
			imagen.setAlignment(Image.MIDDLE);
			imagen.scaleAbsolute(120f, 100f);
			document.add(imagen);
			
			document.close();			
		}		
		catch(Exception ex)
		{
			// As in `generarPDFPeticiones`, the stream is closed on failure, and every error
			// reaches the caller as `ExcepcionIxsano` carrying only the message.
			if (foStream != null)
			{
				try { foStream.close(); } catch (IOException ioe) {}
			}
			System.out.println("Excepcion"+ex);
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion al generarPDF: " + ex.toString());
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
	// --------------------------------------------------------------------------------------------
	/**
	 * Aceptar la peticion capturada
	 * @param request
	 * @param response
	 * @param sesion
	 * @throws ExcepcionIxsano
	 */
	private void introducirPacientePeticion(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano
	{
		Object[] aValores = null;		
		Object[] aCondiciones = null;
		
		try
		{
			//instanciamos a todas las persistencias
			PersistenciaTareglog perTareglog = new PersistenciaTareglog();
			PersistenciaTapecap perTapecap = new PersistenciaTapecap();
			
			//capturamos los datos para hacer el insert en TAPECAP
			long longAutorizacion = Long.parseLong(request.getParameter("autorizacion"));						
			String strApellidos = request.getParameter("apellidos");
			String strNombre = request.getParameter("nombre");
			String strNif = request.getParameter("dni");
			String strDireccion = request.getParameter("direccion");
			String strFechaNac = request.getParameter("fec_nac");			
			String strTelefono = request.getParameter("telefono");			
			String strCompania = request.getParameter("compania");			
			String strIdentificador = request.getParameter("identificador");			
			// The owning doctor comes from the session. The prescriber and specialty are free text
			// from the form.
			int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();						
			String strPrescriptor = request.getParameter("medico");						
			String strEspecialidad = request.getParameter("espe");
			Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
			
			//capturamos los datos para hacer el insert del log			
			Calendar fecha = Calendar.getInstance();		
			// The log row for this insert is written with the current time as its access time.
			Timestamp fechaAcceso = new Timestamp( fecha.getTimeInMillis() );
			Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();			
			// Both "last value" reads happen before the transaction and on their own calls. The
			// code is stored as returned, and the log number is the last correlative plus one.
			int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);			
			int intUltimoValorCodigo = perTapecap.obtenerUltimoCodigo(intMedico);
			
			//--------------------------------------------------
			// Transaccion
			//--------------------------------------------------								
			
			//Obtenemos una conexión
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			//Comenzamos una transacción
			ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
						
			try
			{
												
				StringBuffer strSql = new StringBuffer();
				// The primary key comes from the `TAPECAP_PK_SEQ` sequence inside the same
				// statement. The 17 placeholders follow the column list after `TAPECAP_PK`, and
				// `aValores` indexes 0 to 16 must keep that order.
				strSql.append("INSERT INTO TAPECAP");
				strSql.append(" (TAPECAP_PK, CODIGO, FECHA, APELLIDOS, NOMBRE, NIF, DIRECCION, FECHA_NAC, TELEFONO, COMPANIA, IDENTIFICADOR, MEDICO, AUTORIZACION, PRESCRIPTOR, ESPECIALIDAD, POLIZA, COLECTIVO, ORDEN)");
				strSql.append(" SELECT TAPECAP_PK_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM DUAL");

				aValores = new Object[17];
				aValores[0] = intUltimoValorCodigo; 
				aValores[1] = Utilidades.formatear_fecha(dtFecha);
				aValores[2] = strApellidos;
				aValores[3] = strNombre;
				aValores[4] = strNif;
				aValores[5] = strDireccion;
				aValores[6] = strFechaNac;
				aValores[7] = strTelefono;
				aValores[8] = strCompania;
				aValores[9] = strIdentificador;
				aValores[10] = intMedico;
				aValores[11] = longAutorizacion;
				aValores[12] = strPrescriptor;
				aValores[13] = strEspecialidad;
				// Policy, collective and order are stored as -1, the value `generarPDFPeticiones`
				// treats as absent.
				aValores[14] = -1;
				aValores[15] = -1;
				aValores[16] = -1;
				
				// The insert and its log row use the same connection, so a failure in either rolls
				// back both.
				perTapecap.insertarPeticionCapturada(strSql.toString(), aValores, conexion);
				perTareglog.insertarLog(intMedico, fechaAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAPECAP", Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);
				++intUltimoValorCorrelativo;				
				
								
				//Confirmar transaccion
				ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
			}
			catch(ExcepcionIxsano ex)
			{
				//Deshacer Transacción	
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
				LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());	
				throw ex;
			}
			catch (Exception ex)
			{			
				//Deshacer Transacción	
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);			
				LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
				throw new ExcepcionIxsano(ex.getMessage());
			}
			finally
			{
				//Liberar Conexion
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			}
			//--------------------------------------------------
			// Fin transaccion
			//--------------------------------------------------															
		}
		catch(ExcepcionIxsano ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;
		}
		catch (Exception ex)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
}
