/*
 * Reads and updates the tables that hold levels and visibility for specialties and medical acts,
 * using the shared ParametrosConfiguracion.dataStore with one connection per call. Each read
 * method builds its SQL, walks the result set into TanivelEspecialidad or TanivelActo objects (or
 * a single description string), and logs the row count. On any Throwable a read method logs the
 * error and returns whatever it had gathered, and it always releases the result set and connection
 * in finally. The two update methods run all their statements in one transaction and commit only
 * when every statement reports success. ObtenerActos is the only method that pages its rows,
 * through the objPaginacion field that getPaginacion exposes.
 */
package com.ixsano.control;

import com.ixsano.data.TanivelActo;
import com.ixsano.data.TanivelEspecialidad;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Holds no connection between calls; the only state kept across calls is the paging object.
 */
public class PersistenciaTanivelEspecialidadTanivelActo {

    /**
     * Reinitialized on every ObtenerActos call, so it describes the result set of the most recent
     * call on this instance.
     */
    private Paginacion objPaginacion = new Paginacion();

    /**
     * Read this after ObtenerActos to get the paging figures for the rows just returned; before
     * any call it is a fresh Paginacion.
     */
    public Paginacion getPaginacion() {
        return objPaginacion;
    }

    /**
     * Returns one TanivelEspecialidad per distinct ESPECIALIDAD value, with only the especialidad
     * field set; an empty table or a failed query gives an empty vector.
     */
    public Vector obtenerEspecialidades() {
        Vector vResultado = new Vector();
        TanivelEspecialidad tanivelEspe = null;
        String sqlSelect = "SELECT DISTINCT (ESPECIALIDAD) FROM TANIVEL_ESPECIALIDAD";
        Connection conexion = null;
        ResultSet rs = null;
        try {
            // The connection is obtained inside the try, so if it fails the error is logged and
            // finally still calls liberar with null arguments.
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            while (rs.next()) {
                tanivelEspe = new TanivelEspecialidad();
                tanivelEspe.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                vResultado.addElement(tanivelEspe);
            }
            // The result set is closed here on success and passed to liberar again in finally,
            // which also returns the connection.
            rs.close();
            LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Seleccionados " + vResultado.size() +
                                  " registros de la tabla TANIVEL_ESPECIALIDAD" +
                                  " (" + sqlSelect + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");

        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } finally {
            // Runs on every path, including after a logged error, so no connection is kept by a
            // failed read.
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return vResultado;
    }

    /**
     * Returns the DESCRIPCION of the TAESPECI row with this ESPECIALIDAD, or "" when there is no
     * such row or the query fails.
     */
    public String ObtenerDescripcion(int especialidad) {
        String resultado = "";
        String sqlSelect = "SELECT DESCRIPCION FROM TAESPECI WHERE ESPECIALIDAD=" +
            especialidad;
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            // With several matching rows the loop keeps overwriting, so the last row read wins.
            while (rs.next())
                resultado = rs.getString("DESCRIPCION");
            rs.close();
            LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Descripcion de especialidad(" + especialidad +
                                  "): " + resultado +
                                  " (" + sqlSelect + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");

        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return resultado;
    }

    /**
     * Passing 0 as the requested specialty means no filter on ESPECIALIDAD_SOLICITADA.
     */
    public Vector ObtenerNiveles(int especialidad) {
        return ObtenerNiveles(especialidad, 0);
    }

    //Obtenemos todos los niveles de una especialidad determinada.
    public Vector ObtenerNiveles(int especialidad, int especialidadSolicitada) {
        // Each element carries especialidad, nivel and visibilidad from one TANIVEL_ESPECIALIDAD
        // row.
        Vector vResultado = new Vector();
        TanivelEspecialidad tanivelEspe = null;
        String sqlSelect =
            "SELECT * FROM TANIVEL_ESPECIALIDAD WHERE ESPECIALIDAD=" +
            especialidad;
        // Zero selects the unfiltered query. For example (5, 0) gives WHERE ESPECIALIDAD=5, while
        // (5, 3) adds AND ESPECIALIDAD_SOLICITADA=3.
        if (especialidadSolicitada != 0)
            sqlSelect =
                    "SELECT * FROM TANIVEL_ESPECIALIDAD WHERE ESPECIALIDAD=" +
                    especialidad + " AND ESPECIALIDAD_SOLICITADA=" + especialidadSolicitada;
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            while (rs.next()) {
                tanivelEspe = new TanivelEspecialidad();
                tanivelEspe.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                tanivelEspe.setNivel(rs.getInt("NIVEL"));
                tanivelEspe.setVisibilidad(rs.getInt("VISIBILIDAD"));
                vResultado.addElement(tanivelEspe);
            }
            rs.close();
            LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Seleccionados " + vResultado.size() +
                                  " registros de la tabla TANIVEL_ESPECIALIDAD" +
                                  " (" + sqlSelect + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");

        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        // After an error the vector holds the rows added before the failure, so it can be partial.
        return vResultado;
    }

    /**
     * Delegates with 0, so each update matches on ESPECIALIDAD and NIVEL only.
     */
    public boolean ActualizarVisibilidad(Vector vTanivEspe) {
        return ActualizarVisibilidad(vTanivEspe, 0);
    }

    /**
     * Runs every visibility update in one transaction on one connection, so the rows change
     * together or not at all. It returns true when every update reported success.
     */
    public boolean ActualizarVisibilidad(Vector vTanivEspe,
                                         int especialidadSolicitada) {
        boolean resultado = false;
        // Elements must be TanivelEspecialidad; the cast throws for any other type, and the inner
        // catch logs that as a failed update.
        TanivelEspecialidad TanivEsp = null;
        Connection conexion = null;
        try {
            conexion =
                    ParametrosConfiguracion.dataStore.obtenerConexion();
            // The transaction must be open before the loop, so that rollback at the end undoes
            // statements that already succeeded.
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            for (int i = 0; i < vTanivEspe.size(); i++) {
                // resultado holds the last update's outcome, so the loop stops after the first update
                // that did not report success.
                if (i != 0 && resultado == false)
                    break;
                TanivEsp = (TanivelEspecialidad)vTanivEspe.elementAt(i);
                String sqlUpdate =
                    "UPDATE TANIVEL_ESPECIALIDAD SET VISIBILIDAD=" +
                    TanivEsp.getVisibilidad() + " WHERE ESPECIALIDAD=" +
                    TanivEsp.getEspecialidad() + " and NIVEL=" +
                    TanivEsp.getNivel();
                // As in ObtenerNiveles, a nonzero value narrows the update to rows for that
                // requested specialty.
                if (especialidadSolicitada != 0)
                    sqlUpdate =
                            "UPDATE TANIVEL_ESPECIALIDAD SET VISIBILIDAD=" +
                            TanivEsp.getVisibilidad() + " WHERE ESPECIALIDAD=" +
                            TanivEsp.getEspecialidad() + " and NIVEL=" +
                            TanivEsp.getNivel() + " and ESPECIALIDAD_SOLICITADA=" +
                            especialidadSolicitada;
                // A failure in one statement is logged and leaves resultado false.
                try {
                    // Cleared before each call, so an exception thrown by actualizar cannot leave
                    // the previous statement's true in place.
                    resultado = false;
                    if (ParametrosConfiguracion.dataStore.actualizar(sqlUpdate,
                                                                     conexion))
                        resultado = true;
                    LogIxsano.logger.log(NivelLog.DEBUG,
                                          "Visibilidad actualizada" +
                                          " de la tabla TANIVEL_ESPECIALIDAD" +
                                          " (" + sqlUpdate + ")");
                } catch (ExcepcionIxsano sqle) {
                    LogIxsano.logger.log(NivelLog.ERROR,
                                          "Error en el update de TANIVEL_ESPECIALIDAD: " +
                                          sqle + " (" + sqlUpdate + ")");
                } catch (Exception sqle) {
                    LogIxsano.logger.log(NivelLog.ERROR,
                                          "Error en el update de TANIVEL_ESPECIALIDAD: " +
                                          sqle + " (" + sqlUpdate + ")");
                } catch (Throwable sqle) {
                    LogIxsano.logger.log(NivelLog.ERROR,
                                          "Error en el update de TANIVEL_ESPECIALIDAD: " +
                                          sqle + " (" + sqlUpdate + ")");
                }
            }
            // Reached with false when an update did not report success, or with an empty vector;
            // then the whole transaction is undone and false is returned.
            if (resultado == false) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
                return resultado;
            }
            // Reached only when the last update returned true, which with the early break means
            // every update did.
            ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        } catch (ExcepcionIxsano e) {
            // Catches ExcepcionIxsano from getting the connection or from the transaction calls;
            // the method then returns the current value of resultado.
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en el update de TANIVEL_ESPECIALIDAD " +
                                  e.toString());
        }
        return resultado;
    }

    /**
     * Returns the DESCRIPCION of the TTACTMED row matching both the act and the specialty, or ""
     * when none matches or the query fails.
     */
    public String ObtenerDescripcionActo(int acto, int esp) {
        String resultado = "";
        String sqlSelect =
            "SELECT DESCRIPCION FROM TTACTMED WHERE ACTO=" + acto +
            " AND ESPECIALIDAD=" + esp;
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            // As in ObtenerDescripcion, the last matching row's description is kept.
            while (rs.next())
                resultado = rs.getString("DESCRIPCION");
            rs.close();
            LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Descripcion de especialidad(" + acto +
                                  "): " + resultado +
                                  " (" + sqlSelect + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");

        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TAESPECI: " +
                                  sqle + " (" + sqlSelect + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return resultado;
    }

    //Obtenemos los niveles de los actos de una especialidad, paginados
    public Vector ObtenerActos(int especialidad, int pagina) {
        // An empty search text selects the plain TANIVEL_ACTO query with no join on descriptions.
        return ObtenerActos(especialidad, pagina, "");
    }


    public Vector ObtenerActos(int especialidad, int pagina, String acto) {
        // Counts rows on the current page starting at 1, so the loop below stops once it passes
        // getFilasPorPagina().
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        TanivelActo tanivelAct = null;

        String sqlSelect =
            "SELECT * FROM TANIVEL_ACTO WHERE ESPECIALIDAD=" + especialidad;
        String patronActo = null;
        // Only a non-empty text triggers the join with ttactmed. A null acto is not equal to "",
        // so it also takes this branch and the pattern becomes %null%.
        if (!"".equals(acto)) {
            //el texto buscado se pasa como parametro de la consulta
            sqlSelect =
                    "SELECT * FROM TANIVEL_ACTO, ttactmed WHERE TANIVEL_ACTO.ESPECIALIDAD=" +
                    especialidad +
                    " AND ttactmed.ACTO=TANIVEL_ACTO.ACTO AND ttactmed.DESCRIPCION LIKE ?" +
                    " AND TANIVEL_ACTO.ESPECIALIDAD=ttactmed.ESPECIALIDAD";
            // Wraps the text for a contains match. For example acto "rad" becomes %rad%, which
            // matches any description with rad anywhere in it.
            patronActo = "%" + acto + "%";
        }

        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // Stays null in the unfiltered branch, so it is closed below only when it was created
            // here.
            PreparedStatement ps = null;
            if (patronActo != null) {
                // Built scroll-insensitive and read-only, so the cursor can be moved freely, not
                // only forward, before the rows are read.
                ps = conexion.prepareStatement(sqlSelect,
                                               ResultSet.TYPE_SCROLL_INSENSITIVE,
                                               ResultSet.CONCUR_READ_ONLY);
                // The text is bound as parameter 1 and never concatenated into the statement.
                ps.setString(1, patronActo);
                rs = ps.executeQuery();
            } else
                rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            // The paging object is set up from this result set before any row is read, and an
            // empty result skips paging and reading entirely.
            objPaginacion.inicializarPaginacion(rs);
            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);
                // With getFilasPorPagina() of 10, a nonzero page reads at most 10 rows, since the
                // counter reaches 11 after the tenth. With pagina 0 the counter stays at 1, so
                // every row from the current cursor position onward is read.
                while (rs.next() &&
                       elementosPaginacion <= Paginacion.getFilasPorPagina()) {
                    tanivelAct = new TanivelActo();
                    tanivelAct.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                    tanivelAct.setActo(rs.getInt("ACTO"));
                    tanivelAct.setNivel(rs.getInt("NIVEL"));
                    vResultado.addElement(tanivelAct);
                    // Page 0 never advances the counter, which is what lets it return all rows
                    // instead of one page.
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }
            rs.close();
            // Closed here on success only; finally does not receive ps, only rs and the
            // connection.
            if (ps != null)
                ps.close();
            LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Seleccionados " + vResultado.size() +
                                  " registros de la tabla TANIVEL_ACTO" +
                                  " (" + sqlSelect + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ACTO: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ACTO: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ACTO: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ACTO: " +
                                  sqle + " (" + sqlSelect + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        // Holds the rows of the requested page, or fewer or none after an error or an empty
        // result.
        return vResultado;
    }

    /**
     * Sets each act's NIVEL in one transaction, with the same rules as ActualizarVisibilidad: an
     * early exit and a rollback when an update fails, and true only when all succeed.
     */
    public boolean ActualizarNivelActo(Vector vTanivelAct) {
        // Starts false, so an empty vector falls through to the rollback branch and returns false.
        boolean resultado = false;
        TanivelActo TanivAct = null;
        Connection conexion = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // Opened before any update, so one failing act undoes the levels already written in
            // this call.
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            for (int i = 0; i < vTanivelAct.size(); i++) {
                // After the first element, a false from the previous update ends the loop, and the
                // failed element is the last one processed.
                if (i != 0 && resultado == false)
                    break;
                // Elements must be TanivelActo; any other type fails the cast and is logged as a
                // failed update.
                TanivAct = (TanivelActo)vTanivelAct.elementAt(i);
                // Each row is matched on the act and its specialty, so only NIVEL changes.
                String sqlUpdate =
                    "UPDATE TANIVEL_ACTO SET NIVEL=" + TanivAct.getNivel() +
                    " WHERE ESPECIALIDAD=" + TanivAct.getEspecialidad() +
                    " and ACTO=" +
                    TanivAct.getActo();
                try {
                    // Cleared before the call, so an exception below leaves false and stops the
                    // loop on the next pass.
                    resultado = false;
                    if (ParametrosConfiguracion.dataStore.actualizar(sqlUpdate,
                                                                     conexion))
                        resultado = true;
                    LogIxsano.logger.log(NivelLog.DEBUG,
                                          "Visibilidad actualizada" +
                                          " de la tabla TANIVEL_ACTO" +
                                          " (" + sqlUpdate + ")");
                } catch (ExcepcionIxsano sqle) {
                    LogIxsano.logger.log(NivelLog.ERROR,
                                          "Error en el update de TANIVEL_ACTO: " +
                                          sqle + " (" + sqlUpdate + ")");
                } catch (Exception sqle) {
                    LogIxsano.logger.log(NivelLog.ERROR,
                                          "Error en el update de TANIVEL_ACTO: " +
                                          sqle + " (" + sqlUpdate + ")");
                } catch (Throwable sqle) {
                    LogIxsano.logger.log(NivelLog.ERROR,
                                          "Error en el update de TANIVEL_ACTO: " +
                                          sqle + " (" + sqlUpdate + ")");
                }
            }
            // False here means the last update failed or the vector was empty; both cases roll
            // back and release the connection before returning.
            if (resultado == false) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
                return resultado;
            }
            // Commits every update of this call together, then returns the connection to the data
            // store.
            ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        } catch (ExcepcionIxsano e) {
            // Covers ExcepcionIxsano from the connection or transaction calls; the current
            // resultado is returned afterwards.
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en el update de TANIVEL_ACTO: " +
                                  e.toString());
        }
        return resultado;
    }

    //obtenemos especialidades solicitadas de una especialidad
    public Vector obtenerEspecialidadesSolicitadas(int espe) {
        Vector vResultado = new Vector();
        TanivelEspecialidad tanivelEspe = null;
        // The ESPECI alias gives the distinct column a fixed name to read back, since the loop
        // reads it by name.
        String sqlSelect =
            "SELECT DISTINCT (ESPECIALIDAD_SOLICITADA) AS ESPECI FROM TANIVEL_ESPECIALIDAD WHERE ESPECIALIDAD=" +
            espe;
        Connection conexion = null;
        ResultSet rs = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
            while (rs.next()) {
                tanivelEspe = new TanivelEspecialidad();
                // The requested specialty is stored in the especialidad field, so callers read it
                // through getEspecialidad, not through a separate field.
                tanivelEspe.setEspecialidad(rs.getInt("ESPECI"));
                vResultado.addElement(tanivelEspe);
            }
            rs.close();
            LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Seleccionados " + vResultado.size() +
                                  " registros de la tabla TANIVEL_ESPECIALIDAD" +
                                  " (" + sqlSelect + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");

        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                                  "Error en la selecci\ufffdn de TANIVEL_ESPECIALIDAD: " +
                                  sqle + " (" + sqlSelect + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        return vResultado;
    }
}
