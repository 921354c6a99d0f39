/*
 * Decides from dates stored in TAPRIMER whether a beneficiary's visit or mouth cleaning with a
 * doctor counts as a first one. It also decides whether an autoprescribable act may be charged
 * today, based on the latest movement in tamovext or tamovext_dental. esPrimeraVisita and
 * esPrimeraLimpieza each fetch one date through the matching obtenerFecha method. They then shift
 * that date by ParametrosConfiguracion.periodoPrimeraVisita months and compare it with the current
 * time, following the periodoNatural setting. All database work goes through the shared
 * ParametrosConfiguracion.dataStore, and the insert and update methods only forward caller-built
 * SQL and values to it, surfacing every failure as ExcepcionIxsano.
 */
package com.ixsano.control;

import com.ixsano.data.Usuario;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;

/**
 * Reads and writes TAPRIMER rows that hold a beneficiary's visit and mouth cleaning dates per
 * doctor, and checks tamovext for autoprescribable acts. Every method except
 * sePuedeAutoprescribible reports failure as ExcepcionIxsano.
 */
public class PersistenciaTaprimer{


    /**
     * Returns true when no date is stored, or when the stored date plus periodoPrimeraVisita
     * months lies strictly before now. With periodoNatural set to "si" in any case, a stored date
     * from an earlier calendar year is enough on its own, and a date in a later year than today
     * gives false. The date checked is the one the four-argument obtenerFechaPrimeraVisita
     * returns, which is the latest matching row.
     */
    public boolean esPrimeraVisita(int medico, long colectivo, double poliza, int beneficiario)throws ExcepcionIxsano{
    	//Metodo que devuelve un boolean indicando si se trata de la primera visita (true) o no (false) de un beneficiario.
        StringBuffer     strSql             =     new StringBuffer();
        boolean esPrimeraVisita = false;

        try{
            //Obtenemos la fecha de la primera visita.
                        Date dtFecha = obtenerFechaPrimeraVisita(medico, colectivo, poliza, beneficiario);
                        if(dtFecha!=null) {
                            Calendar calFechaPrimeraVisita = Calendar.getInstance();
                            calFechaPrimeraVisita.setTime(dtFecha);
                            Calendar calFechaActual = Calendar.getInstance();
                            // equalsIgnoreCase is called on the setting itself, so periodoNatural
                            // must not be null here or the call throws and ends up wrapped as
                            // ExcepcionIxsano.
                            if(ParametrosConfiguracion.periodoNatural.equalsIgnoreCase("si"))
                            {
                                // Calendar-year mode. Example: a visit in month 3 with period 6
                                // and now in month 10 of the same year shifts to month 9, which is
                                // before now, so the result is true. With now in month 8 it stays
                                // false.
                                if(calFechaActual.get(Calendar.YEAR)>calFechaPrimeraVisita.get(Calendar.YEAR))
                                        esPrimeraVisita = true;
                                else if(calFechaActual.get(Calendar.YEAR) == calFechaPrimeraVisita.get(Calendar.YEAR))
                                {
                                        // Calendar.add rolls into the next year when needed. A
                                        // same-year visit in month 10 plus 6 lands in month 4 of
                                        // the following year, so in this branch it can never be
                                        // before now and the result stays false.
                                        calFechaPrimeraVisita.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisita);
                                        // compareTo below zero needs the shifted date to be
                                        // strictly earlier than the current moment; an equal
                                        // instant leaves the result false.
                                        if(calFechaPrimeraVisita.getTime().compareTo(calFechaActual.getTime())<0)
                                                esPrimeraVisita = true;
                                }
                            }
                            else
                            {



                                // Rolling mode ignores year boundaries and counts only elapsed
                                // months. A visit in month 10 with period 6 counts as first again
                                // once month 4 of the next year has been passed.
                                calFechaPrimeraVisita.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisita);

                                if(calFechaPrimeraVisita.getTime().compareTo(calFechaActual.getTime())<0) {
                                    esPrimeraVisita = true;
                                }

                            }
                        } else {
                            // No stored visit date, so this is treated as a first visit.
                            esPrimeraVisita = true;
                        }
                        LogIxsano.logger.log(NivelLog.DEBUG, "Es primera visita:  "+esPrimeraVisita);
                        return esPrimeraVisita;

        } catch(ExcepcionIxsano sqle){
            // ExcepcionIxsano is rethrown unchanged. Any other exception or error is wrapped in a
            // new ExcepcionIxsano that carries only its message.
            LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            // An ExcepcionIxsano thrown by obtenerFechaPrimeraVisita has already been logged
            // there, so it appears in the log twice.
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Passes contrato 0, so the query reads tamovext rather than tamovext_dental.
     */
    public boolean sePuedeAutoprescribible(int medico, int entidad, long colectivo, double poliza, int orden, int acto){
        return sePuedeAutoprescribible(medico,  entidad,  colectivo,  poliza,  orden,  acto,  0);
    }

    /**
     * Returns true when the doctor's specialty is 6 or 19, when no matching movement exists, or
     * when the latest one is not dated today. Only ExcepcionIxsano and SQLException are caught.
     * They are logged and not thrown, so the caller gets whatever resultado held at that point,
     * which is false once the query has been reached.
     */
    public boolean sePuedeAutoprescribible(int medico, int entidad, long colectivo, double poliza, int orden, int acto, int contrato){
        // Starts false. Only the specialty test, a missing movement or a movement from before
        // today sets it true.
        boolean resultado = false;
        LogIxsano.logger.log(NivelLog.INFO, "Empezamos a comprobar si se puede imputar un acto autoprescribible");
        StringBuffer     strSql             =     new StringBuffer();
        Date dtFechaUltimoTamovext =       null;
        Connection conexion = null;
        ResultSet rs = null;
        Usuario usu = new Usuario();
        PersistenciaUsuario perUsu = new PersistenciaUsuario();
        try{
            // The doctor's user record is read first because the specialty alone can settle the
            // answer. When it does, no connection is taken and rs and conexion are still null when
            // they reach liberar in finally.
            usu = perUsu.seleccionar(medico);
            int especialidad = usu.getEspecialidad();
            if(especialidad==Integer.parseInt("06")||especialidad==19)
                resultado = true;
            if(!resultado){
                // The connection is taken only once the query is needed; finally hands it back to
                // dataStore together with rs.
                conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
                strSql = new StringBuffer();
                strSql.append("select FECHA");
                // Contract 723 switches the query to tamovext_dental. Every other value, including
                // the 0 from the six-argument overload, reads tamovext, with the same columns and
                // conditions.
                if (contrato == 723)
                    strSql.append(" from tamovext_dental");
                else
                    strSql.append(" from tamovext");
                strSql.append(" where entidad = ?");
                strSql.append(" and colectivo = ?");
                strSql.append(" and poliza = ?");
                strSql.append(" and orden = ?");
                strSql.append(" and medico = ?");
                strSql.append(" and acto = ?");

            // This line is still inside the if(!resultado) block. Descending order makes the first
            // row the latest movement.
            strSql.append(" ORDER BY FECHA DESC");


            Object[] aCondiciones = null;
            // Values are bound in placeholder order: entidad, colectivo, poliza, orden, medico,
            // acto. Reordering the where clauses needs the same change here; contrato only picks
            // the table and is not bound.
            aCondiciones = new Object[6];
            aCondiciones[0] = entidad;
            aCondiciones[1] = colectivo;
            aCondiciones[2] = poliza;
            aCondiciones[3] = orden;
            aCondiciones[4] = medico;
            aCondiciones[5] = acto;

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(), aCondiciones);
            // Only the first row is read, which the descending sort makes the latest FECHA.
            if (rs.next()){
                dtFechaUltimoTamovext = rs.getDate("FECHA");
                LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTaprimer - sePuedeAutoprescribible - Llega a 132 fecha: "+dtFechaUltimoTamovext);
            }


            if(dtFechaUltimoTamovext!=null)
            {
                Calendar calFechaUltTamovext = Calendar.getInstance();
                Calendar hoy = Calendar.getInstance();
                calFechaUltTamovext.setTime(dtFechaUltimoTamovext);
                // Each test compares one field on its own, in year, month and day-of-month order,
                // and stops at the first one that is greater. Example: latest movement in month 4
                // day 20, today month 5 day 3 of the same year: the years are equal and 5 > 4, so
                // the result is true. A movement dated today passes no test and keeps resultado
                // false.
                if(hoy.get(Calendar.YEAR)>calFechaUltTamovext.get(Calendar.YEAR))
                    resultado = true;
                else if(hoy.get(Calendar.MONTH)>calFechaUltTamovext.get(Calendar.MONTH))
                    resultado = true;
                else if(hoy.get(Calendar.DATE)>calFechaUltTamovext.get(Calendar.DATE))
                    resultado = true;
            }
            else
                resultado = true;

            }
        }catch(ExcepcionIxsano sqle){
                LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de sePuedeAutoprescribible: "+sqle+" ("+strSql.toString()+")");

        } catch(SQLException e) {
                LogIxsano.logger.log(NivelLog.ERROR,  "Error SQL en la selecci\u00f3n de sePuedeAutoprescribible: " + e + " (" + strSql.toString() + ")");
        } finally {
            // Runs on every path, including the specialty short cut and failures before the query,
            // so rs and conexion may be null here.
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        LogIxsano.logger.log(NivelLog.INFO, "Terminamos de comprobar si se puede el acto: "+acto+" para ent, col, pol, ord: "+entidad+", "+colectivo+", "+poliza+", "+orden+" con resultado: "+resultado);
        return resultado;
    }

    /**
     * Defaults to descending order, so the latest matching date is returned. esPrimeraVisita
     * relies on this overload.
     */
    public Date obtenerFechaPrimeraVisita(int medico, long colectivo, double poliza, int beneficiario)throws ExcepcionIxsano{
        return obtenerFechaPrimeraVisita( medico,  colectivo,  poliza,  beneficiario,  true);
    }

    /**
     * orden chooses the sort. true gives DESC and returns the most recent date; false gives ASC
     * and returns the earliest. Only the first row is read, and a query with no rows returns null.
     */
    public Date obtenerFechaPrimeraVisita(int medico, long colectivo, double poliza, int beneficiario, boolean orden)throws ExcepcionIxsano{
    	//Metodo que devuelve la fecha registrada en TAPRIMER para la visita de un beneficiario (null si no hay ninguna).
        StringBuffer     strSql             =     new StringBuffer();
        boolean esPrimeraVisita = false;
        Date dtFechaPrimeraVisita = null;
        Connection conexion = null;
        ResultSet rs = null;

        try{
            strSql.append("SELECT FECHA");
            strSql.append(" FROM TAPRIMER");
            strSql.append(" WHERE MEDICO = ?");
            strSql.append(" AND COLEC=?");
            strSql.append(" AND POLIZA=?");
            strSql.append(" AND ORDEN=?");
            // Rows for act 1460 are left out, so they never supply the visit date.
            strSql.append(" AND ACTO<>1460");
            if(orden)
                strSql.append(" ORDER BY FECHA DESC");
            else
                strSql.append(" ORDER BY FECHA ASC");

            // The ORDEN column is bound to beneficiario, while the boolean orden parameter only
            // sets the sort direction. Values follow the placeholder order MEDICO, COLEC, POLIZA,
            // ORDEN.
            Object[] aCondiciones = new Object[4];
            aCondiciones[0] = medico;
            aCondiciones[1] = colectivo;
            aCondiciones[2] = poliza;
            aCondiciones[3] = beneficiario;
        // The connection comes from dataStore and goes back to it, after the result set is closed,
        // in the finally block.
        conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(), aCondiciones);
            if (rs.next()){
                dtFechaPrimeraVisita = rs.getDate("FECHA");
            }
            LogIxsano.logger.log(NivelLog.DEBUG, "La fecha de la primera visita obtenida ha sido:\t"+dtFechaPrimeraVisita+" ("+strSql.toString()+")");
            return dtFechaPrimeraVisita;

        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw sqle;
        } catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            // SQLException must be caught before the general Exception clause to compile. Only its
            // message is passed on in the new ExcepcionIxsano.
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } finally {
            // liberar runs even when obtenerConexion, seleccionar or rs.next fails, so rs and
            // conexion may still be null.
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }
        /**
         * Runs caller-built SQL through dataStore.actualizar with no connection argument, so
         * dataStore supplies the connection. aValores and aCondiciones are passed on unchanged.
         */
        public void modificarPrimeraVisita(String sqlSelect, Object[] aValores, Object[] aCondiciones) throws ExcepcionIxsano{
        try{
            ParametrosConfiguracion.dataStore.actualizar(sqlSelect, aValores, aCondiciones);
        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }


   /**
    * Same as the three-argument form but runs on the caller's connection, which is neither
    * obtained nor released here.
    */
   public void modificarPrimeraVisita(String sqlSelect, Object[] aValores, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano{
        try{
            ParametrosConfiguracion.dataStore.actualizar(sqlSelect, aValores, aCondiciones, conexion);
        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }
    /**
     * Inserts using SQL and values supplied by the caller, with dataStore choosing the connection.
     */
    public void insertarPrimeraVisita(String sqlSelect, Object[] aValores) throws ExcepcionIxsano{
        try{
            ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores);
        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }
    /**
     * Runs the insert on the caller's connection; the caller keeps ownership of conexion and must
     * release it.
     */
    public void insertarPrimeraVisita(String sqlSelect, Object[] aValores, Connection conexion) throws ExcepcionIxsano{
        try{
            ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores, conexion);
        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }





    /**
     * Descending by default, so it returns the latest cleaning date. esPrimeraLimpieza uses this
     * overload.
     */
    public Date obtenerFechaPrimeraLimpieza(int medico, long colectivo, double poliza, int beneficiario)throws ExcepcionIxsano{
        return obtenerFechaPrimeraLimpieza( medico,  colectivo,  poliza,  beneficiario,  true);
    }

    /**
     * Unlike the visit query, this one matches a single act code bound as the fifth value. orden
     * picks DESC for the latest date or ASC for the earliest, and no rows gives null.
     */
    public Date obtenerFechaPrimeraLimpieza(int medico, long colectivo, double poliza, int beneficiario, boolean orden)throws ExcepcionIxsano{
    	//Metodo que devuelve la fecha registrada en TAPRIMER para la limpieza de boca de un beneficiario (null si no hay ninguna).
        StringBuffer     strSql             =     new StringBuffer();
        boolean esPrimeraLimpieza = false;
        Date dtFechaPrimeraLimpieza = null;
        Connection conexion = null;
        ResultSet rs = null;

        try{
            strSql.append("SELECT FECHA");
            strSql.append(" FROM TAPRIMER");
            strSql.append(" WHERE MEDICO = ?");
            strSql.append(" AND COLEC=?");
            strSql.append(" AND POLIZA=?");
            strSql.append(" AND ORDEN=?");
            strSql.append(" AND ACTO=?");
            if(orden)
                strSql.append(" ORDER BY FECHA DESC");
            else
                strSql.append(" ORDER BY FECHA ASC");

            Object[] aCondiciones = new Object[5];
            aCondiciones[0] = medico;
            aCondiciones[1] = colectivo;
            aCondiciones[2] = poliza;
            aCondiciones[3] = beneficiario;
            // The act placeholder takes codigoPrimeraLimpieza, so changing that setting changes
            // which TAPRIMER rows count as cleanings.
            aCondiciones[4] = ParametrosConfiguracion.codigoPrimeraLimpieza;

            // The connection is taken only after the SQL and values are ready; finally returns it
            // with rs.
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(), aCondiciones);
            if (rs.next()){
                dtFechaPrimeraLimpieza = rs.getDate("FECHA");
            }
            LogIxsano.logger.log(NivelLog.DEBUG, "La fecha de la primera limpieza de boca obtenida ha sido:\t"+dtFechaPrimeraLimpieza+" ("+strSql.toString()+")");
            return dtFechaPrimeraLimpieza;

        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw sqle;
        } catch(SQLException sqle){
            LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }




    /**
     * Same decision as esPrimeraVisita, applied to the cleaning date. No date gives true, and the
     * shift uses periodoPrimeraVisita, the same months setting as visits.
     */
    public boolean esPrimeraLimpieza(int medico, long colectivo, double poliza, int beneficiario)throws ExcepcionIxsano{
    	//Metodo que devuelve un boolean indicando si se trata de la primera limpieza de boca (true) o no (false) de un beneficiario.
        StringBuffer     strSql             =     new StringBuffer();
        boolean esPrimeraLimpieza = false;

        try{
            //Obtenemos la fecha de la primera limpieza.
            Date dtFecha = obtenerFechaPrimeraLimpieza(medico, colectivo, poliza, beneficiario);
            if(dtFecha!=null){
                Calendar calFechaPrimeraLimpieza = Calendar.getInstance();
                calFechaPrimeraLimpieza.setTime(dtFecha);
                Calendar calFechaActual = Calendar.getInstance();
                // In calendar-year mode a cleaning from an earlier year counts as first at once,
                // while one dated in a later year than today gives false.
                if(ParametrosConfiguracion.periodoNatural.equalsIgnoreCase("si")){
                    if(calFechaActual.get(Calendar.YEAR)>calFechaPrimeraLimpieza.get(Calendar.YEAR)){
                        esPrimeraLimpieza = true;
                    }else if(calFechaActual.get(Calendar.YEAR) == calFechaPrimeraLimpieza.get(Calendar.YEAR)){
                        // Same-year case. Month 2 plus a period of 12 lands in the next year and
                        // can never precede now, so only a shift that stays inside the year can
                        // make this true.
                        calFechaPrimeraLimpieza.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisita);
                        if(calFechaPrimeraLimpieza.getTime().compareTo(calFechaActual.getTime())<0)
                            esPrimeraLimpieza = true;
                    }
                }else{



                    // Rolling mode counts only the months since the stored cleaning, across year
                    // boundaries.
                    calFechaPrimeraLimpieza.add(Calendar.MONTH, ParametrosConfiguracion.periodoPrimeraVisita);

                    if(calFechaPrimeraLimpieza.getTime().compareTo(calFechaActual.getTime())<0){
                        esPrimeraLimpieza = true;
                    }

                }
            }
            else{
                // No stored cleaning, so this counts as the first one.
                esPrimeraLimpieza = true;
            }
            LogIxsano.logger.log(NivelLog.DEBUG, "Es primera limpieza:  "+esPrimeraLimpieza);
            return esPrimeraLimpieza;

        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR,  "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            // Already logged in obtenerFechaPrimeraLimpieza, so the same error appears twice in
            // the log.
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAPRIMER: "+sqle+" ("+strSql.toString()+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }

    }

   /**
    * Runs on the caller's connection. Errors are logged with the SQL and surface as
    * ExcepcionIxsano.
    */
   public void modificarPrimeraLimpieza(String sqlSelect, Object[] aValores, Object[] aCondiciones, Connection conexion) throws ExcepcionIxsano{
        try{
            ParametrosConfiguracion.dataStore.actualizar(sqlSelect, aValores, aCondiciones, conexion);
        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la modificacion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Insert counterpart of modificarPrimeraLimpieza. It runs on the caller's connection, which is
     * neither obtained nor released here.
     */
    public void insertarPrimeraLimpieza(String sqlSelect, Object[] aValores, Connection conexion) throws ExcepcionIxsano{
        try{
            ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores, conexion);
        } catch(ExcepcionIxsano sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw sqle;
        } catch(Exception sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } catch(Throwable sqle){
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la insercion de TAPRIMER: "+sqle+" ("+sqlSelect+")");
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

}
