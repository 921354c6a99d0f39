/*
 * Loads prescription and request listings into VTaresanaTamedico beans, either from the database
 * behind ParametrosConfiguracion.dataStore or from the his database over a JDBC connection opened
 * for the call. The generic selectors seleccionar and seleccionar_his take caller-built SQL with
 * bind values, map five columns per row and turn every failure into ExcepcionIxsano. The listing
 * methods build SQL themselves. Some delegate to those selectors and some run their own row loops,
 * which add copies of the request, linked-request and episode identifiers encrypted with a DES
 * instance keyed by the doctor number. All of them reuse one Paginacion object that each query
 * re-initialises, so its state always describes the most recent call on this instance.
 */
package com.ixsano.control;

import com.ixsano.data.Paciente;
import com.ixsano.data.VTaresanaTamedico;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.DES;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Vector;

import oracle.jdbc.driver.OracleDriver;

/**
 * Persistence class for joined prescription, doctor and request rows. It holds no connection
 * between calls: each method opens and releases its own.
 */
public class PersistenciaVTaprescaTamedico {

	//Atributos de la clase
	private Paginacion objPaginacion;
	
	//Constructor por defecto
	public PersistenciaVTaprescaTamedico(){
		
		// The single Paginacion for this instance. Every selection method calls
		// inicializarPaginacion on its new result set before reading it, so this object is
		// overwritten by each query rather than kept per listing.
		objPaginacion = new Paginacion();
		
	}
	
	/**
	 * Returns the shared field itself, so callers read the totals and page data of whatever query
	 * this instance ran last. The caller must therefore read it right after the listing call it
	 * belongs to.
	 */
	public Paginacion getPaginacion(){
		return objPaginacion;
	}
	
	/**
	 * Runs caller-supplied SQL against the his database and maps each row from the columns NOMBRE,
	 * APELLIDOS, FECHA, AUTORIZACION and PRESCRIPTOR, so the SELECT must expose exactly those
	 * names. aCondiciones holds the bind values in placeholder order. pagina 0 returns every row,
	 * and any other value returns at most Paginacion.getFilasPorPagina rows. Every failure leaves
	 * as ExcepcionIxsano after being logged with the SQL text.
	 */
	public Vector seleccionar_his(String sqlSelect, int pagina, Object aCondiciones[]) throws ExcepcionIxsano {
		Connection conexion_his = null;
		ResultSet rs = null;
	
		// Counts the rows already placed on the page. It starts at 1 and advances only when a
		// specific page is requested, which is what lets pagina 0 read the whole result set.
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		VTaresanaTamedico vTaresanaTamedico = null;
		
		try {
			
			String url = "";
			// Builds a thin-driver URL with the credentials embedded, in the form
			// jdbc:oracle:thin:user/password@host:port:instance. With user u, password p, host h,
			// port n and instance x it becomes jdbc:oracle:thin:u/p@h:n:x.
			StringBuffer cadenaConexion = new StringBuffer();
			cadenaConexion.append("jdbc:oracle:thin:");
			cadenaConexion.append(ParametrosConfiguracion.dbhis_usuario);
			cadenaConexion.append("/");
			cadenaConexion.append(ParametrosConfiguracion.dbhis_password);
			cadenaConexion.append("@");
			cadenaConexion.append(ParametrosConfiguracion.dbhis_maquina);
			cadenaConexion.append(":");
			cadenaConexion.append(ParametrosConfiguracion.dbhis_puerto);
			cadenaConexion.append(":");
			cadenaConexion.append(ParametrosConfiguracion.dbhis_instancia);
			
			// Se registra la cadena de conexión sin la contraseña
			LogIxsano.logger.log(NivelLog.INFO,cadenaConexion.toString().replace("/" + ParametrosConfiguracion.dbhis_password + "@", "/****@"));
			
			url = cadenaConexion.toString();

			// A new driver instance is registered with DriverManager on every call before
			// connecting. The connection is opened here for this query alone and is handed to
			// dataStore.liberar in the finally block.
			OracleDriver oracle6Driver = new oracle.jdbc.driver.OracleDriver();
			DriverManager.registerDriver(oracle6Driver);

			// getConnection is given only the URL, so the login comes from the user/password part
			// built above.
			conexion_his = DriverManager.getConnection (url);
		
			// Realizar la consulta
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion_his,sqlSelect,aCondiciones);

			// inicializarPaginacion must receive the result set before any row is read. The total
			// that getNumeroRegistrosTotales reports afterwards decides whether the loop runs at
			// all.
			objPaginacion.inicializarPaginacion(rs);

			if (objPaginacion.getNumeroRegistrosTotales() != 0) {

				// realizarPaginacion receives the requested page number before the loop, so the
				// loop reads from wherever it leaves the cursor.
				objPaginacion.realizarPaginacion(rs, pagina);	
				
				// rs.next() is evaluated before the counter check, so the cursor advances one
				// extra row when a page fills, and that row is never read. For example, with 10
				// rows per page and pagina 3, ten beans are added, the counter reaches 11 and the
				// loop stops. With pagina 0 the counter stays at 1 and the loop ends only when
				// rs.next() returns false.
				while (rs.next() &&	(elementosPaginacion <= Paginacion.getFilasPorPagina())) {

					//Para cada registro, creamos un objeto activo
					vTaresanaTamedico = new VTaresanaTamedico();

					//Cargamos el objeto a partir del resultado
					vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));
					vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS"));
					vTaresanaTamedico.setFecha(rs.getDate("FECHA"));
					// AUTORIZACION is read with getLong and PRESCRIPTOR with getInt. Under JDBC
					// rules a SQL NULL in either column becomes 0 instead of failing.
					vTaresanaTamedico.setAutorizacion(rs.getLong("AUTORIZACION"));
					vTaresanaTamedico.setPrescriptor(rs.getInt("PRESCRIPTOR"));
					
					// Introducir el objeto en el vector de objetos
					vResultado.addElement(vTaresanaTamedico);
					
					if (pagina != 0) {
						elementosPaginacion++;
					}
				}				
			}
			
			// The debug entry records how many beans were built and the SQL text, but not the
			// bound values.
			LogIxsano.logger.log(NivelLog.DEBUG,
					"Seleccionados " + vResultado.size() +
					" registros de la tabla de his (" + sqlSelect + ")");

		
			// Devolver el vector de resultados
			return vResultado;
			
		} catch (ExcepcionIxsano sqle) {
			
			// An ExcepcionIxsano thrown by any call in the try block is logged and rethrown as the
			// same object.
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la tabla de his: " + sqle +
					" (" + sqlSelect + ")");
			throw sqle;
			
		} catch (SQLException sqle) {
			
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la tabla de his: " + sqle +
					" (" + sqlSelect + ")");
			// JDBC failures, including a failed getConnection, are rethrown as ExcepcionIxsano
			// carrying only the message text, so callers deal with a single exception type.
			throw new ExcepcionIxsano(sqle.getMessage());
			
		} catch (Exception sqle) {
			
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la tabla de his: " + sqle +
					" (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
			
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de la tabla de his: " + sqle +
					" (" + sqlSelect + ")");
			// Catching Throwable also covers Errors, so even those leave the method as
			// ExcepcionIxsano.
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			// Runs on success and on every failure path. If the failure happened before rs or
			// conexion_his was assigned, liberar receives null for that argument.
			ParametrosConfiguracion.dataStore.liberar(rs, conexion_his);
		}
		
	}

	/**
	 * Same row mapping, paging and exception handling as seleccionar_his, but it runs against the
	 * database behind dataStore. The connection comes from obtenerConexion and goes back through
	 * liberar. listado_autorizaciones_por_medico and listado_analiticas_por_tarjeta delegate to
	 * this method.
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object aCondiciones[]) throws ExcepcionIxsano {
		Connection conexion = null;
		ResultSet rs = null;
		
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		VTaresanaTamedico vTaresanaTamedico = null;
		
		try {
			
			//Obtenemos una conexión de la factoría
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			// Realizar la consulta
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect,aCondiciones);

			objPaginacion.inicializarPaginacion(rs);

			if (objPaginacion.getNumeroRegistrosTotales() != 0) {

				objPaginacion.realizarPaginacion(rs, pagina);	
				
				while (rs.next() &&	(elementosPaginacion <= Paginacion.getFilasPorPagina())) {

					//Para cada registro, creamos un objeto activo
					vTaresanaTamedico = new VTaresanaTamedico();

					//Cargamos el objeto a partir del resultado
					vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));
					vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS"));
					vTaresanaTamedico.setFecha(rs.getDate("FECHA"));
					vTaresanaTamedico.setAutorizacion(rs.getLong("AUTORIZACION"));
					vTaresanaTamedico.setPrescriptor(rs.getInt("PRESCRIPTOR"));
					
					// Introducir el objeto en el vector de objetos
					vResultado.addElement(vTaresanaTamedico);
					
					if (pagina != 0) {
						elementosPaginacion++;
					}
				}				
			}
			
			LogIxsano.logger.log(NivelLog.DEBUG,
					"Seleccionados " + vResultado.size() +
					" registros de la tabla tapresca_ixsano (" + sqlSelect + ")");

		
			// Devolver el vector de resultados
			return vResultado;
			
		} catch (ExcepcionIxsano sqle) {
			
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de tapresca_ixsano: " + sqle +
					" (" + sqlSelect + ")");
			throw sqle;
			
		} catch (SQLException sqle) {
			
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de tapresca_ixsano: " + sqle +
					" (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
			
		} catch (Exception sqle) {
			
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de tapresca_ixsano: " + sqle +
					" (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
			
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de tapresca_ixsano: " + sqle +
					" (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			// Also reached when obtenerConexion itself failed, in which case both arguments are
			// still null.
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
	}

	/**
	 * Lists the tapresca_ixsano rows with the given authorization number, joined to tamedico on
	 * the prescriptor, newest date first. Failures are only logged, so the method never throws
	 * ExcepcionIxsano: an error and an empty result both come back as an empty vector.
	 */
	public Vector listado_autorizaciones_por_medico(long autorizacion, int intPagina){
		Vector resul = new Vector();
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = new Object[1];
		String consulta = "";
		
		// DISTINCT applies to the whole selected row, not only to AUTORIZACION, so rows that
		// differ in any listed column are all returned. The column names match what seleccionar
		// reads.
		strSql.append("select distinct(tapresca_ixsano.AUTORIZACION), tamedico.NOMBRE, tamedico.apellidos, tapresca_ixsano.PRESCRIPTOR, tapresca_ixsano.FECHA");
		strSql.append(" from tamedico, tapresca_ixsano");
		strSql.append(" where tamedico.MEDICO = tapresca_ixsano.PRESCRIPTOR");
		strSql.append(" and tapresca_ixsano.autorizacion = ?");
		strSql.append(" order by tapresca_ixsano.fecha desc");
		// The authorization fills the query's single placeholder as a Long.
		aCondiciones[0]= new Long(autorizacion);
		
		try{
			resul = this.seleccionar(strSql.toString(), intPagina, aCondiciones);
			// The SQL text with its values substituted is rendered only after the select has
			// returned.
			consulta = Utilidades.obtenerSentenciaSQL(strSql,null,aCondiciones);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapresca-tamedico (listado_autorizaciones_por_medico): " + e +
					" (" + consulta + ")");
		}
		// resul is still the empty vector created at the start unless seleccionar returned
		// normally.
		return resul;
	}
	
	/**
	 * Reads from the his database the requests of one insured person made on or after fecha. The
	 * person is identified by an affiliation key built from colectivo, poliza and orden, and each
	 * row carries the requesting professional's name and code. The query keeps only requests with
	 * NHGP_PETC_tact 2 and nhgp_petc_estado 2, newest first. A null colectivo, poliza or orden
	 * throws NullPointerException at the padding step, and that exception is not caught here.
	 */
	public Vector listado_analiticas_paciente(String colectivo, String poliza, String orden, Date fecha, int intPagina){
		Vector resul = new Vector();
		StringBuffer strSql = new StringBuffer();
		Object [] aCondiciones = new Object[2];
		String consulta = "";
		
		strSql.append("select NOMBRE, APELLIDOS,FECHA, AUTORIZACION, PRESCRIPTOR FROM (");
		// REPLACE strips the dashes from NHGP_PETC_ID, so the AUTORIZACION value reaches the
		// getLong mapping in seleccionar_his without them. The other columns are aliased to the
		// names that method reads.
		strSql.append("select NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL FECHA ,TRIM(NOVAHIS.fpersona.NOMBRE) NOMBRE, TRIM(NOVAHIS.fpersona.APELLIDO1) || ' ' ||TRIM(NOVAHIS.fpersona.APELLIDO2) APELLIDOS, REPLACE(NHGP_PETICION_CAB.NHGP_PETC_ID,'-','') AUTORIZACION, NOVAHIS.fpersona.CODIGO_PERSONAL PRESCRIPTOR");
		strSql.append(" from NOVAHIS.Co_cli_planes, NOVAHIS.cliente_pagadores,NOVAHIS.NHGP_PETICION_CAB, NOVAHIS.fpersona");
		strSql.append(" WHERE NOVAHIS.Co_cli_planes.num_afil = ?");
		strSql.append(" and NOVAHIS.Co_cli_planes.CLIPAG_PK = NOVAHIS.cliente_pagadores.CLIPAG_PK");
		strSql.append(" and NOVAHIS.cliente_pagadores.CODIGO_CLIENTE = NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PAC");
		strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PFSOL = NOVAHIS.fpersona.CODIGO_PERSONAL");
		strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_tact = 2");
		strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.nhgp_petc_estado = 2");
		strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.nhgp_petc_FSOL >= ?");
		// The GROUP BY lists every selected expression, which collapses duplicate rows produced by
		// the joins to one row per request.
		strSql.append(" GROUP BY NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL,TRIM(NOVAHIS.fpersona.NOMBRE), TRIM(NOVAHIS.fpersona.APELLIDO1),TRIM(NOVAHIS.fpersona.APELLIDO2), NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ID, NOVAHIS.fpersona.CODIGO_PERSONAL");
		strSql.append(" ORDER BY NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL DESC)");
		String colec,pol,ord;
		colec = colectivo;
		pol = poliza;
		ord = orden;
		// Left-pads the three parts with zeros to 5, 12 and 2 characters. A part that is already
		// that long or longer is left unchanged, because the loop bound drops to zero or below.
		// For example, colectivo 12, poliza 345 and orden 1 become 00012, 000000000345 and 01. No
		// trim is applied first, so any surrounding spaces count toward the length.
		int longitud = colec.length();
		for(int i=0;i<5-longitud;i++){
			colec = "0" + colec;
		}
		longitud = pol.length();
		for(int i=0;i<12-longitud;i++){
			pol = "0" + pol;
		}
		longitud = ord.length();
		for(int i=0;i<2-longitud;i++){
			ord = "0" + ord;
		}
		
		// Produces the key compared with num_afil, for example 00012-000000000345-01 from the
		// values above.
		aCondiciones[0] = colec + "-" + pol + "-" + ord;
		// fecha is bound as a java.sql.Date to the NHGP_PETC_FSOL >= ? placeholder, not converted
		// to text as in the paginated patient listings.
		aCondiciones[1] = fecha;
		try {
			// Goes through seleccionar_his, so this call opens a dedicated connection to the his
			// database.
			resul = this.seleccionar_his(strSql.toString(), intPagina, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql,null,aCondiciones);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapresca-tamedico (listado_analiticas_paciente): " + e +
					" (" + consulta + ")");
		}
		
		return resul;
	}
	
	/**
	 * Lists the patient's especialidad 4 rows in tapresca_ixsano, found by card number and joined
	 * to tamedico on the prescriptor. They are ordered by date and then by authorization, both
	 * descending. If the patient's desplazado value equals
	 * ParametrosConfiguracion.bin_chipcard_propios, the card number goes through Integer.valueOf
	 * and back to text. Otherwise getTarjetaDesplazado supplies it. Errors are logged and an empty
	 * vector is returned.
	 */
	public Vector listado_analiticas_por_tarjeta(Paciente pac, int intPagina){
		Vector resul = new Vector();
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = new Object[1];
		String consulta = "";
		
		strSql.append("select distinct(tapresca_ixsano.AUTORIZACION), tamedico.NOMBRE, tamedico.apellidos, tapresca_ixsano.PRESCRIPTOR, tapresca_ixsano.FECHA");
		strSql.append(" from tamedico, tapresca_ixsano");
		strSql.append(" where tamedico.MEDICO = tapresca_ixsano.PRESCRIPTOR");
		strSql.append(" and tapresca_ixsano.tarjeta = ?");
		strSql.append(" and tapresca_ixsano.especialidad = 4");
		strSql.append(" order by tapresca_ixsano.fecha desc,");
		strSql.append(" tapresca_ixsano.autorizacion desc");
		// When desplazado is null it is filled in on the caller's Paciente from the card's
		// getEntidadChipcard, so this call changes the object passed in. pac and its card must not
		// be null.
		if (pac.getDesplazado() == null){
			pac.setDesplazado(pac.getTarjeta().getEntidadChipcard());
		}
		
		if(pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0){
			aCondiciones[0]= Integer.valueOf(pac.getTarjeta().getTarjeta()).toString();
		}else{
			aCondiciones[0]= new String(pac.getTarjeta().getTarjetaDesplazado());
		}
		
		try{
			resul = this.seleccionar(strSql.toString(), intPagina, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql,null,aCondiciones);
		}
		catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapresca-tamedico (listado_analiticas_paciente): " + e +
					" (" + consulta + ")");
		}
		return resul;
	}
	
	/**
	 * Merges three sources for one patient, all limited to dates on or after fecha. The first is
	 * his requests found by the affiliation key. The second is the patient's local especialidad 4
	 * prescriptions that have a linked request in CSM_NHGP_PETIN_CAB. The third is the remaining
	 * local prescriptions found by card. Each row becomes a bean holding plain and encrypted
	 * authorization and linked-request values, keyed by medico. Only ExcepcionIxsano is caught, so
	 * SQLException and runtime exceptions such as NumberFormatException propagate, though the
	 * finally block still releases the connection.
	 */
	public Vector listado_analiticas_por_paciente(String colectivo, String poliza, String orden, Date fecha, Paciente pac, int medico, int intPagina) throws SQLException,ParseException{
		Connection conexion = null;
		ResultSet rs = null;
		
		int elementosPaginacion = 1;
		Vector resul = new Vector();
		VTaresanaTamedico vTaresanaTamedico = null;
		// strMedico is the key text for every DES instance below, so the encrypted values depend
		// on the medico argument.
		String strMedico = (new Integer(medico)).toString();
		String tarjeta = "";
		// Uses the same card selection as listado_analiticas_por_tarjeta, including writing
		// desplazado back into the caller's Paciente when it is null.
		if (pac.getDesplazado() == null){
			pac.setDesplazado(pac.getTarjeta().getEntidadChipcard());
		}
		if(pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0)
			tarjeta = Integer.valueOf(pac.getTarjeta().getTarjeta()).toString();
		else
			tarjeta = new String(pac.getTarjeta().getTarjetaDesplazado());

		String colec,pol,ord;
		// The parts are trimmed before padding. Without the trim, ' 12 ' would be padded to '0 12
		// ' instead of 00012.
		colec = colectivo.trim();
		pol = poliza.trim();
		ord=orden.trim();
		int longitud = colec.length();
		for(int i=0;i<5-longitud;i++){
			colec = "0" + colec;
		}
		longitud = pol.length();
		for(int i=0;i<12-longitud;i++){
			pol = "0" + pol;
		}
		longitud = ord.length();
		for(int i=0;i<2-longitud;i++){
			ord = "0" + ord;
		}
		
		// java.sql.Date.toString yields yyyy-mm-dd, which matches the 'yyyy-mm-dd' mask of every
		// TO_DATE placeholder below, so the date is bound as text.
		String fecha_texto=fecha.toString();
		// The outer SELECT fixes the output columns and reads them by the names the first branch
		// assigns. The later branches supply their values by position in the order FECHA, NOMBRE,
		// APELLIDOS, AUTORIZACION, IGUALADA, PRESCRIPTOR, EXTRACCION.
		String consulta = "SELECT NOMBRE, APELLIDOS, FECHA, AUTORIZACION, IGUALADA, PRESCRIPTOR, EXTRACCION";
		consulta+=" FROM (SELECT NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL FECHA,";
		consulta+=" TRIM(NOVAHIS.FPERSONA.NOMBRE) NOMBRE,";
		consulta+=" TRIM(NOVAHIS.FPERSONA.APELLIDO1) || ' ' || TRIM(NOVAHIS.FPERSONA.APELLIDO2) APELLIDOS,";
		consulta+=" NHGP_PETICION_CAB.NHGP_PETC_ID AUTORIZACION,";
		// In the his branch IGUALADA is always the literal '0' and EXTRACCION is the request's
		// NHGP_PETC_ESTADO.
		consulta+=" '0' IGUALADA,";
		consulta+=" NOVAHIS.FPERSONA.CODIGO_PERSONAL PRESCRIPTOR,";
		consulta+=" NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ESTADO AS EXTRACCION";
		consulta+=" FROM NOVAHIS.CO_CLI_PLANES, NOVAHIS.CLIENTE_PAGADORES, NOVAHIS.NHGP_PETICION_CAB, NOVAHIS.FPERSONA";
		consulta+=" WHERE NOVAHIS.CO_CLI_PLANES.NUM_AFIL = ?";
		consulta+=" AND NOVAHIS.CO_CLI_PLANES.CLIPAG_PK = NOVAHIS.CLIENTE_PAGADORES.CLIPAG_PK";
		consulta+=" AND NOVAHIS.CLIENTE_PAGADORES.CODIGO_CLIENTE = NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PAC";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PFSOL = NOVAHIS.FPERSONA.CODIGO_PERSONAL";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_TACT = 2";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL >=TO_DATE (?, 'yyyy-mm-dd')";
		// Excludes his requests whose episode already appears as a process in NHGP_PETIN_CAB.
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_EPI NOT IN (SELECT NOVAHIS.NHGP_PETIN_CAB.NHGP_ID_PROCESO FROM NOVAHIS.NHGP_PETIN_CAB)";
		consulta+=" GROUP BY NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL, TRIM(NOVAHIS.FPERSONA.NOMBRE), TRIM(NOVAHIS.FPERSONA.APELLIDO1), TRIM(NOVAHIS.FPERSONA.APELLIDO2), NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ID, NOVAHIS.FPERSONA.CODIGO_PERSONAL, NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ESTADO";
		// ''|| turns the numeric authorization and PETICION_GPC into text, so they line up in the
		// union with the his branch, whose AUTORIZACION is the request id. The join NHGP_REFEXT =
		// TO_CHAR(AUTORIZACION) ties each local prescription to its linked request row.
		consulta+=" UNION SELECT TAPRESCA_IXSANO.FECHA, TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, ''||TAPRESCA_IXSANO.AUTORIZACION, ''||P.PETICION_GPC IGUALADA, TAPRESCA_IXSANO.PRESCRIPTOR, C.NHGP_PETC_ESTADO AS EXTRACCION"; 
		consulta+=" FROM TAMEDICO, TAPRESCA_IXSANO, NOVAHIS.CSM_NHGP_PETIN_CAB P, NOVAHIS.NHGP_PETICION_CAB C WHERE TAMEDICO.MEDICO = TAPRESCA_IXSANO.PRESCRIPTOR";
		consulta+=" AND TAPRESCA_IXSANO.TARJETA = ? AND TAPRESCA_IXSANO.ESPECIALIDAD = 4 AND P.NHGP_REFEXT = TO_CHAR(TAPRESCA_IXSANO.AUTORIZACION) AND TAPRESCA_IXSANO.FECHA >= TO_DATE(?, 'yyyy-mm-dd')";
		consulta+=" AND P.PETICION_GPC IS NOT NULL";
		// The bracketed third branch takes the patient's local especialidad 4 prescriptions and
		// uses MINUS to remove those that have a CSM_NHGP_PETIN_CAB row. It keeps only unlinked
		// ones, with IGUALADA '0' and EXTRACCION set to the number of TAMOVEXT_ESPIA rows for the
		// authorization. MINUS compares whole rows, which is why the subtracted select computes
		// EXTRACCION the same way.
		consulta+=" AND P.NHGP_ID_PROCESO = C.NHGP_PETC_EPI AND C.NHGP_PETC_TACT = 2 GROUP BY TAPRESCA_IXSANO.AUTORIZACION, TAPRESCA_IXSANO.FECHA, TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, P.PETICION_GPC, TAPRESCA_IXSANO.PRESCRIPTOR, C.NHGP_PETC_ESTADO UNION(SELECT TAPRESCA_IXSANO.FECHA, TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, ''||TAPRESCA_IXSANO.AUTORIZACION, '0' IGUALADA, TAPRESCA_IXSANO.PRESCRIPTOR, (SELECT COUNT(TAMOVEXT_ESPIA.AUTORIZACION) FROM TAMOVEXT_ESPIA WHERE TAMOVEXT_ESPIA.AUTORIZACION = TAPRESCA_IXSANO.AUTORIZACION ) AS EXTRACCION";
		consulta+=" FROM TAMEDICO, TAPRESCA_IXSANO WHERE TAMEDICO.MEDICO = TAPRESCA_IXSANO.PRESCRIPTOR AND TAPRESCA_IXSANO.TARJETA = ?"; 
		consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 4 AND TAPRESCA_IXSANO.FECHA >= TO_DATE (?, 'yyyy-mm-dd')";
		consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION, TAPRESCA_IXSANO.FECHA, TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, TAPRESCA_IXSANO.PRESCRIPTOR"; 
		consulta+=" MINUS SELECT TAPRESCA_IXSANO.FECHA, TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, ''||TAPRESCA_IXSANO.AUTORIZACION, '0' IGUALADA, TAPRESCA_IXSANO.PRESCRIPTOR, (SELECT COUNT(TAMOVEXT_ESPIA.AUTORIZACION) FROM TAMOVEXT_ESPIA WHERE TAMOVEXT_ESPIA.AUTORIZACION = TAPRESCA_IXSANO.AUTORIZACION ) AS EXTRACCION"; 
		consulta+=" FROM TAMEDICO, TAPRESCA_IXSANO, NOVAHIS.CSM_NHGP_PETIN_CAB P"; 
		consulta+=" WHERE TAMEDICO.MEDICO = TAPRESCA_IXSANO.PRESCRIPTOR";
		consulta+=" AND TAPRESCA_IXSANO.TARJETA = ? AND TAPRESCA_IXSANO.ESPECIALIDAD = 4";
		consulta+=" AND P.NHGP_REFEXT = TO_CHAR(TAPRESCA_IXSANO.AUTORIZACION)"; 
		consulta+=" AND TAPRESCA_IXSANO.FECHA >= TO_DATE(?, 'yyyy-mm-dd') GROUP BY TAPRESCA_IXSANO.AUTORIZACION, TAPRESCA_IXSANO.FECHA, TAMEDICO.NOMBRE, TAMEDICO.APELLIDOS, TAPRESCA_IXSANO.PRESCRIPTOR)";
		// Every branch yields AUTORIZACION as text, so the descending sort compares strings. For
		// example, '9' is placed before '10'.
		consulta+=") ORDER BY FECHA DESC, AUTORIZACION DESC";
		
		try {	
		 conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
	      
	     // The bind values must follow the placeholder order: the affiliation key and date for the
	     // his branch, then card and date for each of the three local selects, eight in all.
	     Object[] aCondiciones = new Object[] {colec + "-" + pol + "-" + ord, fecha_texto, tarjeta, fecha_texto, tarjeta, fecha_texto, tarjeta, fecha_texto};
	     rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,consulta,aCondiciones);
	
	     objPaginacion.inicializarPaginacion(rs);
	
	     if (objPaginacion.getNumeroRegistrosTotales() != 0) {
	
	      objPaginacion.realizarPaginacion(rs, intPagina);
	      
	      while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
	    	  //Para cada registro, creamos un objeto activo                 
	    	  DES encrypter = new DES(strMedico);
	    	  boolean vPeticionConGuion = false;
	    	  // The authorization is encrypted before its dashes are removed, so autoEncriptada
	    	  // keeps the raw form while setAutorizacion receives the value without dashes.
	    	  // peticionConGuion records whether the raw value contained any dash.
	    	  String auto = rs.getString("AUTORIZACION");
	    	  String autoEncriptada = encrypter.encrypt(auto);
	    	  if (auto.indexOf("-") != -1){
	    		  vPeticionConGuion = true;
	    		  auto = auto.replace("-","");
	    	  }
	    	  String iguaEncriptada = "0";
	    	  // IGUALADA cannot be null here: the first and third branches use the literal '0' and
	    	  // the second requires PETICION_GPC IS NOT NULL. The value '0' is left unencrypted
	    	  // and marks a row with no linked request.
	    	  if (rs.getString("IGUALADA").compareTo("0") != 0)
	    		  iguaEncriptada = encrypter.encrypt(rs.getString("IGUALADA"));
	    	  vTaresanaTamedico = new VTaresanaTamedico();
	    	  
	    	  //Cargamos el objeto a partir del resultado                  
	    	  vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));                 
	    	  vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS")); 
	    	  vTaresanaTamedico.setFecha(rs.getDate("FECHA")); 
	    	  // Long.parseLong throws NumberFormatException if the dash-free value is not a plain
	    	  // integer. That exception is not caught in this method.
	    	  vTaresanaTamedico.setAutorizacion(Long.parseLong(auto));                           
	    	  vTaresanaTamedico.setIgualada(rs.getString("IGUALADA")); 
	    	  vTaresanaTamedico.setAutorizacionEncriptada(autoEncriptada);
	    	  vTaresanaTamedico.setIgualadaEncriptada(iguaEncriptada);
	    	  vTaresanaTamedico.setPrescriptor(rs.getInt("PRESCRIPTOR"));
	    	  // EXTRACCION is the request state in the first two branches and a count of
	    	  // TAMOVEXT_ESPIA rows in the third.
	    	  vTaresanaTamedico.setExtraccion(rs.getInt("EXTRACCION"));
	    	  vTaresanaTamedico.setPeticionConGuion(vPeticionConGuion);
	    	  
	    	  // Introducir el objeto en el vector de objetos                 
	    	  resul.addElement(vTaresanaTamedico);
	    	  
	    	  if (intPagina != 0){                   
	    		  elementosPaginacion++;
	    	  }
	      }        
	     }
		 LogIxsano.logger.log(NivelLog.DEBUG,
					"Seleccionados " + resul.size() + 
					" registros de la tabla de his (" + consulta + ")");
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapresca-tamedico-Petin-peticion (listado_analiticas_por_paciente): " + e +
					" (" + consulta + ")");
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return resul;
	}
	
/**
 * Overload without name filters. It passes empty strings, which the six-argument version turns
 * into match-anything patterns.
 */
public Vector listado_analiticas_por_medico(int medico, Date fecha, int intPagina) throws ExcepcionIxsano,SQLException,ParseException{
	return listado_analiticas_por_medico(medico,fecha,"","","",intPagina);	
}

/**
 * Lists, for doctor number medico and dates on or after fecha, three sets of rows. The first is
 * his requests linked to that doctor through CSM_MEDICOS_IMQ. The others are local especialidad 4
 * prescriptions with and without a linked request, limited to beneficiaries with no FECHA_BAJA.
 * All three are filtered by patient name and surnames. Patient names come from CLIENTES and
 * TTCLIENT, and encryption and paging work as in listado_analiticas_por_paciente. ape1, ape2 and
 * nom must not be null, since equals is called on each.
 */
public Vector listado_analiticas_por_medico(int medico, Date fecha, String ape1, String ape2, String nom, int intPagina) throws SQLException, ParseException{
	Connection conexion = null;
	ResultSet rs = null;
	
	int elementosPaginacion = 1;
	Vector resul = new Vector();
	VTaresanaTamedico vTaresanaTamedico = null;
	StringBuffer strSql = new StringBuffer();
	String strMedico = (new Integer(medico)).toString();
	String strApe1 = "";
	String strApe2 = "";
	// '%%' matches any value and stays in place when neither surname is given.
	String strApellidos="%%";
	String strNom = "";
	// Las comillas simples se duplican para usarlas dentro de literales SQL
	if(!ape1.equals(""))
		strApe1 = ape1.replace("'", "''");
	if(!ape2.equals(""))
		strApe2 = ape2.replace("'", "''");
	
	// Builds one pattern for the combined TTCLIENT.APELLIDOS column. Both surnames give %a%b%,
	// only the first gives a% anchored at the start, and only the second gives %b%. For example,
	// ape1 O'Neil with an empty ape2 gives O''Neil%.
	if(ape1.equals("") && ape2.equals("")){
	//Tampoco hace falta hacer nada
	}
	else if (!ape1.equals("") && !ape2.equals(""))
		strApellidos = "%" + strApe1 + "%" + strApe2 + "%";
	else if(!ape1.equals(""))
		strApellidos = strApe1 + "%";
	else 
		strApellidos = "%" + strApe2 + "%";
		
	// nom is escaped the same way. When nom is empty, strNom stays empty and each name filter
	// becomes LIKE '%%'.
	if(!nom.equals(""))
		strNom = nom.replace("'", "''");
	
	// Eight bind slots, one medico and fecha pair for each of the four selects, assigned below in
	// the order the placeholders appear.
	Object aCondiciones[] = new Object[8];
	String consulta = "";	
	strSql.append("select NOMBRE, APELLIDOS,FECHA, AUTORIZACION, IGUALADA, PRESCRIPTOR, EXTRACCION FROM (");
	strSql.append(" select NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL FECHA ,TRIM(NOVAHIS.CLIENTES.NOMBRE) NOMBRE, TRIM(NOVAHIS.CLIENTES.APELLIDO1) || ' ' ||TRIM(NOVAHIS.CLIENTES.APELLIDO2) APELLIDOS, NHGP_PETICION_CAB.NHGP_PETC_ID AUTORIZACION, '0' IGUALADA, NOVAHIS.fpersona.CODIGO_PERSONAL PRESCRIPTOR, NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ESTADO AS EXTRACCION");
	strSql.append(" from NOVAHIS.Co_cli_planes, NOVAHIS.cliente_pagadores,NOVAHIS.NHGP_PETICION_CAB, NOVAHIS.fpersona, novahis.csm_medicos_imq, NOVAHIS.CLIENTES");
	// CSM_MEDICOS_IMQ links the his requester code in MEDICO_CSM to the doctor number bound to
	// MEDICO_IMQ. That is how the his branch is restricted to medico.
	strSql.append(" WHERE NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PFSOL =CSM_MEDICOS_IMQ.MEDICO_CSM");
	strSql.append(" and CSM_MEDICOS_IMQ.MEDICO_IMQ = ?");
	strSql.append(" and NOVAHIS.Co_cli_planes.CLIPAG_PK = NOVAHIS.cliente_pagadores.CLIPAG_PK");
	strSql.append(" and NOVAHIS.cliente_pagadores.CODIGO_CLIENTE = NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PAC");
	strSql.append(" AND NOVAHIS.CLIENTE_PAGADORES.CODIGO_CLIENTE = NOVAHIS.CLIENTES.CODIGO_CLIENTE");
	strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PFSOL = NOVAHIS.fpersona.CODIGO_PERSONAL");
	strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_tact = 2");
	strSql.append(" and NOVAHIS.NHGP_PETICION_CAB.nhgp_petc_FSOL >= ?");
	strSql.append(" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_EPI  not IN (SELECT NOVAHIS.NHGP_PETIN_CAB.NHGP_ID_PROCESO FROM NOVAHIS.NHGP_PETIN_CAB)");
	// The his branch filters CLIENTES.APELLIDO1 and APELLIDO2 separately with %value% patterns,
	// whereas the local branches apply the combined strApellidos pattern to TTCLIENT.APELLIDOS.
	strSql.append(" and NOVAHIS.CLIENTES.APELLIDO1 LIKE '%" + strApe1 + "%'"); 
	strSql.append(" and NOVAHIS.CLIENTES.APELLIDO2 LIKE '%" + strApe2 + "%'");
	strSql.append(" and NOVAHIS.CLIENTES.NOMBRE LIKE '%" + strNom + "%'");
	strSql.append(" GROUP BY NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL,TRIM(NOVAHIS.CLIENTES.NOMBRE), TRIM(NOVAHIS.CLIENTES.APELLIDO1),TRIM(NOVAHIS.CLIENTES.APELLIDO2), NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ID, NOVAHIS.fpersona.CODIGO_PERSONAL, NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ESTADO");
	strSql.append(" UNION");
	// In this branch IGUALADA is the linked request's NHGP_PETC_ID rather than PETICION_GPC, and
	// EXTRACCION is that request's state.
	strSql.append(" SELECT tapresca_ixsano.FECHA, TTCLIENT.NOMBRE, TTCLIENT.apellidos, ''||tapresca_ixsano.AUTORIZACION, ''||C.NHGP_PETC_ID IGUALADA, tapresca_ixsano.PRESCRIPTOR, C.NHGP_PETC_ESTADO AS EXTRACCION");
	strSql.append(" FROM TTCLIENT, TTBENEFI, tapresca_ixsano, novahis.csm_nhgp_petin_cab p, NOVAHIS.NHGP_PETICION_CAB C");
	strSql.append(" WHERE TAPRESCA_IXSANO.COLEC = TTBENEFI.COLECTIVO");
	strSql.append(" AND TAPRESCA_IXSANO.POLIZA = TTBENEFI.POLIZA");
	strSql.append(" AND TAPRESCA_IXSANO.ORDEN = TTBENEFI.ORDEN");
	strSql.append(" AND TTBENEFI.CLIENTE = TTCLIENT.CLIENTE");
	strSql.append(" and ttbenefi.fecha_baja is null");
	strSql.append(" AND TAPRESCA_IXSANO.PRESCRIPTOR = ?");
	strSql.append(" AND tapresca_ixsano.especialidad = 4");
	strSql.append(" AND P.NHGP_REFEXT = to_char(TAPRESCA_IXSANO.AUTORIZACION)");
	strSql.append(" AND P.NHGP_ID_PROCESO = C.NHGP_PETC_EPI");
	strSql.append(" AND C.NHGP_PETC_TACT = 2");
	strSql.append(" AND TAPRESCA_IXSANO.FECHA >= ?");
	strSql.append(" AND P.PETICION_GPC IS NOT NULL");
	strSql.append(" AND TTCLIENT.APELLIDOS LIKE '" + strApellidos + "'");
	strSql.append(" AND TTCLIENT.NOMBRE LIKE '%" + strNom + "%'");
	strSql.append(" GROUP BY tapresca_ixsano.AUTORIZACION, tapresca_ixsano.FECHA, TTCLIENT.NOMBRE, TTCLIENT.apellidos, C.NHGP_PETC_ID, tapresca_ixsano.PRESCRIPTOR, C.NHGP_PETC_ESTADO");
	strSql.append(" UNION");
	// EXTRACCION counts the TAMOVEXT_ESPIA rows that share both authorization and prescriptor with
	// the prescription.
	strSql.append(" ( SELECT tapresca_ixsano.FECHA, TTCLIENT.NOMBRE, TTCLIENT.apellidos, ''||tapresca_ixsano.AUTORIZACION, '0' IGUALADA, tapresca_ixsano.PRESCRIPTOR, (SELECT COUNT (TAMOVEXT_ESPIA.AUTORIZACION) FROM TAMOVEXT_ESPIA WHERE TAMOVEXT_ESPIA.AUTORIZACION = TAPRESCA_IXSANO.AUTORIZACION AND TAMOVEXT_ESPIA.PRESCRIPTOR = TAPRESCA_IXSANO.PRESCRIPTOR) AS EXTRACCION");
	strSql.append(" FROM TTCLIENT, TTBENEFI, tapresca_ixsano");
	strSql.append(" WHERE TAPRESCA_IXSANO.COLEC = TTBENEFI.COLECTIVO");
	strSql.append(" AND TAPRESCA_IXSANO.POLIZA = TTBENEFI.POLIZA");
	strSql.append(" AND TAPRESCA_IXSANO.ORDEN = TTBENEFI.ORDEN");
	strSql.append(" AND TTBENEFI.CLIENTE = TTCLIENT.CLIENTE");
	strSql.append(" and ttbenefi.fecha_baja is null");
	strSql.append(" AND TAPRESCA_IXSANO.PRESCRIPTOR = ?");
	strSql.append(" AND tapresca_ixsano.especialidad = 4");
	strSql.append(" AND TAPRESCA_IXSANO.FECHA >= ?");
	strSql.append(" AND TTCLIENT.APELLIDOS LIKE '" + strApellidos + "'");
	strSql.append(" AND TTCLIENT.NOMBRE LIKE '%" + strNom + "%'");
	strSql.append(" GROUP BY tapresca_ixsano.AUTORIZACION, tapresca_ixsano.FECHA, TTCLIENT.NOMBRE, TTCLIENT.apellidos, tapresca_ixsano.PRESCRIPTOR");
	// MINUS removes the prescriptions that have an NHGP_PETIN_CAB row whose NHGP_REFEXT equals the
	// authorization text, comparing whole rows positionally.
	strSql.append(" MINUS");
	strSql.append(" SELECT tapresca_ixsano.FECHA, TTCLIENT.NOMBRE, TTCLIENT.apellidos, ''||tapresca_ixsano.AUTORIZACION, '0' IGUALADA, tapresca_ixsano.PRESCRIPTOR, (SELECT COUNT (TAMOVEXT_ESPIA.AUTORIZACION) FROM TAMOVEXT_ESPIA WHERE TAMOVEXT_ESPIA.AUTORIZACION = TAPRESCA_IXSANO.AUTORIZACION AND TAMOVEXT_ESPIA.PRESCRIPTOR = TAPRESCA_IXSANO.PRESCRIPTOR) AS EXTRACCION");
	strSql.append(" FROM TTCLIENT, TTBENEFI, tapresca_ixsano, novahis.nhgp_petin_cab p");
	strSql.append(" WHERE TAPRESCA_IXSANO.COLEC = TTBENEFI.COLECTIVO");
	strSql.append(" AND TAPRESCA_IXSANO.POLIZA = TTBENEFI.POLIZA");
	strSql.append(" AND TAPRESCA_IXSANO.ORDEN = TTBENEFI.ORDEN");
	strSql.append(" AND TTBENEFI.CLIENTE = TTCLIENT.CLIENTE");
	strSql.append(" and ttbenefi.fecha_baja is null");
	strSql.append(" AND TAPRESCA_IXSANO.PRESCRIPTOR = ?");
	strSql.append(" AND tapresca_ixsano.especialidad = 4");
	strSql.append(" AND P.NHGP_REFEXT = TO_CHAR (TAPRESCA_IXSANO.AUTORIZACION)");
	strSql.append(" AND TAPRESCA_IXSANO.FECHA >= ?");
	strSql.append(" AND TTCLIENT.APELLIDOS LIKE '" + strApellidos + "'");
	strSql.append(" AND TTCLIENT.NOMBRE LIKE '%" + strNom + "%'");
	strSql.append(" GROUP BY tapresca_ixsano.AUTORIZACION, tapresca_ixsano.FECHA, TTCLIENT.NOMBRE, TTCLIENT.apellidos, tapresca_ixsano.PRESCRIPTOR)");
	strSql.append(" )");
	strSql.append(" ORDER BY fecha DESC, autorizacion DESC");

	// fecha is bound as a java.sql.Date here, because these placeholders are compared directly and
	// have no TO_DATE around them.
	aCondiciones[0]= new Integer(medico);
	aCondiciones[1]= fecha;
	aCondiciones[2]= new Integer(medico);
	aCondiciones[3]= fecha;
	aCondiciones[4]= new Integer(medico);
	aCondiciones[5]= fecha;
	aCondiciones[6]= new Integer(medico);
	aCondiciones[7]= fecha;
	
	
	try {	
    //Obtenemos una conexión de la factoría
		conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		                   
		rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
		                   
		objPaginacion.inicializarPaginacion(rs);
		  
		if (objPaginacion.getNumeroRegistrosTotales() != 0) {                   
		      
			objPaginacion.realizarPaginacion(rs, intPagina);                   
		      
			while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
				  //Para cada registro, creamos un objeto activo                      
				  DES encrypter = new DES(strMedico);
				  boolean vPeticionConGuion = false;
				  String auto = rs.getString("AUTORIZACION");
				  String autoEncriptada = encrypter.encrypt(auto); 
				  if (auto.indexOf("-") != -1){
					  vPeticionConGuion = true;
					  auto = auto.replace("-","");
				  }
				  String iguaEncriptada = "0";
				  if (rs.getString("IGUALADA").compareTo("0") != 0)
					  iguaEncriptada = encrypter.encrypt(rs.getString("IGUALADA"));

				  vTaresanaTamedico = new VTaresanaTamedico();                      
				  //Cargamos el objeto a partir del resultado 
				  vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));                 
				  vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS"));                 
				  vTaresanaTamedico.setFecha(rs.getDate("FECHA"));
				  // The dash-free authorization must parse as a long, otherwise a
				  // NumberFormatException propagates out of the method.
				  vTaresanaTamedico.setAutorizacion(Long.parseLong(auto));
				  vTaresanaTamedico.setIgualada(rs.getString("IGUALADA"));                      
				  vTaresanaTamedico.setAutorizacionEncriptada(autoEncriptada);
				  vTaresanaTamedico.setIgualadaEncriptada(iguaEncriptada);
				  vTaresanaTamedico.setPrescriptor(rs.getInt("PRESCRIPTOR"));
				  vTaresanaTamedico.setExtraccion(rs.getInt("EXTRACCION"));
				  vTaresanaTamedico.setPeticionConGuion(vPeticionConGuion);
				  // Introducir el objeto en el vector de objetos                      
				  resul.addElement(vTaresanaTamedico);                      
				  
				  if (intPagina != 0){                         
					  elementosPaginacion++;
				  }                   
			}                
		}    
	
		LogIxsano.logger.log(NivelLog.DEBUG,
		"Seleccionados " + resul.size() + 
			   " registros de la tabla de his (" + strSql.toString() + ")");       
		} 
		catch(ExcepcionIxsano e) {
			// Only ExcepcionIxsano is handled. SQLException, ParseException and runtime failures
			// leave the method once the finally block has released rs and conexion.
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapresca-tamedico-Petin-peticion (listado_analiticas_por_paciente): " + e +
					" (" + consulta + ")");
		}
		finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return resul;
	}

/**
 * Works like listado_analiticas_por_paciente but for especialidad 5 and with an episode in place
 * of EXTRACCION. The his branch keeps requests with estado 2 and a non-null NHGP_PETC_TAPA,
 * excluding those whose episode appears as NHGP_ICD9 in CSM_NHGP_PETIN_CAB rows with NHGP_TIPO 2.
 * Each bean gets the episode number, 0 when there is none, and its encrypted form.
 */
public Vector listado_anatomia_por_paciente(String colectivo, String poliza, String orden, Date fecha, Paciente pac, int medico, int intPagina) throws SQLException,ParseException{
Connection conexion = null;
ResultSet rs = null;
	
int elementosPaginacion = 1;
Vector resul = new Vector();
VTaresanaTamedico vTaresanaTamedico = null;
String strMedico = (new Integer(medico)).toString();
String tarjeta = "";
if (pac.getDesplazado() == null){
	pac.setDesplazado(pac.getTarjeta().getEntidadChipcard());
}
if(pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0)
	tarjeta = Integer.valueOf(pac.getTarjeta().getTarjeta()).toString();
else
	tarjeta = new String(pac.getTarjeta().getTarjetaDesplazado());

String colec,pol,ord;
colec = colectivo.trim();
pol = poliza.trim();
ord=orden.trim();
int longitud = colec.length();
for(int i=0;i<5-longitud;i++){
	colec = "0" + colec;
}
longitud = pol.length();
for(int i=0;i<12-longitud;i++){
	pol = "0" + pol;
}
longitud = ord.length();
for(int i=0;i<2-longitud;i++){
	ord = "0" + ord;
}

String fecha_texto=fecha.toString();
String consulta = "SELECT NOMBRE,";
consulta+=" APELLIDOS,";
consulta+=" FECHA,";
consulta+=" AUTORIZACION,";
consulta+=" IGUALADA,";
consulta+=" PRESCRIPTOR,";
// The outer SELECT reads the first branch's NHGP_PETC_EPI column by name and renames it EPISODIO.
// The later branches supply that column by position.
consulta+=" NHGP_PETC_EPI EPISODIO"; 
consulta+=" FROM (  SELECT NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL FECHA,"; 
consulta+=" TRIM (NOVAHIS.FPERSONA.NOMBRE) NOMBRE,";
consulta+=" TRIM (NOVAHIS.FPERSONA.APELLIDO1)";
consulta+=" || ' '";
consulta+=" || TRIM (NOVAHIS.FPERSONA.APELLIDO2)";
consulta+=" APELLIDOS,";
consulta+=" NHGP_PETICION_CAB.NHGP_PETC_ID";
consulta+=" AUTORIZACION,";
consulta+=" '0' IGUALADA,"; 
consulta+=" NOVAHIS.FPERSONA.CODIGO_PERSONAL PRESCRIPTOR,";
consulta+=" NHGP_PETC_EPI"; 
consulta+=" FROM NOVAHIS.CO_CLI_PLANES,"; 
consulta+=" NOVAHIS.CLIENTE_PAGADORES,";
consulta+=" NOVAHIS.NHGP_PETICION_CAB,"; 
consulta+=" NOVAHIS.FPERSONA"; 
consulta+=" WHERE NOVAHIS.CO_CLI_PLANES.NUM_AFIL = ?";
consulta+=" AND NOVAHIS.CO_CLI_PLANES.CLIPAG_PK ="; 
consulta+=" NOVAHIS.CLIENTE_PAGADORES.CLIPAG_PK";
consulta+=" AND NOVAHIS.CLIENTE_PAGADORES.CODIGO_CLIENTE ="; 
consulta+=" NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PAC";
consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PFSOL ="; 
consulta+=" NOVAHIS.FPERSONA.CODIGO_PERSONAL";
consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ESTADO = 2";
consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL >="; 
consulta+=" TO_DATE (?, 'yyyy-mm-dd')";
consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_TAPA IS NOT NULL";
consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_EPI NOT IN";
consulta+=" (  SELECT NOVAHIS.CSM_NHGP_PETIN_CAB.NHGP_ICD9";
consulta+=" FROM NOVAHIS.CSM_NHGP_PETIN_CAB WHERE NOVAHIS.CSM_NHGP_PETIN_CAB.NHGP_TIPO = 2";
consulta+=" )";
consulta+=" GROUP BY NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL,"; 
consulta+=" TRIM (NOVAHIS.FPERSONA.NOMBRE),";
consulta+=" TRIM (NOVAHIS.FPERSONA.APELLIDO1),";
consulta+=" TRIM (NOVAHIS.FPERSONA.APELLIDO2),";
consulta+=" NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ID,"; 
consulta+=" NOVAHIS.FPERSONA.CODIGO_PERSONAL,";
consulta+=" NHGP_PETICION_CAB.NHGP_PETC_EPI";
consulta+=" UNION"; 
consulta+=" SELECT TAPRESCA_IXSANO.FECHA,";
consulta+=" TAMEDICO.NOMBRE,";
consulta+=" TAMEDICO.APELLIDOS,";
consulta+=" ''||TAPRESCA_IXSANO.AUTORIZACION,";
consulta+=" ''||P.PETICION_GPC IGUALADA,";
consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,";
// DECODE turns a null NHGP_ICD9 into 0, so reading EPISODIO with getString below never yields null
// from this branch. The third branch uses a literal 0.
consulta+=" DECODE(NHGP_ICD9,NULL,0,NHGP_ICD9) EPISODIO";
consulta+=" FROM TAMEDICO, TAPRESCA_IXSANO, NOVAHIS.CSM_NHGP_PETIN_CAB P";
consulta+=" WHERE TAMEDICO.MEDICO = TAPRESCA_IXSANO.PRESCRIPTOR";
consulta+=" AND TAPRESCA_IXSANO.TARJETA = ?";
consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 5";
consulta+=" AND P.NHGP_REFEXT = TO_CHAR (TAPRESCA_IXSANO.AUTORIZACION)"; 
consulta+=" AND TAPRESCA_IXSANO.FECHA >=";
consulta+=" TO_DATE (?, 'yyyy-mm-dd')"; 
consulta+=" AND P.PETICION_GPC IS NOT NULL";
consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION,"; 
consulta+=" TAPRESCA_IXSANO.FECHA,";
consulta+=" TAMEDICO.NOMBRE,";  
consulta+=" TAMEDICO.APELLIDOS,";
consulta+=" P.PETICION_GPC,";
consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,NHGP_ICD9";
consulta+=" UNION"; 
consulta+=" (SELECT TAPRESCA_IXSANO.FECHA,"; 
consulta+=" TAMEDICO.NOMBRE,";
consulta+=" TAMEDICO.APELLIDOS,";
consulta+=" ''||TAPRESCA_IXSANO.AUTORIZACION,";
consulta+=" '0' IGUALADA,"; 
consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,";
consulta+=" 0 EPISODIO";  
consulta+=" FROM TAMEDICO, TAPRESCA_IXSANO";
consulta+=" WHERE TAMEDICO.MEDICO = TAPRESCA_IXSANO.PRESCRIPTOR";
consulta+=" AND TAPRESCA_IXSANO.TARJETA = ?";
consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 5";
consulta+=" AND TAPRESCA_IXSANO.FECHA >=";
consulta+=" TO_DATE (?, 'yyyy-mm-dd')";
consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION,";
consulta+=" TAPRESCA_IXSANO.FECHA,"; 
consulta+=" TAMEDICO.NOMBRE,";  
consulta+=" TAMEDICO.APELLIDOS,";
consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR";
consulta+=" MINUS";
consulta+=" SELECT TAPRESCA_IXSANO.FECHA,"; 
consulta+=" TAMEDICO.NOMBRE,";
consulta+=" TAMEDICO.APELLIDOS,";
consulta+=" ''||TAPRESCA_IXSANO.AUTORIZACION,";
consulta+=" '0' IGUALADA,"; 
consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,";
// The subtracted select's bare 0 still lines up with 0 EPISODIO above, because MINUS matches
// columns by position.
consulta+=" 0"; 
consulta+=" FROM TAMEDICO, TAPRESCA_IXSANO, NOVAHIS.CSM_NHGP_PETIN_CAB P"; 
consulta+=" WHERE TAMEDICO.MEDICO = TAPRESCA_IXSANO.PRESCRIPTOR";
consulta+=" AND TAPRESCA_IXSANO.TARJETA = ?";
consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 5";
consulta+=" AND P.NHGP_REFEXT = TO_CHAR (TAPRESCA_IXSANO.AUTORIZACION)"; 
consulta+=" AND TAPRESCA_IXSANO.FECHA >=";
consulta+=" TO_DATE (?, 'yyyy-mm-dd')";
consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION,"; 
consulta+=" TAPRESCA_IXSANO.FECHA,";
consulta+=" TAMEDICO.NOMBRE,";  
consulta+=" TAMEDICO.APELLIDOS,";
consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR)";
consulta+=" )";
consulta+=" ORDER BY FECHA DESC, AUTORIZACION DESC";

try {	
 conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
      
 // The eight bind values follow the same order as in listado_analiticas_por_paciente: the
 // affiliation key and date, then card and date three times.
 Object[] aCondiciones = new Object[] {colec + "-" + pol + "-" + ord, fecha_texto, tarjeta, fecha_texto, tarjeta, fecha_texto, tarjeta, fecha_texto};
 rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,consulta,aCondiciones);

 objPaginacion.inicializarPaginacion(rs);

 if (objPaginacion.getNumeroRegistrosTotales() != 0) {

  objPaginacion.realizarPaginacion(rs, intPagina);
  
  while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
	  //Para cada registro, creamos un objeto activo                 
	  DES encrypter = new DES(strMedico);
	  boolean vPeticionConGuion = false;
	  String auto = rs.getString("AUTORIZACION");
	  String autoEncriptada = encrypter.encrypt(auto);
	  if (auto.indexOf("-") != -1){
		  vPeticionConGuion = true;
		  auto = auto.replace("-","");
	  }
	  String iguaEncriptada = "0";
	  if (rs.getString("IGUALADA").compareTo("0") != 0)
		  iguaEncriptada = encrypter.encrypt(rs.getString("IGUALADA"));
	  // Episode '0' stands for no episode and is left unencrypted, matching the IGUALADA '0'
	  // convention.
	  String epiEncriptado = "0";
	  if (rs.getString("EPISODIO").compareTo("0") != 0)
		  epiEncriptado = encrypter.encrypt(rs.getString("EPISODIO"));
	  vTaresanaTamedico = new VTaresanaTamedico();
	  
	  //Cargamos el objeto a partir del resultado                  
	  vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));                 
	  vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS")); 
	  vTaresanaTamedico.setFecha(rs.getDate("FECHA")); 
	  vTaresanaTamedico.setAutorizacion(Long.parseLong(auto));                           
	  vTaresanaTamedico.setIgualada(rs.getString("IGUALADA")); 
	  vTaresanaTamedico.setAutorizacionEncriptada(autoEncriptada);
	  vTaresanaTamedico.setIgualadaEncriptada(iguaEncriptada);
	  vTaresanaTamedico.setPrescriptor(rs.getInt("PRESCRIPTOR"));
	  // EPISODIO is read with getInt for the number, while its getString form above was what got
	  // encrypted.
	  vTaresanaTamedico.setEpisodio(rs.getInt("EPISODIO"));
	  vTaresanaTamedico.setEpisodioEncriptado(epiEncriptado);
	  vTaresanaTamedico.setPeticionConGuion(vPeticionConGuion);
	  
	  // Introducir el objeto en el vector de objetos                 
	  resul.addElement(vTaresanaTamedico);
	  
	  if (intPagina != 0){                   
		  elementosPaginacion++;
	  }
  }        
 }
 LogIxsano.logger.log(NivelLog.DEBUG,
			"Seleccionados " + resul.size() + 
			" registros de la tabla de his (" + consulta + ")");
} catch (ExcepcionIxsano e) {
	LogIxsano.logger.log(NivelLog.ERROR,
			"Error en la selección de Tapresca-tamedico-Petin-peticion (listado_anatomia_por_paciente): " + e +
			" (" + consulta + ")");
} finally {
	ParametrosConfiguracion.dataStore.liberar(rs, conexion);
}

return resul;
}

/**
 * Doctor-side version of listado_anatomia_por_paciente. It combines his requests linked to medico
 * through CSM_MEDICOS_IMQ with local especialidad 5 prescriptions, with and without a linked
 * request, for beneficiaries with no FECHA_BAJA. Unlike the other listings, medico and fecha are
 * written into the SQL text and no bind values are passed. There is no name filter.
 */
public Vector listado_anatomia_por_medico(int medico, Date fecha, int intPagina) throws SQLException,ParseException{
	Connection conexion = null;
	ResultSet rs = null;
	
	int elementosPaginacion = 1;
	Vector resul = new Vector();
	VTaresanaTamedico vTaresanaTamedico = null;
	String strMedico = (new Integer(medico)).toString();
		
	// fecha.toString gives yyyy-mm-dd and is placed between quotes inside each TO_DATE. medico is
	// an int, so its text is only digits with an optional minus sign.
	String fecha_texto=fecha.toString();
	String consulta = "";

			

		consulta+="SELECT NOMBRE,";
		consulta+=" APELLIDOS,";
		consulta+=" FECHA,";
		consulta+=" AUTORIZACION,";
		consulta+=" IGUALADA,";
		consulta+=" PRESCRIPTOR,";
		consulta+=" EPISODIO";
		consulta+=" FROM (  SELECT NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL FECHA,"; 
		consulta+=" TRIM (NOVAHIS.CLIENTES.NOMBRE) NOMBRE,";
		consulta+=" TRIM (NOVAHIS.CLIENTES.APELLIDO1)";
		consulta+=" || ' '";
		consulta+=" || TRIM (NOVAHIS.CLIENTES.APELLIDO2)";
		consulta+=" APELLIDOS,";
		consulta+=" NHGP_PETICION_CAB.NHGP_PETC_ID";
		consulta+=" AUTORIZACION,";
		consulta+=" '0' IGUALADA,"; 
		consulta+=" NOVAHIS.CSM_MEDICOS_IMQ.MEDICO_IMQ prescriptor,";
		consulta+=" NHGP_PETC_EPI EPISODIO"; 
		consulta+=" FROM NOVAHIS.CO_CLI_PLANES,"; 
		consulta+=" NOVAHIS.CLIENTE_PAGADORES,";
		consulta+=" NOVAHIS.NHGP_PETICION_CAB,"; 
		consulta+=" NOVAHIS.FPERSONA,"; 
		consulta+=" novahis.csm_medicos_imq,";
		consulta+=" NOVAHIS.CLIENTES";
		consulta+=" WHERE NOVAHIS.CO_CLI_PLANES.CLIPAG_PK ="; 
		consulta+=" NOVAHIS.CLIENTE_PAGADORES.CLIPAG_PK";
		consulta+=" AND NOVAHIS.CLIENTE_PAGADORES.CODIGO_CLIENTE ="; 
		consulta+=" NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PAC";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_PFSOL ="; 
		consulta+=" NOVAHIS.FPERSONA.CODIGO_PERSONAL";
		consulta+=" AND NOVAHIS.CLIENTE_PAGADORES.CODIGO_CLIENTE =";
		consulta+=" NOVAHIS.CLIENTES.CODIGO_CLIENTE       ";
		consulta+=" AND novahis.fpersona.codigo_personal =";
		consulta+=" novahis.csm_medicos_imq.medico_csm"; 
		// The doctor number is concatenated into the text. Because seleccionar is later called
		// without conditions, the SQL must contain no ? placeholders.
		consulta+=" AND novahis.csm_medicos_imq.medico_imq = " + medico; 
		

		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ESTADO = 2";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL >=";
		consulta+=" TO_DATE ('"+ fecha_texto +"'"+ ", 'yyyy-mm-dd')";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_TAPA IS NOT NULL";
		consulta+=" AND NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_EPI NOT IN";
		consulta+=" (SELECT NOVAHIS.CSM_NHGP_PETIN_CAB.NHGP_ICD9";
		consulta+=" FROM NOVAHIS.CSM_NHGP_PETIN_CAB"; 
		consulta+=" WHERE NOVAHIS.CSM_NHGP_PETIN_CAB.NHGP_TIPO = 2)";
		consulta+=" GROUP BY NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_FSOL,"; 
		consulta+=" TRIM (NOVAHIS.CLIENTES.NOMBRE),";
		consulta+=" TRIM (NOVAHIS.CLIENTES.APELLIDO1),";
		consulta+=" TRIM (NOVAHIS.CLIENTES.APELLIDO2),";
		consulta+=" NOVAHIS.NHGP_PETICION_CAB.NHGP_PETC_ID,"; 
		consulta+=" NOVAHIS.CSM_MEDICOS_IMQ.MEDICO_IMQ,";
		consulta+=" NHGP_PETICION_CAB.NHGP_PETC_EPI";
		consulta+=" UNION";//1.ª union 
		consulta+=" SELECT TAPRESCA_IXSANO.FECHA,";
		consulta+=" TTCLIENT.NOMBRE,";
		consulta+=" TTCLIENT.APELLIDOS,";
		consulta+=" ''||TAPRESCA_IXSANO.AUTORIZACION,";
		consulta+=" ''||P.PETICION_GPC IGUALADA,";
		consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,";
		// DECODE maps a missing NHGP_ICD9 to 0, so the EPISODIO read with getString is never null
		// for linked rows.
		consulta+=" DECODE(NHGP_ICD9,NULL,0,NHGP_ICD9) EPISODIO";
		consulta+=" FROM TTCLIENT, TTBENEFI, TAPRESCA_IXSANO, NOVAHIS.CSM_NHGP_PETIN_CAB P";
		consulta+=" WHERE     TAPRESCA_IXSANO.COLEC = TTBENEFI.COLECTIVO";
		consulta+=" AND TAPRESCA_IXSANO.POLIZA = TTBENEFI.POLIZA";
		consulta+=" AND TAPRESCA_IXSANO.ORDEN = TTBENEFI.ORDEN";
		consulta+=" AND TTBENEFI.CLIENTE = TTCLIENT.CLIENTE";
		consulta+=" AND TTBENEFI.FECHA_BAJA IS NULL";
		consulta+=" AND TAPRESCA_IXSANO.PRESCRIPTOR = "+medico;
		consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 5";
		consulta+=" AND P.NHGP_REFEXT = TO_CHAR (TAPRESCA_IXSANO.AUTORIZACION)"; 
		consulta+=" AND TAPRESCA_IXSANO.FECHA >=";
		consulta+= " TO_DATE ('"+fecha_texto+"', 'yyyy-mm-dd')";
		consulta+=" AND P.PETICION_GPC IS NOT NULL";
		consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION,"; 
		consulta+=" TAPRESCA_IXSANO.FECHA,";
		consulta+=" TTCLIENT.NOMBRE,";  
		consulta+=" TTCLIENT.APELLIDOS,";
		consulta+=" P.PETICION_GPC,";
		consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,NHGP_ICD9";
		consulta+=" UNION"; //2.ª UNION
		consulta+=" (  SELECT TAPRESCA_IXSANO.FECHA,";
		consulta+=" TTCLIENT.NOMBRE,";  
		consulta+=" TTCLIENT.APELLIDOS,";
		consulta+=" ''||TAPRESCA_IXSANO.AUTORIZACION AUTORIZACION,";
		consulta+=" '0' IGUALADA,"; 
		consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,";
		consulta+=" 0 EPISODIO"; 
		consulta+=" FROM TTCLIENT, TTBENEFI, TAPRESCA_IXSANO";
		consulta+=" WHERE TAPRESCA_IXSANO.COLEC = TTBENEFI.COLECTIVO"; 
		consulta+=" AND TAPRESCA_IXSANO.POLIZA = TTBENEFI.POLIZA";
		consulta+=" AND TAPRESCA_IXSANO.ORDEN = TTBENEFI.ORDEN";
		consulta+=" AND TTBENEFI.CLIENTE = TTCLIENT.CLIENTE"; 
		consulta+=" AND TTBENEFI.FECHA_BAJA IS NULL";
		consulta+=" AND TAPRESCA_IXSANO.PRESCRIPTOR = "+medico;
		consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 5";
		consulta+=" AND TAPRESCA_IXSANO.FECHA >=";
		consulta+=" TO_DATE ('"+fecha_texto+"', 'yyyy-mm-dd')";
		consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION,";
		consulta+=" TAPRESCA_IXSANO.FECHA,"; 
		consulta+=" TTCLIENT.NOMBRE,";
		consulta+=" TTCLIENT.APELLIDOS,";
		consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR";
		consulta+=" MINUS";
		consulta+=" SELECT TAPRESCA_IXSANO.FECHA,"; 
		consulta+=" TTCLIENT.NOMBRE,"; 
		consulta+=" TTCLIENT.APELLIDOS,";
		consulta+=" ''||TAPRESCA_IXSANO.AUTORIZACION AUTORIZACION,";
		consulta+=" '0' IGUALADA,";
		consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR,";
		consulta+=" 0 EPISODIO";
		consulta+=" FROM TTCLIENT, TTBENEFI, TAPRESCA_IXSANO, NOVAHIS.CSM_NHGP_PETIN_CAB P";
		consulta+=" WHERE TAPRESCA_IXSANO.COLEC = TTBENEFI.COLECTIVO"; 
		consulta+=" AND TAPRESCA_IXSANO.POLIZA = TTBENEFI.POLIZA";
		consulta+=" AND TAPRESCA_IXSANO.ORDEN = TTBENEFI.ORDEN";
		consulta+=" AND TTBENEFI.CLIENTE = TTCLIENT.CLIENTE";
		consulta+=" AND TTBENEFI.FECHA_BAJA IS NULL";
		consulta+=" AND TAPRESCA_IXSANO.ESPECIALIDAD = 5";
		consulta+=" AND P.NHGP_REFEXT = TO_CHAR (TAPRESCA_IXSANO.AUTORIZACION)";
		consulta+=" AND TAPRESCA_IXSANO.PRESCRIPTOR = "+medico;
		consulta+=" AND TAPRESCA_IXSANO.FECHA >=";
		consulta+=" TO_DATE ('"+fecha_texto+"', 'yyyy-mm-dd')";
		consulta+=" GROUP BY TAPRESCA_IXSANO.AUTORIZACION,";
		consulta+=" TAPRESCA_IXSANO.FECHA,";
		consulta+=" TTCLIENT.NOMBRE,"; 
		consulta+=" TTCLIENT.APELLIDOS,";
		consulta+=" TAPRESCA_IXSANO.PRESCRIPTOR)";
		// Results are ordered by FECHA and then AUTORIZACION, both descending, with AUTORIZACION
		// compared as text.
		consulta+=" ORDER BY FECHA DESC, AUTORIZACION DESC)";

		try {

		// Obtenemos una conexión de la factoría
		conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		              
		// Realizar la consulta
		rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,consulta);
		 
		// Paging and row reading follow the other listings. The difference is that the result set
		// comes from the two-argument seleccionar, which takes SQL without bind values.
		objPaginacion.inicializarPaginacion(rs);
		  
		if (objPaginacion.getNumeroRegistrosTotales() != 0) {
		                   
			objPaginacion.realizarPaginacion(rs, intPagina);
			  
			while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
			
				  //Para cada registro, creamos un objeto activo  
				  DES encrypter = new DES(strMedico);
				  // Each row gets a fresh DES instance keyed by strMedico, and the authorization
				  // is encrypted before its dashes are stripped.
				  boolean vPeticionConGuion = false;
				  String auto = rs.getString("AUTORIZACION");
			      String autoEncriptada = encrypter.encrypt(auto);
			      if (auto.indexOf("-") != -1){
			    	  vPeticionConGuion = true;
			    	  auto = auto.replace("-","");
			      }
			      String iguaEncriptada = "0";
			      if (rs.getString("IGUALADA").compareTo("0") != 0)
				      iguaEncriptada = encrypter.encrypt(rs.getString("IGUALADA"));
			      // Episode 0 is kept as the plain '0' marker, and any other episode is encrypted
			      // with the same key.
			      String epiEncriptado = "0";
			      if (rs.getString("EPISODIO").compareTo("0") != 0)
				      epiEncriptado = encrypter.encrypt(rs.getString("EPISODIO"));
	
				  vTaresanaTamedico = new VTaresanaTamedico();                      
				  //Cargamos el objeto a partir del resultado                      
				  vTaresanaTamedico.setNombre(rs.getString("NOMBRE"));                 
				  vTaresanaTamedico.setApellidos(rs.getString("APELLIDOS"));                 
				  vTaresanaTamedico.setFecha(rs.getDate("FECHA"));
				  // Long.parseLong requires the dash-free authorization to be a plain integer,
				  // otherwise a runtime exception propagates.
				  vTaresanaTamedico.setAutorizacion(Long.parseLong(auto));
				  vTaresanaTamedico.setIgualada(rs.getString("IGUALADA"));                      
				  vTaresanaTamedico.setAutorizacionEncriptada(autoEncriptada);
				  vTaresanaTamedico.setIgualadaEncriptada(iguaEncriptada);
				  vTaresanaTamedico.setPrescriptor(rs.getInt("PRESCRIPTOR"));
				  vTaresanaTamedico.setEpisodio(rs.getInt("EPISODIO"));
				  vTaresanaTamedico.setEpisodioEncriptado(epiEncriptado);
				  vTaresanaTamedico.setPeticionConGuion(vPeticionConGuion);
				  // Introducir el objeto en el vector de objetos                      
				  resul.addElement(vTaresanaTamedico);                      
				  if (intPagina != 0){                         
					  elementosPaginacion++;
				  }                   
			}                
		}    

		LogIxsano.logger.log(NivelLog.DEBUG,
		"Seleccionados " + resul.size() + 
			   " registros de la tabla de his (" + consulta + ")");       
		} 
		catch(ExcepcionIxsano e) {
			// Only ExcepcionIxsano is caught and logged with the full SQL text. Other exceptions
			// propagate after the finally block runs.
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de Tapresca-tamedico-Petin-peticion (listado_anatomia_por_medico): " + e +
					" (" + consulta + ")");
		}
		finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		// Returns the rows collected, which is empty when the query matched nothing or failed
		// before the loop.
		return resul;
	}
}
