/*
 * Reads beneficiary card data from TTBENEFI and identifier data from TADESPLAZ through the shared
 * ParametrosConfiguracion.dataStore, and can rewrite TADESPLAZ.TROQUELADO. Each method builds its
 * SQL with ? placeholders, fills an Object array with bind values in placeholder order, takes a
 * connection, runs seleccionar, reads the rows and hands the connection back with liberarConexion.
 * The two generarObjeto methods fill a Tarjeta and then ask PersistenciaTaiguala for the contract,
 * keyed by colectivo, póliza and entidad. The boolean and Tarjeta methods log errors and return
 * whatever they hold at that point, while the obtener methods turn SQLException into
 * ExcepcionIxsano.
 */
package com.ixsano.control;

import com.ixsano.data.Tarjeta;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

public class PersistenciaTabenefi implements Constantes {

	/**
	 * Builds a Tarjeta from a numeric card number, and only rows with no drop date and a start
	 * date already reached are read. Validity is decided by the contract lookup on the normal
	 * path: a contract number greater than zero makes the card valid and anything else makes it
	 * invalid.
	 */
	public Tarjeta generarObjetoTarjeta(int tarjeta) {
		Tarjeta resultado = new Tarjeta();
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("SELECT COLECTIVO");
		sqlSelect.append(", POLIZA");
		sqlSelect.append(", FECHA_BAJA");
		sqlSelect.append(", ORDEN");
		sqlSelect.append(", ENTIDAD");
		sqlSelect.append(", TARJETA_CHIPCARD");
		sqlSelect.append(" FROM ttbenefi");
		sqlSelect.append(" WHERE TARJETA = ?");
		sqlSelect.append(" and ttbenefi.fecha_baja is null and fecha_alta <= sysdate");
		
		try {
			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = tarjeta;
			// The card number is stored before the query runs, so the returned object carries it
			// even when no row matches or an error occurs.
			resultado.setTarjeta(tarjeta);
			
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),
					aCondiciones);
			try {
				// With several matching rows, each one overwrites the previous values, so the last
				// row read wins.
				while (rs.next()) {
					resultado.setColectivo(rs.getLong("COLECTIVO"));
					resultado.setPoliza(rs.getInt("POLIZA"));
					resultado.setBeneficiario(rs.getInt("ORDEN"));
					resultado.setEntidadIMQ(rs.getInt("ENTIDAD"));
					resultado.setTarjetaDesplazado(rs.getString("TARJETA_CHIPCARD"));
					resultado.setValida(true);
				}
				rs.close();
			} catch (SQLException e) {
				ParametrosConfiguracion.dataStore.liberar(rs, conexion);
				throw e;
			}
			// The connection is released before the contract lookup, so PersistenciaTaiguala works
			// outside it.
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			//Una vez obtenidos los datos de póliza y beneficiario saco el número de contrato de la tabla correspondiente.
			PersistenciaTaiguala pertaiguala =new PersistenciaTaiguala();

			// This lookup runs even when no row matched, and then uses whatever colectivo, póliza
			// and entidad the Tarjeta already holds.
			int contrato = pertaiguala.obtenerContrato(resultado.getColectivo(), resultado.getPoliza(), resultado.getEntidadIMQ());
			if (contrato>0){		//Existe un contrato para esa póliza y beneficiario
				resultado.setContrato(contrato);
				resultado.setValida(true);
				return resultado;
			}			
			else {	//No hay contrato para esa póliza-benef no dejamos
				resultado.setValida(false);
				LogIxsano.logger.log(NivelLog.ERROR,
						"No se encuentra el contrato de la tarjeta: "+ tarjeta);
				return resultado;
			}
		//Tan si hay contrato como si no una vez tenemos el objeto lo devolvemos
		}catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error al generar el objeto tarjeta a partir del número de tarjeta:"+ tarjeta);
			e.printStackTrace();
		}catch (SQLException e) {
			LogIxsano .logger .log(NivelLog.ERROR,
					"Error SQL: " + e.toString() + " al generar el objeto tarjeta a partir del número de tarjeta:"+ tarjeta);
		}
		return resultado;
	}

	/**
	 * Returns true when the last TADESPLAZ row for the card has a TROQUELADO value or a non-zero
	 * TRATADO. It returns false when no row exists or when both are absent. Example: TROQUELADO
	 * null and TRATADO 0 gives false, while TROQUELADO null and TRATADO 1 gives true.
	 */
	public boolean tiene_embosado(String tarjetachipcard) {
		boolean resul = false;
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Comprobamos si la tarjeta "+ tarjetachipcard + " tiene el Identificador introducido" );
		
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("SELECT TROQUELADO, TRATADO FROM TADESPLAZ");
		sqlSelect.append(" WHERE TRIM(TARJETA_CHIPCARD) = TRIM(?)");
	
		try {
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = null;
			Object[] aCondiciones = new Object[1];
			// Both sides of the comparison are trimmed in SQL, so padding in the stored column or
			// in the argument does not prevent a match.
			aCondiciones[0] = new String(tarjetachipcard);
			LogIxsano.logger.log(NivelLog.DEBUG,"SQL: " + Utilidades.obtenerSentenciaSQL( sqlSelect, null, aCondiciones));
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			try {
			
			while (rs.next()) {
				
				// JDBC getInt returns 0 for SQL NULL, so a null TRATADO counts the same as 0 here.
				if (rs.getObject("TROQUELADO") == null && rs.getInt("TRATADO")==0)
				{ 
					LogIxsano.logger.log(NivelLog.DEBUG,"PersistenciaTabenefi - NO tiene_embosado hay que pedirlo");
					resul = false;
				}else{
					resul = true;
				}
			}
			} catch (SQLException e) {
				ParametrosConfiguracion.dataStore.liberar(rs, conexion);
				throw e;
			}
			
			// The result set is only closed on the normal path; on a SQLException the inner catch
			// frees both it and the connection before rethrowing.
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
		} catch (Exception e) {
			// Errors are logged only at DEBUG level, and the method still returns resul, which
			// stays false unless a row was read first.
			LogIxsano.logger.log(NivelLog.DEBUG,	"Excepcion Ixsano - " + e.toString());
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		}
		return resul;
	}
	
	/**
	 * Runs the update only when a TADESPLAZ row already has both this chip card and this
	 * identifier. It then sets TROQUELADO on every row for the card and returns the update result.
	 * When no such row exists it returns false without opening a transaction.
	 */
	public boolean anade_embosado(String tarjetachipcard, String embosado) {
		boolean resul = false;
		boolean resultado = false;
		
		LogIxsano.logger.log(NivelLog.INFO, "Vamos a insertar el identificador de la tarjeta");
		
		StringBuffer sqlUpdate = new StringBuffer();
		Connection conexion = null;
		
		try 
		{
			//Comprobamos si la tarjeta ya tiene registrado ese identificador
			StringBuffer sqlSelect = new StringBuffer();
			sqlSelect.append("SELECT * FROM TADESPLAZ");
			sqlSelect.append(" WHERE TRIM(TARJETA_CHIPCARD) = TRIM(?)");
			sqlSelect.append(" AND TRIM(TROQUELADO) = TRIM(?)");
			
			Object[] aCondicionesSelect = new Object[2];
			aCondicionesSelect[0] = tarjetachipcard;
			aCondicionesSelect[1] = embosado;
			
			ResultSet rs = null;
			// The check is passed conexion while it is still null, because the connection is only
			// obtained later, inside the update branch.
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondicionesSelect);
			if (rs != null)
			{
				// Any row at all is enough; resultado only records that at least one match exists.
				while(rs.next())
					resultado=true;			
			}
			//Solo se actualiza si se ha encontrado el registro con ese identificador
			if (resultado)
			{
			
				// Se crea la sentencia SQL para actualizar
				sqlUpdate.append("UPDATE TADESPLAZ SET TROQUELADO = ? ");
				// The update matches TARJETA_CHIPCARD with the same TRIM used in the check above.
				sqlUpdate.append("WHERE TRIM(TADESPLAZ.TARJETA_CHIPCARD) = TRIM(?)");
				// Obtenemos la conexión a la base de datos
				
				conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
				// Iniciamos la transacción
				ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
				
				// Preparamos lo datos
				Object[] aCondiciones = new Object[1];
				// The card is the only WHERE value, so every TADESPLAZ row whose trimmed chip card
				// matches receives the new TROQUELADO.
				aCondiciones[0] = new String(tarjetachipcard);
				Object[] aValores = new Object[1];
				aValores[0] = new String(embosado);
				// Log con la sentencia SQL
				LogIxsano.logger.log(NivelLog.DEBUG, "Update embosado: "	+ Utilidades.obtenerSentenciaSQL(sqlUpdate, aValores, aCondiciones));
				// Se ejecuta el UPDATE
				resul = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate.toString(), aValores, aCondiciones);
				
				// The commit comes after actualizar and before the connection is released, so a
				// failure in either step is rolled back in the catch.
				ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);

				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
				// Copying the update outcome into resultado makes the return value reflect the
				// UPDATE rather than just the earlier existence check.
				resultado=resul;
			}

		} catch (ExcepcionIxsano e) {
			try 
			{
				LogIxsano.logger.log(NivelLog.ERROR,"Error al actualizar el embosado en tadesplaz."	+ e.toString());
				// The rollback is skipped when the failure happened before a connection was
				// obtained, for example during the existence check.
				if (conexion != null)
					ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
			} catch (ExcepcionIxsano e1) 
			{
				LogIxsano.logger.log(NivelLog.ERROR,"Error al actualizar el embosado en tadesplaz." + e1.toString());
			}
			// The connection is freed here whether or not the rollback succeeded.
			ParametrosConfiguracion.dataStore.liberar(null, conexion);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		LogIxsano.logger.log(NivelLog.DEBUG, "Resultado al actualizar embosado." + resul);
		
		return resultado;
	}
	
	/**
	 * Drop date of the chip card in TTBENEFI, or null when its row has none (an active card).
	 */
	public Calendar getFechaBaja (String tarjetachipcard) {
		// This starts as the current moment, so a card with no TTBENEFI row gets now back, not
		// null. With several rows, the last one read decides.
		Calendar resul = Calendar.getInstance();
		
		LogIxsano.logger.log(NivelLog.DEBUG,"\nEntra en fechabaja para comprobar si la poliza está de baja.");
		
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("SELECT FECHA_BAJA FROM TTBENEFI");
		sqlSelect.append(" WHERE TRIM(TARJETA_CHIPCARD) = TRIM(?)");

		try {
			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			ResultSet rs = null;
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = new String(tarjetachipcard);
			
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect.toString(),aCondiciones);
			while (rs.next()) {
				if (rs.getDate("FECHA_BAJA") == null) {
					resul = null;
				} else {
					resul = Calendar.getInstance();
					// The drop date is read a second time here to fill the Calendar; its time of
					// day is whatever the driver's java.sql.Date carries.
					resul.setTime(rs.getDate("FECHA_BAJA"));
				}
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG,"Excepcion Ixsano - "	+ e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG,"Excepcion SQL - "	+ e.toString());
		}
		
		return resul;
	}	
	
	
	/**
	 * Returns true when at least one TTBENEFI row has the trimmed chip card, and optionally the
	 * given entidad. There is no date filter, so dropped cards also count as existing.
	 */
	public boolean existeTarjetaChipcard(String tarjetachipcard, int entidad) {

		boolean resultado = false;
		
		LogIxsano.logger.log(NivelLog.DEBUG,"\nEntra en existeTarjetaChipcard con valores: tarjetachipcard = "	+ tarjetachipcard	+ ", entidad = "	+ entidad + "\n");

		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("SELECT COLECTIVO");
		sqlSelect.append(", POLIZA");
		sqlSelect.append(", FECHA_BAJA");
		sqlSelect.append(", ORDEN");
		sqlSelect.append(", ENTIDAD");
		sqlSelect.append(" FROM TTBENEFI");
		sqlSelect.append(" WHERE TRIM(TARJETA_CHIPCARD) = TRIM(?)");
		// An entidad of zero or less drops the ENTIDAD filter, and the bind array below is sized
		// to match: two values with the filter, one without.
		if (entidad > 0)
			sqlSelect.append(" AND ENTIDAD = ?");

		try {
			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			ResultSet rs = null;
			if (entidad > 0) {
				Object[] aCondiciones = new Object[2];
				aCondiciones[0] = new String(tarjetachipcard);
				aCondiciones[1] = entidad;
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,
						sqlSelect.toString(), aCondiciones);
			} else {
				Object[] aCondiciones = new Object[1];
				aCondiciones[0] = new String(tarjetachipcard);
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,
						sqlSelect.toString(), aCondiciones);
			}

			// Each row is only logged; the loop does not stop at the first match.
			while (rs.next()) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Datos conseguidos COL="
						+ rs.getLong("COLECTIVO") + ", POL="
						+ rs.getLong("POLIZA") + ", ORD="
						+ rs.getInt("ORDEN"));
				resultado = true;
			}

			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG,
					"Excepcion Ixsano - " + e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG,
					"Excepcion SQL - " + e.toString());
		}

		LogIxsano.logger.log(NivelLog.DEBUG, "Datos conseguidos?: "
				+ resultado);
		return resultado;
	}

	/**
	 * Builds a Tarjeta from a chip card number, optionally limited to one entidad, and judges
	 * validity from FECHA_BAJA rather than from the contract. When no row matches, only the chip
	 * card is set and the validity flags are left untouched.
	 */
	public Tarjeta generarObjetoTarjetaChipcard(String tarjetachipcard,
			int entidad) {

		LogIxsano.logger.log(NivelLog.DEBUG,"\nEntra en generarobjetotarjetachipcard con valores: tarjetachipcard = "+ tarjetachipcard	+ ", entidad = "	+ entidad + "\n");
		Tarjeta resultado = new Tarjeta();
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("SELECT COLECTIVO");
		sqlSelect.append(", POLIZA");
		sqlSelect.append(", FECHA_BAJA");
		sqlSelect.append(", ORDEN");
		sqlSelect.append(", ENTIDAD");
		sqlSelect.append(" FROM TTBENEFI");
		sqlSelect.append(" WHERE TRIM(TARJETA_CHIPCARD) = TRIM(?)");
		if (entidad > 0)
			sqlSelect.append(" AND ENTIDAD = ?");

		try {
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = null;
			if (entidad > 0) {
				Object[] aCondiciones = new Object[2];
				aCondiciones[0] = new String(tarjetachipcard);
				aCondiciones[1] = entidad;
				// The chip card is stored exactly as given, untrimmed, in both branches.
				resultado.setTarjetaDesplazado(tarjetachipcard);
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			} else {
				Object[] aCondiciones = new Object[1];
				aCondiciones[0] = new String(tarjetachipcard);
				resultado.setTarjetaDesplazado(tarjetachipcard);
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			}

			while (rs.next()) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Datos conseguidos COL="	+ rs.getLong("COLECTIVO") + ", POL="+ rs.getLong("POLIZA") + ", ORD="+ rs.getInt("ORDEN"));

				resultado.setColectivo(rs.getLong("COLECTIVO"));
				resultado.setPoliza(rs.getLong("POLIZA"));
				resultado.setBeneficiario(rs.getInt("ORDEN"));
				resultado.setEntidadIMQ(rs.getInt("ENTIDAD"));
				
				PersistenciaTaiguala pertaiguala = new PersistenciaTaiguala();
				// Unlike the numeric-card method, the contract number is stored whatever its value
				// and has no effect on validity.
				resultado.setContrato(pertaiguala.obtenerContrato(
						resultado.getColectivo(), resultado.getPoliza(),
						resultado.getEntidadIMQ()));
				
				//La tarjeta sólo será válida si no tiene fecha de baja o ésta es posterior al día de hoy

				LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTabenefi - generarObjetoTarjetaChipcard - LLega 241");
				Calendar hoy = Calendar.getInstance(); 
				Calendar baja = Calendar.getInstance(); 
				LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTabenefi - generarObjetoTarjetaChipcard - LLega 244");
				
				// A null drop date means the card is still active, and baja becomes null so the
				// comparison below treats it as valid.
				if (rs.getDate("FECHA_BAJA") == null){
					LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTabenefi - generarObjetoTarjetaChipcard - LLega 247");
					baja = null;}
				else{
					baja.setTime(rs.getDate("FECHA_BAJA"));
				}
				LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTabenefi - generarObjetoTarjetaChipcard - LLega 252");
				
				// Example: a drop date of yesterday compares below now, so the card is invalid and
				// marked as dropped; a drop date of tomorrow compares above now, so the card is
				// valid. A drop date of today normally carries midnight, which is already before
				// the current time, so it counts as dropped.
				if ((baja != null) && (baja.compareTo(hoy) <=0)){			//Hay fecha y esta es anterior o igual a la actual
					   resultado.setValida(false);		//Tarjeta invalida
					   resultado.setEstadeBaja(true);
					   LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
				} else{
					   resultado.setValida(true);
					   resultado.setEstadeBaja(false);
				}
			}

			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion Ixsano - "+ e.toString());
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Excepcion SQL - "+ e.toString());
		}
		
		LogIxsano.logger.log(NivelLog.DEBUG, "Datos conseguidos: "+ resultado.getColectivo() + "=" + resultado.getPoliza() + "=" + resultado.getEntidadIMQ());
		
		return resultado;
	}

	/**
	 * Returns CLIENTE from the first row with this card number, or 0 when none exists. There is no
	 * date filter, so dropped rows can be returned.
	 */
	public int obtenerNumCli(int tarjeta) throws ExcepcionIxsano {

		int cliente = 0;
		StringBuffer sqlSelect = new StringBuffer();
		try {
			sqlSelect.append("SELECT CLIENTE");
			sqlSelect.append(" FROM TTBENEFI");
			sqlSelect.append(" WHERE TARJETA = ?");
			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = tarjeta;

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(
					conexion, sqlSelect.toString(), aCondiciones);
			try {
				// Only the first row is read, and no ORDER BY is given, so the database decides
				// which row that is when there are several.
				if (rs.next()) {
					cliente = rs.getInt("CLIENTE");
				}
				rs.close();
			} catch (SQLException e) {
				ParametrosConfiguracion.dataStore.liberar(rs, conexion);
				throw e;
			}
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,
					"Seleccionado el numero de cliente: " + cliente
							+ " de la tabla TTBENEFI (" + sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección del numero del cliente: " + sqle
							+ " (" + sqlSelect + ")");
			// The SQL error goes only to the log; callers get an ExcepcionIxsano with no cause.
			throw new ExcepcionIxsano();
		}
		return cliente;

	}

	/**
	 * Returns the ENTIDAD of another active card held by the same client, or -1 when the client
	 * has none. A card counts as active when its drop date is after now or null, and the given
	 * card number is excluded.
	 */
	public int obtenerEntidad(int cliente,long tarjeta) throws ExcepcionIxsano {

		int entidad = 0;
		StringBuffer sqlSelect = new StringBuffer();
		try {
			sqlSelect.append("SELECT ENTIDAD");
			sqlSelect.append(" FROM TTBENEFI");
			sqlSelect.append(" WHERE CLIENTE = ?");
			sqlSelect.append(" AND TARJETA <> ?");
			sqlSelect.append("  and (TTBENEFI.FECHA_BAJA > sysdate OR TTBENEFI.FECHA_BAJA IS NULL)");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[2];
			aCondiciones[0] = cliente;
			aCondiciones[1] = tarjeta;

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(
					conexion, sqlSelect.toString(), aCondiciones);
			// Only the first row counts, and its order is not fixed. -1 lets callers tell "no
			// other active card" apart from a real entidad.
			if (rs.next())
				entidad = rs.getInt("ENTIDAD");
			else
				entidad = -1;
			
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger
					.log(NivelLog.DEBUG,
							"Seleccionado entidad y colectivo del cliente: "
									+ cliente + " de la tabla TTBENEFI ("
									+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger
					.log(
							NivelLog.ERROR,
							"Error en la selección del entidad y colectivo del cliente: "
									+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}

		return entidad;

	}
	
	/**
	 * Uses the same filter as obtenerEntidad but returns COLECTIVO: -1 when the client has no
	 * other active card, otherwise the first row's value. Both methods run their own query, so two
	 * calls may read different rows when several match.
	 */
	public long obtenerColectivo(int cliente, long tarjeta) throws ExcepcionIxsano {

		long colectivo = 0;
		StringBuffer sqlSelect = new StringBuffer();
		try {
			sqlSelect.append("SELECT COLECTIVO");
			sqlSelect.append(" FROM TTBENEFI");
			sqlSelect.append(" WHERE CLIENTE = ?");
			sqlSelect.append(" AND TARJETA <> ?");
			sqlSelect.append("  and (TTBENEFI.FECHA_BAJA > sysdate OR TTBENEFI.FECHA_BAJA IS NULL)");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[2];
			aCondiciones[0] = cliente;
			aCondiciones[1] = tarjeta;

			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(
					conexion, sqlSelect.toString(), aCondiciones);
			if (rs.next())
				colectivo= rs.getLong("COLECTIVO");
			else
				colectivo = -1;
			
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger
					.log(NivelLog.DEBUG,
							"Seleccionado entidad y colectivo del cliente: "
									+ cliente + " de la tabla TTBENEFI ("
									+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger
					.log(
							NivelLog.ERROR,
							"Error en la selección del entidad y colectivo del cliente: "
									+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}

		return colectivo;

	}
	
	/**
	 * Returns TROQUELADO for the chip card from the first matching TADESPLAZ row. It returns an
	 * empty string when there is no row, and null when the column is SQL NULL, since getString
	 * returns null then.
	 */
	public String obtenerIdentificador(String tarjetachipcard) throws ExcepcionIxsano{

		String identificador = "";
		StringBuffer sqlSelect = new StringBuffer();
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Obtenemos el identificador de la tarjeta "+ tarjetachipcard + " introducida" );
		try {
			sqlSelect.append("SELECT TROQUELADO, TRATADO FROM TADESPLAZ");
			// TRATADO is selected but not read; only TROQUELADO feeds the result.
			sqlSelect.append(" WHERE TRIM(TARJETA_CHIPCARD) = TRIM(?)");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = new String(tarjetachipcard);
						
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			if (rs.next()) {
				identificador = rs.getString("TROQUELADO");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionado el identificador de la tabla TADESPLAZ ("	+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección del identificador de la tabla TADESPLAZ: "	+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}
		
		return identificador;
	}
	

	/**
	 * Returns the trimmed IDENTIFICADOR for a beneficiary identified by colectivo, póliza and
	 * orden. It returns an empty string when there is no row or when the column is null.
	 */
	public String obtenerIdentificador(long col, Double pol, int ord) throws ExcepcionIxsano{

		String identificador = "";
		StringBuffer sqlSelect = new StringBuffer();
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Obtenemos el identificador del colectivo "+ col + ", poliza " + pol + "y orden " + ord +" introducidos" );
		try {
			sqlSelect.append("SELECT TRIM(IDENTIFICADOR) IDENTIFICADOR FROM TTBENEFI");
			sqlSelect.append(" WHERE COLECTIVO = ?");
			sqlSelect.append(" AND POLIZA = ?");
			sqlSelect.append(" AND ORDEN = ?");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[3];
			aCondiciones[0] = col;
			// pol is unboxed here, so a null Double fails with a NullPointerException, which the
			// SQLException catch does not handle.
			aCondiciones[1] = pol.doubleValue();
			aCondiciones[2] = ord;
						
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			// Checking for null before assigning keeps the empty-string default instead of storing
			// null.
			if (rs.next() && rs.getString("IDENTIFICADOR") != null) {
				identificador = rs.getString("IDENTIFICADOR");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionado el identificador de la tabla TTBENEFI ("	+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección del identificador de la tabla TTBENEFI: "	+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}
		
		return identificador;
	}	
	

	/**
	 * Returns the chip card for colectivo, póliza and orden. It returns an empty string when there
	 * is no row and null when the column is SQL NULL. The value comes back untrimmed, as stored.
	 */
	public String obtenerTarjetaChipcard(int col, long pol, int ord) throws ExcepcionIxsano{

		String tarjeta = "";
		StringBuffer sqlSelect = new StringBuffer();
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Obtenemos la tarjeta_chipcard  del "+ col + " - " + pol + " - " + ord +" introducidos" );
		try {
			sqlSelect.append("SELECT TARJETA_CHIPCARD FROM TTBENEFI");
			sqlSelect.append(" WHERE COLECTIVO = ?");
			sqlSelect.append(" AND POLIZA = ?");
			sqlSelect.append(" AND ORDEN = ?");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[3];
			aCondiciones[0] = col;
			aCondiciones[1] = pol;
			aCondiciones[2] = ord;
						
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			if (rs.next()) {
				tarjeta = rs.getString("TARJETA_CHIPCARD");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionada la tarjeta_chipcard de la tabla TTBENEFI ("	+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la tarjeta_chipcard de la tabla TTBENEFI: "	+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}
		
		return tarjeta;
	}
	
	/**
	 * Returns the numeric TARJETA column as a String by way of getString, for example 12345 read
	 * as "12345". It returns an empty string when no row matches.
	 */
	public String obtenerTarjeta(int col, long pol, int ord) throws ExcepcionIxsano{

		String tarjeta = "";
		StringBuffer sqlSelect = new StringBuffer();
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Obtenemos la tarjeta  del "+ col + " - " + pol + " - " + ord +" introducidos" );
		try {
			sqlSelect.append("SELECT TARJETA FROM TTBENEFI");
			sqlSelect.append(" WHERE COLECTIVO = ?");
			sqlSelect.append(" AND POLIZA = ?");
			sqlSelect.append(" AND ORDEN = ?");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[3];
			aCondiciones[0] = col;
			aCondiciones[1] = pol;
			aCondiciones[2] = ord;
						
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			if (rs.next()) {
				tarjeta = rs.getString("TARJETA");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionada la tarjeta de la tabla TTBENEFI ("	+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la tarjeta de la tabla TTBENEFI: "	+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}
		
		return tarjeta;
	}
	
	/**
	 * Returns TARJETA as a Long, auto-boxed from the primitive. It returns 0 both when no row
	 * matches and when the column is SQL NULL, because JDBC getLong returns 0 for NULL.
	 */
	public Long obtenerTarjeta(long col, Double pol, int ord) throws ExcepcionIxsano{

		long tarjeta = 0;
		StringBuffer sqlSelect = new StringBuffer();
		
		LogIxsano.logger.log(NivelLog.DEBUG,"Obtenemos la tarjeta  del "+ col + " - " + pol + " - " + ord +" introducidos" );
		try {
			sqlSelect.append("SELECT TARJETA FROM TTBENEFI");
			sqlSelect.append(" WHERE COLECTIVO = ?");
			sqlSelect.append(" AND POLIZA = ?");
			sqlSelect.append(" AND ORDEN = ?");

			Connection conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();
			Object[] aCondiciones = new Object[3];
			aCondiciones[0] = col;
			// As in the other Double overload, a null póliza fails here with a
			// NullPointerException that is not caught.
			aCondiciones[1] = pol.doubleValue();
			aCondiciones[2] = ord;
						
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			if (rs.next()) {
				tarjeta = rs.getLong("TARJETA");
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionada la tarjeta de la tabla TTBENEFI ("	+ sqlSelect + ")");
		} catch (java.sql.SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la tarjeta de la tabla TTBENEFI: "	+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano();
		}
		
		return tarjeta;
	}		
}
