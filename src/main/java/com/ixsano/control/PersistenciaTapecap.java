package com.ixsano.control;

import com.ixsano.data.Tapecap;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Vector;

/**
 *
 * Clase PersistenciaTapecap
 *
 * Clase persistente de la tabla TAPECAP
 * 
 */
public class PersistenciaTapecap {

    /*------------------------------------------------------------------
     *                              ATRIBUTOS
     *------------------------------------------------------------------*/
    /** Objeto que permite la paginación de resultados */
    private Paginacion objPaginacion = new Paginacion();

    /*------------------------------------------------------------------
     *                              METODOS
     *------------------------------------------------------------------*/
    /**
     * Constructor por defecto
     *
     * Crea un nuevo objeto PersistenciaTapecap
     */
    public PersistenciaTapecap() {
        super();
    }

    /* ****************************** getPaginacion ****************************** */
    /**
     * Método que proporciona el objeto que permite la paginación de resultados
     *
     * @return Paginación de los resultados
     */
    public Paginacion getPaginacion() {
        // obtenerPeticionesCapturadas and buscarPaciente reinitialise this same object on every
        // call, so it reflects the last of those calls on this instance. Concurrent calls on one
        // instance share it.
        return this.objPaginacion;
    }

    /* ****************************** obtenerPeticionesCapturadas ****************************** */
    /**
     * Método que devuelve todos los valores de la tabla pedida ordenados por el código de tapecap de forma ascendente
     *
     * @param medico  Código del médico que lee el tablet
     * @param fecha  Fecha del día por si se quieren mostrar las peticionesnde otro dia.
     * @param pagina Página a imprimir
     * @return Vector con la tabla pedida (Tapecap)
     * @throws ExcepcionIxsano Excepción con la lógica de la aplicación
     */
    public Vector obtenerPeticionesCapturadas(int medico, String fecha, int pagina)  throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        Vector vResultado = new Vector();   // Objeto resultado
        Tapecap tapecap = null;     // Objeto visor
        Object[] aCondiciones = null;
        // The counter starts at 1, so the test "<= getFilasPorPagina()" admits exactly that many
        // rows.
        int elementosPaginacion = 1;
        // Taken once per call from the JVM clock, and used only when fecha is empty.
        Date hoy = new Date(Calendar.getInstance().getTime().getTime());
        String consulta = "";
        Connection conexion = null;
        ResultSet rs = null;

        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/
        try {

            // Construimos la consulta sql
            consulta = "SELECT * FROM TAPECAP" +
                    " WHERE MEDICO= ?" +
                    " AND FECHA= ?" +
                    " ORDER BY TO_NUMBER(CODIGO) ASC";

            // Asignamos los valores al array de valores
            aCondiciones = new Object[2];
            // aCondiciones[0] binds MEDICO and aCondiciones[1] binds FECHA, in placeholder order.
            // Because the rows are ordered by TO_NUMBER(CODIGO), every CODIGO for that doctor and
            // date must be numeric text, or the query fails.
            aCondiciones[0] = medico;
            // An empty fecha is replaced by today's date as formatted by formatear_fecha. A null
            // fecha throws NullPointerException, which the handlers below wrap in
            // ExcepcionIxsano.
            if (fecha.compareTo("")==0)
                fecha=Utilidades.formatear_fecha(hoy);
            aCondiciones[1] = fecha;

            // Obtenemos la conexion y recuperamos los campos
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta, aCondiciones);

            //inicializamos la paginación
            objPaginacion.inicializarPaginacion(rs);

            // On an empty result the cursor is not positioned and an empty Vector is returned.
            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                    // This call must follow inicializarPaginacion on the same rs, and the loop
                    // reads from wherever it leaves the cursor.
                    objPaginacion.realizarPaginacion(rs, pagina);

                    // rs.next() is evaluated before the counter check, so when a page is full the
                    // cursor still moves one row past the last row read. With 10 rows per page,
                    // the counter takes the values 1 to 10 and the eleventh pass stops the loop.
                    // The figure logged afterwards is rs.getRow(), the cursor position, not the
                    // size of vResultado.
                    while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                        // vamos creando los objetos Tapecap
                        tapecap = new Tapecap();
                        tapecap.setApellidos(rs.getString("APELLIDOS"));
                        tapecap.setCodigo(rs.getString("CODIGO"));
                        // JDBC matches column labels without regard to case, so this mixed-case
                        // label reads the COMPANIA column.
                        tapecap.setCompania(rs.getString("COMPaniA"));
                        tapecap.setDireccion(rs.getString("DIRECCION"));
                        tapecap.setFecha(rs.getDate("FECHA"));
                        tapecap.setFecha_nac(rs.getDate("FECHA_NAC"));
                        tapecap.setMedico(rs.getInt("MEDICO"));
                        tapecap.setNif(rs.getString("NIF"));
                        tapecap.setNombre(rs.getString("NOMBRE"));
                        tapecap.setIdentificador(rs.getString("IDENTIFICADOR"));
                        tapecap.setTelefono(rs.getString("TELEFONO"));
                        // getLong, getInt and getDouble return 0 for SQL NULL, so a null
                        // AUTORIZACION, POLIZA, ORDEN, COLECTIVO or MEDICO arrives as 0, while
                        // null text columns stay null.
                        tapecap.setAutorizacion(rs.getLong("AUTORIZACION"));
                        tapecap.setPrescriptor(rs.getString("PRESCRIPTOR"));
                        tapecap.setEspecialidad(rs.getString("ESPECIALIDAD"));
                        tapecap.setPoliza(rs.getDouble("POLIZA"));
                        tapecap.setOrden(rs.getInt("ORDEN"));
                        tapecap.setColectivo(rs.getLong("COLECTIVO"));

                        // Añadimos a la lista
                        vResultado.addElement(tapecap);
                        // With pagina 0 the counter never grows, so the page limit never stops the
                        // loop and every row from the current cursor position onward is read.
                        if(pagina!=0)
                            elementosPaginacion++;
                    }
            }
            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado ").append(rs.getRow()).append(" registros de la tabla TAPECAP (").append(consulta).append(")").toString());
            // liberamos recursos db
            rs.close();
            rs = null;
            // rs is closed before liberarConexion hands the connection back to dataStore.
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            // Devolvemos el resultado
            return vResultado;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            // Caught first so that application errors pass through unchanged instead of being
            // wrapped again by the broader handlers below.
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            // Only the message is carried over; callers receive an ExcepcionIxsano, never the
            // SQLException itself.
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            // Errors as well as exceptions end up here as ExcepcionIxsano.
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /* ****************************** insertarPeticionCapturada ****************************** */
    /**
     * Método que inserta los datos capturados en la tabla TAPECAP
     *
     * @param sqlSelect Consulta de recuperación de valores
     * @param aValores Vector con los datos
     * @throws ExcepcionIxsano Excepcion logica aplicación
     */
    public void insertarPeticionCapturada(String sqlSelect, Object[] aValores, Connection conexion)  throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/
        try {
            // Insertamos registros
            ParametrosConfiguracion.dataStore.insertar(sqlSelect, aValores, conexion);
        }
        catch (ExcepcionIxsano sqle) {
            // The connection belongs to the caller. This method neither obtains nor releases it,
            // so releasing it is left to the caller.
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAPECAP: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
            throw sqle;
        }
        catch (Exception sqle) {
            // There is no separate SQLException handler here; any exception other than
            // ExcepcionIxsano is logged and wrapped by this one.
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAPECAP: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la modificacion de TAPECAP: ").append(sqle).append(" (").append(sqlSelect).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /* ****************************** obtenerUltimaTapecapPk ****************************** */
    /**
     * Método que devuelve el último valor de campo TAPECAP_PK
     *
     * @return Número con el mayor valor de clave primaria de la tabla, 1 en caso de vacia
     * @throws ExcepcionIxsano Excepción de lógica de la aplicación
     */
    public int obtenerUltimaTapecapPk() throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        StringBuffer strSql = new StringBuffer();
        int pk = 0;

        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/
        try {
            /* Construimos la consulta sql */
            strSql.append("SELECT MAX(TAPECAP_PK) TAPECAP_PK");
            strSql.append(" FROM TAPECAP");

            // Obtenemos la conexion y recuperamos los campos
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString());

            // Recuperamos el valor máximo
            if (rs.next()) {
                // MAX over an empty table is NULL, which getInt reads as 0; that 0 is then turned
                // into 1 below.
                pk = rs.getInt("TAPECAP_PK");
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            // Si la tabla está vacía se devuelve 1
            pk = (pk == 0) ? 1 : pk;
            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado el valor ").append(pk).append(" del campo TAPECAP_PK de la tabla TAPECAP (").append(strSql.toString()).append(")").toString());

            // The current maximum is returned, not the next value. A maximum of 5 returns 5, and
            // both an empty table and a maximum of 1 return 1.
            return pk;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }

    /* ****************************** obtenerUltimoCodigo ****************************** */
    /**
     * Método que devuelve el último valor de campo CODIGO +1
     *
     * @param medico  Código del médico que lee el tablet
     * @return Número con el siguiente valor de código a insertar en la tabla, 1 en caso de vacia
     * @throws ExcepcionIxsano Excepción de lógica de la aplicación
     */
    public int obtenerUltimoCodigo(int medico) throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        StringBuffer strSql = new StringBuffer();
        int codigo = 0;
        Object[] aCondiciones = null;
        // The day comes from the clock of the machine running this code, in the JVM default time
        // zone.
        Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
        String consulta = "";
        String fec="";
        Connection conexion = null;
        ResultSet rs = null;

        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/
        try {
            // TO_DATE below reads fec with the pattern dd/mm/yyyy, so formatear_fecha must produce
            // that layout. FECHA is compared for equality with a date that has no time part.
            fec=Utilidades.formatear_fecha(dtFecha);

            // This gives the next free code, not the last one: codes "1", "2" and "10" today give
            // 11. With no rows MAX is NULL, and NULL+1 is NULL. getInt reads that as 0, and the
            // method then returns 1. medico and fec are written into the SQL text rather than
            // bound.
            consulta = "SELECT MAX(TO_NUMBER(CODIGO))+1 CODIGO FROM TAPECAP" +
                    " WHERE MEDICO = "+medico +
                    " AND FECHA = TO_DATE('"+fec+"','dd/mm/yyyy')";

            // Obtenemos la conexion y recuperamos los campos
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta);

            // Recuperamos el siguiente código
            if (rs.next()) {
                codigo = rs.getInt("CODIGO");
            }

            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            // Si no hay peticiones del día se empieza por 1
            codigo = (codigo == 0) ? 1 : codigo;

            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado el valor ").append(codigo).append(" del campo CODIGO de la tabla TAPECAP (").append(consulta).append(")").toString());

            return codigo;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /* ****************************** obtenerDetallePaciente ****************************** */
    /**
     * Método que devuelve todos los valores del paciente
     *
     * @param colec Código del colectivo
     * @param poliza Código de la póliza
     * @param orden Orden del beneficiario
     * @return Vector con los datos del paciente
     * @throws ExcepcionIxsano Excepción de lógica de la aplicación
     */
    public Vector obtenerDetallePaciente(long colec, double poliza, int orden)  throws ExcepcionIxsano {

	   /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        Vector vResultado = new Vector();   // Objeto resultado
        StringBuffer strSql = new StringBuffer();
        Connection conexion = null;
        ResultSet rs = null;
    	Object[] aCondiciones = null;

    	/*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/
        try {

            /* Construimos la consulta sql */
            strSql.append("SELECT TTCLIENT.APELLIDO1,TTCLIENT.APELLIDO2,TTCLIENT.NOMBRE,TTCLIENT.NIF,TTCLIENT.DIRECCION,TTCLIENT.FECHA_NACIMIENTO,TTCLIENT.TELEFONO");
            strSql.append(" FROM TTCLIENT");
            // The subquery must return at most one CLIENTE for a colectivo, poliza and orden
            // triple. More than one row makes the statement fail, and none gives an empty result.
            strSql.append(" WHERE TTCLIENT.CLIENTE = (SELECT TTBENEFI.CLIENTE FROM TTBENEFI WHERE TTBENEFI.COLECTIVO = ? AND TTBENEFI.POLIZA = ? AND TTBENEFI.ORDEN = ?)");

            // Asignamos los valores al array de valores
            aCondiciones = new Object[3];
            // colec, poliza and orden are boxed as Long, Double and Integer, in the order of the
            // three placeholders.
            aCondiciones[0] = colec;
            aCondiciones[1] = poliza;
            aCondiciones[2] = orden;

            // Obtenemos la conexion y recuperamos los campos
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            // Recorremos los datos del paciente
            while (rs.next()) {
                String ape1 = "";
                // Null columns become empty strings, so every entry added below is non-null.
                if(rs.getString("APELLIDO1") != null) {
                    ape1 = rs.getString("APELLIDO1");
                    ape1 = ape1.trim();
                }
                String ape2="";
                if(rs.getString("APELLIDO2") != null) {
                    ape2 = rs.getString("APELLIDO2");
                    ape2 = ape2.trim();
                }
                String nom="";
                if(rs.getString("NOMBRE") != null) {
                    nom = rs.getString("NOMBRE");
                    nom = nom.trim();
                }
                String nif="";
                if(rs.getString("NIF") != null) {
                    nif = rs.getString("NIF");
                    nif = nif.trim();
                }
                String dir="";
                if(rs.getString("DIRECCION") != null) {
                    dir = rs.getString("DIRECCION");
                    dir = dir.trim();
                }
                String fec_na="";
                // The formatted date is cut to its first 10 characters. formatear_fecha must
                // return at least that many, or substring throws and the error reaches the caller
                // as an ExcepcionIxsano.
                if(rs.getDate("FECHA_NACIMIENTO") != null)
                    fec_na = Utilidades.formatear_fecha(rs.getDate("FECHA_NACIMIENTO")).substring(0, 10);

                String tel="";
                // TELEFONO is added as read, without trim, unlike the other text fields.
                if(rs.getString("TELEFONO") != null)
                    tel = rs.getString("TELEFONO");

                // Each client row adds six entries, so vResultado is a flat list: 0 surnames, 1
                // name, 2 NIF, 3 address, 4 birth date, 5 phone. A second row would start at index
                // 6. The surnames are joined with one space even when one is empty, so "A" and ""
                // give "A ".
                vResultado.addElement(ape1+" "+ape2);
                vResultado.addElement(nom);
                vResultado.addElement(nif);
                vResultado.addElement(dir);
                vResultado.addElement(fec_na);
                vResultado.addElement(tel);
            }
            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado ").append(rs.getRow()).append(" registros de la tabla TTCLIENT (").append(strSql.toString()).append(")").toString());
            // liberamos recursos db
            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            // Devolvemos el resultado
            return vResultado;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TTCLIENT: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TTCLIENT: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TTCLIENT: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TTCLIENT: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }
     /* ****************************** imprimirPeticionesCapturadas ****************************** */
    /**
     * Método que devuelve todos los valores de la tabla pedida ordenados por el código de tapecap de forma ascendente
     *
     * @param medico  Código del médico
     * @param fecha  Fecha del día
     * @param pagina Página a imprimir
     * @return Vector con la tabla pedida (Tapecap)
     * @throws ExcepcionIxsano Excepción con la lógica de la aplicación
     */
    public Vector imprimirPeticionesCapturadas(int medico, String fecha, int pagina)  throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        Vector vResultado = new Vector();   // Objeto resultado
        Tapecap tapecap = null;     // Objeto visor
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;
        Date hoy = new Date(Calendar.getInstance().getTime().getTime());
        Connection conexion = null;
        ResultSet rs = null;

        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/
        try {

             // Construimos la consulta sql
            strSql.append("SELECT *");
            strSql.append(" FROM TAPECAP");
            strSql.append(" WHERE MEDICO=?");
            strSql.append(" AND FECHA=?");
            // TO_NUMBER gives numeric order, so "10" follows "9". A non-numeric CODIGO among the
            // selected rows makes the query fail.
            strSql.append(" ORDER BY TO_NUMBER(CODIGO) ASC");

            // Asignamos los valores al array de valores
            aCondiciones = new Object[2];
            aCondiciones[0] = medico;
            // Here fecha itself stays unchanged; only the bound value is replaced by today's date
            // when fecha is empty.
            if (fecha.compareTo("")==0)
                aCondiciones[1]=Utilidades.formatear_fecha(hoy);
            else
                aCondiciones[1]=fecha;

            // Obtenemos la conexion y recuperamos los campos
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

             // Every matching row is read. objPaginacion is not used, so the paging state left by
             // the other methods is unchanged.
             while (rs.next()) {
                    // vamos creando los objetos Tapecap
                    tapecap = new Tapecap();
                    tapecap.setApellidos(rs.getString("APELLIDOS"));
                    tapecap.setCodigo(rs.getString("CODIGO"));
                    tapecap.setCompania(rs.getString("COMPaniA"));
                    tapecap.setDireccion(rs.getString("DIRECCION"));
                    tapecap.setFecha(rs.getDate("FECHA"));
                    tapecap.setFecha_nac(rs.getDate("FECHA_NAC"));
                    tapecap.setMedico(rs.getInt("MEDICO"));
                    tapecap.setNif(rs.getString("NIF"));
                    tapecap.setNombre(rs.getString("NOMBRE"));
                    tapecap.setIdentificador(rs.getString("IDENTIFICADOR"));
                    tapecap.setTelefono(rs.getString("TELEFONO"));
                    tapecap.setAutorizacion(rs.getLong("AUTORIZACION"));
                    tapecap.setPrescriptor(rs.getString("PRESCRIPTOR"));
                    tapecap.setEspecialidad(rs.getString("ESPECIALIDAD"));
                    tapecap.setPoliza(rs.getDouble("POLIZA"));
                    tapecap.setOrden(rs.getInt("ORDEN"));
                    tapecap.setColectivo(rs.getLong("COLECTIVO"));
                    // Añadimos a la lista
                    vResultado.addElement(tapecap);

            }
             // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado ").append(rs.getRow()).append(" registros de la tabla TAPECAP (").append(strSql.toString()).append(")").toString());
            // liberamos recursos db
            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            // Devolvemos el resultado
            return vResultado;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /* ****************************** buscarPaciente ****************************** */
    /**
     * Método que devuelve todos los pacientes cuyo identificador contiene el valor troquelado
     *
     * @param troquelado Valor troquelado que leer
     * @param pagina Página identificadora
     * @return Vector con los pacientes para su visualización (Tapecap)
     * @throws ExcepcionIxsano Excepción con la lógica de la aplicación
     */
    public Vector buscarPaciente(String troquelado, int pagina)  throws ExcepcionIxsano {

        /*------------------------------------------------------------------
         *                          DECLARACION
         *------------------------------------------------------------------*/
        Vector vResultado = new Vector();   // Objeto resultado
        Tapecap tapecap = null;     // Objeto visor
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = null;
        int elementosPaginacion = 1;
        new Date(Calendar.getInstance().getTime().getTime());
        Connection conexion = null;
        ResultSet rs = null;

        /*------------------------------------------------------------------
         *                          EJECUCION
         *------------------------------------------------------------------*/
        try {

            /* Construimos la consulta sql */
            strSql.append("SELECT DISTINCT(IDENTIFICADOR), NOMBRE, APELLIDOS, DIRECCION, FECHA_NAC,");
            // DISTINCT applies to the whole selected row, despite the parentheses round
            // IDENTIFICADOR. One identifier therefore appears once for each distinct combination
            // of name, address, phone, NIF and company. The UNION also removes rows repeated
            // between its two branches.
            strSql.append(" TELEFONO, NIF, COMPANIA FROM");
            strSql.append(" (SELECT NOMBRE, TRIM (apellido1) || ' ' || TRIM (apellido2) AS APELLIDOS,");
            // Oracle's || treats NULL as empty text, so a missing part still leaves its separator:
            // direccion "X", poblacion NULL and cp 1 give "X, , 1".
            strSql.append(" TRIM (direccion) || ', ' || TRIM (poblacion) || ', ' || cp AS DIRECCION,");
            strSql.append(" fecha_nacimiento as FECHA_NAC, TELEFONO, NIF, IDENTIFICADOR,");
            // Any entidad value not listed here yields a NULL COMPANIA, which the loop below turns
            // into an empty string.
            strSql.append(" CASE entidad");
            strSql.append(" WHEN 1 THEN 'IMQ'");
            strSql.append(" WHEN 3 THEN 'ADESLAS DESPLAZADO'");
            strSql.append(" WHEN 4 THEN 'ASISA DESPLAZADO'");
            strSql.append(" WHEN 5 THEN 'SANITAS DESPLAZADO'");
            strSql.append(" WHEN 7 THEN 'IMQ-BILBO DESPLAZADO'");
            strSql.append(" WHEN 32 THEN 'DKV DESPLAZADO'");
            strSql.append(" WHEN 60 THEN 'HNA DESPLAZADO'");
            strSql.append(" END as COMPANIA");
            strSql.append(" FROM ttclient, ttbenefi");
            strSql.append(" WHERE TTBENEFI.IDENTIFICADOR LIKE ?");
            strSql.append(" AND ttbenefi.cliente = ttclient.cliente");
            strSql.append(" UNION");
            // UNION pairs columns by position, so this list must keep the order of the first
            // branch: NOMBRE, APELLIDOS, DIRECCION, FECHA_NAC, TELEFONO, NIF, IDENTIFICADOR,
            // COMPANIA.
            strSql.append(" SELECT NOMBRE, APELLIDOS, DIRECCION, FECHA_NAC,");
            strSql.append(" TELEFONO, NIF, IDENTIFICADOR, COMPaniA AS COMPANIA");
            strSql.append(" FROM TAPECAP");
            strSql.append(" WHERE IDENTIFICADOR LIKE ?)");
            // The ordering applies to the combined result of both branches, not to each branch
            // separately.
            strSql.append(" ORDER BY APELLIDOS ASC");

            // Asignamos los valores al array de valores
            aCondiciones = new Object[2];
            // The search text matches anywhere in IDENTIFICADOR, so "12" finds both "0123" and
            // "912". An empty troquelado gives "%%", which matches every non-null identifier. Any
            // % or _ inside troquelado acts as a wildcard. A null troquelado becomes the text
            // "%null%".
            aCondiciones[0] = "%" + troquelado + "%";
            // The same pattern is bound twice because the query has one LIKE placeholder in each
            // UNION branch, in this order.
            aCondiciones[1] = "%" + troquelado + "%";
            // Obtenemos la conexion y recuperamos los campos
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            //inicializamos la paginación
            objPaginacion.inicializarPaginacion(rs);

            if (objPaginacion.getNumeroRegistrosTotales() != 0) {
                objPaginacion.realizarPaginacion(rs, pagina);

            // The same paging rule applies as in obtenerPeticionesCapturadas: with pagina 0, every
            // row from the current position is read.
            while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
                // Comprobamos si hay valores nulos
                String ape = "";
                if(rs.getString("APELLIDOS") != null){
                    ape = rs.getString("APELLIDOS");
                    ape = ape.trim();
                }
                String compa = "";
                if(rs.getString("COMPANIA") != null){
                    compa = rs.getString("COMPANIA");
                    compa = compa.trim();
                }
                String dir="";
                if(rs.getString("DIRECCION") != null){
                    dir = rs.getString("DIRECCION");
                    dir = dir.trim();
                }
                String nif="";
                if(rs.getString("NIF") != null){
                    nif= rs.getString("NIF");
                    nif = nif.trim();
                }
                String nom="";
                if(rs.getString("NOMBRE") != null){
                    nom = rs.getString("NOMBRE");
                    nom = nom.trim();
                }
                String iden="";
                if(rs.getString("IDENTIFICADOR") != null){
                    iden = rs.getString("IDENTIFICADOR");
                    iden = iden.trim();
                }
                String tel="";
                if(rs.getString("TELEFONO") != null){
                    tel = rs.getString("TELEFONO");
                    tel = tel.trim();
                    }
                // vamos creando los objetos Tapecap
                tapecap = new Tapecap();
                tapecap.setApellidos(ape);
                tapecap.setCompania(compa);
                tapecap.setDireccion(dir);
                // Only the display fields are set here. CODIGO, FECHA, MEDICO and the policy
                // fields are left as a new Tapecap has them.
                tapecap.setFecha_nac(rs.getDate("FECHA_NAC"));
                tapecap.setNif(nif);
                tapecap.setNombre(nom);
                tapecap.setIdentificador(iden);
                tapecap.setTelefono(tel);
                // Añadimos a la lista
                vResultado.addElement(tapecap);

                if(pagina!=0)
                    elementosPaginacion++;
                }
            }
            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado ").append(rs.getRow()).append(" registros de la tabla TAPECAP (").append(strSql.toString()).append(")").toString());
            // liberamos recursos db
            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            // Devolvemos el resultado
            return vResultado;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(strSql.toString()).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /* ****************************** obtenerUltimoCodigoMismoPaciente ****************************** */
    /**
     * Método que devuelve el último valor de campo CODIGO de ese mismo paciente
     *
     * @param medico  Código del médico que lee el tablet
     * @param identificador  Identificador del paciente del que necesitamos saber cuál es el último código
     * @return la ultima petición de ese mismo día y mismo paciente
     * @throws ExcepcionIxsano Excepción de lógica de la aplicación
     */
    public String obtenerUltimoCodigoMismoPaciente(int medico, String identificador) throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        String codigo = "";
        Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
        String consulta = "";
        String fec="";
        Connection conexion = null;
        ResultSet rs = null;

        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/

        try {
            fec=Utilidades.formatear_fecha(dtFecha);

            // Only IDENTIFICADOR is bound; medico and the date are part of the SQL text. Only the
            // first row read is returned.
            consulta = "SELECT CODIGO FROM TAPECAP" +
                    " WHERE MEDICO = "+medico +
                    " AND FECHA = TO_DATE('"+fec+"','dd/mm/yyyy')"+
                    " AND IDENTIFICADOR = ?"+
                    " ORDER BY TO_NUMBER(CODIGO) DESC";

            // Asignamos el identificador como parámetro
            Object[] aCondiciones = new Object[1];
            aCondiciones[0] = identificador;

            // Obtenemos la conexion y recuperamos los campos
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta, aCondiciones);

            // Nos quedamos con el primer código (el mayor)
            if (rs.next()) {
                codigo = rs.getString("CODIGO");
            }

            rs.close();
            rs = null;
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            conexion = null;

            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Seleccionado el valor ").append(codigo).append(" del campo CODIGO de la tabla TAPECAP (").append(consulta).append(")").toString());

            return codigo;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        finally {
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
    }

    /* ****************************** existePaciente ****************************** */
    /**
     * Método que devuelve el resultado de si existe o no el paciente para ese medico
     *
     * @param medico  Código del médico que lee el tablet
     * @param embosado  Identificador del paciente que se quiere recuperar
     * @return true si existe el paciente, false si no existe
     * @throws ExcepcionIxsano Excepción de lógica de la aplicación
     */
    public boolean existePaciente(int medico, String embosado) throws ExcepcionIxsano {

        /*------------------------------------------------------------------
		 *                          DECLARACION
		 *------------------------------------------------------------------*/
        boolean existe = false;
        Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
        String consulta = "";
        String fec="";
        // This check runs before the try block, so a null embosado throws NullPointerException
        // straight to the caller instead of being logged and wrapped in ExcepcionIxsano. An empty
        // embosado is looked up as the identifier "0".
        if (embosado.compareTo("")==0)
            embosado = "0";
        /*------------------------------------------------------------------
		 *                          EJECUCION
		 *------------------------------------------------------------------*/

        try {
            fec=Utilidades.formatear_fecha(dtFecha);

            consulta = "SELECT CODIGO FROM TAPECAP" +
                    " WHERE MEDICO = "+medico +
                    " AND FECHA = TO_DATE('"+fec+"','dd/mm/yyyy')"+
                    " AND IDENTIFICADOR = ?";

            // Asignamos el identificador como parámetro
            Object[] aCondiciones = new Object[1];
            aCondiciones[0] = embosado;

            // Obtenemos la conexion y recuperamos los campos
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta, aCondiciones);

            // Si hay algún registro el paciente existe
            if (rs.next()) {
                existe = true;
            }

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            // Logeamos el resultado
            LogIxsano.logger.log(NivelLog.DEBUG, new StringBuilder("Resultado ").append(existe).append(" de comprobar si existe el paciente en TAPECAP (").append(consulta).append(")").toString());

            return existe;
        }
        catch (ExcepcionIxsano sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw sqle;
        }
        catch (SQLException sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Exception sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
        catch (Throwable sqle) {
            LogIxsano.logger.log(NivelLog.ERROR, new StringBuilder("Error en la selección de TAPECAP: ").append(sqle).append(" (").append(consulta).append(")").toString());
            throw new ExcepcionIxsano(sqle.getMessage());
        }
    }
}
