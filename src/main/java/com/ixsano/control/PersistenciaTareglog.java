/*
 * Reads and writes TAREGLOG rows through the shared data store in ParametrosConfiguracion.
 * obtenerUltimoValorCorrelativo looks up the highest correlativo recorded for a medico and date.
 * The two insertarLog overloads each store one row, either through the data store alone or on a
 * connection the caller passes in. A null access date is replaced by the current instant in every
 * method, and failures are logged with the SQL text and reach the caller as ExcepcionIxsano.
 */
package com.ixsano.control;

import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.Calendar;

public class PersistenciaTareglog
{

	/**
	 * Returns the highest correlativo already stored for the medico and date, not the next free
	 * one, and 1 when none exists: with rows holding 3 and 5 the result is 5, while with no rows
	 * MAX yields SQL NULL, which getInt reads as 0 and the later check turns into 1. The date must
	 * equal the stored FECHA exactly.
	 */
	public int obtenerUltimoValorCorrelativo(int medico, Timestamp fecha)
			throws ExcepcionIxsano
	{
		final StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
		int intCorrelativo = 0;
		Connection conexion = null;
		ResultSet rs = null;
		
		// Si no se indica la fecha se asume que es para fecha actual
		if (fecha == null)
			fecha = Timestamp.from(Instant.now());
		
		try
		{
			strSql.append("SELECT MAX(correlativo) as correlativo");
			strSql.append(" FROM tareglog");
			strSql.append(" WHERE medico=?");
			strSql.append(" AND fecha=?");
			aCondiciones = new Object[2];
			aCondiciones[0] = medico;
			aCondiciones[1] = fecha;
			
			// The connection is obtained inside the try so the finally block releases it and the
			// result set on both the normal and the failing path.
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			// An aggregate without GROUP BY returns one row even when nothing matches, so the else
			// branch is reached only if the driver returns no row at all.
			if (rs.next())
			{
				intCorrelativo = rs.getInt("CORRELATIVO");
			}
			else
			{
				intCorrelativo = 1;
			}

			// Sin registros para esa fecha el MAX es nulo (0), se empieza en 1
			intCorrelativo = (intCorrelativo == 0 ? 1 : intCorrelativo);
			LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado el valor ").append(intCorrelativo).append(" del campo CORRELATIVO de la tabla TAREGLOG (").append(strSql.toString()).append(")").toString());
		}
		catch (ExcepcionIxsano sqle)
		{
			// An ExcepcionIxsano from the data store is logged and rethrown unchanged, keeping its
			// own content.
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw sqle;
		}
		catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			// Every other failure reaches the caller as ExcepcionIxsano carrying only the message
			// text.
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		finally
		{
			// Se cierran los recursos de base de datos utilizados
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return intCorrelativo;
	}

	
	/**
	 * Inserts one TAREGLOG row using a connection obtained by the data store. fechaPeticion must
	 * not be null: getTimeInMillis would throw, and that error is rethrown as ExcepcionIxsano.
	 */
	public void insertarLog(int medico, Timestamp fechaAcceso, Calendar fechaPeticion, int correlativo, String tabla, String sentencia, String observaciones)
	        throws ExcepcionIxsano
	{
		// The key values are logged before anything else, so the entry appears even when the
		// insert later fails.
		LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder(
				"Entramos en IntertarLog con valores, medico:").append(medico)
				.append(" fechaacceso: ").append(fechaAcceso)
				.append(" fechapeticion: ").append(fechaPeticion)
				.append(" intcorrelativo: ").append(correlativo).toString());
		StringBuffer strSql = null;

		// Sin fecha de acceso se usa la fecha actual
		if (fechaAcceso == null)
			fechaAcceso = Timestamp.from(Instant.now());

		try
		{
			// The buffer is created before anything else in the try can throw, so each catch below
			// can print strSql.
			strSql = new StringBuffer();
			strSql.append("INSERT INTO TAREGLOG");
			strSql.append(" (MEDICO, FECHA, FECHA_PETICION, CORRELATIVO, TABLA, SENTENCIA, OBSERVACIONES)");
			strSql.append(" VALUES(?, ?, ?, ?, ?, ?, ?)");
			// Positions in aValores must follow the column list above: medico, access date,
			// request date, correlativo, tabla, sentencia, observaciones.
			final Object[] aValores = new Object[7];
			aValores[0] = medico;
			aValores[1] = fechaAcceso;
			// The request Calendar is reduced to its instant in milliseconds; its time zone is not
			// stored.
			aValores[2] = new Timestamp(fechaPeticion.getTimeInMillis());
			aValores[3] = correlativo;
			aValores[4] = tabla;
			aValores[5] = sentencia;
			aValores[6] = observaciones;
			ParametrosConfiguracion.dataStore.insertar(strSql.toString(), aValores);
		}
		catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la insercion de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw sqle;
		}
		catch (final Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (final Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
	}	


	
	/**
	 * Same insert as the overload above, but the statement runs on the caller's connection, which
	 * this method neither obtains nor releases. It writes no entry log, and a null fechaPeticion
	 * fails at getTimeInMillis and is rethrown as ExcepcionIxsano.
	 */
	public void insertarLog(int medico, Timestamp fechaAcceso, Calendar fechaPeticion, int correlativo, String tabla, String sentencia, String observaciones, Connection conexion)
	        throws ExcepcionIxsano
	{
		StringBuffer strSql = null;

		// Sin fecha de acceso se usa la fecha actual
		if (fechaAcceso == null)
			fechaAcceso = Timestamp.from(Instant.now());

		try
		{
			strSql = new StringBuffer();			
			strSql.append("INSERT INTO TAREGLOG");
			strSql.append(" (MEDICO, FECHA, FECHA_PETICION, CORRELATIVO, TABLA, SENTENCIA, OBSERVACIONES)");
			strSql.append(" VALUES(?, ?, ?, ?, ?, ?, ?)");
			final Object[] aValores = new Object[7];
			aValores[0] = medico;
			aValores[1] = fechaAcceso;
			aValores[2] = new Timestamp(fechaPeticion.getTimeInMillis());
			aValores[3] = correlativo;

			aValores[4] = tabla;
			aValores[5] = sentencia;
			aValores[6] = observaciones;
			
			ParametrosConfiguracion.dataStore.insertar(strSql.toString(), aValores, conexion);
		}
		catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la insercion de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw sqle;
		}
		catch (final Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (final Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAREGLOG: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
	}	

}
