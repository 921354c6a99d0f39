/*
 * Reads rows of TACENTRO (CODIGO and DESCRIPCION) into Tacentro objects, either every row as a
 * Vector or the single row matching a code. Both methods take a connection from
 * ParametrosConfiguracion.dataStore and run the query through it. On success they close the result
 * set and release the connection themselves. The finally block then hands dataStore.liberar
 * whatever is still open. Every failure is logged with the SQL text and reaches the caller as an
 * ExcepcionIxsano.
 */
package com.ixsano.control;

import com.ixsano.data.Tacentro;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * PersistenciaTacentro
 *
 */

public class PersistenciaTacentro{

    /**
     * Método : obtenerCentros
     *
     * @return Vector - vector con los objetos Tacentro cargados con los datos de cada registro
     *
     */
    public Vector obtenerCentros() throws ExcepcionIxsano{

        Vector vResultado = new Vector();
        Tacentro tacentro = null;
        StringBuffer strSql=new StringBuffer();
        Connection conexion = null;
        ResultSet rs = null;

        try{
            strSql.append("SELECT CODIGO, DESCRIPCION");
            strSql.append(" FROM tacentro");

            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // The query has no bind parameters, so the two-argument seleccionar is used; an empty
            // table gives an empty Vector, not null.
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString());

            while (rs.next()){
                // A new Tacentro is built for each row; reusing one instance would make every
                // element of the Vector the same object holding the last row.
                tacentro = new Tacentro();
                tacentro.setCodigo(rs.getString("CODIGO"));
                tacentro.setDescripcion(rs.getString("DESCRIPCION"));
                vResultado.addElement(tacentro);
            }
            rs.close();
            // Nulling rs and conexion after closing and releasing them means that, on the success
            // path, the finally block passes null for both. When an exception cuts the sequence
            // short, it passes the handles that are still open.
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TACENTRO ("+strSql.toString()+")");

            return vResultado;
        }catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw sqle;
        }catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }finally{
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }


   /**
     * Método : obtenerCentro
     *
     *@param codigo - codigo del centro
     *@return Tacentro - centro con ese codigo, o null si no existe
     *
     */
    public Tacentro obtenerCentro(String codigo) throws ExcepcionIxsano{
        Tacentro tacentro = null;
        StringBuffer strSql=new StringBuffer();
        Object[] aCondiciones = null;
        Connection conexion = null;
        ResultSet rs = null;

        try{
            strSql.append("SELECT CODIGO, DESCRIPCION");
            strSql.append(" FROM TACENTRO");
            strSql.append(" WHERE CODIGO=?");

            aCondiciones = new Object[1];
            aCondiciones[0]=codigo;

            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            // Only the first matching row is read; if no row has this CODIGO, tacentro stays null
            // and null is returned.
            if (rs.next()){
                tacentro = new Tacentro();
                tacentro.setCodigo(rs.getString("CODIGO"));
                tacentro.setDescripcion(rs.getString("DESCRIPCION"));
            }

            // getRow gives the current row number after next, so this logs 1 when a centre was
            // found and 0 when none was, rather than a total count.
            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionado "+rs.getRow()+" registros de la tabla TACENTRO ("+strSql.toString()+")");

            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            return tacentro;
        }catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw sqle;
        }catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TACENTRO: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }finally{
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }
}
