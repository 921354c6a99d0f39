package com.ixsano.control;

import com.ixsano.data.Taconaut;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.DES;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Persistencia de la tabla Taconaut (autorizaciones y prescripciones)
 * 
 */
public class PersistenciaTaconaut implements Constantes {

	/**
	 * Paging state is shared by the instance. Each paged query reinitialises it with its own
	 * result set, so getPaginacion reflects the last paged call made on this object.
	 */
	private Paginacion objPaginacion = new Paginacion();

	public Paginacion getPaginacion() {
		return objPaginacion;
	}

	/******************************************************************************************
	 * Obtenemos la ultima autorizacion que el paciente tenga para una especialidad
	 * Si no tiene ninguna autorizacion me devuelve un 0 y en caso de que no corresponda con
	 * la ultima entonces me devoleria -1.
	 ******************************************************************************************/
	public long ultimaAutorizacion(int especialidad, String tarjeta, String autorizacion) {
		long resul = 0;
		StringBuffer sqlSelect = new StringBuffer();
		Object[] aCondiciones = new Object[2];

		try {
			/* Construimos la sentencia sql */
			sqlSelect.append("Select autorizacion AUT ");
			sqlSelect.append("from taconaut ");
			sqlSelect.append("where especialidad = ? ");
			sqlSelect.append("and tarjeta = ? ");
			sqlSelect.append("and activo = 1 ");

			// Si nos lo indica filtramos por autorizacion
			if (!(autorizacion.equalsIgnoreCase(""))) {
				// El * final se usa como comodin; si no lo hay, buscamos la autorizacion
				// en cualquier posicion
				if (autorizacion.endsWith("*")) {
					// replace swaps every '*', not only the final one. "123*" becomes "123%", a
					// prefix match, and "1*2*" becomes "1%2%".
					autorizacion = autorizacion.replace('*', '%');
				} else {
					// "123" becomes "%123%", which matches any authorization containing 123
					// anywhere in its digits.
					autorizacion = "%" + autorizacion + "%";
				}
				sqlSelect.append(" and autorizacion like ? ");
				// The third slot exists only when the LIKE clause was added, and it matches that
				// third placeholder.
				aCondiciones = new Object[3];
				aCondiciones[2] = autorizacion;
			} else {
				aCondiciones = new Object[2];
			}

			sqlSelect.append("order by taconaut.fecha_creacion desc");

			aCondiciones[0] = especialidad;
			aCondiciones[1] = new String(tarjeta);

			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(sqlSelect, null, aCondiciones));

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Devolvemos la tabla con las autorizaciones
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// Only the first row is read, which is the newest in fecha_creacion desc order.
			if (rs.next()) {
				resul = rs.getLong("AUT");
			}

			rs.close();
			// Liberamos la conexion porque ha acabado la comprobacion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			// -1 only when a filter was given and nothing matched; without a filter, no match
			// stays 0. The array length is what tells the two cases apart.
			if (aCondiciones.length == 3 && resul == 0) {
				resul = -1;
			}

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error ExcepcionIxsano obteniendo ultima autorizacion de taconaut" + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error SQLEception obteniendo ultima autorizacion de taconaut" + e.toString());
		}

		// Errors are only logged. The caller gets whatever resul held and cannot tell a failure
		// from "no authorization".
		return resul;
	}

	/******************************************************************************************
	 * Obtenemos las autorizaciones que estan activas
	 ******************************************************************************************/
	public Vector<Long> AutorizacionesActivas(int especialidad, String tarjeta) {
		// Only active rows with sessions left (cantidad > 0), newest first. Empty when there are
		// none or on error.
		Vector<Long> resul = new Vector<Long>();
		StringBuffer sqlSelect = new StringBuffer();
		Object[] aCondiciones = new Object[2];

		try {
			/* Construimos la sentencia sql */
			sqlSelect.append("Select autorizacion AUT ");
			sqlSelect.append("from taconaut ");
			sqlSelect.append("where especialidad = ? ");
			sqlSelect.append("and tarjeta = ? ");
			sqlSelect.append("and activo = 1 ");
			sqlSelect.append("and cantidad > 0 ");

			sqlSelect.append(" order by fecha_creacion desc");

			aCondiciones[0] = especialidad;
			aCondiciones[1] = new String(tarjeta);

			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(sqlSelect, null, aCondiciones));

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Devolvemos la tabla con las autorizaciones
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			while (rs.next()) {
				resul.addElement(rs.getLong("AUT"));
			}

			rs.close();
			// Liberamos la conexion porque ha acabado la comprobacion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error ExcepcionIxsano obteniendo autorizaciones activas de taconaut" + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error SQLEception obteniendo autorizaciones activas de taconaut" + e.toString());
		}

		return resul;
	}

	/******************************************************************************************
	 * Marcamos una autorizacion como curada completada
	 ******************************************************************************************/
	public boolean marcarCuraCompletada(long autorizacion) {
		// Returns actualizar's result, or false on ExcepcionIxsano.
		boolean resul = false;
		StringBuffer sqlUpdate = new StringBuffer();
		Object[] aCondiciones = new Object[1];

		try {
			/* Construimos la sentencia sql */
			sqlUpdate.append("Update taconaut set activo = 0 ");
			sqlUpdate.append("where autorizacion = ? ");

			// Every row with this number is deactivated, whatever its acto, medico or
			// especialidad. activo = 0 hides it from ultimaAutorizacion and AutorizacionesActivas,
			// but not from lookups that ignore activo, such as BuscarAutorizacion or
			// ObtenerSesionesPendientes.
			aCondiciones[0] = autorizacion;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Desactivamos la autorizacion
			resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate.toString(), null, aCondiciones, conexion);

			// Liberamos la conexion porque ha acabado la comprobacion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error ExcepcionIxsano obteniendo ultima autorizacion de taconaut" + e.toString());
		}

		return resul;
	}

	/******************************************************************************************
	 * Vemos si la autorizacion no tiene su tarjeta rellena
	 ******************************************************************************************/
	public boolean AutorizacionSinTarjeta(long autorizacion) {
		/** Indica si una autorizacion no tiene tarjeta */
		boolean resul = false;

		StringBuffer sqlSelect = new StringBuffer();

		try {

			sqlSelect.append("Select tarjeta from taconaut");
			sqlSelect.append(" where autorizacion = ? ");
			Object[] aCondiciones = new Object[1];

			aCondiciones[0] = autorizacion;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// True as soon as any row for the number has a null tarjeta. No rows at all gives
			// false.
			while (rs.next()) {
				if (rs.getString("TARJETA") == null) {
					resul = true;
				}
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error ExcepcionIxsano obteniendo tarjeta de taconaut" + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error SQLEexception obteniendo tarjeta de taconaut" + e.toString());
		}

		return resul;
	}

	/******************************************************************************************
	 * Vemos las autorizaciones creadas desde ADM que no tiene tarjeta asociada
	 * para rellenarla desde Ixsano.
	 ******************************************************************************************/
	public boolean AutorizacionesSinTarjeta() {
		/** Indica si las autorizaciones se han actualizado correctamente */
		boolean resul = true;

		StringBuffer sqlSelect = new StringBuffer();
		Connection conexion;

		try {

			/* Construimos la sentencia sql */
			sqlSelect.append(
					"Select autorizacion, acto, especialidad, cantidad from taconaut where tarjeta is null");

			// Obtenemos la conexion con la base de datos.
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			// Devolvemos la tabla con las autorizaciones sin tarjeta
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

			// Por cada autorizacion de ADM sin tarjeta hay que obtenerla
			String tarjeta;
			// The loop stops at the first update that reports failure, and later rows keep a null
			// tarjeta. With no rows at all, the method returns true.
			while (rs.next() && resul) {
				// Obtenemos la tarjeta desde las tablas de autorizaciones de Ixsano.
				tarjeta = ObtenerTarjeta(rs.getLong("AUTORIZACION"));
				// Actualizamos la tarjeta en base de datos.
				resul = ActualizarCantidadTarjetaAutorizacionADM(rs.getLong("AUTORIZACION"),
						rs.getInt("ACTO"), rs.getInt("ESPECIALIDAD"), rs.getInt("CANTIDAD"),
						tarjeta);
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error ExcepcionIxsano actualizando tarjetas de taconaut" + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error SQLEception actualizando tarjetas de taconaut" + e.toString());
		}

		return resul;
	}

	/**
	 * Obtiene una prescripcion con el numero de autorizacion especificado.
	 * 
	 * @param autorizacion
	 *            Numero de autorizacion
	 * @return Devuelve el vector que contiene la autorizacion
	 */
	public Vector<Taconaut> ObtenerAutorizacionADM(long autorizacion) {
		// One Taconaut per row, that is, one per acto under the number. Empty when not found or on
		// error.
		Vector<Taconaut> resultado = new Vector<Taconaut>();

		StringBuffer sqlSelect = new StringBuffer();

		try {

			sqlSelect.append("Select * from taconaut");
			sqlSelect.append(" where autorizacion = ? ");
			Object[] aCondiciones = new Object[1];

			aCondiciones[0] = autorizacion;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			while (rs.next()) {
				// rellenamos el objeto tacon con los datos de la autorizacion.
				Taconaut tacon = new Taconaut();

				tacon.setActo(rs.getInt("acto"));
				tacon.setAutorizacion(String.valueOf(rs.getLong("autorizacion")));
				tacon.setCantidad(rs.getInt("cantidad"));
				tacon.setEspecialidad(rs.getInt("especialidad"));
				boolean gesigu = false;
				// Only the value 1 marks the row as coming from GESIGU; any other value gives
				// false.
				if (rs.getInt("from_gesigu") == 1)
					gesigu = true;
				tacon.setFromGesigu(gesigu);
				tacon.setInforme(rs.getString("informe"));
				tacon.setMedico(rs.getInt("medico"));
				tacon.setTarjeta(rs.getString("TARJETA"));

				resultado.add(tacon);
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error ExcepcionIxsano obteniendo autorizacion de taconaut" + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error SQLEception obteniendo autorizacion de taconaut" + e.toString());
		}

		return resultado;
	}

	/******************************************************************************
	 * Obtiene todos los actos,los que le faltan por pasarle sesiones,que tenga el
	 * paciente autorizados.
	 * 
	 * @param autorizacion
	 *            Número de autorizacion del paciente.
	 * @return vector que contiene los actos que tiene autorizados el paciente.
	 *****************************************************************************/
	public Vector<Integer> ObtenerActosAutorizados(long autorizacion) {
		// One acto per row in no fixed order, since there is no ORDER BY. Empty when nothing
		// matches or on error.
		Vector<Integer> vSeleccion = new Vector<Integer>();
		StringBuffer sqlSelect = new StringBuffer();

		try {
			sqlSelect.append("Select acto from taconaut ");
			sqlSelect.append("where autorizacion = ? ");

			Object[] aCondiciones = new Object[1];

			aCondiciones[0] = autorizacion;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			while (rs.next()) {
				vSeleccion.add(rs.getInt("acto"));

			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return vSeleccion;
	}
	
	/******************************************************************************
	 * Obtiene todos los actos que tenga el paciente autorizados a traves de las diferentes
	 * autorizaciones que ha estado utilizando
	 * 
	 * @param autorizaciones
	 *            Autorizaciones que ha estado utilizando el paciente.
	 * @return vector que contiene los actos que tiene autorizados el paciente.
	 *****************************************************************************/
	public Vector<Integer> ObtenerActosAutorizadosPorVector(Vector<Long> autorizaciones) {
		Vector<Integer> vSeleccion = new Vector<Integer>();
		StringBuffer sqlSelect = new StringBuffer();

		String strAutorizaciones = "";
		try {

			//Sacamos las autorizaciones para el in
			for (int i=0;i<autorizaciones.size();i++){
				if (i==0){
					strAutorizaciones = autorizaciones.elementAt(i).toString(); 
				} else {
					strAutorizaciones = strAutorizaciones + "," + autorizaciones.elementAt(i).toString();
				}
			}  	
			
			
			sqlSelect.append("Select acto from taconaut ");
			sqlSelect.append ("where autorizacion in (" + strAutorizaciones + ")" );

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

			while (rs.next()) {
				vSeleccion.add(rs.getInt("acto"));

			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return vSeleccion;
	}
	
	/*******************************************************************************
	 * Obtiene Autorizacion segun el acto, la especialidad, medico y tarjeta. 
	 ******************************************************************************/
	public long ObtenerAutorizacionPorActo(int acto, int especialidad, int medico, String tarjeta, Vector<Long> autorizaciones) {

		long resul = 0;
		StringBuffer sqlSelect = new StringBuffer();
		String strAutorizaciones = "";
		// Same IN list as above; autorizaciones must hold at least one element.
		for (int i=0;i<autorizaciones.size();i++){
			if (i==0){
				strAutorizaciones = autorizaciones.elementAt(i).toString(); 
			} else {
				strAutorizaciones = strAutorizaciones + "," + autorizaciones.elementAt(i).toString();
			}
		}  		

		try {
			// acto, especialidad and medico are written into the text; only tarjeta is bound. With
			// several matches the last row read wins, and 0 means none found or an error.
			String sql = "Select autorizacion from taconaut where acto = " + acto + " and especialidad=" + especialidad + 
						" and medico= " + medico + " and tarjeta = ?" +
					" and autorizacion in (" + strAutorizaciones + ")";

			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = tarjeta;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql, aCondiciones);

			while (rs.next()) {
				resul = rs.getLong("autorizacion");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return resul;
	}

	/*******************************************************************************
	 * Obtiene el medico segun el acto, la especialidad y tarjeta. 
	 ******************************************************************************/
	public int ObtenerMedico(int acto, int especialidad, String tarjeta, Vector<Long> autorizaciones) {

		int resul = 0;
		StringBuffer sqlSelect = new StringBuffer();
		String strAutorizaciones = "";
		// Same IN list rule: at least one authorization is needed.
		for (int i=0;i<autorizaciones.size();i++){
			if (i==0){
				strAutorizaciones = autorizaciones.elementAt(i).toString(); 
			} else {
				strAutorizaciones = strAutorizaciones + "," + autorizaciones.elementAt(i).toString();
			}
		}  		

		try {
			// Returns the medico of the last row read, or 0 when nothing matches or on error.
			String sql = "Select medico from taconaut where acto = " + acto + " and especialidad=" + especialidad + 
					"  and tarjeta = ?" +
					" and autorizacion in (" + strAutorizaciones + ")";

			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = tarjeta;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql, aCondiciones);

			while (rs.next()) {
				resul = rs.getInt("medico");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return resul;
	}

	/**
	 * Busca en la base de datos taconaut una autorizacion dada.
	 * 
	 * @param autorizacion
	 *            Numero de autorizacion.
	 * @return Cierto si existe la autorizacion
	 */
	public boolean BuscarAutorizacion(long autorizacion,
			String tarjeta) {

		// medico 0 disables the medico filter.
		return BuscarAutorizacion(autorizacion, 0,tarjeta);
	}

	/**
	 * Busca en la base de datos taconaut una autorizacion dada.
	 * 
	 * @param autorizacion
	 *            Numero de autorizacion.
	 * @return Cierto si existe la autorizacion
	 */
	public boolean BuscarAutorizacion(long autorizacion) {

		// medico 0 and "" disable both filters, so only the number is checked.
		return BuscarAutorizacion(autorizacion, 0,"");
	}

	/**
	 * Comprobamos si existe la autorizacion, filtrando por medico y tarjeta si se indican.
	 * 
	 * @param autorizacion
	 *            Numero de la autorizacion.
	 * @return Cierto si existe la autorizacion
	 */
	public boolean BuscarAutorizacion(long autorizacion, int medico, String tarjeta) {
		boolean existe = false;
		String sqlSelect = new String();
		long cuantas = 0;
		try {

			Object[] aCondiciones = null;
			sqlSelect = "SELECT count(autorizacion) AUT from taconaut where autorizacion = " + autorizacion;
			if (medico!=0){
				sqlSelect = sqlSelect + " and medico = " + medico;
			}
			// Only the exact empty string skips the tarjeta filter. A null tarjeta adds "tarjeta =
			// ?" bound to null, which matches no row in SQL, so the result is false.
			if (!"".equals(tarjeta)){
				sqlSelect = sqlSelect + " and tarjeta = ?";
				aCondiciones = new Object[1];
				aCondiciones[0] = tarjeta;
			}

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs;
			// The overload without parameters is used when nothing needs binding.
			if (aCondiciones == null) {
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());
			} else {
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			}

			while (rs.next()) {
				cuantas = rs.getLong("AUT");
			}
			rs.close();
			if (cuantas > 0) {
				existe = true;
			}
			// Liberamos la conexion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return existe;
	}
	
	/**
	 * Vemos si existe alguna autorizacion dada
	 * 
	 * @param vAutorizaciones
	 *            Vector que contiene las autorizaciones utlizadas por el paciente
	 * @return Cierto si existe la autorizacion
	 */
	public boolean BuscarAutorizaciones(Vector<Long> vAutorizaciones, String tarjeta) {

		return BuscarAutorizaciones(vAutorizaciones, 0,tarjeta);
	}

	/**
	 * Vemos si existe alguna autorizacion dada
	 * 
	 * @param vAutorizaciones
	 *            Vector que contiene las autorizaciones utlizadas por el paciente
	 * @return Cierto si existe la autorizacion
	 */
	public boolean BuscarAutorizaciones(Vector<Long> vAutorizaciones) {

		return BuscarAutorizaciones(vAutorizaciones, 0,"");
	}

	/**
	 * Comprobamos si existe alguna de las autorizaciones, filtrando por medico y tarjeta si se indican.
	 * 
	 * @param vAutorizaciones
	 *            Vector que contiene las autorizaciones utlizadas por el paciente
	 * @return Cierto si existe alguna autorizacion
	 */
	public boolean BuscarAutorizaciones(Vector<Long> vAutorizaciones, int medico, String tarjeta) {
		boolean existe = false;
		String sqlSelect = new String();
		long cuantas = 0;

		// The IN list is built as in ObtenerActosAutorizadosPorVector; an empty vector leaves "in
		// ()".
		String strAutorizaciones = "";

		//Sacamos las autorizaciones para el in
		for (int i=0;i<vAutorizaciones.size();i++){
			if (i==0){
				strAutorizaciones = vAutorizaciones.elementAt(i).toString(); 
			} else {
				strAutorizaciones = strAutorizaciones + "," + vAutorizaciones.elementAt(i).toString();
			}
		}  	

		try {

			Object[] aCondiciones = null;
			sqlSelect = "SELECT count(autorizacion) AUT from taconaut where autorizacion in (" + strAutorizaciones + ")";
			if (medico!=0){
				sqlSelect = sqlSelect + " and medico = " + medico;
			}
			// Same rule as in BuscarAutorizacion: "" skips the filter, while null binds null and
			// counts no rows.
			if (!"".equals(tarjeta)){
				sqlSelect = sqlSelect + " and tarjeta = ?";
				aCondiciones = new Object[1];
				aCondiciones[0] = tarjeta;
			}

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs;
			if (aCondiciones == null) {
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());
			} else {
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			}

			while (rs.next()) {
				cuantas = rs.getLong("AUT");
			}
			rs.close();
			if (cuantas > 0) {
				existe = true;
			}
			// Liberamos la conexion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return existe;
	}

	/**
	 * Vemos si la autorizacion es valida para que el medico pueda imputar el acto al paciente
	 * 
	 * @param autorizacion
	 *            Nombre de la autorizacion.
	 * @param medico
	 *            Numero identificativo del medico.
	 * @param acto
	 *            Num codigo del acto para el que comprobamos si es correcto.
	 * @return verdadero si existe esa autorizacion para ese medico y ese acto.
	 */
	public boolean ComprobarAutorizacionValida(long autorizacion, int medico, int acto, String tarjeta) {
		boolean existe = false;
		String sqlSelect = new String();
		long cuantas = 0;
		try {

			// Counts rows where number, medico and acto all match; any positive count is valid.
			sqlSelect = "SELECT count(autorizacion) AUT from taconaut where autorizacion = " + autorizacion + " and medico = " + medico + " and acto = " + acto;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

			while (rs.next()) {
				cuantas = rs.getLong("AUT");
			}
			rs.close();
			if (cuantas > 0) {
				existe = true;
			}
			// Liberamos la conexion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return existe;
	}

	/**
	 * Especialidad a la que hace referencia una autorizacion; sin implementar,
	 * siempre devuelve 0.
	 * 
	 * @param autorizacion
	 *            Nombre de la autorizacion.
	 * @return 0
	 */
	public int ObtenerEspecialidadAutorizacion(long autorizacion) {
		return 0;
	}

	/**
	 * Crea una autorizacion para un paciente.
	 * 
	 * @param autorizacion
	 *            Autorizacion para el paciente.
	 * @param especialidad
	 *            Especialidad bajo la cual el acto ha sido realizado.
	 * @param acto
	 *            Numero identificativo del acto sobre el que se ha realizado la autorizacion.
	 * @param cantidad
	 *            Numero de sesiones, si es aplicable.
	 * @param gesigu
	 *            Procedencia del acto, de GESIGU o de Ixsano
	 * @param tarjeta
	 *            Tarjeta del paciente
	 * @return Cierto si la autorizacion se ha creado para ese medico y ese acto.
	 */
	public boolean CrearAutorizacionValida(long autorizacion, int medico, int especialidad, int acto, int cantidad,
			int gesigu, String tarjeta) {
		// Delegates with an empty informe. A null tarjeta is looked up from the authorization in
		// the full overload.
		return CrearAutorizacionValida(autorizacion, medico, especialidad, acto, cantidad, "", gesigu, tarjeta);
	}
	
	/**
	 * Obtenemos la tarjeta del paciente a partir de la autorizacion
	 * 
	 * @param autorizacion
	 *            Numero de autorizacion.
	 * @return tarjeta del beneficiario de la autorizacion
	 */
	public String ObtenerTarjeta(long autorizacion) {
		// variables para la sentencia.
		String resul = "";
		StringBuffer sqlSelect = new StringBuffer();

		// obtenemos los datos del beneficiario de la autorizacion.
		sqlSelect.append("select entidad, colectivo, poliza, orden from ttmovaut ");
		// This is a two-step lookup: ttmovaut gives entidad, colectivo, poliza and orden for the
		// number, then ttbenefi gives that beneficiary's tarjeta.
		sqlSelect.append("where autorizacion = " + autorizacion);

		try {
			// Establecemos la conexion.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			Object[] aCondiciones = new Object[4];

			// Obtenemos entidad, colectivo, poliza y orden del beneficiario.
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

			// The last row wins. With no row, all four conditions stay null, the second query
			// matches nothing (= NULL is never true in SQL), and "" is returned.
			while (rs.next()) {
				// The order here must match the four placeholders of the ttbenefi query: entidad,
				// colectivo, poliza, orden.
				aCondiciones[0] = rs.getInt("ENTIDAD");
				aCondiciones[1] = rs.getLong("COLECTIVO");
				aCondiciones[2] = rs.getLong("POLIZA");
				aCondiciones[3] = rs.getInt("ORDEN");
			}

			rs.close();
			rs = null;
			sqlSelect = null;
			sqlSelect = new StringBuffer();

			// obtenemos la tarjeta del beneficiario.
			sqlSelect.append("Select tarjeta from ttbenefi where ");

			sqlSelect.append("entidad = ? ");
			sqlSelect.append("and colectivo = ? ");
			sqlSelect.append("and poliza = ? ");
			sqlSelect.append("and orden = ?");

			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			while (rs.next()) {
				// getString gives null for a null column, so the result can be null as well as "".
				resul = rs.getString("TARJETA");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error ExcepcionIxsano en la obtencion de la tarjeta del paciente para taconaut del paciente: "
							+ e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error ExcepcionSQL en la obtencion de la tarjeta del paciente para taconaut del paciente: "
							+ e.toString() + " (" + sqlSelect + ")");
		}

		return resul;
	}  

	/**
	 * Crea una autorizacion para un paciente.
	 * 
	 * @param autorizacion
	 *            Autorizacion para el paciente.
	 * @param especialidad
	 *            Especialidad bajo la cual el acto ha sido realizado.
	 * @param acto
	 *            Numero identificativo del acto sobre el que se ha realizado la autorizacion.
	 * @param cantidad
	 *            Numero de sesiones, si es aplicable.
	 * @param informe
	 *            Informe del medico sobre el acto
	 * @param gesigu
	 *            Procedencia del acto, de GESIGU o de Ixsano
	 * @param tarjeta
	 * 			Tarjeta del paciente; si es null se obtiene a partir de la autorizacion
	 * @return Cierto si la autorizacion se ha creado para ese medico y ese acto.
	 */
	public boolean CrearAutorizacionValida(long autorizacion, int medico, int especialidad, int acto, int cantidad,
			String informe, int gesigu, String tarjeta) {
		boolean exito = false;
		StringBuffer sqlInsert = new StringBuffer();

		try {
			// Construimos la sentencia de insercion.
			sqlInsert.append("insert into taconaut (autorizacion, especialidad, acto, cantidad, medico, informe, from_gesigu, tarjeta, activo) ");
			sqlInsert.append("values (?, ");
			sqlInsert.append("?, ");
			sqlInsert.append("?, ");
			sqlInsert.append("?, ");
			sqlInsert.append("?, ");
			sqlInsert.append("?, ");
			sqlInsert.append("?, ");
			// activo is always inserted as 1; fecha_creacion and fecha_modificacion are not set by
			// this statement.
			sqlInsert.append("?, 1) ");

			Object[] aValores = new Object[8];

			aValores[0] = autorizacion;
			aValores[1] = especialidad;
			aValores[2] = acto;
			aValores[3] = cantidad;
			aValores[4] = medico;
			// informe must not be null, because new String(null) throws NullPointerException,
			// which is not caught here.
			aValores[5] = new String(informe);
			aValores[6] = gesigu;
			// Only null triggers the lookup, and an empty tarjeta is stored as empty. The lookup
			// itself may return "" or null.
			if (tarjeta == null) {
				aValores[7] = ObtenerTarjeta(autorizacion);
			} else {
				aValores[7] = new String(tarjeta);
			}
			

			/* Obtenemos la conexion con la base de datos. */
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			/* Iniciamos la transaccion */
			ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);

			// insertamos en la base de datos.
			exito = ParametrosConfiguracion.dataStore.insertar(sqlInsert.toString(), aValores, conexion);

			// The insert is committed only when insertar reports success, otherwise it is rolled
			// back. An ExcepcionIxsano skips both and returns false.
			if (exito) {
				// Confirmamos
				ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
			} else {
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
			}

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la insercion de la autorizacion del paciente: " + e.toString() + " (" + sqlInsert + ")");
		}

		return exito;
	}

	/******************************************************************************
	 * Obtiene las sesiones que le falta pasarle al paciente para un acto
	 * concreto.
	 * 
	 * @param autorizacion
	 *            Número de autorizacion del paciente.
	 * @param acto
	 *            Número del acto para el que sacamos el número de sesiones.
	 * @return 0 si no se ha encontrado ninguna autorizacion para ese acto en
	 *         esa tarjeta, y "cantidad",,que es un >0, si lo ha encontrado.
	 *****************************************************************************/
	public int ObtenerSesionesPendientes(long autorizacion, int acto) {

		return ObtenerSesionesPendientes(autorizacion, 0, acto);
	}

	/******************************************************************************************
	 * Obtiene las sesiones que le falta pasarle al paciente para un acto
	 * concreto.
	 ******************************************************************************************/
	public int ObtenerSesionesPendientes(long autorizacion, int medico, int acto) {
		int quedan = 0;

		StringBuffer sqlSelect = new StringBuffer();

		try {

			sqlSelect.append("select cantidad from taconaut ");
			sqlSelect.append("where autorizacion = ? ");
			if (medico != 0) {
				sqlSelect.append("and medico = ? ");
			}
			sqlSelect.append("and acto = ?");

			Object[] aCondiciones = null;

			// The array order must follow the placeholder order: autorizacion, then medico if
			// present, then acto.
			if (medico != 0) {
				aCondiciones = new Object[3];
				aCondiciones[0] = autorizacion;
				aCondiciones[1] = medico;
				aCondiciones[2] = acto;

			} else {
				aCondiciones = new Object[2];
				aCondiciones[0] = autorizacion;
				aCondiciones[1] = acto;
			}

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// The last row read wins; 0 means no match or an error. Not filtered by especialidad.
			while (rs.next()) {
				quedan = rs.getInt("cantidad");
			}
			rs.close();

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ObtenerSesionesPendientes del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ObtenerSesionesPendientes del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return quedan;
	}

	/******************************************************************************************
	 * Mo dejamos imputar un acto si ese mismo dia ha sido imputado?
	 * 
	 * @param autorizacion
	 *            Número de autorizacion del paciente.
	 * @param especialidad
	 * @param acto
	 *            Número del acto para el que sacamos el número de sesiones.
	 * @return false si ha sido imputado,,y true si no haya sido imputado o se
	 *         puede volver a imputar al paciente.
	 ******************************************************************************************/
	public boolean PermitirImputarActo(long autorizacion, int especialidad, int acto, String tarjeta) {

		return PermitirImputarActo(autorizacion, especialidad, 0, acto, tarjeta);
	}

	/******************************************************************************************
	 * Mo dejamos imputar un acto si ese mismo dia ha sido imputado?
	 ******************************************************************************************/
	public boolean PermitirImputarActo(long autorizacion, int especialidad, int medico, int acto, String tarjeta) {
		boolean imputable = false;
		Calendar fechaAct = Calendar.getInstance();
		Calendar fechaModificacion = null;
		Calendar fechaCreacion = null;
		StringBuffer sqlSelect = new StringBuffer();

		try {
			sqlSelect.append("select fecha_modificacion, fecha_creacion ");
			sqlSelect.append("from taconaut ");
			sqlSelect.append("where especialidad = ? ");
			sqlSelect.append("and autorizacion = ? ");
			if (medico != 0) {
				sqlSelect.append("and medico = ? ");
			}
			sqlSelect.append("and acto = ? ");
			
			// For especialidad 50 with an acto in actos_ats_curas, rows created more than 30 days
			// ago are excluded; sysdate - 30 counts in days. Such an authorization finds no row
			// below, so the method returns false.
			if (especialidad==50 && ParametrosConfiguracion.actos_ats_curas.contains(String.valueOf(acto))){
				// Solo se permite utilizar una autorizacion si la primera sesion no es mayor a 30 dias.
				sqlSelect.append("and fecha_creacion >= (sysdate - 30)");
			}
			

			sqlSelect.append(" order by fecha_modificacion desc");

			Object[] aCondiciones = null;

			if (medico != 0) {
				aCondiciones = new Object[4];
				aCondiciones[0] = especialidad;
				aCondiciones[1] = autorizacion;
				aCondiciones[2] = medico;
				aCondiciones[3] = acto;

			} else {
				aCondiciones = new Object[3];
				aCondiciones[0] = especialidad;
				aCondiciones[1] = autorizacion;
				aCondiciones[2] = acto;
			}

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(sqlSelect, null, aCondiciones));

			// Only the first row is read; with the ORDER BY above, that is the row with the latest
			// fecha_modificacion. No row, including one removed by the 30-day filter, leaves
			// imputable false.
			if (rs.next()) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a comprobar si podemos imputar la autorizacion"
						+ autorizacion + " \n\n\n");
				// A null fecha_modificacion means the act was never imputed. imputable becomes
				// true and fechaCreacion stays null, so both date checks below are skipped.
				if (rs.getDate("fecha_modificacion") != null) {
					// La ultima vez que se metio un registro en la fecha de
					// modificacion.
					fechaModificacion = Calendar.getInstance();
					fechaModificacion.setTime(rs.getDate("fecha_modificacion"));
					// La ultima vez que se metio un registro en la fecha de
					// CREACION.
					fechaCreacion = Calendar.getInstance();
					// fecha_creacion is assumed non-null whenever fecha_modificacion is. A null
					// date reaches Calendar.setTime and throws NullPointerException, which neither
					// catch clause handles.
					fechaCreacion.setTime(rs.getDate("fecha_creacion"));

					LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a comprobar si podemos imputar la autorizacion"
							+ autorizacion + ", la ultima modificacion fue: " + fechaModificacion + " \n\n\n");

					imputable = true;
				} else {
					imputable = true;
				}
			} else {
				LogIxsano.logger.log(NivelLog.DEBUG, "\n\n\nNo se ha encontrado la autorizacion: " + autorizacion + " \n\n\n");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			// Miramos si el año es diferente
			if (fechaCreacion!=null){
				// Only the calendar date counts here: a modification earlier today gives false,
				// and one late yesterday gives true. Both Calendars come from
				// Calendar.getInstance, so the JVM default time zone decides where a day ends.
				// This block runs only when a non-null fecha_modificacion was read.
				if (fechaAct.get(Calendar.YEAR) != fechaModificacion.get(Calendar.YEAR)) {
					imputable = true;

					// Miramos si el mes es distente
				} else if (fechaAct.get(Calendar.MONTH) != fechaModificacion.get(Calendar.MONTH)) {
					imputable = true;
					// y ya si el dia es distinto
				} else if (fechaAct.get(Calendar.DAY_OF_MONTH) != fechaModificacion.get(Calendar.DAY_OF_MONTH)) {
					imputable = true;
				} else {
					imputable = false;
				}
			}

			// Hay que ver si ha pasado mas de 30 dias desde la fecha de creacion.
			if (fechaCreacion != null && ParametrosConfiguracion.actos_ats_curas.contains(String.valueOf(acto))){
				// checkeamos si esta autorizacion tiene menos de 30 dias
				fechaAct.add(Calendar.DAY_OF_MONTH, -30);
				// fechaAct was moved back 30 days just above, so the same-day comparison earlier
				// must stay before that shift. For example, a cura created 31 days ago is older
				// than the shifted date, so marcarCuraCompletada deactivates every row of the
				// authorization and the act is refused. This check runs for any especialidad whose
				// acto is in actos_ats_curas. The SQL 30-day filter applies only to especialidad
				// 50.
				if (fechaCreacion.compareTo(fechaAct)<0){
					// La autorizacion tiene mas de 30 dias, tenemos que terminarla
					marcarCuraCompletada(autorizacion);
					imputable = false;
				}
			}



		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en PermitirImputarActo del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en PermitirImputarActo del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return imputable;
	}

	/***********************************************************************************************
	 * Actualiza esa autorizacion para indicar la nueva cantidad de sesiones que le quedan al paciente.
	 ***********************************************************************************************/
	public boolean ActualizarCantidadAutorizacionADM(long autorizacion, int acto, int especialidad, int cantidad) {
		boolean resul = false;

		// cantidad is replaced as given and fecha_modificacion is left alone, so this does not
		// block a same-day imputation. Rows with another especialidad under the same autorizacion
		// and acto keep their count.
		String sqlUpdate = "update taconaut set cantidad = " + cantidad + " where autorizacion = " + autorizacion + " and acto = " + acto
				+ " and especialidad = " + especialidad;

		try {

			// Obtenemos la conexion.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate, conexion);

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ActualizarCantidadAutorizacionADM de la autorizacion: " + autorizacion + ", "
							+ e.toString() + " (" + sqlUpdate + ")");
		}

		return resul;
	}

	/***********************************************************************************************
	 * Actualiza esa autorizacion con la fecha de modificacion actual, la tarjeta y
	 * la nueva cantidad de sesiones que le quedan al paciente.
	 ***********************************************************************************************/
	public boolean ActualizarCantidadTarjetaAutorizacionADM(long autorizacion, int acto, int especialidad, int cantidad,
			String tarjeta) {
		// Setting fecha_modificacion to sysdate makes PermitirImputarActo refuse this act again on
		// the same calendar day.
		boolean resul = false;

		// preparamos la sentencia con la fecha de modificacion actual
		String sqlUpdate = "update taconaut set fecha_modificacion = sysdate, tarjeta = ?"
				+ ", cantidad = " + cantidad + " where autorizacion = " + autorizacion 
				+ " and acto = " + acto + " and especialidad = " + especialidad;

		try {

			Object[] aValores = new Object[1];
			aValores[0] = tarjeta;

			// Every condition is already written into the statement text, so only the SET value
			// for tarjeta is bound.
			Object[] aCondiciones = new Object[0];

			// Obtenemos la conexion.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate, aValores, aCondiciones, conexion);

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ActualizarFechaModificacion de la autorizacion: " + autorizacion + ", " + e.toString() + " (" + sqlUpdate + ")");
		}

		return resul;
	}

	/***********************************************************************************************
	 * Actualizo esa autorizacion con la nueva fecha de modificacion posterior a la ya registrada
	 ***********************************************************************************************/
	public boolean ActualizarFechaModificacion(long autorizacion, int acto, int especialidad) {
		// A row stamped here is refused by PermitirImputarActo until the calendar day changes. The
		// update covers every medico row for this autorizacion, acto and especialidad.
		boolean resul = false;

		// preparamos la sentencia con la fecha de modificacion actual
		String sqlUpdate = "update taconaut set fecha_modificacion = sysdate where autorizacion = " + autorizacion 
				+ " and acto = " + acto + " and especialidad = " + especialidad;

		try {

			// Obtenemos la conexion.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate, conexion);

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ActualizarFechaModificacion de la autorizacion: " + autorizacion + ", " + e.toString() + " (" + sqlUpdate + ")");
		}

		return resul;
	}

	/******************************************************************************************
	 * Se resta una sesion que le queda al paciente en su autorizacion
	 ******************************************************************************************/
	public boolean RestarSesion(long autorizacion, int acto, int especialidad) {
		return RestarSesion(autorizacion, 0, acto, especialidad);
	}

	/******************************************************************************************
	 * Se resta una sesion que le queda al paciente en su autorizacion
	 ******************************************************************************************/
	public boolean RestarSesion(long autorizacion, int medico, int acto, int especialidad) {
		boolean resul = false;
		// Obtenemos la cantidad de sesiones pendientes
		int quedan = ObtenerSesionesPendientes(autorizacion, medico, acto);

		// Nothing keeps the count at zero or above: 3 becomes 2, and a stored 0 becomes -1. A read
		// that finds nothing or fails also gives -1.
		quedan--;

		StringBuffer sqlUpdate = new StringBuffer();

		try {

			sqlUpdate.append("update taconaut ");
			sqlUpdate.append("set cantidad = ?, ");
			// Stamping the modification date makes PermitirImputarActo refuse this act for the
			// rest of the day.
			sqlUpdate.append("fecha_modificacion = sysdate ");
			sqlUpdate.append("where autorizacion = ? ");
			if (medico != 0) {
				sqlUpdate.append("and medico = ? ");
			}
			sqlUpdate.append("and acto = ? ");
			sqlUpdate.append("and especialidad = ?");

			Object[] aCondiciones = null;
			if (medico != 0) {
				aCondiciones = new Object[4];
				aCondiciones[0] = autorizacion;
				aCondiciones[1] = medico;
				aCondiciones[2] = acto;
				aCondiciones[3] = especialidad;
			} else {
				aCondiciones = new Object[3];
				aCondiciones[0] = autorizacion;
				aCondiciones[1] = acto;
				aCondiciones[2] = especialidad;
			}

			// quedan fills the single SET placeholder for cantidad.
			Object[] aValores = new Object[1];
			aValores[0] = quedan;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate.toString(), aValores, aCondiciones, conexion);

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ObtenerSesionesPendientes del paciente: " + e.toString() + " (" + sqlUpdate + ")");
		}

		return resul;
	}

	/******************************************************************************************
	 * Obtenemos el informe asociado a la autorizacion
	 ******************************************************************************************/
	public String ObtenerInforme(long autorizacion) {
		String resultado = "";

		StringBuffer sqlSelect = new StringBuffer();
		try {
			sqlSelect.append("Select INFORME from taconaut ");
			sqlSelect.append("where autorizacion = ? ");

			Object[] aCondiciones = new Object[1];

			aCondiciones[0] = autorizacion;

			// Obtenemos la conexion con la base de datos.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Devolvemos la tabla con las autorizaciones
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			// First row only. "" when there is none, and null when the stored informe is null.
			if (rs.next()) {
				resultado = rs.getString("INFORME");
			}
			rs.close();
			// Liberamos la conexion
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error al obetener el informe de la autorizacion: " + autorizacion + ". " + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error SQL al obetener el informe de la autorizacion: " + autorizacion + ". " + e.toString());
		}

		return resultado;
	}

	/**
	 * Obtiene todas las autorizaciones realizadas por un medico. La informacion es
	 * completa. (no solo numero de autorizacion)
	 * @param medico
	 * 			identificador del medico que prescribio las autorizaciones
	 * @return
	 * 			vector con las autorizaciones mostrando todos sus datos.
	 */
	public Vector<Taconaut> ObtenerPrescripcionesPorMedico(long medico, int pagina) {
		Vector<Taconaut> vResul = new Vector<Taconaut>(); // Vector de resultados
		// variables para la sentencia.
		StringBuffer sqlSelect = new StringBuffer();
		int elementosPaginacion = 1;

		String strMedico = "" + medico;

		try {

			sqlSelect.append("Select * from taconaut ");
			sqlSelect.append("where medico = ?");
			sqlSelect.append("order by autorizacion desc");

			Object[] aCondiciones = new Object[1];

			aCondiciones[0] = medico;

			// Obtenemos la conexion.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Obtenemos las autorizaciones del medico.
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),
					aCondiciones);

			objPaginacion.inicializarPaginacion(rs);

			if (objPaginacion.getNumeroRegistrosTotales() != 0) {

				// With pagina 0 the counter never grows, so the loop reads every remaining row.
				// Otherwise it stops after getFilasPorPagina rows; for example, 10 rows per page
				// returns at most 10.
				objPaginacion.realizarPaginacion(rs, pagina);

				// mostramos los datos de las autorizaciones.
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {
					// Encriptamos el numero de autorizacion utilizando como clave el
					// identificador del medico.
					DES encrypter = new DES(strMedico);
					// The number is encrypted with DES keyed by the medico passed in, as text;
					// medico 1234 gives the key "1234". A new encrypter is built for each row.
					String auto = rs.getString("AUTORIZACION");
					String autoEncriptado = encrypter.encrypt(auto);
					// rellenamos el objeto tacon que lo utilizaremos para pasarlo al VO.
					Taconaut tacon = new Taconaut();

					// Informamos al objeto cada uno de los datos obtenidos.
					tacon.setAutorizacion(rs.getString("AUTORIZACION"));
					tacon.setAutorizacionEncriptada(autoEncriptado);
					tacon.setEspecialidad(rs.getInt("ESPECIALIDAD"));
					tacon.setMedico(rs.getInt("MEDICO"));
					tacon.setActo(rs.getInt("ACTO"));
					tacon.setCantidad(rs.getInt("CANTIDAD"));
					tacon.setFechaModificacion(rs.getDate("FECHA_MODIFICACION"));
					tacon.setInforme(rs.getString("INFORME"));
					tacon.setFromGesigu((rs.getInt("FROM_GESIGU")==1));

					vResul.add(tacon);

					if (pagina != 0) {
						elementosPaginacion++;
					}
				}
			}

			/* Cerramos los recursos tanto el resultSet como la conexion */

			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion SQL: " + e.toString());
		}

		return vResul;
	}   

	/******************************************************************************************
	 * Saca las autorizaciones por medico y poliza.
	 ******************************************************************************************/
	public Vector<Long> BuscarAutorizacionPorMedicoYPoliza(int medico, int colectivo, long poliza, int orden, int pagina) {
		int elementosPaginacion = 1;

		Vector<Long> autorizaciones = new Vector<Long>();

		String sqlSelect = new String();
		String tarjeta = "";
		String tarjeta_chipcard = "";

		long autorizacion;

		try {
			// Sacamos la tarjeta a partir de la poliza y el orden, ya que la
			// necesitamos para sacar las autorizaciones del paciente.
			sqlSelect = "select tarjeta,tarjeta_chipcard from ttbenefi where colectivo = " + colectivo + " and poliza = " + poliza
					+ " and orden = " + orden;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

			// Only the first beneficiary row is used; no row gives an empty vector.
			if (rs.next()) {
				tarjeta = rs.getString("TARJETA");
				tarjeta_chipcard = rs.getString("TARJETA_CHIPCARD");
				rs.close();
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);


				// A tarjeta of "0" with no chipcard means there is no usable card, so an empty
				// vector is returned.
				if ("0".equals(tarjeta) && tarjeta_chipcard == null) {
					autorizaciones = new Vector<Long>();
				} else {

					// medico 0 means any medico.
					if (medico == 0) {
						sqlSelect = "select distinct(autorizacion),fecha_creacion from taconaut where tarjeta = '" + tarjeta
								+ "' order by autorizacion desc";
					} else {
						sqlSelect = "select distinct(autorizacion),fecha_creacion from taconaut where medico = '" + medico + "' and tarjeta = '" + tarjeta
								+ "' order by autorizacion desc";
					}

					conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

					rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

					if (rs.next()) {
						// next() only tests whether there are rows; first() moves back to the
						// first row before paging starts. That needs a scrollable result set.
						rs.first();
						objPaginacion.inicializarPaginacion(rs);

						if (objPaginacion.getNumeroRegistrosTotales() != 0) {
							objPaginacion.realizarPaginacion(rs, pagina);

							while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {

								autorizacion = rs.getLong("AUTORIZACION");

								autorizaciones.addElement(autorizacion);

								if (pagina != 0) {
									elementosPaginacion++;
								}
							}

						}
						rs.close();
						ParametrosConfiguracion.dataStore.liberarConexion(conexion);
					} else {
						// Si la tarjeta antigua no tenia autorizaciones buscamos con el chipcard

						if (medico == 0) {
							sqlSelect = "select distinct(autorizacion), fecha_creacion from taconaut where tarjeta = '" + tarjeta_chipcard
									+ "' order by autorizacion desc";
			        	} else {
			        		sqlSelect = "select distinct(autorizacion), fecha_creacion from taconaut where medico = '" + medico + "' and tarjeta = '" + tarjeta_chipcard
			        				+ "' order by autorizacion desc";
			        	}
			        
			        	// This runs only when the tarjeta query returned no rows. The chipcard is
			        	// then searched as a tarjeta, on the connection obtained above.
			        	rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());

						if (rs.next()) {
							rs.first();
							objPaginacion.inicializarPaginacion(rs);

							if (objPaginacion.getNumeroRegistrosTotales() != 0) {
								objPaginacion.realizarPaginacion(rs, pagina);

								while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {

									long act;
									act = rs.getLong("AUTORIZACION");
									autorizacion = new Long(act).longValue();

									autorizaciones.addElement(autorizacion);

									if (pagina != 0) {
										elementosPaginacion++;
									}
								}
							}

							rs.close();

							ParametrosConfiguracion.dataStore.liberarConexion(conexion);
						} else {
							rs.close();
							ParametrosConfiguracion.dataStore.liberarConexion(conexion);
							autorizaciones = new Vector<Long>();
						}
					}
				}
			} else {
				rs.close();
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
				autorizaciones = new Vector<Long>();
			}

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la autorizacion del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return autorizaciones;
	}   

	  
	/**
	 * Obtiene todas las autorizaciones prescritas para un paciente (utilizando
	 * la tarjeta), con toda su informacion (no solo numeros de autorizacion).
	 * La clave del medico recibida es la que usaremos para el encriptado.
	 * 
	 * @param tarjeta
	 *            Tarjeta actual del paciente, que es la que indica que las
	 *            autorizaciones le pertenecen a él, independientemente de donde
	 *            se hayan prescrito.
	 * @param medico
	 *            Clave del médico, usada como clave del encriptado.
	 * @return vector con las autorizaciones prescritas al paciente.
	 */
	public Vector<Taconaut> ObtenerPrescripcionesPorPaciente(String tarjeta, int medico, int pagina) {
		Vector<Taconaut> vResul = new Vector<Taconaut>(); // Vector de
															// resultados
		// variables para la sentencia.
		StringBuffer sqlSelect = new StringBuffer();
		int elementosPaginacion = 1;

		String strMedico = "" + medico;

		try {

			// tarjeta is compared with LIKE but no wildcards are added, so it matches exactly
			// unless it contains % or _ itself.
			sqlSelect.append("Select * from taconaut ");
			sqlSelect.append("where tarjeta like ? ");
			sqlSelect.append("order by fecha_creacion desc");

			Object[] aCondiciones = new Object[1];

			// tarjeta must not be null, because new String(null) throws NullPointerException.
			aCondiciones[0] = new String(tarjeta);

			// Obtenemos la conexion.
			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			// Obtenemos las autorizaciones del paciente.
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(
					conexion, sqlSelect.toString(), aCondiciones);

			objPaginacion.inicializarPaginacion(rs);

			if (objPaginacion.getNumeroRegistrosTotales() != 0) {

				// Same paging rule as for prescriptions by medico: pagina 0 reads every remaining
				// row.
				objPaginacion.realizarPaginacion(rs, pagina);

				// mostramos los datos de las autorizaciones.
				while (rs.next()
						&& elementosPaginacion <= Paginacion
								.getFilasPorPagina()) {
					// Encriptamos el numero de autorizacion utilizando como
					// clave la del medico recibido.
					DES encrypter = new DES(strMedico);
					// The key is the caller's medico, not the medico stored in each row, so every
					// row uses the same key.
					String auto = rs.getString("AUTORIZACION");
					String autoEncriptada = encrypter.encrypt(auto);
					// rellenamos el objeto tacon que lo utilizaremos para
					// pasarlo al VO.
					Taconaut tacon = new Taconaut();

					// Informamos al objeto cada uno de los datos obtenidos.
					tacon.setAutorizacion(rs.getString("AUTORIZACION"));
					tacon.setAutorizacionEncriptada(autoEncriptada);
					tacon.setEspecialidad(rs.getInt("ESPECIALIDAD"));
					tacon.setMedico(rs.getInt("MEDICO"));
					tacon.setActo(rs.getInt("ACTO"));
					tacon.setCantidad(rs.getInt("CANTIDAD"));
					tacon.setFechaModificacion(rs
							.getDate("FECHA_MODIFICACION"));
					tacon.setInforme(rs.getString("INFORME"));
					tacon.setFromGesigu((rs.getInt("FROM_GESIGU") == 1));
					tacon.setFechaCreacion(rs.getDate("FECHA_CREACION"));

					vResul.add(tacon);

					if (pagina != 0) {
						elementosPaginacion++;
					}
				}
			}

			/* Cerramos los recursos tanto el resultSet como la conexion */
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"ExcepcionIxsano: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Excepcion SQL: " + e.toString() + " (" + sqlSelect + ")");
		}

		return vResul;
	}  
	
	
	/**
	 * comprueba si la cura se ha finlizado o falta alguna sesion pendiente 
	 * Si la cura tiene más de 30 días y no esta finalizada sesiones, esta ya no podra ser utilizada mas. 
	 */
	public boolean esCuraFinalizada(long autorizacion, int especialidad, int acto, String tarjeta) {
		return esCuraFinalizada(autorizacion, especialidad, 0, acto, tarjeta);
	}

	/******************************************************************************************
	 * Comprueba si la autorizacion es una cura creada hace mas de 30 dias.
	 ******************************************************************************************/
	public boolean esCuraFinalizada(long autorizacion, int especialidad, int medico, int acto, String tarjeta) {
		boolean finalizado  = false;
		boolean esCura = false;
		Calendar fechaAct = Calendar.getInstance();
		Calendar fechaCreacion = null;
		StringBuffer sqlSelect = new StringBuffer();

		try {
			sqlSelect.append("select acto, fecha_creacion ");
			sqlSelect.append("from taconaut ");
			sqlSelect.append("where especialidad = ? ");
			sqlSelect.append("and autorizacion = ? ");
			if (medico != 0) {
				sqlSelect.append("and medico = ? ");
			}
			sqlSelect.append("and acto = ? ");
			

			sqlSelect.append(" order by fecha_modificacion desc");

			Object[] aCondiciones = null;

			if (medico != 0) {
				aCondiciones = new Object[4];
				aCondiciones[0] = especialidad;
				aCondiciones[1] = autorizacion;
				aCondiciones[2] = medico;
				aCondiciones[3] = acto;

			} else {
				aCondiciones = new Object[3];
				aCondiciones[0] = especialidad;
				aCondiciones[1] = autorizacion;
				aCondiciones[2] = acto;
			}

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(sqlSelect, null, aCondiciones));

			// Only the first row counts, ordered by latest fecha_modificacion. fecha_creacion must
			// not be null here.
			if (rs.next()) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a comprobar si ha finalizado la cura"
						+ autorizacion + " \n\n\n");
				
					// La ultima vez que se metio un registro en la fecha de
					// CREACION.
					fechaCreacion = Calendar.getInstance();
					fechaCreacion.setTime(rs.getDate("fecha_creacion"));

					// Only especialidad 50 with an acto in actos_ats_curas counts as a cura.
					if(especialidad ==50 && ParametrosConfiguracion.actos_ats_curas.contains(String.valueOf(acto))){
						esCura = true;
					}
			} else {
				LogIxsano.logger.log(NivelLog.DEBUG, "\n\n\nNo se ha encontrado la autorizacion: " + autorizacion + " \n\n\n");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			// Dias completos transcurridos desde la creacion
			if (fechaCreacion != null) {
				// Whole days since creation, truncated at 86,400,000 ms per day. Created 31 days 5
				// hours ago gives 31, which is over 30. Created 30 days 23 hours ago gives 30,
				// which is not. So a cura created 30.5 days ago fails PermitirImputarActo's 30-day
				// check but is reported here as not finished.
				long dias = (fechaAct.getTimeInMillis() - fechaCreacion.getTimeInMillis()) / (24L * 60 * 60 * 1000);

				if(dias > 30) {  
					finalizado = true;
				}
			}

			// Only a cura can be finished; any other authorization returns false however old it
			// is. Unlike PermitirImputarActo, nothing is written to the database here.
			if (esCura && finalizado){
				finalizado = true;
			}else {
				finalizado = false;
			}



		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en PermitirImputarActo del paciente: " + e.toString() + " (" + sqlSelect + ")");
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en PermitirImputarActo del paciente: " + e.toString() + " (" + sqlSelect + ")");
		}

		return finalizado;
	}

	/******************************************************************************************
	 * Pone el numero de sesiones a cero para que no se pueda utilizar mas la autorizacion
	 ******************************************************************************************/
	public boolean ponerCuraACero(long autorizacion, int acto, int especialidad) {
		return ponerCuraACero(autorizacion, 0, acto, especialidad);
	}

	/******************************************************************************************
	 * Pone el numero de sesiones a cero para que no se pueda utilizar mas la autorizacion
	 ******************************************************************************************/
	public boolean ponerCuraACero(long autorizacion, int medico, int acto, int especialidad) {
		boolean resul = false;
		

		StringBuffer sqlUpdate = new StringBuffer();

		try {

			sqlUpdate.append("update taconaut ");
			// cantidad 0 removes the row from AutorizacionesActivas, but activo stays 1, so
			// ultimaAutorizacion still finds it. Stamping fecha_modificacion also makes
			// PermitirImputarActo refuse the act for the rest of the day.
			sqlUpdate.append("set cantidad = 0, ");
			sqlUpdate.append("fecha_modificacion = sysdate ");
			sqlUpdate.append("where autorizacion = ? ");
			if (medico != 0) {
				sqlUpdate.append("and medico = ? ");
			}
			sqlUpdate.append("and acto = ? ");
			sqlUpdate.append("and especialidad = ?");

			Object[] aCondiciones = null;
			if (medico != 0) {
				aCondiciones = new Object[4];
				aCondiciones[0] = autorizacion;
				aCondiciones[1] = medico;
				aCondiciones[2] = acto;
				aCondiciones[3] = especialidad;
			} else {
				aCondiciones = new Object[3];
				aCondiciones[0] = autorizacion;
				aCondiciones[1] = acto;
				aCondiciones[2] = especialidad;
			}

			// The SET clause has no placeholders, so no values are bound, only the conditions.
			Object[] aValores = new Object[0];

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

			resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate.toString(), aValores, aCondiciones, conexion);

			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en ponerCUraACero del paciente: " + e.toString() + " (" + sqlUpdate + ")");
		}

		return resul;
	}
	
}
