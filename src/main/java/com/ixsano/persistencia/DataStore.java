package com.ixsano.persistencia;

import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Each operation comes in two forms. One opens and releases its own connection through
 * obtenerConexion. The other uses a connection supplied by the caller and leaves it open, so
 * several statements can share one transaction. A null connection gives false, an empty Vector or
 * a null ResultSet instead of an exception.
 */
public class DataStore {
	/********************************************************************************
	******************** METODOS DE GESTION DE CONECTIVIDAD *************************
	*********************************************************************************/
	
	/**
	 * Devuelve la conexión con la BBDD; esta implementación devuelve null
	 * @return la Connection con la BBDD
	 * @throws ExcepcionIxsano
	 */
	public Connection obtenerConexion() throws ExcepcionIxsano {
		// This always returns null here, so the self-connecting methods always take their
		// no-connection branch. seleccionar returns an empty Vector, and insertar, actualizar and
		// borrar return false.
		return null;
	}
	
	
	
	/********************************************************************************
	******************** METODOS EN LOS QUE CONTROLAR TRANSACCIONES *****************
	*********************************************************************************/
	
	/**
	 * Inicia una transacción sobre la conexión desactivando el autocommit.
	 * @return la misma Connection con la transacción iniciada
	 */
	public Connection iniciarTransaccion(Connection conexion) throws ExcepcionIxsano {
		try {
			// With autocommit off, every statement run through the methods that take this
			// connection stays pending until confirmarTransaccion or deshacerTransaccion.
			conexion.setAutoCommit(false);
			return conexion;
		} catch (SQLException ex) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la creacion de la conexion transaccional: "+ex);
			// Only the SQLException message is passed on, so the SQLState and the cause are not
			// kept in ExcepcionIxsano.
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
	

	/**
	 * Confirma la transacción de la conexión indicada y restaura el autocommit.
	 * 
	 * @throws ExcepcionIxsano 
	 */
	public void confirmarTransaccion(Connection conexion) throws ExcepcionIxsano {
		try {
			conexion.commit();
			// Commit comes first. If it throws, autocommit is left false and the transaction stays
			// open on the connection.
			conexion.setAutoCommit(true);
		} catch (SQLException ex) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error en la confirmacion de la transaccion: "+ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
	
	/**
	 * Deshace la transacción de la conexión indicada y restaura el autocommit.
	 * 
	 * @throws ExcepcionIxsano 
	 */
	public void deshacerTransaccion(Connection conexion) throws ExcepcionIxsano {
		try {
			conexion.rollback ();
			// Autocommit is restored only after a successful rollback, so the connection can go
			// back to single-statement use.
			conexion.setAutoCommit(true);			
		} catch (SQLException ex) {
			LogIxsano.logger.log(NivelLog.ERROR,"Error al deshacer la transaccion: "+ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
	
	/********************************************************************************
	************ METODOS EN LOS QUE LA BASE DE DATOS GESTIONA SU AMBITO DE ACCION *********
	*********************************************************************************/
	
	/**
	 * Libera la conexión de obtenerConexion
	 * @param conexion
	 */
	
	public void liberarConexion(Connection conexion) throws ExcepcionIxsano {
		try 
	    {
	        // A failure while closing is only printed. Callers never get an ExcepcionIxsano from
	        // this method.
	        conexion.close();
	    } catch (SQLException e) {  e.printStackTrace(); }
	}

	/**
	 * Cierra el ResultSet y libera la conexión de obtenerConexion, los que no sean null. Un fallo
	 * al cerrar solo se registra, para no tapar el error que se esté tratando.
	 */
	public void liberar(ResultSet rs, Connection conexion) {
		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error al cerrar el ResultSet: " + e);
		}
		try {
			if (conexion != null)
				liberarConexion(conexion);
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error al liberar la conexion: " + e);
		}
	}
	
	private void cerrar(ResultSet rs, PreparedStatement ps) {
		try { if (rs != null) rs.close(); } catch (SQLException e) { }
		try { if (ps != null) ps.close(); } catch (SQLException e) { }
	}
	

	
	/**
	* Selecciona datos sin vincularse a ninguna transacción
	**/
	public Vector seleccionar(String sqlSelect) throws ExcepcionIxsano {
		Vector vResultado = new Vector();
		Connection conexion = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
     	try {
     		// A failure to obtain the connection is only logged. The method goes on and returns an
     		// empty Vector.
     		conexion = obtenerConexion();
     	} catch(ExcepcionIxsano e) {
     		LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn del Vector: "+e+"("+sqlSelect+")");
			}
			if( conexion != null )
				try {
					ps = conexion.prepareStatement (sqlSelect, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
					rs = ps.executeQuery();
					while( rs.next() ) {
						// Only the first column of each row is kept, read as a String. A query
						// with no rows gives an empty Vector.
						vResultado.addElement(rs.getString(1));
					}
					// The result set and statement are closed before the connection is released.
					// On failure the catch block closes them as well.
					rs.close();
					ps.close();
					liberarConexion(conexion);
					LogIxsano.logger.log(NivelLog.DEBUG,"Vector obtenido "+vResultado+" ("+sqlSelect+")");
				} 
				catch( SQLException sqle ) {
					LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn del Vector: "+sqle+"("+sqlSelect+")");
					cerrar(rs, ps);
					liberarConexion(conexion);
					throw new ExcepcionIxsano(sqle.getMessage());
				}
				
		return vResultado;
	}
	
	
	
	/**
	 * Selecciona datos utilizando una transacción Común
	 */
	public ResultSet seleccionar(Connection conexion,String sqlSelect) throws ExcepcionIxsano {
		PreparedStatement ps = null;
		ResultSet rs = null;
     			if( conexion != null )
     			try {
     				// Nothing is closed here. The caller owns the ResultSet, its statement and the
     				// connection. The scroll-insensitive type lets the caller move both ways
     				// through the rows.
     				ps = conexion.prepareStatement (sqlSelect, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
     				LogIxsano.logger.log(NivelLog.DEBUG,"Lanzamos la query:"+sqlSelect);
     				rs = ps.executeQuery();
     				LogIxsano.logger.log(NivelLog.DEBUG,"ResultSet obtenido "+rs+" ("+sqlSelect+")");
     			} 
     			catch(SQLException sqle) {
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn del ResultSet: "+sqle+"("+sqlSelect+")");
				// toString includes the SQLException class name as well as the message, unlike the
				// message-only form used by the transaction methods.
				throw new ExcepcionIxsano(sqle.toString());
     			}
			return rs;
		

	}
	
	/**
	 * Realiza una selección de datos con la conexión ya abierta
	 * y además pasándole condiciones, para  evitar problemas con operadores 
	 * y expandirlo para cualquier uso de PreparedStatement
	 * @param conexion La conexión ya abierta, que no se cierra
	 * @param sqlSelect LA sentencia sql a ejecutar
	 * @param aCondiciones Las condiciones que completan la sentencia SQL
	 * @return El ResultSet con el resultado de la query
	 * @throws ExcepcionIxsano
	 */	
	public ResultSet seleccionar(Connection conexion, String sqlSelect, Object[] aCondiciones) throws ExcepcionIxsano {
		PreparedStatement ps = null;
		ResultSet rs = null;
     			if( conexion != null )
     				try {
            				// This copy of the SQL is used only to build the debug text through
            				// Utilidades.obtenerSentenciaSQL.
            				StringBuffer sql = new StringBuffer(sqlSelect);
         				// aCondiciones must not be null, because it is dereferenced here and in
         				// the binding loop.
         				LogIxsano.logger.log(NivelLog.DEBUG,"Se va a ejecutar la sql: "+sqlSelect +", con las condiciones "+ aCondiciones.toString());

            				ps = conexion.prepareStatement(sqlSelect, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
    		    			// JDBC parameters are 1-based, so aCondiciones[0] fills the first '?'.
    		    			// The array length must match the number of placeholders.
    		    			for (int j=0; j<aCondiciones.length; j++) {
    		    				ps.setObject(j+1, aCondiciones[j]);
    		    			}

    		    			LogIxsano.logger.log(NivelLog.DEBUG,"Se ejecuta la conexion: "+ps.toString());
    		    			rs = ps.executeQuery();

    		    			LogIxsano.logger.log(NivelLog.DEBUG,"ResultSet obtenido "+rs+"  "+Utilidades.obtenerSentenciaSQL(sql, null, aCondiciones));			    				
     					
     				} catch(SQLException sqle) {
     					LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn del ResultSet: "+sqle+"  "+sqlSelect+" ("+Utilidades.generarStringDeArray(aCondiciones)+")");
    					throw new ExcepcionIxsano(sqle.toString());
     				}
			return rs;
	}
	

	/**
	* Introduce un Registro sin vincularse a ninguna transacción
	**/
	public boolean insertar(String sqlInsert) throws ExcepcionIxsano {
		boolean resultado = true;
     		Connection conexion = null;
        	
     			try {
     				
     				conexion = obtenerConexion();
     				
     				if( conexion != null ) {
     					// The affected-row count from executeUpdate is ignored. true means the
     					// statement ran, even if it touched no rows.
     					try (PreparedStatement ps = conexion.prepareStatement (sqlInsert)) {
    					ps.executeUpdate();
     					}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Inserci\ufffdn de registro correcta  "+sqlInsert);
    					liberarConexion(conexion);
     				}
     				else
     					resultado = false;
     				
    				return resultado;
     			} catch( SQLException sqle ) {
     				liberarConexion(conexion);
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la inserci\ufffdn de registro: "+sqle+"\t"+sqlInsert);
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}
	
	/**
	* Realiza una inserción de datos utilizando una conexión ya abierta
	**/
	public boolean insertar(String sqlInsert, Connection conexion) throws ExcepcionIxsano {
		boolean resultado = true;
     			try {
     				// The connection is not released here. Committing or rolling back is left to
     				// the caller.
     				if( conexion != null ) {
     					PreparedStatement ps = conexion.prepareStatement (sqlInsert);
    					ps.executeUpdate();
    					ps.close();
    					LogIxsano.logger.log(NivelLog.DEBUG,"Inserci\ufffdn de registro correcta  "+sqlInsert);
     				}
     				else
     					resultado = false;
     				
    				return resultado;
    				
     			} catch( SQLException sqle ) {
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la inserci\ufffdn de registro: "+sqle+"\t"+sqlInsert);
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}
	
	/**
	* Inserta un registro sin vincularse a ninguna transacción, pero pasándole condiciones, para  evitar problemas con operadores y expandirlo para cualquier uso de PreparedStatement
	**/
	public boolean insertar(String sqlInsert, Object[] aValores) throws ExcepcionIxsano {
		boolean resultado = true;
     		Connection conexion = null;
     			try {
     				conexion = obtenerConexion();     				
     				if( conexion != null ) {
     					try (PreparedStatement ps = conexion.prepareStatement(sqlInsert)) {
 		    			// Values are bound in array order from index 1. aValores must not be null
 		    			// and must cover every placeholder.
 		    			for (int i=0; i<aValores.length; i++) {
 		    				ps.setObject(i+1, aValores[i]);
 		    			}
    					ps.executeUpdate();
     					}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Inserci\ufffdn de registro correcta  "+sqlInsert+" ("+Utilidades.generarStringDeArray(aValores)+")");
    					liberarConexion(conexion);
     				}
     				else
     					resultado = false;
     				
    				return resultado;
     			} catch(SQLException sqle) {
     				resultado = false;
     				liberarConexion(conexion);
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la inserci\ufffdn de registro: "+sqle+"\t"+sqlInsert+" ("+Utilidades.generarStringDeArray(aValores)+")");
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}
	
	/**
	* Inserta un registro utilizando una conexión ya abierta, pero pasándole condiciones, para  evitar problemas con operadores y expandirlo para cualquier uso de PreparedStatement
	**/
	public boolean insertar(String sqlInsert, Object[] aValores, Connection conexion) throws ExcepcionIxsano {
		boolean resultado = true;
     			try {
     				if( conexion != null ) {
     					try (PreparedStatement ps = conexion.prepareStatement(sqlInsert)) {
 		    			for (int i=0; i<aValores.length; i++) {
 		    				ps.setObject(i+1, aValores[i]);
 		    			}
    					ps.executeUpdate();
     					}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Inserci\ufffdn de registro correcta  "+sqlInsert+" ("+Utilidades.generarStringDeArray(aValores)+")");
     				}
     				else
     					resultado = false;
     				
    				return resultado;
     			} catch(SQLException sqle) {
     				resultado = false;
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la inserci\ufffdn de registro: "+sqle+"\t"+sqlInsert+" ("+Utilidades.generarStringDeArray(aValores)+")");
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}
	
	/**
	* Actualiza un registro sin vincularse a ninguna transacción
	**/
	public boolean actualizar(String sqlUpdate) throws ExcepcionIxsano {
		boolean resultado = true;
		Connection conexion = null;
     			try {
     				conexion = obtenerConexion();
     				if( conexion != null ) {
     					try (PreparedStatement ps = conexion.prepareStatement (sqlUpdate)) {
    					ps.executeUpdate();
     					}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Modificaci\ufffdn de registros correcta  "+sqlUpdate);
    					liberarConexion(conexion);
     				}
     				else
     					resultado = false;
     				
    				return resultado;
     			} catch( SQLException sqle ) {
     				liberarConexion(conexion);
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificaci\ufffdn de registros: "+sqle+"  "+sqlUpdate);
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}	
	
	/**
	* Hace un update utilizando una conexión ya abierta
	**/
	public boolean actualizar(String sqlUpdate, Connection conexion) throws ExcepcionIxsano {
		boolean resultado = true;
     			try {
     				if( conexion != null ) {
     					PreparedStatement ps = conexion.prepareStatement (sqlUpdate);
    					ps.executeUpdate();
    					ps.close();
    					LogIxsano.logger.log(NivelLog.DEBUG,"Modificaci\ufffdn de registros correcta  "+sqlUpdate);
     				}
     				else
     					resultado = false;
     				
    				return resultado;    				
     			} catch( SQLException sqle ) {
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificaci\ufffdn de registros: "+sqle+"  "+sqlUpdate);
				throw new ExcepcionIxsano(sqle.toString());
     			}     			
	}	
	
	/**
	* Actualiza un registro sin vincularse a ninguna transacción, PERO PASÁNDOLE LOS VALORES Y LAS CONDICIONES, 
	* QUE SON LOS DOS ARRAYS DE OBJECTS DE PARÁMETROS EN ESTE ORDEN: PRIMERO POR LOS VALORES Y A CONTINUACIÓN POR
	* LAS CONDICIONES, COMO SI FUERA LA LISTA DE VALORES DE UN INSERT INTO.
	**/
	public boolean actualizar(String sqlUpdate, Object[] aValores, Object[] aCondiciones) throws ExcepcionIxsano {
		boolean resultado = true;
		Connection conexion = null;
     			try {
     				conexion = obtenerConexion();     				
     				if( conexion != null ) {
 		    			try (PreparedStatement ps = conexion.prepareStatement (sqlUpdate)) {
         				// One counter runs across both arrays, so the values take the first
         				// placeholders and the conditions take the rest. For example, "UPDATE t
         				// SET a=?, b=? WHERE id=?" with aValores {x, y} and aCondiciones {5} binds
         				// x to 1, y to 2 and 5 to 3.
         				int cont=1;
 		    			for(int i=0; i<aValores.length; i++) {
 		    				ps.setObject(cont++, aValores[i]);
 		    			}
 		    			for(int i=0; i<aCondiciones.length; i++) {
 		    				ps.setObject(cont++, aCondiciones[i]);
 		    			}
    					ps.executeUpdate();
 		    			}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Modificaci\ufffdn de registros correcta  "+sqlUpdate+" ("+Utilidades.generarStringDeArray(aValores)+") ("+Utilidades.generarStringDeArray(aCondiciones)+")");
    					liberarConexion(conexion);
     				}
     				else
     					resultado = false;
     				
    				return resultado;
     			} catch( SQLException sqle ) {
     				resultado = false;
     				liberarConexion(conexion);
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificaci\ufffdn de registros: "+sqle+"  "+sqlUpdate+" ("+Utilidades.generarStringDeArray(aValores)+") ("+Utilidades.generarStringDeArray(aCondiciones)+")");
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}	
	
	/**
	* Hace un update utilizando una conexión ya abierta, PERO PASÁNDOLE LOS VALORES Y LAS CONDICIONES, 
	* QUE SON LOS DOS ARRAYS DE OBJECTS DE PARÁMETROS EN ESTE ORDEN: PRIMERO POR LOS VALORES Y A CONTINUACIÓN POR
	* LAS CONDICIONES, COMO SI FUERA LA LISTA DE VALORES DE UN INSERT INTO.
	**/
	public boolean actualizar(String sqlUpdate, Object[] aValores, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano {
		boolean resultado = true;
     			try {
     				if( conexion != null ) {
 		    			PreparedStatement ps = conexion.prepareStatement (sqlUpdate);
         				// The numbering is the same as in the self-connecting form: values first,
         				// then conditions, with a single counter starting at 1.
         				int cont=1;
 		    			for(int i=0; i<aValores.length; i++) {
 		    				ps.setObject(cont++, aValores[i]);
 		    			}
 		    			for(int i=0; i<aCondiciones.length; i++) {
 		    				ps.setObject(cont++, aCondiciones[i]);
 		    			}
    					ps.executeUpdate();
    					ps.close();
    					LogIxsano.logger.log(NivelLog.DEBUG,"Modificaci\ufffdn de registros correcta  "+sqlUpdate+" ("+Utilidades.generarStringDeArray(aValores)+") ("+Utilidades.generarStringDeArray(aCondiciones)+")");
     				}
     				else
     					resultado = false;
     				
    				return resultado;    				
     			} catch( SQLException sqle ) {
     				resultado = false;
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la modificaci\ufffdn de registros: "+sqle+"  "+sqlUpdate+" ("+Utilidades.generarStringDeArray(aValores)+") ("+Utilidades.generarStringDeArray(aCondiciones)+")");
				throw new ExcepcionIxsano(sqle.toString());
     			}     			
	}	

	/**
	* Borra un registro sin vincularse a ninguna transacción
	**/
	public boolean borrar(String sqlDelete) throws ExcepcionIxsano {
		// The same rules as insertar apply. false means only that no connection was available. SQL
		// errors always surface as ExcepcionIxsano.
		boolean resultado = true;
		Connection conexion = null;
     			try {
     				conexion = obtenerConexion();     				
     				if( conexion != null ) {
     					try (PreparedStatement ps = conexion.prepareStatement (sqlDelete)) {
    					ps.executeUpdate();
     					}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Eliminaci\ufffdn de registros correcta  "+sqlDelete);
    					liberarConexion(conexion);
     				}
     				else
     					resultado = false;
     				
    				return resultado;   				
     			} catch( SQLException sqle ) {
     				liberarConexion(conexion);
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminaci\ufffdn de registros: "+sqle+"  "+sqlDelete);
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}	
	
	/**
	* Borra un registro utilizando una conexión ya abierta
	**/
	public boolean borrar(String sqlDelete, Connection conexion) throws ExcepcionIxsano {
		boolean resultado = true;
     			try {
     				if( conexion != null ) {
     					PreparedStatement ps = conexion.prepareStatement (sqlDelete);
    					ps.executeUpdate();
    					ps.close();
    					LogIxsano.logger.log(NivelLog.DEBUG,"Eliminaci\ufffdn de registros correcta  "+sqlDelete);
     				}
     				else
     					resultado = false;
     				
    				return resultado;    			
     			} catch( SQLException sqle ) {
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminaci\ufffdn de registros: "+sqle+"  "+sqlDelete);
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}		
	
	/**
	* Borra un registro sin vincularse a ninguna transacción, PERO PASÁNDOLE COMO PARÁMETROS LAS CONDICIONES IGUAL
	* QUE LA LISTA DE VALORES PASADA POR EL INSERT INTO
	**/
	public boolean borrar(String sqlDelete, Object[] aCondiciones) throws ExcepcionIxsano {
		boolean resultado = true;
		Connection conexion = null;
     			try {
     				conexion = obtenerConexion();  
     				if( conexion != null ) {
     					try (PreparedStatement ps = conexion.prepareStatement(sqlDelete)) {
 		    			// Conditions fill the placeholders in order starting at 1, as the values
 		    			// do in insertar.
 		    			for (int i=0; i<aCondiciones.length; i++) {
 		    				ps.setObject(i+1, aCondiciones[i]);
 		    			}
    					ps.executeUpdate();
     					}
    					LogIxsano.logger.log(NivelLog.DEBUG,"Eliminaci\ufffdn de registros correcta  "+sqlDelete+" ("+Utilidades.generarStringDeArray(aCondiciones)+")");
    					liberarConexion(conexion);
     				}
     				else
     					resultado = false;
     				
    				return resultado;    				     				
     			} catch( SQLException sqle ) {
     				resultado = false;
     				liberarConexion(conexion);
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminaci\ufffdn de registros: "+sqle+"  "+sqlDelete+" ("+Utilidades.generarStringDeArray(aCondiciones)+")");
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}

	/**
	* Borra un registro utilizando una conexión ya abierta, PERO PASÁNDOLE COMO PARÁMETROS LAS CONDICIONES IGUAL
	* QUE LA LISTA DE VALORES PASADA POR EL INSERT INTO
	**/
	public boolean borrar(String sqlDelete, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano {
		boolean resultado = true;
     			try {
     				if( conexion != null ) {
     					PreparedStatement ps = conexion.prepareStatement(sqlDelete);
 		    			// The caller keeps ownership of the connection. Only the statement is
 		    			// closed.
 		    			for (int i=0; i<aCondiciones.length; i++) {
 		    				ps.setObject(i+1, aCondiciones[i]);
 		    			}
    					ps.executeUpdate();
    					ps.close();
    					LogIxsano.logger.log(NivelLog.DEBUG,"Eliminaci\ufffdn de registros correcta  "+sqlDelete+" ("+Utilidades.generarStringDeArray(aCondiciones)+")");
     				}
     				else
     					resultado = false;
     				
    				return resultado;    			     			
     			} catch( SQLException sqle ) {
     				resultado = false;
     				LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminaci\ufffdn de registros: "+sqle+"  "+sqlDelete+" ("+Utilidades.generarStringDeArray(aCondiciones)+")");
				throw new ExcepcionIxsano(sqle.toString());
     			}
	}
	
}
