package com.ixsano.control;

import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Reads and inserts TAMOVEXT_DENTAL rows through the shared dataStore.
 */
public class PersistenciaTamovextDental {

  //Método que nos devuelve el último valor del campo numseq de la tabla 'tamovext_dental'
  //para el médico pasado como parámetro.
  public int obtenerUltimoValorNumSeq(int medico) throws ExcepcionIxsano{
    // The next number for a medico is derived from the highest NUMSEQ already stored for that
    // medico.
    StringBuffer strSql             = new StringBuffer();
    Object[] aCondiciones           = null;
    int intUltimoValorNumseq        = 1;
    Connection conexion             = null;
    ResultSet rs                    = null;

    try {

      strSql.append("SELECT MAX(numseq) as max_numseq");
      strSql.append(" FROM tamovext_dental");
      strSql.append(" WHERE medico=?");
      aCondiciones = new Object[]{medico};

      conexion    = ParametrosConfiguracion.dataStore.obtenerConexion();
      rs          = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);

      // MAX always yields one row. When the medico has no rows its value is SQL NULL, which getInt
      // turns into 0, so the method returns 0 in that case.
      if(rs.next()){
        intUltimoValorNumseq = rs.getInt("MAX_NUMSEQ");
      }
      rs.close();
      rs = null;
      Connection conexionLiberar = conexion;
      conexion = null;
      ParametrosConfiguracion.dataStore.liberarConexion(conexionLiberar);
      LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionado el valor " + intUltimoValorNumseq + " del campo NUMSEQ de la tabla TAMOVEXT_DENTAL (" + strSql.toString() + ")");
      return intUltimoValorNumseq;
    } catch(ExcepcionIxsano sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_DENTAL: " + sqle + " (" + strSql.toString() + ")");
        throw sqle;
    } catch(SQLException sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_DENTAL: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Exception sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_DENTAL: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } catch(Throwable sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAMOVEXT_DENTAL: " + sqle + " (" + strSql.toString() + ")");
        throw new ExcepcionIxsano(sqle.getMessage());
    } finally {
      ParametrosConfiguracion.dataStore.liberar(rs, conexion);
    }
  }

  //Método que nos inserta un registro en la tabla 'tamovext_dental' con los valores pasados como parámetro
  //Las columnas de los valores pasados son las mismas que se especifican en el método.
  public boolean insertarTamovextDental(Object[] aValores,Connection conexion){
    // Failures are logged and reported as false instead of being thrown. The connection belongs to
    // the caller and is neither closed nor released here.
    boolean resultado          = false;
    StringBuffer strSql        = new StringBuffer();

    //Construimos la sentencia SQL
    strSql.append("INSERT INTO TAMOVEXT_DENTAL");
    // aValores must hold exactly 15 values in the order of this column list, starting with MEDICO
    // and ending with ACTO_CHIPCARD.
    strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, NUMSEQ, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
    strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

    try {
      ParametrosConfiguracion.dataStore.insertar(strSql.toString(),aValores,conexion);
      resultado = true;
    } catch(ExcepcionIxsano sqle) {
        //En caso de excepcion significa que el registro no se pudo insertar y enviaremos false como
        //valor de resultado.
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVEXT_DENTAL: " + sqle + " (" + strSql + ")");
    } catch(Exception sqle) {
        LogIxsano.logger.log(NivelLog.ERROR,"Error en la insercion de TAMOVEXT_DENTAL: " + sqle + " (" + strSql + ")");
    }
    return resultado;
  }

}
