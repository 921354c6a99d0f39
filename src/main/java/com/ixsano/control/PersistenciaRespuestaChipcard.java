/*
 * Turns the card service's tagged text reply into a RespuestaChipcard and stores requests and
 * replies in the Oracle tables CHIPCARD_PETICIONES and CHIPCARD_MOVIMIENTOS, where the SECUENCIA
 * column ties both to a number drawn from the PETICION_CHIPCARD sequence. The stored replies can
 * later be looked up by that number, either as an authorized/not-authorized flag or as the full
 * text. insertar_movimientos relies on the fields parsearRespuesta leaves with their opening tags
 * still attached. Each public database method takes its own connection from
 * ParametrosConfiguracion.dataStore, closes it after use, and logs SQLException and
 * ExcepcionIxsano instead of throwing, returning a default of 0, false or an empty string.
 */
package com.ixsano.control;

import com.ixsano.data.RespuestaChipcard;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Holds no fields, so every call works only through its arguments and the shared static dataStore.
 */
public class PersistenciaRespuestaChipcard {

	/**
	 * A null reply gives an empty RespuestaChipcard with no setter called; otherwise fields are
	 * cut out by locating fixed tag strings, and a missing tag makes indexOf return -1, so
	 * substring or parseInt throws out of this method uncaught.
	 */
	public RespuestaChipcard parsearRespuesta(String response) {
		RespuestaChipcard resul = new RespuestaChipcard();
		if (response != null) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Llega 14: " + response);
			String campo = "";
			if (response.contains("<Error errcode")) {
				resul.set_error(true);
				//finaliza con </Error>
				campo = response.substring(response.indexOf("<Error errcode"));
				//empieza despues de >
				campo = campo.substring(campo.indexOf(">")+1, campo.indexOf("</Error>"));
				resul.set_mensaje(campo);
			}
			else {
				resul.set_error(false);
				//numero de tarjeta (incluye la etiqueta inicial <Tarjeta><num>)
				campo = response.substring(response.indexOf("<Tarjeta><num>"), response.indexOf("</num><ver>"));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 18");
				resul.set_tarjeta(campo);
				//respuesta (incluye la etiqueta inicial <Aut><response>)
				campo = "";
				// The prefix "<Aut><response>" is 15 characters, matched by substring(15) in
				// insertar_movimientos.
				campo = response.substring(response.indexOf("<Aut><response>"), response.indexOf("</response><desc>"));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 22");
				resul.set_respuesta(campo);				
				//mensaje (incluye la etiqueta inicial </response><desc>)
				campo = "";
				// The prefix "</response><desc>" is 17 characters, matched by substring(17) in
				// insertar_movimientos.
				campo = response.substring(response.indexOf("</response><desc>"), response.indexOf("</desc><AutID>"));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 26");
				resul.set_mensaje(campo);
				//talon: contenido de <numref>
				campo = "";
				// Adding 8, the length of "<numref>", skips the tag so only the content is parsed;
				// non-digit content or a value above Integer.MAX_VALUE raises
				// NumberFormatException.
				resul.set_talon_chipcard(Integer.parseInt((response.substring(response.indexOf("<numref>")+8, response.indexOf("</numref>")))));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 30");
				//terminal: contenido de <term>
				campo = "";
				// The offsets 6, 7 and 6 used here and for especialidad and acto are the lengths
				// of "<term>", "<Espec>" and "<acto>".
				resul.set_terminal(Integer.parseInt(response.substring(response.indexOf("<term>")+6, response.indexOf("</term>"))));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 33");
				//<Espec>45</Espec>
				campo = "";
				resul.set_especialidad(Integer.parseInt(response.substring(response.indexOf("<Espec>")+7, response.indexOf("</Espec>"))));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 53");
				//<acto>46100006</acto>
				campo = "";
				resul.set_acto(Integer.parseInt(response.substring(response.indexOf("<acto>")+6, response.indexOf("</acto>"))));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 56");
				//<timestamp>yyyy-mm-ddThh:mi:ss</timestamp>
				campo = "";
				// Adding 11 skips "<timestamp>"; the content is expected in the form
				// yyyy-mm-ddThh:mi:ss.
				String tiempo = response.substring(response.indexOf("<timestamp>")+11, response.indexOf("</timestamp>"));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 61. tiempo: " + tiempo);
				Calendar cal = Calendar.getInstance();
				int anio = 0;
				int mes = 0;
				int dia = 0;
				int hora = 0;
				int min = 0;
				int sec = 0;
				// Fixed positions read year 0-4, month 5-7, day 8-10, hour 11-13, minute 14-16 and
				// seconds 17-19; anything after position 19 is ignored and a shorter string throws
				// StringIndexOutOfBoundsException.
				anio = Integer.valueOf(tiempo.substring(0, 4)).intValue();
				LogIxsano.logger.log(NivelLog.DEBUG, "año "+anio);
				mes = Integer.valueOf(tiempo.substring(5, 7)).intValue();
				LogIxsano.logger.log(NivelLog.DEBUG, "Mes "+mes);
				dia = Integer.valueOf(tiempo.substring(8, 10)).intValue();
				LogIxsano.logger.log(NivelLog.DEBUG, "Dia "+dia);
				hora = Integer.valueOf(tiempo.substring(11, 13)).intValue();
				LogIxsano.logger.log(NivelLog.DEBUG, "hora "+hora);
				min = Integer.valueOf(tiempo.substring(14, 16)).intValue();
				LogIxsano.logger.log(NivelLog.DEBUG, "min "+min);
				sec = Integer.valueOf(tiempo.substring(17, 19)).intValue();
				LogIxsano.logger.log(NivelLog.DEBUG, "sec "+sec);
				// clear() drops the current time that getInstance filled in, so the milliseconds
				// and any unset field of now do not leak into the result; the fields set below are
				// then read in the default time zone.
				cal.clear();
				cal.set(Calendar.DATE, dia);
				// Calendar numera los meses desde 0
				cal.set(Calendar.MONTH, mes - 1);
				cal.set(Calendar.YEAR, anio);
				cal.set(Calendar.HOUR_OF_DAY, hora);
				cal.set(Calendar.MINUTE, min);
				cal.set(Calendar.SECOND, sec);
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 83");
				// The java.sql.Date keeps the full milliseconds, so insertar_movimientos can read
				// hour, minute and second back from it.
				resul.set_fecha_hora(new Date(cal.getTimeInMillis()));
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 85");
				// The whole reply is kept for the XMLCOMPLETO column, which
				// obtener_respuesta_secuencia returns later.
				resul.set_xml(response);
			}
		}
		return resul;
	}

	/**
	 * Returns the next PETICION_CHIPCARD value, or 0 when the connection or query fails or no row
	 * comes back, so 0 means no number was obtained.
	 */
	public Integer obtenerSecuencia() {
		Integer sec = 0;
		String consulta = "select PETICION_CHIPCARD.NEXTVAL from dual";
		Connection conexion = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
	        ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);
	        if (rs.next()) {
	        	sec = rs.getInt("NEXTVAL");
	        }
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion IXSANO en obtenerSecuencia");
		}
		catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion SQL en obtenerSecuencia");
		}
		try {
			if (conexion != null) conexion.close();
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar la conexion con oracle");
		}        		
		return sec;
	}
	
	/**
	 * A null secuencia or tarjeta throws NullPointerException before any connection is opened.
	 */
	public boolean insertar_peticiones(int medico, int especialidad, int acto, String tarjeta, Calendar cal, Integer secuencia)
	{
		boolean resul = false;
		StringBuffer strSql = new StringBuffer();
		Object [] aValores = new Object[6];
		
		strSql.append("INSERT INTO CHIPCARD_PETICIONES (MEDICO, ESPECIALIDAD, ACTO, TARJETA_CHIPCARD, FECHA_HORA, SECUENCIA)" +
      		" VALUES (?, ?, ?, ?, TO_DATE(?, 'dd/mm/yyyy hh24:mi:ss'), ?)");
		
		aValores[0] = medico;
		aValores[1] = especialidad;
		aValores[2] = acto;
		aValores[3] = new String(tarjeta);
		aValores[5] = secuencia.intValue();
		String segundos = "";
		// Only the seconds are zero-padded: hour 9, minute 5, second 7 yields "9:5:07" in the time
		// part, and day and month are likewise unpadded.
		if (cal.get(Calendar.SECOND)<10) {
			segundos = "0" + cal.get(Calendar.SECOND);
		}
		else {
			segundos = Integer.toString(cal.get(Calendar.SECOND));
		}
		aValores[4] = new String(cal.get(Calendar.DAY_OF_MONTH) +"/"+
				 (cal.get(Calendar.MONTH) + 1) +"/"+
				 cal.get(Calendar.YEAR)+" "+
				 cal.get(Calendar.HOUR_OF_DAY)+":"+
				 cal.get(Calendar.MINUTE)+":"+
	   			 segundos);
				 
		Connection conexion = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Logging the rendered SQL shares the try with the insert, so an ExcepcionIxsano while
			// rendering skips the insert and the method returns false.
			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(strSql, aValores, null));
			
			resul = ejecutarInsercion(conexion, strSql.toString(), aValores);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion ixsano al generar la sentencia sql. " + strSql.toString() + aValores);
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion sql al ejecutar la sentencia. " + strSql.toString() + aValores);
		}
		try {
            if (conexion != null) conexion.close();
        }
        catch(SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar la conexion con oracle");
        }
		return resul;
	}

	/**
	 * Expects res from the success branch of parsearRespuesta, because the offsets 14, 15 and 17
	 * remove the opening tags that branch leaves on the card, response and message.
	 */
	public boolean insertar_movimientos(RespuestaChipcard res, Integer secuencia)
	{
		boolean resul = false;
		StringBuffer strSql = new StringBuffer();
		Object [] aValores = new Object[10];
		strSql.append("INSERT INTO CHIPCARD_MOVIMIENTOS (TARJETA, RESPUESTA, MENSAJE, AUTORIZACION, TERMINAL, ESPECIALIDAD, ACTO, FECHA_HORA, XMLCOMPLETO, SECUENCIA)" +
		   " VALUES (?, ?, ?, ?, ?, ?, ?, to_date(?, 'dd/mm/yyyy hh24:mi:ss'), ?, ?)");
		//se quita la etiqueta inicial que arrastra cada campo desde parsearRespuesta
		aValores[0] = new String(res.get_tarjeta().substring(14));
		aValores[1] = new String(res.get_respuesta().substring(15));
		aValores[2] = new String(res.get_mensaje().substring(17));
		// The AUTORIZACION column receives the talon parsed from <numref>.
		aValores[3] = res.get_talon_chipcard();
		aValores[4] = res.get_terminal();
		aValores[5] = res.get_especialidad();
		aValores[6] = res.get_acto();
		aValores[9] = secuencia.intValue();
		Calendar cal = Calendar.getInstance();
		// setTime restores the reply's timestamp so its parts can be formatted for TO_DATE the
		// same way as in insertar_peticiones.
		cal.setTime(res.get_fecha_hora());
		String segundos = "";
		if (cal.get(Calendar.SECOND)<10) {
			segundos = "0" + cal.get(Calendar.SECOND);
		}
		else {
			segundos = Integer.toString(cal.get(Calendar.SECOND));
		}
		aValores[7] = new String(cal.get(Calendar.DAY_OF_MONTH) +"/"+
				 (cal.get(Calendar.MONTH) + 1) +"/"+
				 cal.get(Calendar.YEAR)+" "+
				 cal.get(Calendar.HOUR_OF_DAY)+":"+
				 cal.get(Calendar.MINUTE)+":"+
	   			 segundos);
		aValores[8] = new String(res.get_xml());
		// Rendering the SQL for the log sits in its own try, so a failure there is logged and the
		// insert still runs.
		try {
			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(strSql, aValores, null));
		} catch (ExcepcionIxsano e1) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion ixsano al generar la sentencia sql. " + strSql.toString() + aValores);
		}
		Connection conexion = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resul = ejecutarInsercion(conexion, strSql.toString(), aValores);
		} catch (ExcepcionIxsano e) {
			// The talon is logged to identify which reply failed; resul stays false.
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion en chipcard_movimientos la respuesta: "+ res.get_talon_chipcard() +", el error: " + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion en chipcard_movimientos la respuesta: "+ res.get_talon_chipcard() +", el error: " + e.toString());
		}
		try {
            if (conexion != null) conexion.close();
        }
        catch(SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar la conexion con oracle");
        }
		return resul;
	}
	
	/**
	 * Binds values by position starting at 1, so the array length must equal the number of
	 * placeholders; commits only when autocommit is off, closes the statement in finally, and lets
	 * SQLException reach the caller, which logs it.
	 */
	private boolean ejecutarInsercion(Connection conexion, String sql, Object[] valores) throws SQLException {
		PreparedStatement ps = conexion.prepareStatement(sql);
		try {
			for (int i = 0; i < valores.length; i++) {
				ps.setObject(i + 1, valores[i]);
			}
			boolean insertado = ps.executeUpdate() > 0;
			if (!conexion.getAutoCommit()) {
				conexion.commit();
			}
			return insertado;
		} finally {
			ps.close();
		}
	}

	/**
	 * True when at least one tamovext row has this talon for a different medico; rows of the same
	 * medico do not count, and any error yields false.
	 */
	public boolean talon_duplicado(Integer autoriz, int medico) {
		boolean resultado = false;
		int cuanto = 0;
		StringBuffer strSql = new StringBuffer();
		Object aCondiciones[] = new Object[2];
		
		strSql.append("select count(talon_chipcard) cuantos from tamovext where talon_chipcard = ? and medico <> ?");
		aCondiciones[0] = autoriz;
		aCondiciones[1] = medico;
		Connection conexion = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
	        if (rs.next()) {
	        	cuanto = rs.getInt("CUANTOS");
	        	if (cuanto > 0) {
	        		resultado = true;
	        	}
	        }
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion en talon_duplicado");
		}
		catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion en talon_duplicado");
		}
		try {
            if (conexion != null) conexion.close();
        }
        catch(SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar la conexion con oracle");
        }    
		return resultado;
	}
	
	public boolean obtener_resultado_secuencia(Integer secuencia) {
		boolean resul = false;
		// The sequence is concatenated into the SQL; a null secuencia produces "= null", which in
		// SQL matches no row.
		String sql = "SELECT RESPUESTA FROM CHIPCARD_MOVIMIENTOS WHERE SECUENCIA = " + secuencia;
		Connection conexion = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);
			if (rs.next()) {
				String respuesta = rs.getString("RESPUESTA");
				// RESPUESTA is stored without its tag prefix, so the check is whether that text
				// contains the configured chipcard_oper_auto value; only the first row is
				// examined.
				if (respuesta.contains(ParametrosConfiguracion.chipcard_oper_auto)) {
					resul = true;
				}
			}
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion ixsano al obtener resultado por secuencia");
		}
		catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion sql al obtener resultado por secuencia");
		}
		try {
            if (conexion != null) conexion.close();
        }
        catch(SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar la conexion con oracle");
        }
		LogIxsano.logger.log(NivelLog.DEBUG, "Se encuentra la secuencia " + secuencia + "? " + resul);
		return resul;
	}
	/**
	 * Returns the stored full reply for the sequence, or an empty string both when no row exists
	 * and when the query fails.
	 */
	public String obtener_respuesta_secuencia(Integer secuencia) {
		String resul = "";
		String sql = "SELECT XMLCOMPLETO FROM CHIPCARD_MOVIMIENTOS WHERE SECUENCIA = " + secuencia;
		Connection conexion = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);
			if (rs.next()) {
				resul = rs.getString("XMLCOMPLETO");
			}
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion ixsano al obtener resultado por secuencia");
		}
		catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion sql al obtener resultado por secuencia");
		}
		try {
            if (conexion != null) conexion.close();
        }
        catch(SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar la conexion con oracle");
        }
		LogIxsano.logger.log(NivelLog.DEBUG, "Se encuentra la secuencia " + secuencia + "? " + resul);
		return resul;
	}
}
