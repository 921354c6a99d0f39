/*
 * Lists a prescriber's prescriptions as pages of doctor name, surname and amount, and sums the
 * prescribed amounts, optionally for one year. listado_prescripciones builds a joined query with a
 * prescriber placeholder and an optional year placeholder, then hands it to seleccionar.
 * seleccionar opens a connection, runs the parameterised statement, lets the shared Paginacion
 * field count the rows and position the cursor, and maps each row into a VTaprescrTamedico. Every
 * query overwrites that Paginacion state, so getPaginacion describes the most recent seleccionar
 * call. Failures are logged and surface as ExcepcionIxsano, and the connection is released in
 * every case.
 */
package com.ixsano.control;

import com.ixsano.data.VTaprescrTamedico;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementa la persistencia de Tamedico_taprescr.
 */
public class PersistenciaVTaprescrTamedico
{
	//DECLARACIÓN DE OBJETOS
	private Paginacion objPaginacion = new Paginacion();

	/**
	 * The returned object is the same instance reused by every seleccionar call, so its counts
	 * belong to the latest query.
	 */
	public Paginacion getPaginacion()
	{
		return this.objPaginacion;
	}

	/**
	 * Selecciona de la base de datos una colección de objetos de tipo 
	 * VTaprescrTamedico.
	 * @param sqlSelect la sentencia SQL utilizada para seleccionar los
	 * registros de la base de datos.
	 * @param pagina el número de página.
	 * @param aCondiciones un array con los valores para el PreparedStatement.
	 * @exception ExcepcionIxsano si se produce algún error.
	 * @return una colección de objetos VTaprescrTamedico.
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object aCondiciones[]) throws ExcepcionIxsano
	{
		Connection conexion = null;
		ResultSet rs = null;		
		// Starts at 1 and is compared with <= to the rows-per-page limit, so with 10 rows per page
		// rows 1 to 10 are added and the loop stops when the counter reaches 11.
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		VTaprescrTamedico vTaprescrTamedico = null;
		
		try
		{
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
			// Must run before the total is read, because the zero check below depends on the count
			// it sets.
			this.objPaginacion.inicializarPaginacion(rs);
			if(this.objPaginacion.getNumeroRegistrosTotales() != 0)
			{
				// Called before the loop so that the loop reads rows from the position this call
				// leaves the cursor at.
				this.objPaginacion.realizarPaginacion(rs, pagina);
				
				while(rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina())
				{
					vTaprescrTamedico = new VTaprescrTamedico();
					vTaprescrTamedico.setNombre(rs.getString("NOMBRE"));
					vTaprescrTamedico.setApellidos(rs.getString("APELLIDOS"));
					vTaprescrTamedico.setImporte(rs.getDouble("IMPORTE"));
					
					vResultado.addElement(vTaprescrTamedico);
					
					// With pagina 0 the counter never grows, so every remaining row is returned in
					// one Vector.
					if (pagina != 0)
					{
						elementosPaginacion++;
					}
				}
			}
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TAPRESCR (" + sqlSelect + ")");
		}
		catch(ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPRESCR: " + sqle + " (" + sqlSelect + ")");
			// An ExcepcionIxsano is rethrown unchanged, while every other type is wrapped by
			// message, so callers see one exception type.
			throw sqle;
		}
		catch(SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPRESCR: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPRESCR: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPRESCR: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		finally
		{
			// Runs on success and on every failure, so the connection and result set are released
			// either way.
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return vResultado;
	}

	/**
	 * Obtiene el importe total de prescripciones de un médico 
	 * en un año determinado
	 * @param anio el año seleccionado.
	 * @param medico el código del médico seleccionado.
	 * @exception ExcepcionIxsano si se produce algún error.
	 * @return el importe total.
	 */
	public double obtenerImporteTotal(int medico, int anio) throws ExcepcionIxsano
	{
		StringBuffer strSql = new StringBuffer();
		Connection conexion = null;
		ResultSet rs = null;		
		Object aCondiciones[] = null;
		// Stays 0.0 when no row is read, and JDBC getDouble also yields 0 for the NULL that SUM
		// gives when nothing matches.
		double dblImporteTotal = 0.0;

		try
		{
			strSql.append("SELECT SUM(IMPORTE) AS IMPORTE_TOTAL");
			strSql.append(" FROM TAPRESCR");
			strSql.append(" WHERE PRESCRIPTOR=?");
			// anio 0 means all years; the array is sized to the number of placeholders, so medico
			// 7 with anio 3 gives {7, 3}, and anio 0 gives {7}.
			if (anio != 0)
			{
				strSql.append(" AND ANO=?");
				aCondiciones = new Object[2];
				aCondiciones[1] = Integer.valueOf(anio);
			}
			else
			{
				aCondiciones = new Object[1];
			}
			// Set after the branch because the prescriber placeholder comes first in both forms of
			// the query.
			aCondiciones[0] = Integer.valueOf(medico);

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			
			if (rs.next())
			{
				dblImporteTotal = rs.getDouble("IMPORTE_TOTAL");
			}
			LogIxsano.logger.log(NivelLog.DEBUG, "El importe total de las prescripciones de la tabla TAPRESCR es: " + dblImporteTotal + " (" + strSql.toString() + ")");
		}
		catch(ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del importe total de las prescripciones de la tabla TAPRESCR: " + sqle + " (" + strSql.toString() + ")");
			throw sqle;
		}
		catch(SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del importe total de las prescripciones de la tabla TAPRESCR: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del importe total de las prescripciones de la tabla TAPRESCR: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del importe total de las prescripciones de la tabla TAPRESCR: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return dblImporteTotal;
	}
	/**
	 * An empty anio lists all years. On ExcepcionIxsano the error is only logged and an empty
	 * Vector is returned.
	 */
	public Vector listado_prescripciones(String anio, int medico, int intPagina){
		Vector resul = new Vector();
		StringBuffer strSql = new StringBuffer();
		Object aCondiciones[] = new Object[1];
		String consulta = "";	
		
		strSql.append("SELECT TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, TAPRESCR.IMPORTE");
		strSql.append(" FROM TAMEDICO, TAPRESCR");
		strSql.append(" WHERE TAMEDICO.MEDICO=TAPRESCR.MEDICO");
		strSql.append(" AND TAPRESCR.PRESCRIPTOR=?");
		
		// anio must not be null; when it is not empty it must be numeric text, or Integer.valueOf
		// throws NumberFormatException before any query runs.
		if (!anio.equalsIgnoreCase("")){
			strSql.append(" AND TAPRESCR.ANO=?");
			aCondiciones = new Object[2];
			aCondiciones[1] = Integer.valueOf(anio);
		}else{
			aCondiciones = new Object[1];
		}
		
		// Page boundaries follow this name-then-surname order, so the same page number returns the
		// same slice of rows.
		strSql.append(" ORDER BY TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS");
		
		aCondiciones[0] = Integer.valueOf(medico);
		
		try {
			resul = seleccionar(strSql.toString(), intPagina, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		}catch(ExcepcionIxsano e){
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tamedico_Taprescr (listado_prescripciones): " + e + " (" + consulta + ")");
		}
		return resul;
	}

}
