/*
 * Reads dental franchise data from the ttfranquicias_dentales table through the shared
 * ParametrosConfiguracion.dataStore: a paged list of acts with price and description, or a single
 * tipo_franquicia value looked up either by specialty, entity, collective and year or by contract.
 * Each method builds a parameterised SQL string, fills an argument array in placeholder order,
 * takes a connection, runs the select, releases the connection and logs the statement.
 * obtenerFranquicia also sets up the objPaginacion field, so getPaginacion reflects the last call
 * to it.
 */
package com.ixsano.control;

import com.ixsano.data.TTFranquiciasDentales;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaTTFranquiciasDentales {

	/**
	 * Shared by every call on this instance; obtenerFranquicia reinitialises it with each new
	 * result set, so read it through getPaginacion after that call.
	 */
	private Paginacion objPaginacion = new Paginacion();

	/** Devuelve el objeto paginación */
	public Paginacion getPaginacion() {
		return this.objPaginacion;
	}


	/**
	 * Returns the requested page of acts for one specialty, entity, collective and year, joined
	 * with ttactmed for the act description; pagina 0 returns all matching rows. busquedaActo must
	 * not be null: a null makes equalsIgnoreCase throw, which the catch blocks turn into an
	 * ExcepcionIxsano.
	 */
	public Vector obtenerFranquicia(int especialidad, int entidad, long colectivo, int anio, String busquedaActo, int pagina) throws ExcepcionIxsano {
		Connection conexion = null;
		ResultSet rs = null;
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		TTFranquiciasDentales ttFranquiciasDentales = null;
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
		try {
			strSql.append("SELECT ttfranquicias_dentales.precio, ttfranquicias_dentales.acto, ttactmed.descripcion");
			strSql.append(" FROM ttfranquicias_dentales, ttactmed");
			strSql.append(" WHERE ttactmed.especialidad = TTFRANQUICIAS_DENTALES.ESPECIALIDAD");
			strSql.append(" AND ttactmed.ACTO = TTFRANQUICIAS_DENTALES.ACTO");
			strSql.append(" AND ttfranquicias_dentales.especialidad=?");
			strSql.append(" AND ttfranquicias_dentales.entidad=?");
			strSql.append(" AND ttfranquicias_dentales.colectivo=?");
			strSql.append(" AND ttfranquicias_dentales.anio=?");

			// An empty search adds no filter. A value ending in '*' has every '*' turned into '%',
			// so "empa*" becomes "empa%" (prefix match); any other value is wrapped, so "caries"
			// becomes "%caries%".
			if (!busquedaActo.equalsIgnoreCase("")){
				if (busquedaActo.endsWith("*"))
					busquedaActo = busquedaActo.replace('*', '%');
				else
					busquedaActo = "%" + busquedaActo + "%";

				strSql.append(" AND ttactmed.descripcion LIKE ?");
				
				// The array is sized 5 only when the LIKE placeholder exists, and the pattern goes
				// at index 4 because it is the fifth '?' in the statement.
				aCondiciones = new Object[5];
				aCondiciones[4] = busquedaActo;
			}
			else
				aCondiciones = new Object[4];

			// The order here must match the order of the placeholders above; the primitives are
			// boxed to Integer and Long.
			aCondiciones[0] = especialidad;
			aCondiciones[1] = entidad;
			aCondiciones[2] = colectivo;
			aCondiciones[3] = anio;

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			// Iniciamos la Paginación
			objPaginacion.inicializarPaginacion(rs);
			// With no rows, pagination is skipped and an empty Vector is returned.
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {

				// Realizamos la paginación
				objPaginacion.realizarPaginacion(rs, pagina);

				// When pagina is 0 the counter is never incremented, so every remaining row is
				// read. Otherwise, with 10 rows per page, the counter runs 1 to 11 and the loop
				// stops after ten objects.
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {

					ttFranquiciasDentales = new TTFranquiciasDentales();
					// The query selects only precio, acto and descripcion, so the key fields are
					// copied from the arguments.
					ttFranquiciasDentales.setEspecialidad(especialidad);
					ttFranquiciasDentales.setActo(rs.getInt("ACTO"));
					ttFranquiciasDentales.setEntidad(entidad);
					ttFranquiciasDentales.setColectivo(colectivo);
					ttFranquiciasDentales.setAnio(anio);
					ttFranquiciasDentales.setPrecio(rs.getInt("PRECIO"));
					ttFranquiciasDentales.setDescripcion(rs.getString("DESCRIPCION"));

					vResultado.addElement(ttFranquiciasDentales);

					if (pagina != 0)
						elementosPaginacion++;
				} // Fin del while
			}

			// Closing and releasing here, then nulling conexion, means the finally block passes a
			// null connection on the normal path.
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;
			LogIxsano.logger.log(NivelLog.DEBUG, "Franquicia dental obtenida de la tabla ttfranquicias_dentales es: (" + strSql.toString() + ")");
			return vResultado;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}
	
	/**
	 * Returns the first tipo_franquicia found for the key, or 0 when there is none. Errors are
	 * logged and not thrown, so 0 is also returned on failure.
	 */
	public int obtenerNumeroFranquicia(int especialidad, int entidad, long colectivo, int anio) {
		Connection conexion = null;
		ResultSet rs = null;
		int resultado = 0; 
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
		try {
			strSql.append("SELECT distinct(ttfranquicias_dentales.tipo_franquicia)");
			strSql.append(" FROM ttfranquicias_dentales");
			strSql.append(" WHERE ttfranquicias_dentales.especialidad=?");
			strSql.append(" AND ttfranquicias_dentales.entidad=?");
			strSql.append(" AND ttfranquicias_dentales.colectivo=?");
			strSql.append(" AND ttfranquicias_dentales.anio=?");

			aCondiciones = new Object[4];

			aCondiciones[0] = especialidad;
			aCondiciones[1] = entidad;
			aCondiciones[2] = colectivo;
			aCondiciones[3] = anio;

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			
			// DISTINCT can still return several values; only the first row is read, and the query
			// sets no order.
			if (rs.next()) {
					resultado = rs.getInt("TIPO_FRANQUICIA");
			}

			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;
			LogIxsano.logger.log(NivelLog.DEBUG, "Franquicia dental obtenida de la tabla ttfranquicias_dentales es: (" + strSql.toString() + ")");
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
		return resultado;
	}
	
	/**
	 * Same lookup as obtenerNumeroFranquicia but keyed only by contract; it also returns 0 when
	 * nothing matches or the query fails.
	 */
	public int obtenerNumeroFranquiciaPorContrato(int contrato) {
		Connection conexion = null;
		ResultSet rs = null;
		int resultado = 0; 
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
		try {
			strSql.append("SELECT distinct(ttfranquicias_dentales.tipo_franquicia)");
			strSql.append(" FROM ttfranquicias_dentales");
			strSql.append(" WHERE ttfranquicias_dentales.contrato=?");

			aCondiciones = new Object[1];

			aCondiciones[0] = contrato;

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			
			if (rs.next()) {
					resultado = rs.getInt("TIPO_FRANQUICIA");
			}

			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;
			LogIxsano.logger.log(NivelLog.DEBUG, "Franquicia dental obtenida de la tabla ttfranquicias_dentales es: (" + strSql.toString() + ")");
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de ttfranquicias_dentales: " + sqle + " (" + strSql.toString() + ")");
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
		// Still 0 here if the select failed before any row was read.
		return resultado;
	}
}
