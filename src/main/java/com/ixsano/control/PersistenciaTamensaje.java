/*
 * Reads rows of the TAMENSAJE table through the shared ParametrosConfiguracion.dataStore and maps
 * each row's MENSAJE and CODIGO columns into Tamensaje objects. Both query methods build
 * parameterized SQL and take a connection from the dataStore. They run the select, then release
 * the result set and connection in a finally block. Any failure is logged with the SQL text and
 * surfaces as ExcepcionIxsano. The Paginacion instance is exposed through its getter, but neither
 * query method in this class uses it.
 */
package com.ixsano.control;

import com.ixsano.data.Tamensaje;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>Clase que contiene los métodos correspondientes a las operaciones de persistencia necesarias para la tabla tamensaje</p>
 */

public class PersistenciaTamensaje {

  private Paginacion objPaginacion = new Paginacion();

  public Paginacion getPaginacion() {
    return objPaginacion;
  }

  /**
   * Returns null when no row has the given code; otherwise it builds a Tamensaje from the first
   * matching row.
   */
  public Tamensaje obtenerMensaje(int codigo) throws ExcepcionIxsano {

    Tamensaje tamensaje                  = null;
    ResultSet rs                         = null;
    StringBuffer strSql                  = new StringBuffer();
    // Starts as an empty array and is replaced at 37 with the single bound value, matching the one
    // placeholder in the WHERE clause.
    Object [] aCondiciones               = {};

    //Construyo la consulta del mensaje con el código indicado
    strSql.append("SELECT *");
    strSql.append(" FROM TAMENSAJE");
    strSql.append(" WHERE CODIGO = ?");
    aCondiciones = new Object[]{codigo};
    strSql.append(" ORDER BY CODIGO");

    Connection conexion = null;
    try{

      conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
      rs                  = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);

      // Only the first row is read; if the result set is empty, tamensaje stays null and null is
      // returned.
      if(rs.next()){

        tamensaje = new Tamensaje();
        tamensaje.setMensaje(rs.getString("MENSAJE"));
        tamensaje.setCodigo(rs.getInt("CODIGO"));
      }

      LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionado un registro de la tabla TAMENSAJE (" + strSql.toString() + ")");
      return tamensaje;
    } catch(ExcepcionIxsano sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw sqle;
    } catch(SQLException sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Exception sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } finally {
      // Runs on both the success and the error paths, so the result set and connection go back to
      // the dataStore whichever way the method exits.
      ParametrosConfiguracion.dataStore.liberar(rs, conexion);
    }
  }

  /**
   * codigos is a comma separated list; each code is bound to its own IN placeholder. The returned
   * Vector is never null and is empty when no row matches.
   */
  public Vector obtenerMensajes(String codigos) throws ExcepcionIxsano {

    Vector vTamensajes            = new Vector();
    ResultSet rs                  = null;
    StringBuffer strSql           = new StringBuffer();
    Object [] aCondiciones        = {};
    
    //Construyo la consulta de los mensajes con los códigos indicados
    strSql.append("SELECT *");
    strSql.append(" FROM TAMENSAJE");
    // Trims the whole string, then splits on commas together with any spaces around them, so " 3 ,
    // 5,7 " gives the three strings "3", "5" and "7". They are bound as String values.
    aCondiciones = codigos.trim().split("\\s*,\\s*");
    // Adds one placeholder per code: three codes give "in (?, ?, ?)". An empty or blank string
    // still splits into one empty element, which yields a single placeholder.
    strSql.append(" WHERE CODIGO in (?" + ", ?".repeat(aCondiciones.length - 1) + ")");
    strSql.append(" ORDER BY CODIGO");

    Connection conexion = null;
    try{

      conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
      rs   = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);

      // Collects every matching row, in ascending CODIGO order as the query requests.
      while(rs.next()){

        Tamensaje tamensaje = new Tamensaje();
        tamensaje.setMensaje(rs.getString("MENSAJE"));
        tamensaje.setCodigo(rs.getInt("CODIGO"));
        vTamensajes.add(tamensaje);
      }

      LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionado un registro de la tabla TAMENSAJE (" + strSql.toString() + ")");
      return vTamensajes;
    } catch(ExcepcionIxsano sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw sqle;
    } catch(SQLException sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Exception sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMENSAJE: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } finally {
      ParametrosConfiguracion.dataStore.liberar(rs, conexion);
    }
  }
}
