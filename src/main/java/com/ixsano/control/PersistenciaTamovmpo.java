/*
 * Handles the TAMOVMPO table: paginated selects of FECHA and TEXTO, the highest NUMERO for one
 * beneficiary and date, and inserts of caller-built statements. listado_historia_paciente builds a
 * patient-history query and hands it to seleccionar. seleccionar takes a connection from
 * ParametrosConfiguracion.dataStore, sets up the shared Paginacion instance from the result set,
 * then copies one page of rows into Tamovmpo objects. Because that Paginacion instance is reset on
 * every seleccionar call, getPaginacion reports the counts of the most recent select. Errors are
 * logged with the SQL and raised as ExcepcionIxsano, except in listado_historia_paciente, which
 * logs them and returns an empty Vector.
 */
package com.ixsano.control;

import com.ixsano.data.Tamovmpo;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaTamovmpo {

  /**
   * Shared by all seleccionar calls on this instance; each call re-initializes it from its own
   * result set.
   */
  private Paginacion objPaginacion = new Paginacion();

  public Paginacion getPaginacion() {
    return objPaginacion;
  }


  /**
   * sqlSelect must return FECHA and TEXTO columns, and aCondiciones must match its placeholders in
   * order. With pagina 0 the counter never grows past 1, so every remaining row is read as long as
   * getFilasPorPagina() is at least 1.
   */
  public Vector seleccionar(String sqlSelect,int pagina,Object [] aCondiciones) throws ExcepcionIxsano {

    int elementosPaginacion      = 1;
    Vector vResultado            = new Vector();
    Tamovmpo tamovmpo            = null;
    Connection conexion          = null;
    ResultSet rs                 = null;

    try {

      conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
      rs       = ParametrosConfiguracion.dataStore.seleccionar(conexion,sqlSelect,aCondiciones);
      // Called before any row is read, so the total count checked at 245 is known up front.
      objPaginacion.inicializarPaginacion(rs);

      // With zero total records no paging or reading is done, and an empty Vector is returned.
      if (objPaginacion.getNumeroRegistrosTotales() != 0){

        objPaginacion.realizarPaginacion(rs,pagina);
        // rs.next() is tested before the page limit. With 10 rows per page, the counter reaches 11
        // after the tenth row is added. The next test then advances the cursor once more and stops
        // the loop.
        while(rs.next() && elementosPaginacion <= Paginacion.getFilasPorPagina()){

          tamovmpo = new Tamovmpo();
          tamovmpo.setFecha(rs.getDate("FECHA"));
          tamovmpo.setTexto(rs.getString("TEXTO"));

          vResultado.addElement(tamovmpo);

          if (pagina != 0){
            elementosPaginacion++;
          }
        }
      }

      // Closing and nulling both references here means the finally block passes nulls to liberar
      // on the success path.
      rs.close();
      rs = null;
      ParametrosConfiguracion.dataStore.liberarConexion(conexion);
      conexion = null;
      LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados " + vResultado.size() + " registros de la tabla TAMOVMPO (" + sqlSelect + ")");
      return vResultado;

    } catch(ExcepcionIxsano sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
        throw sqle;
    } catch(SQLException sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Exception sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } finally {
      ParametrosConfiguracion.dataStore.liberar(rs, conexion);
    }
  }

    
  // Método que devuelve el ultimo numero de texto insertado en la historia del beneficiario
  // para unos MPO´s insertados en una fecha dada en el caso de que se hayan insertado uno o más MPO´s en dicha fecha.
  // Si no se hubiera insertado ningún MPO el método devolverá el valor 0.
  public int obtenerUltimoNumero(int medico,long colectivo,double poliza,int beneficiario,Date fecha) throws ExcepcionIxsano {

    StringBuffer strSql             = new StringBuffer();
    // Five slots, one for each placeholder at 302 to 306, in the same order.
    Object [] aCondiciones          = new Object [5];
    int intUltimoNumero             = 0;
    Connection conexion             = null;
    ResultSet rs                    = null;

    try {

    strSql.append("SELECT MAX(NUMERO) AS ULTIMO_NUMERO");
    strSql.append(" FROM TAMOVMPO");
    strSql.append(" WHERE MEDICO=?");
    strSql.append(" AND COLEC=?");
    strSql.append(" AND POLIZA=?");
    strSql.append(" AND ORDEN=?");
    strSql.append(" AND FECHA=?");

    aCondiciones [0] = medico;
    aCondiciones [1] = colectivo;
    // poliza is boxed to Double explicitly; medico, colectivo and beneficiario are autoboxed to
    // Integer, Long and Integer.
    aCondiciones [2] = new Double(poliza);
    aCondiciones [3] = beneficiario;
    aCondiciones [4] = fecha;

      conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
      rs       = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);

      // MAX over no matching rows still yields one row holding NULL, and getInt turns NULL into 0.
      // That is how "no MPO on that date" becomes 0, while existing numbers 1, 2 and 5 give 5.
      if (rs.next()){
          intUltimoNumero = rs.getInt("ULTIMO_NUMERO");
      }

	  rs.close();
	  rs = null;
	  ParametrosConfiguracion.dataStore.liberarConexion(conexion);
	  conexion = null;
	  LogIxsano.logger.log(NivelLog.DEBUG,"El valor del campo 'numero' obtenido de la tabla TAMOVMPO es:"+intUltimoNumero);
      return intUltimoNumero;

    } catch(ExcepcionIxsano sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + strSql.toString() + ")");
        throw sqle;
    } catch(SQLException sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Exception sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVMPO: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } finally {
      ParametrosConfiguracion.dataStore.liberar(rs, conexion);
    }
  }


  /**
   * sqlSelect is a caller-built insert statement whose placeholders match aValores. Unlike the
   * overload at 363, no connection is passed, so the dataStore's two-argument insertar decides
   * which connection is used.
   */
  public void insertarMovimiento (String sqlSelect,Object [] aValores) throws ExcepcionIxsano{

    try{
      ParametrosConfiguracion.dataStore.insertar(sqlSelect,aValores);
    } catch(ExcepcionIxsano sqle) {
      LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
      throw sqle;
    } catch(Exception sqle) {
      LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
      throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
      LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
      throw new ExcepcionIxsano(sqle.getMessage());
    }
  }


  /**
   * Runs the insert on the caller's connection, which lets the caller issue it alongside its own
   * statements on that same connection. Errors are logged and rethrown as at 346.
   */
  public void insertarMovimiento (String sqlSelect,Object [] aValores,Connection conexion) throws ExcepcionIxsano{

    try{
      ParametrosConfiguracion.dataStore.insertar(sqlSelect,aValores,conexion);
    } catch(ExcepcionIxsano sqle) {
      LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
      throw sqle;
    } catch(Exception sqle) {
      LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
      throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
      LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVMPO: " + sqle + " (" + sqlSelect + ")");
      throw new ExcepcionIxsano(sqle.getMessage());
    }
  }

    /* Metodo que nos devuelve un Vector con los registros (fecha y texto) de TAMOVMPO
     * de la historia de un paciente, ordenados por fecha descendente y paginados.
     */
    public Vector listado_historia_paciente(int medico, long colectivo, double poliza, int orden, int intPagina){
        // Starts as an empty Vector, and that empty Vector is what is returned if seleccionar
        // throws, because the exception is only logged at 403.
        Vector resul             = new Vector();
        StringBuffer strSql      = new StringBuffer();
        Object[] aCondiciones    = new Object[4];
        String consulta = "";
        strSql.append("SELECT fecha, texto");
        strSql.append(" FROM tamovmpo");
        strSql.append(" WHERE medico=?");
        strSql.append(" and colec=?");
        strSql.append(" and poliza=?");
        strSql.append(" and orden=?");
        strSql.append(" ORDER BY fecha DESC");

        aCondiciones[0] = medico;
        aCondiciones[1] = colectivo;
        // poliza is autoboxed to Double and colectivo to Long, matching the bindings used in
        // obtenerUltimoNumero.
        aCondiciones[2] = poliza;
        aCondiciones[3] = orden;

        try {
            // Delegates to seleccionar, so this call also resets objPaginacion; an intPagina of 0
            // returns the whole history.
            resul = seleccionar(strSql.toString(),intPagina,aCondiciones);
            // Builds the query text from the SQL and the bound values for the error log at 404. It
            // only runs after seleccionar returns, so if seleccionar threw, the log shows an empty
            // string.
            consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
        } catch (ExcepcionIxsano e) {
            LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de Tapresca-taclient (listado_diagnostico_gpc_por_cliente): " + e + " (" + consulta + ")");
        }
        return resul;
    }
}
