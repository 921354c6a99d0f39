/*
 * Authorizes or denies a medical act for a card over HTTP and answers with a SOAP-style XML
 * envelope. doPost reads the request parameters and hands them to responder. responder checks that
 * the card contains the configured own BIN, parses it, and looks up the patient. It then checks
 * the specialty in wsespecialidad and the act through a tariff and coverage query, and only code 6
 * yields AUTORIZADA. After the decision it takes a number from the autorizacion_ws sequence and a
 * description from wsmensajes, then records the request in wspeticiones and wsmovimientos. All
 * database work goes through the shared ParametrosConfiguracion.dataStore, and each helper obtains
 * and releases its own connection.
 */
package com.ixsano.servlets;

import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.control.PersistenciaPaciente;
import com.ixsano.data.Paciente;
import com.ixsano.data.Tarjeta;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Servicio web que autoriza o deniega actos médicos para las tarjetas de la entidad
 */
public class WebServiceEntidad extends HttpServlet {

   
    /**
     * Atiende la petición igual que doPost.
     */
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws IOException {
		// Delegating means GET and POST produce the same XML and the same database records.
		doPost(req, res);		
	}

	/**
	 * Lee los parámetros de la petición y devuelve la respuesta XML.
	 */
	 @Override
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws IOException {
			
		 // Absent numeric parameters stay -1 and an absent card stays null; these defaults reach
		 // the XML and the inserted rows unchanged.
		 String tarjeta = null;
		 Integer terminal = -1;
		 Integer acto = -1;
		 Integer especialidad = -1;
		 String xml = "";
		 
		 // The "medico" parameter fills terminal. A non-numeric value makes Integer.parseInt throw
		 // NumberFormatException, and doPost does not catch it.
		 if (req.getParameter("medico") != null) terminal = Integer.parseInt(req.getParameter("medico"));
		 if (req.getParameter("acto") != null) acto = Integer.parseInt(req.getParameter("acto"));
		 if (req.getParameter("tarjeta") != null) tarjeta = req.getParameter("tarjeta");
		 if (req.getParameter("especialidad") != null) especialidad = Integer.parseInt(req.getParameter("especialidad"));
		 xml = responder(req, res, tarjeta, terminal, acto, especialidad);
		 		 
		// The content type is set before getWriter so that it applies to the written body.
		res.setContentType("text/xml"); 
		PrintWriter out = res.getWriter();
		out.println(xml);
		out.close();
	}
	
	
	/**
	 * Possible response codes: 6 means specialty and act both allowed, 5 means the specialty is
	 * not in wsespecialidad, and 4 means the act is not prescribable. An Integer returned by the
	 * patient lookup becomes the code. -1 remains when the card is not ours, fails validation or
	 * the BIN comparison, or an ExcepcionIxsano or IOException interrupts the checks.
	 */
	public String responder(HttpServletRequest req, HttpServletResponse res, String valorTarjeta, Integer terminal, Integer acto, Integer especialidad) throws IOException {
		 String xmlRespuesta = "";
		 // Starts as a denial; only code 6 switches it to AUTORIZADA, after the try block.
		 String mensajeRespuesta = "DENEGADA";
		 // Stays 0 if obtenerCodigoAut finds no row or fails.
		 long codigoAut = 0;
		 String descripcionCodigoRespuesta = "";
		 Integer codigoRespuesta = -1;

		 Calendar fec = Calendar.getInstance();

		 // Taken once at the start. It prints through Timestamp.toString in FechaAut, while the
		 // inserted rows take their time from the database sysdate.
		 Timestamp fecha = new Timestamp(fec.getTimeInMillis());
	
		 boolean esNuestra = false;
		 
		 //Objetos vacíos por defecto para poder construir la respuesta aunque no se seleccione el paciente
		 Paciente paciente = new Paciente();
		 Tarjeta tarjeta = new Tarjeta();
		 
		 try {
			//Comprobar si la tarjeta es nuestra buscando en ella el BIN propio
			 esNuestra = tarjetaNuestra (valorTarjeta);			 
			 
			 if (esNuestra) {
				 // Both substring bounds are clamped to the length so short values cannot fail.
				 // With length 5 this logs substring(2,5). With length 1 both bounds become 1 and
				 // it logs an empty string.
				 LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - La tarjeta es nuestra. valorTarjeta.substring(2,8)->"+valorTarjeta.substring(Math.min(2, valorTarjeta.length()), Math.min(8, valorTarjeta.length())));
				 String sMensaje = "";
				 // Replaces the empty default Tarjeta, so the later inserts use the parsed card's
				 // getTarjetaDesplazado.
				 tarjeta = GestorPacientes.parsearTarjeta_pistas1_2(valorTarjeta);
				 
				 LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - Se han cargado los datos bien. tarjeta: "+tarjeta.getTarjeta()+", contrato: "+tarjeta.getContrato()+", colectivo: "+tarjeta.getColectivo()+", poliza: "+tarjeta.getPoliza()+", orden"+tarjeta.getBeneficiario()+", entidad_chipcard: "+tarjeta.getEntidadChipcard()+"...");
				 
				 //Si la tarjeta de paciente está bien, seleccionaremos el paciente
				 if (tarjeta.getValida() && tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_propios)== 0 ) {
					 // seleccionarColPolOrd returns either a Paciente or an Integer error code.
					 // The cast on the next lines decides which branch runs: a Paciente continues
					 // to the specialty and act checks, and an Integer ends in the
					 // ClassCastException handler.
					 PersistenciaPaciente per = new PersistenciaPaciente();
					 Object objetoSeleccionado = null;
					 try {
						 objetoSeleccionado = per.seleccionarColPolOrd(tarjeta, terminal);
						 paciente = (Paciente) objetoSeleccionado;
						 LogIxsano.logger.log(NivelLog.INFO, "WebServiceEntidad - Tarjeta de paciente válida: "+tarjeta);	
						 LogIxsano.logger.log(NivelLog.INFO, "WebServiceEntidad - Paciente: "+paciente.getNombre());	
								
						 // contrato, colectivo and poliza come from the Tarjeta held by the
						 // selected patient, not from the parsed card. They feed the coverage
						 // query together with a tariff fixed at 0.
						 paciente.setDesplazado(ParametrosConfiguracion.bin_chipcard_propios);
						 Integer contrato = paciente.getTarjeta().getContrato();
						 Long colectivo = paciente.getTarjeta().getColectivo();
						 Long poliza = paciente.getTarjeta().getPoliza();
						 Integer tarifa = 0;
						 
						
						
					
						//Comprobar si el médico está autorizado a prescribir segun la especialidad
						if (especialidadPermitida(especialidad)) {
							//Comprobar si la especialidad tiene un acto de prescribir que esté autorizada o prohibida
							if (ActoPrescribible(especialidad, contrato, colectivo, poliza, tarifa, acto)) 
								codigoRespuesta = 6;	
							else {
								// The specialty exists but ActoPrescribible found no matching row
								// for this act. If ActoPrescribible throws instead, the outer
								// ExcepcionIxsano catch runs and the code stays -1.
								codigoRespuesta = 4;
							}
						}
						else 
							codigoRespuesta = 5;
								
						 
						
						 } catch (ClassCastException ex) {		
							 // Here the lookup returned an Integer, which becomes both the
							 // response code and, through GestorPacientes.obtenerMensaje, the
							 // logged message. The patient stays the empty default.
							 Integer nMensaje = (Integer) objetoSeleccionado;
							 sMensaje = GestorPacientes.obtenerMensaje(nMensaje);
							 codigoRespuesta = nMensaje;

							 LogIxsano.logger.log(NivelLog.INFO, "WebServiceEntidad - ERROR - "+sMensaje);
						
						} 
							
				
				 }
			 }
			 else {
				 // No patient lookup is done, so the code stays -1 and the answer is a denial.
				 LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - ERROR - La tarjeta NO es nuestra. valorTarjeta.substring(2,8)->"+valorTarjeta.substring(Math.min(2, valorTarjeta.length()), Math.min(8, valorTarjeta.length())));
				 
						 
			 }
		 } catch (ExcepcionIxsano e) {
			// The exception is only printed. Processing continues with whatever code was set
			// before the failure, so the XML is still built and both records are still inserted.
			e.printStackTrace();
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		 
		 //Si el código ha sido 6, la autorización es correcta por lo que hay que asignar el valor autorizada.
		 if (codigoRespuesta==6) {
			 mensajeRespuesta = "AUTORIZADA";
		 }
		 //Obtener el código de la autorización
		 codigoAut = obtenerCodigoAut();
		 //Obtener el mensaje de respuesta dependiendo del código
		 descripcionCodigoRespuesta = obtenerMensajeRespuesta(codigoRespuesta);
		 
		
		 //Construir la respuesta
		 
		 xmlRespuesta = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+
				 		"<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" +
				 		"<soapenv:Body>"+
				 		"<requestService xmlns=\"https://entidad.example/ixsano/servlet/WebServiceEntidad\">" +
				 		"<ObjetoRespuesta>"+
				 		"<Respuesta>"+
				 		"<CodigoRespuesta>"+codigoRespuesta+"</CodigoRespuesta>"+
				 		"<MensajeRespuesta>"+mensajeRespuesta+"</MensajeRespuesta>"+
				 		"<DescripcionRespuesta>"+descripcionCodigoRespuesta+"</DescripcionRespuesta>"+
				 		"<Asegurado>"+
				 		"<Nombre>"+escaparXml(paciente.getNombre())+"</Nombre>"+
				 		"<LecturaTarjeta>"+escaparXml(valorTarjeta)+"</LecturaTarjeta>"+
				 		"</Asegurado>"+
				 		"<Autorizacion>"+
				 		"<CodAut>"+codigoAut+"</CodAut>"+ //Valor obtenido de la secuencia autorizacion_ws
				 		"<EspeAut>"+especialidad+"</EspeAut>"+
				 		"<ActoAut>"+acto+"</ActoAut>"+
				 		"<FechaAut>"+fecha+"</FechaAut>"+
				 		"</Autorizacion>"+
				 		"<Terminal>"+terminal+"</Terminal>"+
				 		"</Respuesta>"+
				 		"</ObjetoRespuesta>"+
				 		"</requestService>"+
				 		"</soapenv:Body>"+
				 		"</soapenv:Envelope>";
		 
		 
		 // The request and movement rows are written only after the XML is built, because the
		 // movement row stores that XML.
		 insertarPeticion(codigoAut, terminal, especialidad, acto, tarjeta.getTarjetaDesplazado());
		 // (char)34 is the double quote, so the stored XML is wrapped in quotes, for example
		 // "<?xml ...>" with the quotes included.
		 insertarMovimiento(codigoAut, tarjeta.getTarjetaDesplazado(), mensajeRespuesta, descripcionCodigoRespuesta, terminal, (char)34+xmlRespuesta+(char)34, especialidad, acto);
		 return xmlRespuesta;
	
	}
	
	//Escapa los caracteres especiales de XML; null se devuelve tal cual
	private static String escaparXml(String texto) {
		// A null input stays null, and string concatenation then renders it as the text null. For
		// example, a patient without a name gives <Nombre>null</Nombre>.
		if (texto == null) {
			return null;
		}
		// The ampersand is replaced first so the entities added by later replacements are not
		// escaped again. For example, a<b&c becomes a&lt;b&amp;c.
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}
	
	/**
	 * Matches the configured BIN anywhere in the card string, not only at a fixed position. Any
	 * exception is wrapped in ExcepcionIxsano; a null card, for example, raises a
	 * NullPointerException that responder catches, leaving code -1.
	 */
	private boolean tarjetaNuestra(String valorTarjeta) throws ExcepcionIxsano, IOException {
		boolean resultado = false;
		
		try {
			 if(valorTarjeta.contains(ParametrosConfiguracion.bin_chipcard_propios)) {
				 resultado = true;
			 } 
			return resultado; 
		} catch(Exception ex) {
            throw new ExcepcionIxsano(ex.toString());
        } 

	}
	
	/**
	 * Returns true only when wsespecialidad has a row for the specialty. Database errors are
	 * printed and give false, which responder turns into code 5.
	 */
	private boolean especialidadPermitida(Integer especialidad){
		
		boolean resp = false;
		String sqlSelect;
		Connection conexion = null;
        ResultSet rs = null;
        
        String descripcion = "";
        
        try {
        	sqlSelect = "select * from wsespecialidad where especialidad="+especialidad;
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
        	
			if (rs.next()) {
        		resp = true;
        		descripcion = rs.getString("DESCRIPCION");
        		LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - OK - La especialidad seleccionada es: "+descripcion);        		
        	} else
        		LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - ERROR - Especialidad("+especialidad+") no permitida");
        	
        	
        } catch (ExcepcionIxsano et) {
			et.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			// Runs on every path, so the result set and connection are returned even when the
			// query fails.
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return resp;
            
	}
	
	/**
	 * Returns true when the coverage query yields at least one row. Unlike the other helpers,
	 * failures are logged with the bound statement and rethrown as ExcepcionIxsano.
	 */
	public boolean ActoPrescribible(int especialidad, int contratoPoliza, long colectivo, long poliza, int tarifa, Integer acto) throws ExcepcionIxsano 	{
		boolean resultado = false;
		StringBuffer strSql = new StringBuffer();
				
		Object aCondiciones [] = null;
		Connection conexion = null;
        ResultSet rs = null;

		/* Actos autoprescribibles de la especialidad con importe en la tarifa,
		 * permitidos por póliza, por colectivo o por contrato
		 */
		
		try {
			//Construir la consulta de actos que nos devuelve verdadero o falso
			strSql.append("SELECT TTACTMED.DESCRIPCION, TTACTMED.ACTO, TATARIFA.IMPORTE AS PRECIO"); 
			strSql.append(" FROM TTACTMED, TATARIFA"); 
			strSql.append(" WHERE TTACTMED.ACTO = TATARIFA.ACTO");
			strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
			strSql.append(" AND TATARIFA.TARIFA = ?");
			strSql.append(" AND TATARIFA.IMPORTE > 0"); 
			strSql.append(" AND TTACTMED.ESPECIALIDAD = ?");
			strSql.append(" AND TTACTMED.AUTOPRESCRIPCION = 'S'");
			strSql.append(" AND TTACTMED.ACTO <> ?");
			strSql.append(" AND TTACTMED.ACTO = ?");
			// The act must appear in one of three unions. The first is policy inclusions. The
			// second is collective inclusions not excluded by the policy. The third is contract
			// inclusions, left out when the policy excludes the act, or when the collective
			// excludes it and the policy does not include it again.
			strSql.append(" AND TTACTMED.ACTO IN");
			strSql.append(" (");
				strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
				strSql.append(" UNION");
				strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
				strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
				strSql.append(" UNION");
				strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
				strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
				strSql.append(" UNION");
				strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
				strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
				strSql.append(" )");
			strSql.append(" )");

			//Formo el array
			aCondiciones = new Object[22];
			// The 22 values bind positionally to the ? marks in statement order. Indices 0-3
			// belong to the main filter, 4-6 to the policy union, 7-8 to the collective, 9-11 to
			// its policy exclusion, and 12-13 to the contract. Indices 14-16 cover the policy
			// exclusion, 17-18 the collective exclusion, and 19-21 the policy re-inclusion. The
			// poliza values are passed as double.
			aCondiciones[0] = tarifa;
			aCondiciones[1] = especialidad;
			aCondiciones[2] = 993999; //Acto excluido
			aCondiciones[3] = acto.intValue();
			aCondiciones[4] = colectivo;   //C1
			aCondiciones[5] = (double) poliza;      //P1
			aCondiciones[6] = especialidad;
			aCondiciones[7] = colectivo;  //C2
			aCondiciones[8] = especialidad;	
			aCondiciones[9] = colectivo;  //C3
			aCondiciones[10] = (double) poliza;     //P3     
			aCondiciones[11] = especialidad;	
			aCondiciones[12] = contratoPoliza; //***** POLIZA PARA EL CONTRATO *****
			aCondiciones[13] = especialidad;	
			aCondiciones[14] = colectivo; //C5
			aCondiciones[15] = (double) poliza;    //P5       
			aCondiciones[16] = especialidad;	
			aCondiciones[17] = colectivo;  //C6           
			aCondiciones[18] = especialidad;	
			aCondiciones[19] = colectivo;	//C7
			aCondiciones[20] = (double) poliza;      //P7        
			aCondiciones[21] = especialidad;
		
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			// Appended after the array is built; it adds no placeholder, so the bindings keep
			// their positions.
			strSql.append(" order by ttactmed.acto");
	    	rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
        	
			if (rs.next()) {
				resultado = true;
				LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - OK - Acto("+acto+") para la especialidad("+especialidad+") permitido");
				
			} else {
				LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - ERROR - El acto("+acto+") para la especialidad("+especialidad+") NO está permitido");}
			
			return resultado;
			
		} catch (ExcepcionIxsano sqle) 
		{
        	
			// An ExcepcionIxsano is rethrown as is, while SQLException, other Exceptions and any
			// Throwable are wrapped using their message. The first three log the statement with
			// its values filled in, and the last logs the raw SQL.
			LogIxsano.logger.log(NivelLog.ERROR, "WebServiceEntidad - ActoPrescribible - Error en la selección de TTACTMED: "+Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));
        	throw sqle; 
        	
        } catch (SQLException sqle) 
        {
        	LogIxsano.logger.log(NivelLog.ERROR, "WebServiceEntidad - ActoPrescribible - Error en la selección de TTACTMED: "+Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));
        	throw new ExcepcionIxsano(sqle.getMessage());
        }		
        catch (Exception sqle) 
        {
        	LogIxsano.logger.log(NivelLog.ERROR, "WebServiceEntidad - ActoPrescribible - Error en la selección de TTACTMED: "+Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));
        	throw new ExcepcionIxsano(sqle.getMessage());
        }		
        catch (Throwable sqle) 
        {
        	LogIxsano.logger.log(NivelLog.ERROR, "WebServiceEntidad - ActoPrescribible - Error en la selección de TTACTMED: "+sqle+" ("+strSql.toString()+")");
        	throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally
        {
        	// Releases the result set and connection whether the method returns or throws.
        	ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }
	
	/**
	 * The sequence value becomes CodAut in the XML and the autorizacion key of both inserted rows.
	 * It is 0 when no row comes back or the query fails.
	 */
	private Long obtenerCodigoAut(){
		
		long codigoAut = 0;
		String sqlSelect;
		Connection conexion = null;
        ResultSet rs = null;
        
        
        try {
        	sqlSelect = "SELECT autorizacion_ws.nextval as auto FROM DUAL";
        	conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
        	
			if (rs.next()) {
        		codigoAut = rs.getLong("auto");
        		LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - OK - El código del movimiento es: "+codigoAut);        		
        	} else
        		LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - ERROR - Erro al obtener el código del movimiento");
        	
        	
        } catch (ExcepcionIxsano et) {
			et.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return codigoAut;
            
	}
	
	/**
	 * Looks up the description for any code, including -1 and lookup error codes. It returns an
	 * empty string when wsmensajes has no row or the query fails.
	 */
	private String obtenerMensajeRespuesta(Integer codigoRespuesta){
		
		String mensaje = "";
		String sqlSelect;
		Connection conexion = null;
        ResultSet rs = null;
        
        
        try {
        	sqlSelect = "select DESCRIPCION from wsmensajes where codigo="+codigoRespuesta;
        	conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
       	
			if (rs.next()) {
				mensaje = rs.getString("DESCRIPCION");
				LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - OK - El mensaje para el codigo("+codigoRespuesta+") es: "+mensaje);        		
        	} else
        		LogIxsano.logger.log(NivelLog.DEBUG, "WebServiceEntidad - ERROR - Error al obtener el mensaje de respuesta: "+sqlSelect);
       	
        	
		} catch (ExcepcionIxsano et) {
			et.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return mensaje;            
	}
	
	
	/**
	 * fecha_hora comes from the database sysdate. ExcepcionIxsano failures are only logged, so a
	 * failed insert does not change the response already built.
	 */
	private void insertarPeticion(Long autorizacion, Integer medico, Integer especialidad, Integer acto, String tarjeta_chipcard){
		String sqlInsert = "";
		
		Object[] aValores = new Object[5];
		Connection conexion =  null;
		
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			sqlInsert = "Insert into wspeticiones (autorizacion, medico, especialidad, acto, tarjeta_chipcard, fecha_hora) values (?, ?, ?, ?, ?, sysdate)";
			aValores[0] = autorizacion.longValue();
			aValores[1] = medico.intValue();
			aValores[2] = especialidad.intValue();
			aValores[3] = acto.intValue();
			aValores[4] = tarjeta_chipcard;
			ParametrosConfiguracion.dataStore.insertar(sqlInsert, aValores, conexion);
			
			LogIxsano.logger.log(NivelLog.DEBUG, "WebService - OK - Peticion insertada correctamente: " + sqlInsert);
	       
		} catch (ExcepcionIxsano e) {
	            LogIxsano.logger.log(NivelLog.ERROR, "WebService - ERROR - Error al insertar el registro de wspeticiones: " + sqlInsert);
	    } finally {
	    	// The insert produces no result set, so only the connection is released.
	    	ParametrosConfiguracion.dataStore.liberar(null, conexion);
	    }
	}
	
	/**
	 * Stores the outcome text, its description and the full quoted XML alongside the request data,
	 * under the same authorization number as the wspeticiones row.
	 */
	private void insertarMovimiento(Long autorizacion, String tarjeta, String respuesta, String mensaje, Integer terminal, String xml, Integer especialidad, Integer acto){
		String sqlInsert = "";
		
		Object[] aValores = new Object[8];
		Connection conexion =  null;
		
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			sqlInsert = "Insert into wsmovimientos (autorizacion, tarjeta, respuesta, mensaje, terminal, xml, especialidad, acto, fecha_hora) values (?, ?, ?, ?, ?, ?, ?, ?, SYSDATE)";
			aValores[0] = autorizacion.longValue();
			aValores[1] = tarjeta;
			aValores[2] = new String(respuesta);
			aValores[3] = new String(mensaje);
			aValores[4] = terminal.intValue();
			aValores[5] = new String(xml);
			aValores[6] = especialidad.intValue();
			aValores[7] = acto.intValue();
			
			// As in insertarPeticion, an ExcepcionIxsano from the insert is logged below and not
			// passed to responder.
			ParametrosConfiguracion.dataStore.insertar(sqlInsert, aValores, conexion);
			
			LogIxsano.logger.log(NivelLog.DEBUG, "WebService - OK - Movimiento insertado correctamente: " + sqlInsert);
	       
		} catch (ExcepcionIxsano e) {
	            LogIxsano.logger.log(NivelLog.ERROR, "WebService - ERROR - Error al insertar el registro de wsmovimientos: " + sqlInsert);
	    } finally {
	    	ParametrosConfiguracion.dataStore.liberar(null, conexion);
	    }
	}


}
