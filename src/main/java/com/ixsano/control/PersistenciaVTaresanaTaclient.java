package com.ixsano.control;

import com.ixsano.data.VTaresanaTaclient;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementa la persistencia de Taclient_taresana.
 */
public class PersistenciaVTaresanaTaclient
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
	 * VTaresanaTaclient.
	 * @param sqlSelect la sentencia SQL utilizada para seleccionar los
	 * registros de la base de datos.
	 * @param pagina el número de página.
	 * @param aCondiciones un array con los valores para el PreparedStatement.
	 * @exception ExcepcionIxsano si se produce algún error.
	 * @return una colección de objetos VTaresanaTaclient.
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object aCondiciones[]) throws ExcepcionIxsano
	{
		Connection conexion = null;
		ResultSet rs = null;		
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		VTaresanaTaclient VtaresanaTaclient = null;
		
		try
		{
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
			// With no rows, positioning and reading are skipped and an empty Vector is returned.
			this.objPaginacion.inicializarPaginacion(rs);
			if(this.objPaginacion.getNumeroRegistrosTotales() != 0)
			{
				this.objPaginacion.realizarPaginacion(rs, pagina);
				
				// With pagina 0 every row after positioning is read; otherwise at most
				// getFilasPorPagina rows.
				while(rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina())
				{
					VtaresanaTaclient = new VTaresanaTaclient();
					// The query must expose columns labelled FECHA, AUTORIZACION, NOMBRE and
					// APELLIDOS, since they are read by name.
					VtaresanaTaclient.setFecha(rs.getDate("FECHA"));
					VtaresanaTaclient.setAutorizacion(rs.getInt("AUTORIZACION"));
					VtaresanaTaclient.setNombre(rs.getString("NOMBRE"));
					VtaresanaTaclient.setApellidos(rs.getString("APELLIDOS"));
					
					vResultado.addElement(VtaresanaTaclient);
					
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
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw sqle;
		}
		catch(SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(java.lang.Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TARESANA: " + sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return vResultado;
	}
	
	/**
	 * Lists a doctor's analyses newest first. resul starts as null, so on ExcepcionIxsano the
	 * error is only logged and null is returned rather than an empty Vector.
	 */
	public Vector listado_analisis_por_medico(int medico, int intPagina){
		Vector resul = null;
		StringBuffer strSql = new StringBuffer();
		Object aCondiciones[] = new Object[1];
		String consulta = "";	
		
		strSql.append("SELECT taresana.fecha, ttclient.nombre, ttclient.apellidos, taresana.autorizacion");
		strSql.append(" FROM taresana, ttbenefi, ttclient");
		strSql.append(" WHERE taresana.prescriptor=?");
		strSql.append(" and taresana.colec=ttbenefi.colectivo");
		strSql.append(" and taresana.poliza=ttbenefi.poliza");
		strSql.append(" and taresana.orden=ttbenefi.orden");
		strSql.append(" and ttbenefi.cliente=ttclient.cliente");
		strSql.append(" ORDER BY taresana.fecha DESC");
		
		aCondiciones[0] = Integer.valueOf(medico);
		
		try {
			resul = seleccionar(strSql.toString(), intPagina, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		}catch(ExcepcionIxsano e){
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TARESANA-taclient (listado_analisis_por_medico): " + e + " (" + consulta + ")");
		}
		return resul;
	}

}
