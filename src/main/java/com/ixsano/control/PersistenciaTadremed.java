/*
 * Reads TADREMED data for a medico. seleccionar runs any caller-supplied query and maps each row's
 * FECHA, IRPF and IMPORTE into a Tadremed. listado_detalle_irpf builds such a query, with an
 * optional year filter, and hands it to seleccionar. ObtenerTotalesIrpf runs its own aggregate
 * query for SUM(IMPORTE) and SUM(IRPF) over one year. All database access goes through
 * ParametrosConfiguracion.dataStore with the same sequence: obtain, read, close, release, then
 * release again in finally. seleccionar rethrows failures as ExcepcionIxsano, while the other two
 * methods log them and return their Vector.
 */
package com.ixsano.control;

import com.ixsano.data.Tadremed;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * PersistenciaTadremed
 *
 */

public class PersistenciaTadremed{
    private Paginacion objPaginacion = new Paginacion();

    public Paginacion getPaginacion() {
        return objPaginacion;
    }
    /**
     * Método : seleccionar
     *
     *@parameter
     * sqlSelect - sentencia SQL con la que se detectan los registros que se seleccionaran.
     * aCondiciones - valores de los parametros de la sentencia.
     * @return Vector - vector con los objetos Tadremed cargados con los datos de cada registro
     *
     */
    public Vector seleccionar(String sqlSelect,Object aCondiciones[]) throws ExcepcionIxsano{
        // sqlSelect must return columns named FECHA, IRPF and IMPORTE. A missing column makes
        // getDate or getDouble throw, and that surfaces as ExcepcionIxsano.
        Vector vResultado = new Vector();
        Tadremed tadremed = null;

        Connection conexion = null;
        ResultSet rs = null;
        try {
          conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
            // sqlSelect and aCondiciones are passed through unchanged, so the placeholders in
            // sqlSelect must match aCondiciones in count and order.
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
            while (rs.next()) {
                tadremed = new Tadremed();
                tadremed.setFecha(rs.getDate("FECHA"));
                tadremed.setIrpf(rs.getDouble("IRPF"));
                tadremed.setImporte(rs.getDouble("IMPORTE"));
                vResultado.addElement(tadremed);
            }
            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;
            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TADREMED ("+sqlSelect+")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TADREMED: " + sqle + " (" + sqlSelect + ")");
            throw sqle;
        }catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TADREMED: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TADREMED: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TADREMED: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }
    /**
     * Método : listado_detalle_irpf
     *
     * Devuelve los registros de TADREMED del medico (fecha, irpf e importe),
     * ordenados por fecha y filtrados por año si se indica.
     *
     * @param anio - año que queremos buscar (vacio para todos)
     * @param medico - Cep del medico
     * @return Vector con los objetos Tadremed seleccionados.
     */
    public Vector listado_detalle_irpf(String anio, int medico){
        Vector resul = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones=new Object[1];
        String consulta="";

        strSql.append("SELECT FECHA, IRPF, IMPORTE");
        strSql.append(" FROM TADREMED");
        strSql.append(" WHERE MEDICO=?");

        // anio must not be null, since equalsIgnoreCase is called on it; an empty string means no
        // year filter, leaving medico as the only parameter.
        if(!anio.equalsIgnoreCase("")){
            // The year syntax is chosen by looking for ORACLE in the dataStore class name: EXTRACT
            // in that case, and the JDBC {fn YEAR} escape otherwise.
            if (ParametrosConfiguracion.dataStore.getClass().getName().toUpperCase().indexOf("ORACLE") >= 0) {
                strSql.append(" AND EXTRACT(YEAR FROM FECHA) = ?");
            }else{
                strSql.append(" AND {fn YEAR(FECHA)} = ?");
            }
            // The array is rebuilt with room for the year. A non-numeric anio makes
            // Integer.valueOf throw NumberFormatException, which is outside the try and reaches
            // the caller.
            aCondiciones=new Object[2];
            aCondiciones[1]=Integer.valueOf(anio);
        }else{
            aCondiciones=new Object[1];
        }

        strSql.append(" ORDER BY FECHA");

        // medico is stored only after the array is chosen, because both branches replace the array
        // created at declaration. With a year, the order is medico then year, matching the two
        // placeholders.
        aCondiciones[0]=medico;
        try {

            // If seleccionar throws, the error is logged and the empty Vector created at the start
            // is returned.
            resul = seleccionar(strSql.toString(),aCondiciones);
            consulta=Utilidades.obtenerSentenciaSQL(strSql,null,aCondiciones);
        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tamedico_Taprescr (listado_prescripciones): " + e + " (" + consulta + ")");

        }
        return resul;
    }
    public Vector<Tadremed> ObtenerTotalesIrpf(int medico, String anio) {
        Vector<Tadremed> vResul = new Vector<Tadremed>();
        Tadremed tadremed = null;
        String consulta="";

        // The year becomes a closed day range: for anio X the bounds are 01/01/X and 31/12/X,
        // parsed by TO_DATE with the DD/MM/YYYY mask.
        String fechaInicio = "01/01/"+anio;
        String fechaFin = "31/12/"+anio;

        java.sql.Connection conexion = null;
        java.sql.ResultSet rs = null;
        try {
            consulta = "Select SUM(IMPORTE) AS IMPORTE, SUM(IRPF) AS IRPF ";
            consulta += "from TADREMED ";
            consulta += "where medico = ? ";
            consulta += "AND FECHA BETWEEN TO_DATE(?,'DD/MM/YYYY') AND TO_DATE(?,'DD/MM/YYYY')";

            Object[] aCondiciones=new Object[3];
	          aCondiciones[0]=medico;
            aCondiciones[1]=fechaInicio;
            aCondiciones[2]=fechaFin;
            conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
            rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,consulta,aCondiciones);
                // An aggregate query without GROUP BY yields one row. When no rows match, SUM
                // gives SQL NULL and getDouble returns 0, so both totals read 0.0.
                while (rs.next()) {
                tadremed = new Tadremed();
                tadremed.setIrpfTotal(rs.getDouble("IRPF"));
                tadremed.setImporteTotal(rs.getDouble("IMPORTE"));
                vResul.addElement(tadremed);
                }
                rs.close();
                rs = null;
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
                conexion = null;
                // Returning inside the try still runs finally, which then receives the nulled
                // handles.
                return vResul;

            } catch(ExcepcionIxsano e){
            LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: "+e.toString());
        }catch (SQLException e){
            LogIxsano.logger.log(NivelLog.ERROR, "Excepcion SQL: "+e.toString());
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }

        // Reached only after an ExcepcionIxsano or SQLException has been logged; the Vector then
        // has no totals added.
        return vResul;
    }

}
