/*
 * Reads and inserts TAREGMED rows, each holding a text resultado for a medico and date, through
 * the shared data store in ParametrosConfiguracion. seleccionar wraps the stored resultado in a
 * Taregmed object and insertar writes a new row; both report failures as ExcepcionIxsano.
 */
package com.ixsano.control;

import com.ixsano.data.Taregmed;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public class PersistenciaTaregmed
{

	/**
	 * Returns a Taregmed for the medico and date, or null when no row matches. If several rows
	 * match, each replaces the previous one and the last row read is returned.
	 */
	public Taregmed seleccionar(final int medico, final Timestamp fecha) throws ExcepcionIxsano
	{

		Taregmed taregmed = null;
		final StringBuffer sqlSelect = new StringBuffer();
		Connection conexion = null;
		ResultSet rs = null;
		// Only SQLException is caught here. An ExcepcionIxsano from the data store goes to the
		// caller without being logged.
		try
		{
			sqlSelect.append("SELECT RESULTADO");
			sqlSelect.append(" FROM TAREGMED");
			sqlSelect.append(" WHERE MEDICO = ?");
			sqlSelect.append(" AND FECHA = ?");
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			final Object[] aCondiciones = new Object[2];
			aCondiciones[0] = medico;
			aCondiciones[1] = fecha;
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			while (rs.next())
			{
				taregmed = new Taregmed();
				taregmed.setMedico(medico);
				taregmed.setFecha(fecha);
				taregmed.setResultado(rs.getString("RESULTADO"));
			}
			// On success the result set and connection are released here and the variables set to
			// null, so the finally block receives nulls instead of releasing them a second time;
			// on failure the finally block releases whatever was opened.
			rs.close();
			rs = null;
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;
			LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado el ").append(taregmed).append(" de la tabla TAREGMED (").append(sqlSelect).append(")").toString());
		}
		catch (SQLException sqle)
		{
			taregmed = null;
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selecci\u00f3n de taregmed: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
			// The new ExcepcionIxsano carries no message or cause; the SQL error text is only in
			// the log line above.
			throw new ExcepcionIxsano();
		}
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return taregmed;
	}
	
	/**
	 * Returns whatever the data store reports for the insert. A null calendario fails in
	 * getTimeInMillis and is rethrown as ExcepcionIxsano.
	 */
	public boolean insertar(final int medico, final Calendar calendario, final String resultado)
	        throws ExcepcionIxsano
	{
		// The initial true is only a default: it is replaced by the data store's answer, and every
		// catch throws, so it is never returned on failure.
		boolean res = true;
		StringBuffer sqlInsert = null;
		try
		{
			sqlInsert = new StringBuffer();
			sqlInsert.append("INSERT INTO TAREGMED");
			sqlInsert.append(" (MEDICO, FECHA, RESULTADO)");
			sqlInsert.append(" VALUES(?, ?, ?)");
			final Object[] aValores = new Object[3];
			aValores[0] = medico;
			aValores[1] = new Timestamp(calendario.getTimeInMillis());
			aValores[2] = resultado;
			res = ParametrosConfiguracion.dataStore.insertar(sqlInsert.toString(), aValores);
		}
		catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la inserci\u00f3n de TAREGMED: ").append(sqle).append(" (").append(sqlInsert).append(")").toString());
			throw sqle;
		}
		catch (final Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la inserci\u00f3n de TAREGMED: ").append(sqle).append(" (").append(sqlInsert).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (final Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la inserci\u00f3n de TAREGMED: ").append(sqle).append(" (").append(sqlInsert).append(")").toString());
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		
		return res;
	}
	
	public boolean conectar(final int medico, final Calendar calendario)
	{
		return true;
	}
}
