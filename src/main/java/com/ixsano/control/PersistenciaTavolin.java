/*
 * Saves and reads admission slips (volantes) in the tavolin table through the shared
 * ParametrosConfiguracion.dataStore. insertar binds thirteen values in column order and takes the
 * key from next_pk, which returns max(pk)+1 read on its own connection, or 0 on failure.
 * volantes_por_prescriptor lists one prescriber's slips filtered by the erroneo flag.
 * marcar_volante_erroneo sets that flag to 1, so a marked slip moves from the erroneo = 0 list to
 * the erroneo = 1 list. Every method borrows a connection, gives it back in a finally block, and
 * turns the data-store errors it catches into a log entry and a false, 0 or possibly empty result
 * instead of throwing.
 */
package com.ixsano.control;

import com.ixsano.data.Tavolin;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaTavolin implements Constantes{
    
    /**
     * Insertar volante de ingreso
     */
    public boolean insertar(Tavolin tavol)
    {
        boolean resultado=false;
        StringBuffer sqlInsert=new StringBuffer();
        // Thirteen slots, one per column of the insert below; slot i binds the (i+1)th question
        // mark, so adding a column means growing the array and keeping both lists in the same
        // order.
        Object[] aValores = new Object[13];
        
        try {
            // This connection carries only the insert itself; next_pk borrows a second connection
            // of its own, so two are held while the key is being computed.
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            try {
            LogIxsano.logger.log(NivelLog.DEBUG,"\n Datos Volante Ingreso: Nom_paciente: "+tavol.get_nombre()+", domicilio:"+tavol.get_domicilio()+", fec_nac: "+tavol.get_fecnac());
            
            sqlInsert.append("Insert into tavolin (tarjeta, nombre, domicilio, fec_nac, nif, prescriptor, poliza, acto_medico, motivo_ingreso, juicio_diagnostico, fecha, pk, motivo_peticion)");
            sqlInsert.append(" values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

            aValores[0]=tavol.get_tarjeta();
            LogIxsano.logger.log(NivelLog.DEBUG,"tarjeta : "+aValores[0]);

            aValores[1]=new String(tavol.get_nombre());
            LogIxsano.logger.log(NivelLog.DEBUG,"nombre: "+aValores[1]);

            aValores[2]=new String(tavol.get_domicilio());
            LogIxsano.logger.log(NivelLog.DEBUG,"domicilio: "+aValores[2]);

            aValores[3]=tavol.get_fecnac();
            LogIxsano.logger.log(NivelLog.DEBUG,"fecnac: "+aValores[3]);

            aValores[4]=new String(tavol.get_nif());
            LogIxsano.logger.log(NivelLog.DEBUG,"nif: "+aValores[4]);

            aValores[5]=tavol.get_medico();
            LogIxsano.logger.log(NivelLog.DEBUG,"medico: "+aValores[5]);

            aValores[6]=new String(tavol.get_poliza());
            LogIxsano.logger.log(NivelLog.DEBUG,"poliza: "+aValores[6]);

            aValores[7]=tavol.get_acto();
            LogIxsano.logger.log(NivelLog.DEBUG,"acto: "+aValores[7]);

            aValores[8]=tavol.get_motivo();
            LogIxsano.logger.log(NivelLog.DEBUG,"motivo: "+aValores[8]);

            aValores[9]=new String(tavol.get_juicio());
            LogIxsano.logger.log(NivelLog.DEBUG,"juicio: "+aValores[9]);

            aValores[10]=tavol.get_fecha();
            LogIxsano.logger.log(NivelLog.DEBUG,"fecha: "+aValores[10]);

            // The key comes from a separate max(pk)+1 query run before the insert. The query and the
            // insert run under one lock, so two volantes saved at once do not get the same key.
            synchronized (PersistenciaTavolin.class) {
                // On an empty table max(pk) is SQL NULL, which getInt reads as 0, so the first
                // slip gets key 1; later keys always follow the highest stored key, so gaps below
                // it are never filled.
                aValores[11]=next_pk();
                // next_pk devuelve 0 cuando no se pudo calcular la clave
                if (((Integer)aValores[11]).intValue() == 0) {
                    // Returning here still runs the outer finally, so the connection is released
                    // and nothing is inserted.
                    return false;
                }
                LogIxsano.logger.log(NivelLog.DEBUG,"pk: "+aValores[11]);

                aValores[12]=new String(tavol.get_motivo_peticion());
                LogIxsano.logger.log(NivelLog.DEBUG,"motivo peti: "+aValores[12]);
            
                LogIxsano.logger.log(NivelLog.DEBUG,"Insert: "+Utilidades.obtenerSentenciaSQL(sqlInsert, aValores, null));
            
                // The result is whatever dataStore.insertar reports; if it throws ExcepcionIxsano
                // the assignment is skipped and resultado stays false.
                resultado = ParametrosConfiguracion.dataStore.insertar(sqlInsert.toString(), aValores, conexion);
            }
            } finally {
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            }
        }
        catch(ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al insertar el Volante de Ingreso");
        }
        return resultado;
    }
    
    /**
     * Obtener los volantes de un prescriptor
     *
     */
    public Vector volantes_por_prescriptor(int medico, int pagina)
    {
        // Lists only slips whose erroneo flag is 0.
        return volantes_por_prescriptor(medico,pagina,0);
    }
    
    /**
     * Obtener los volantes de un prescriptor
     *
     * @param  medico  El Código del médico.
     * @param erroneos  0 - Volantes no marcados como erroneos
     *                  1 - Volantes marcados como erroneos
     */
    public Vector volantes_por_prescriptor(int medico, int pagina, int erroneos)
    {
        Vector resultado = new Vector();
        Tavolin tavol = new Tavolin();
        Object[] aCondiciones=new Object[1];
        
        StringBuffer sqlSelect = new StringBuffer();
        
        try {
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ResultSet rs = null;
            
            try {
            sqlSelect.append("Select * from tavolin ");
            sqlSelect.append("where prescriptor = ? ");
            // The flag is joined into the SQL text as a number, while medico is bound as a
            // parameter through aCondiciones.
            sqlSelect.append("and erroneo = "+erroneos);
            // Highest key first, which puts the most recently keyed slips first because next_pk
            // hands out increasing keys.
            sqlSelect.append(" order by pk desc");
            
            aCondiciones[0]=medico;
            
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect.toString(),aCondiciones);
            
            while(rs.next())
            {
                // A fresh object per row; reusing one instance would make every Vector entry point
                // to the last row read.
                tavol = new Tavolin();
                tavol.set_acto(rs.getInt("ACTO_MEDICO"));
                tavol.set_domicilio(rs.getString("DOMICILIO"));
                tavol.set_fecha(rs.getDate("FECHA"));
                tavol.set_fecnac(rs.getDate("FEC_NAC"));
                tavol.set_juicio(rs.getString("JUICIO_DIAGNOSTICO"));
                tavol.set_medico(rs.getInt("PRESCRIPTOR"));
                tavol.set_motivo(rs.getInt("MOTIVO_INGRESO"));
                tavol.set_nif(rs.getString("NIF"));
                tavol.set_nombre(rs.getString("NOMBRE"));
                tavol.set_poliza(rs.getString("POLIZA"));
                tavol.set_tarjeta(rs.getLong("TARJETA"));
                tavol.set_erroneo(rs.getInt("ERRONEO"));
                tavol.set_pk(rs.getInt("PK"));
                tavol.set_motivo_peticion(rs.getString("MOTIVO_PETICION"));
                resultado.add(tavol);
            }
            } finally {
                // rs is still null here if seleccionar failed, so liberar can receive a null
                // result set together with a live connection.
                ParametrosConfiguracion.dataStore.liberar(rs, conexion);
            }
            
            LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+resultado.size()+" volantes del medico "+medico);
            
        }
        catch(ExcepcionIxsano e) {
            // Rows added before the failure stay in the returned Vector, so a caller cannot tell a
            // partial list from a complete one.
            LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los volantes del medico: "+medico);
        }
        catch(SQLException e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los volantes del medico: "+medico);
        }
        return resultado;
    }
    
    /**
     * Marca un volante como erroneo
     *
     * @param  pk_volante  Clave primaria del volante
     */
    public boolean marcar_volante_erroneo(int pk_volante)
    {
        boolean resultado = false;
        String sqlUpdate = new String();
        
        LogIxsano.logger.log(NivelLog.DEBUG,"Vamos a marcar el volante: "+pk_volante+" como erroneo");
        try {
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            
            try {
            // A key that matches no row updates nothing; the return value is whatever
            // dataStore.actualizar reports for that case.
            sqlUpdate = "update tavolin set erroneo = 1 where pk = "+pk_volante;
            
            resultado=ParametrosConfiguracion.dataStore.actualizar(sqlUpdate, conexion);
            
            } finally {
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            }
        }
        catch(ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al marcar el volante: "+pk_volante+" como erroneo.");
        }
        LogIxsano.logger.log(NivelLog.DEBUG,"Volante "+pk_volante+" marcado como erroneo:"+resultado);
        return resultado;
    }
    
    /**
     * Cálculo del valor de la clave primaria
     */
    private int next_pk()
    {
        int resul = 0;
        StringBuffer sqlSelect=new StringBuffer();
        
        try {
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            
            try {
            sqlSelect.append("Select max(pk) NEXT from tavolin");
            
            ResultSet rs=ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect.toString());
            
            // An aggregate without GROUP BY yields a single row, so the loop runs once and leaves
            // the maximum in resul.
            while (rs.next())
            {
                resul=rs.getInt("NEXT");
            }
            
            rs.close();
            } finally {
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            }
        }
        catch(ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al calcular la clave del volante");
            // -1 makes the final +1 return 0, the failure value insertar tests for.
            resul = -1;
        }
        catch(SQLException e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al calcular la clave del volante");
            resul = -1;
        }
        // Example: highest stored pk 41 gives 42, an empty table gives 1, and any caught error
        // gives 0.
        return resul +1;
    }
    
}
