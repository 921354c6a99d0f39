/*
 * Reads medical act catalogues and related lookups from the database: TTACTMED and TATARIFA
 * listings, TTACTMED_GPC listings filtered by visibility levels and the médico's especialidad,
 * pathology samples, urgency reasons, single descriptions and a single price. Each querying method
 * builds its SQL text and a positional parameter array, then takes a connection from
 * ParametrosConfiguracion.dataStore and runs one select. It copies the rows into Ttactmed or
 * TtactmedGPC objects in a Vector, or into a single value, and hands the connection back. Paged
 * listings share the objPaginacion field: they call inicializarPaginacion and, when the total is
 * not zero, realizarPaginacion with the page number before reading rows. Failure handling differs
 * by method: some rethrow ExcepcionIxsano, while others log or print the error and return the rows
 * read so far.
 */
package com.ixsano.control;

import com.ixsano.data.Ttactmed;
import com.ixsano.data.TtactmedGPC;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * objPaginacion is the only field. Every method builds its own SQL text and parameter array, so
 * two calls on one instance share nothing except the paging state left by the last paged query.
 */
public class PersistenciaTtactmed {

    /**
     * Each paged method reinitialises this object through inicializarPaginacion(rs) on its own
     * result set. Its totals therefore describe the most recent paged query run on this instance,
     * and callers should read it through getPaginacion after the listing call, not before.
     */
    private Paginacion objPaginacion = new Paginacion();

    /**
     * @return the objPaginacion
     */
    public Paginacion getPaginacion() {
        // Returns the field itself, so a reference kept by the caller reflects every later paged
        // query run on this instance.
        return objPaginacion;
    }

    /**
     * Runs caller-supplied SQL, binding aCondiciones to its ? markers in order. It maps each row
     * through the DESCRIPCION, ACTO and PRECIO columns, so the caller's select list must supply
     * all three, by name or alias. It is paged like the other listings. An ExcepcionIxsano keeps
     * its type, while any other failure is wrapped in a new ExcepcionIxsano built from its
     * message.
     */
    public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones) throws ExcepcionIxsano {
        // Counts kept rows starting at 1. With getFilasPorPagina() returning 10, the loop keeps
        // rows while the counter is 1 to 10, which is ten rows. When pagina is 0 the counter is
        // never advanced, so reading stops only when the result set runs out.
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        // conexion and rs start as null and are declared outside the try so the finally block can
        // pass them to liberar whether or not they were ever assigned.
        Connection conexion = null;
        ResultSet rs = null;

        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);

            // This must run before the total is read on the next line, because that count is taken
            // from this result set.
            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                // The page number is applied before any row is read, so the loop below starts from
                // whatever cursor position realizarPaginacion leaves.
                objPaginacion.realizarPaginacion(rs, pagina);

                // rs.next() is evaluated before the counter test. When a page fills up, the cursor
                // has already moved to one more row, and that row is not kept.
                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setPrecio(rs.getDouble("PRECIO"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            // The result set is closed before the connection is handed back, matching the order in
            // which they were obtained.
            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            // Clearing conexion after it is handed back means the finally block passes null for
            // the connection on the normal path. On a failure before this point both variables
            // still hold their objects, and liberar receives them.
            conexion = null;

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + sqlSelect + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + sqlSelect + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + sqlSelect + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + sqlSelect + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + sqlSelect + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } finally {
            // Runs on every exit from the try, including the normal return, after the vector has
            // already been chosen as the return value.
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /**
     * Returns the DESCRIPCION of the act in the given especialidad, or an empty string when
     * nothing matches. If several rows match, the last one read wins. Any failure is logged and
     * rethrown as ExcepcionIxsano.
     */
    public String obtenerNombreActo(int codActo, int especialidad) throws ExcepcionIxsano {
        String resultado = "";
        StringBuffer strSql = new StringBuffer();
        ResultSet rs;
        Object[] aCondiciones = new Object[2];

        try {
            strSql.append("Select descripcion");
            strSql.append(" from TTACTMED");
            strSql.append(" where especialidad = ?");
            strSql.append(" and acto = ?");

            // The text names especialidad before acto, so especialidad takes slot 0 even though
            // the method receives codActo first. Swapping the slots would look up the wrong pair.
            aCondiciones[0] = especialidad;
            aCondiciones[1] = codActo;

            // The connection is local to the try, and there is no finally block in this method.
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            while (rs.next()) {
                resultado = rs.getString("DESCRIPCION");
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el acto: " + resultado + " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return resultado;
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Delegates with tarifa 0, so the price filter uses tarifa 0.
     */
    public Vector obtenerActosPeticionAutorizacion(int pagina, int especialidad, String busquedaActo)
        throws ExcepcionIxsano {
        return obtenerActosPeticionAutorizacion(pagina, especialidad, busquedaActo, 0);
    }

    /**
     * Lists the acts of especialidad that have a TATARIFA row in tarifa with IMPORTE above 0,
     * ordered by DESCRIPCION and paged. The act held in ParametrosConfiguracion.codigoIgualas is
     * excluded. AUTOPRESCRIPCION <> 'S' also drops rows whose AUTOPRESCRIPCION is NULL, because a
     * comparison with NULL is never true in SQL.
     */
    public Vector obtenerActosPeticionAutorizacion(int pagina, int especialidad, String busquedaActo, int tarifa)
        throws ExcepcionIxsano {
        // The same page counter as in seleccionar: it rises only when pagina is not 0, capping the
        // page at getFilasPorPagina() rows.
        int elementosPaginacion = 1;

        Vector vResultado = new Vector();

        Ttactmed ttactmed = null;

        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones;

        try {
            strSql.append("SELECT TTACTMED.ACTO, DESCRIPCION");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.ACTO <> ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION <> 'S'");
            // The join on both ACTO and ESPECIALIDAD drops acts with no price row for their own
            // especialidad. An act priced only under another especialidad is not listed.
            strSql.append(" AND TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            // tarifa is an int written into the text as digits, so tarifa 3 gives "TATARIFA.TARIFA
            // = 3". It is not one of the ? markers and takes no slot in aCondiciones.
            strSql.append(" AND TATARIFA.TARIFA = " + tarifa);
            strSql.append(" AND TATARIFA.IMPORTE > 0");

            // An empty term adds no filter. A term ending in '*' has every '*' turned into '%',
            // giving a prefix match with inner wildcards: "ECO*" becomes "ECO%" and "RX*TOR*"
            // becomes "RX%TOR%". Any other term matches anywhere: "torax" becomes "%torax%". A
            // null term throws NullPointerException, which the catch blocks wrap in
            // ExcepcionIxsano.
            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*"))
                    busquedaActo = busquedaActo.replace('*', '%');
                else
                    busquedaActo = "%" + busquedaActo + "%";

                // The LIKE marker is the third ? in the text, so the term goes in slot 2 of a
                // three-slot array. Without a term the array has two slots. Slots 0 and 1 are
                // filled after the branch for either size.
                strSql.append(" AND DESCRIPCION LIKE ?");

                aCondiciones = new Object[3];
                aCondiciones[2] = busquedaActo;
            } else
                aCondiciones = new Object[2];

            aCondiciones[0] = especialidad;
            // codigoIgualas fills the ACTO <> ? marker. The value is read from the static
            // configuration on each call, not captured when the object is built.
            aCondiciones[1] = ParametrosConfiguracion.codigoIgualas;

            // ORDER BY is appended after the optional LIKE so that every filter stays inside the
            // WHERE clause.
            strSql.append(" ORDER BY DESCRIPCION");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            // Paging follows the same sequence as in seleccionar: initialise on this result set,
            // check the total, position by page, then read.
            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));

                    vResultado.addElement(ttactmed);
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            // The result set and then the connection are released only on this normal path. The
            // catch blocks below log and rethrow without releasing them.
            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Delegates with tarifa 0 to the coverage-restricted form below.
     */
    public Vector obtenerActosPeticionAutorizacion(int pagina, int especialidad, int contratoPoliza,
                                                   long colectivo, double poliza, String busquedaActo)
        throws ExcepcionIxsano {
        return obtenerActosPeticionAutorizacion(pagina, especialidad, contratoPoliza, colectivo, poliza, busquedaActo, 0);
    }

    /**
     * Applies the same filters as the four-argument obtenerActosPeticionAutorizacion and further
     * limits the result to acts allowed for colectivo, poliza and contratoPoliza through the
     * TADERPOL, TADERCOL and TADERCAC subquery. It is ordered by DESCRIPCION and paged.
     */
    public Vector obtenerActosPeticionAutorizacion(int pagina, int especialidad, int contratoPoliza,
                                                   long colectivo, double poliza, String busquedaActo, int tarifa)
        throws ExcepcionIxsano {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();
        // Holds the first slot free for the subquery values. It is 3 when there is a search term
        // (especialidad, codigoIgualas, term) and 2 when there is not, matching arrays of 21 and
        // 20 slots, each ending with 18 subquery values.
        int contador = 0;

        try {
            strSql.append("SELECT TTACTMED.ACTO, TTACTMED.DESCRIPCION");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.ACTO <> ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION <> 'S'");
            strSql.append(" AND TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            strSql.append(" AND TATARIFA.TARIFA = " + tarifa);
            strSql.append(" AND TATARIFA.IMPORTE > 0");

            Object[] aCondiciones;

            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*"))
                    busquedaActo = busquedaActo.replace('*', '%');
                else
                    busquedaActo = "%" + busquedaActo + "%";

                // The LIKE marker is appended before the IN subquery, so its value sits ahead of
                // the 18 subquery values in slot 2.
                strSql.append(" AND DESCRIPCION LIKE ?");
                aCondiciones = new Object[21];
                aCondiciones[2] = busquedaActo;

                contador = 3;
            } else {
                aCondiciones = new Object[20];

                contador = 2;
            }

            // An act qualifies if any branch returns it. The branches are: a TADERPOL row for this
            // colectivo, poliza and especialidad with EXCLUIDO 0; a TADERCOL row for the colectivo
            // with EXCLUIDO 0 that TADERPOL does not exclude for the poliza; or a TADERCAC row for
            // the contract with EXCLUIDO 0 that is not excluded in TADERPOL, and not excluded in
            // TADERCOL unless TADERPOL includes it again.
            strSql.append(" AND TTACTMED.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            // The first ")" closes the NOT IN list of the TADERCAC branch, whose TADERPOL
            // subselect was left open to hold the inner UNION. The second closes the IN list.
            // Dropping either breaks the statement.
            strSql.append(" )");
            strSql.append(" )");

            // Slots 0 and 1 belong to markers written before the optional LIKE, so they are the
            // same for both array sizes.
            aCondiciones[0] = especialidad;
            aCondiciones[1] = ParametrosConfiguracion.codigoIgualas;

            // With a term, contador is 3, so this colectivo lands in slot 3 and the last
            // especialidad in slot 20, the final slot of 21. Without a term they land in 2 and 19
            // of 20. The 18 values follow the subquery markers left to right: 3 for TADERPOL, then
            // 2 plus 3 for TADERCOL, 2 plus 3 for TADERCAC and 2 plus 3 for the inner TADERCOL.
            aCondiciones[contador + 0] = colectivo;
            // poliza is autoboxed to Double and colectivo to Long, so these values reach the data
            // store with those types.
            aCondiciones[contador + 1] = poliza;
            aCondiciones[contador + 2] = especialidad;

            aCondiciones[contador + 3] = colectivo;
            aCondiciones[contador + 4] = especialidad;

            aCondiciones[contador + 5] = colectivo;
            aCondiciones[contador + 6] = poliza;
            aCondiciones[contador + 7] = especialidad;

            // contratoPoliza is the only value bound to TADERCAC.CONTRATO. Every other slot in the
            // subquery repeats colectivo, poliza or especialidad.
            aCondiciones[contador + 8] = contratoPoliza;
            aCondiciones[contador + 9] = especialidad;

            aCondiciones[contador + 10] = colectivo;
            aCondiciones[contador + 11] = poliza;
            aCondiciones[contador + 12] = especialidad;

            aCondiciones[contador + 13] = colectivo;
            aCondiciones[contador + 14] = especialidad;

            aCondiciones[contador + 15] = colectivo;
            aCondiciones[contador + 16] = poliza;
            aCondiciones[contador + 17] = especialidad;

            strSql.append(" ORDER BY DESCRIPCION");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            // Logs the statement as rendered by Utilidades.obtenerSentenciaSQL from the SQL text
            // and aCondiciones. It runs before paging, so the statement is logged even when no
            // rows come back.
            LogIxsano.logger.log(NivelLog.DEBUG, "PersistenciaTtactmed --> " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));

                    vResultado.addElement(ttactmed);
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle + " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Delegates with tarifa 0.
     */
    public Vector obtenerTodosActosPorEspecialidad(int pagina, int especialidad)
        throws ExcepcionIxsano {
        return obtenerTodosActosPorEspecialidad(pagina, especialidad, 0);
    }

    /**
     * Lists the acts of especialidad with ACTIVADO 1 and a TATARIFA row in tarifa, ordered by
     * DESCRIPCION and paged. Unlike the other listings it applies no AUTOPRESCRIPCION filter and
     * does not exclude the codigoIgualas act.
     */
    public Vector obtenerTodosActosPorEspecialidad(int pagina, int especialidad, int tarifa)
        throws ExcepcionIxsano {
        int elementosPaginacion = 1;

        Vector vResultado = new Vector();

        Ttactmed ttactmed = null;

        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones;

        try {
            strSql.append("SELECT TTACTMED.ACTO, TTACTMED.DESCRIPCION");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ACTIVADO = 1");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            strSql.append(" AND TATARIFA.TARIFA = " + tarifa);
            // For especialidad 17 the IMPORTE > 0 condition is left out, so acts priced at zero in
            // the tarifa are listed too. For any other especialidad they are dropped.
            if (especialidad != 17) {
                strSql.append(" AND TATARIFA.IMPORTE > 0");
            }

            // Only especialidad is a marker, because tarifa is part of the text, so the array has
            // a single slot.
            aCondiciones = new Object[1];
            aCondiciones[0] = especialidad;

            strSql.append(" ORDER BY DESCRIPCION");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    // Sin implementar: siempre devuelve un vector vacío.
    public Vector obtenerActosPorEspecialidad(int pagina, int especialidad, String busquedaActo,
                                              int tarifa, int espeMedico) {
        Vector vResultado = new Vector();
        Ttactmed acto = new Ttactmed();
        acto = null;
        StringBuffer strSql = new StringBuffer();

        strSql.append("select acto, descripcion, visibilidad");

        return vResultado;
    }

    /**
     * With four arguments this call resolves to the overload that takes busquedaActo and tarifa,
     * not the five-argument one above.
     */
    public Vector obtenerActosPorEspecialidad(int pagina, int especialidad, String busquedaActo)
        throws ExcepcionIxsano {
        return obtenerActosPorEspecialidad(pagina, especialidad, busquedaActo, 0);
    }

    /**
     * Método que obtiene todos los actos de una especialidad. Devuelve un vector de Ttactmed
     *
     * @param pagina
     * @param especialidad
     * @param busquedaActo
     * @param tarifa
     * @throws ExcepcionIxsano
     */
    public Vector obtenerActosPorEspecialidad(int pagina, int especialidad, String busquedaActo, int tarifa)
        throws ExcepcionIxsano {
        // No act code is excluded here. The only filters are the especialidad, AUTOPRESCRIPCION, a
        // positive price in tarifa and the optional term.
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();

        try {
            strSql.append("SELECT TTACTMED.ACTO, TTACTMED.DESCRIPCION");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION <> 'S'");
            strSql.append(" AND TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            strSql.append(" AND TATARIFA.TARIFA = " + tarifa);
            strSql.append(" AND TATARIFA.IMPORTE > 0");

            Object[] aCondiciones;

            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*"))
                    busquedaActo = busquedaActo.replace('*', '%');
                else
                    busquedaActo = "%" + busquedaActo + "%";

                strSql.append(" AND DESCRIPCION LIKE ?");
                // The term goes in slot 1, directly after especialidad, because its marker is the
                // second ? in the text. Without a term the array holds only especialidad.
                aCondiciones = new Object[2];
                aCondiciones[1] = busquedaActo;
            } else
                aCondiciones = new Object[1];

            aCondiciones[0] = especialidad;

            strSql.append(" ORDER BY DESCRIPCION");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));

                    vResultado.addElement(ttactmed);
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Delegates with tarifa 0 to the coverage-restricted form below.
     */
    public Vector obtenerActosPorEspecialidad(int pagina, int especialidad, int contratoPoliza, long colectivo,
                                              double poliza, String busquedaActo)
        throws ExcepcionIxsano {
        return obtenerActosPorEspecialidad(pagina, especialidad, contratoPoliza, colectivo, poliza, busquedaActo, 0);
    }

    /**
     * Método que obtiene los actos de una especialidad a los que está autorizada una determinada
     * póliza.
     *
     * @param pagina
     * @param especialidad
     * @param contratoPoliza
     * @param colectivo
     * @param poliza
     * @param busquedaActo
     * @param tarifa
     * @throws ExcepcionIxsano
     */
    public Vector obtenerActosPorEspecialidad(int pagina, int especialidad, int contratoPoliza, long colectivo,
                                              double poliza, String busquedaActo, int tarifa) throws ExcepcionIxsano {
        // contador is 2 when a term is given and 1 otherwise. Here the LIKE marker also precedes
        // the IN subquery, so only especialidad and the term come before the subquery values, in
        // arrays of 20 or 19 slots.
        int elementosPaginacion = 1, contador = 0;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();

        try {
            strSql.append("SELECT TTACTMED.ACTO, TTACTMED.DESCRIPCION");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION <> 'S'");
            strSql.append(" AND TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            strSql.append(" AND TATARIFA.TARIFA = " + tarifa);
            strSql.append(" AND TATARIFA.IMPORTE > 0");

            Object[] aCondiciones;

            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*"))
                    busquedaActo = busquedaActo.replace('*', '%');
                else
                    busquedaActo = "%" + busquedaActo + "%";

                strSql.append(" AND DESCRIPCION LIKE ?");

                // especialidad is set in both branches because the array is created inside each
                // branch and slot 0 must be filled in either case.
                aCondiciones = new Object[20];
                aCondiciones[0] = especialidad;
                aCondiciones[1] = busquedaActo;

                contador = 2;
            } else {
                aCondiciones = new Object[19];
                aCondiciones[0] = especialidad;

                contador = 1;
            }

            strSql.append(" AND TTACTMED.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            strSql.append(" )");
            strSql.append(" )");

            // With a term, slots 2 through 19 take the 18 subquery values; without one, slots 1
            // through 18. The order matches the markers in the shared TADERPOL, TADERCOL and
            // TADERCAC subquery text.
            aCondiciones[0 + contador] = colectivo;
            aCondiciones[1 + contador] = poliza;
            aCondiciones[2 + contador] = especialidad;

            aCondiciones[3 + contador] = colectivo;
            aCondiciones[4 + contador] = especialidad;

            aCondiciones[5 + contador] = colectivo;
            aCondiciones[6 + contador] = poliza;
            aCondiciones[7 + contador] = especialidad;

            aCondiciones[8 + contador] = contratoPoliza;
            aCondiciones[9 + contador] = especialidad;

            aCondiciones[10 + contador] = colectivo;
            aCondiciones[11 + contador] = poliza;
            aCondiciones[12 + contador] = especialidad;

            aCondiciones[13 + contador] = colectivo;
            aCondiciones[14 + contador] = especialidad;

            aCondiciones[15 + contador] = colectivo;
            aCondiciones[16 + contador] = poliza;
            aCondiciones[17 + contador] = especialidad;

            strSql.append(" ORDER BY DESCRIPCION");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));

                    vResultado.addElement(ttactmed);
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Lists distinct TTACTMED_GPC acts of especialidad 17 whose DESCRIPCION_GPC contains
     * busquedaActo. Each act needs a tanivel_acto level whose tanivel_especialidad entry has
     * VISIBILIDAD 1, is requested for especialidad 17 and belongs to the médico's especialidad in
     * ttmedico. Results are restricted by the coverage subquery with especialidad fixed at 17,
     * then ordered and paged. ExcepcionIxsano and SQLException are printed to standard error, and
     * the rows read so far are returned.
     */
    public Vector obtenerRadiodiagnosticosNivelesTTACTMED_GPC(int pagina, int contratoPoliza, long colectivo,
                                                              double poliza, String busquedaActo, int tarifa,
                                                              int medico) throws ExcepcionIxsano {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;
        Object[] aCondiciones = new Object[18];

        try {
            // busquedaActo is written between "%" signs with each single quote doubled, so O'BRIEN
            // becomes O''BRIEN inside the literal. String.valueOf turns a null term into the text
            // "null". The "*" rewriting used by the TTACTMED listings does not apply here. medico
            // is appended as digits.
            String sqlSelect = ("SELECT distinct(TTACTMED_GPC.ACTO), TTACTMED_GPC.DESCRIPCION_GPC, TNE.VISIBILIDAD " +
                "FROM TTACTMED_GPC, tanivel_acto tna, tanivel_especialidad tne, ttmedico ttm " +
                "WHERE TTACTMED_GPC.ESPECIALIDAD = 17 " +
                "AND DESCRIPCION_GPC LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%' " +
                "and TNA.ACTO = TTACTMED_GPC.ACTO " +
                "and TNA.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " +
                "and TNE.NIVEL = TNA.NIVEL " +
                "and TNE.VISIBILIDAD = 1 " +
                "and TNE.ESPECIALIDAD = TTM.ESPECIALIDAD " +
                "AND TNE.ESPECIALIDAD_SOLICITADA = 17 " +
                "AND TTM.MEDICO = " + medico);

            // The coverage subquery is appended to a copy of sqlSelect in strSql. The later debug
            // log prints only sqlSelect, without the subquery.
            StringBuffer strSql = new StringBuffer();
            strSql.append(sqlSelect);
            strSql.append(" AND TTACTMED_GPC.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            strSql.append(" )");
            strSql.append(" )");

            // The 18 slots follow the same left-to-right order as the other coverage queries, with
            // especialidad fixed at 17. No offset is needed because sqlSelect contains no markers.
            aCondiciones[0] = colectivo;
            aCondiciones[1] = poliza;
            aCondiciones[2] = 17;

            aCondiciones[3] = colectivo;
            aCondiciones[4] = 17;

            aCondiciones[5] = colectivo;
            aCondiciones[6] = poliza;
            aCondiciones[7] = 17;

            aCondiciones[8] = contratoPoliza;
            aCondiciones[9] = 17;

            aCondiciones[10] = colectivo;
            aCondiciones[11] = poliza;
            aCondiciones[12] = 17;

            aCondiciones[13] = colectivo;
            aCondiciones[14] = 17;

            aCondiciones[15] = colectivo;
            aCondiciones[16] = poliza;
            aCondiciones[17] = 17;

            // ORDER BY DESCRIPCION_GPC is appended after the subquery so it applies to the outer
            // select.
            strSql.append(" ORDER BY DESCRIPCION_GPC");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                    // VISIBILIDAD comes from the joined tanivel_especialidad row, which here is
                    // always 1 because of the filter in the text.
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados: " + vResultado.size() +
                " diagnósticos de la tabla TTACTMED_GPC (" + sqlSelect + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * Lists TTACTMED_GPC acts of especialidad 17 with a positive price in TATARIFA tarifa 0 and a
     * level visible above 0 for the médico's especialidad. There is no coverage subquery, so no
     * polizas or contracts are involved. The price is read into precio. Failures are printed and
     * the rows read so far are returned.
     */
    public Vector obtenerRadiodiagnosticosNivelesDesplazadosTTACTMED_GPC(int pagina, String busquedaActo, int medico) {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;

        try {
            String sqlSelect = ("SELECT TTACTMED_GPC.ACTO, TTACTMED_GPC.DESCRIPCION_GPC, TNE.VISIBILIDAD, TATARIFA.IMPORTE " +
                "FROM TTACTMED_GPC, TATARIFA, tanivel_acto tna, tanivel_especialidad tne, ttmedico ttm " +
                "WHERE TTACTMED_GPC.ESPECIALIDAD = 17 " +
                "AND TTACTMED_GPC.ACTO = TATARIFA.ACTO " +
                "AND TTACTMED_GPC.ESPECIALIDAD = TATARIFA.ESPECIALIDAD " +
                "AND TATARIFA.TARIFA = 0 " +
                "AND TATARIFA.IMPORTE > 0 " +
                "AND DESCRIPCION_GPC LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%' " +
                "and TNA.ACTO = TTACTMED_GPC.ACTO " +
                "and TNA.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " +
                "and TNE.NIVEL = TNA.NIVEL " +
                "and TNE.VISIBILIDAD > 0 " +
                "and TNE.ESPECIALIDAD = TTM.ESPECIALIDAD " +
                "AND TNE.ESPECIALIDAD_SOLICITADA = 17 " +
                "AND TTM.MEDICO = " + medico + " " +
                "ORDER BY DESCRIPCION_GPC");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            // The text carries every value inline and has no ? markers, so the overload of
            // seleccionar without a parameter array is used.
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));
                    ttactmed.setPrecio(rs.getDouble("IMPORTE"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " diagnósticos de la tabla TTACTMED_GPC (" + sqlSelect + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * Lists acts of especialidad marked AUTOPRESCRIPCION 'S' that have a positive price in tarifa,
     * other than act 993999, with their price. There is no coverage subquery. Every failure,
     * including a NullPointerException from a null busquedaActo, is logged and ends with the rows
     * collected so far, never with an exception.
     */
    public Vector obtenerActosAutoprescribiblesDespla(int pagina, int especialidad, int tarifa, String busquedaActo) {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;

        Ttactmed ttactmed = null;

        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;
        String consulta = "";

        try {
            // IMPORTE is aliased to PRECIO so the row mapping reads the same column name as
            // seleccionar.
            strSql.append("SELECT TTACTMED.DESCRIPCION, TTACTMED.ACTO, TATARIFA.IMPORTE AS PRECIO");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            // Here tarifa is a ? marker, the first in the text, so it takes slot 0 ahead of
            // especialidad. The term, when present, takes slot 2.
            strSql.append(" AND TATARIFA.TARIFA = ?");
            strSql.append(" AND TATARIFA.IMPORTE > 0");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION = 'S'");
            // The excluded act code is written into the text here, while
            // obtenerActosAutoprescribibles binds the same value through a marker.
            strSql.append(" AND TTACTMED.ACTO <> 993999");

            Connection conexion;

            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*")) {
                    busquedaActo = busquedaActo.replace('*', '%');
                } else {
                    busquedaActo = "%" + busquedaActo + "%";
                }

                strSql.append(" AND TTACTMED.DESCRIPCION LIKE ?");
                aCondiciones = new Object[3];
                aCondiciones[2] = busquedaActo;
            } else {
                aCondiciones = new Object[2];
            }

            aCondiciones[0] = tarifa;
            aCondiciones[1] = especialidad;
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            // Sorted by act code rather than by description, unlike the non-self-prescribable
            // listings.
            strSql.append(" order by ttactmed.acto");

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setPrecio(rs.getDouble("PRECIO"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            // consulta receives the rendered statement only after the query has succeeded.
            consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + consulta);
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + consulta);
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + consulta);
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");
        }

        return vResultado;
    }

    /**
     * Same selection as obtenerActosAutoprescribiblesDespla, limited to the acts the poliza may
     * use through the TADERPOL, TADERCOL and TADERCAC subquery. Here failures are rethrown as
     * ExcepcionIxsano.
     */
    public Vector obtenerActosAutoprescribibles(int pagina, int especialidad, int contratoPoliza, long colectivo,
                                                double poliza, int tarifa, String busquedaActo) throws ExcepcionIxsano {
        // The parameter order differs from obtenerActosPorEspecialidad: tarifa comes before
        // busquedaActo.
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;

        try {
            strSql.append("SELECT TTACTMED.DESCRIPCION, TTACTMED.ACTO, TATARIFA.IMPORTE AS PRECIO");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            strSql.append(" AND TATARIFA.TARIFA = ?");
            strSql.append(" AND TATARIFA.IMPORTE > 0");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION = 'S'");
            // The excluded act code is a marker here, third in the text, so 993999 goes in slot 2.
            strSql.append(" AND TTACTMED.ACTO <> ?");
            strSql.append(" AND TTACTMED.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            strSql.append(" )");
            strSql.append(" )");

            Connection conexion;

            // The LIKE marker is appended after the coverage subquery, so the term takes the last
            // slot, 21 of 22. Without a term the array has 21 slots and ends with the final
            // especialidad in slot 20.
            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*")) {
                    busquedaActo = busquedaActo.replace('*', '%');
                } else {
                    busquedaActo = "%" + busquedaActo + "%";
                }

                strSql.append(" AND TTACTMED.DESCRIPCION LIKE ?");
                aCondiciones = new Object[22];
                aCondiciones[21] = busquedaActo;
            } else {
                aCondiciones = new Object[21];
            }

            aCondiciones[0] = tarifa;
            aCondiciones[1] = especialidad;
            aCondiciones[2] = 993999;

            // General y más específico
            aCondiciones[3] = colectivo;
            // Slots 3 to 20 are fixed positions rather than offsets from a counter, because the
            // optional term comes after them and never shifts them.
            aCondiciones[4] = poliza;
            aCondiciones[5] = especialidad;

            // Fusión
            aCondiciones[6] = colectivo;
            aCondiciones[7] = especialidad;
            aCondiciones[8] = colectivo;
            aCondiciones[9] = poliza;
            aCondiciones[10] = especialidad;

            // Fusión + General y más específico
            aCondiciones[11] = contratoPoliza;
            aCondiciones[12] = especialidad;
            aCondiciones[13] = colectivo;
            aCondiciones[14] = poliza;
            aCondiciones[15] = especialidad;

            // General y más específico - Fusión (específico)
            aCondiciones[16] = colectivo;
            aCondiciones[17] = especialidad;
            aCondiciones[18] = colectivo;
            aCondiciones[19] = poliza;
            aCondiciones[20] = especialidad;
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            strSql.append(" order by ttactmed.acto");

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setPrecio(rs.getDouble("PRECIO"));
                    vResultado.addElement(ttactmed);
                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            // The error logs here render the full statement with its values through
            // Utilidades.obtenerSentenciaSQL rather than logging the bare SQL text.
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Works like obtenerActosAutoprescribibles, except that the TADERCAC branch accepts either
     * contratoPoliza or contratoSalud. This adds one marker: 22 slots, or 23 with a search term.
     * Failures are logged under the obtenerActosAutoprescribibles label and rethrown as
     * ExcepcionIxsano.
     */
    public Vector obtenerActosDentalesYSalud(int pagina, int especialidad, int contratoPoliza, long colectivo,
                                             double poliza, int tarifa, String busquedaActo, int contratoSalud) throws
        ExcepcionIxsano {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;

        try {
            strSql.append("SELECT TTACTMED.DESCRIPCION, TTACTMED.ACTO, TATARIFA.IMPORTE AS PRECIO");
            strSql.append(" FROM TTACTMED, TATARIFA");
            strSql.append(" WHERE TTACTMED.ACTO = TATARIFA.ACTO");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = TATARIFA.ESPECIALIDAD");
            strSql.append(" AND TATARIFA.TARIFA = ?");
            strSql.append(" AND TATARIFA.IMPORTE > 0");
            strSql.append(" AND TTACTMED.ESPECIALIDAD = ?");
            strSql.append(" AND TTACTMED.AUTOPRESCRIPCION = 'S'");
            strSql.append(" AND TTACTMED.ACTO <> ?");
            strSql.append(" AND TTACTMED.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            // The parentheses keep the OR inside the contract test. Without them, AND binds
            // tighter, and the ESPECIALIDAD, EXCLUIDO and NOT IN conditions would apply only to
            // the second contract.
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE (TADERCAC.CONTRATO = ? OR TADERCAC.CONTRATO = ?) AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            strSql.append(" )");
            strSql.append(" )");

            Connection conexion;

            if (!busquedaActo.equalsIgnoreCase("")) {
                if (busquedaActo.endsWith("*")) {
                    busquedaActo = busquedaActo.replace('*', '%');
                } else {
                    busquedaActo = "%" + busquedaActo + "%";
                }

                strSql.append(" AND TTACTMED.DESCRIPCION LIKE ?");
                aCondiciones = new Object[23];
                // With the extra contract marker the term moves to slot 22, one later than in
                // obtenerActosAutoprescribibles.
                aCondiciones[22] = busquedaActo;
            } else {
                aCondiciones = new Object[22];
            }

            aCondiciones[0] = tarifa;
            aCondiciones[1] = especialidad;
            aCondiciones[2] = 993999;

            // General y más específico
            aCondiciones[3] = colectivo;
            aCondiciones[4] = poliza;
            aCondiciones[5] = especialidad;

            // Fusión
            aCondiciones[6] = colectivo;
            aCondiciones[7] = especialidad;
            aCondiciones[8] = colectivo;
            aCondiciones[9] = poliza;
            aCondiciones[10] = especialidad;

            // Fusión + General y más específico
            aCondiciones[11] = contratoPoliza;
            // contratoSalud takes slot 12 right after contratoPoliza. Every later slot shifts up
            // by one compared with obtenerActosAutoprescribibles, so the last especialidad lands
            // in 21.
            aCondiciones[12] = contratoSalud;
            aCondiciones[13] = especialidad;
            aCondiciones[14] = colectivo;
            aCondiciones[15] = poliza;
            aCondiciones[16] = especialidad;

            // General y más específico - Fusión (específico)
            aCondiciones[17] = colectivo;
            aCondiciones[18] = especialidad;
            aCondiciones[19] = colectivo;
            aCondiciones[20] = poliza;
            aCondiciones[21] = especialidad;
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            strSql.append(" order by ttactmed.acto");

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setPrecio(rs.getDouble("PRECIO"));
                    vResultado.addElement(ttactmed);
                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "obtenerActosAutoprescribibles - " +
                "Error en la selección de TTACTMED: " + Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones));

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Returns the IMPORTE of the TATARIFA row for acto, especialidad and tarifa, or -1 when there
     * is none, so callers can tell a missing price from a zero price. Only the first row is read.
     * Failures are logged and rethrown as ExcepcionIxsano, with ExcepcionIxsano itself passed on
     * unchanged.
     */
    public double obtenerPrecioActoMedico(int tarifa, int acto, int especialidad)
        throws ExcepcionIxsano {
        ResultSet rs;
        Object[] aCondiciones = null;
        StringBuffer strSql = new StringBuffer();
        double dblPrecioActoMedico = 0;

        try {
            strSql.append("SELECT TATARIFA.IMPORTE AS PRECIO");
            strSql.append(" FROM TATARIFA");
            strSql.append(" WHERE TATARIFA.ACTO=?");
            strSql.append(" AND TATARIFA.ESPECIALIDAD=?");
            strSql.append(" AND TATARIFA.TARIFA=?");

            aCondiciones = new Object[3];

            // The slots follow the text order ACTO, ESPECIALIDAD, TARIFA, which is the reverse of
            // the method's parameter order.
            aCondiciones[0] = acto;
            aCondiciones[1] = especialidad;
            aCondiciones[2] = tarifa;

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            if (rs.next()) {
                dblPrecioActoMedico = rs.getDouble("PRECIO");
            } else {
                // The no-row case writes two ERROR lines and then returns -1 instead of throwing.
                LogIxsano.logger.log(NivelLog.ERROR, "Error en la obtención del precio del acto medico: " +
                    "(" + strSql.toString() + ")");
                LogIxsano.logger.log(NivelLog.ERROR, "No se ha encontrado precio del acto medico: " +
                    "(" + strSql.toString() + ")");

                dblPrecioActoMedico = -1;
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "El valor del precio del acto medico obtenido es: " +
                dblPrecioActoMedico + " (" + strSql.toString() + ")");

            return dblPrecioActoMedico;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TATARIFA: " + sqle +
                " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TATARIFA: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TATARIFA: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TATARIFA: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Reads novahis.motivos_urgencia ordered by MOTIVO_URGENCIA, storing each reason in a Ttactmed
     * with MOTIVO_URGENCIA_PK in acto and the text in descripcion. It does not touch
     * objPaginacion. Failures are logged and rethrown as ExcepcionIxsano.
     */
    public Vector obtenerMotivosIngreso()
        throws ExcepcionIxsano {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();

        try {
            strSql.append("SELECT * FROM novahis.motivos_urgencia");
            strSql.append(" ORDER BY MOTIVO_URGENCIA");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString());

            // elementosPaginacion is never advanced here, so the loop keeps every row as long as
            // getFilasPorPagina() is at least 1.
            while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                ttactmed = new Ttactmed();

                ttactmed.setDescripcion(rs.getString("MOTIVO_URGENCIA"));
                ttactmed.setActo(rs.getInt("MOTIVO_URGENCIA_PK"));

                vResultado.addElement(ttactmed);
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla novahis.motivos_urgencia (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de novahis.motivos_urgencia: " + sqle +
                " (" + strSql.toString() + ")");

            throw sqle;
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de novahis.motivos_urgencia: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de novahis.motivos_urgencia: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de novahis.motivos_urgencia: " + sqle +
                " (" + strSql.toString() + ")");

            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /**
     * Returns MOTIVO_URGENCIA for the key motivo, or an empty string when no row matches. If
     * several rows match, the last in MOTIVO_URGENCIA order wins. ExcepcionIxsano and SQLException
     * are logged and not thrown, and the method then returns whatever was read before the failure.
     */
    public String obtenerDescripcionMotivoIngreso(int motivo) {
        String resultado = "";
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = new Object[1];

        try {
            strSql.append("SELECT * FROM novahis.motivos_urgencia");
            strSql.append(" where MOTIVO_URGENCIA_PK = ?");
            strSql.append(" ORDER BY MOTIVO_URGENCIA");

            aCondiciones[0] = motivo;
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            while (rs.next()) {
                resultado = rs.getString("MOTIVO_URGENCIA");
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionada descripcion: " + resultado +
                " para el motivoingreso: " + motivo);

            return resultado;
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de novahis.motivos_urgencia: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de novahis.motivos_urgencia: " + sqle +
                " (" + strSql.toString() + ")");
        }

        return resultado;
    }

    /**
     * Método que obtiene los actos de facturación del médico
     *
     * @param tarifa             Número de Tarifa
     * @param especialidad       Número de Especialidad
     * @param strCampoNombre     Cadena nombre del acto a buscar
     * @param pagina             Número de la página
     * @throws SQLException
     */
    public Vector listadoActosMedico(int tarifa, int especialidad, String strCampoNombre, int pagina)
        throws SQLException {
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();
        int intPagina = 1;
        Object[] aCondiciones = null;
        String consulta = "";
        int elementosPaginacion = 1;

        strSql.append("SELECT TTACTMED.DESCRIPCION, TTACTMED.ACTO, TATARIFA.IMPORTE AS PRECIO");
        strSql.append(" FROM TTACTMED, TATARIFA");
        strSql.append(" WHERE TTACTMED.ACTO=TATARIFA.ACTO");
        strSql.append(" AND TTACTMED.ESPECIALIDAD=TATARIFA.ESPECIALIDAD");
        strSql.append(" AND TTACTMED.ESPECIALIDAD=?");
        strSql.append(" AND TATARIFA.TARIFA=?");
        strSql.append(" and tatarifa.importe > 0");

        Connection conexion = null;
        ResultSet rs = null;

        // A null strCampoNombre throws NullPointerException here, before the try, so it reaches
        // the caller directly.
        if (!strCampoNombre.equalsIgnoreCase("")) {
            if (strCampoNombre.endsWith("*")) {
                strCampoNombre = strCampoNombre.replace('*', '%');
            } else {
                strCampoNombre = "%" + strCampoNombre + "%";
            }

            aCondiciones = new Object[3];   //Tenemos tres campos, la especialidad, la tarifa y el nombre del acto a buscar
            aCondiciones[2] = strCampoNombre;

            strSql.append(" AND TTACTMED.DESCRIPCION LIKE ?");
        } else {
            aCondiciones = new Object[2];   //Tenemos dos campos, la especilidad y la tarifa
        }

        strSql.append(" ORDER BY TTACTMED.DESCRIPCION");

        // Slot 0 takes especialidad and slot 1 tarifa, as in the text. The term, when present, was
        // already placed in slot 2 above because its marker comes last.
        aCondiciones[0] = especialidad;
        aCondiciones[1] = tarifa;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);
                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setPrecio(rs.getDouble("PRECIO"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            // Cleared so that the finally block passes null for a connection that has already been
            // handed back.
            conexion = null;

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla TTACTMED (" + strSql.toString() + ")");
        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de los actos de" +
                " un medico: " + e + " (" + consulta + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }

        // After a caught ExcepcionIxsano the rows read before the failure are still returned.
        return vResultado;
    }

    /**
     * Returns the TTACTMED rows of especialidad whose acto appears in the comma-separated list
     * actos, in database order and without paging. Any failure inside the try is logged and yields
     * the rows read so far.
     */
    public Vector listadoActosAutorizados(int especialidad, String actos, int pagina) {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;
        Ttactmed ttactmed = null;

        strSql.append("select *");
        strSql.append(" from ttactmed");
        strSql.append(" where especialidad = ?");
        strSql.append(" and acto in (");

        Vector vCondiciones = new Vector();
        vCondiciones.addElement(especialidad);

        // For actos "101, 205" the split gives "101" and " 205", which are trimmed to "101" and
        // "205". This produces "acto in (?, ?)" bound to especialidad, "101" and "205", with the
        // codes passed as strings. An empty actos still yields one marker bound to an empty
        // string. A null actos throws NullPointerException here, outside the try.
        String[] aActos = new String(actos).split(",");

        for (int i = 0; i < aActos.length; i++) {
            strSql.append(i == 0 ? "?" : ", ?");
            vCondiciones.addElement(aActos[i].trim());
        }

        strSql.append(")");

        // The vector becomes the positional array, with especialidad first because its marker
        // precedes the IN list.
        aCondiciones = vCondiciones.toArray();

        try {
            ResultSet rs;
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            while ((rs.next())) {
                ttactmed = new Ttactmed();

                ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                ttactmed.setActo(rs.getInt("ACTO"));

                vResultado.addElement(ttactmed);
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla ttactmed (" + strSql.toString() + ")");

            return vResultado;

        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (Throwable sqle) {

            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        }

        return vResultado;
    }

    /**
     * Lists TTACTMED acts of especialidad that appear in taconaut for any autorizacion in
     * vAutorizaciones, joined on acto and paged through objPaginacion. Any failure inside the try
     * is logged and yields the rows read so far.
     */
    public Vector listadoActosAutorizadosPorAutorizacion(int especialidad, Vector vAutorizaciones, int pagina) {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;
        Ttactmed ttactmed = null;
        String strAutorizaciones = "";

        // The elements are joined with commas and split again below. Elements 7 and 9 give "7,9"
        // and two markers bound to "7" and "9". An empty vector gives one marker bound to an empty
        // string. An element whose toString contains a comma becomes several values.
        for (int i = 0; i < vAutorizaciones.size(); i++) {
            if (i == 0) {
                strAutorizaciones = vAutorizaciones.elementAt(i).toString();
            } else {
                strAutorizaciones += "," + vAutorizaciones.elementAt(i).toString();
            }

        }
        strSql.append("select *");
        strSql.append(" from ttactmed, taconaut");
        strSql.append(" where ttactmed.acto = taconaut.acto");
        strSql.append(" and ttactmed.especialidad = ?");
        strSql.append(" and taconaut.autorizacion in (");

        Vector vCondiciones = new Vector();
        vCondiciones.addElement(especialidad);

        String[] aAutorizaciones = new String(strAutorizaciones).split(",");

        for (int i = 0; i < aAutorizaciones.length; i++) {
            strSql.append(i == 0 ? "?" : ", ?");
            vCondiciones.addElement(aAutorizaciones[i].trim());
        }

        strSql.append(")");

        aCondiciones = vCondiciones.toArray();

        try {
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setActo(rs.getInt("ACTO"));
                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de la tabla ttactmed (" + strSql.toString() + ")");
        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Error en la selección de los actos de facturación: " + sqle +
                " (" + strSql.toString() + ")");
        }

        return vResultado;
    }

    /**
     * Lists distinct TTACTMED_GPC acts requested for especialidad 4 whose level has VISIBILIDAD
     * above 0 for the caller's especialidad. The result is not paged and keeps each act's
     * especialidad. ExcepcionIxsano and SQLException are printed, and the rows read so far are
     * returned.
     */
    public Vector obtenerAnalisisNivelesVisiblesPorEspecialidad(int especialidad, String busquedaActo) {
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;

        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;

        aCondiciones = new Object[2];

        try {
            strSql.append("SELECT DISTINCT (a.acto), a.descripcion_gpc, a.especialidad AS ESPE");
            strSql.append(" FROM ttactmed_gpc a, tanivel_acto tna, tanivel_especialidad tne");
            strSql.append(" WHERE  a.especialidad = TNE.ESPECIALIDAD_SOLICITADA");
            strSql.append(" AND tna.ACTO = a.ACTO");
            strSql.append(" AND tna.ESPECIALIDAD = a.ESPECIALIDAD");
            strSql.append(" AND tne.NIVEL = tna.NIVEL");
            strSql.append(" AND tne.VISIBILIDAD > 0");
            strSql.append(" and tne.ESPECIALIDAD = ?");
            strSql.append(" and tne.ESPECIALIDAD_SOLICITADA = 4");
            // Both sides are upper-cased, so the match ignores case. The term is the whole
            // pattern, so callers supply any "%" signs: "eco" matches only a description equal to
            // ECO in any case, while "%eco%" matches any description containing it.
            strSql.append(" and upper(a.descripcion_gpc) like upper(?)");
            strSql.append(" ORDER BY a.descripcion_gpc");

            aCondiciones[0] = especialidad;
            // A null busquedaActo makes new String throw NullPointerException. Neither catch
            // clause handles it, so it reaches the caller.
            aCondiciones[1] = new String(busquedaActo);

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            while ((rs.next())) {
                ttactmed = new Ttactmed();
                ttactmed.setActo(rs.getInt("ACTO"));
                ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                ttactmed.setEspecialidad(rs.getInt("ESPE"));

                vResultado.addElement(ttactmed);
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " analisis de la tabla TTACTMED (" + strSql.toString() + ")");

            return vResultado;
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * Applies the same selection as obtenerAnalisisNivelesVisiblesPorEspecialidad, minus the acts
     * listed in the comma-separated nosacar. buscador is again the complete case-insensitive LIKE
     * pattern. Failures are logged without the exception, and the rows read so far are returned.
     */
    public Vector listar_actos_buscador_excluidos_por_especialidad(String nosacar, String buscador, int especialidad) {
        Vector vResultado = new Vector();
        Ttactmed ttactmed = null;
        StringBuffer strSql = new StringBuffer();

        strSql.append("SELECT DISTINCT (a.acto) as ACTO, a.descripcion_gpc as DESCRIPCION_GPC, a.especialidad AS ESPE");
        strSql.append(" FROM ttactmed_gpc a, tanivel_acto tna, tanivel_especialidad tne");
        strSql.append(" WHERE  a.especialidad = TNE.ESPECIALIDAD_SOLICITADA");

        Vector vCondiciones = new Vector();

        // An empty nosacar adds no NOT IN clause. "3, 8" adds "a.ACTO NOT IN (?, ?)" bound to "3"
        // and "8". A null nosacar throws NullPointerException from compareTo, outside any try.
        if (nosacar.compareTo("") != 0) {
            String[] aNoSacar = nosacar.split(",");

            strSql.append(" AND  a.ACTO NOT IN (");

            for (int i = 0; i < aNoSacar.length; i++) {
                strSql.append(i == 0 ? "?" : ", ?");
                vCondiciones.addElement(aNoSacar[i].trim());
            }

            strSql.append(")");
        }

        strSql.append(" AND tna.ACTO = a.ACTO");
        strSql.append(" AND tna.ESPECIALIDAD = a.ESPECIALIDAD");
        strSql.append(" AND tne.NIVEL = tna.NIVEL");
        strSql.append(" AND tne.VISIBILIDAD > 0");

        strSql.append(" and tne.ESPECIALIDAD = ?");
        strSql.append(" and tne.ESPECIALIDAD_SOLICITADA = 4");
        strSql.append(" and upper(a.descripcion_gpc) like upper(?)");

        // The exclusion values were added to vCondiciones first because their markers precede the
        // especialidad and LIKE markers in the text. Appending these two earlier would misalign
        // every slot.
        vCondiciones.addElement(especialidad);
        // String.valueOf turns a null buscador into the pattern "null" instead of throwing.
        vCondiciones.addElement(String.valueOf(buscador));

        strSql.append(" ORDER BY a.descripcion_gpc");

        try {
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), vCondiciones.toArray());
            while ((rs.next())) {
                ttactmed = new Ttactmed();
                ttactmed.setActo(rs.getInt("ACTO"));
                ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                ttactmed.setEspecialidad(rs.getInt("ESPE"));

                vResultado.addElement(ttactmed);
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Error al obtener los actos teniendo en cuenta los excluidos y" +
                    " usando el buscador. Excepcion Ixsano.");
        } catch (SQLException e) {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Error al obtener los actos teniendo en cuenta los excluidos y" +
                    " usando el buscador. SQL Exception");
        }

        // This debug line runs after the catch blocks too, so it also reports the count after a
        // failure.
        LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
            " analisis de la tabla TTACTMED_GPC (" + strSql.toString() + ")");

        return vResultado;
    }

    /**
     * Follows obtenerRadiodiagnosticosNivelesTTACTMED_GPC for especialidad 4. Differences: it
     * needs a positive price in TATARIFA tarifa 0, which is read into precio; VISIBILIDAD may be
     * any value above 0; and there is no DISTINCT, so an act reached through several levels can
     * appear once per level. Coverage slots are fixed at especialidad 4.
     */
    public Vector obtenerAnalisisNivelesTTACTMED_GPC(int pagina, int contratoPoliza, long colectivo,
                                                     double poliza, String busquedaActo, int tarifa,
                                                     int medico) throws ExcepcionIxsano {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;
        Object[] aCondiciones = new Object[18];

        try {
            String sqlSelect = ("SELECT TTACTMED_GPC.ACTO, TTACTMED_GPC.DESCRIPCION_GPC, TNE.VISIBILIDAD, TATARIFA.IMPORTE " +
                "FROM TTACTMED_GPC, TATARIFA, tanivel_acto tna, tanivel_especialidad tne, ttmedico ttm " +
                "WHERE TTACTMED_GPC.ESPECIALIDAD = 4 " +
                "AND TTACTMED_GPC.ACTO = TATARIFA.ACTO " +
                "AND TTACTMED_GPC.ESPECIALIDAD = TATARIFA.ESPECIALIDAD " +
                "AND TATARIFA.TARIFA = 0 " +
                "AND TATARIFA.IMPORTE > 0 " +
                "AND UPPER(DESCRIPCION_GPC) LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%' " +
                "and TNA.ACTO = TTACTMED_GPC.ACTO " +
                "and TNA.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " +
                "and TNE.NIVEL = TNA.NIVEL " +
                "and TNE.VISIBILIDAD > 0 " +
                "and TNE.ESPECIALIDAD = TTM.ESPECIALIDAD " +
                "AND TNE.ESPECIALIDAD_SOLICITADA = 4 " +
                "AND TTM.MEDICO = " + medico);

            StringBuffer strSql = new StringBuffer();
            strSql.append(sqlSelect);
            strSql.append(" AND TTACTMED_GPC.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            strSql.append(" )");
            strSql.append(" )");

            // Same 18-slot coverage order as elsewhere, with especialidad fixed at 4 and no
            // offset, since sqlSelect has no markers.
            aCondiciones[0] = colectivo;
            aCondiciones[1] = poliza;
            aCondiciones[2] = 4;

            aCondiciones[3] = colectivo;
            aCondiciones[4] = 4;

            aCondiciones[5] = colectivo;
            aCondiciones[6] = poliza;
            aCondiciones[7] = 4;

            aCondiciones[8] = contratoPoliza;
            aCondiciones[9] = 4;

            aCondiciones[10] = colectivo;
            aCondiciones[11] = poliza;
            aCondiciones[12] = 4;

            aCondiciones[13] = colectivo;
            aCondiciones[14] = 4;

            aCondiciones[15] = colectivo;
            aCondiciones[16] = poliza;
            aCondiciones[17] = 4;

            strSql.append(" ORDER BY DESCRIPCION_GPC");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));
                    ttactmed.setPrecio(rs.getDouble("IMPORTE"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados: " + vResultado.size() +
                " analisis de la tabla TTACTMED_GPC (" + sqlSelect + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * The same as obtenerAnalisisNivelesTTACTMED_GPC except that only levels whose VISIBILIDAD is
     * exactly 2 qualify.
     */
    public Vector obtenerAnalisisNivelesJustificacionTTACTMED_GPC(int pagina, int contratoPoliza, long colectivo,
                                                                  double poliza, String busquedaActo, int tarifa,
                                                                  int medico) throws ExcepcionIxsano {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;
        Object[] aCondiciones = new Object[18];

        try {
            String sqlSelect = ("SELECT TTACTMED_GPC.ACTO, TTACTMED_GPC.DESCRIPCION_GPC, TNE.VISIBILIDAD, TATARIFA.IMPORTE " +
                "FROM TTACTMED_GPC, TATARIFA, tanivel_acto tna, tanivel_especialidad tne, ttmedico ttm " +
                "WHERE TTACTMED_GPC.ESPECIALIDAD = 4 " +
                "AND TTACTMED_GPC.ACTO = TATARIFA.ACTO " +
                "AND TTACTMED_GPC.ESPECIALIDAD = TATARIFA.ESPECIALIDAD " +
                "AND TATARIFA.TARIFA = 0 " +
                "AND TATARIFA.IMPORTE > 0 " +
                "AND UPPER(DESCRIPCION_GPC) LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%' " +
                "and TNA.ACTO = TTACTMED_GPC.ACTO " +
                "and TNA.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " +
                "and TNE.NIVEL = TNA.NIVEL " +
                "and TNE.VISIBILIDAD = 2 " +
                "and TNE.ESPECIALIDAD = TTM.ESPECIALIDAD " +
                "AND TNE.ESPECIALIDAD_SOLICITADA = 4 " +
                "AND TTM.MEDICO = " + medico);

            StringBuffer strSql = new StringBuffer();
            strSql.append(sqlSelect);
            strSql.append(" AND TTACTMED_GPC.ACTO IN");
            strSql.append(" ("); // General y más específico
            strSql.append(" SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0");
            strSql.append(" UNION"); // Fusión
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1)");
            strSql.append(" UNION"); // Fusión + General y más específico
            strSql.append(" SELECT ACTO FROM TADERCAC WHERE TADERCAC.CONTRATO = ? AND TADERCAC.ESPECIALIDAD = ? AND EXCLUIDO = 0 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 1");
            strSql.append(" UNION"); // General y más específico - Fusión (específico)
            strSql.append(" SELECT ACTO FROM TADERCOL WHERE TADERCOL.COLECTIVO = ? AND TADERCOL.ESPECIALIDAD = ? AND EXCLUIDO = 1 AND ACTO NOT IN");
            strSql.append(" (SELECT ACTO FROM TADERPOL WHERE TADERPOL.COLECTIVO = ? AND TADERPOL.POLIZA = ? AND TADERPOL.ESPECIALIDAD = ? AND EXCLUIDO = 0)");
            strSql.append(" )");
            strSql.append(" )");

            aCondiciones[0] = colectivo;
            aCondiciones[1] = poliza;
            aCondiciones[2] = 4;

            aCondiciones[3] = colectivo;
            aCondiciones[4] = 4;

            aCondiciones[5] = colectivo;
            aCondiciones[6] = poliza;
            aCondiciones[7] = 4;

            aCondiciones[8] = contratoPoliza;
            aCondiciones[9] = 4;

            aCondiciones[10] = colectivo;
            aCondiciones[11] = poliza;
            aCondiciones[12] = 4;

            aCondiciones[13] = colectivo;
            aCondiciones[14] = 4;

            aCondiciones[15] = colectivo;
            aCondiciones[16] = poliza;
            aCondiciones[17] = 4;

            strSql.append(" ORDER BY DESCRIPCION_GPC");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));
                    ttactmed.setPrecio(rs.getDouble("IMPORTE"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados: " + vResultado.size() +
                " analisis de la tabla TTACTMED_GPC (" + sqlSelect + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * The same selection as obtenerAnalisisNivelesTTACTMED_GPC without the coverage subquery, so
     * every value is inline and nothing is bound.
     */
    public Vector obtenerAnalisisNivelesDesplazadosTTACTMED_GPC(int pagina, String busquedaActo, int medico) {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;

        try {
            String sqlSelect = ("SELECT TTACTMED_GPC.ACTO, TTACTMED_GPC.DESCRIPCION_GPC, TNE.VISIBILIDAD, TATARIFA.IMPORTE " +
                "FROM TTACTMED_GPC, TATARIFA, tanivel_acto tna, tanivel_especialidad tne, ttmedico ttm " +
                "WHERE TTACTMED_GPC.ESPECIALIDAD = 4 " +
                "AND TTACTMED_GPC.ACTO = TATARIFA.ACTO " +
                "AND TTACTMED_GPC.ESPECIALIDAD = TATARIFA.ESPECIALIDAD " +
                "AND TATARIFA.TARIFA = 0 " +
                "AND TATARIFA.IMPORTE > 0 " +
                "AND UPPER(DESCRIPCION_GPC) LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%' " +
                "and TNA.ACTO = TTACTMED_GPC.ACTO " +
                "and TNA.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " +
                "and TNE.NIVEL = TNA.NIVEL " +
                "and TNE.VISIBILIDAD > 0 " +
                "and TNE.ESPECIALIDAD = TTM.ESPECIALIDAD " +
                "AND TNE.ESPECIALIDAD_SOLICITADA = 4 " +
                "AND TTM.MEDICO = " + medico + " " +
                "ORDER BY DESCRIPCION_GPC");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));
                    ttactmed.setPrecio(rs.getDouble("IMPORTE"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " analisis de la tabla TTACTMED_GPC (" + sqlSelect + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * The same as obtenerAnalisisNivelesDesplazadosTTACTMED_GPC except that only levels whose
     * VISIBILIDAD is exactly 2 qualify.
     */
    public Vector obtenerAnalisisNivelesDesplazadosJustificacionTTACTMED_GPC(int pagina, String busquedaActo,
                                                                             int medico) {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;

        try {
            String sqlSelect = ("SELECT TTACTMED_GPC.ACTO, TTACTMED_GPC.DESCRIPCION_GPC, TNE.VISIBILIDAD, TATARIFA.IMPORTE " +
                "FROM TTACTMED_GPC, TATARIFA, tanivel_acto tna, tanivel_especialidad tne, ttmedico ttm " +
                "WHERE TTACTMED_GPC.ESPECIALIDAD = 4 " +
                "AND TTACTMED_GPC.ACTO = TATARIFA.ACTO " +
                "AND TTACTMED_GPC.ESPECIALIDAD = TATARIFA.ESPECIALIDAD " +
                "AND TATARIFA.TARIFA = 0 " +
                "AND TATARIFA.IMPORTE > 0 " +
                "AND UPPER(DESCRIPCION_GPC) LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%' " +
                "and TNA.ACTO = TTACTMED_GPC.ACTO " +
                "and TNA.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " +
                "and TNE.NIVEL = TNA.NIVEL " +
                "and TNE.VISIBILIDAD = 2 " +
                "and TNE.ESPECIALIDAD = TTM.ESPECIALIDAD " +
                "AND TNE.ESPECIALIDAD_SOLICITADA = 4 " +
                "AND TTM.MEDICO = " + medico + " " +
                "ORDER BY DESCRIPCION_GPC");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION_GPC"));
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));
                    ttactmed.setPrecio(rs.getDouble("IMPORTE"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " analisis de la tabla TTACTMED_GPC (" + sqlSelect + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * Lists active samples (tau_activo_sn '1') from the NOVAGPC pathology tables that have an
     * NHGP_EQUIV_PRUEBA entry with NHGP_TIPO_ACT 3 and a level visible above 0 for especialidad 5,
     * as requested from the médico's especialidad. Each row becomes a Ttactmed whose acto is
     * tau_pk. The result is paged. Failures are printed, and the rows read so far are returned.
     */
    public Vector obtenerAnatomiaNiveles(int pagina, String busquedaActo, int medico) throws ExcepcionIxsano {
        Vector vResultado = new Vector();
        int elementosPaginacion = 1;
        Ttactmed ttactmed = null;
        Object[] aCondiciones = new Object[18];
        String consulta = "";

        try {
            consulta += "SELECT ttipo_est.descripcion TIPO,";
            consulta += " tapa_loc_ana.tla_descrip ESPE,";
            consulta += " tapa_mues.tau_descrip DESRI,";
            consulta += " tapa_mues.tau_pk ACTO,";
            consulta += " NOVAHIS.PREST_ITEM.PREST_ITEM_DESC,";
            consulta += " NOVAHIS.PREST_ITEM.PREST_ITEM_PK,";
            consulta += " NOVAHIS.PREST_ITEM.CLIN_SGRP_PK,";
            // The description joins study type, location and sample in upper case with " - ". For
            // example, "biopsia", "piel" and "lesion" give "BIOPSIA - PIEL - LESION".
            consulta += " UPPER(ttipo_est.descripcion) || ' - ' || UPPER(tapa_loc_ana.tla_descrip) || ' - ' || UPPER(tapa_mues.tau_descrip) DESCRIPCION,";
            consulta += " TNE.VISIBILIDAD";
            consulta += " FROM NOVAGPC.tapa_loc_ana, NOVAGPC.tapa_mues, NOVAGPC.ttipo_est , NOVAHIS.NHGP_EQUIV_PRUEBA,NOVAHIS.PREST_ITEM,tanivel_acto tna,";
            consulta += " tanivel_especialidad tne,";
            consulta += " ttmedico ttm";
            consulta += " WHERE     (tapa_mues.tla_pk = tapa_loc_ana.tla_pk)";
            consulta += " AND (ttipo_est.tipo_est = tapa_loc_ana.tipo_est)";
            consulta += " AND ( (tapa_mues.tau_activo_sn = '1'))";
            // tau_pk is turned to text with TO_CHAR so it is compared with nhgp_prueba_cod as
            // text.
            consulta += " AND TO_CHAR(tapa_mues.tau_pk)  =(nhgp_equiv_prueba.nhgp_prueba_cod)";
            consulta += " AND  NOVAHIS.NHGP_EQUIV_PRUEBA.NHGP_PREST_PK = NOVAHIS.PREST_ITEM.PREST_ITEM_PK";

            consulta += " and NOVAHIS.NHGP_EQUIV_PRUEBA.NHGP_TIPO_ACT = 3";
            // The upper-cased concatenation is matched against the term with single quotes
            // doubled, wrapped in "%" signs.
            consulta += " AND UPPER (ttipo_est.descripcion || ' - ' || tapa_loc_ana.tla_descrip || ' - ' || tapa_mues.tau_descrip) LIKE '%" + String.valueOf(busquedaActo).replace("'", "''") + "%'";
            consulta += " AND TNA.ACTO = tapa_mues.tau_pk";
            // 005 is an octal int literal whose value is 5, so the text receives "5".
            consulta += " AND TNA.ESPECIALIDAD = " + 005;
            consulta += " AND TNE.NIVEL = TNA.NIVEL";
            consulta += " AND TNE.VISIBILIDAD > 0";
            consulta += " AND TNE.ESPECIALIDAD = TTM.ESPECIALIDAD";
            consulta += " AND TNE.ESPECIALIDAD_SOLICITADA = 5";
            consulta += " AND TTM.MEDICO = " + medico;
            // The GROUP BY lists every selected source column, so combinations repeated by the
            // joins come back once. DESCRIPCION is computed from grouped columns and needs no
            // entry of its own.
            consulta += " GROUP BY ttipo_est.descripcion,";
            consulta += " tapa_loc_ana.tla_descrip,";
            consulta += " tapa_mues.tau_descrip,";
            consulta += " tapa_mues.tau_pk,";
            consulta += " NOVAHIS.PREST_ITEM.PREST_ITEM_DESC,";
            consulta += " NOVAHIS.PREST_ITEM.PREST_ITEM_PK,";
            consulta += " NOVAHIS.PREST_ITEM.CLIN_SGRP_PK,";
            consulta += " TNE.VISIBILIDAD";

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            // All values are inline, so the parameterless overload of seleccionar is used.
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

                while ((rs.next()) && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                    ttactmed = new Ttactmed();

                    ttactmed.setActo(rs.getInt("ACTO"));
                    ttactmed.setDescripcion(rs.getString("DESCRIPCION"));
                    ttactmed.setVisibilidad(rs.getInt("VISIBILIDAD"));

                    vResultado.addElement(ttactmed);

                    if (pagina != 0) {
                        elementosPaginacion++;
                    }
                }
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados: " + vResultado.size() +
                " actos de anatomía patológica de la tabla TTACTMED (" + consulta + ")");
        } catch (ExcepcionIxsano et) {
            et.printStackTrace();
        } catch (SQLException sqle) {
            sqle.printStackTrace();
        }

        return vResultado;
    }

    /**
     * Returns one TtactmedGPC for each prescribed act of the autorizacion, with its three
     * justification texts. autorizacion is written into the text as a number. SQLException reaches
     * the caller, while ExcepcionIxsano is logged and gives the rows read so far. There is no
     * paging.
     */
    public Vector actosPorPeticion(long autorizacion) throws SQLException {
        Vector vResultado = new Vector();
        TtactmedGPC ttactmed = null;
        String consulta = "";

        consulta += "select ttipo_est.descripcion || ' - ' || tapa_loc_ana.tla_descrip || ' - ' || tapa_mues.tau_descrip DESCRIPCION,";
        consulta += " tapresca_ixsano.acto,";
        consulta += " TAPRESCA_IXSANO.TEXTO,";
        consulta += " TAPRESCA_IXSANO.JUSTIFICACION,";
        consulta += " TAPRESCA_IXSANO.JUSTIFY_DETER";
        consulta += " from tapresca_ixsano,NOVAGPC.tapa_loc_ana, NOVAGPC.tapa_mues, NOVAGPC.ttipo_est";
        consulta += " where  (tapa_mues.tla_pk = tapa_loc_ana.tla_pk)";
        consulta += " AND (ttipo_est.tipo_est = tapa_loc_ana.tipo_est)";
        consulta += " AND ( (tapa_mues.tau_activo_sn = '1'))";
        // The sample key is compared as text with the act stored in TAPRESCA_IXSANO.
        consulta += " AND TO_CHAR(tapa_mues.tau_pk)  = TAPRESCA_IXSANO.acto";
        // autorizacion is a long appended as digits, so 12345 gives "autorizacion=12345".
        consulta += " and autorizacion=" + autorizacion;
        Connection conexion = null;
        ResultSet rs = null;

        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);
            while ((rs.next())) {
                ttactmed = new TtactmedGPC();

                ttactmed.setDescripcion_gpc(rs.getString("DESCRIPCION"));
                ttactmed.setActo(rs.getInt("ACTO"));
                ttactmed.setJustificacionInforme(rs.getString("TEXTO"));
                ttactmed.setJustificacionPrescripcion(rs.getString("JUSTIFICACION"));
                ttactmed.setJustifi_deter(rs.getString("JUSTIFY_DETER"));

                vResultado.addElement(ttactmed);
            }

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            // Cleared so that the finally block passes null for the connection that was already
            // handed back.
            conexion = null;

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() +
                " registros de ls tablas tapresca_ixsano,NOVAGPC.tapa_loc_ana," +
                " NOVAGPC.tapa_mues, NOVAGPC.ttipo_est (" + consulta + ")");

            return vResultado;
        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de los actos de anatomía patológica: " + e +
                " (" + consulta + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }

        return vResultado;
    }

    /* Obtiene la descripción de un acto de una especialidad (cadena vacía si no existe) */
    public String obtenerDescripcionActo(int acto, int espe)
        throws SQLException {
        String resul = "";
        StringBuffer strSql = new StringBuffer();
        ResultSet rs = null;
        Object[] aCondiciones = new Object[1];

        strSql.append("SELECT DESCRIPCION");
        strSql.append(" FROM TTACTMED");
        strSql.append(" WHERE ACTO = ?");
        strSql.append(" AND ESPECIALIDAD = ?");

        aCondiciones = new Object[2];
        // Slot 0 takes acto and slot 1 espe, matching the order of the markers in the text.
        aCondiciones[0] = acto;
        aCondiciones[1] = espe;
        // Only the first matching row is read. SQLException reaches the caller; ExcepcionIxsano
        // is logged and leaves the result empty.
        try {
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            if (rs.next())
                resul = rs.getString("DESCRIPCION");

            rs.close();

            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionada la especialidad " + resul +
                " de la tabla TTACTMED (" + strSql.toString() + ")");

        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de TTACTMED " +
                "(obtenerDescripcionActo): " + e + " (" + strSql.toString() + ")");

        }

        // Returns the description, or an empty string when no row matched or an ExcepcionIxsano
        // was logged.
        return resul;
    }
}
