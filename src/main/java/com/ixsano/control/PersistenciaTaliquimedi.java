/*
 * Reads doctor settlement data from TALIQUIMEDI, joined with TTMEDICO for the retention checks,
 * through the shared ParametrosConfiguracion.dataStore. Two generic readers do the row work:
 * seleccionar maps each row of a caller-built select into a Taliquimedi bean, and
 * seleccionar_res_todas_liqui flattens monthly summary rows into one Vector of plain values. The
 * listado_resumen and listado_detalle methods build the SQL, delegate to these readers, and log
 * ExcepcionIxsano and return null instead of throwing. The lookup methods run their own queries
 * and rethrow data store failures as SQLException, and each method that queries directly releases
 * its result set and connection in a finally block.
 */
package com.ixsano.control;

import com.ixsano.data.Taliquimedi;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaTaliquimedi {

	private Paginacion objPaginacion = new Paginacion();

	public Paginacion getPaginacion() {
		return objPaginacion;
	}

	/**
	 * Runs any select whose columns include every one read below
	 * (listado_detalle_liquidaciones_medicos uses Select *) and returns one Taliquimedi per row in
	 * result-set order, or an empty Vector; every row is returned whatever pagina is.
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones) throws ExcepcionIxsano {
		Connection conexion = null;
		ResultSet rs = null;

		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		Taliquimedi taliquimedi = null;

		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);

			while (rs.next()) {
				taliquimedi = new Taliquimedi();

				// Se recoge la información de la base de datos
				taliquimedi.setMedico(rs.getInt("MEDICO"));
				taliquimedi.setMedico_origen(rs.getInt("MEDICO_ORIGEN"));
				taliquimedi.setMes(rs.getString("MES"));
				taliquimedi.setAnio(rs.getString("año"));
				taliquimedi.setFecha_factura(rs.getDate("FECHA_FACTURA"));
				taliquimedi.setFactura(rs.getInt("FACTURA"));
				taliquimedi.setEspecialidad(rs.getInt("ESPECIALIDAD"));
				taliquimedi.setDesc_esp(rs.getString("DESC_ESP"));
				taliquimedi.setActo(rs.getInt("ACTO"));
				taliquimedi.setDescripcion(rs.getString("DESCRIPCION"));
				taliquimedi.setPrecio(rs.getDouble("PRECIO"));
				taliquimedi.setCantidad(rs.getInt("CANTIDAD"));
				taliquimedi.setImporte(rs.getDouble("IMPORTE"));

				vResultado.addElement(taliquimedi);
				if (pagina != 0) {
					elementosPaginacion++;
				}
			}

			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size()
					+ " registros de la tabla TALIQUIMEDI (" + sqlSelect + ")");

			return vResultado;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}

	/**
	 * Adds each summary row as consecutive Vector elements rather than one object: with retencion
	 * "S" a row adds FECHA, IMPORTE, TOTAL, IRPF, otherwise FECHA, IMPORTE, TOTAL. Two rows with
	 * "S" give 8 elements, so callers must read in strides of 4 or 3 matching the flag they
	 * passed; any other value, null included, takes the three-column path.
	 */
	public Vector seleccionar_res_todas_liqui(String sqlSelect, Object[] aCondiciones, String retencion)
			throws ExcepcionIxsano {

		Connection conexion = null;
		ResultSet rs = null;

		Vector vResultado = new Vector();

		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);

			// With "S" the select must expose an IRPF column, as the con_retencion query does.
			if ("S".equals(retencion)) {
				while (rs.next()) {
					// Se recoge la información de la base de datos
					vResultado.addElement(rs.getString("FECHA"));
					// The amounts are read with getDouble, so the cents are kept.
					vResultado.addElement(rs.getDouble("IMPORTE"));
					vResultado.addElement(rs.getDouble("TOTAL"));
					vResultado.addElement(rs.getDouble("IRPF"));
				}
			} else {
				while (rs.next()) {
					// Se recoge la información de la base de datos
					vResultado.addElement(rs.getString("FECHA"));
					vResultado.addElement(rs.getDouble("IMPORTE"));
					vResultado.addElement(rs.getDouble("TOTAL"));
				}
			}

			// The logged count is of elements, not rows, so it is three or four times the number
			// of rows read.
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size()
					+ " registros de la tabla TALIQUIMEDI (" + sqlSelect + ")");

			return vResultado;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TALIQUIMEDI: " + sqle + " (" + sqlSelect
					+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}

	/**
	 * Returns the distinct "mes/año" strings for the doctor, newest year first. On
	 * ExcepcionIxsano it logs and returns whatever was collected, possibly empty. A SQLException
	 * propagates to the caller.
	 */
	public Vector listado_fechas_liquidaciones(int medico) throws SQLException {
		Vector vresul = new Vector();
		Connection conexion = null;
		ResultSet resultado = null;
		String sql = "";

		// Grouping by año and mes collapses all rows of a month into one string, and the
		// descending sort also orders months within a year.
		sql = "select mes||'/'||año as fecha from taliquimedi where medico = " + medico
				+ " group by año, mes order by año desc, mes desc";

		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resultado = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);

			while (resultado.next()) {
				vresul.addElement(resultado.getString("FECHA"));
			}
			return vresul;
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de las fechas de liquidación: " + e + " ("
					+ sql + ")");
		} finally {
			ParametrosConfiguracion.dataStore.liberar(resultado, conexion);
		}
		return vresul;
	}

	// booleano que devuelve si el médio (pasado por parámetro) tiene retencion
	// o no
	public boolean tiene_retencion(int medico) throws SQLException {
		boolean retencion = false;
		Connection conexion = null;
		ResultSet resultado = null;
		String sql = "";

		sql = "Select cla, medico_origen from ttmedico, taliquimedi where ttmedico.medico = " + medico
				+ " and ttmedico.medico = taliquimedi.medico";

		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resultado = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);

			if (resultado.next()) {
				if (resultado.getString("cla").indexOf("M") == 0) {
					retencion = true;
					LogIxsano.logger.log(NivelLog.INFO, "\nSi tiene retencion 219\n");
				}
			}
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la existencia de retención de IRP: " + e
					+ " (" + sql + ")");
			// Converted so callers of the lookup methods only handle SQLException.
			throw new SQLException(e.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(resultado, conexion);
		}
		return retencion;
	}

	// booleano que devuelve si el médio (médico referente en agrupación)
	// (pasado por parámetro) tiene retencion
	// o no
	public boolean tiene_retencion_por_taliquimedico(int medico) throws SQLException {
		boolean retencion = false;
		Connection conexion = null;
		ResultSet resultado = null;
		String sql = "";

		sql = "Select cla, medico_origen from ttmedico, taliquimedi where taliquimedi.medico = " + medico
				+ " and ttmedico.medico = taliquimedi.medico_origen";

		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resultado = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);

			if (resultado.next()) {
				if (resultado.getString("cla").indexOf("M") == 0) {
					retencion = true;
					LogIxsano.logger.log(NivelLog.INFO, "\nSi tiene retencion 219\n");
				}
			}
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la existencia de retención de IRP: " + e
					+ " (" + sql + ")");
			throw new SQLException(e.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(resultado, conexion);
		}
		return retencion;
	}

	/**
	 * Monthly totals for the doctor with the IRPF deduction; the "S" flag makes
	 * seleccionar_res_todas_liqui also read the IRPF column, giving four elements per month.
	 */
	public Vector listado_resumen_todas_liquidaciones_con_retencion(int medico) {
		Vector resul = null;
		StringBuffer strSql = new StringBuffer();
		String retencion = "S";

		// Se construyen las condiciones de filtrado
		Object[] aCondiciones = new Object[1];
		String consulta = "";

		// IRPF is 15% of the summed amount and TOTAL is the remainder. For a sum of 1000, IRPF is
		// 150 and TOTAL is 850; a sum of 1001 gives IRPF 150.15 and TOTAL 850.85.
		strSql.append(
				"Select concat(concat(mes, '/'),año) as FECHA, sum(importe) as IMPORTE, (sum(importe)*0.15) as IRPF, (sum(importe)-(sum(importe)*0.15)) as TOTAL");
		// The doctor id is bound to the single placeholder through aCondiciones[0].
		strSql.append(" from taliquimedi" + " where medico = " + "?");

		// Ordering is by year first, then month, so 02/2022 comes before 01/2023.
		strSql.append(" group by mes, año");
		strSql.append(" order by año, mes");

		aCondiciones[0] = medico;

		try {
			resul = seleccionar_res_todas_liqui(strSql.toString(), aCondiciones, retencion);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TALIQUIMEDI (listado_resumen_todas_liquidaciones_con_retencion): " + e
							+ " (" + consulta + ")");
		}
		// Null is returned when the select throws ExcepcionIxsano, and an empty Vector when there
		// are no rows.
		return resul;
	}

	/**
	 * Same monthly summary without deduction: TOTAL repeats the summed IMPORTE, so a month summing
	 * 1000 gives IMPORTE 1000 and TOTAL 1000, and the "N" flag yields three elements per month.
	 * Returns null when the select throws ExcepcionIxsano, and an empty Vector when there are no
	 * rows.
	 */
	public Vector listado_resumen_todas_liquidaciones_sin_retencion(int medico) {

		Vector resul = null;
		StringBuffer strSql = new StringBuffer();
		String retencion = "N";

		// Se construyen las condiciones de filtrado
		Object[] aCondiciones = new Object[1];
		String consulta = "";

		strSql.append("Select concat(concat(mes, '/'),año) as FECHA, sum(importe) as IMPORTE, sum(importe) as TOTAL");
		strSql.append(" from taliquimedi" + " where medico = " + "?");

		strSql.append(" group by mes, año");
		strSql.append(" order by año, mes");

		aCondiciones[0] = medico;

		try {
			resul = seleccionar_res_todas_liqui(strSql.toString(), aCondiciones, retencion);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TALIQUIMEDI (listado_resumen_todas_liquidaciones_sin_retencion): " + e
							+ " (" + consulta + ")");
		}

		return resul;
	}

	// Método que obtiene el médico de origen en el caso de que un médico sea
	// una agrupación de médicos
	public int obtener_medico_origen(int med) throws SQLException {
		int medico = 0;
		Connection conexion = null;
		ResultSet resultado = null;
		String sql = "";

		sql = "select medico_origen from taliquimedi where medico = " + med;

		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resultado = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);

			if (resultado.next()) {
				medico = resultado.getInt("medico_origen");
			}
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la select de la obtención del médico de origen: " + e + " (" + sql + ")");
			throw new SQLException(e.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(resultado, conexion);
		}
		return medico;
	}

	/**
	 * Detail rows of one month for the doctor, mapped through seleccionar; mes must equal the
	 * database concatenation of mes, '/' and año, the form listado_fechas_liquidaciones returns,
	 * and rows come ordered by that string and then by acto.
	 */
	public Vector listado_detalle_liquidaciones_medicos(int medico, String mes, int pagina) { // Fecha
																								// para
																								// concat

		Vector resul = null;
		StringBuffer strSql = new StringBuffer();
		String retencion = "N";

		Object[] aCondiciones = new Object[2];
		String consulta = "";

		strSql.append("Select *");
		strSql.append(" from taliquimedi" + " where medico = " + "?");

		strSql.append(" and concat(concat(mes" + "," + "'/'),año) = ?");

		strSql.append(" order by concat(concat(mes,'/'),año), acto");

		aCondiciones[0] = medico;
		// A null mes makes new String throw NullPointerException, which escapes the
		// ExcepcionIxsano handler below.
		aCondiciones[1] = new String(mes);

		try {
			resul = seleccionar(strSql.toString(), pagina, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TALIQUIMEDI (listado_detalle_liquidaciones_medicos): " + e + " ("
							+ consulta + ")");
		}

		// Null is returned on ExcepcionIxsano, and an empty Vector when nothing matches.
		return resul;
	}

}
