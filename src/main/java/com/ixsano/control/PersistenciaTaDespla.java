package com.ixsano.control;

import com.ixsano.data.Tadespla;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * PersistenciaTaDespla
 *
 * Clase para la persistencia del objeto Tadespla
 */

public class PersistenciaTaDespla implements Constantes {

     /**
     * Método : Seleccionar_Tadespla
     *
     * Selecciona datos de pacientes desplazados por ID
     *
     * @param tarjeta - String - tarjeta del paciente
     *
     * @return tadespla con todos los datos del paciente desplazado
     *
     */

    public Tadespla Seleccionar_Tadespla(String tarjeta) {
        // A result whose tarjeta stays "" means no row matched or the query failed; callers can
        // tell the two apart only from the log.
        Tadespla tades = new Tadespla();
        StringBuffer sqlSelect = new StringBuffer();
        tades.set_tarjeta("");
        LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTaDespla - Seleccionar_Tadespla - Inicio");

        try {
            Connection conexion=ParametrosConfiguracion.dataStore.obtenerConexion();

            sqlSelect.append("Select * from tadesplaz ");
            sqlSelect.append("where TARJETA_CHIPCARD = ?");

            Object[] aCondiciones=new Object[1];
            // tarjeta must not be null: new String(null) throws NullPointerException, which
            // neither catch block handles.
            aCondiciones[0]=new String(tarjeta);

            ResultSet rs = null;
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
            // If several rows share the tarjeta, each overwrites the previous one, so the last row
            // returned wins.
            while (rs.next()) {

                tades.set_tarjeta((tarjeta==null)?"":tarjeta);
			           tades.setContrato(rs.getInt("CONTRATO_CHIPCARD"));
			           tades.setEntidad_chipcard(rs.getInt("ENTIDAD_CHIPCARD"));
                tades.setFecha_Alta(rs.getDate("FECHA_ALTA"));
                tades.setFecha_Registro(rs.getDate("FECHA_REGISTRO"));
                tades.setNombre(rs.getString("NOMBRE_COMPLETO"));
                tades.setResultado(rs.getInt("TRATADO"));
            }

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR, "PersistenciaTaDespla - Seleccionar_Tadespla - Error: " + e.toString() + " (" + sqlSelect.toString() + ")");
        } catch (SQLException e) {
            LogIxsano.logger.log(NivelLog.ERROR, "PersistenciaTaDespla - Seleccionar_Tadespla - Error: " + e.toString() + " (" + sqlSelect.toString() + ")");
        }
        LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTaDespla - Seleccionar_Tadespla - Fin");
        return tades;
    }


    /**
     * Método : UltimaVisita_Tadespla
     *
     * Devuelve la fecha de la ultima visita del paciente al medico en la especialidad.
     * Si no hay visita o hay error, devuelve una fecha con valor 1 ms.
     */

    public Date UltimaVisita_Tadespla(int tarjeta, int medico, int espe) throws ExcepcionIxsano {
        // Starts as today. It keeps that value only if the query returns no row at all, which an
        // aggregate like max() does not do.
        Date resultado = new Date(Calendar.getInstance().getTimeInMillis());   //Fecha de hoy para if (PrimerVisitaIxsano)
        StringBuffer sqlSelect = new StringBuffer();
        LogIxsano.logger.log(NivelLog.DEBUG, "\nPersistenciaTaDespla - UltimaVisita_Tadespla - Inicio");

        Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
        sqlSelect.append("Select max(fecha_imp) as fecha_imp from tadespla ");
        sqlSelect.append("where tarjeta = ? ");
        sqlSelect.append("and medico = ? ");
        sqlSelect.append("and especialidad = ? ");

        Object[] aCondiciones = new Object[3];
        aCondiciones[0] = tarjeta;
        aCondiciones[1] = medico;
        aCondiciones[2] = espe;

        try {
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
            while (rs.next()) {
                // max() over no matching rows still gives one row, with a null value, so resultado
                // becomes null and is handled below.
                resultado = rs.getDate("fecha_imp");
            }
            rs.close();
        } catch (ExcepcionIxsano e) {
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            // One millisecond after the epoch is in a year that never matches the current one, so
            // esPrimeraVisitaIxsano treats a failed lookup as a first visit.
            resultado.setTime(1);
            LogIxsano.logger.log(NivelLog.ERROR, "PersistenciaTaDespla - UltimaVisita_Tadespla - Error: " + e.toString() + " (" + sqlSelect.toString() + ")");
        } catch(SQLException e){
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            resultado.setTime(1);
            LogIxsano.logger.log(NivelLog.ERROR, "PersistenciaTaDespla - UltimaVisita_Tadespla - Error: " + e.toString() + " (" + sqlSelect.toString() + ")");
        }
        //hago esto para evitar el null pointer en el calendar de prmier visita Ixsano.
        if(resultado==null){
				    resultado=new Date(Calendar.getInstance().getTimeInMillis());
				    resultado.setTime(1);
        }
        LogIxsano.logger.log(NivelLog.DEBUG, "\nPersistenciaTaDespla - UltimaVisita_Tadespla - Final");
        ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        return resultado;
    }

    /**
     * A first visit is one where the last visit recorded for this card, doctor and specialty falls
     * in a different calendar year from today.
     */
    public boolean esPrimeraVisitaIxsano(int tarjeta, int medico, int espe){
		    boolean resultado=false;

        LogIxsano.logger.log(NivelLog.DEBUG, "Inicio - esprimeravisitatarisan: tarjeta:"+tarjeta+" medico:"+medico+" espe:"+espe);

        Calendar ultimavisita=Calendar.getInstance();
        Calendar fechaAct=Calendar.getInstance();
        try{
            ultimavisita.setTime(UltimaVisita_Tadespla(tarjeta, medico, espe));

            LogIxsano.logger.log(NivelLog.DEBUG, "esprimeravisitatarisan - Tenemos la fecha de la ultima visita: ");


		        //La primera visita es cuando la ultima es nula
		        //o cuando no estan en el mismo anyo (no puede estar en la distancia entre dos anyo ya que si es enero...)
            if(ultimavisita==null){
                resultado=true;
            }else if(fechaAct.get(Calendar.YEAR)!=ultimavisita.get(Calendar.YEAR)){
                resultado=true;
            }else{
                resultado=false;
            }

        }catch(ExcepcionIxsano e){
            // If the connection cannot be obtained, this returns false, so a lookup failure here
            // counts as not a first visit.
            LogIxsano.logger.log(NivelLog.ERROR, "Error al calcular la PrimeravisitaIxsano"+e);

        }
        return resultado;
    }


    /**
     * Método : Insertar_Tadespla
     *
     * Inserta un paciente desplazado
     *
     * @param tades - TaDespla - clase TaDespla que encapsula todos los datos de la tabla TADESPLAZ
     * @param medico - int - medico que realiza la insercion
     *
     * @return booleano indicando si se ha insertado el registro o no
     *
     * @throws ExcepcionIxsano
     *
     */
    public boolean Insertar_Tadespla(Tadespla tades, int medico) throws ExcepcionIxsano {
        boolean exito=false;
        StringBuffer sqlInsert = new StringBuffer();
        LogIxsano.logger.log(NivelLog.DEBUG, "\n\nPersistencaTaDespla - Insertar_Tadespla - Inicio");
        LogIxsano.logger.log(NivelLog.DEBUG, "Valores: "+tades.getContrato()+" - "+tades.getEntidad_chipcard()+" - "+tades.getNombre()+" - "+tades.getTarjeta()+" - "+tades.getTroquelado());
        Connection conexion=null;
        try {

            sqlInsert.append("insert into TADESPLAZ (TARJETA_CHIPCARD, NOMBRE_COMPLETO, FECHA_ALTA, ENTIDAD_CHIPCARD, CONTRATO_CHIPCARD, FECHA_REGISTRO, TRATADO, TROQUELADO) ");

            sqlInsert.append("values (?, ");
            sqlInsert.append("?, ");
            sqlInsert.append("?, ");
            sqlInsert.append("?, ");
            sqlInsert.append("?, ");
            sqlInsert.append("?, ");
            sqlInsert.append("?, ");
            sqlInsert.append("?) ");

            Object[] aValores=new Object[8];

            // Tarjeta, nombre, troquelado and both dates must be non-null. These lines dereference
            // them before any connection is taken, and the resulting NullPointerException is not
            // caught.
            aValores[0]=new String(tades.getTarjeta());
            aValores[1]=new String(tades.getNombre());
            aValores[2]=new Date(tades.getFecha_Alta().getTime());
            aValores[3]=tades.getEntidad_chipcard();
            aValores[4]=tades.getContrato();
            aValores[5]=new Date(tades.getFecha_Registro().getTime());
            aValores[6]=tades.getTratado();
            aValores[7]=new String(tades.getTroquelado());

            conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
			      LogIxsano.logger.log(NivelLog.DEBUG, "Insertar tadespla - Se ha obtenido la conexion");

            // The transaction starts before the audit log insert, and both use the same conexion,
            // so the log row and the TADESPLAZ row are committed or undone together.
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
			      LogIxsano.logger.log(NivelLog.DEBUG, "Insertar tadespla - se inicia la transaccion");


			      PersistenciaTareglog pertareg=new PersistenciaTareglog();
            java.util.Calendar fecha = java.util.Calendar.getInstance();
            java.sql.Timestamp fechaAcceso = new java.sql.Timestamp(fecha.getTimeInMillis());

            int intUltimoValorCorrelativo = pertareg.obtenerUltimoValorCorrelativo(medico, fechaAcceso);
            // The audit record stores the SQL text with aValores substituted, so it must be built
            // from the same sqlInsert and aValores passed to insertar below.
            pertareg.insertarLog(medico, fechaAcceso, fecha, intUltimoValorCorrelativo, "TADESPLAZ", Utilidades.obtenerSentenciaSQL(sqlInsert, aValores, null), "insert en tadesplaz", conexion);

			      exito=ParametrosConfiguracion.dataStore.insertar(sqlInsert.toString(), aValores, conexion);
			        if(exito){
			            LogIxsano.logger.log(NivelLog.DEBUG, "Insertar tadespla - Exito al insertar");
			            // Only commit when insertar reports success; a false result rolls back the
			            // already-written log row as well.
			            ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);

			        }else{
				          LogIxsano.logger.log(NivelLog.DEBUG, "Insertar tadespla - Fallo al insertar");
			            ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
			        }

        } catch (ExcepcionIxsano e) {
			      try{
				        ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
			      }catch(ExcepcionIxsano e1){
				        LogIxsano.logger.log(NivelLog.ERROR, "Error al deshacerlatransaccion");
			      }
            // Any ExcepcionIxsano, including one raised by the audit log, makes the method return
            // false rather than propagate.
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion del desplazado: " + e.toString() + " (" + sqlInsert.toString() + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
        }
       return exito;
    }


    /**
     * Returns true when at least one stored troquelado contains the given text, so it checks for a
     * substring match, not equality.
     */
    public boolean troquelado_repe(String troquelado) {
        boolean resul = false;
        LogIxsano.logger.log(NivelLog.DEBUG,"Vamos a comprobar que no repitan troquelados");
        StringBuffer sqlSelect = new StringBuffer();
        Connection conexion=null;
          try {
              conexion=ParametrosConfiguracion.dataStore.obtenerConexion();
              sqlSelect.append("Select troquelado from tadesplaz where ");
              // The value is wrapped in % on both sides. For example, "12 34" becomes the pattern
              // %12%34%, which matches any troquelado containing 12 followed later by 34.
              sqlSelect.append("troquelado like '%'||?||'%'");

              Object[] aCondiciones=new Object[1];
              // los espacios se tratan como comodines
              aCondiciones[0]=new String(troquelado.replace(' ', '%'));

              ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
              while (rs.next()) {
                  resul = true;
              }
              ParametrosConfiguracion.dataStore.liberarConexion(conexion);
              return resul;
        } catch (ExcepcionIxsano e) {
             // On a query error this returns false, so a failed check reads as "not repeated".
             LogIxsano.logger.log(NivelLog.ERROR, "Error en la verificacion de la duplicidad del troquelado: " + e.toString() + " (" + sqlSelect.toString() + ")");
        } catch (SQLException e) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la verificacion de la duplicidad del troquelado: " + e.toString());
        }
        return resul;
	  }

}
