package com.ixsano.control;

import com.ixsano.data.Taespeci;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Clase del modelo que realizar&aacute; todas las acciones que requieran
 * contacto con la base de datos.
 */
public class PersistenciaTaespeci {
 
/**
 * Realiza la paginacion.
 */
private Paginacion objPaginacion = new Paginacion();

/**
 * Constructor
 */
public PersistenciaTaespeci() {
}

/**
 * Gets the objPaginacion.
 *
 * @return the objPaginacion
 */
public Paginacion getPaginacion() {
  return objPaginacion;
}

/**
 * Obtiene una colección de objetos Taespeci que coincida con las condiciones especificadas
 * por el parámetro <b>aCondiciones</b>. Realiza la siguiente acción en función de su valor:<br/>
 * @param sqlSelect cadena con la sentencia SQL SELECT.
 * @param pagina indica la página de datos que se quieren obtener.
 * @param aCondiciones cadena con las condiciones SQL. 
 * <ul>
 * <li><b>null:</b> operación <b>SELECT</b> sin condiciones de búsqueda por columna.</li>
 * <li><b>Objeto:</b> operación <b>SELECT</b> con condiciones de búsquedas por columna 
 * definidas en los campos del objeto.</li>
 * </ul>
 * @return the vector
 * @throws ExcepcionIxsano excepcion Ixsano
 */
public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones) throws ExcepcionIxsano {
  // Stays at 1 when pagina is 0, so the page-size bound below never ends the loop and every row is
  // returned.
  int elementosPaginacion = 1;
  Vector vResultado = new Vector();
  Taespeci taespeci = null;
  ResultSet rs = null;
  Connection conexion = null;

  try {
    conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
    //Ejecutar sentencia SQL
    if ((aCondiciones == null) || (aCondiciones.length == 0)) {
      rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect);
    }
    else {
      rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
    }

    //Paginación
    objPaginacion.inicializarPaginacion(rs);
    // With no rows, paging is skipped and an empty vector is returned.
    if (objPaginacion.getNumeroRegistrosTotales() != 0) {
      objPaginacion.realizarPaginacion(rs, pagina);
      // rs.next() runs before the count test, so the loop ends one row past the page; that row is
      // read but never added.
      while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
        taespeci = new Taespeci();
        taespeci.setDescripcion(rs.getString("DESCRIPCION"));
        taespeci.setEspecialidad(rs.getInt("ESPECIALIDAD"));
        vResultado.addElement(taespeci);
        if (pagina != 0) {
          elementosPaginacion++;
        }
      }
    }

    rs.close();
    ParametrosConfiguracion.dataStore.liberarConexion(conexion);
    conexion = null;
    LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TAESPECI ("+sqlSelect+")");
    return vResultado;
  }
  catch (ExcepcionIxsano sqle) {
    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAESPECI: "+sqle+" ("+sqlSelect+")");
    throw sqle;
  }
  catch (SQLException sqle){
    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAESPECI: "+sqle+" ("+sqlSelect+")");
    throw new ExcepcionIxsano(sqle.getMessage());
  }
  catch (Exception sqle){
    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAESPECI: "+sqle+" ("+sqlSelect+")");
    throw new ExcepcionIxsano(sqle.getMessage());
  }
  catch (Throwable sqle){
    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAESPECI: "+sqle+" ("+sqlSelect+")");
    throw new ExcepcionIxsano(sqle.getMessage());
  }
  finally {
    ParametrosConfiguracion.dataStore.liberar(rs, conexion);
  }
}//Fin del método seleccionar

/**
 * Busca las especialidades cuyo nombre coincida con el parametro nombre
 * @param nombre es el parametro por el que se filtrara la busqueda 
 * @return un vector con los valores de las especialidades
 */
public Vector listado_especialidades(String nombre, int intPagina) {
	Vector resul = new Vector();
	StringBuffer strSql = new StringBuffer();
	Object[] aCondiciones = new Object[1];
    String consulta = "";

	strSql.append("SELECT ESPECIALIDAD, DESCRIPCION");
	strSql.append(" FROM TAESPECI");
	strSql.append(" WHERE ESPECIALIDAD <> ?");
	// nombre must not be null. An empty nombre lists every specialty except 0.
	if(!nombre.equalsIgnoreCase("")) {
		// A trailing '*' asks for a prefix match and every '*' becomes '%': "CAR*" gives "CAR%".
		// Otherwise the text matches anywhere: "CAR" gives "%CAR%".
		if(nombre.endsWith("*")) {
			nombre = nombre.replace('*', '%');
		} else {
			nombre = "%" + nombre + "%";
		}
		strSql.append(" AND DESCRIPCION LIKE ?");
		aCondiciones = new Object[2];
		aCondiciones[1] = new String(nombre);
	} else {
		aCondiciones = new Object[1];
	}
	// Slot 0 binds the "ESPECIALIDAD <> ?" placeholder, so specialty 0 is never listed.
	aCondiciones[0] = 0;
	strSql.append(" ORDER BY DESCRIPCION");
	try {
		// On ExcepcionIxsano the error is only logged and an empty vector is returned.
		resul = this.seleccionar(strSql.toString(), intPagina, aCondiciones);
        consulta = Utilidades.obtenerSentenciaSQL(strSql,null,aCondiciones);
	} catch (ExcepcionIxsano e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de Tapresca-taclient (listado_diagnostico_gpc_por_cliente): "+e+" ("+consulta+")");
	}
	return resul;
}

/**
 * Obtiene el nombre de la especialidad cuyo código coincide con el parametro especialidad
 * @param especialidad
 * @return nombre de la especialidad
 */
public String obtenerDescripcionEspecialidad(int especialidad) throws SQLException {
	// Stays "" when no row matches or the query raises ExcepcionIxsano; SQLException reaches the
	// caller.
	String resul = "";
	StringBuffer strSql = new StringBuffer();
	ResultSet rs = null;
	Object[] aCondiciones = new Object[1];
	
	strSql.append("SELECT DESCRIPCION");
	strSql.append(" FROM TAESPECI");
	strSql.append(" WHERE ESPECIALIDAD = ?");
	aCondiciones = new Object[1];
	aCondiciones[0] = especialidad;
	
	Connection conexion = null;
	try {
	conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
	rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
	// Only the first matching row is read.
	if (rs.next()) {
		resul = rs.getString("DESCRIPCION");
	}
	
	rs.close();
	ParametrosConfiguracion.dataStore.liberarConexion(conexion);
	conexion = null;
	LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionada la especialidad "+resul+" de la tabla TAESPECI ("+strSql.toString()+")");
	} catch (ExcepcionIxsano e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de Taespeci (obtenerDescripcionEspecialidad): "+e+" ("+strSql.toString()+")");
	} finally {
		ParametrosConfiguracion.dataStore.liberar(rs, conexion);
	}
	return resul;
}

/**
 * Calcula la pagina donde está la especialidad, que nos llega como parametro
 */
public int paginaDeLaEspecialidad(int Especialidad) throws SQLException {
	// Result is the 1-based page, at 10 rows per page, of the specialty within the whole table
	// ordered by DESCRIPCION; 0 if the code is absent.
	int pagina = 0;
	Vector resul = new Vector();
	StringBuffer strSql = new StringBuffer();
	Taespeci taespeci = null;
	int pos = 0;
	Object[] aCondiciones = new Object[0];
    String consulta = "";

	strSql.append("SELECT ESPECIALIDAD, DESCRIPCION");
	strSql.append(" FROM TAESPECI");
	strSql.append(" ORDER BY DESCRIPCION");
	Connection conexion = null;
	ResultSet rs = null;
	try {
		conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(), aCondiciones);
		while (rs.next()) {
			pos++;
			taespeci = new Taespeci();
			taespeci.setDescripcion(rs.getString("DESCRIPCION"));
			taespeci.setEspecialidad(rs.getInt("ESPECIALIDAD"));
			
			// If the code appears more than once, the last match sets the page.
			if (taespeci.getEspecialidad() == Especialidad) {
				// Same as rounding pos/10 up: pos 10 gives 10/10+1-1 = 1, pos 11 gives 2, pos 20
				// gives 2.
				pagina = (pos / 10) + 1;
				if (pos % 10 == 0) {
					pagina--;
				}
			}
		}
		rs.close();
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		conexion = null;
		LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+resul.size()+" registros de la tabla tapresca_ixsano ("+strSql.toString()+")");
        consulta = Utilidades.obtenerSentenciaSQL(strSql,null,aCondiciones);
	} catch (ExcepcionIxsano e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de Tapresca-taclient (listado_diagnostico_gpc_por_cliente): "+e+" ("+consulta+")");
	} finally {
		ParametrosConfiguracion.dataStore.liberar(rs, conexion);
	}
	return pagina;
}

}
