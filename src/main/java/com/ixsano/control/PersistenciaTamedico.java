/*
 * Reads and updates doctor rows in TAMEDICO through the shared data store held by
 * ParametrosConfiguracion, and maps each result row onto a Tamedico object or returns a single
 * column value. Most readers follow the same sequence: build parameterised SQL, bind the arguments
 * in an Object array, obtain a connection, read, then close the ResultSet and release the
 * connection before logging at DEBUG. The paged query and the password lookup both reinitialise
 * one Paginacion instance held by the object, so getPaginacion reports whichever of those two ran
 * last on this instance. The two modificarMedico overloads pass UPDATE text built by the caller
 * straight to the data store: one lets the store supply the connection and the other uses the
 * caller's.
 */
package com.ixsano.control;

import com.ixsano.data.Tamedico;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for TAMEDICO, plus the prescriber lookup that joins tapresca_ixsano. Each method
 * takes a connection from ParametrosConfiguracion.dataStore, runs one statement and turns failures
 * into ExcepcionIxsano. The exceptions are actualizar_noticia and obtener_intNoticia, which log
 * the failure and return a default.
 */
public class PersistenciaTamedico
{
	/**
	 * Shared by seleccionar(String, int, Object[]) and obtenerPassword, which both call
	 * inicializarPaginacion on it. Each of those calls replaces its state, so read it through
	 * getPaginacion straight after the query it should describe and before another lookup runs on
	 * this object.
	 */
	private Paginacion	objPaginacion = new Paginacion();

	/**
	 * Devuelve la paginacion
	 */
	public Paginacion getPaginacion()
	{
		// Returns the field itself, not a copy, so a later paged query or password lookup on this
		// object changes what an earlier caller is holding.
		return objPaginacion;
	}

	/**
	 * Devuelve un vector con los datos de TAMEDICO utilizando una sentencia SELECT
	 * 
	 * @ param strSelect Sentencia SELECT
	 * @ param intPagina Numero de pagina por el que se realiza la paginacion
	 * @ param aCondiciones Valores de las condiciones del WHERE de la select 
	 */
	public Vector seleccionar(String strSelect, int intPagina, Object[] aCondiciones)throws ExcepcionIxsano
	{
		// strSelect must return every column read below, APELLIDOS through EMAIL_CAB. A missing
		// one fails in getString or getInt and reaches the caller as ExcepcionIxsano.
		// aCondiciones goes to the data store as given.
		ResultSet resul = null;
		// Stays empty when the query matches nothing or the count is zero, so callers get an empty
		// Vector, never null.
		Vector vResultado = new Vector();
		Tamedico datos = null;
        // Counts rows added for the current page. It starts at 1, so the loop stops once
        // Paginacion.getFilasPorPagina rows have been mapped.
        int numPag = 1;
        Connection conexion = null; 
        
		try
		{
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSelect, aCondiciones);
			// The count is taken on the same ResultSet that is read below. With a count of zero
			// both the positioning and the loop are skipped.
			objPaginacion.inicializarPaginacion(resul);
			
			if (objPaginacion.getNumeroRegistrosTotales()!= 0)
			{
				// Moves to the page given by intPagina before the loop. Which rows are skipped is
				// decided inside Paginacion, not here.
				objPaginacion.realizarPaginacion(resul, intPagina);
	
				// next() is evaluated before the page check, so after a full page the cursor has
				// moved one row further than was mapped, and that row is dropped. Example with 10
				// rows per page and 25 rows left: intPagina 1 yields 10 Tamedico objects, while
				// intPagina 0 yields all 25.
				while(resul.next() && numPag <= Paginacion.getFilasPorPagina())
				{
					datos = new Tamedico();
					
					datos.setApellidos(resul.getString("APELLIDOS"));
					datos.setColegiadoCab(resul.getString("COLEGIADO_CAB"));
					datos.setCpCab(resul.getInt("CP_CAB"));
					datos.setDireccionCab(resul.getString("DIRECCION_CAB"));
					datos.setEspecialidad(resul.getInt("ESPECIALIDAD"));
					datos.setEspecialidadCab(resul.getString("ESPECIALIDAD_CAB"));
					datos.setMedico(resul.getInt("MEDICO"));
					datos.setNombre(resul.getString("NOMBRE"));
					datos.setNombreCab(resul.getString("NOMBRE_CAB"));
					datos.setParam1(resul.getInt("PARAM1"));
					datos.setParam2(resul.getInt("PARAM2"));
					datos.setPassword(resul.getString("PASSWORD"));
					datos.setPoblacionCab(resul.getString("POBLACION_CAB"));
					datos.setTarifa(resul.getInt("TARIFA"));
					datos.setTelefonoCab(resul.getString("TELEFONO_CAB"));
					datos.setNum_deter(resul.getInt("NUM_DETER"));
					datos.setEmailCab(resul.getString("EMAIL_CAB"));
					vResultado.addElement(datos);
					
					// With intPagina 0, numPag stays at 1, so the page limit never triggers and
					// every remaining row is read.
					if (intPagina != 0) numPag++;
				}
			}
			// These two releases run only on success. Each catch below releases through liberar
			// instead, so the connection is not released twice.
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);

			// The log shows the SELECT text but not the values bound from aCondiciones.
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TAMEDICO (" + strSelect + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            // ExcepcionIxsano is caught first so it passes up unchanged instead of being
            // rewrapped by the broader catches below.
            ParametrosConfiguracion.dataStore.liberar(resul, conexion);
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSelect + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSelect + ")");            
			// Wrapping keeps only the message; the original exception and its stack are not
			// carried into ExcepcionIxsano.
			ParametrosConfiguracion.dataStore.liberar(resul, conexion);
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
			ParametrosConfiguracion.dataStore.liberar(resul, conexion);
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSelect + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSelect + ")");            
			// Errors are also converted, so callers only ever see ExcepcionIxsano from this
			// method.
			ParametrosConfiguracion.dataStore.liberar(resul, conexion);
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return vResultado;
	}
	/**
	 * Finds the prescriber recorded in tapresca_ixsano for one authorization, group, policy and
	 * beneficiary order. It returns a Tamedico holding only that prescriber code as medico and the
	 * joined ESPECIALIDAD. Only the first matching row is read. When nothing matches it throws
	 * ExcepcionIxsano, so it never returns null despite the initial value of objMedico.
	 */
	public Tamedico obtenerMedicoPrescripcionAnalisis(long autorizacion, long colectivo, double poliza, int beneficiario)throws ExcepcionIxsano
	{
		ResultSet resul;
		Tamedico objMedico = null;
		// Created before the try so every catch can put the SQL in its log, even for a failure
		// before the statement runs.
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
        Connection conexion = null;
        
		try
		{
			//Montacion de la Select
			strSql.append("SELECT tapresca_ixsano.PRESCRIPTOR, TAMEDICO.ESPECIALIDAD"); 
			strSql.append(" FROM tapresca_ixsano, TAMEDICO");
			strSql.append(" WHERE tapresca_ixsano.PRESCRIPTOR=TAMEDICO.MEDICO");
			strSql.append(" AND tapresca_ixsano.AUTORIZACION=?");
			strSql.append(" AND tapresca_ixsano.COLEC=?");
			strSql.append(" AND tapresca_ixsano.POLIZA=?");
			strSql.append(" AND tapresca_ixsano.ORDEN=?");
			
			//Incorporación de los parametros de la selección
			aCondiciones = new Object[4];
			// Autoboxing turns the arguments into Long, Long, Double and Integer. The array order
			// must match the placeholders AUTORIZACION, COLEC, POLIZA, ORDEN, because the values
			// are bound by position.
			aCondiciones[0] = autorizacion;
			aCondiciones[1] = colectivo;
			aCondiciones[2] = poliza;
			aCondiciones[3] = beneficiario;
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			//Ejecucion d ela select
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			
			//tratamiento del resultado
			if (resul.next())
			{
				objMedico = new Tamedico();
				objMedico.setEspecialidad(resul.getInt("ESPECIALIDAD"));
				// The prescriber code from tapresca_ixsano is stored as medico. The join condition
				// makes it equal to TAMEDICO.MEDICO for this row.
				objMedico.setMedico(resul.getInt("PRESCRIPTOR"));
			}
			else
			{
	            // This exception is raised inside the try, so the ExcepcionIxsano catch below
	            // logs it a second time and rethrows it unchanged.
	            ParametrosConfiguracion.dataStore.liberar(resul, conexion);
	            LogIxsano.logger.log(NivelLog.ERROR,"Error en la obtención del codigo del prescriptor de la tabla tapresca_ixsano (" + strSql.toString() + ")");            							
				throw new ExcepcionIxsano("Error en la obtención del prescriptor del analisis.");	            
			}
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			// objMedico cannot be null here, because the no-row branch has already thrown.
			LogIxsano.logger.log(NivelLog.DEBUG,"El codigo del prescriptor obtenido de la tabla tapresca_ixsano es: " + objMedico.getMedico() + " (" + strSql.toString() + ")");
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");            
			// Only the message text is passed on. The SQL state and vendor error code of the
			// SQLException do not reach ExcepcionIxsano.
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");            
			// Errors that are not Exceptions, such as OutOfMemoryError, also reach the caller as
			// ExcepcionIxsano here.
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return objMedico;
	}

	/**
	 * Returns a Vector with at most one Tamedico, whose only set field is the password of the row
	 * matching both codes. No match yields an empty Vector. Because it reuses objPaginacion only
	 * to count rows, it replaces any paging state left by an earlier seleccionar call on this
	 * instance.
	 */
	public Vector obtenerPassword(int intMedico, int intEspecialidad)throws ExcepcionIxsano
	{
		ResultSet resul;
		Vector vResultado = new Vector();
		Tamedico datos = null;
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
        Connection conexion = null; 
        
		try
		{
			// Elaboracion de la select
			strSql.append("SELECT password");
			strSql.append(" FROM tamedico");
			strSql.append(" WHERE medico=?");
			strSql.append(" AND especialidad=?");

			//Incorporación de los parametros de la selección
			aCondiciones = new Object[2];
			aCondiciones[0] = intMedico;
			aCondiciones[1] = intEspecialidad;

			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
			objPaginacion.inicializarPaginacion(resul);
			
			// A zero count leaves the Vector empty. The ResultSet is still closed and the
			// connection released below.
			if (objPaginacion.getNumeroRegistrosTotales()!= 0)
			{
				// Reads only the first row even if several match, and relies on the non-zero count
				// instead of checking the result of next().
				resul.next();
				datos = new Tamedico();
				datos.setPassword(resul.getString("PASSWORD"));										
				vResultado.addElement(datos);
			}
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TAMEDICO (" + strSql.toString() + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return vResultado;
	} // public Vector obtenerPassword(int intMedico, int intEspecialidad)
	
	/**
	 * Reads PARAM1 for one doctor code and throws ExcepcionIxsano when no row matches. A SQL NULL
	 * in PARAM1 comes back from getInt as 0, the same as a stored 0. If several rows match, the
	 * first one read is used.
	 */
	public int obtenerValorParam1(int intMedico)throws ExcepcionIxsano
	{
		ResultSet resul;
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
        Connection conexion = null; 
        int intParam1 = 0;
        
		try
		{
			// Elaboracion de la select
			strSql.append("SELECT param1");
			strSql.append(" FROM tamedico");
			strSql.append(" WHERE medico=?");
			
			//Incorporación de los parametros de la selección
			aCondiciones = new Object[1];
			aCondiciones[0] = intMedico;
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			//Obtencion del resultado
			if (resul.next())
			{
				intParam1 = resul.getInt("PARAM1");
			}
            else
            {	
                LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del campo PARAM1 de la tabla TAMEDICO: (" + strSql.toString() + ")");            							
                ParametrosConfiguracion.dataStore.liberar(resul, conexion);
                // Thrown inside the try, so the ExcepcionIxsano catch logs it again and rethrows
                // it unchanged. The result set and connection were released on the line before, so
                // the catch does not release them again.
                throw new ExcepcionIxsano("Error en la obtención de los datos del médico.");
            }
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el valor " + intParam1 + " del campo PARAM1 de la tabla TAMEDICO (" + strSql.toString() + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return intParam1;
	} // public int obtenerValorParam1(int intMedico)

	/**
	 * Works the same way as obtenerValorParam1, but for ESPECIALIDAD. A missing doctor raises
	 * ExcepcionIxsano, and a NULL speciality returns 0 through getInt. With several matching rows,
	 * the first one read wins.
	 */
	public int obtenerEspecialidad(int intMedico)throws ExcepcionIxsano
	{
		ResultSet resul;
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
        Connection conexion = null; 
        int intEspe = 0;
        
		try
		{
			// Elaboracion de la select
			strSql.append("SELECT especialidad");
			strSql.append(" FROM tamedico");
			strSql.append(" WHERE medico=?");
			
			//Incorporación de los parametros de la selección
			aCondiciones = new Object[1];
			aCondiciones[0] = intMedico;
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			//Obtencion del resultado
			if (resul.next())
			{
				intEspe = resul.getInt("ESPECIALIDAD");
			}
            else
            {	
                LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del campo ESPECIALIDAD de la tabla TAMEDICO: (" + strSql.toString() + ")");            							
                ParametrosConfiguracion.dataStore.liberar(resul, conexion);
                // The generic message reaches the caller, while the log line just above records
                // which column was being read.
                throw new ExcepcionIxsano("Error en la obtención de los datos del médico.");
            }
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
			LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el valor " + intEspe + " del campo ESPECIALIDAD de la tabla TAMEDICO (" + strSql.toString() + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return intEspe;
	}


	/**
	 * Takes no connection here; the data store call supplies it. ExcepcionIxsano is rethrown as
	 * is, and any other failure is wrapped keeping only its message.
	 */
	public void modificarMedico(String strUpdate, Object[] aValores, Object[] aCondiciones) throws ExcepcionIxsano
	{
		try
		{
			ParametrosConfiguracion.dataStore.actualizar(strUpdate, aValores, aCondiciones);
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAMEDICO: " + sqle + " (" + strUpdate + ")");
            throw sqle;
        }
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAMEDICO: " + sqle + " (" + strUpdate + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAMEDICO: " + sqle + " (" + strUpdate + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}        
	} //public void modificarMedico(String strUpdate, Object[] aValores, Object[] aCondiciones)

	/**
	 * Runs the update on the caller's connection. Nothing in this method obtains or releases it,
	 * so the caller stays responsible for releasing it afterwards. ExcepcionIxsano passes through
	 * unchanged, and any other failure is wrapped keeping only its message.
	 */
	public void modificarMedico(String strUpdate, Object[] aValores, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano
	{
		try
		{
			ParametrosConfiguracion.dataStore.actualizar(strUpdate, aValores, aCondiciones, conexion);
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAMEDICO: " + sqle + " (" + strUpdate + ")");
            throw sqle;
        }
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAMEDICO: " + sqle + " (" + strUpdate + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAMEDICO: " + sqle + " (" + strUpdate + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}        
	} //public void modificarMedico(String strUpdate, Object[] aValores, Object[] aCondiciones, Connection conexion)	
	
	/**
	 * Loads one doctor by code into a Tamedico with only the twelve selected columns set.
	 * PASSWORD, TARIFA, PARAM1, PARAM2 and the other header fields are not filled. Returns null
	 * when no row matches, without throwing, unlike obtenerEspecialidad or obtenerValorParam1.
	 */
	public Tamedico seleccionar(int intMedico)throws ExcepcionIxsano
	{
		ResultSet resul;
		Tamedico datos = null;
		StringBuffer sqlSelect = new StringBuffer();
		Object[] aCondiciones;
        Connection conexion = null;
        
		try
		{
			// Elaboracion de la select
			sqlSelect.append("SELECT MEDICO");
			sqlSelect.append(", NOMBRE");
			sqlSelect.append(", APELLIDOS");
			sqlSelect.append(", ESPECIALIDAD");
			sqlSelect.append(", BLOQUEO_CLAVE");
			sqlSelect.append(", FECHA_ULT_ACCESO");
			sqlSelect.append(", FECHA_MODIF_CLAVE");
			sqlSelect.append(", NUM_DETER");
			sqlSelect.append(", DIRECCION_CAB");
			sqlSelect.append(", CP_CAB");
			sqlSelect.append(", POBLACION_CAB");
			sqlSelect.append(", EMAIL_CAB");			
			sqlSelect.append(" FROM TAMEDICO");
			sqlSelect.append(" WHERE MEDICO = ?");
				
			//Rellenamos las condiciones
			aCondiciones = new Object[1];
			// The int is boxed to Integer and bound to the single MEDICO placeholder.
			aCondiciones[0] = intMedico;
			
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			//Ejecusion de la select
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

			//Tratamiento de los registros seleccionados
			while(resul.next())
			{
				// A new object is built for each row, so when several rows share the code, only
				// the last one read is returned.
				datos = new Tamedico();
				datos.setMedico(resul.getInt("MEDICO"));
				datos.setNombre(resul.getString("NOMBRE"));
				datos.setApellidos(resul.getString("APELLIDOS"));
				datos.setEspecialidad(resul.getInt("ESPECIALIDAD"));
				datos.setBloqueoClave(resul.getString("BLOQUEO_CLAVE"));
				// getDate yields a java.sql.Date holding only the date part, or null when the
				// column is SQL NULL.
				datos.setFechaUltimoAcceso(resul.getDate("FECHA_ULT_ACCESO"));
				datos.setFechaModifClave(resul.getDate("FECHA_MODIF_CLAVE"));				
				datos.setDireccionCab(resul.getString("DIRECCION_CAB"));
				// A NULL CP_CAB or NUM_DETER becomes 0 through getInt, which cannot be told apart
				// from a stored zero.
				datos.setCpCab(resul.getInt("CP_CAB"));
				datos.setPoblacionCab(resul.getString("POBLACION_CAB"));
				datos.setNum_deter(resul.getInt("NUM_DETER"));
				datos.setEmailCab(resul.getString("EMAIL_CAB"));				
			}
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
            // Logged as selected even when no row matched and datos is null.
            LogIxsano.logger.log(NivelLog.DEBUG, intMedico + " - Seleccionado el usuario " +  intMedico + " de la tabla TAMEDICO (" + sqlSelect + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + sqlSelect + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + sqlSelect + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + sqlSelect + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + sqlSelect + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return datos;
		
	} // public Tamedico seleccionar(int intMedico)	

    
    /**
     * Does not throw on ExcepcionIxsano or any Exception: the failure is logged and false is
     * returned. On success the result is whatever actualizar reports.
     */
    public boolean actualizar_noticia(int intNoticia, int intMedico)
    {
        boolean resultado = false;
        StringBuffer strSql = new StringBuffer();
        Connection conexion = null;
        
        // The SQL is assembled before the try so both catch blocks can include it in their log
        // lines.
        strSql.append("update tamedico");
        // The values are concatenated into the SQL, not bound. Both are ints, so the text holds
        // only plain numbers. Example: intNoticia 5 and intMedico 120 give "update tamedico set
        // param2 = 5 where medico = 120".
        strSql.append(" set param2 = " + intNoticia);
        strSql.append(" where medico = " + intMedico);
        
        try
        {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // This actualizar overload takes finished SQL and the connection, with no value or
            // condition arrays.
            resultado = ParametrosConfiguracion.dataStore.actualizar(strSql.toString(), conexion);
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, intMedico + " - Actualizado el registro de la tabla TAMEDICO (" + strSql.toString() + ")"); 
        }
        catch (ExcepcionIxsano sqle)
        {
            // No ResultSet exists in this method, so only the connection is handed to liberar.
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la actualizacion de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
        }
        catch (Exception sqle)
        {
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la actualizacion de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");                        
        }
        // false is also returned when actualizar itself reports no update, so callers cannot tell
        // that case apart from a logged failure.
        return resultado;
    }
    
    /**
     * Returns 0 when there is no row, when PARAM2 is NULL, or when the data store or JDBC fails.
     * Only ExcepcionIxsano and SQLException are caught, so other exceptions still reach the
     * caller.
     */
    public int obtener_intNoticia(int intMedico)
    {
        int resultado = 0;
        StringBuffer strSql = new StringBuffer();
        Connection conexion = null;
        Tamedico tamedico = null;
        Object[] aCondiciones = new Object[1];
        ResultSet resul;
        
        strSql.append("Select PARAM2");
        strSql.append(" from tamedico");
        strSql.append(" where medico = ?");
        
        aCondiciones[0] = intMedico;
        
        try
        {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // PARAM2 is the column that actualizar_noticia sets for the same doctor code.
            resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);
            if(resul.next())
            {
                // The value passes through a Tamedico before it is returned. With no matching row,
                // resultado stays 0.
                tamedico = new Tamedico();
                tamedico.setParam2(resul.getInt("PARAM2"));
                resultado = tamedico.getParam2();
            }
            resul.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        }
        catch (ExcepcionIxsano e)
        {
            // The log line carries only the exception type, not its message or the SQL.
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error al obtener la siguiente noticia. ExcecionIxsano");                                    
        }
        catch (SQLException e)
        {
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error al obtener la siguiente noticia. SQLExcepcion");                                                
        }
        return resultado;
    }	

/*******************************************************************************************
* Devuelve el valor de la posicion en que se encontrará el logotipo en fuctura.
* Si el medico no existe se devuelve una cadena vacia.
* 
* @param intMedico Codigo del medico
* @return Valor de la posición del logotipo
* @throws ExcepcionIxsano En caso de error.
* 
*******************************************************************************************/			
	public String obtenerPosicionLogotipo(int intMedico)throws ExcepcionIxsano
	{
		ResultSet resul;
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
        Connection conexion = null; 
        String logo = "";
        
		try
		{
			// Elaboracion de la select
			strSql.append("SELECT logo_cab");
			strSql.append(" FROM tamedico");
			strSql.append(" WHERE medico=?");
			
			//Incorporación de los parametros de la selección
			aCondiciones = new Object[1];
			aCondiciones[0] = intMedico;
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			//Obtencion del resultado
			if (resul.next())
			{
				// JDBC matches column labels without regard to case, so LOGO_CAB finds the
				// logo_cab selected above. A SQL NULL gives null from getString, so the method can
				// return null as well as the empty string.
				logo = resul.getString("LOGO_CAB");
			}
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
			// Logged at DEBUG whether or not a row was found, with the empty string or null
			// showing in the message.
			LogIxsano.logger.log(NivelLog.DEBUG, intMedico + " - Seleccionado el valor " + logo + " del campo LOGO_CAB de la tabla TAMEDICO (" + strSql.toString() + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return logo;
	} // public String obtenerPosicionLogotipo(int intMedico)
	
	/**
	 * Reads NUM_DETER for one doctor. If no row matches, it releases the result set and connection
	 * and raises ExcepcionIxsano. A NULL count comes back as 0 from getInt. With several matching
	 * rows, the first one read is used.
	 */
	public int obtenerNumeroDeterminaciones(int intMedico)throws ExcepcionIxsano
	{
		ResultSet resul;
		StringBuffer strSql = new StringBuffer();
		Object[] aCondiciones = null;
        Connection conexion = null; 
        int num_deter = 0;
        
		try
		{
			// Elaboracion de la select
			strSql.append("SELECT num_deter");
			strSql.append(" FROM tamedico");
			strSql.append(" WHERE medico=?");
			
			//Incorporación de los parametros de la selección
			aCondiciones = new Object[1];
			aCondiciones[0] = intMedico;
			
			conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

			//Obtencion del resultado
			if (resul.next())
			{
				num_deter = resul.getInt("NUM_DETER");
			}
            else
            {	
                LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la obtención del campo NUM_DETER de la tabla TAMEDICO: (" + strSql.toString() + ")");            							
                ParametrosConfiguracion.dataStore.liberar(resul, conexion);
                // The ExcepcionIxsano catch below logs this failure a second time and rethrows it
                // unchanged to the caller.
                throw new ExcepcionIxsano("Error en la obtención de los datos del médico.");
            }
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			
			LogIxsano.logger.log(NivelLog.DEBUG, intMedico + " - Seleccionado el valor " + num_deter + " del campo NUM_DETER de la tabla TAMEDICO (" + strSql.toString() + ")"); 
		}
        catch(ExcepcionIxsano sqle)
        {    
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
            throw sqle;
        }
		catch(SQLException sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Exception sqle)
		{
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch(Throwable sqle)
		{	
            LogIxsano.logger.log(NivelLog.ERROR, intMedico + " - Error en la selección de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");            
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		return num_deter;
	} // public int obtenerNumeroDeterminaciones(int intMedico)
	
}	//public class PersistenciaTamedico
