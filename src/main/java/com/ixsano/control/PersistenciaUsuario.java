/*
 * Reads and updates doctor-user rows of TAMEDICO through the shared
 * ParametrosConfiguracion.dataStore, which hands out connections, runs parameterised statements
 * and releases them. The login check seleccionar(int, String) loads one row, compares the
 * password, then classifies the account by its block flag, password age and inactivity, using the
 * day counts held in ParametrosConfiguracion. When the password has expired or the account has
 * been idle too long, it locks the row through bloquearUsuario, which writes the update and a
 * TAREGLOG audit entry in one transaction. The two listing methods fill Tamedico beans page by
 * page through the instance's Paginacion object, which callers read afterwards through
 * getPaginacion.
 */
package com.ixsano.control;

import com.ixsano.data.Tamedico;
import com.ixsano.data.Usuario;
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
import java.util.Vector;

/**
 * The USUARIO_* result codes returned by the login check are used unqualified and come from the
 * Constantes interface.
 */
public class PersistenciaUsuario implements Constantes {
    /**
     * Paging state of the most recent listing; both listing methods reinitialise it from their own
     * result set, so its totals always describe the last listing run on this instance.
     */
    private Paginacion objPaginacion = new Paginacion();

    /**
     * Returns the field itself, so read it after a listing call to get that call's totals.
     */
    public Paginacion getPaginacion() {
        return objPaginacion;
    }

    /**
     * Returns either a Usuario or one of the USUARIO_* codes, so callers must test the type of the
     * result. It does not record the access; actualizarFechaAcceso does that. Any failure,
     * including one from bloquearUsuario, is logged and rethrown as a new ExcepcionIxsano.
     */
    public Object seleccionar(int codigo, String clave) throws ExcepcionIxsano {
        Object retorno = null;
        Usuario usuario = null;
        StringBuffer sqlSelect = new StringBuffer();
        Connection conexion = null;
        ResultSet rs = null;

        try {
            sqlSelect.append("SELECT MEDICO");
            sqlSelect.append(", NOMBRE");
            sqlSelect.append(", APELLIDOS");
            sqlSelect.append(", ESPECIALIDAD");
            sqlSelect.append(", TARIFA");
            sqlSelect.append(", NOMBRE_CAB");
            sqlSelect.append(", DIRECCION_CAB");
            sqlSelect.append(", POBLACION_CAB");
            sqlSelect.append(", TELEFONO_CAB");
            sqlSelect.append(", EMAIL_CAB");
            sqlSelect.append(", COLEGIADO_CAB");
            sqlSelect.append(", ESPECIALIDAD_CAB");
            sqlSelect.append(", BLOQUEO_CLAVE");
            sqlSelect.append(", FECHA_ULT_ACCESO");
            sqlSelect.append(", FECHA_MODIF_CLAVE");
            sqlSelect.append(", PASSWORD");
            sqlSelect.append(" FROM TAMEDICO");
            sqlSelect.append(" WHERE MEDICO = ?");

            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            // The code is autoboxed to Integer to fill the single placeholder of the WHERE clause.
            Object [] aCondiciones = {codigo};
            // These hold the state columns outside Usuario, because they are only needed for the
            // checks below.
            String bloqueo = "";
            Timestamp fecModifClave = null;
            String password = "";
            Calendar calHoy = null;
            Calendar calInactividad = null;
            Calendar calCaducidad = null;
            Calendar calPreaviso = null;

            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);
            // MEDICO is the only filter, so at most one row is expected; if several matched, the
            // values of the last one would stand.
            while (rs.next()) {
                // The space is appended only when NOMBRE is present: "Ana" and "Ruiz" give "Ana
                // Ruiz", and a null NOMBRE gives just "Ruiz".
                String nombre = "";
                if (rs.getString("NOMBRE") != null)
                    nombre = rs.getString("NOMBRE") + " ";

                String ape = "";
                if (rs.getString("APELLIDOS") != null)
                    ape = rs.getString("APELLIDOS");

                // Only NOMBRE_CAB is turned from null into ""; the other header fields keep any
                // null from the row.
                String strTmp = "";
                if (rs.getString("NOMBRE_CAB") != null)
                    strTmp = rs.getString("NOMBRE_CAB");

                usuario = new Usuario();
                usuario.setMedico(rs.getInt("MEDICO"));
                usuario.setNombre(nombre + ape);
                usuario.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                usuario.setTarifa(rs.getInt("TARIFA"));
                usuario.setNombreCab(strTmp);
                usuario.setDireccionCab(rs.getString("DIRECCION_CAB"));
                usuario.setPoblacionCab(rs.getString("POBLACION_CAB"));
                usuario.setTelefonoCab(rs.getString("TELEFONO_CAB"));
                usuario.setEmailCab(rs.getString("EMAIL_CAB"));
                usuario.setColegiadoCab(rs.getString("COLEGIADO_CAB"));
                usuario.setEspecialidadCab(rs.getString("ESPECIALIDAD_CAB"));
                usuario.setFechaUltAcceso(rs.getTimestamp("FECHA_ULT_ACCESO"));

                bloqueo = rs.getString("BLOQUEO_CLAVE");
                fecModifClave = rs.getTimestamp("FECHA_MODIF_CLAVE");
                // A null PASSWORD column makes the compareTo below throw, and that surfaces as
                // ExcepcionIxsano.
                password = rs.getString("PASSWORD");
            }
            rs.close();

            // One instant is used for every comparison below and is also passed to bloquearUsuario
            // as the timestamp for the audit entry.
            calHoy = Calendar.getInstance();
            if (usuario != null) {
                // The inactivity limit is the last access plus diasActividad days; with no
                // previous access there is no limit.
                if (usuario.getFechaUltAcceso() != null) {
                    calInactividad = Calendar.getInstance();
                    calInactividad.setTime(usuario.getFechaUltAcceso());
                    calInactividad.add(Calendar.DAY_OF_MONTH, ParametrosConfiguracion.diasActividad);
                }
                // With a change on day 0, diasCaducidad 60 and diasPreaviso 10, the warning starts
                // after day 50 and the password expires after day 60.
                if (fecModifClave != null) {
                    calCaducidad = Calendar.getInstance();
                    calCaducidad.setTime(fecModifClave);
                    calCaducidad.add(Calendar.DAY_OF_MONTH, ParametrosConfiguracion.diasCaducidad);
                    calPreaviso = Calendar.getInstance();
                    calPreaviso.setTime(fecModifClave);
                    calPreaviso.add(Calendar.DAY_OF_MONTH, ParametrosConfiguracion.diasCaducidad - ParametrosConfiguracion.diasPreaviso);
                }
            }

            // A missing user is reported before any password check.
            if (usuario == null) {
                retorno = USUARIO_INEXISTENTE;
            } else {
                boolean claveCorrecta;
                // Sin acceso previo la clave almacenada aún no está encriptada
                if (usuario.getFechaUltAcceso() == null) {
                    // compareTo returning 0 means an exact, case-sensitive match of the two
                    // strings.
                    claveCorrecta = password.compareTo(clave) == 0;
                } else {
                    // After the first access the typed key is passed through Utilidades.encripta,
                    // with the doctor code as text as its second argument, before comparing.
                    claveCorrecta = password.compareTo(Utilidades.encripta(clave, String.valueOf(codigo))) == 0;
                }

                // The order of these checks decides the result. A wrong password is reported even
                // for a blocked account, and expiry takes precedence over inactivity. Both of
                // those lock the row, so the next correct login returns USUARIO_BLOQUEADO.
                if (!claveCorrecta) {
                    retorno = USUARIO_ERROR_CLAVE;
                } else if (bloqueo != null && bloqueo.trim().toUpperCase().compareTo("S") == 0) {
                    retorno = USUARIO_BLOQUEADO;
                } else if (calCaducidad != null && calCaducidad.before(calHoy)) {
                    bloquearUsuario(codigo, calHoy);
                    retorno = USUARIO_CADUCADO;
                } else if (calInactividad != null && calInactividad.before(calHoy)) {
                    bloquearUsuario(codigo, calHoy);
                    retorno = USUARIO_INACTIVO;
                } else if (calPreaviso != null && calPreaviso.before(calHoy) && calHoy.before(calCaducidad)) {
                    usuario.setFechaCaducidad(new java.sql.Date(calCaducidad.getTimeInMillis()));
                    retorno = usuario;
                } else {
                    retorno = usuario;
                }
            }

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el usuario " + usuario + " de la tabla TAMEDICO (" + sqlSelect + ")");

            return retorno;

        } catch (SQLException sqle) {
            usuario = null;
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de usuario: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano();
        } catch (Exception e) {
            usuario = null;
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de usuario: " + e + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano();
        } finally {
            // The result set and connection are released on every path, including the early
            // return.
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /**
     * An especialidad of 0 adds no specialty filter.
     */
    public Usuario seleccionar(int medico) throws ExcepcionIxsano {
        return seleccionar(medico, 0);
    }

    /**
     * Profile lookup without the password and state columns; returns null when no row matches the
     * doctor or, when given, the specialty. Only a positive especialidad adds the filter.
     */
    public Usuario seleccionar(int medico, int especialidad) throws ExcepcionIxsano {
        Usuario usuario = null;
        Connection conexion = null;
        StringBuffer sqlSelect = new StringBuffer();

        try {
            sqlSelect.append("SELECT MEDICO");
            sqlSelect.append(", NOMBRE");
            sqlSelect.append(", APELLIDOS");
            sqlSelect.append(", ESPECIALIDAD");
            sqlSelect.append(", TARIFA");
            sqlSelect.append(", NOMBRE_CAB");
            sqlSelect.append(", DIRECCION_CAB");
            sqlSelect.append(", POBLACION_CAB");
            sqlSelect.append(", TELEFONO_CAB");
            sqlSelect.append(", EMAIL_CAB");
            sqlSelect.append(", COLEGIADO_CAB");
            sqlSelect.append(", ESPECIALIDAD_CAB");
            sqlSelect.append(" FROM TAMEDICO");
            sqlSelect.append(" WHERE MEDICO = ?");
            if (especialidad > 0) {
                sqlSelect.append(" AND ESPECIALIDAD = ?");
            }

            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            // The parameter array must follow the order of the placeholders: doctor first, then
            // specialty.
            Object[] aCondiciones = null;
            if (especialidad > 0) {
                aCondiciones = new Object[2];
                aCondiciones[0] = medico;
                aCondiciones[1] = especialidad;
            } else {
                aCondiciones = new Object[1];
                aCondiciones[0] = medico;
            }

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

            while (rs.next()) {
                usuario = new Usuario();

                usuario.setMedico(rs.getInt("MEDICO"));
                usuario.setNombre((rs.getString("NOMBRE") != null ? rs.getString("NOMBRE") + " " : "") + (rs.getString("APELLIDOS") != null ? rs.getString("APELLIDOS") : ""));
                usuario.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                usuario.setTarifa(rs.getInt("TARIFA"));
                // Unlike the login lookup, a null NOMBRE_CAB is kept as null here.
                usuario.setNombreCab(rs.getString("NOMBRE_CAB"));
                usuario.setDireccionCab(rs.getString("DIRECCION_CAB"));
                usuario.setPoblacionCab(rs.getString("POBLACION_CAB"));
                usuario.setTelefonoCab(rs.getString("TELEFONO_CAB"));
                usuario.setEmailCab(rs.getString("EMAIL_CAB"));
                usuario.setColegiadoCab(rs.getString("COLEGIADO_CAB"));
                usuario.setEspecialidadCab(rs.getString("ESPECIALIDAD_CAB"));
            }
            rs.close();

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el usuario " + usuario + " de la tabla TAMEDICO (" + sqlSelect + ")");

            return usuario;

        } catch (SQLException sqle) {
            usuario = null;
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de usuario: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano();
        } finally {
            // The result set is closed inside the try, so only the connection is released here.
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
        }
    }

    /**
     * Sets BLOQUEO_CLAVE to "S", the value the login check treats as blocked. fechaAcceso is not
     * stored in TAMEDICO; it only keys the TAREGLOG entry. Returns true once the transaction
     * commits; failures are logged with the SQL and rethrown.
     */
    public boolean bloquearUsuario(int codigo, Calendar fechaAcceso) throws ExcepcionIxsano {
        boolean resultado = true;
        StringBuffer sqlUpdate = new StringBuffer();
        sqlUpdate.append("UPDATE TAMEDICO");
        sqlUpdate.append(" SET BLOQUEO_CLAVE = ?");
        sqlUpdate.append(" WHERE MEDICO = ?");

        try {
            Object[] aValores = {"S"};

            Object[] aCondiciones = {codigo};

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            // The transaction opens before the update, so that the lock and its log row commit or
            // roll back together.
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);

            try {
                LogIxsano.logger.log(NivelLog.DEBUG, "Llega 332: " + sqlUpdate.toString());
                resultado = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate.toString(), aValores, aCondiciones, conexion);

                LogIxsano.logger.log(NivelLog.DEBUG, "Llega 334, ha actualizado ");

                Timestamp tsFechaAcceso = new Timestamp(fechaAcceso.getTimeInMillis());

                // Registra el bloqueo en el log de TAREGLOG con el siguiente correlativo
                PersistenciaTareglog perTareglog = new PersistenciaTareglog();
                // The new log entry takes the last sequence number for this doctor and timestamp
                // plus one, so a last value of 3 gives 4.
                int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(codigo, tsFechaAcceso);

                // The same connection is passed on so that the insert joins the open transaction;
                // the logged text is the update with its values filled in by obtenerSentenciaSQL.
                perTareglog.insertarLog(codigo, tsFechaAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMEDICO", Utilidades.obtenerSentenciaSQL(sqlUpdate, aValores, aCondiciones), "", conexion);

                ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);

            } catch (ExcepcionIxsano ex) {
                // An ExcepcionIxsano is rethrown unchanged after the rollback, while any other
                // exception is wrapped, keeping only its message.
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
                throw ex;

            } catch (Exception ex) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
                throw new ExcepcionIxsano(ex.getMessage());

            } finally {
                // The connection is released after either commit or rollback.
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            }

            return true;

        } catch (ExcepcionIxsano ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en el bloqueo de usuario: " + ex + " (" + sqlUpdate + ")");
            throw ex;
        }
    }

    /**
     * Uses the dataStore overload that takes no connection and runs outside any transaction. Once
     * this has stored a date, later login checks stop comparing the key as plain text and pass it
     * through Utilidades.encripta.
     */
    public boolean actualizarFechaAcceso(int codigo, Calendar calHoy) throws ExcepcionIxsano {
        boolean resultado = true;
        Connection conexion = null;
        StringBuffer sqlUpdate = new StringBuffer();
        sqlUpdate.append("UPDATE TAMEDICO");
        sqlUpdate.append(" SET FECHA_ULT_ACCESO = ?");
        sqlUpdate.append(" WHERE MEDICO = ?");

        try {
            Object[] aValores = {new Timestamp(calHoy.getTimeInMillis())};

            Object[] aCondiciones = {codigo};

            resultado = ParametrosConfiguracion.dataStore.actualizar(sqlUpdate.toString(), aValores, aCondiciones);

            return true;

        } catch (ExcepcionIxsano ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la actualizaci\u00f3n de la fecha de acceso de usuario: " + ex + " (" + sqlUpdate + ")");
            throw ex;
        }
    }

    /**
     * Lists doctors whose surname matches a pattern, one page at a time. strCampoApellido must not
     * be null, because it is tested before the try. Errors are only logged, so a failure returns
     * an empty or partly filled vector instead of throwing.
     */
    public Vector listado_usuarios(int pagina, String strCampoApellido) {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Tamedico tamedico = null;
        StringBuffer strSql = new StringBuffer();
        strSql.append("SELECT APELLIDOS, NOMBRE, MEDICO");
        strSql.append(" FROM TAMEDICO");

        Object[] aCondiciones = null;
        // An empty filter adds no WHERE clause and passes an empty parameter array.
        if (!strCampoApellido.equalsIgnoreCase("")) {
            if (strCampoApellido.endsWith("*")) {
                // replace changes every '*', so "Gar*" becomes the prefix pattern "Gar%" and
                // "G*r*" becomes "G%r%".
                strCampoApellido = strCampoApellido.replace('*', '%');
            } else {
                // Without a trailing '*', the text may match anywhere: "arc" becomes "%arc%".
                strCampoApellido = "%" + strCampoApellido + "%";
            }

            aCondiciones = new Object[1];
            aCondiciones[0] = strCampoApellido;

            strSql.append(" WHERE APELLIDOS LIKE ?");
        } else {
            aCondiciones = new Object[0];
        }
        strSql.append(" ORDER BY APELLIDOS, NOMBRE");

        Connection conexion = null;
        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            // Paginacion is initialised from the result set before any row is read; a total of
            // zero skips both the paging step and the loop.
            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                // Rows are read from wherever realizarPaginacion leaves the cursor for the
                // requested page.
                objPaginacion.realizarPaginacion(rs, pagina);

                // Con pagina 0 no se limita el número de filas
                while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {
                    tamedico = new Tamedico();
                    tamedico.setApellidos(rs.getString("APELLIDOS"));
                    tamedico.setMedico(rs.getInt("MEDICO"));
                    tamedico.setNombre(rs.getString("NOMBRE"));
                    vResultado.addElement(tamedico);

                    // The counter starts at 1 and grows only for a non-zero page, so with 20 rows
                    // per page page 3 yields at most 20 beans, while page 0 keeps it at 1 and
                    // reads to the end.
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }

            // The result set is closed only when no exception was thrown before this point.
            rs.close();

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TAMEDICO (" + strSql.toString() + ")");

        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + strSql.toString() + ")");
        } finally {
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
        }
        return vResultado;
    }

    /**
     * Runs caller-built SQL with its parameters, and the paging rules of listado_usuarios. The
     * query must return APELLIDOS, NOMBRE and MEDICO. Unlike listado_usuarios, it rethrows every
     * failure: an ExcepcionIxsano as it is, anything else, even an Error caught as Throwable,
     * wrapped with its message.
     */
    public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones) throws ExcepcionIxsano {
        int elementosPaginacion = 1;
        Vector vResultado = new Vector();
        Tamedico tamedico = null;
        Connection conexion = null;

        try {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);

            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                // Page 0 again means no row limit, because the counter below only grows for other
                // pages.
                objPaginacion.realizarPaginacion(rs, pagina);

                while (rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()) {
                    tamedico = new Tamedico();
                    tamedico.setApellidos(rs.getString("APELLIDOS"));
                    tamedico.setMedico(rs.getInt("MEDICO"));
                    tamedico.setNombre(rs.getString("NOMBRE"));
                    vResultado.addElement(tamedico);

                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }
            // The connection is released in finally, and the result set only here on the success
            // path.
            rs.close();

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla TAMEDICO (" + sqlSelect + ")");

            return vResultado;

        } catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + sqlSelect + ")");
            throw sqle;

        } catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());

        } catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());

        } catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de TAMEDICO: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano(sqle.getMessage());
        } finally {
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
        }
    }

    /**
     * Loads the same row as the login check, but runs no password, block, expiry or inactivity
     * check and never locks the account. Returns the Usuario, or null when the code has no row,
     * and never a USUARIO_* code.
     */
    public Object seleccionarSimulado(int codigo) throws ExcepcionIxsano {
        Object retorno = null;
        Usuario usuario = null;
        StringBuffer sqlSelect = new StringBuffer();
        Connection conexion = null;

        try {
            sqlSelect.append("SELECT MEDICO");
            sqlSelect.append(", NOMBRE");
            sqlSelect.append(", APELLIDOS");
            sqlSelect.append(", ESPECIALIDAD");
            sqlSelect.append(", TARIFA");
            sqlSelect.append(", NOMBRE_CAB");
            sqlSelect.append(", DIRECCION_CAB");
            sqlSelect.append(", POBLACION_CAB");
            sqlSelect.append(", TELEFONO_CAB");
            sqlSelect.append(", EMAIL_CAB");
            sqlSelect.append(", COLEGIADO_CAB");
            sqlSelect.append(", ESPECIALIDAD_CAB");
            sqlSelect.append(", BLOQUEO_CLAVE");
            sqlSelect.append(", FECHA_ULT_ACCESO");
            sqlSelect.append(", FECHA_MODIF_CLAVE");
            sqlSelect.append(", PASSWORD");
            sqlSelect.append(" FROM TAMEDICO");
            sqlSelect.append(" WHERE MEDICO = ?");

            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            Object[] aCondiciones = {codigo};

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString(), aCondiciones);

            // The name is joined as in the login check, and NOMBRE_CAB is again turned from null
            // into "".
            while (rs.next()) {
                String nombre = "";
                if (rs.getString("NOMBRE") != null)
                    nombre = rs.getString("NOMBRE") + " ";

                String ape = "";
                if (rs.getString("APELLIDOS") != null)
                    ape = rs.getString("APELLIDOS");

                String strTmp = "";
                if (rs.getString("NOMBRE_CAB") != null)
                    strTmp = rs.getString("NOMBRE_CAB");

                usuario = new Usuario();
                usuario.setMedico(rs.getInt("MEDICO"));
                usuario.setNombre(nombre + ape);
                usuario.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                usuario.setTarifa(rs.getInt("TARIFA"));
                usuario.setNombreCab(strTmp);
                usuario.setDireccionCab(rs.getString("DIRECCION_CAB"));
                usuario.setPoblacionCab(rs.getString("POBLACION_CAB"));
                usuario.setTelefonoCab(rs.getString("TELEFONO_CAB"));
                usuario.setEmailCab(rs.getString("EMAIL_CAB"));
                usuario.setColegiadoCab(rs.getString("COLEGIADO_CAB"));
                usuario.setEspecialidadCab(rs.getString("ESPECIALIDAD_CAB"));
                usuario.setFechaUltAcceso(rs.getTimestamp("FECHA_ULT_ACCESO"));
            }
            rs.close();

            // retorno is simply the user, or null when no row matched.
            retorno = usuario;

            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionado el usuario " + usuario + " de la tabla TAMEDICO (" + sqlSelect + ")");

            return retorno;

        } catch (SQLException sqle) {
            usuario = null;
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de usuario: " + sqle + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano();
        } catch (Exception e) {
            usuario = null;
            LogIxsano.logger.log(NivelLog.ERROR, "Error en la selecci\u00f3n de usuario: " + e + " (" + sqlSelect + ")");
            throw new ExcepcionIxsano();
        } finally {
            // Only the connection is released here, because the result set was closed in the try.
            ParametrosConfiguracion.dataStore.liberar(null, conexion);
        }
    }
}
