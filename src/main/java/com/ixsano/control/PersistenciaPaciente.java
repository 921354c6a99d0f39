/*
 * Looks up insured patients and their card state in ttbenefi and ttclient, plus debt, name, birth
 * date, NIF, address and contract checks, all through the shared data store in
 * ParametrosConfiguracion. The two selection methods follow the same decision order. A withdrawn
 * or unmatched card comes first, and a second query for another current card of the same
 * beneficiary decides between expired and withdrawn. Outstanding debt from clienteConMorosidad
 * comes next, then the authorization flag from configuration. The result is either a filled
 * Paciente or a card-state constant. The smaller lookups key on the card number, or on the
 * chip-card string when the card number is zero, and hand their connection back to the data store
 * once the query finishes.
 */
package com.ixsano.control;

import com.ixsano.data.Paciente;
import com.ixsano.data.Tarjeta;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * The card-state values returned by the selection methods, TARJETA_CADUCADA, TARJETA_BAJA and
 * TARJETA_SUSPENSO, come from the Constantes interface.
 */
public class PersistenciaPaciente implements Constantes
{
	
		
	/**
	 * Selección de los datos del paciente por número de tarjeta en las tablas ttbenefi y ttclient.
	 * @param tarjeta Tarjeta del paciente.
	 * @return Datos del paciente, o el estado de la tarjeta si está de baja, caducada o en suspenso.
	 * @throws ExcepcionIxsano
	 */
	public Object seleccionar (Tarjeta tarjeta, int medico) throws ExcepcionIxsano
	{
		// Ends up holding either a Paciente or one of the card-state constants, so callers must
		// check its type before using it.
		Object retorno = null;
		// Stays null when the first query matches no row, and that null is what sends control into
		// the withdrawn/expired branch below.
		Paciente paciente = null;
		StringBuffer sqlSelect = new StringBuffer();
		
		try
		{
			sqlSelect.append("SELECT ttbenefi.TARJETA");
			sqlSelect.append(", ttbenefi.CLIENTE");
			sqlSelect.append(", ttbenefi.FECHA_BAJA");
			sqlSelect.append(", ttbenefi.LPD_AUT");
			sqlSelect.append(", ttbenefi.ENTIDAD");
			sqlSelect.append(", ttclient.SEXO");
			sqlSelect.append(", ttclient.FECHA_NACIMIENTO");
			sqlSelect.append(" FROM ttbenefi, ttclient");
			sqlSelect.append(" WHERE TARJETA = ? AND");
			sqlSelect.append(" ttbenefi.cliente = ttclient.cliente");
			// Only rows with an empty withdrawal date or one later than the database's sysdate
			// come back, so a card withdrawn in the past yields no row at all and is treated as
			// not found.
			sqlSelect.append(" and (ttbenefi.fecha_baja is null or ttbenefi.fecha_baja > sysdate) ");
			
			Connection conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = tarjeta.getTarjeta();
			
			int numTarjeta = 0;
			int codCliente = 0;
			Date fecBaja = null;
			String autorizado ="" ;
			String sexo= "";
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			
			// Every row overwrites the same locals, so when several rows match, the values of the
			// last row read are the ones used.
			while (rs.next())
			{
				
				
				paciente =  new Paciente();
				// The entity is written onto the caller's Tarjeta object, so it is visible after
				// return and is the fourth bind value of the second query below.
				tarjeta.setEntidadIMQ(rs.getInt("ENTIDAD"));
				paciente.setTarjeta(tarjeta);
				numTarjeta = rs.getInt("TARJETA");
				codCliente = rs.getInt("CLIENTE");
				fecBaja = rs.getDate("FECHA_BAJA");
				autorizado  = rs.getString("LPD_AUT");
				sexo = rs.getString("SEXO");
				paciente.setSexo(sexo);
				// Age runs from the birth date to the current moment; this method has no null
				// check on FECHA_NACIMIENTO, unlike seleccionarColPolOrd.
				paciente.setEdad(Utilidades.calcularEdad(rs.getDate("FECHA_NACIMIENTO"), Calendar.getInstance().getTime()));
				
			}
			
			rs.close();
			Calendar calendario = Calendar.getInstance();
			
			// Si la fecha de baja está informada (es anterior a la fecha actual) o no se ha encontrado el paciente
			if(((fecBaja!=null)&&(calendario.getTime().after(fecBaja)))||(paciente==null))
			{
				// Searches for any current card of the same collective, policy, order and entity;
				// when the first query found nothing, the entity bound is whatever the Tarjeta
				// held on entry.
				StringBuffer sqlSelect2 = new StringBuffer();
				sqlSelect2.append("SELECT TARJETA");
				sqlSelect2.append(", CLIENTE");
				sqlSelect2.append(", FECHA_BAJA");
				sqlSelect2.append(", LPD_AUT");
				sqlSelect2.append(" FROM ttbenefi");
				sqlSelect2.append(" WHERE COLECTIVO = ?");
				sqlSelect2.append(" AND POLIZA = ?");
				sqlSelect2.append(" AND ORDEN = ?");
				sqlSelect2.append(" AND ENTIDAD = ?");
				sqlSelect2.append(" AND (fecha_baja is null or fecha_baja > sysdate) ");
				
				Object[] bCondiciones = new Object[4];
				bCondiciones[0] = tarjeta.getColectivo();
				// Policy is bound as a double, the same type clienteConMorosidad receives.
				bCondiciones[1] = (double)tarjeta.getPoliza();
				bCondiciones[2] = tarjeta.getBeneficiario();
				bCondiciones[3] = tarjeta.getEntidadIMQ();
				
				int numTarjeta2 = 0;
				rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect2.toString(), bCondiciones);
				
				// Only a non-zero TARJETA from the last row read counts; no row leaves numTarjeta2
				// at 0, which selects TARJETA_BAJA.
				while (rs.next())
				{
					numTarjeta2 = rs.getInt("TARJETA");
				}
				
				rs.close();
				
				// Si el beneficiario tiene otra tarjeta vigente, ésta está caducada
				if(numTarjeta2 != 0)
				{
					retorno = TARJETA_CADUCADA;
				}
				else
				{
					retorno = TARJETA_BAJA;
				}
				
			}
			else if(clienteConMorosidad(tarjeta.getColectivo(), tarjeta.getPoliza(), medico))
			{
				retorno = TARJETA_SUSPENSO;
			}
			//control de autorizacion del paciente
			else if (ParametrosConfiguracion.autorizacion.trim().toUpperCase().compareTo("S")==0)
			{
				// paciente is non-null here because the first branch already handled the not-found
				// case.
				paciente.setNombre(obtenerNombreAsegurado(codCliente, medico));				
				// A null LPD_AUT, or any value other than an exact "S", gives "N"; the comparison
				// is case-sensitive, so "s" also maps to "N".
				if (autorizado==null)
				{
					paciente.setAutorizado("N");	
				}
				else if (autorizado.compareTo("S")==0)
				{
					paciente.setAutorizado(autorizado);
				}
				else
				{
					paciente.setAutorizado("N");
				}
				
				retorno = paciente;
			}
			else  {
				
				// With authorization control off, every found patient is marked as authorized with
				// "S".
				paciente.setNombre(obtenerNombreAsegurado(codCliente, medico));
				paciente.setAutorizado("S");
				retorno = paciente;
			}
			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			// paciente may be null here when a card-state constant is being returned, and the
			// string concatenation then prints "null".
			LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionado el paciente "+paciente+" de la tabla ttbenefi ("+sqlSelect+")");
			return retorno;
	
		}
		catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - Error en la selección de paciente: "+sqle+" ("+sqlSelect+")");
			// The SQL detail reaches only the log; callers receive a bare ExcepcionIxsano.
			throw new ExcepcionIxsano();
		}
	}	
	
	
	/**
	 * Selección de los datos del paciente en las tablas ttbenefi y ttclient
	 * con colectivo poliza y orden. comprobando que la fecha de baja sea nula o superior a hoy.
	 * @param tarjeta Tarjeta del paciente.
	 * @return Datos del paciente, o el estado de la tarjeta si está de baja, caducada o en suspenso.
	 * @throws ExcepcionIxsano
	 */
	public Object seleccionarColPolOrd (Tarjeta tarjeta, int medico) throws ExcepcionIxsano
	{
		Object retorno = null;
		// Created up front and never null, so "not found" is tracked with encontrado instead of a
		// null check.
		Paciente paciente =  new Paciente();
		StringBuffer sqlSelect = new StringBuffer();
		boolean encontrado = false;
		
		try
		{
			sqlSelect.append("SELECT ttbenefi.TARJETA");
			sqlSelect.append(", ttbenefi.CLIENTE");
			sqlSelect.append(", ttbenefi.FECHA_BAJA");
			sqlSelect.append(", ttbenefi.LPD_AUT");
			sqlSelect.append(", ttbenefi.ENTIDAD");
			sqlSelect.append(", ttclient.SEXO");
			sqlSelect.append(", ttclient.FECHA_NACIMIENTO");
			sqlSelect.append(" FROM ttbenefi, ttclient");
			sqlSelect.append(" WHERE COLECTIVO = ? AND");
			sqlSelect.append(" POLIZA = ? AND");
			sqlSelect.append(" ORDEN = ? AND");
			sqlSelect.append(" ttbenefi.cliente = ttclient.cliente");
			sqlSelect.append(" and (ttbenefi.fecha_baja is null or ttbenefi.fecha_baja > sysdate) ");
			
			Connection conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			
			// Binds collective, policy (as a double) and beneficiary order; unlike the second
			// query, no entity is part of this filter.
			Object[] aCondiciones = new Object[3];
			aCondiciones[0] = tarjeta.getColectivo();
			aCondiciones[1] = (double)tarjeta.getPoliza();
			aCondiciones[2] = tarjeta.getBeneficiario();
			
			int numTarjeta = 0;
			int codCliente = 0;
			Date fecBaja = null;
			String autorizado ="" ;
			String sexo= "";
			
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			
			while (rs.next())
			{
				paciente = new Paciente();
				tarjeta.setEntidadIMQ(rs.getInt("ENTIDAD"));
				paciente.setTarjeta(tarjeta);
				numTarjeta = rs.getInt("TARJETA");
				codCliente = rs.getInt("CLIENTE");
				fecBaja = rs.getDate("FECHA_BAJA");
				autorizado  = rs.getString("LPD_AUT");
				sexo = rs.getString("SEXO");
				paciente.setSexo(sexo);
				// A missing birth date yields a fixed age of 99 in place of a computed one.
				if(rs.getDate("FECHA_NACIMIENTO")==null) paciente.setEdad(99);
				else paciente.setEdad(Utilidades.calcularEdad(rs.getDate("FECHA_NACIMIENTO"), Calendar.getInstance().getTime()));
				
				// Set on any matching row; together with fecBaja it drives the branch below.
				encontrado = true;
			}
			
			rs.close();
			Calendar calendario = Calendar.getInstance();
			
			// Si la fecha de baja está informada (es anterior a la fecha actual) o no se ha encontrado el paciente
			if(((fecBaja!=null)&&(calendario.getTime().after(fecBaja)))||(fecBaja==null && !encontrado))
			{
				// With no matching row, fecBaja is still null, so the second clause of the
				// condition above reduces to !encontrado; a found row with an empty withdrawal
				// date moves on to the debt check.
				StringBuffer sqlSelect2 = new StringBuffer();
				sqlSelect2.append("SELECT TARJETA");
				sqlSelect2.append(", CLIENTE");
				sqlSelect2.append(", FECHA_BAJA");
				sqlSelect2.append(", LPD_AUT");
				sqlSelect2.append(" FROM ttbenefi");
				sqlSelect2.append(" WHERE COLECTIVO = ?");
				sqlSelect2.append(" AND POLIZA = ?");
				sqlSelect2.append(" AND ORDEN = ?");
				sqlSelect2.append(" AND ENTIDAD = ?");
				sqlSelect2.append(" AND (fecha_baja is null or fecha_baja > sysdate) ");
				
				Object[] bCondiciones = new Object[4];
				bCondiciones[0] = tarjeta.getColectivo();
				bCondiciones[1] = (double)tarjeta.getPoliza();
				bCondiciones[2] = tarjeta.getBeneficiario();
				bCondiciones[3] = tarjeta.getEntidadIMQ();
				
				int numTarjeta2 = 0;
				// Uses its own ResultSet variable, leaving rs from the first query closed and
				// untouched.
				ResultSet rs2 = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect2.toString(), bCondiciones);
				
				while (rs2.next())
				{
					numTarjeta2 = rs2.getInt("TARJETA");
				}
				
				rs2.close();
				
				// Si el beneficiario tiene otra tarjeta vigente, ésta está caducada
				if(numTarjeta2 != 0)
				{
					retorno = TARJETA_CADUCADA;
				}
				else
				{
					retorno = TARJETA_BAJA;
				}
				
			}
			else if(clienteConMorosidad(tarjeta.getColectivo(), tarjeta.getPoliza(), medico))
			{
				retorno = TARJETA_SUSPENSO;
			}
			//control de autorizacion del paciente
			else if (ParametrosConfiguracion.autorizacion.trim().toUpperCase().compareTo("S")==0)
			{
				paciente.setNombre(obtenerNombreAsegurado(codCliente, medico));
				
				if (autorizado==null)
				{
					paciente.setAutorizado("N");
				}
				else if (autorizado.compareTo("S")==0)
				{
					paciente.setAutorizado(autorizado);
				}
				else
				{
					paciente.setAutorizado("N");
				}
				
				retorno = paciente;
			}
			else  {
				paciente.setNombre(obtenerNombreAsegurado(codCliente, medico));
				paciente.setAutorizado("S");
				retorno = paciente;
			}
			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionado el paciente "+paciente.getNombre()+" de la tabla ttbenefi ("+sqlSelect.toString()+")");
			return retorno;
		}
		catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - Error en la selección de paciente: "+sqle+" ("+sqlSelect+")");
			throw new ExcepcionIxsano();
		}
	}
	
	
	/**
	 * Obtiene datos de Morosidad de TARECOFI, TTCOLECT
	 *@param colectivo
	 *@param poliza
	 *@param medico
	 **/
	private boolean clienteConMorosidad(long colectivo, double poliza, int medico) throws ExcepcionIxsano{
		
		// Returns true when the last PENDIENTE read is zero or more. For example, no row leaves
		// importe at -1.0 and gives false, while a row with PENDIENTE 0.0 gives true. JDBC
		// getDouble reads SQL NULL as 0.0, so a NULL amount also gives true.
		StringBuffer sqlSelect = new StringBuffer();
		boolean retorno;
		
		try{

			sqlSelect.append("SELECT PENDIENTE");
			sqlSelect.append(" FROM TARECOFI, TTCOLECT");
			sqlSelect.append(" WHERE COLEC = ?");
			sqlSelect.append(" AND POLIZA = ?");
			sqlSelect.append(" AND TARECOFI.ENTIDAD = TTCOLECT.ENTIDAD");
			sqlSelect.append(" AND TARECOFI.COLEC = TTCOLECT.COLECTIVO");
			// Collectives whose COPAGO is 3 are excluded, so they never count as having debt.
			sqlSelect.append(" AND COPAGO <> 3");
			
			Connection conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			Object[] aCondiciones=new Object[2];
			aCondiciones[0]=colectivo;
			aCondiciones[1]=poliza;
			
			// -1.0 is the "no row" sentinel that the >= 0.0 test below relies on.
			double importe=-1.0;
			ResultSet rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect.toString(),aCondiciones);
			
			while (rs.next())
			{
				importe = rs.getDouble("PENDIENTE");
			}
			
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			if (importe>=0.0)
				retorno = true;
			else       
				retorno=false;
			
			LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionado la morosidad del cliente: "+importe+" de la tabla TARECOFI ("+sqlSelect+")");
			return retorno;
		}
		
		catch(SQLException sqle)
		{
			retorno = false;
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - Error en la selección de morosidad del cliente: "+sqle+" ("+sqlSelect+")");
			throw new ExcepcionIxsano();
		}
		
	}
	
	
	
	/**
	 * Finds the client codes for a collective, policy, entity and order in TTBENEFI and resolves
	 * each one through the private overload, keeping the last name found. It returns "" when
	 * nothing matches or when any exception occurs; errors are logged or printed and never thrown.
	 * The finally block hands back rs and the connection through liberar, with rs still null if
	 * the failure came before the query ran.
	 */
	public String obtenerNombreAsegurado(Tarjeta tarj, int medico)
	{
		
		String resul = "";
		StringBuffer sqlSelect = new StringBuffer();
		Connection conexion = null;
		ResultSet rs = null;
		try
		{
			sqlSelect.append("SELECT CLIENTE FROM TTBENEFI WHERE COLECTIVO=? AND POLIZA=? AND ENTIDAD=? AND ORDEN = ?");
			conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			Object[] aCondiciones = new Object[4];
			aCondiciones[0] = tarj.getColectivo();
			aCondiciones[1] = tarj.getPoliza();
			aCondiciones[2] = tarj.getEntidadIMQ();
			aCondiciones[3] = tarj.getBeneficiario();
			
			rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			while (rs.next())
			{
				// Each row triggers a separate name query that takes its own connection from the
				// data store.
				resul=obtenerNombreAsegurado(rs.getInt("CLIENTE"), medico);
			}
			
			LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionado el cliente: "+resul+" de la tabla TTBENEFI ("+sqlSelect+")");
			return resul;
		} catch (ExcepcionIxsano e) { e.printStackTrace();
		}
		
		catch(Exception e)
		{
			LogIxsano.logger.log(NivelLog.ERROR, medico+" - PersistenciaPaciente - obtenerNombreAsegurado(Tarjeta) - Excepcion "+e.toString());
		}
		finally
		{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
		return resul;
	}
	
	
	
	/**
	 * Obtiene datos del nombre del asegurado
	 *@param int codCliente
	 *@return String nombre
	 *@throws ExcepcionIxsano
	 **/
	private String obtenerNombreAsegurado (int codCliente, int medico) throws ExcepcionIxsano
	{
		// Builds the display name from ttclient. If APELLIDOS already contains the trimmed NOMBRE,
		// APELLIDOS is used alone; otherwise the result is NOMBRE, a space, then APELLIDOS. For
		// example, NOMBRE "A " with APELLIDOS "B A" gives "B A", while NOMBRE "A" with APELLIDOS
		// "B" gives "A B". No matching row returns "".
		String nombre = "";
		StringBuffer sqlSelect = new StringBuffer();
		try
		{
			
			sqlSelect.append("SELECT NOMBRE");
			sqlSelect.append(", APELLIDOS");
			sqlSelect.append(" FROM ttclient");
			sqlSelect.append(" WHERE CLIENTE = ?");
			
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			Object[] aCondiciones = new Object[1];
			aCondiciones[0] = codCliente;
			
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			
			while (rs.next())
			{
				// A null NOMBRE or APELLIDOS column raises a NullPointerException here, which is
				// not among the exceptions caught below.
				if (rs.getString("APELLIDOS").contains(rs.getString("NOMBRE").trim()))
				{
					nombre= rs.getString("APELLIDOS");
				}
				else
				{
					nombre= rs.getString("NOMBRE")+" "+rs.getString("APELLIDOS");
				}	
				
			}
			
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionado el cliente: "+nombre+" de la tabla ttclient ("+sqlSelect+")");
			return nombre;
			
		}
		catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - Error en la selección del cliente: "+sqle+" ("+sqlSelect+")");
			throw new ExcepcionIxsano();
		}
	}
	
	
	/**
	 * Ya no actualiza ttbenefi (es vista materializada); solo registra el aviso.
	 * @param tarjeta Tarjeta del paciente.
	 * @return Siempre true.
	 * @throws ExcepcionIxsano
	 */
	public boolean firmarAutorizacion(Tarjeta tarjeta, int medico) throws ExcepcionIxsano
	{
		boolean resultado = true;
		
		LogIxsano.logger.log(NivelLog.INFO, medico+" - Ya no se actualiza ttbenefi por que es vista materializada ");
		
		return resultado;
	}
	
	
	/**
	 * Indica si el cliente es compatible; siempre devuelve false.
	 */
	public boolean clienteCompatible(int medico)
	{
		return false;
	}

	/**
	 * Returns the birth date of the client behind a current card. The default date is kept when no
	 * row, or only rows with a null date, are found, and also when the data store raises
	 * ExcepcionIxsano, which is logged instead of thrown.
	 */
	public Calendar obtenerFechaNacimiento(Tarjeta tarjeta, int medico)
	{
		Calendar fecnac = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so these three calls set the default to 1 February 1900;
		// the time-of-day fields keep their current values.
		fecnac.set(Calendar.DATE, 1);
		fecnac.set(Calendar.MONTH,1);
		fecnac.set(Calendar.YEAR, 1900);
		try{
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			StringBuffer sqlSelect = new StringBuffer();
			
			sqlSelect.append("Select fecha_nacimiento ");
			sqlSelect.append("from ttbenefi, ttclient ");
			sqlSelect.append("where ttclient.cliente = ttbenefi.cliente ");
			sqlSelect.append(" and (ttbenefi.fecha_baja is null or ttbenefi.fecha_baja > sysdate) ");
			
			
			Object[] aCondiciones = new Object[1];
			
            // A card number of 0 switches the key to the chip-card string from
            // getTarjetaDesplazado, trimmed on both the column and the bound value.
            if(tarjeta.getTarjeta()==0)
		    {
		    	sqlSelect.append("and trim(ttbenefi.tarjeta_chipcard) = trim(?)");
		    	aCondiciones[0]=new String(tarjeta.getTarjetaDesplazado());		        		        	
		    }
		    else
		    {
		        sqlSelect.append("and ttbenefi.tarjeta = ?");
		        aCondiciones[0] = tarjeta.getTarjeta();		        	
		    }
		    		    		    
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
			try {
						
				while (rs.next()){
					// Null dates are skipped, so a later row without a date cannot overwrite a
					// date already read.
					if (rs.getDate("fecha_nacimiento") != null)
					     fecnac.setTime(rs.getDate("fecha_nacimiento"));
				}
				rs.close();
				LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionada la fecha de nacimiento: "+fecnac+"  del cliente: "+tarjeta.getTarjetaDesplazado()+"/"+tarjeta.getTarjeta()+ "de la tabla ttbenefi ("+sqlSelect+")");
			}
			catch (SQLException e) {
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			}
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
	
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - Error al obtener la fecha de nacimiento de la tarjeta: "+tarjeta);
		}
		
		return fecnac;

	}
	
	/**
	 * Returns the last NIF read for a current card, or "" when nothing matches. An SQLException
	 * while reading is only logged and leaves nif as read so far, while failures to connect or run
	 * the query propagate as ExcepcionIxsano.
	 */
	public String obtenerNIF(Tarjeta tarjeta, int medico) throws ExcepcionIxsano{
		String nif = "";
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("Select nif ");
		sqlSelect.append("from ttbenefi, ttclient ");
		sqlSelect.append("where ttclient.cliente = ttbenefi.cliente ");
		sqlSelect.append(" and (ttbenefi.fecha_baja is null or ttbenefi.fecha_baja > sysdate) ");

		Object[] aCondiciones = new Object[1];
		// Same key choice as obtenerFechaNacimiento: card number 0 means the lookup goes by the
		// trimmed chip-card string.
		if(tarjeta.getTarjeta()==0)
        {
        	sqlSelect.append("and trim(ttbenefi.tarjeta_chipcard) = trim(?)");
        	aCondiciones[0]=new String(tarjeta.getTarjetaDesplazado());		        		        	
        }
        else
        {
            sqlSelect.append("and ttbenefi.tarjeta = ?");
            aCondiciones[0] = tarjeta.getTarjeta();		        	
        }
		
		
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
		try {
			
			while (rs.next()){
				nif = rs.getString("nif");
			}
			rs.close();
			LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Seleccionado el nif: "+nif+"del cliente: "+tarjeta.getTarjeta()+" de la tabla ttclient ("+sqlSelect+")");
		} catch (SQLException e) {
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - ERROR. "+e.toString());
		}
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		return nif;
	}
	
	/**
	 * Obtiene direccion del paciente con tarjeta física
	 *@param tarjeta
	 *@param medico
	 *@return direccion
	 *@throws ExcepcionIxsano
	 **/
	
	public String obtenerDomicilio(Tarjeta tarjeta, int medico) throws ExcepcionIxsano{
		
		// Each row is formatted as DIRECCION, ", CP: ", CP, ". ", then POBLACION, all trimmed. For
		// example, D, C and P give "D, CP: C. P". The last row read wins, and no row returns "".
		String direccion = "";
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("select ttclient.CP, ttclient.DIRECCION, ttclient.POBLACION");
		sqlSelect.append(" from ttclient, ttbenefi");
		// Unlike the other card lookups, there is no withdrawal-date filter here, so withdrawn
		// cards still return an address.
		sqlSelect.append(" where ttbenefi.CLIENTE = ttclient.CLIENTE ");
		
		Object[] aCondiciones = new Object[1];
		if(tarjeta.getTarjeta()==0)
        {
			sqlSelect.append("and trim(ttbenefi.tarjeta_chipcard) = trim(?)");		        		        	
        	aCondiciones[0]=new String(tarjeta.getTarjetaDesplazado());		        		        	
        }
        else
        {
        	sqlSelect.append("and ttbenefi.tarjeta = ?");		        		        	
            aCondiciones[0] = tarjeta.getTarjeta();		        	
        }
		
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
		try {
			
			while (rs.next()){
				direccion = rs.getString("DIRECCION").trim() + ", " + "CP: "+ rs.getString("CP").trim()+". "+rs.getString("POBLACION").trim();
				LogIxsano.logger.log(NivelLog.DEBUG,medico+" - Obtenida dirección: "+direccion);
			}
			
			rs.close();
			
		} catch (SQLException e) {
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - ERROR. "+e.toString());
		}
		
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		
		return direccion;
	}
	
	/**
	 * Indica si el cliente de la tarjeta chip tiene algún colectivo vigente con contrato 723
	 *@param chipCard
	 *@param medico
	 *@return dental
	 *@throws ExcepcionIxsano
	 **/
	public boolean tieneDental(String chipCard, int medico) throws ExcepcionIxsano{
			
		// True when any current beneficiary row in a contract-723 collective belongs to a client
		// who owns the given chip card, which covers every collective that client is in, not only
		// the one on the card.
		boolean dental = false;
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		StringBuffer sqlSelect = new StringBuffer();
			sqlSelect.append("Select ttbenefi.COLECTIVO ");
			sqlSelect.append("from ttbenefi, TTCOLECT ");
			sqlSelect.append("where ttbenefi.cliente in (select cliente from ttbenefi where tarjeta_chipcard = ?) ");
			sqlSelect.append(" AND TTCOLECT.COLECTIVO = TTBENEFI.COLECTIVO ");
			sqlSelect.append(" AND TTCOLECT.CONTRATO = 723 ");
			sqlSelect.append("  and (TTBENEFI.FECHA_BAJA > sysdate OR TTBENEFI.FECHA_BAJA IS NULL)");
			Object[] aCondiciones = new Object[1];
			// String.valueOf turns a null chipCard into the text "null", so the query runs and
			// simply matches no card.
			aCondiciones[0] = String.valueOf(chipCard);
			ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
		try {
			// Only the existence of a first row matters; the returned COLECTIVO value is never
			// read.
			if (rs.next()){
					dental = true;
				}
			rs.close();
		} catch (SQLException e) {
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - ERROR. "+e.toString());
		}
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		return dental;
	}
	
	
	
	/**
	 * Indica si el colectivo tiene algún beneficiario vigente con contrato distinto de 723
	 *@param entidad
	 *@param colectivo
	 *@param medico
	 *@return boolean salud
	 *@throws ExcepcionIxsano
	 **/
	public boolean tieneSalud(int entidad, long colectivo, int medico) throws ExcepcionIxsano{
		// True when the given entity and collective have at least one current beneficiary whose
		// collective contract is anything other than 723; an SQLException while reading is logged
		// and leaves the result false.
		boolean salud = false;
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		StringBuffer sqlSelect = new StringBuffer();
		sqlSelect.append("Select ttcolect.CONTRATO ");
		sqlSelect.append("from ttbenefi, TTCOLECT ");
		sqlSelect.append(" WHERE TTCOLECT.ENTIDAD = ? ");
		sqlSelect.append(" AND TTCOLECT.COLECTIVO = ? ");
		sqlSelect.append(" AND TTCOLECT.COLECTIVO = TTBENEFI.COLECTIVO ");
		sqlSelect.append(" AND TTCOLECT.ENTIDAD = TTBENEFI.ENTIDAD ");
		sqlSelect.append(" AND TTCOLECT.CONTRATO <> 723 ");
		sqlSelect.append("  and (TTBENEFI.FECHA_BAJA > sysdate OR TTBENEFI.FECHA_BAJA IS NULL)");

		Object[] aCondiciones = new Object[2];
        aCondiciones[0] = entidad;		        		        	
        aCondiciones[1] = colectivo;		        		        	
        
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
		try {
			if (rs.next()){
				salud = true;
			}
			rs.close();
		} catch (SQLException e) {
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.ERROR,medico+" - ERROR. "+e.toString());
		}
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		return salud;
	}

	
}
