package com.ixsano.control;

import com.ixsano.data.Tapolfac;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Implementa la persistencia para los datos de la tabla TAPOLFAC.
 * 
 */
public class PersistenciaTapolfac
{
	// Datos relativos a la paginacion
	private Paginacion objPaginacion = new Paginacion();

	public Paginacion getPaginacion()
	{
		return objPaginacion;
	}

	/**
	 * Realiza la consulta sobre la tabla de Tapolfac
	 * 
	 * @param sqlSelect
	 *            Sentencia SQL con la que se extraeran los datos
	 * @return Vector con el resultado de la consulta
	 * @exception ExcepcionIxsano
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones)
			throws ExcepcionIxsano
	{
		// Counts rows placed on the requested page. Starting at 1 makes the loop stop after
		// exactly getFilasPorPagina rows; with 10 rows per page it stops after 10.
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		Tapolfac tapolfac = null;
		Connection conexion = null;
		ResultSet rs = null;

		try
		{

			// Ejecutamos la sentencia
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);

			// Paging state is reset from this result set on every call, so getPaginacion only ever
			// describes the most recent query on this instance.
			objPaginacion.inicializarPaginacion(rs);

			// With no rows the cursor is never positioned and an empty Vector is returned.
			if (objPaginacion.getNumeroRegistrosTotales() != 0)
			{

				// Indicamos como sera la paginacion
				objPaginacion.realizarPaginacion(rs, pagina);

				// rs.next() runs before the limit test, so once the page is full the cursor moves
				// one more row before the loop ends. When pagina is 0 the counter never grows and
				// every remaining row is read.
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina())
				{

					tapolfac = new Tapolfac();

					tapolfac.setTitular(rs.getString("TITULAR"));
					tapolfac.setColec(rs.getInt("COLEC"));
					tapolfac.setPoliza(rs.getDouble("POLIZA"));
					tapolfac.setBeneficiarios(rs.getInt("BENEFICIARIOS"));

					vResultado.addElement(tapolfac);

					// Solo aumentamos el numero de elementos mostrados en
					// la paginacion si se ha pedido una pagina concreta
					if (pagina != 0)
					{
						elementosPaginacion++;
					}

				}

			}

			rs.close();
			rs = null;
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;

			LogIxsano.logger.log(NivelLog.DEBUG,
					"Seleccionados " + vResultado.size() + " registros de la tabla TAPOLFAC ("
							+ sqlSelect + ")");

			return vResultado;
		} catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + sqlSelect + ")");

			throw sqle;
		} catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + sqlSelect + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + sqlSelect + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + sqlSelect + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}

	}

	/**
	 * Returns the number of distinct policies for the medico. It returns 0 when there are none or
	 * when the query fails, because errors are logged and not rethrown.
	 */
	public int obtenerNumerPolizasMedicos(int medico)
	{
		int resul = 0;
		String strSql = "";
		try
		{
			// GROUP BY yields one row per distinct colec/poliza pair, and the per-group count is
			// never read. Three policies with 2, 1 and 4 rows give three rows, so the result is 3.
			strSql = "Select count(*) from tapolfac where medico = " + medico
					+ " group by colec, poliza";
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql);
			if (rs.next())
			{
				// Cada fila es una poliza distinta; el numero de la ultima fila es el total
				rs.last();
				resul = rs.getRow();
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección obtenerNumerPolizasMedicos: " + sqle + " (" + strSql
							+ ")");
		} catch (SQLException e)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección obtenerNumerPolizasMedicos: " + e + " (" + strSql + ")");
		}
		return resul;
	}

	/**
	 * Devuelve el número total de beneficiarios para un médico.
	 * 
	 * @param medico
	 *            Médico del cual obtenemos el número de benficiarios.
	 * @return Número total de beneficiarios para el médico seleccionado.
	 */
	public int obtenerNumTotalBeneficiarios(int medico) throws ExcepcionIxsano
	{

		String strSql = "";
		int intTotalBeneficiarios = 0;

		try
		{
			// This counts TAPOLFAC rows for the medico; it does not add up the BENEFICIARIOS
			// column.
			strSql = "select count(*) as totalBeneficiarios from tapolfac where medico=" + medico;

			Connection conexion;

			// Ejecutamos la sentencia
			ResultSet rs;
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql);
			if (rs.next())
			{
				intTotalBeneficiarios = rs.getInt("totalBeneficiarios");
			}

			rs.close();

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,
					"Total beneficiarios " + intTotalBeneficiarios + " de la tabla TAPOLFAC ("
							+ strSql + ")");

			return intTotalBeneficiarios;
		} catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección obtenerNumTotalBeneficiarios: " + sqle + " (" + strSql
							+ ")");

			throw sqle;
		} catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección obtenerNumTotalBeneficiarios: " + sqle + " (" + strSql
							+ ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección obtenerNumTotalBeneficiarios: " + sqle + " (" + strSql
							+ ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección obtenerNumTotalBeneficiarios: " + sqle + " (" + strSql
							+ ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		}

	}

	// Comprueba si la poliza es una iguala del medico: 1 si es suya, 2 si es
	// de otro medico, 0 si es de otro medico y mutualista o si no existe.
	public Integer esPolizaIgualaMedico(int medico, long colectivo, double poliza)
			throws ExcepcionIxsano
	{
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;

		Integer intEsPolizaIgualaMedico = 0;
		// The mutualist flag only matters when the policy belongs to a different medico; it turns
		// a 2 into a 0.
		Integer blnEsMutualista = 0;
		// Primero consultamos si es mutualista
		strSql.append("Select count(*) from TTCOLECT where ");
		strSql.append("COLECTIVO=? and ");

		// Contratos mutualistas
		strSql.append("contrato in (711, 712,713)");

		aCondiciones = new Object[1];
		aCondiciones[0] = colectivo;

		// This connection and first query run before any try, so an ExcepcionIxsano from them
		// reaches the caller without the error log below.
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		ResultSet rs = ParametrosConfiguracion.dataStore
				.seleccionar(conexion, strSql.toString(), aCondiciones);

		try
		{
			LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a comprobar si es mutualista");
			if (rs.next() && rs.getInt(1) > 0)
			{
				LogIxsano.logger.log(NivelLog.DEBUG, "Es mutualista ");

				blnEsMutualista = 1;
				rs.close();
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
				aCondiciones = null;

			} else
			{
				rs.close();
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
				LogIxsano.logger.log(NivelLog.DEBUG, "No es mutualista, seguimos comprobando");

				aCondiciones = null;
			}

		} catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + strSql.toString() + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		}

		// Comprobamos a que medico pertenece la poliza
		conexion = null;
		rs = null;
		try
		{

			strSql = new StringBuffer();
			strSql.append("SELECT *");
			strSql.append(" FROM tapolfac");
			strSql.append(" where colec=?");
			strSql.append(" AND poliza=?");

			aCondiciones = new Object[2];
			aCondiciones[0] = colectivo;
			aCondiciones[1] = poliza;

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(),
					aCondiciones);
			// Only the first matching row is checked. With no row the result stays 0, the same as
			// a mutualist policy of another medico.
			if (rs.next())
			{
				int sql_medico = rs.getInt("medico");

				if (sql_medico == medico)
				{
					intEsPolizaIgualaMedico = 1;
					LogIxsano.logger.log(NivelLog.DEBUG,
							"La poliza es una de las igualas del medico " + intEsPolizaIgualaMedico
									+ " (" + strSql.toString() + ")");

				} else
				{

					// Si es mutualista le devolvemos 0, sino le mandamos 2
					if (blnEsMutualista.intValue() == 1)
					{
						intEsPolizaIgualaMedico = 0;
					} else
					{
						intEsPolizaIgualaMedico = 2;
					}
					LogIxsano.logger
							.log(
									NivelLog.DEBUG,
									"La poliza es una de las igualas pero de otro medico "
											+ intEsPolizaIgualaMedico + " (" + strSql.toString()
											+ ")");

				}
			}
			rs.close();
			rs = null;
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			conexion = null;

			return intEsPolizaIgualaMedico;
		} catch (ExcepcionIxsano sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + strSql.toString() + ")");

			throw sqle;
		} catch (SQLException sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + strSql.toString() + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + strSql.toString() + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAPOLFAC: " + sqle
					+ " (" + strSql.toString() + ")");

			throw new ExcepcionIxsano(sqle.getMessage());
		} finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}

	}

	// Cierra el resultado y libera la conexion si siguen abiertos

	/**
	 * Devuelve la lista de igualados que coinciden con una determinada búsqueda
	 * 
	 * @param igualado
	 *            Texto a buscar en el titular del igualado.
	 * @param medico
	 *            Médico del cual queremos ver sus igualados.
	 * @param intPagina
	 *            Página seleccionada para ser mostrada en la pantalla.
	 * 
	 * @return Vector con los datos de los igualados que se han obtenido de la
	 *         búsqueda.
	 */
	public Vector listado_igualados(String igualado, int medico, int intPagina)
	{
		Vector resul = new Vector();
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = new Object[1];
		String consulta = "";

		// A null igualado throws NullPointerException here, outside the try.
		if (igualado.length() == 0)
		{

			strSql.append("SELECT TITULAR, COLEC, POLIZA, BENEFICIARIOS");
			strSql.append(" FROM TAPOLFAC");
			strSql.append(" WHERE MEDICO=?");
			strSql.append(" ORDER BY TITULAR");

		} else
		{

			strSql.append("SELECT TITULAR, COLEC, POLIZA, BENEFICIARIOS");
			strSql.append(" FROM TAPOLFAC");
			strSql.append(" WHERE MEDICO=?");
			strSql.append(" AND TITULAR LIKE ?");
			strSql.append(" ORDER BY TITULAR");

			// This replaces the one-slot array so both placeholders get values. Slot 0 is filled
			// below for both branches.
			aCondiciones = new Object[2];
			// Wrapping the text in % lets LIKE match it anywhere in TITULAR; "GAR" becomes
			// "%GAR%".
			aCondiciones[1] = "%" + igualado + "%";

		}

		aCondiciones[0] = medico;

		// Errors are logged and not thrown, so the caller gets an empty Vector. An intPagina of 0
		// returns every matching igualado without paging.
		try
		{
			// Obtenemos la sentencia
			resul = seleccionar(strSql.toString(), intPagina, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);

		} catch (ExcepcionIxsano e)
		{
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapolfac (listado_igualados): " + e + " (" + consulta
							+ ")");
		}

		return resul;
	}

}
