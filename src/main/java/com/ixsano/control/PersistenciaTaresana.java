/*
 * Checks and inserts analysis records. The taresana table is queried for an existing analysis or
 * an already captured authorization, inserts run caller-built statements, and two queries join
 * novahis.nhgp_petin_cab and nhgp_peticion_cab on process and episode to find the clinic request
 * for a given request number. The query methods open a connection from the shared data store and
 * release it in a finally block, while one insert overload runs on a connection the caller
 * supplies. existeAnalisis and the inserts rethrow failures as ExcepcionIxsano; analisisEnClinica,
 * analisisGpc and peticionCapturada swallow them and return false or 0.
 */
package com.ixsano.control;

import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PersistenciaTaresana
{
	/**
	 * True when at least one taresana row matches all six values; only existence is checked, since
	 * the first row settles it. beneficiario is compared with the orden column and colectivo with
	 * colec.
	 */
	public boolean existeAnalisis(int prescriptor, int especialidad, long colectivo, double poliza, int beneficiario, Date fecha)
			throws ExcepcionIxsano
	{
		final StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
		boolean blnExisteAnalisis = false;
		
		try
		{
			strSql.append("SELECT *");
			strSql.append(" FROM taresana");
			strSql.append(" WHERE prescriptor=?");
			strSql.append(" AND especialidad=?");
			strSql.append(" AND colec=?");
			strSql.append(" AND poliza=?");
			strSql.append(" AND orden=?");
			strSql.append(" AND fecha=?");
			aCondiciones = new Object[6];
			aCondiciones[0] = prescriptor;
			aCondiciones[1] = especialidad;
			aCondiciones[2] = colectivo;
			aCondiciones[3] = poliza;
			aCondiciones[4] = beneficiario;
			aCondiciones[5] = fecha;
			
			// The connection is obtained before the inner try, so if obtaining it fails there is
			// nothing to release; once it exists, the inner finally releases it and the result set
			// before the debug log runs.
			final Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = null;
			try
			{
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			
			if (rs.next())
			{
				blnExisteAnalisis = true;
			}
			}
			finally
			{
			// Se cierran los recursos de base de datos utilizados
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
			}

			LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("La comprobacion de si existe ya un analisis en la tabla TARESANA es: ").append(blnExisteAnalisis).append(" (").append(strSql.toString()).append(")").toString());
		}
		catch (ExcepcionIxsano sqle)
		{
			// Data store failures keep their type, while SQL and other errors below are wrapped in
			// ExcepcionIxsano carrying only their message, each after the statement text is
			// logged.
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw sqle;
		}
		catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		
		return blnExisteAnalisis;
	}

	
	
	/**
	 * Runs a statement and values built by the caller, so the values must be in the order of its
	 * placeholders. The statement text is logged with any failure, and each failure reaches the
	 * caller as ExcepcionIxsano.
	 */
	public void insertarAnalisis(String sqlSelect, Object[] aValores)
			throws ExcepcionIxsano
	{
		try
		{
			ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores);
		}
		catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TARESANA: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			throw sqle;
		}
		catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TARESANA: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TARESANA: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
	}	

	
	/**
	 * Same as the overload above, but the statement runs on the caller's connection, which this
	 * method neither obtains nor releases.
	 */
	public void insertarAnalisis(String sqlSelect, Object[] aValores, Connection conexion)
			throws ExcepcionIxsano
	{
		try
		{
			ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores, conexion);
		}
		catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TARESANA: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			throw sqle;
		}
		catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TARESANA: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TARESANA: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
	}	

	
	/**
	 * True when the counts returned for matching clinic requests add up to more than zero. An
	 * ExcepcionIxsano or SQLException is only printed as a stack trace and yields false, the same
	 * answer as no match.
	 */
	public boolean analisisEnClinica(int peticionIxsano){
		boolean resul = false;
		final String sql = "Select count(NHGP_PETICION_CAB.NHGP_PETC_ID) as cuantos from novahis.nhgp_petin_cab, novahis.nhgp_peticion_cab where nhgp_refext = '" + peticionIxsano + "' and NHGP_PETIN_CAB.NHGP_ID_PROCESO = NHGP_PETICION_CAB.NHGP_PETC_EPI";
		ResultSet rs = null;
		try {
			final Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			try {
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);
			int contador=0;
			// The count is summed over every row returned, so the result does not rely on the
			// query giving exactly one row.
			while(rs.next()){
				contador += rs.getInt(1);
			}
			if(contador>0){resul = true;}
			} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
			}
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return resul;
	}
	
	/**
	 * Returns the matching clinic request id with its hyphens removed by REPLACE and read as an
	 * int: an id such as 12-345 gives 12345. With several rows the last one read wins, and with no
	 * rows or an ExcepcionIxsano or SQLException the result is 0.
	 */
	public int analisisGpc(int peticionIxsano)
	{
		int resul = 0;
		final String sql = "Select REPLACE(NHGP_PETICION_CAB.NHGP_PETC_ID,'-','') from novahis.nhgp_petin_cab, novahis.nhgp_peticion_cab where nhgp_refext = '" + peticionIxsano + "' and NHGP_PETIN_CAB.NHGP_ID_PROCESO = NHGP_PETICION_CAB.NHGP_PETC_EPI";
		ResultSet rs = null;
		try
		{
			final Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			try
			{
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);
			while(rs.next()){
				resul = rs.getInt(1);
			}
			}
			finally
			{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
			}
		}
		catch(ExcepcionIxsano e)
		{
			e.printStackTrace();
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return resul;
	}
	
	/**
	 * True when taresana already holds a row for the authorization. Exceptions are logged but not
	 * thrown, so an error returns false, the same as no existing row.
	 */
	public boolean peticionCapturada(long autorizacion)
	{
		final StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
		boolean resultado = false;
		
		try
		{
			strSql.append("SELECT *");
			strSql.append(" FROM taresana");
			strSql.append(" WHERE autorizacion=?");

			aCondiciones = new Object[1];
			aCondiciones[0] = autorizacion;
			
			final Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = null;
			try
			{
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			
			if (rs.next())
			{
				resultado = true;
			}
			}
			finally
			{
			// Se cierran los recursos de base de datos utilizados
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
			}
			LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("La comprobacion de si un an\u00e1lisis ya est\u00e1 capturado en la tabla TARESANA es: ").append(resultado).append(" (").append(strSql.toString()).append(")").toString());
		}
		catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
		}
		catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
		}
		catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TARESANA: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
		}
		
		return resultado;
	}

}
