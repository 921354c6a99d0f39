package com.ixsano.control;

import com.ixsano.data.VTaresanaTamedico;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementa la persistencia de Tamedico_taresana.
 */
public class PersistenciaVTaresanaTamedico
{
	//DECLARACIÓN DE OBJETOS
	private Paginacion objPaginacion = new Paginacion();

	/**
	 * Reinitialised by each seleccionar call, so it describes the latest query.
	 */
	public Paginacion getPaginacion()
	{
		return this.objPaginacion;
	}

	/**
	 * Selecciona de la base de datos una colección de objetos de tipo 
	 * VTaresanaTamedico.
	 * @param sqlSelect la sentencia SQL utilizada para seleccionar los
	 * registros de la base de datos.
	 * @param pagina el número de página.
	 * @param aCondiciones un array con los valores para el PreparedStatement.
	 * @exception ExcepcionIxsano si se produce algún error.
	 * @return una colección de objetos VTaresanaTamedico.
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object aCondiciones[]) throws ExcepcionIxsano
	{
		Connection conexion = null;
		ResultSet rs = null;		
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		VTaresanaTamedico vTaresanaTamedico = null;
		
		try
		{
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
			this.objPaginacion.inicializarPaginacion(rs);
			// With no rows, positioning and reading are skipped and an empty Vector is returned.
			if(this.objPaginacion.getNumeroRegistrosTotales() != 0)
			{
				this.objPaginacion.realizarPaginacion(rs, pagina);
				
				// With pagina 0 every row after positioning is read; otherwise at most
				// getFilasPorPagina rows.
				while(rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina())
				{
					vTaresanaTamedico = new VTaresanaTamedico();
					// The query must expose columns labelled NOMBRE, APELLIDOS, FECHA and
					// AUTORIZACION, since they are read by name.
					vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));
					vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS"));
					vTaresanaTamedico.setFecha(rs.getDate("FECHA"));
					vTaresanaTamedico.setAutorizacion(rs.getInt("AUTORIZACION"));

					vResultado.addElement(vTaresanaTamedico);
					
					if (pagina != 0)
					{
						elementosPaginacion++;
					}
				}
			}
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TARESANA (" + sqlSelect + ")");
		}
		catch(ExcepcionIxsano sqle)
		{
			// Caught first so it is rethrown as is, not wrapped again below.
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\ufffdn de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw sqle;
		}
		catch(SQLException sqle)
		{
			// Any other failure becomes an ExcepcionIxsano built from its message, so callers see
			// one exception type.
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\ufffdn de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\ufffdn de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\ufffdn de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}	
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return vResultado;
	}
}
