package com.ixsano.control;

import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Clase para proceder a la persistencia de datos del contrato de colectivos.
 */
public class PersistenciaTTColect implements Constantes {
	
	/**
	 * Obtiene el contrato desde la tabla TTCOLECT.
	 * 
	 * @param entidad 	Entidad del contrato
	 * @param colectivo Colectivo
	 * @return El contrato
	 * @throws ExcepcionIxsano si falla la conexion o la consulta
	 */
	public int obtenerContrato(int entidad, long colectivo) throws ExcepcionIxsano {
		// Returns the CONTRATO for the given entidad and colectivo, or 0 when no row matches.
		Connection conexion = null;
		ResultSet rs = null;
		int contrato = 0;
		StringBuffer sqlSelect = new StringBuffer();

		try {
			sqlSelect.append("SELECT CONTRATO");
			sqlSelect.append(" FROM TTCOLECT");
			sqlSelect.append(" WHERE ENTIDAD = ?");
			sqlSelect.append(" AND COLECTIVO = ?");
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			Object aCondiciones[] = new Object[2];
			aCondiciones[0] = entidad;
			aCondiciones[1] = colectivo;
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			// If several rows match, the last one read wins.
			while (rs.next()) {
				contrato = rs.getInt("CONTRATO");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(
					NivelLog.DEBUG,
					"Seleccionado el contrato: " + contrato + " de la tabla TTCOLECT (" + sqlSelect
							+ ")");
			return contrato;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de morosidad del cliente: " + sqle + " (" + sqlSelect + ")");
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
			// The SQLException is logged and replaced by an ExcepcionIxsano without a message.
			throw new ExcepcionIxsano();
		}
	}
}
