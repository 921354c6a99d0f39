/*
 * Reads TTACTMED_GPC rows (act code, description and OMC value) into TtactmedGPC objects through
 * ParametrosConfiguracion.dataStore. seleccionar runs a query supplied by the caller, and
 * listadoDeterminacionesAnaliticas builds a LIKE search on DESCRIPCION_GPC. Both feed their result
 * set to the shared objPaginacion and read one page of rows, after which getPaginacion exposes the
 * paging state of the last such call. actosPorPeticion joins the acts to tapresca_ixsano for one
 * authorization code and reads every match with no paging. On success each method closes its
 * cursor and connection and nulls them, so the finally block releases only what an exception left
 * open.
 */
package com.ixsano.control;

import com.ixsano.data.TtactmedGPC;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 *
 * Clase encargada de la comunicacion con la tabla TTACTMED_GPC
 *
 */

public class PersistenciaTtactmedGPC {
    
    /**
     * One Paginacion per instance, overwritten by every seleccionar or
     * listadoDeterminacionesAnaliticas call, so an instance used by two threads at once would mix
     * their paging state.
     */
    private Paginacion objPaginacion = new Paginacion();
    
    /**
     * getPaginacion.
     *
     * @return Objeto de Paginacion encargado de mostrar las paginas.
     */
    public Paginacion getPaginacion() {
        // Meaningful only after a paged select on this same instance; actosPorPeticion does not
        // touch it.
        return objPaginacion;
    }
    
    /**
     *
     * @param sqlSelect Sentencia de seleccion
     * @param pagina Pagina concreta a mostrar
     * @param aCondiciones Valores correspondientes a la sentencia de seleccion
     * @return Vector con los registros seleccionados
     */
    public Vector seleccionar(String sqlSelect,int pagina,Object[] aCondiciones) throws ExcepcionIxsano {
        
        // Counts rows taken for the page; starting at 1 lets the loop run until getFilasPorPagina
        // rows have been read.
        int elementosPaginacion=1;
        
        Vector vResultado = new Vector();
        TtactmedGPC ttactmed = null;
        
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect,aCondiciones);
            
            //Inicializa la paginacion
            objPaginacion.inicializarPaginacion(rs);
            
            // With no rows, realizarPaginacion is skipped and the empty Vector is returned.
            if(objPaginacion.getNumeroRegistrosTotales()!=0) {
                
                objPaginacion.realizarPaginacion(rs,pagina);
                
                // Example with 10 rows per page: rows are read while the counter runs from 1 to
                // 10, then the count check ends the loop; reading starts wherever
                // realizarPaginacion left the cursor.
                while(rs.next() && elementosPaginacion<=Paginacion.getFilasPorPagina())
                {
                    ttactmed = new TtactmedGPC();
                    // The caller's query must return columns named DESCRIPCION, ACTO and PRECIO;
                    // PRECIO goes through setOmc, unlike the OMC column read by
                    // listadoDeterminacionesAnaliticas.
                    ttactmed.setDescripcion_gpc(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setOmc(rs.getInt("PRECIO"));
                    vResultado.addElement(ttactmed);
                    
                    // Page 0 never advances the counter, so every remaining row is read in one go.
                    if (pagina!=0) {
                        elementosPaginacion++;
                    }
                }
            }
            
            rs.close();
            // Nulling rs and conexion after releasing them keeps the finally block from releasing
            // the same objects a second time.
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            
            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TTACTMED_GPC ("+sqlSelect+")");
            
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TTACTMED_GPC: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TTACTMED_GPC: "+sqle+" ("+sqlSelect+")");
            // Every kind of failure reaches the caller as an ExcepcionIxsano that carries only the
            // message, after being logged together with the query text.
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TTACTMED_GPC: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TTACTMED_GPC: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return vResultado;
    }
    /**
     * Método que obtiene las determinaciones analiticas filtradas por su descripción.
     * @param strCampoNombre Texto a buscar en la descripción; si termina en '*' los asteriscos actúan como comodín, si no se busca como subcadena
     * @param pagina Página
     * @return Vector con las determinaciones analiticas
     */
    
    public Vector listadoDeterminacionesAnaliticas(String strCampoNombre,int pagina) throws SQLException
    {
        Vector vResultado = new Vector();
        TtactmedGPC ttactmedGPC = null;
        StringBuffer strSql = new StringBuffer();
        int intPagina=1;
        Object[] aCondiciones = null;
        String consulta = "";
        
        int elementosPaginacion=1;
        
        strSql.append("SELECT *");
        strSql.append(" FROM TTACTMED_GPC");
        // strCampoNombre must not be null, because equalsIgnoreCase is called on it; the empty
        // string means no WHERE clause and an empty parameter array.
        if(!strCampoNombre.equalsIgnoreCase(""))
        {
            if (strCampoNombre.endsWith("*")) {
                // Every asterisk becomes %, not only the last one: 'gluc*' gives 'gluc%' and
                // 'a*b*' gives 'a%b%', while 'a*b' does not end in '*' and becomes '%a*b%', with
                // the asterisk matched literally.
                strCampoNombre = strCampoNombre.replace('*','%');
            }
            else {
                // 'glu' becomes '%glu%', which matches it anywhere in the description.
                strCampoNombre = "%"+strCampoNombre+"%";
            }
            aCondiciones = new Object[1];
            aCondiciones[0] = strCampoNombre;
            strSql.append(" WHERE TTACTMED_GPC.DESCRIPCION_GPC LIKE ?");
        }
        else {
            aCondiciones = new Object[0];
        }
        strSql.append(" ORDER BY TTACTMED_GPC.DESCRIPCION_GPC");
        
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            
            rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
            
            //Inicializa la paginacion
            objPaginacion.inicializarPaginacion(rs);
            
            if(objPaginacion.getNumeroRegistrosTotales()!=0) {
                
                objPaginacion.realizarPaginacion(rs,pagina);
                
                // Same page-limited reading as in seleccionar, with page 0 reading every row.
                while(rs.next() && elementosPaginacion<=Paginacion.getFilasPorPagina())
                {
                    ttactmedGPC = new TtactmedGPC();
                    ttactmedGPC.setDescripcion_gpc(rs.getString("DESCRIPCION_GPC"));
                    ttactmedGPC.setActo(rs.getInt("ACTO"));
                    ttactmedGPC.setOmc(rs.getInt("OMC"));
                    vResultado.addElement(ttactmedGPC);
                    
                    if (pagina!=0) {
                        elementosPaginacion++;
                    }
                }
            }
            
            rs.close();
            rs = null;
            
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            
            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TTACTMED_GPC ("+strSql.toString()+")");
        }
        catch(ExcepcionIxsano e) {
            // A data-store error is logged and an empty or partial Vector is returned, while an
            // SQLException raised while reading rows propagates to the caller.
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de las determinaciones analiticas: "+e+" ("+strSql.toString()+")");
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return(vResultado);
    }
    
    /**
     * Método que recupera los actos médicos asociados a una determinada petición
     * @param autorizacion Código de la petición
     * @return El vector con los actos médicos asociados
     */
    public Vector actosPorPeticion(long autorizacion) throws SQLException
    {
        Vector vResultado = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;
        TtactmedGPC ttactmed = null;
        
        strSql.append("select *");
        strSql.append(" from tapresca_ixsano, ttactmed_gpc ");
        strSql.append(" where tapresca_ixsano.acto=ttactmed_gpc.acto");
        strSql.append(" and autorizacion=?");
        aCondiciones = new Object[1];
        // The long is boxed to a Long for the parameter binding.
        aCondiciones[0] = autorizacion;
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
            
            // Every joined row is read with no page limit, and objPaginacion is left as it was.
            while(rs.next())
            {
                ttactmed = new TtactmedGPC();
                ttactmed.setDescripcion_gpc(rs.getString("DESCRIPCION_GPC"));
                ttactmed.setActo(rs.getInt("ACTO"));
                // TEXTO, JUSTIFICACION and JUSTIFY_DETER are read by name from the joined row, so
                // a column with the same name in both tables would make the choice depend on the
                // driver.
                ttactmed.setJustificacionInforme(rs.getString("TEXTO"));
                ttactmed.setJustificacionPrescripcion(rs.getString("JUSTIFICACION"));
                ttactmed.setJustifi_deter(rs.getString("JUSTIFY_DETER"));
                vResultado.addElement(ttactmed);
            }
            rs.close();
            rs = null;
            
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            
            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TTACTMED_GPC ("+strSql.toString()+")");
            
        }
        catch(ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de las determinaciones analiticas: "+e+" ("+strSql.toString()+")");
            // ExcepcionIxsano is rethrown as an SQLException with the same message, as the throws
            // clause declares.
            throw new SQLException(e.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return(vResultado);
    }
    
}
