/*
 * Reads medication codes and descriptions from TAMEDICA. listado_medicamentos builds the query
 * with an optional LIKE filter and hands it to seleccionar, which runs it, pages the result and
 * maps each row to a Tamedica. Paging uses a Paginacion kept in a field and reused by every call,
 * so getPaginacion reflects the most recent seleccionar.
 */
package com.ixsano.control;

import com.ixsano.data.Tamedica;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaTamedica
{
    /**
     * Updated by every seleccionar call; read its totals only after a call has finished.
     */
    private Paginacion objPaginacion = new Paginacion();

    public PersistenciaTamedica()
    {
        super();
    }
    
    public Paginacion getPaginacion()
    {
        return objPaginacion;
    }
    
    
    /**
     * Ejecuta la consulta sobre TAMEDICA y devuelve la pagina pedida
     * (con pagina 0 se devuelven todos los registros).
     * 
     * @param sqlSelect
     * @param pagina
     * @param aCondiciones
     * @throws ExcepcionIxsano
     */
    public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones) throws ExcepcionIxsano
    {
        // Counts rows read on this page. It is incremented only when pagina is not 0, so with page
        // 0 the limit never trips and every row is read. With 20 rows per page and pagina 2, at
        // most 20 rows are read.
        int i = 1;
        Vector vResultado = new Vector ();
        Connection conexion = null;
        Tamedica tamedica = null;
        ResultSet rs = null;
                
        try
        {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // Null or empty conditions select the overload that takes no parameters.
            if ((aCondiciones != null) && (aCondiciones.length!= 0))
                rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
            else
                rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            
            objPaginacion.inicializarPaginacion(rs);
            // An empty result skips positioning and reading, so the Vector comes back empty.
            if (objPaginacion.getNumeroRegistrosTotales() != 0)
            {
                objPaginacion.realizarPaginacion(rs, pagina);
                while ((rs.next()) && (i <= Paginacion.getFilasPorPagina()))
                {
                    tamedica = new Tamedica();
                    tamedica.setDescripcion(rs.getString("DESCRIPCION"));
                    tamedica.setCodigo(rs.getInt("CODIGO"));
                    
                    vResultado.addElement(tamedica);
                    
                    if (pagina != 0)
                        i++;
                }
            }
            
            // Setting both to null after releasing them means the finally block gets nulls on
            // success. On the error paths they still hold whatever was acquired, and finally
            // releases it.
            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "+vResultado.size()+" registros de la tabla TAMEDICA (" + sqlSelect + ")");
            return vResultado;
        }
        catch (ExcepcionIxsano sqle)
        {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TAMEDICA: " + sqle + " (" + sqlSelect + ")");
            // ExcepcionIxsano is rethrown unchanged. Every other failure is logged and wrapped in
            // a new ExcepcionIxsano that keeps only the message.
            throw sqle;
        }
        catch (SQLException sqle)
        {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de TAMEDICA: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle)
        {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\ufffdn de TAMEDICA: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle)
        {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\ufffdn de TAMEDICA: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally
        {
            // Runs on every exit, including the rethrows above.
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }
    
    /**
     * Busca medicamentos por descripcion; un '*' final actua como comodin,
     * si no se busca el texto en cualquier posicion.
     * 
     * @param nombre
     * @param intPagina
     */
    public Vector listado_medicamentos(String nombre, int intPagina)
    {
        Vector resul = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = new Object[1];
        String consulta = "";
        
        strSql.append("SELECT CODIGO, DESCRIPCION");
        strSql.append(" FROM TAMEDICA");
        
    
        // An empty name adds no WHERE clause, and the condition array is replaced by a zero-length
        // one, which seleccionar runs as a query without parameters.
        if (!nombre.equalsIgnoreCase(""))
        {
            // A trailing '*' gives a prefix match: "ASPI*" becomes "ASPI%". replace changes every
            // '*', so "A*B*" becomes "A%B%". Without a trailing '*' the text can match anywhere:
            // "ASPI" becomes "%ASPI%".
            if (nombre.endsWith("*"))
                nombre = nombre.replace('*', '%');
            else
                nombre = "%" + nombre + "%";
            strSql.append(" WHERE DESCRIPCION LIKE ?");
            aCondiciones[0] = new String(nombre);
        } 
        else 
        { 
        	aCondiciones = new Object[0]; 
        }
        strSql.append(" ORDER BY DESCRIPCION");
        try
        {
            resul = seleccionar(strSql.toString(), intPagina, aCondiciones);
            consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
        }
        catch (ExcepcionIxsano e)
        {
        	// Errors are logged and not rethrown, so callers receive an empty Vector.
        	LogIxsano.logger.log(NivelLog.ERROR,"Error en la selecci\ufffdn de Tamedica (listado_medicamentos): " + e + " (" + consulta + ")");
        }
        
        return resul;
    }
}
