/*
 * Reads rows of the TTMOVAUT table through the shared ParametrosConfiguracion.dataStore and turns
 * them into authorization numbers, act lists, quantities, a TTMovaut object or lists of Taconaut.
 * Each row carries up to four slots of especialidad, acto, cantidad and descripcion columns,
 * suffixed 1 to 4, and most methods walk those slots. Every query method catches ExcepcionIxsano
 * and SQLException, logs them with the SQL text, and returns whatever it had built so far, so
 * callers get 0, an empty Vector or an unfilled TTMovaut rather than an exception. The only
 * instance state is the Paginacion object, which the paged search fills and getPaginacion exposes,
 * so page totals are read after that search.
 */
package com.ixsano.control;

import com.ixsano.data.Paciente;
import com.ixsano.data.TTMovaut;
import com.ixsano.data.Taconaut;
import com.ixsano.data.Tarjeta;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Clase de persistencia de la tabla TTMOVAUT
 *
 */
@SuppressWarnings(value = { "unchecked", "rawtypes" })
public class PersistenciaTTMovaut implements Constantes {

	/**
	 * Atributos
	 */
	private Paginacion objPaginacion;
	
	/**
	 * Constructor
	 */
	public PersistenciaTTMovaut() {
		// One Paginacion per instance, reused by every paged search, so its counters always
		// describe the most recent call.
		objPaginacion = new Paginacion();
	}

	/**
	 * @return the objPaginacion
	 */
	public Paginacion getPaginacion() {
		// The totals here are only meaningful after BuscarAutorizacionPorMedicoYPoliza has run on
		// this same instance.
		return objPaginacion;
	}

	/**
	 * Obtencion de la autorizacion de un paciente para un medico
	 * 
	 * @param entidad
	 * @param col
	 * @param pol
	 * @param ord
	 * @param medico
	 * 
	 * @return autorizacion
	 */
	public long ObtenerAutorizacion(int entidad, int col, int pol, int ord, int medico) {
		long autorizacion = 0;

		// Wraps the card fields in a Paciente so the lookup logic lives only in the overload
		// below.
		Paciente pac = new Paciente();
		Tarjeta tarjeta = new Tarjeta();
		tarjeta.setColectivo(col);
		tarjeta.setPoliza(pol);
		tarjeta.setBeneficiario(ord);
		pac.setTarjeta(tarjeta);
		// Returns 0 when no authorization matches.
		autorizacion = ObtenerAutorizacion(pac, medico);

		return autorizacion;
	}

	/**
	 * Obtencion de la autorizacion de un paciente para un medico
	 * 
	 * @param pac
	 * @param medico
	 * 
	 * @return autorizacion
	 */
	public long ObtenerAutorizacion(Paciente pac, int medico) {
		long autorizacion = 0;
		int acto = 0;
		int cantidad = 0;

		StringBuffer sqlSelect = new StringBuffer();
		PersistenciaTamedico persistenciaTamedico = new PersistenciaTamedico();

		try {
			// A row matches when the doctor's specialty appears in any of the four specialty
			// slots, and only authorizations dated up to the database's current time are
			// considered.
			sqlSelect.append("SELECT autorizacion from ttmovaut ");
			sqlSelect.append("WHERE MEDICO = ? ");
			sqlSelect.append("AND (especialidad1 = ? or ");
			sqlSelect.append("especialidad2 = ? or ");
			sqlSelect.append("especialidad3 = ? or ");
			sqlSelect.append("especialidad4 = ?) ");
			sqlSelect.append("AND colectivo = ? ");
			sqlSelect.append("AND poliza = ? ");
			sqlSelect.append("AND orden = ? ");
			sqlSelect.append("AND fecha_autorizacion <= sysdate");
			// Ascending date order matters: the loop below keeps the last row read, so the newest
			// eligible authorization is the one returned.
			sqlSelect.append(" order by FECHA_AUTORIZACION asc");

			Object[] aCondiciones = new Object[8];
			aCondiciones[0] = medico;
			// The same specialty is bound to the four placeholders of the OR group, one per
			// specialty column, in the order they appear in the SQL.
			aCondiciones[1] = persistenciaTamedico.obtenerEspecialidad(medico);
			aCondiciones[2] = persistenciaTamedico.obtenerEspecialidad(medico);
			aCondiciones[3] = persistenciaTamedico.obtenerEspecialidad(medico);
			aCondiciones[4] = persistenciaTamedico.obtenerEspecialidad(medico);
			aCondiciones[5] = pac.getTarjeta().getColectivo();
			aCondiciones[6] = (double) pac.getTarjeta().getPoliza();
			aCondiciones[7] = pac.getTarjeta().getBeneficiario();

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Debug log of the statement with its parameter values substituted.
			LogIxsano.logger.log(NivelLog.DEBUG, "Sentencia:" + Utilidades.obtenerSentenciaSQL(sqlSelect, null, aCondiciones));
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// Each row overwrites the previous value; with an older and a newer matching row, the
			// newer one's number is returned, and with no rows the result stays 0.
			while (rs.next()) {
				autorizacion = rs.getLong("autorizacion");
			}
			rs.close();
		} catch (ExcepcionIxsano e) {
			// On failure the error is logged and 0, or the value read before the failure, is
			// returned.
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}
		return autorizacion;
	}

	/**
	 * Obtencion de los actos autorizados para una especialidad
	 * 
	 * @param autorizacion
	 * @param especialidad
	 * 
	 * @return Vector
	 */
	public Vector ObtenerActosAutorizados(long autorizacion, int especialidad) {
		Vector vSeleccion = new Vector();

		StringBuffer sqlSelect = new StringBuffer();

		try {
			// especialidad1 is not selected because acto1 is added without a specialty check.
			sqlSelect.append("SELECT acto1, especialidad2, acto2, especialidad3, acto3, especialidad4, acto4 from ttmovaut ");
			sqlSelect.append("WHERE autorizacion = ? ");

			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = autorizacion;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// For each row acto1 is always added, and acto2 to acto4 only when their slot's
			// specialty equals the argument; with especialidad2 = 5, especialidad3 = 7 and
			// argument 5 the result is [acto1, acto2].
			while (rs.next()) {
				vSeleccion.addElement(rs.getInt("acto1"));
				if (rs.getInt("especialidad2") == especialidad) {
					vSeleccion.addElement(rs.getInt("acto2"));
				}
				if (rs.getInt("especialidad3") == especialidad) {
					vSeleccion.addElement(rs.getInt("acto3"));
				}
				if (rs.getInt("especialidad4") == especialidad) {
					vSeleccion.addElement(rs.getInt("acto4"));
				}
			}
			rs.close();

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		// Empty when no row has that authorization or the query failed.
		return vSeleccion;
	}

	/**
	 * Obtencion de las autorizaciones de la misma tarjeta que una autorizacion
	 * 
	 * @param autorizacion
	 * 
	 * @return Vector
	 */
	public Vector ObtenerAutorizacionesPoliza(long autorizacion) {
		Vector resultado = new Vector();
		// Loads the full row first to learn its entidad, colectivo, poliza and orden; if it is not
		// found, the TTMovaut keeps the values its constructor gives.
		TTMovaut ttmov = ObtenerAutorizacionTTmovaut(autorizacion);
		StringBuffer sqlSelect = new StringBuffer();
		try {
			// Selects every authorization on the same card and entity, so the given authorization
			// itself is included in the result.
			sqlSelect.append("select autorizacion from ttmovaut ");
			sqlSelect.append("where entidad = ? ");
			sqlSelect.append("and colectivo = ? ");
			sqlSelect.append("and poliza = ? ");
			sqlSelect.append("and orden = ? ");

			Object[] aCondiciones = new Object[4];
			aCondiciones[0] = ttmov.get_entidad();
			aCondiciones[1] = ttmov.get_colectivo();
			aCondiciones[2] = ttmov.get_poliza();
			aCondiciones[3] = ttmov.get_orden();

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			while (rs.next()) {
				// Values are added as Long objects.
				resultado.add(rs.getLong("AUTORIZACION"));
			}
			rs.close();
			// The connection is returned to the data store once the rows are read.
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de las autorizaciones del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de las autorizaciones del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}
		return resultado;
	}

	/**
	 * Obtencion de los actos de una autorizacion con cantidad mayor que cero
	 * 
	 * @param autorizacion
	 * @return Vector de Taconaut
	 */
	public Vector ObtenerAutorizacionADM(long autorizacion) {
		Vector resultado = new Vector();
		Taconaut tacon = new Taconaut();
		StringBuffer sqlSelect = new StringBuffer();
		try {
			sqlSelect.append("select * from ttmovaut ");
			sqlSelect.append("where autorizacion = ?");

			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = autorizacion;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			while (rs.next()) {
				// Visits slots 1 to 4, building column names from the index; only slots with
				// cantidad above zero become a Taconaut, so cantidad1 = 2, cantidad2 = 0,
				// cantidad3 = 1 gives two entries, for slots 1 and 3.
				for (int i = 1; i < 5; i++) {
					if (rs.getInt("cantidad" + i) > 0) {
						LogIxsano.logger.log(NivelLog.DEBUG, "ObtenerAutorizacionADM - Llega 165 - Iteracion: " + i);
						tacon = new Taconaut();
						tacon.setActo(rs.getInt("acto" + i));
						// The authorization number is stored as its decimal string.
						tacon.setAutorizacion("" + autorizacion);
						tacon.setCantidad(rs.getInt("cantidad" + i));
						tacon.setEspecialidad(rs.getInt("especialidad" + i));
						// Every entry built here is flagged fromGesigu with an empty informe, and
						// takes the row's doctor.
						tacon.setFromGesigu(true);
						tacon.setInforme("");
						tacon.setMedico(rs.getInt("medico"));
						resultado.add(tacon);
					}
				}
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}
		return resultado;
	}

	/**
	 * Obtencion de los datos completos de una autorizacion
	 * 
	 * @param autorizacion
	 * @return TTMovaut
	 */
	public TTMovaut ObtenerAutorizacionTTmovaut(long autorizacion) {
		// Never null: when no row is found or the query fails, this default object is returned
		// with only what was set before.
		TTMovaut ttmov = new TTMovaut();
		LogIxsano.logger.log(NivelLog.DEBUG, "Inicia ObtenerAutorizacionTTMovaut");
		StringBuffer sqlSelect = new StringBuffer();

		try {
			sqlSelect.append("Select * from ttmovaut ");
			sqlSelect.append("where autorizacion = ?");

			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = autorizacion;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
		    
			// Only the first row is read; autorizacion is taken from the argument, not from the
			// result set.
			if (rs.next()) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se encuentra la autorizacion: " + autorizacion);
				ttmov.set_autorizacion(autorizacion);
				ttmov.set_medico(rs.getInt("MEDICO"));
				ttmov.set_especialidad1(rs.getInt("ESPECIALIDAD1"));
				ttmov.set_acto1(rs.getInt("ACTO1"));
				ttmov.set_entidad(rs.getInt("ENTIDAD"));
				// colectivo and poliza are read as long values.
				ttmov.set_colectivo(rs.getLong("COLECTIVO"));
				ttmov.set_poliza(rs.getLong("POLIZA"));
				ttmov.set_orden(rs.getInt("ORDEN"));
				ttmov.set_fecha_autorizacion(rs.getDate("FECHA_AUTORIZACION"));
				ttmov.set_prescriptor(rs.getInt("PRESCRIPTOR"));
				ttmov.set_provincia(rs.getString("PROVINCIA"));
				ttmov.set_cantidad1(rs.getInt("CANTIDAD1"));
				ttmov.set_descripcion1(rs.getString("DESCRIPCION1"));
				ttmov.set_fecha_validez(rs.getDate("FECHA_VALIDEZ"));
				ttmov.set_nombre_completo(rs.getString("NOMBRE_COMPLETO"));
				ttmov.set_especialidad2(rs.getInt("ESPECIALIDAD2"));
				ttmov.set_acto2(rs.getInt("ACTO2"));
				ttmov.set_cantidad2(rs.getInt("CANTIDAD2"));
				ttmov.set_descripcion2(rs.getString("DESCRIPCION2"));
				ttmov.set_especialidad3(rs.getInt("ESPECIALIDAD3"));
				ttmov.set_acto3(rs.getInt("ACTO3"));
				ttmov.set_cantidad3(rs.getInt("CANTIDAD3"));
				ttmov.set_descripcion3(rs.getString("DESCRIPCION3"));
				ttmov.set_especialidad4(rs.getInt("ESPECIALIDAD4"));
				ttmov.set_acto4(rs.getInt("ACTO4"));
				ttmov.set_cantidad4(rs.getInt("CANTIDAD4"));
				ttmov.set_descripcion4(rs.getString("DESCRIPCION4"));
				ttmov.set_texto(rs.getString("TEXTO"));
				ttmov.set_usuario(rs.getString("USUARIO"));
				LogIxsano.logger.log(NivelLog.DEBUG, "Se ha cargado bien la autorizacion: " + autorizacion); 
			} 
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString()
					+ " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString()
					+ " (" + sqlSelect + ")");
		}
		LogIxsano.logger.log(NivelLog.DEBUG, "Fin ObtenerAutorizacionTTMovaut");

		return ttmov;
	}

	/**
	 * Obtencion de la cantidad autorizada para un acto concreto
	 * 
	 * @param autorizacion
	 * @param acto
	 * 
	 * @return cuantos
	 */
	public int ObtenerCantidadActoAutorizado(long autorizacion, int acto) {

		int cuantos = 0;
		StringBuffer sqlSelect = new StringBuffer();

		try {
			sqlSelect.append("SELECT cantidad1, cantidad2, cantidad3, cantidad4, acto1, acto2, acto3, acto4 from ttmovaut ");
			sqlSelect.append("WHERE autorizacion = ? ");
			// The OR filter keeps only rows where the act sits in some slot, so a missing act
			// yields no rows and the result stays 0.
			sqlSelect.append("and (acto1 = ? or acto2 = ? or acto3 = ? or acto4 = ?)");

			Object[] aCondiciones = new Object[5];
			aCondiciones[0] = autorizacion;
			aCondiciones[1] = acto;
			aCondiciones[2] = acto;
			aCondiciones[3] = acto;
			aCondiciones[4] = acto;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// Slots are checked in order 1 to 4 and each match overwrites cuantos, so if the act
			// appears in slots 1 and 3 with quantities 2 and 4 the result is 4; across several
			// rows the last row read wins.
			while (rs.next()) {
				if (rs.getInt("acto1") == acto) {
					cuantos = rs.getInt("cantidad1");
				}
				if (rs.getInt("acto2") == acto) {
					cuantos = rs.getInt("cantidad2");
				}
				if (rs.getInt("acto3") == acto) {
					cuantos = rs.getInt("cantidad3");
				}
				if (rs.getInt("acto4") == acto) {
					cuantos = rs.getInt("cantidad4");
				}
			}
			rs.close();
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en ObtenerCantidadActoAutorizado: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en ObtenerCantidadActoAutorizado: " + e.toString() + " (" + sqlSelect + ")");
		}

		return cuantos;
	}
	
	/**
	 * Búsqueda paginada de autorizaciones por un medico y una tarjeta
	 * 
	 * @param medico
	 * @param colectivo
	 * @param poliza
	 * @param orden
	 * @param pagina
	 * 
	 * @return Vector de Taconaut
	 */
	public Vector BuscarAutorizacionPorMedicoYPoliza(int medico, int colectivo, long poliza, int orden, int pagina) {
		// Counts rows placed on the page; starting at 1 makes the loop stop after exactly
		// getFilasPorPagina rows.
		int elementosPaginacion = 1;

		Vector resultado = new Vector();
		String sqlSelect = new String();
		String tarjeta = "";
		String tarjeta_chipcard = "";
		
		try {
			// The numeric arguments are written into the SQL text, so seleccionar is called
			// without a parameter array.
			sqlSelect = "select * from ttmovaut where medico = " + medico + " and colectivo = " + colectivo + " and poliza = " + poliza + " and orden = " + orden;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString()); 
		    // Paginacion receives the result set before any row is read; the page is positioned
		    // only when it reports a non-zero total, otherwise the empty Vector is returned.
		    objPaginacion.inicializarPaginacion(rs);

			if (objPaginacion.getNumeroRegistrosTotales() != 0) {
		   		objPaginacion.realizarPaginacion(rs, pagina);   		

				// When pagina is 0 the counter never grows, so every remaining row is returned;
				// for any other page at most getFilasPorPagina rows are returned, so with 10 rows
				// per page the Vector holds up to 10 entries.
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {
					LogIxsano.logger.log(NivelLog.DEBUG, "BuscarAutorizacionPorMedicoYPoliza - Llega 165 - Iteracion: ");
					Taconaut tacon = new Taconaut();
					// Only slot 1 of each row is mapped; slots 2 to 4 are not read here.
					tacon.setActo(rs.getInt("acto" + 1));
					// The authorization is read directly as a string from its column.
					tacon.setAutorizacion(rs.getString("autorizacion"));
					tacon.setCantidad(rs.getInt("cantidad" + 1));
					tacon.setEspecialidad(rs.getInt("especialidad" + 1));
					tacon.setFromGesigu(true);
					tacon.setInforme("");
					tacon.setMedico(rs.getInt("medico"));
					resultado.add(tacon);
					
					if (pagina != 0) {
						elementosPaginacion++;
					}
				}
			}
			// Reached only on success; on error the Vector holds the rows added before the
			// failure.
			rs.close();
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}
		return resultado;
	}

}
