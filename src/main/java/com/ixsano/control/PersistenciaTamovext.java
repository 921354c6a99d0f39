package com.ixsano.control;

import com.ixsano.data.Tamovext;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Vector;

/**
 * Reads and writes TAMOVEXT and reads TAMOVEXT_ESPIA. Most methods log and swallow errors,
 * returning false or an empty Vector. Only obtenerUltimoValorNumSeq2 and insertarMovimiento
 * rethrow as ExcepcionIxsano. One instance keeps the paging state of its last paged query.
 */
public class PersistenciaTamovext {
	
	/**
	 * Shared by the three paged queries. Each call overwrites it.
	 */
	private Paginacion objPaginacion = new Paginacion();
	
	  /**
	    * Permite obtener el objeto objPaginacion
	    */
	public Paginacion getPaginacion() {
		// Gives the paging state left by the most recent paged query on this instance.
		return objPaginacion;
	}

	  /**
	    * Permite obtener un nuevo valor para la columna NUMSEQ a partir de la secuencia NUMSEQ_SEQ.
	    */
	 public int obtenerUltimoValorNumSeq2(int medico) 
	 throws ExcepcionIxsano {
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
	       
		 // Returned unchanged if the sequence query yields no row.
		 int intUltimoValorNumseq = 1;
		 Connection conexion = null;
	       
		 try {
			 // Each call consumes one sequence value whether or not the caller uses it, so values
			 // are never handed out twice.
			 String sql = "select NUMSEQ_SEQ.nextval as MAXNUMSEQ FROM dual";
	           		
	           //Creamos el Array de Objetos que contendrá todos los valores a buscar.
	           aCondiciones = new Object[1];
	           aCondiciones[0] = medico;
	           
	           //Obtenemos el siguiente valor de la secuencia NUMSEQ_SEQ.
	           conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
	           ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql);             
	           
	           if (rs.next()) {
	        		   intUltimoValorNumseq = rs.getInt("MAXNUMSEQ");
	           } 
	           
	           rs.close();
	           
	           LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el valor " + intUltimoValorNumseq + " del campo NUMSEQ de la tabla TAMOVEXT (" + strSql.toString() + ")");
	           return intUltimoValorNumseq;
	       } catch (ExcepcionIxsano sqle) {
	           LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
	           // An ExcepcionIxsano is rethrown as is. Every other failure is wrapped, keeping
	           // only its message.
	           throw sqle;
	       } catch (SQLException sqle) {
	           LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
	           throw new ExcepcionIxsano(sqle.getMessage());
	       } catch (Exception sqle) {
	           LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
	           throw new ExcepcionIxsano(sqle.getMessage());
	       } catch (Throwable sqle) {
	           LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
	           throw new ExcepcionIxsano(sqle.getMessage());
	       } finally {
	           ParametrosConfiguracion.dataStore.liberar(null, conexion);
	       }
	 }

	/**
	  * Permite añadir a la tabla TAMOVEXT un movimiento introducido por el médico.
	  */
	public void insertarMovimiento(String sqlSelect, Object[] aValores) 
	throws ExcepcionIxsano {				            
		try {
		    // The caller supplies both the SQL and its values. Failures are logged with that SQL
		    // and rethrown as ExcepcionIxsano.
		    ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores);
		} catch (ExcepcionIxsano sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + sqlSelect+ ")");
			throw sqle;
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}		
	}
	
	/**
	  * Permite añadir a la tabla TAMOVEXT un movimiento introducido por el médico usando la misma conexion.
	  */
	public void insertarMovimiento(String sqlSelect, Object[] aValores, Connection conexion) 
	throws ExcepcionIxsano {				            
		try {
		    // Runs on the caller's connection, so the insert shares whatever that connection is
		    // doing.
		    ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores, conexion);
		} catch (ExcepcionIxsano sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + sqlSelect+ ")");
			throw sqle;
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}		
	}
	
	/**
	 * Efectua la sentencia Select para comprobar si ya existe ese movimiento imputado con los mismos valores
	 * @param aCondiciones
	 * @param conexion
	 */
	public boolean buscarDuplicadoTamovext(Object[] aCondiciones, Connection conexion)
	{
		boolean resultado = false;
		
		//Buscamos un movimiento con los mismos campos.
		StringBuffer strSql = new StringBuffer();
	    
		strSql.append("Select * from TAMOVEXT");
		strSql.append(" where MEDICO = ?");
		strSql.append(" and ESPECIALIDAD = ?");
		strSql.append(" and ACTO = ?");
		strSql.append(" and COLECTIVO = ?");
		strSql.append(" and POLIZA = ?");
		strSql.append(" and ORDEN = ?");
		strSql.append(" and FECHA = ?");
	    
		try {
			// aCondiciones needs seven values in this order: MEDICO, ESPECIALIDAD, ACTO,
			// COLECTIVO, POLIZA, ORDEN, FECHA.
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			if (rs.next())
				resultado = true;
		}catch (ExcepcionIxsano sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");			
		}

		// An error returns false, so a failed check is treated as "no duplicate".
		return resultado;
	}

	/**
	  * Permite realizar la inserción de un tipo de acto en la tabla TAMOVEXT.
	  */
	public boolean insertarTamovext(Object[] aValores, Connection conexion) {
		boolean resultado = false;
		
		//Efectuamos la inserción con todos sus campos.
		StringBuffer strSql = new StringBuffer();
	    
		strSql.append("INSERT INTO TAMOVEXT");
		// aValores needs fourteen values in exactly this column order.
		strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
		strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	    
		try {
		    ParametrosConfiguracion.dataStore.insertar(strSql.toString(), aValores, conexion);
		    // True means only that insertar did not throw. Its own return value is not used here.
		    resultado = true;
		} catch (ExcepcionIxsano sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
		}
		
		return resultado;
	}
	
	/**
	 * Permite realizar la inserción de un tipo de acto en la tabla TAMOVEXT para
	 * una asistencia desplazada
	 * @param aValores
	 */
	public boolean insertarTamovextDesplazado(Object[] aValores, Connection conexion)
	{
		boolean resultado = false;
		
		//Efectuamos la inserción con todos sus campos.
		StringBuffer strSql = new StringBuffer();
	    
		strSql.append("INSERT INTO TAMOVEXT");
		strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR,");
		// This column order differs from insertarTamovext: the chipcard fields come before ENTIDAD
		// and AUTORIZACION, and TALON_CHIPCARD is added. aValores needs fifteen values in this
		// order.
		strSql.append(" TARJETA_CHIPCARD, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD, TALON_CHIPCARD, ENTIDAD, AUTORIZACION)");
		strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
	    
		try{
			// The result is whatever insertar returns, and false if it throws.
			resultado = ParametrosConfiguracion.dataStore.insertar(strSql.toString(), aValores, conexion);			
		}catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");			
		}
		return resultado;
	}
	
	/**
	 * Permite conocer si el paciente (por su tarjeta) ya tiene hoy un acto 1 o 2 con el médico.
	 */
	public boolean tieneRevisionHoy(int medico, String tarjeta, boolean chipcard) {
		boolean resul = false;
		StringBuffer strSql = new StringBuffer();
		Date dtFecha = null;
	    
		try {	
			strSql.append("SELECT fecha");
			strSql.append(" FROM tamovext");
			strSql.append(" WHERE medico=" + medico);		
			strSql.append(" and tarjeta_chipcard=?");
			strSql.append(" and acto in (1,2)");
			Calendar calFechaActual = Calendar.getInstance();
			// Calendar.MONTH is zero-based, so one is added to get the 1-12 month that to_date
			// expects.
			int mes = calFechaActual.get(Calendar.MONTH) + 1;
			// Day and month are not zero-padded. Example: the 5th of March gives "5/3/" followed
			// by the year.
			String strhoy = calFechaActual.get(Calendar.DATE) + "/" + mes + "/" + calFechaActual.get(Calendar.YEAR);
			// to_date without a time part gives midnight, so only rows whose FECHA holds no time
			// of day match today.
			strSql.append(" and fecha = to_date('" + strhoy + "', 'dd/mm/yyyy')");
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = tarjeta;
			//Buscamos si hay algún acto de hoy
		    Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    
		    LogIxsano.logger.log(NivelLog.DEBUG, "Consulta: " + strSql.toString());
		    
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);			
			
			if (rs.next())
					resul = true;
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT (TIENE REVISION DESPLAZADO): " + sqle + " (" + strSql.toString()+ ")");			
		}
		
		// Any error yields false, which callers cannot tell apart from "no review today".
		return resul;
	}
	
	/**
	 * Permite conocer si el beneficiario (colectivo, póliza y orden) ya tiene hoy un acto 1 o 2 con el médico.
	 */
	public boolean tieneRevisionHoyColPolOrd(int medico, long colectivo, double poliza, int beneficiario, boolean chipcard) {
		boolean resul = false;
		StringBuffer strSql = new StringBuffer();
		Date dtFecha = null;
	    
		try{	
			strSql.append("SELECT fecha");
			strSql.append(" FROM tamovext");
			strSql.append(" WHERE medico=" + medico);
			strSql.append(" and colectivo=" + colectivo);		
			// poliza is a double, so it is written with a decimal part. Example: 12345 becomes
			// "12345.0", and values from 10,000,000 up appear as "1.0E7".
			strSql.append(" and poliza=" + poliza);           
			strSql.append(" and orden=" + beneficiario);           
			strSql.append(" and acto in (1,2)");
			Calendar calFechaActual = Calendar.getInstance();
			int mes = calFechaActual.get(Calendar.MONTH) + 1;
						
			String strhoy = calFechaActual.get(Calendar.DATE) + "/" + mes + "/" + calFechaActual.get(Calendar.YEAR);
			strSql.append(" and fecha = to_date('" + strhoy + "', 'dd/mm/yyyy')");
			
			//Buscamos si hay algún acto de hoy
		    Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		    
		    LogIxsano.logger.log(NivelLog.DEBUG, "Consulta: " + strSql.toString());
		    ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString());			
			
			if (rs.next())
					resul = true;
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT (TIENE REVISION DESPLAZADO): " + sqle + " (" + strSql.toString()+ ")");			
		}
		
		return resul;
	}
	
	/**
	 * Método para comprobar si una tarjeta chipcard tiene alguna consulta en el médico
	 * Devuelve true si la tiene y false si no la tiene
	 */
	public boolean tieneConsultaChipcard(int medico, String tarjeta){
		boolean resul = false;
		StringBuffer strSql = new StringBuffer();
	    
		try {
			strSql.append("Select count(*) COUNT from tamovext");
			strSql.append(" where medico = ?");
			strSql.append(" and tarjeta_chipcard=?");
			// Filters on ACTO_CHIPCARD, not ACTO, and ignores the date, so any consultation ever
			// recorded counts.
			strSql.append(" and acto_chipcard=1");
			Object[] aCondiciones = new Object[2];
			aCondiciones[0] = medico;
			aCondiciones[1] = new String(tarjeta);
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			if(rs.next()){
				if(rs.getInt("COUNT")>0)
					resul = true;
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.DEBUG, "La tarjeta " + tarjeta + " tiene consulta en tamovext para el medico " + medico + ": " + resul);
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT (PRIMERA VISITA DESPLAZADO): " + sqle + " (" + strSql.toString()+ ")");			
		}
		
		// False both when no consultation exists and when the query fails.
		return resul;
	}

	/**
	 * Método para comprobar si la visita actual del paciente desplazado cuenta como primera visita
	 */
	public boolean esPrimeraVisitaDesplazado(int medico, String tarjeta, boolean chipcard) {
		boolean resul = false;
		StringBuffer strSql = new StringBuffer();
		Date dtFecha = null;
	    
		try {
			strSql.append("SELECT fecha");
			strSql.append(" FROM tamovext");
			strSql.append(" WHERE medico=?");		
			strSql.append(" and tarjeta_chipcard=?");
			strSql.append(" and acto in (1)");
			strSql.append(" order by fecha desc");

			//Creamos el Array de Objetos que contendrá todos los valores a buscar.
			Object[] aCondiciones = new Object[2];
			aCondiciones[0] = medico;
			aCondiciones[1] = new String(tarjeta);
			
			//Obtenemos la fecha de la primera visita si la hubiera
		    Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);			
			
			// Only the first row returned is used. Rows come newest first, so with several act-1
			// rows the latest date is used.
			if (rs.next()) { 
				dtFecha = rs.getDate("fecha");
			} 
		
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
			if (dtFecha != null) {
				//Comprobamos si la fecha es menor que el periodo de tiempo establecido para considerar primera visita o no
				Calendar calFechaPrimeraVisita = Calendar.getInstance();
				calFechaPrimeraVisita.setTime(dtFecha);
				Calendar calFechaActual = Calendar.getInstance();
				// With periodoNatural set to "si", a visit in a later calendar year always counts
				// as a first visit. In the same year it counts only once the configured number of
				// months has passed. Example: first visit in March with a period of 6 gives
				// September, so a visit in October of that year returns true. If the stored year
				// is later than the current one, the result stays false.
				if (ParametrosConfiguracion.periodoNatural.equalsIgnoreCase("si")) {
					//Período natural (año)
					
					if (calFechaActual.get(Calendar.YEAR) > calFechaPrimeraVisita.get(Calendar.YEAR)) {
						resul = true;
					}
					else if (calFechaActual.get(Calendar.YEAR) == calFechaPrimeraVisita.get(Calendar.YEAR)) {
						if(chipcard)
							calFechaPrimeraVisita.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisitaChipcard);
						else
							calFechaPrimeraVisita.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisita);
						
						// The comparison is strict, so a visit at exactly the end of the period is
						// not yet a first visit. Calendar.add clamps the day, so 31 January plus 1
						// month becomes the last day of February.
						if (calFechaPrimeraVisita.getTime().compareTo(calFechaActual.getTime()) < 0)
							resul = true;
					}						
				}
				else {
					//Período contado desde la primera visita
					if(chipcard)
						calFechaPrimeraVisita.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisitaChipcard);
					else
						calFechaPrimeraVisita.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisita);
					// This branch counts the period from the first visit itself, using
					// periodoPrimeraVisitaChipcard for chipcard patients.
					if (calFechaPrimeraVisita.getTime().compareTo(calFechaActual.getTime()) < 0)
						resul = true;
				}						 
			}	
			else {
				//Cuando no hay fecha es porque no ha ido al médico, por tanto será primera visita.
				resul = true;
			}	
			
			LogIxsano.logger.log(NivelLog.DEBUG, "Es primera visita DESPLAZADO:  " + resul + " (" + strSql.toString()+ ")");
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT (PRIMERA VISITA DESPLAZADO): " + sqle + " (" + strSql.toString()+ ")");			
		}
		
		// No act-1 row means true (first visit). An error means false, so a failed lookup is
		// treated as a repeat visit.
		return resul;
	}
	
	/**
	 * Obtiene los movimientos de la misma poliza asociados al mismo medico,especialidad,acto y entidad
	 * @param medico Medico a realizar el movimiento
	 * @param espe Especialidad del Medico
	 * @param acto Tipo de acto a realizar
	 * @param entidad Entidad de la poliza
	 * @param col Colectivo de la poliza
	 * @param pol Poliza
	 * @param ord Orden de la poliza
	 * @return Array de movimientos
	 */
	public Vector ObtenerMovimientosMismaPolizaYMedico(int medico,int espe,int acto,int entidad,long col,long pol,int ord)
	{		
		Vector resul = new Vector();
		StringBuffer sqlSelect= new StringBuffer();
		
		Object aCondiciones[]=new Object[7];
		
		try 
		{		
			// Reads TAMOVEXT_ESPIA rather than TAMOVEXT. Rows come back newest first.
			sqlSelect.append("Select * from tamovext_espia ");
			sqlSelect.append("where medico = ? ");
			sqlSelect.append("and especialidad = ? ");
			sqlSelect.append("and acto = ? ");
			sqlSelect.append("and entidad = ? ");
			sqlSelect.append("and colectivo = ? ");
			sqlSelect.append("and poliza = ? ");
			sqlSelect.append("and orden = ? ");
			sqlSelect.append("order by fecha desc ");
			
			aCondiciones[0] = medico;
			aCondiciones[1] = espe;
			aCondiciones[2] = acto;
			aCondiciones[3] = entidad;
			aCondiciones[4] = col;
			aCondiciones[5] = pol;
			aCondiciones[6] = ord;
			
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			while (rs.next()) 
			{
				Tamovext ta=new Tamovext();
				ta.setMedico(rs.getInt("MEDICO"));
				ta.setEspecialidad(rs.getInt("ESPECIALIDAD"));
				ta.setActo(rs.getInt("ACTO"));
				ta.setNumseq(rs.getInt("NUMSEQ"));
				ta.setEntidad(rs.getInt("ENTIDAD"));
				ta.setColec(rs.getInt("COLECTIVO"));
				// The long pol filter is read back as a double through setPoliza.
				ta.setPoliza(rs.getDouble("POLIZA"));
				ta.setOrden(rs.getInt("ORDEN"));
				ta.setFecha(rs.getDate("FECHA"));
				ta.setPrecio(rs.getDouble("PRECIO"));
				ta.setPrescriptor(rs.getInt("PRESCRIPTOR"));
				ta.setAutorizacion(rs.getLong("AUTORIZACION"));

				resul.add(ta);
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		}
		catch(ExcepcionIxsano e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT obteniendo movimientos previos de la misma poliza y medico");
		}
		
		// An empty Vector means either no rows or a failed query.
		return resul;
	}	
	
	/**
	 * Obtiene los movimientos asociados a una autorizacion
	 * @param autorizacion Numero de autorizacion
	 * @return Array de movimientos
	 */
	public Vector ObtenerMovimientosAutorizacion(long autorizacion)
	{		
		Vector resul = new Vector();
		StringBuffer sqlSelect= new StringBuffer();
		
		Object aCondiciones[]=new Object[1];
		
		try 
		{		
			// Rows come back newest first. An error gives an empty Vector.
			sqlSelect.append("Select * from tamovext_espia ");	
			sqlSelect.append("where autorizacion = ? ");
			sqlSelect.append("order by fecha desc ");
			
			aCondiciones[0] = autorizacion;

			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			while (rs.next()) 
			{
				Tamovext ta=new Tamovext();
				ta.setMedico(rs.getInt("MEDICO"));
				ta.setEspecialidad(rs.getInt("ESPECIALIDAD"));
				ta.setActo(rs.getInt("ACTO"));
				ta.setNumseq(rs.getInt("NUMSEQ"));
				ta.setEntidad(rs.getInt("ENTIDAD"));
				ta.setColec(rs.getInt("COLECTIVO"));
				ta.setPoliza(rs.getDouble("POLIZA"));
				ta.setOrden(rs.getInt("ORDEN"));
				ta.setFecha(rs.getDate("FECHA"));
				ta.setPrecio(rs.getDouble("PRECIO"));
				ta.setPrescriptor(rs.getInt("PRESCRIPTOR"));
				ta.setAutorizacion(rs.getLong("AUTORIZACION"));

				resul.add(ta);
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		}
		catch(ExcepcionIxsano e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT obteniendo movimientos previos de la misma poliza y medico");
		}
		
		return resul;
	}	
	

	/**
	 * Obtiene todos los nombres de todos los clientes que se han realizado anal\uE007ticas 
	 * desde la fecha actual as todos los tiempos 
	 * @param medico
	 * @return Array de resultados: <nombre completo, autorizacion, fecha>
	 */
	public Vector AnaliticasCapturadasTotal(int medico)
	{		
		return AnaliticasCapturadas(medico,null,null);
	}
	
	/**
	 * Obtiene todos los nombres de todos los clientes que se han realizado anal\uE007ticas 
	 * 'a partir de fecini' hasta el momento actual 
	 * @param medico
	 * @param fecini Fecha de inicio a partir de la cual se quiere consultar
	 * @return Array de resultados: <nombre completo, autorizacion, fecha>
	 */
	public Vector AnaliticasCapturadasDesde(int medico,Date fecini)
	{		
		return AnaliticasCapturadas(medico,fecini,null);
	}
	
	/**
	 * Obtiene todos los nombres de todos los clientes que se han realizado anal\uE007ticas 
	 * desde el inicio de los tiempos 'hasta fecfin' 
	 * @param medico
	 * @param fecfin Fecha final hasta la que se quiere consultar
	 * @return Array de resultados: <nombre completo, autorizacion, fecha>
	 */
	public Vector AnaliticasCapturadasHasta(int medico,Date fecfin)
	{		
		return AnaliticasCapturadas(medico,null,fecfin);
	}
	
	/**
	 * Obtiene todos los nombres de todos los clientes que se han realizado anal\uE007ticas 
	 * 'a partir de fecini' hasta 'fecfin' 
	 * @param medico
	 * @param fecini Fecha de inicio a partir de la cual se quiere consultar 
	 * @param fecfin Fecha final hasta la que se quiere consultar
	 * @return Array de resultados: <nombre completo, autorizacion, fecha>
	 */
	public Vector<Object[]> AnaliticasCapturadas(int medico,Date fecini,Date fecfin)
	{		
		Vector<Object[]> resul = new Vector<Object[]>();
		StringBuffer sqlSelect= new StringBuffer();		
		Object aCondiciones[]=null;
		
		int i=1; //numero de elementos de aCondiciones (el primero es siempre el medico)
		try 
		{		
			
			sqlSelect.append("select distinct(TTCLIENT.APELLIDOS), tamovext_espia.autorizacion, TAMOVEXT_ESPIA.FECHA ");	
			sqlSelect.append("from tamovext_espia, TTBENEFI, TTCLIENT ");
			sqlSelect.append("where TAMOVEXT_ESPIA.MEDICO = ? ");
			sqlSelect.append("and TAMOVEXT_ESPIA.entidad = TTBENEFI.ENTIDAD ");
			sqlSelect.append("and TAMOVEXT_ESPIA.COLECTIVO = TTBENEFI.COLECTIVO ");
			sqlSelect.append("and TAMOVEXT_ESPIA.POLIZA = TTBENEFI.POLIZA ");
			sqlSelect.append("and TAMOVEXT_ESPIA.ORDEN = TTBENEFI.ORDEN ");
			sqlSelect.append("and TTBENEFI.CLIENTE = TTCLIENT.CLIENTE ");	
			if(fecini!=null){
				sqlSelect.append("and tamovext_espia.fecha >= ? ");	
				i=i+1;
			}
			
			if(fecfin!=null){
				sqlSelect.append("and tamovext_espia.fecha <= ? ");	
				i=i+1;
			}
			sqlSelect.append("order by TAMOVEXT_ESPIA.FECHA desc ");
			
			// Placeholders must be filled in the same order they were appended: medico, then
			// fecini, then fecfin. Example: fecini null and fecfin set gives i = 2 and {medico,
			// fecfin}. With both null only medico is bound. Both bounds are inclusive.
			aCondiciones=new Object[i];
			aCondiciones[0] = medico;
			if(fecini!=null){
				aCondiciones[1] = fecini;
				if(fecfin!=null){
					aCondiciones[2] = fecfin;
				}
			}else{//En caso de que no haya fecini
				if(fecfin!=null){
					aCondiciones[1] = fecfin;
				}	
			}
			
			
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			while (rs.next()) 
			{	
				Object[] aResultados=new Object[3];	


				// A null APELLIDOS makes new String throw. That lands in the Exception handler,
				// which returns only the rows read so far.
				aResultados[0]=new String(rs.getString(1));	
				aResultados[1]=rs.getLong(2);	
				
				aResultados[2]=rs.getDate(3);	
				
				resul.addElement(aResultados);
				
			}
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		}
		catch(ExcepcionIxsano e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT obteniendo AnaliticasCapturadas");
		}
		
		return resul;
	}	
	
	
	/**
	 * Obtiene los movimientos capturados (ya sean anal\uE007ticas o radiodiagn\uE007sticos) por un medico.
	 * @param medico
	 * @param especialidad
	 * @param pagina - N\uE007mero de la p\u00E1gina hasta la que se limita la selecci\u00F3n por paginaci\u00F3n
	 * @return Array de resultados: <paciente, autorizacion, fecha, suma de precios>
	 */
	public Vector<Object[]> MovimientosCapturadosPorMedico(int pagina,int medico,int especialidad)
	{
		Vector<Object[]> resul = new Vector<Object[]>();
		Connection conexion = null;
		StringBuffer sqlSelect= new StringBuffer();		
		Object aCondiciones[]=null;
		
		int elementosPaginacion = 1;
		
		try 
		{		
			
			sqlSelect.append("select distinct(TTCLIENT.APELLIDOS), tamovext.autorizacion, TAMOVEXT.FECHA, SUM(TAMOVEXT.PRECIO) ");	
			sqlSelect.append("from tamovext, TTBENEFI, TTCLIENT ");
			sqlSelect.append("where TAMOVEXT.MEDICO = ? ");
			sqlSelect.append("and TAMOVEXT.entidad = TTBENEFI.ENTIDAD ");
			sqlSelect.append("and TAMOVEXT.COLECTIVO = TTBENEFI.COLECTIVO ");
			sqlSelect.append("and TAMOVEXT.POLIZA = TTBENEFI.POLIZA ");
			sqlSelect.append("and TAMOVEXT.ORDEN = TTBENEFI.ORDEN ");
			sqlSelect.append("and TTBENEFI.CLIENTE = TTCLIENT.CLIENTE ");	
			sqlSelect.append("and TAMOVEXT.ESPECIALIDAD = ? ");
			// DISTINCT covers the whole row. One row per name, authorisation and date, with PRECIO
			// summed across the grouped movements.
			sqlSelect.append("GROUP BY TTCLIENT.APELLIDOS, tamovext.autorizacion, TAMOVEXT.FECHA");

			aCondiciones=new Object[2];
			aCondiciones[0] = medico;
			aCondiciones[1] = especialidad;
					
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			// Every paged query reinitialises the shared objPaginacion, so getPaginacion only
			// reflects the latest paged call on this instance.
			objPaginacion.inicializarPaginacion(rs);
			
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {			
				objPaginacion.realizarPaginacion(rs, pagina);				
				// The counter starts at 1, so with getFilasPorPagina() = 10 the loop stops after
				// 10 rows. rs.next() runs before the limit check, so one extra row is advanced
				// past and discarded.
				while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {					
					Object[] aResultados = new Object[4];
					aResultados[0] = new String(rs.getString(1));
					aResultados[1] = rs.getLong(2);
					aResultados[2] = rs.getDate(3);		
					aResultados[3] = rs.getDouble(4);		
					resul.addElement(aResultados);
					// With pagina 0 the counter never grows, so every row after the paging
					// position is returned.
					if (pagina != 0)					
						elementosPaginacion++;
				}
			}
			
			rs.close();
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + resul.size() + " movimientos (análisis o radiodiagnósticos) de la tabla TAMOVEXT (" + sqlSelect + ")");

		}
		catch(ExcepcionIxsano e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT obteniendo MovimientosCapturadosPorMedico");
		}
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(null, conexion);
		}
		
		return resul;
	}
	
	/**
	 * Obtiene los movimientos llamados anal\uE007ticas capturados por un medico,
	 * filtrado por autorizaci\uE007n.
	 * @param autorizacion
	 * @param especialidad
	 * @return Array de resultados: <paciente, autorizacion, fecha, acto, descripcion, precio>
	 */
	public Vector<Object[]> MovimientosCapturadosDetallePorAutorizacion(int pagina,int medico,long autorizacion,int especialidad)
	{
		Vector<Object[]> resul = new Vector<Object[]>();
		Connection conexion = null;
		StringBuffer sqlSelect= new StringBuffer();	
		
		Object aCondiciones[]=null;
		
		int elementosPaginacion = 1;
		
		try 
		{			
			sqlSelect.append("select distinct(TTCLIENT.APELLIDOS), tamovext.autorizacion, TAMOVEXT.FECHA, TTACTMED.acto, TTACTMED.DESCRIPCION, TAMOVEXT.PRECIO ");
			sqlSelect.append("from tamovext, TTACTMED, TTBENEFI, TTCLIENT ");
			sqlSelect.append("where TAMOVEXT.MEDICO = ? ");
			sqlSelect.append("AND TTACTMED.acto = TAMOVEXT.acto ");
			// especialidad filters TTACTMED, not TAMOVEXT, and the act description comes from
			// there.
			sqlSelect.append("AND TTACTMED.especialidad = ? ");
			sqlSelect.append("and TAMOVEXT.autorizacion = ? ");
			sqlSelect.append("and TAMOVEXT.entidad = TTBENEFI.ENTIDAD ");
			sqlSelect.append("and TAMOVEXT.COLECTIVO = TTBENEFI.COLECTIVO ");
			sqlSelect.append("and TAMOVEXT.POLIZA = TTBENEFI.POLIZA ");
			sqlSelect.append("and TAMOVEXT.ORDEN = TTBENEFI.ORDEN ");
			sqlSelect.append("and TTBENEFI.CLIENTE = TTCLIENT.CLIENTE ");
					
			aCondiciones=new Object[3];
			aCondiciones[0] = medico;
			aCondiciones[1] = especialidad;
			aCondiciones[2] = autorizacion;
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(),aCondiciones);
			
			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {			
				objPaginacion.realizarPaginacion(rs, pagina); 
				while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
					Object[] aResultados = new Object[6];
					aResultados[0] = new String(rs.getString(1));
					aResultados[1] = rs.getLong(2);
					// The date is returned as formatted text, not as a Date as in
					// MovimientosCapturadosPorMedico.
					aResultados[2] = new String(Utilidades.formatear_fecha(rs.getDate(3)));							
					aResultados[3] = rs.getInt(4);
					aResultados[4] = new String(rs.getString(5));		
					aResultados[5] = rs.getDouble(6);						

					resul.addElement(aResultados);
					if (pagina != 0)					
						elementosPaginacion++;
				}
			}
			rs.close();
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + resul.size() + " analisis de la tabla TAMOVEXT (" + sqlSelect + ")");

		}
		catch(ExcepcionIxsano e)
		{
			e.printStackTrace();
		}
		catch(Exception e)
		{
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMOVEXT obteniendo AnaliticasCapturadasPorMedico");
		}
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(null, conexion);
		}
		
		return resul;
	}	
	
	
	public Vector MovimientosImputados(int pagina, int medico, String fecha, String apellido1, String apellido2, String nombre) {
		Vector<Object[]> vResultado = new Vector<Object[]>();
		Connection conexion = null;
		int elementosPaginacion = 1;
		StringBuffer sqlSelect= new StringBuffer();	
	    try {
	    	// A null filter is not replaced. "%" + null makes the pattern "%null%", and a null
	    	// fecha is bound to an equality that matches no row.
	    	if ("".equals(fecha)){
	    		fecha = "%";
	    	}
	    	if ("".equals(apellido1)){
	    		apellido1 = "%";
	    	}
	    	if ("".equals(apellido2)){
	    		apellido2 = "%";
	    	}
	    	if ("".equals(nombre)){
	    		nombre = "%";
	    	}
	    	Object[] aCondiciones = new Object[4];
			sqlSelect.append("SELECT TAMOVEXT.MEDICO, TAMOVEXT.FECHA, TAMOVEXT.ACTO, TAMOVEXT.ENTIDAD, TTCLIENT.APELLIDO1, TTCLIENT.APELLIDO2, TTCLIENT.NOMBRE, TAMOVEXT.ESPECIALIDAD, TAMOVEXT.NUMSEQ, TAMOVEXT.COLECTIVO, TAMOVEXT.POLIZA, TAMOVEXT.ORDEN ");
			sqlSelect.append("FROM tamovext, ttbenefi, ttclient ");
			sqlSelect.append("WHERE TAMOVEXT.MEDICO = " + medico + " ");
			// fecha is "%" only when it came in empty (or was literally "%"). The LIKE pattern
			// then becomes "%%%", which matches any non-null date. Any other value is compared by
			// equality.
			if ("%".equals(fecha)) {
				sqlSelect.append("AND tamovext.fecha LIKE ? ");
				aCondiciones[0] = "%" + fecha + "%";
			} else {
				sqlSelect.append("AND tamovext.fecha = ? ");
				aCondiciones[0] = fecha;
			}
			
			sqlSelect.append("AND TTCLIENT.APELLIDO1 LIKE ? ");
			// Name filters are substring matches. Example: "Gar" becomes "%Gar%".
			aCondiciones[1] = "%" + apellido1 + "%";
			sqlSelect.append("AND TTCLIENT.APELLIDO2 LIKE ? ");
			aCondiciones[2] = "%" + apellido2 + "%";
			sqlSelect.append("AND TTCLIENT.NOMBRE LIKE ? ");
			aCondiciones[3] = "%" + nombre + "%";
			
			sqlSelect.append("AND TTBENEFI.ENTIDAD = TAMOVEXT.ENTIDAD ");
			sqlSelect.append("AND TTBENEFI.COLECTIVO = TAMOVEXT.COLECTIVO ");
			sqlSelect.append("AND TTBENEFI.POLIZA = TAMOVEXT.POLIZA ");
			sqlSelect.append("AND TTBENEFI.ORDEN = TAMOVEXT.ORDEN ");
			sqlSelect.append("AND TTCLIENT.CLIENTE = TTBENEFI.CLIENTE ");

			sqlSelect.append("ORDER BY TAMOVEXT.FECHA DESC");
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();			
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			
			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales() != 0) {			
				objPaginacion.realizarPaginacion(rs, pagina); 
				while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
					Object[] aResultados = new Object[12];
					aResultados[0] = rs.getInt(1);
					aResultados[1] = new String(Utilidades.formatear_fecha(rs.getDate(2)));							
					aResultados[2] = rs.getInt(3);
					aResultados[3] = rs.getInt(4);
					aResultados[4] = rs.getString(5);		
					aResultados[5] = rs.getString(6);						
					aResultados[6] = rs.getString(7);
					aResultados[7] = rs.getInt(8);
					aResultados[8] = rs.getInt(9);
					aResultados[9] = rs.getInt(10);
					aResultados[10] = rs.getInt(11);
					aResultados[11] = rs.getInt(12);

					vResultado.addElement(aResultados);
					if (pagina != 0)					
						elementosPaginacion++;
				}
				
			}
			rs.close();
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " actos imputados de la tabla TAMOVEXT (" + sqlSelect + ")");
			
		} catch (ExcepcionIxsano et) {
			et.printStackTrace();
		} catch (SQLException sqle) {
			sqle.printStackTrace();

		} finally {
			ParametrosConfiguracion.dataStore.liberar(null, conexion);
		}
		return vResultado;
	}
	
	
	
	public boolean EliminarMovimientoImputado(int medico, int especialidad, int acto, int numseeq, int colectivo, int poliza, int orden, String fecha) throws ParseException {
		boolean resultado = false;
		
		//Efectuamos la eliminación.
		StringBuffer strSql = new StringBuffer();
	    
		strSql.append("DELETE FROM TAMOVEXT");
		strSql.append(" WHERE MEDICO = " + medico);
		strSql.append(" AND ESPECIALIDAD = " + especialidad);
		strSql.append(" AND ACTO = " + acto);
		strSql.append(" AND NUMSEQ = " + numseeq);
		strSql.append(" AND COLECTIVO = " + colectivo);
		strSql.append(" AND POLIZA = " + poliza);
		strSql.append(" AND ORDEN = " + orden);
		// Single quotes in fecha are doubled so the literal stays closed. A null fecha is written
		// as the text null inside the quotes.
		strSql.append(" AND FECHA = '" + (fecha == null ? null : fecha.replace("'", "''")) + "'");

	    
		try {
		    // Returns what borrar reports, or false after logging an error.
		    resultado = ParametrosConfiguracion.dataStore.borrar(strSql.toString());
		} catch (ExcepcionIxsano sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la eliminacion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
		} catch (Exception sqle) {
		    LogIxsano.logger.log(NivelLog.ERROR, "Error en la eliminacion de TAMOVEXT: " + sqle + " (" + strSql.toString()+ ")");
		}
			
		return resultado;    
	}
}
