/*
 * Reads rows of tamovext (or its espia copy) for one doctor and specialty, joined with the act
 * description and with either a client reached through ttbenefi or a tadesplaz entry, and turns
 * each row into a VTamovextTaclient. It also deletes one such row. Every reader follows the same
 * path: take a connection from ParametrosConfiguracion.dataStore, run the query, let the shared
 * Paginacion set up the result set, copy rows until the page is full, and release the result set
 * and connection in finally. detalle_pacientes hands its statement to seleccionar, while the other
 * readers build and map their own. borrar_acto deletes the tamovext row and flags the matching
 * tamovext_espia row inside one transaction, which is why the espia reader skips flagged rows.
 */
package com.ixsano.control;

import com.ixsano.data.VTamovextTaclient;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class PersistenciaVTamovextTaclient {
	
	/**
	 * Shared by every reader: each call reinitializes it from its own result set, so getPaginacion
	 * reports the totals and position of the most recent query run on this instance.
	 */
	private Paginacion objPaginacion = new Paginacion();
	
    //Objeto para obtener los datos de paginación
	public Paginacion getPaginacion() { return this.objPaginacion; }
	
		
	/**
	 * obtiene el detalle de los pacientes para el médico y la especialidad que le pasan
	 * @param medico, especialidad
	 * @return Vector con el detalle de los pacientes para el médico y la especialidad que le pasan
	 */
	public Vector detalle_pacientes(Integer medico, Integer especialidad, Date dtFecha) {
		// Returns null, not an empty Vector, when the query fails, because the ExcepcionIxsano is
		// only logged here. An empty Vector means no row matched.
		Vector resultado = null;
		StringBuffer strSql= new StringBuffer();
		String consulta = "";
		//Parámetros consulta
		Object aCondiciones[] = null;
		
		// Consultamos ahora en las tabla de movimientos
		strSql.append("SELECT tamovext.fecha, tamovext.precio as precioActoMedico, ttactmed.descripcion as descripcionActoMedico, ttclient.nombre, ttclient.apellidos");
		strSql.append(" FROM tamovext, ttactmed, ttbenefi, ttclient");
		strSql.append(" WHERE tamovext.acto=ttactmed.acto");
		strSql.append(" and tamovext.especialidad=ttactmed.especialidad");
		strSql.append(" and tamovext.medico=?");
		strSql.append(" and tamovext.especialidad=?");
		strSql.append(" and tamovext.colectivo=ttbenefi.colectivo");
		strSql.append(" and tamovext.poliza=ttbenefi.poliza");
		strSql.append(" and tamovext.orden=ttbenefi.orden");
		strSql.append(" and tamovext.entidad=ttbenefi.entidad");
		strSql.append(" and ttbenefi.cliente=ttclient.cliente");
		// Only beneficiaries with no discharge date count here, whereas detalle_paciente also
		// accepts a discharge date later than sysdate.
		strSql.append(" and ttbenefi.fecha_baja is null");
		strSql.append(" and tamovext.fecha=?");
		strSql.append(" ORDER BY tamovext.fecha");

		// Three positional values for the three placeholders, in the order doctor, specialty,
		// date. intValue() throws NullPointerException before any database work if medico or
		// especialidad is null, and that exception is not caught here.
		aCondiciones = new Object[3];
		aCondiciones[0] = medico.intValue();
		aCondiciones[1] = especialidad.intValue();
		aCondiciones[2] = dtFecha; 

		try {
			// Page 0 asks seleccionar for every row. seleccionar fills only fecha, nombre,
			// apellidos and the two aliased columns, which is why the select list names exactly
			// those.
			resultado = seleccionar(strSql.toString(), 0, aCondiciones);
			consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
			
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT-TACLIENT: " + e.toString()+ " (" + consulta + ")");
		}
		
		return resultado;
	}


	/**
	 * obtiene el detalle de los pacientes para el médico y la especialidad que le pasan
	 * @param int pagina Número de página de registros (0 -> Todos los registros)
	 * @param Object[] aCondiciones Array con los parámetros(campos) de la consulta
	 * @return Vector con el detalle de los pacientes para el médico y la especialidad que le pasan
	 * @throws ExcepcionIxsano
	 */
	public Vector detalle_paciente(int pagina, Object aCondiciones[]) throws ExcepcionIxsano {
		// Counts rows copied to the current page. It grows only when pagina is not 0, so for page
		// 0 it stays at 1 and the row limit never stops the loop, as long as getFilasPorPagina()
		// is at least 1.
		int elementosPaginacion=1;
		Vector vResultado = new Vector();
		VTamovextTaclient VtamovextTaclient = null;
	    String consulta = "";
		// The month and year of the current system date, as MM/yyyy, are later appended after
		// '01/', so TO_DATE with dd/mm/yyyy yields the first day of the current month. Both halves
		// of the union use that day as a lower bound.
		SimpleDateFormat sdfFormateadorFechaSelect = new SimpleDateFormat("MM/yyyy");
		Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
		String strFechaSelect = sdfFormateadorFechaSelect.format(dtFecha);

	    StringBuffer strSql= new StringBuffer();
		// The first branch reaches clients through ttbenefi and keeps beneficiaries with no
		// discharge date or one still after sysdate. Its two placeholders are doctor, then
		// specialty.
		strSql.append("SELECT tamovext.autorizacion, tamovext.fecha, tamovext.acto, tamovext.colectivo, tamovext.poliza, tamovext.orden, tamovext.numseq, tamovext.medico, tamovext.especialidad, tamovext.precio as precioActoMedico, ttactmed.descripcion as descripcionActoMedico, ttclient.nombre, ttclient.apellidos FROM tamovext, ttactmed, ttbenefi, ttclient WHERE tamovext.acto=ttactmed.acto and tamovext.especialidad=ttactmed.especialidad and tamovext.medico=? and tamovext.especialidad=? and tamovext.colectivo=ttbenefi.colectivo");
		strSql.append(" and tamovext.poliza=ttbenefi.poliza and tamovext.orden=ttbenefi.orden and tamovext.entidad=ttbenefi.entidad and ttbenefi.cliente=ttclient.cliente and (ttbenefi.fecha_baja is null OR ttbenefi.fecha_baja > sysdate)  and tamovext.fecha >= to_date('01/");
		strSql.append(strFechaSelect);
		strSql.append("','dd/mm/yyyy') union");
		// The second branch takes patients from tadesplaz whose trimmed chip card matches and
		// whose TRATADO is 0. NOMBRE_COMPLETO is aliased nombre and a single space is returned as
		// apellidos, so both branches have the same column list, as UNION requires. UNION also
		// drops rows repeated across branches.
		strSql.append(" select tamovext.autorizacion, tamovext.fecha, tamovext.acto, tamovext.colectivo, tamovext.poliza, tamovext.orden, tamovext.numseq, tamovext.medico, tamovext.especialidad, tamovext.precio as precioActoMedico, ttactmed.descripcion descripcionActoMedico, TADESPLAZ.NOMBRE_COMPLETO nombre, ' ' as apellidos from tamovext, ttactmed, tadesplaz");
		strSql.append(" where trim(TAMOVEXT.TARJETA_CHIPCARD) = trim(TADESPLAZ.TARJETA_CHIPCARD) and TADESPLAZ.TRATADO = 0");
		// Two more placeholders, doctor then specialty again, so aCondiciones must hold four
		// values in the order doctor, specialty, doctor, specialty.
		strSql.append(" and tamovext.acto=ttactmed.acto and tamovext.especialidad=ttactmed.especialidad and tamovext.medico=? and tamovext.especialidad=? and tamovext.fecha >= to_date('01/");
		strSql.append(sdfFormateadorFechaSelect.format(dtFecha));
		strSql.append("','dd/mm/yyyy') ");
		// The ORDER BY applies to the whole union through the shared column name fecha, giving the
		// newest acts first.
		strSql.append(" order by fecha desc");
	    
		// The statement with values filled in is built only for the error log entries below.
		consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		
		Connection conexion = null;
		ResultSet rs = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			
			// The total count comes from inicializarPaginacion; when it is 0 the loop is skipped
			// and an empty Vector is returned. Otherwise the loop reads from wherever
			// realizarPaginacion leaves the cursor for the requested page.
			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {
				objPaginacion.realizarPaginacion(rs, pagina);
		
				// rs.next() is tested before the limit. With 10 rows per page and pagina 2, the
				// counter runs from 1 to 10 as ten rows are copied and reaches 11. The next test
				// advances the cursor once more before failing on the limit, which has no effect
				// because rs is released afterwards.
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina())
				{	
					VtamovextTaclient = new VTamovextTaclient();
							
					VtamovextTaclient.setFecha(rs.getDate("FECHA"));
					VtamovextTaclient.setNombre(rs.getString("NOMBRE"));
					VtamovextTaclient.setApellidos(rs.getString("APELLIDOS"));
					VtamovextTaclient.setDescripcionActoMedico(rs.getString("DESCRIPCIONACTOMEDICO"));
					VtamovextTaclient.setPrecioActoMedico(rs.getDouble("PRECIOACTOMEDICO"));
					VtamovextTaclient.setActo(rs.getInt("ACTO"));
					VtamovextTaclient.setColec(rs.getInt("COLECTIVO"));
					// poliza is read as a double and autorizacion as a long, the same types
					// borrar_acto takes for pol and auto, so a row read here supplies every key
					// that method needs.
					VtamovextTaclient.setPoliza(rs.getDouble("POLIZA"));
					VtamovextTaclient.setOrden(rs.getInt("ORDEN"));
					VtamovextTaclient.setNumseq(rs.getInt("NUMSEQ"));
					VtamovextTaclient.setMedico(rs.getInt("MEDICO"));
					VtamovextTaclient.setEspecialidad(rs.getInt("ESPECIALIDAD"));
					VtamovextTaclient.setAutorizacion(rs.getLong("AUTORIZACION"));

					vResultado.addElement(VtamovextTaclient);
					
					if (pagina!=0)
						elementosPaginacion++;
				}
			}
		
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "	+ vResultado.size() + " detalle paciente.");
		} catch (ExcepcionIxsano sqle) {
				// Every failure, whatever its type, is logged with the filled-in statement and
				// reaches the caller as ExcepcionIxsano. An ExcepcionIxsano is rethrown unchanged,
				// while other errors are wrapped using only their message.
				LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " + sqle + " (" + consulta	+ ")");
				throw sqle;
		} catch (SQLException sqle) {
				LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " + sqle + " (" + consulta	+ ")");
				throw new ExcepcionIxsano(sqle.getMessage());
		}catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " + sqle + " (" + consulta	+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " + sqle + " (" + consulta	+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			// Runs on success and on failure, so the result set and connection go back to the data
			// store on every path.
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
		return vResultado;
	}

	/**
	 * obtiene el detalle de los pacientes para el médico y la especialidad que le pasan
	 * @param int pagina Número de página de registros (0 -> Todos los registros)
	 * @param Object[] aCondiciones Array con los parámetros(campos) de la consulta
	 * @return Vector con el detalle de los pacientes para el médico y la especialidad que le pasan
	 * @throws ExcepcionIxsano
	 */
	public Vector detalle_paciente_tamovext_espia(int pagina, Object aCondiciones[]) throws ExcepcionIxsano {
		int elementosPaginacion=1;
		Vector vResultado = new Vector();
		VTamovextTaclient VtamovextTaclient = null;
	    String consulta = "";

	    StringBuffer strSql= new StringBuffer();
		// Same shape as detalle_paciente, but over tamovext_espia. It keeps only rows whose
		// borrado is 0, which excludes rows borrar_acto has flagged. Unlike detalle_paciente, this
		// branch applies no fecha_baja filter on ttbenefi.
		strSql.append("SELECT tamovext_espia.autorizacion, tamovext_espia.fecha, tamovext_espia.acto, tamovext_espia.colectivo, tamovext_espia.poliza, tamovext_espia.orden, tamovext_espia.numseq, tamovext_espia.medico, tamovext_espia.especialidad, tamovext_espia.precio AS precioActoMedico, ttactmed.descripcion AS descripcionActoMedico,  ttclient.nombre,ttclient.apellidos");
		strSql.append(" FROM tamovext_espia,  ttactmed,  ttbenefi, ttclient");
		strSql.append(" WHERE tamovext_espia.acto = ttactmed.acto AND tamovext_espia.especialidad = ttactmed.especialidad AND tamovext_espia.medico = ? AND tamovext_espia.especialidad = ? AND tamovext_espia.borrado = 0 AND tamovext_espia.colectivo = ttbenefi.colectivo AND tamovext_espia.poliza = ttbenefi.poliza AND tamovext_espia.orden = ttbenefi.orden");
		// The month is a parameter here. The range runs from the first of that month up to
		// TRUNC(LAST_DAY(...)), the last day of that month at midnight. Counting the eight
		// question marks in order, aCondiciones must hold doctor, specialty, month, month, doctor,
		// specialty, month, month, and each month value must be month/year text so that '01/'
		// followed by it fits the dd/mm/yyyy mask.
		strSql.append(" AND tamovext_espia.entidad = ttbenefi.entidad AND ttbenefi.cliente = ttclient.cliente AND tamovext_espia.fecha >= TO_DATE ('01/?', 'dd/mm/yyyy') AND tamovext_espia.fecha <= TRUNC(LAST_DAY(TO_DATE ('01/?', 'dd/mm/yyyy')))");
		strSql.append(" UNION");
		strSql.append(" SELECT tamovext_espia.autorizacion, tamovext_espia.fecha, tamovext_espia.acto, tamovext_espia.colectivo, tamovext_espia.poliza, tamovext_espia.orden, tamovext_espia.numseq, tamovext_espia.medico, tamovext_espia.especialidad,  tamovext_espia.precio AS precioActoMedico, ttactmed.descripcion descripcionActoMedico, TADESPLAZ.NOMBRE_COMPLETO nombre, ' ' AS apellidos");
		strSql.append(" FROM tamovext_espia, ttactmed, tadesplaz");
		strSql.append(" WHERE TRIM (tamovext_espia.TARJETA_CHIPCARD) = TRIM (TADESPLAZ.TARJETA_CHIPCARD)  AND TADESPLAZ.TRATADO = 0 AND tamovext_espia.acto = ttactmed.acto AND tamovext_espia.especialidad = ttactmed.especialidad AND tamovext_espia.medico = ?");
		strSql.append(" AND tamovext_espia.especialidad = ? AND tamovext_espia.borrado = 0 AND tamovext_espia.fecha >= TO_DATE ('01/?', 'dd/mm/yyyy') AND tamovext_espia.fecha <= TRUNC(LAST_DAY(TO_DATE ('01/?', 'dd/mm/yyyy')))");
		strSql.append(" ORDER BY fecha DESC");
	    
		// Los parámetros se sustituyen en el texto de la sentencia
		consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
		
		Connection conexion = null;
		ResultSet rs = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			// Runs the substituted text with no separate parameters, because JDBC does not bind
			// question marks inside quoted literals such as '01/?'. The values therefore reach the
			// database only through obtenerSentenciaSQL.
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);
			
			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {
				objPaginacion.realizarPaginacion(rs, pagina);
		
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina())
				{	
					VtamovextTaclient = new VTamovextTaclient();
							
					VtamovextTaclient.setFecha(rs.getDate("FECHA"));
					VtamovextTaclient.setNombre(rs.getString("NOMBRE"));
					VtamovextTaclient.setApellidos(rs.getString("APELLIDOS"));
					VtamovextTaclient.setDescripcionActoMedico(rs.getString("DESCRIPCIONACTOMEDICO"));
					VtamovextTaclient.setPrecioActoMedico(rs.getDouble("PRECIOACTOMEDICO"));
					VtamovextTaclient.setActo(rs.getInt("ACTO"));
					VtamovextTaclient.setColec(rs.getInt("COLECTIVO"));
					VtamovextTaclient.setPoliza(rs.getDouble("POLIZA"));
					VtamovextTaclient.setOrden(rs.getInt("ORDEN"));
					VtamovextTaclient.setNumseq(rs.getInt("NUMSEQ"));
					VtamovextTaclient.setMedico(rs.getInt("MEDICO"));
					VtamovextTaclient.setEspecialidad(rs.getInt("ESPECIALIDAD"));
					VtamovextTaclient.setAutorizacion(rs.getLong("AUTORIZACION"));

					vResultado.addElement(VtamovextTaclient);
					
					if (pagina!=0)
						elementosPaginacion++;
				}
			}
		
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "	+ vResultado.size() + " detalle paciente.");
		} catch (ExcepcionIxsano sqle) {
				LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_ESPIA: " + sqle + " (" + consulta	+ ")");
				throw sqle;
		} catch (SQLException sqle) {
				LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_ESPIA: " + sqle + " (" + consulta	+ ")");
				throw new ExcepcionIxsano(sqle.getMessage());
		}catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_ESPIA: " + sqle + " (" + consulta	+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_ESPIA: " + sqle + " (" + consulta	+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
		return vResultado;
	}


	/**
	 * Runs sqlSelect with aCondiciones bound in order and copies one page of rows, or every row
	 * when pagina is 0, into VTamovextTaclient objects. Only fecha, nombre, apellidos,
	 * descripcionActoMedico and precioActoMedico are filled, so the query must return columns with
	 * those labels; otherwise a getter fails and the call ends in ExcepcionIxsano. Like the other
	 * readers, it resets the shared Paginacion.
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object aCondiciones[]) throws ExcepcionIxsano
	{
			int elementosPaginacion=1;
			Vector vResultado = new Vector();
			VTamovextTaclient VtamovextTaclient = null;
		
		Connection conexion = null;
		ResultSet rs = null;
		try {
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
			
			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales() != 0)
			{
					objPaginacion.realizarPaginacion(rs, pagina);
			
					while (rs.next() && 
											elementosPaginacion <= Paginacion.getFilasPorPagina())
					{	
							VtamovextTaclient = new VTamovextTaclient();
									
							VtamovextTaclient.setFecha(rs.getDate("FECHA"));
							VtamovextTaclient.setNombre(rs.getString("NOMBRE"));
							VtamovextTaclient.setApellidos(rs.getString("APELLIDOS"));
							VtamovextTaclient.setDescripcionActoMedico(rs.getString("DESCRIPCIONACTOMEDICO"));
							VtamovextTaclient.setPrecioActoMedico(rs.getDouble("PRECIOACTOMEDICO"));
		
		
							vResultado.addElement(VtamovextTaclient);
							
							if (pagina!=0)
									elementosPaginacion++;
					}
			}
		
			// The debug and error messages carry sqlSelect with its placeholders, not the bound
			// values.
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "
				+ vResultado.size() + " registros de la tabla TAMOVEXT ("
				+ sqlSelect + ")");
		}
		catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " 
				+ sqle + " (" + sqlSelect + ")");
			throw sqle;
		} 
		catch (SQLException sqle) {
				LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " 
					+ sqle + " (" + sqlSelect + ")");
				throw new ExcepcionIxsano(sqle.getMessage());
		} 
		catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " 
				+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT: " 
				+ sqle + " (" + sqlSelect + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	
			return vResultado;
	}


	/**
	 * obtiene el detalle de los pacientes para el médico y la especialidad que le pasan para la fecha actual
	 * @param int pagina Número de página de registros (0 -> Todos los registros)
	 * @param Object[] aCondiciones Array con los parámetros(campos) de la consulta
	 * @return Vector con el detalle de los pacientes para el médico y la especialidad que le pasan ese día
	 * @throws ExcepcionIxsano
	 */
	public Vector detalle_paciente_diario(int pagina, Object aCondiciones[])
			throws ExcepcionIxsano {
		int elementosPaginacion = 1;
		Vector vResultado = new Vector();
		VTamovextTaclient VtamovextTaclient = null;
		String consulta = "";
		String hoy = "";
		// Today's date as dd/MM/yyyy text is written as a quoted literal into both branches. The
		// database must convert that text to a date to compare it with fecha, so only rows whose
		// fecha equals today's date after that conversion are returned.
		SimpleDateFormat sdfFormateadorFechaSelect = new SimpleDateFormat("dd/MM/yyyy");
		Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
		hoy = sdfFormateadorFechaSelect.format(dtFecha);

		StringBuffer strSql = new StringBuffer();
		//Primera UNION
		strSql.append("SELECT tamovext.fecha, tamovext.precio as precioActoMedico, ttactmed.descripcion as descripcionActoMedico, ttclient.nombre, ttclient.apellidos FROM tamovext, ttactmed, ttbenefi, ttclient WHERE tamovext.acto=ttactmed.acto and tamovext.especialidad=ttactmed.especialidad and tamovext.medico=? and tamovext.especialidad=? and tamovext.colectivo=ttbenefi.colectivo");
		strSql.append(" and tamovext.poliza=ttbenefi.poliza and tamovext.orden=ttbenefi.orden and tamovext.entidad=ttbenefi.entidad and ttbenefi.cliente=ttclient.cliente and (ttbenefi.fecha_baja is null OR ttbenefi.fecha_baja > sysdate)  and tamovext.fecha = '");
		strSql.append(hoy);
		strSql.append("'");

		//Segunda UNION
		strSql.append(" union");
		strSql.append(" select tamovext.fecha, tamovext.precio as precioActoMedico, ttactmed.descripcion descripcionActoMedico, TADESPLAZ.NOMBRE_COMPLETO nombre, ' ' as apellidos from tamovext, ttactmed, tadesplaz");
		strSql.append(" where trim(TAMOVEXT.TARJETA_CHIPCARD) = trim(TADESPLAZ.TARJETA_CHIPCARD) and TADESPLAZ.TRATADO = 0");
		strSql.append(" and tamovext.acto=ttactmed.acto and tamovext.especialidad=ttactmed.especialidad and tamovext.medico=? and tamovext.especialidad=? and tamovext.fecha = '");
		strSql.append(hoy);
		strSql.append("'");
		strSql.append(" order by fecha desc");

		consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);

		Connection conexion = null;
		ResultSet rs = null;
		try {
			conexion = ParametrosConfiguracion.dataStore
					.obtenerConexion();

			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {
				objPaginacion.realizarPaginacion(rs, pagina);

				// Only five fields are set, so acto, poliza, autorizacion and the other keys keep
				// whatever defaults VTamovextTaclient gives them, and these results do not carry
				// the keys borrar_acto needs.
				while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {
					VtamovextTaclient = new VTamovextTaclient();

					VtamovextTaclient.setFecha(rs.getDate("FECHA"));
					VtamovextTaclient.setNombre(rs.getString("NOMBRE"));
					VtamovextTaclient.setApellidos(rs.getString("APELLIDOS"));
					VtamovextTaclient.setDescripcionActoMedico(rs
							.getString("DESCRIPCIONACTOMEDICO"));
					VtamovextTaclient.setPrecioActoMedico(rs
							.getDouble("PRECIOACTOMEDICO"));

					vResultado.addElement(VtamovextTaclient);

					if (pagina != 0)
						elementosPaginacion++;
				}
			}

			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "
					+ vResultado.size() + " detalle paciente.");
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAMOVEXT: " + sqle + " ("
							+ consulta + ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAMOVEXT: " + sqle + " ("
							+ consulta + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAMOVEXT: " + sqle + " ("
							+ consulta + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,
					"Error en la selección de TAMOVEXT: " + sqle + " ("
							+ consulta + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}

		return vResultado;
	}
	
	/**
	 * Elimina un movimiento externo 
	 * @param medico
	 * @param fecha
	 * @param acto
	 * @param col
	 * @param pol
	 * @param ord
	 * @param espe
	 * @param numseq
	 * @param auto
	 * @return true si se ha eliminado correctamente, false en caso de error
	 */
	public boolean borrar_acto(int medico,String fecha,
			int acto,int col,double pol,int ord,int espe,int numseq, long auto){
		
		// Returns false when a step inside the try fails. A null fecha instead throws
		// NullPointerException while the parameters are being built, before the try is reached.
		boolean salida=false;
		StringBuffer strSql= new StringBuffer();
		Object aCondiciones[] = null;
		Connection conexion = null;
		String consulta = "";
		String consulta2 = "";
		
        // Deletes by the full key of medico, fecha, acto, colectivo, poliza, orden, especialidad
        // and numseq, with each value bound as a parameter. auto is not part of this key.
        strSql.append("delete from tamovext");
        strSql.append(" where medico = ?");
        strSql.append(" and fecha = ?");
        strSql.append(" and acto = ?");
        strSql.append(" and colectivo = ?");
        strSql.append(" and poliza = ?");
        strSql.append(" and orden = ?");
        strSql.append(" and especialidad = ?");
        strSql.append(" and numseq = ?");
        
        
		
		aCondiciones = new Object[8];
		aCondiciones[0] = medico;
		// fecha is bound as text, so its format must be one the database accepts when comparing
		// against the fecha column.
		aCondiciones[1] = new String(fecha);
		aCondiciones[2] = acto;
		aCondiciones[3] = col;
		aCondiciones[4] = pol;
		aCondiciones[5] = ord;
		aCondiciones[6] = espe;
		aCondiciones[7] = numseq;
		
		//Y ahora la tabla espia
		consulta = "update tamovext_espia";
		// The espia row is not deleted but flagged with borrado = 1, which is the value
		// detalle_paciente_tamovext_espia filters out. Its values are concatenated into the text
		// rather than bound.
		consulta +=" set borrado = 1";
		consulta +=" where medico = "+medico;
		// Each single quote in fecha is doubled so the value stays one SQL literal; for example
		// O'x becomes O''x.
		consulta +=" and fecha = '"+fecha.replace("'", "''")+"'";
		consulta +=" and acto = "+acto;
		consulta +=" and colectivo = "+col;
		// pol is printed as a Java double, so a poliza of 12345 appears in the text as 12345.0,
		// which still compares equal numerically.
		consulta +=" and poliza = "+pol;
		consulta +=" and orden = "+ord;
		consulta +=" and especialidad = "+espe;
		consulta +=" and numseq = "+numseq;
		
		//Las update de la tabla taconaut
		consulta2 = "update taconaut";
		// Adds one back to cantidad for authorization auto. This statement is run only for the act
		// and specialty pairs checked below.
		consulta2 +=" set cantidad = cantidad + 1";
		consulta2 +=" where autorizacion = "+auto;
		

		try {
			// The steps run on one connection inside one transaction, in this order: delete, flag,
			// optional restore, commit. If any step throws, conexion is still non-null, so finally
			// rolls back all of them and then releases the connection.
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
			
			//Borramos de la tabla final
			ParametrosConfiguracion.dataStore.borrar(strSql.toString(), aCondiciones, conexion);
			
			//Y lo marcamos como borrado en la tabla espia
			ParametrosConfiguracion.dataStore.actualizar(consulta, conexion);
			 
			//Para ciertos actos se devuelve una unidad a la autorización en taconaut
			if ((acto == 1964 && espe == 37) ||
				(acto == 6004 && espe == 50) ||
				(acto == 6005 && espe == 50) ||
				(acto == 6006 && espe == 50) ||
				(acto == 6007 && espe == 50) ||
				(acto == 6008 && espe == 50) ||
				(acto == 6010 && espe == 50))
			{
				// Only acto 1964 with especialidad 37, or acto 6004 to 6008 or 6010 with
				// especialidad 50, triggers this update. Any other pair leaves taconaut unchanged.
				ParametrosConfiguracion.dataStore.actualizar(consulta2, conexion);
			}
			
			//Confirmar los cambios
			ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);

			//Liberar conexiones
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			// Clearing conexion after the release tells finally that the commit went through, so
			// no rollback and no second release take place.
			conexion = null;

			salida = true;
			LogIxsano.logger.log(NivelLog.DEBUG, "Registro eliminado de la tabla TAMOVEXT (" + strSql.toString()+ ")");
		} catch (ExcepcionIxsano sqle) {
			
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminacion de TAMOVEXT: " + sqle + " (" + strSql.toString() + ")");
			salida = false;
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminacion de TAMOVEXT: " + sqle + " (" + strSql.toString() + ")");
			salida = false;
		} finally {
			if (conexion != null) {
				// A failing rollback is swallowed so the release still runs and the method still
				// returns false.
				try { ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion); } catch (ExcepcionIxsano e) { }
				ParametrosConfiguracion.dataStore.liberar(null, conexion);
			}
		}
		
		
		return salida;
	}
	
	 
}
