/*
 * Looks up one contract number in TTIGUALA for a given colectivo, poliza and entidad through the
 * shared ParametrosConfiguracion.dataStore, which supplies the connection, runs the parameterised
 * select and releases resources. obtenerContrato returns the CONTRATO of the first matching row,
 * or 0 when none matches, and logs the statement before rethrowing every failure as
 * ExcepcionIxsano.
 */
package com.ixsano.control;

import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class PersistenciaTaiguala {

	private Paginacion objPaginacion = new Paginacion();

	public Paginacion getPaginacion() {
		return objPaginacion;
	}

	public int obtenerContrato(long colectivo, double poliza, int entidad) throws ExcepcionIxsano {
		Connection conexion = null;
		ResultSet rs = null;

		int contrato = 0;
		StringBuffer strSql = new StringBuffer();

		// Se construyen las condiciones de filtrado
		Object[] aCondiciones = null;

		try {
			strSql.append("SELECT CONTRATO");
			strSql.append(" FROM TTIGUALA");
			strSql.append(" WHERE COLECTIVO=?");
			strSql.append(" AND POLIZA=?");
			strSql.append(" AND ENTIDAD=?");

			// Values are bound in the same order as the three placeholders: COLECTIVO, POLIZA,
			// ENTIDAD.
			aCondiciones = new Object[3];
			aCondiciones[0] = colectivo;
			aCondiciones[1] = poliza;
			aCondiciones[2] = entidad;

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			// Only the first row is read; with no match contrato keeps its initial 0, so a missing
			// contract and one stored as 0 give the same result.
			if (rs.next()) {
				contrato = rs.getInt("CONTRATO");
			}
			LogIxsano.logger.log(NivelLog.DEBUG,
					"Seleccionado " + rs.getRow() + " registros de la tabla TAIGUALA" + " (" + strSql.toString() + ")");
			// Released here on success and then set to null, so the finally call receives null for
			// what was already released.
			rs.close();
			rs = null;
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;

			return contrato;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAIGUALA: " + sqle + " (" + strSql.toString() + ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAIGUALA: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAIGUALA: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TACENTRO: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}

}
