package com.ixsano.control;

import com.ixsano.data.Paciente;
import com.ixsano.data.Tapresca;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.DES;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
* La clase PersistenciaTapresca es la encargada de realizar las operaciones
* de mantenimiento de la tabla <i>tapresca_ixsano</i> en la base de datos
*/
public class PersistenciaTapresca {
	/** Objeto que se utilizará para realizar la paginación de los datos recuperados */
	private Paginacion objPaginacion=new Paginacion();

	/**
	* Devuelve el objeto para realizar la paginación
	* @return Objeto para realizar la paginación de los datos.
	*/
	public Paginacion getPaginacion() {
		return objPaginacion;
	}
	
	/**
	* Método para obtener los actos de una prescripción.
	* @param autorizacion Autorización de la prescripción
	* @param colectivo Colectivo de la tarjeta
	* @param poliza Número de la tarjeta
	* @param beneficiario Beneficiario de la tarjeta
	* @param pagina Página que se quiere obtener de la paginación
	* @return Vector de Tapresca con los datos de los actos obtenidos.
	* @throws ExcepcionIxsano
	*/
	public Vector obtenerActosPrescripcionAnalisis(long autorizacion, long colectivo, double poliza, int beneficiario,int pagina) throws ExcepcionIxsano {
		int elementosPaginacion=1;
		Vector vResultado=new Vector();
		Tapresca tapresca_ixsano=null;
		StringBuffer strSql=new StringBuffer();
		Object[] aCondiciones=null;
		Connection conexion=null;
		ResultSet rs=null;
		try {
			strSql.append("SELECT tapresca_ixsano.ACTO");
			strSql.append(" FROM tapresca_ixsano");
			strSql.append(" WHERE tapresca_ixsano.AUTORIZACION=?");
			strSql.append(" AND tapresca_ixsano.COLEC=?");
			strSql.append(" AND tapresca_ixsano.POLIZA=?");
			strSql.append(" AND tapresca_ixsano.ORDEN=?");
			aCondiciones=new Object[4];
			aCondiciones[0]=new Long(autorizacion);
			aCondiciones[1]=new Long(colectivo);
			aCondiciones[2]=new Double(poliza);
			aCondiciones[3]=new Integer(beneficiario);
			conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
			
			objPaginacion.inicializarPaginacion(rs);
			
			if (objPaginacion.getNumeroRegistrosTotales()!=0) {
				objPaginacion.realizarPaginacion(rs,pagina);
				while (rs.next() && elementosPaginacion<=Paginacion.getFilasPorPagina()) {
					tapresca_ixsano=new Tapresca();
					tapresca_ixsano.setActo(rs.getInt("ACTO"));					
					vResultado.addElement(tapresca_ixsano);
					//Con la página 0 se recuperan todos los registros; en otro caso sólo las filas de una página
					if (pagina!=0) elementosPaginacion++;
				}
			}			
			rs.close();
			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			rs=null;
			conexion=null;
			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla tapresca_ixsano ("+strSql.toString()+")");
			return vResultado;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}

	/**
	* Inserta la prescripcion con los datos recibidos.
	* @param sqlSelect SQL necesario para <b>insertar</b> la prescripcion
	* @param aValores Valores que va a tener la prescripcion
	* @return <b>true</b> si se ha realizado la inserción correctamente, <b>false</b> en otro caso
	*/
	public boolean insertarPrescripcion(String sqlSelect, Object[] aValores) throws ExcepcionIxsano {
		boolean resultado=false;
		try {
			resultado=ParametrosConfiguracion.dataStore.insertar(sqlSelect ,aValores);
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		}
		return resultado;
	}
	
	/**
	* Inserta la prescripcion con los datos recibidos.
	* @param sqlSelect SQL necesario para <b>insertar</b> la prescripcion
	* @param aValores Valores que va a tener la prescripcion
	* @param conexion Conexión utilizada para insertar el registro
	* @return <b>true</b> si se ha realizado la inserción correctamente, <b>false</b> en otro caso
	*/
	public boolean insertarPrescripcion(String sqlSelect, Object[] aValores,Connection conexion) throws ExcepcionIxsano {
		boolean resultado=false;
		try {
			resultado=ParametrosConfiguracion.dataStore.insertar(sqlSelect ,aValores,conexion);
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		}
		return resultado;
	}

	/**
	* Modifica la prescripcion con los datos recibidos.
	* @param sqlSelect SQL necesario para <b>modificar</b> la prescripcion
	* @param aValores Valores que van a tener la prescripcion
	* @param aCondiciones Valores que deben cumplir los registros a modificar cuyos datos sean los mismos
	* que la prescripcion
	* @param conexion Conexión con la base de datos
	* @return <b>true</b> si se ha realizado la modificación correctamente, <b>false</b> en otro caso
	*/
	public boolean modificarPrescripcion(String sqlSelect, Object[] aValores, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano {
		boolean resultado=false;
		try {
			resultado=ParametrosConfiguracion.dataStore.actualizar(sqlSelect,aValores,aCondiciones,conexion);
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificacion de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		}
		return resultado;
	}

	/**
	* Elimina la prescripcion con los datos recibidos.
	* @param sqlSelect SQL necesario para <b>eliminar</b> la prescripcion
	* @param aCondiciones Valores que deben cumplir los registros a eliminar cuyos datos sean los mismos
	* que la prescripcion
	* @param conexion Conexión con la base de datos
	* @return <b>true</b> si se ha realizado la eliminación correctamente, <b>false</b> en otro caso
	*/
	public boolean eliminarPrescripcion(String sqlSelect, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano {
		boolean resultado=false;
		try {
			resultado=ParametrosConfiguracion.dataStore.borrar(sqlSelect,aCondiciones,conexion);
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminación de tapresca_ixsano: " + sqle + " (" + sqlSelect + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminación de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminación de tapresca_ixsano: " + sqle + " (" + sqlSelect+ ")");
		}
		return resultado;
	}


	/**
	* Método para obtener las peticiones analíticas de un paciente por parte de un médico.
	* @param medico Médico que ha prescrito la peticion analítica
	* @param colectivo Colectivo de la tarjeta
	* @param poliza Número de la tarjeta
	* @param orden Beneficiario de la tarjeta
	* @param pagina Página que se quiere obtener de la paginación
	* @return Vector con las Autorizaciones encontradas
	* @throws ExcepcionIxsano
	*/
	public Vector obtenerPeticiones(int medico, int colectivo, long poliza, int orden, int pagina) throws ExcepcionIxsano {
		int elementosPaginacion=1;
		// Variable donde guardamos los id's recuperados
		Vector autorizaciones = new Vector();
		// Sentencia SQL
		String sqlSelect = new String();
		// Objeto de tipo beneficiario que nos permite obtener la tarjeta
		PersistenciaTabenefi per = new PersistenciaTabenefi();
		// Tarjeta del paciente
		String tarjeta = "";
		String tarjetaChipcard = "";
		Connection conexion=null;
		ResultSet rs=null;
		//obteneos la tarjeta en el formato de la entidad
		tarjeta = per.obtenerTarjeta(colectivo,poliza,orden);
		//obteneos la tarjeta en el formato de la chipcard
		tarjetaChipcard = per.obtenerTarjetaChipcard(colectivo,poliza,orden);

		try{
			//Se busca por tarjeta, no por colectivo, poliza y orden
			if (tarjeta.compareTo("")==0 || tarjeta.compareTo("0")==0){
				if (medico==0){
					sqlSelect = "select distinct(autorizacion) from tapresca_ixsano where tarjeta = " + tarjetaChipcard;
				}else{
					sqlSelect = "select distinct(autorizacion) from tapresca_ixsano where prescriptor = " + medico + " and tarjeta = " + tarjetaChipcard;
				}
				
			}else{
				if (medico==0){
					sqlSelect = "select distinct(autorizacion) from tapresca_ixsano where tarjeta = " + tarjeta;
				}else sqlSelect = "select distinct(autorizacion) from tapresca_ixsano where prescriptor = " + medico + " and tarjeta = " + tarjeta;					
			}
			//Conexión para seleccionar 
			conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			//Realizamos la selección
			rs= ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString());
			objPaginacion.inicializarPaginacion(rs);
			if (objPaginacion.getNumeroRegistrosTotales()!=0) {
				objPaginacion.realizarPaginacion(rs,pagina);
				// Recorremos todas los elementos para guardarlos en el vector					
				while (rs.next() && elementosPaginacion<=Paginacion.getFilasPorPagina()){
					// Identificador de la autorizacion
					int autorizacion = rs.getInt("AUTORIZACION");
					// Guardamos los datos en el vector de autorizaciones
					autorizaciones.addElement(autorizacion);
					//Con la página 0 se recuperan todos los registros; en otro caso sólo las filas de una página
					if (pagina!=0) elementosPaginacion++;
				}				
			}
			
			// Liberamos la consulta
			rs.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			rs=null;
			conexion=null;
		}catch(ExcepcionIxsano e){
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la peticion del paciente: " + e.toString() + " (" + sqlSelect+  ")");
		}catch(SQLException e){
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de la peticion del paciente: " + e.toString() + " (" + sqlSelect+  ")");
		}finally{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return autorizaciones;
	}
	
	/**
	* Método para obtener si existe la autorización analítica.
	* @param autorizacion Número de la autorización
	* @return True -> La peticion existe	 False -> La peticion no existe
	*/
	public boolean existePeticion(long autorizacion) {
		boolean resultado=false;
		StringBuffer strSql=new StringBuffer();
		Object[] aCondiciones=null;
		Connection conexion=null;
		ResultSet rs=null;
		try {
			strSql.append("SELECT *");
			strSql.append(" FROM tapresca_ixsano");
			strSql.append(" WHERE tapresca_ixsano.AUTORIZACION=?");
			aCondiciones=new Object[1];
			aCondiciones[0]=new Long(autorizacion);
			conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
			// Si hay elementos la peticion existe
			if (rs.next()) {
				resultado=true;
			}						
			rs.close();			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionada la petición analítica "+autorizacion+" de la tabla tapresca_ixsano ("+strSql.toString()+")");			
			rs=null;
			conexion=null;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		return resultado;
	}
	
	/**
	* Función que permite la salida del listado de las peticiones analíticas de un paciente
	* @param medico médico prescriptor de las peticiones
	* @param pac Paciente
	* @param intPagina Página que se quiere obtener de la paginación
	* @param tipo_peticion Tipo de petición analítica
	* @return Vector de Tapresca con los datos de peticiones analíticas de un paciente
	* @throws SQLException
	*/
	public Vector listado_peticiones_por_paciente (int medico,Paciente pac,int intPagina, int tipo_peticion) throws SQLException{
		int elementosPaginacion=1;
		Vector resul = new Vector();
		Tapresca tapresca = null;
		String consulta ="";
		Object[] aCondiciones=null;
		String tarDespla = "";
		String tarjeta = "";
		String strMedico = medico + "";
		Connection conexion=null;
		ResultSet rs=null;
				
		//Si el paciente no tiene entidad de desplazado se le asigna la entidad de la chipcard
			if(pac.getDesplazado()==null)
				pac.setDesplazado(pac.getTarjeta().getEntidadChipcard());
				
				tarjeta=Integer.valueOf(pac.getTarjeta().getTarjeta()).toString();
				tarDespla=new String(pac.getTarjeta().getTarjetaDesplazado());

				//Si tenemos guardadas dos formatos de tarjeta para el mismo paciente
				if (tarjeta != null & tarjeta.compareTo("")!=0){
					if (tarDespla != null & tarDespla.compareTo("")!=0){ 
						consulta = "SELECT DISTINCT(AUTORIZACION), ESPECIALIDAD, FECHA, TEXTO FROM TAPRESCA_IXSANO WHERE (TARJETA = ? OR TARJETA = ?) AND PRESCRIPTOR = '"+medico+"' "
						+ "AND TIPO_PETICION = '"+tipo_peticion+"' ORDER BY AUTORIZACION DESC";
						aCondiciones=new Object[]{tarjeta, tarDespla};
					}else{
						consulta = "SELECT AUTORIZACION, ESPECIALIDAD, FECHA, TEXTO FROM TAPRESCA_IXSANO WHERE TARJETA = ? AND PRESCRIPTOR = '"+medico+"' " 
						+ "AND TIPO_PETICION = '"+tipo_peticion+"' ORDER BY AUTORIZACION DESC";
						aCondiciones=new Object[]{tarjeta};
					}
				}else{
					consulta = "SELECT AUTORIZACION, ESPECIALIDAD, FECHA, TEXTO FROM TAPRESCA_IXSANO WHERE TARJETA = ? AND PRESCRIPTOR = '"+medico+"' " 
					+ "AND TIPO_PETICION = '"+tipo_peticion+"' ORDER BY AUTORIZACION DESC";
					aCondiciones=new Object[]{tarDespla};
				}

	  	
			try{
	  		// Conexión que utilizamos para realizar la selección
	  		conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
	  		// Ejecutamos la sentencia
	  		rs= ParametrosConfiguracion.dataStore.seleccionar (conexion,consulta,aCondiciones);
	  			
	  		objPaginacion.inicializarPaginacion(rs);
			
			if (objPaginacion.getNumeroRegistrosTotales()!=0) 
			{
	  			objPaginacion.realizarPaginacion(rs,intPagina);
				while(rs.next() && elementosPaginacion<=Paginacion.getFilasPorPagina()){

					DES encrypter = new DES(strMedico);
					// Encriptamos la autorizacion con el código del médico
					String auto = rs.getString("AUTORIZACION");
					String autoEncriptada = encrypter.encrypt(auto);

	  				tapresca=new Tapresca();
	  				tapresca.setTexto(rs.getString("TEXTO")); // texto tipo peticion
	  				tapresca.setFecha(rs.getDate("FECHA"));	// fecha peticion					
	  				tapresca.setAutorizacion(rs.getLong("AUTORIZACION")); // autorizacion
	  				tapresca.setAutorizacionEncriptada(autoEncriptada);
	  				tapresca.setEspecialidad(rs.getInt("ESPECIALIDAD"));
	  				
	  				resul.addElement(tapresca);
	  				//Con la página 0 se recuperan todos los registros; en otro caso sólo las filas de una página
					if (intPagina!=0) elementosPaginacion++;
	  			}
			}
	  			
	  		rs.close();
	  		// liberamos la conexion
	  		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
	  		rs=null;
	  		conexion=null;
	  		LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+resul.size()+" registros de tapresca_ixsano ("+consulta+")");
		}catch(ExcepcionIxsano e){
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de Tapresca_ixsano (listado_peticiones_por_paciente): " + e + " (" + consulta + ")");
			throw new SQLException(e.getMessage());
		}finally{
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}

	  	return resul;
	}
	
	/**
	* Método para obtener las especialidades y textos de las peticiones de una autorización.
	* @param autorizacion Autorización de la prescripción
	* @return Vector de Tapresca con la especialidad y el texto de cada petición.
	* @throws ExcepcionIxsano
	*/
	public Vector obtenerEspecialidadOtrasPeticiones(long autorizacion) throws ExcepcionIxsano {		
		int elementosPaginacion=1;
		Vector vResultado=new Vector();
		Tapresca tapresca_ixsano=null;
		StringBuffer strSql=new StringBuffer();
		Object[] aCondiciones=null;
		Connection conexion=null;
		ResultSet rs=null;
		try {
			strSql.append("SELECT tapresca_ixsano.ESPECIALIDAD,tapresca_ixsano.TEXTO");
			strSql.append(" FROM tapresca_ixsano");
			strSql.append(" WHERE tapresca_ixsano.AUTORIZACION=?");
			aCondiciones=new Object[1];
			aCondiciones[0]=new Long(autorizacion);
			conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
						
			while (rs.next()) {
				tapresca_ixsano=new Tapresca();
				tapresca_ixsano.setEspecialidad(rs.getInt("ESPECIALIDAD"));
				tapresca_ixsano.setTexto(rs.getString("TEXTO"));
				
				vResultado.addElement(tapresca_ixsano);
			}			
						
			rs.close();
			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			rs=null;
			conexion=null;
			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla tapresca_ixsano ("+strSql.toString()+")");
			return vResultado;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}
	
	/**
	* Método para obtener los actos, especialidades y textos de una autorización.
	* @param autorizacion Autorización de la prescripción
	* @return Vector de Tapresca con el acto, la especialidad y el texto de cada registro.
	* @throws ExcepcionIxsano
	*/
	public Vector obtenerDatosAutorizacion(long autorizacion) throws ExcepcionIxsano {		
		int elementosPaginacion=1;
		Vector vResultado=new Vector();
		Tapresca tapresca_ixsano=null;
		StringBuffer strSql=new StringBuffer();
		Object[] aCondiciones=null;
		Connection conexion=null;
		ResultSet rs=null;
		try {
			strSql.append("SELECT tapresca_ixsano.ACTO,tapresca_ixsano.ESPECIALIDAD,tapresca_ixsano.TEXTO");
			strSql.append(" FROM tapresca_ixsano");
			strSql.append(" WHERE tapresca_ixsano.AUTORIZACION=?");
			aCondiciones=new Object[1];
			aCondiciones[0]=new Long(autorizacion);
			conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
						
			while (rs.next()) {
				tapresca_ixsano=new Tapresca();
				tapresca_ixsano.setActo(rs.getInt("ACTO"));
				tapresca_ixsano.setEspecialidad(rs.getInt("ESPECIALIDAD"));
				tapresca_ixsano.setTexto(rs.getString("TEXTO"));
				
				vResultado.addElement(tapresca_ixsano);
			}			
						
			rs.close();
			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			rs=null;
			conexion=null;
			LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla tapresca_ixsano ("+strSql.toString()+")");
			return vResultado;
		} catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw sqle;
		} catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de tapresca_ixsano: " + sqle + " (" + strSql.toString() + ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		} finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}
}
