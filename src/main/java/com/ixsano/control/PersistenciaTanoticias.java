/*
 * Reads news rows from TANOTICIAS into Tanoticias beans, pages the list shown to a doctor, and
 * records in TANOTICIAS_LEIDAS which news a doctor has read. seleccionar runs a query with bind
 * values through ParametrosConfiguracion.dataStore and maps each row, and obtener_noticia and
 * obtener_noticias_cabecera build on it. obtener_noticias and obtener_noticias_no_leidas run their
 * own query and walk the ResultSet through the shared objPaginacion. Each read takes a connection,
 * hands it back with liberarConexion on success and nulls it, then calls liberar in finally with
 * the result set and whatever connection is left.
 */
package com.ixsano.control;

import com.ixsano.data.Tanoticias;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Data access for the TANOTICIAS table and its related tables. Failures in seleccionar reach the
 * caller as ExcepcionIxsano, while the other public methods only log them and return a default
 * value.
 */
public class PersistenciaTanoticias {

 /**
  * One Paginacion per instance, handed every ResultSet read by obtener_noticias and
  * obtener_noticias_no_leidas; getPaginacion returns this same object, so callers see the state
  * left by the most recent paged query on this instance.
  */
 private Paginacion objPaginacion = new Paginacion();
 
 /**
  * Obtiene el objeto de paginación.
  * @return Paginacion objPaginacion
  */
  public Paginacion getPaginacion(){
     return objPaginacion; 
  }

 /**
  * Seleccionar datos sobre la entidad.
  * @param String sqlSelect
  * @param Object[] aCondiciones
  * @return Vector
  * @exception ExcepcionIxsano
  */
  public Vector seleccionar(String sqlSelect, Object[] aCondiciones) throws ExcepcionIxsano {
      // Stays empty when the query matches no rows, so callers get an empty Vector rather than
      // null.
      Vector vResultado = new Vector();
      ResultSet rs = null;
      Tanoticias tanoticias = null;
      Connection conexion   = null;
      try{
          
        conexion   = ParametrosConfiguracion.dataStore.obtenerConexion();
        // aCondiciones is passed along with sqlSelect, so the statement's placeholders are filled
        // from it.
        rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect, aCondiciones);
        // Each row becomes a new Tanoticias, so any query given here must expose columns named
        // ID_NOTICIA, NOTICIA, FECHA and CABECERA.
        while (rs.next()) {
             tanoticias = new Tanoticias(); 
             tanoticias.setId_noticia(rs.getInt("ID_NOTICIA"));
             tanoticias.setNoticia(rs.getString("NOTICIA"));
             tanoticias.setFecha(rs.getDate("FECHA"));
             tanoticias.setCabecera(rs.getInt("CABECERA"));
            vResultado.addElement(tanoticias);
        }       
        rs.close();
        ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        // Nulling the connection after handing it back means the liberar call in finally receives
        // null for it on the success path.
        conexion = null;
        LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TANOTICIAS (" + sqlSelect + ")");

    }catch(ExcepcionIxsano sqle){
        LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + sqlSelect + ")");
        throw sqle;
    }catch(SQLException sqle){
        LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + sqlSelect + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    }catch(Exception sqle){
        LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + sqlSelect + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    }catch(Throwable sqle){
        LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + sqlSelect + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    }finally{
        // Runs after success and failure alike, releasing the result set and the connection when
        // it was not already returned.
        ParametrosConfiguracion.dataStore.liberar(rs, conexion);
    }
    return vResultado;
  }
  
/**
  * Función que nos dice la última noticia de la base de datos. 
  * @param medico
  * @return int con el id de la última noticia.
  */
     public int obtener_ultima_noticia(int medico){
        StringBuffer strSql  = new StringBuffer();
        // Stays 0 when the query fails, so 0 is returned on error.
        int resultado = 0;
        ResultSet rs = null;
        Connection conexion = null;
        
        // On an empty table max returns NULL, and getInt reads that as 0, so the result is 0 in
        // that case too.
        strSql.append("select max(id_noticia) as ultima from tanoticias");
        
        try{
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString());
            if(rs.next()){
                resultado = rs.getInt("ULTIMA");
            }
            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            // medico is used only to tag these log lines and plays no part in the query.
            LogIxsano.logger.log(NivelLog.DEBUG,medico +" - Seleccionado el valor " + resultado + " del campo id_noticia de la tabla TANOTICIAS" + " (" + strSql.toString() + ")");
            
        }catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de TANOTICIAS: " + sqle + " (" + strSql.toString() + ")");
        }catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de TANOTICIAS: " + sqle + " (" + strSql.toString() + ")");
        }catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de TANOTICIAS: " + sqle + " (" + strSql.toString() + ")");
        }finally{
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return resultado;
    }//obtener_ultima_noticia
    
     /**
  * Función que nos devuelve la noticia con id "id_noticia".
  * @param id_noticia
  * @return Vector con la noticia seleccionada.
  */
    public Vector obtener_noticia(int id_noticia){
        Vector resul = new Vector();
        StringBuffer strSql = new StringBuffer();
        // Single bind value for the one placeholder in the WHERE clause; the int is autoboxed into
        // an Integer.
        Object[] aCondiciones = new Object[1];
        String consulta = "";
    
        strSql.append("select id_noticia, noticia, fecha, cabecera");
        strSql.append(" from tanoticias");
        strSql.append(" where id_noticia = ?");
        aCondiciones[0] = id_noticia;
            
        try{
            resul = seleccionar(strSql.toString(), aCondiciones);
            consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);            
        }catch(ExcepcionIxsano e){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tanoticias (obtener_noticia): " + e + " (" + consulta + ")");
        }
 
        // Empty when no news has that id or when seleccionar failed, since the exception is logged
        // and not passed on.
        return resul;
    }//obtener_noticia
     /**
  * Función que nos devuelve, paginadas, las noticias generales, las del medico
  * con id "medico" y las de la especialidad "espe".
  * @param medico
  * @param espe
  * @param pagina
  * @return Vector con las noticias seleccionadas.
  */
    public Vector obtener_noticias(int medico, int espe, int pagina){
        // Counts rows taken into the page; starting at 1 lets the loop accept exactly
        // getFilasPorPagina rows before the test fails.
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        ResultSet rs = null;
        Tanoticias tanoticias = null;
        String consulta = "";
        Connection conexion = null;
        // Three branches joined by UNION: news linked with ESPECIALIDAD 0, news linked to this
        // doctor, and news linked to specialty espe with no doctor set. UNION drops a news that
        // matches more than one branch, and ORDER BY sorts the combined result newest first.
        // medico and espe are written into the text as int values.
        consulta="SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIA_ESPECIALIDAD TNE "+
                 "WHERE TN.ID_NOTICIA = TNE.NOTICIA "+
                 "AND TNE.ESPECIALIDAD = 0 "+
                 "UNION "+
                 "SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIA_ESPECIALIDAD TNE "+
                 "WHERE TN.ID_NOTICIA = TNE.NOTICIA "+
                 "AND TNE.MEDICO = " + medico + " "+
                 "UNION "+
                 "SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIA_ESPECIALIDAD TNE "+
                 "WHERE TN.ID_NOTICIA = TNE.NOTICIA "+
                 "AND TNE.ESPECIALIDAD = "+ espe +" "+
                 "AND TNE.MEDICO IS NULL "+
                 "ORDER BY FECHA DESC";
        try{
        
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);             
            // Paging is initialised from the ResultSet before any row is read here.
            objPaginacion.inicializarPaginacion(rs);
            // With no rows in total the loop is skipped and the Vector is returned empty.
            if (objPaginacion.getNumeroRegistrosTotales() != 0){
	        // Called with the requested page before reading, so the loop starts from wherever this
	        // leaves the cursor.
	        objPaginacion.realizarPaginacion(rs, pagina);
                // rs.next() is tested before the counter, so the cursor moves on one row beyond a
                // full page before the loop ends. With 10 rows per page the counter goes from 1 to
                // 11 and 10 beans are added.
                while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina() ) {
                    tanoticias = new Tanoticias(); 
                    tanoticias.setId_noticia(rs.getInt("ID_NOTICIA"));
                    tanoticias.setNoticia(rs.getString("NOTICIA"));
                    tanoticias.setFecha(rs.getDate("FECHA"));
                    tanoticias.setCabecera(rs.getInt("CABECERA"));
                    vResultado.addElement(tanoticias);
                    // When pagina is 0 the counter never grows, so every remaining row is read and
                    // the list is not limited to one page.
                    if (pagina != 0){
	            elementosPaginacion++;
                    }   
                }
            }        
            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TANOTICIAS (" + consulta + ")");

        }catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + consulta + ")");
        }catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + consulta + ")");
        }catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + consulta + ")");
        }

        finally{
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
         return vResultado;
    } //obtener_noticias    

    /**
     * Método que inserta las noticias que se van leyendo.
     * @param noticia
     * @param medico
     * @return true si se ha insertado la noticia leída.
     */
     public boolean insertarNoticiaLeida(int noticia, int medico){
        // Stays false unless insertar reports success or when an ExcepcionIxsano is thrown.
        boolean resultado = false;
        Connection con = null; 
        String consulta = "";
        try{
            con = ParametrosConfiguracion.dataStore.obtenerConexion();
            LogIxsano.logger.log(NivelLog.DEBUG, "\n Vamos ainsertar la noticia: " + noticia + ", del medico: " + medico + " en la tabla TANOTICIAS_LEIDAS");
            // SYSDATE makes the database supply the reading date instead of the application clock.
            consulta = "INSERT INTO TANOTICIAS_LEIDAS (NOTICIA,MEDICO,FECHA)" +" VALUES ("+noticia+","+medico+",SYSDATE)";
            resultado = ParametrosConfiguracion.dataStore.insertar(consulta,con);
        }catch (ExcepcionIxsano e){
            LogIxsano.logger.log(NivelLog.ERROR, "Error al insertar la noticia");
        }
        return resultado;
    }//insertarNoticiaLeida    
    /**
    * Función que nos devuelve las noticias que aparecen en la cabecera.
    * @return Vector con los datos 
   */
    public Vector obtener_noticias_cabecera(){
        Vector resul = new Vector();
        // The query has no placeholders, so an empty condition array is passed to seleccionar.
        Object[] aCondiciones = new Object[0];
        String consulta = "";
        // Only news whose CABECERA is 1 are returned.
        consulta = "select id_noticia, noticia, fecha, cabecera from tanoticias where cabecera = 1";
                   
        try{
            resul = seleccionar(consulta, aCondiciones);           
        }catch(ExcepcionIxsano e){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tanoticias (obtener_noticias_cabecera): " + e + " (" + consulta + ")");
        }
 
        // On failure the error is logged and an empty Vector is returned.
        return resul;
    }//obtener_noticias_cabecera
    
    /**
  * Función que nos devuelve, paginadas, las noticias generales, las del medico
  * con id "medico" y las de la especialidad "espe" que el medico aún no ha leído.
  * @param medico
  * @param espe
  * @param pagina
  * @return Vector con las noticias no leídas.
  */
    public Vector obtener_noticias_no_leidas(int medico, int espe, int pagina){
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        ResultSet rs = null;
        Tanoticias tanoticias = null;
        String consulta = "";
        Connection conexion = null;
        // Same three-branch UNION as obtener_noticias, followed by MINUS against the news this
        // doctor has in TANOTICIAS_LEIDAS. Oracle evaluates UNION and MINUS left to right with
        // equal precedence, so the read news are taken out of the whole union. MINUS compares
        // whole rows, which match here because both sides read the same TANOTICIAS columns.
        consulta="SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIA_ESPECIALIDAD TNE "+
                 "WHERE TN.ID_NOTICIA = TNE.NOTICIA "+
                 "AND TNE.ESPECIALIDAD = 0 "+
                 "UNION "+
                 "SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIA_ESPECIALIDAD TNE "+
                 "WHERE TN.ID_NOTICIA = TNE.NOTICIA "+
                 "AND TNE.MEDICO = " + medico + " "+
                 "UNION "+
                 "SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIA_ESPECIALIDAD TNE "+
                 "WHERE TN.ID_NOTICIA = TNE.NOTICIA "+
                 "AND TNE.ESPECIALIDAD = "+ espe +" "+
                 "AND TNE.MEDICO IS NULL "+
                 " MINUS "+
                 "SELECT TN.ID_NOTICIA, TN.NOTICIA, TN.FECHA, TN.CABECERA "+
                 "FROM TANOTICIAS TN, TANOTICIAS_LEIDAS TNL "+
                 "WHERE TN.ID_NOTICIA = TNL.NOTICIA "+
                 "AND TNL.MEDICO = " + medico+" "+
                 "ORDER BY FECHA DESC";
        try{
        
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);             
            objPaginacion.inicializarPaginacion(rs);
            // With no unread news the loop is skipped and the Vector is returned empty.
            if (objPaginacion.getNumeroRegistrosTotales() != 0){
	     objPaginacion.realizarPaginacion(rs, pagina);
             // Paging works as in obtener_noticias: stops after getFilasPorPagina rows, or takes
             // all remaining rows when pagina is 0.
             while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina() ) {
                    tanoticias = new Tanoticias(); 
                    tanoticias.setId_noticia(rs.getInt("ID_NOTICIA"));
                    tanoticias.setNoticia(rs.getString("NOTICIA"));
                    tanoticias.setFecha(rs.getDate("FECHA"));
                    tanoticias.setCabecera(rs.getInt("CABECERA"));
                    vResultado.addElement(tanoticias);
                    if (pagina != 0){
	            elementosPaginacion++;
                    }   
                }
            }  
             rs.close();
             ParametrosConfiguracion.dataStore.liberarConexion(conexion);
             conexion = null;
             LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TANOTICIAS (" + consulta + ")");

        }catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + consulta + ")");
        }catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + consulta + ")");
        }catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TANOTICIAS: " + sqle + " (" + consulta + ")");
        }
 
        finally{
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
         // Empty on any caught failure, since errors are only logged.
         return vResultado;
    } //obtener_noticias_no_leidas    
    
}
