/*
 * Reads and writes tagruana rows, which tie groups of acts to a medico and a specialty, and lists
 * acts from ttactmed_gpc for the analiticas specialty. Each method takes a connection from
 * ParametrosConfiguracion.dataStore, runs one statement with bound values, maps the rows into
 * Tagruana objects, closes the result set and releases the connection. obtenerGrupos is the only
 * method that pages, and it does so through the objPaginacion field, which getPaginacion exposes.
 * borrar_actos and insertar_actos wrap their statements in a transaction on a single connection.
 */
package com.ixsano.control;

import com.ixsano.data.Tagruana;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Clase del modelo que realizar&aacute; todas las acciones que requieran
 * contacto con la base de datos.
 */
public class PersistenciaTagruana {
 
/**
 * Realiza la paginacion.
 */
private Paginacion objPaginacion = new Paginacion();

/**
 * Constructor
 */
public PersistenciaTagruana() {
}

/**
 * Gets the objPaginacion.
 *
 * @return the objPaginacion
 */
public Paginacion getPaginacion() {
  // The object returned is the same one obtenerGrupos fills on each call, so paging totals read
  // after a call describe that call's query.
  return objPaginacion;
}

/** 
 * Recupera todos los grupos de actos que pueda tener un médico.
 * 
 * @param pagina
 * @param medico
 * @return
 * @throws ExcepcionIxsano
 */
public Vector obtenerGrupos(int pagina, int medico) throws ExcepcionIxsano{
	Vector vResultado = new Vector();
	Tagruana tagruana = null;
	StringBuffer strSql = new StringBuffer();
	Object[] aCondiciones = null;
    int elementosPaginacion = 1;
    
	try {
		strSql.append("SELECT DISTINCT GRUPO,DESCRIPCION");
		strSql.append(" FROM tagruana");
		strSql.append(" WHERE especialidad=?");
		strSql.append(" and medico=?");
		aCondiciones = new Object[2];
		// The specialty is always the configured analiticas code, never a parameter.
		// insertar_actos writes one row per act, all with the same description, so DISTINCT on
		// GRUPO and DESCRIPCION gives one row for each distinct group and description pair.
		aCondiciones[0] = ParametrosConfiguracion.analiticas;
		aCondiciones[1] = medico;
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
		
		 //Paginación
	  	objPaginacion.inicializarPaginacion(rs);
	  	// When the paging object reports zero rows, paging and reading are skipped and an empty
	  	// vector is returned.
	  	if (objPaginacion.getNumeroRegistrosTotales() != 0) {
	  		objPaginacion.realizarPaginacion(rs, pagina);
	  		// The counter starts at 1 and grows only when pagina is not 0. With 10 rows per page,
	  		// rows 1 to 10 are added and the test then fails at 11. With pagina 0 the counter
	  		// never grows, so every remaining row is read.
	  		while (rs.next() && (elementosPaginacion <= Paginacion.getFilasPorPagina())) {
			  tagruana = new Tagruana();
			  tagruana.setGrupo(rs.getInt("GRUPO"));
			  tagruana.setDescripcion(rs.getString("DESCRIPCION"));
			  vResultado.addElement(tagruana);
			  if (pagina != 0) {
			    elementosPaginacion++;
			  }
			}
	  	}
		
		// The result set is closed and the connection handed back before the vector is returned.
		rs.close();
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TAGRUANA ("+strSql.toString()+")");
    	return vResultado;
	}
	  catch (ExcepcionIxsano sqle) {
	    // Every failure is logged with the SQL text. An ExcepcionIxsano is rethrown unchanged,
	    // while the later handlers wrap SQLException, other exceptions and errors in a new
	    // ExcepcionIxsano carrying only the message, so callers handle one exception type.
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw sqle;
	  }
	  catch (SQLException sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }
	  catch (Exception sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }
	  catch (Throwable sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }

}

/** 
 * Recupera todos los grupos de actos que pueda tener un médico para la pantalla de los analisis.
 * 
 * @param medico
 * @return
 * @throws ExcepcionIxsano
 */
public Vector obtenerGruposAnalisis(int medico) throws ExcepcionIxsano{
	Vector vResultado = new Vector();
	Tagruana tagruana = null;
	StringBuffer strSql = new StringBuffer();
	Object[] aCondiciones = null;
    
	try {
		strSql.append("SELECT DISTINCT GRUPO,DESCRIPCION");
		strSql.append(" FROM tagruana");
		strSql.append(" WHERE especialidad=?");
		strSql.append(" and medico=?");
		aCondiciones = new Object[2];
		aCondiciones[0] = ParametrosConfiguracion.analiticas;
		aCondiciones[1] = medico;
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
		
		// Same query as obtenerGrupos, but every row is read and objPaginacion is left untouched.
		while(rs.next()){
		  tagruana = new Tagruana();
		  tagruana.setGrupo(rs.getInt("GRUPO"));
		  tagruana.setDescripcion(rs.getString("DESCRIPCION"));
		  vResultado.addElement(tagruana);
		}
	
		rs.close();
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TAGRUANA ("+strSql.toString()+")");
    	return vResultado;
	}
	  catch (ExcepcionIxsano sqle) {
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw sqle;
	  }
	  catch (SQLException sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }
	  catch (Exception sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }
	  catch (Throwable sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }

}

/**
 * Returns the distinct analiticas acts whose description matches buscador case-insensitively,
 * leaving out the codes in nosacar. Failures are only logged, and the caller gets an empty or
 * partly filled vector.
 */
public Vector listar_actos_buscador_excluidos(String nosacar, String buscador) {
	Vector vResultado = new Vector();
	Tagruana tag = new Tagruana();
	
	// Example: nosacar "12, 15" gives excluidos "12" and " 15", trimmed to "12" and "15".
	// marcadores becomes "?, ?" and aCondiciones has three slots, the last holding buscador. An
	// empty nosacar still yields one empty code and one placeholder.
	String[] excluidos = nosacar.split(",");
	StringBuffer marcadores = new StringBuffer();
	Object[] aCondiciones = new Object[excluidos.length + 1];
	for (int k = 0; k < excluidos.length; k++) {
		if (k > 0) {
			marcadores.append(", ");
		}
		marcadores.append("?");
		aCondiciones[k] = excluidos[k].trim();
	}
	// buscador is bound as it is, so the caller must supply any LIKE wildcards. The specialty code
	// is written into the SQL text rather than bound.
	String sql = "select distinct(a.acto) ACTO, " +
			"a.descripcion_gpc DESCRIP_ACTO " +
			"from ttactmed_gpc a " +
			"where a.acto not in ("+ marcadores.toString() +") " +
			"and upper(a.descripcion_gpc) like upper(?) " +
			"and especialidad=" + ParametrosConfiguracion.analiticas + " " +
			"order by a.descripcion_gpc";
	// Los actos excluidos y el texto del buscador se pasan como parámetros de la sentencia
	aCondiciones[excluidos.length] = buscador;
	
	try {
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sql, aCondiciones);
		while(rs.next()) {
			tag = new Tagruana();
			tag.setActo(rs.getInt("ACTO"));
			tag.setDescripcionActo(rs.getString("DESCRIP_ACTO"));
			vResultado.addElement(tag);
		}
		rs.close();
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
	} catch (ExcepcionIxsano e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los actos teniendo en cuenta los excluidos y usando el buscador. Excepcion Ixsano.");
	} catch (SQLException e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los actos teniendo en cuenta los excluidos y usando el buscador. SQL Exception");
	}
	return vResultado;
}

public int getMaxGrupo() {
	int result = 0;
	String sql = null;
	try {
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		sql = "SELECT MAX(GRUPO) AS GRUPO FROM TAGRUANA";
		ResultSet resul = ParametrosConfiguracion.dataStore.seleccionar(conexion,sql);
		int max=0;
		// The aggregate returns one row. On an empty table MAX is SQL NULL, which getInt reads as
		// 0, so the next group number is 1.
		while (resul.next()){
			max = resul.getInt("GRUPO");
		}
		resul.close();
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		result = max + 1;
	} catch (ExcepcionIxsano e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener el siguiente numero de grupo. ExcecionIxsano");
	} catch (SQLException e) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener el siguiente numero de grupo. SQLExcepcion");
	}
	// If the query fails, result stays at 0.
	return result;
}

/**
 * Lists the acts of one group of a medico in the analiticas specialty, each with its act
 * description from ttactmed_gpc and the group description. Failures reach the caller as
 * ExcepcionIxsano.
 */
public Vector obtenerActosMedicos(int grupo, int medico) throws ExcepcionIxsano{
	Vector vResultado = new Vector();
	Tagruana tagruana = null;
	StringBuffer strSql = new StringBuffer();
	Object[] aCondiciones = null;
    
	try {
		strSql.append("SELECT TAGRUANA.Acto, ttactmed_gpc.Descripcion_gpc AS Descripcion_acto, TAGRUANA.Descripcion AS Descripcion_perfil");
		strSql.append(" FROM tagruana, ttactmed_gpc");
		// This is an inner join on specialty and act, so a tagruana row without a matching
		// ttactmed_gpc act is left out of the result.
		strSql.append(" WHERE tagruana.especialidad=ttactmed_gpc.especialidad");
		strSql.append(" AND tagruana.acto=ttactmed_gpc.acto");	
		strSql.append(" AND tagruana.especialidad=?");
		strSql.append(" AND tagruana.grupo=?");
		strSql.append(" AND tagruana.medico=?");
		aCondiciones = new Object[3];
		aCondiciones[0] = ParametrosConfiguracion.analiticas;
		aCondiciones[1] = grupo;
		aCondiciones[2] = medico;
		Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
		
		while(rs.next()){
		  tagruana = new Tagruana();
		  // The labels read here are the aliases from the select list, and JDBC matches column
		  // labels without regard to case.
		  tagruana.setActo(rs.getInt("ACTO"));
		  tagruana.setDescripcionActo(rs.getString("DESCRIPCION_ACTO"));
		  tagruana.setDescripcion(rs.getString("DESCRIPCION_PERFIL"));
		  vResultado.addElement(tagruana);
		}
	
		rs.close();
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		LogIxsano.logger.log(NivelLog.DEBUG,"Seleccionados "+vResultado.size()+" registros de la tabla TAGRUANA ("+strSql.toString()+")");
    	return vResultado;
	}
	  catch (ExcepcionIxsano sqle) {
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw sqle;
	  }
	  catch (SQLException sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }
	  catch (Exception sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }
	  catch (Throwable sqle){
	    LogIxsano.logger.log(NivelLog.ERROR,"Error en la selección de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	    throw new ExcepcionIxsano(sqle.getMessage());
	  }

}

/**
 * Deletes every act row of one group for the given specialty and medico. Errors are only logged,
 * so the caller gets no sign of failure.
 */
public void borrar_actos(int grupo, int espe, int medico) {
	StringBuffer strSql = new StringBuffer();
	Object[] aCondiciones = null;
	Connection conexion = null;

	strSql.append("delete tagruana");
	strSql.append(" where grupo = ?");
	strSql.append(" and especialidad = ?");
	strSql.append(" and medico = ?");
	
	aCondiciones = new Object[3];
	aCondiciones[0] = grupo;
	aCondiciones[1] = espe;
	aCondiciones[2] = medico;
	
	try {
		conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		// The delete runs between starting and committing a transaction on this one connection.
		ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
		ParametrosConfiguracion.dataStore.borrar(strSql.toString() , aCondiciones , conexion);
		ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
		ParametrosConfiguracion.dataStore.liberarConexion(conexion);
		LogIxsano.logger.log(NivelLog.DEBUG,"Eliminados todos los registros de la tabla TAGRUANA ("+strSql.toString()+")");
	} catch (ExcepcionIxsano sqle) {
		LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminacion de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	} catch (Exception sqle){
		LogIxsano.logger.log(NivelLog.ERROR,"Error en la eliminacion de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	}
}

/**
 * Inserts one row per act in valores, each with the same group, specialty, medico and description,
 * and returns the number of rows inserted.
 */
public int insertar_actos(int grupo, int espe, int medico, String valores, String descrip) {
	int resultado = 0;
	StringBuffer strSql = new StringBuffer();
	Object[] aValores = null;
	int i=0,j=0;
	Connection conexion = null;
	try {
		conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
		ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
		// Cada acto de la lista separada por comas se inserta como un registro
		while (valores.substring(i).indexOf(",") != -1) {
			strSql.append("insert into tagruana (grupo, especialidad, acto, medico, descripcion)");
			strSql.append(" values(?, ?, ?, ?, ?)");
						
			aValores = new Object[5];
			aValores[0] = grupo;
			aValores[1] = espe;
			// The act is the substring from i up to the next comma, bound as a String.
			aValores[2] = new String(valores.substring(i, i + valores.substring(i).indexOf(",")));
			aValores[3] = medico;
			aValores[4] = new String(descrip);
			// Moves i just past the comma that was consumed. For "5,7," i goes from 0 to 2 to 4.
			i = i + valores.substring(i).indexOf(",")+1;
			
			j++;
			ParametrosConfiguracion.dataStore.insertar(strSql.toString() , aValores , conexion);
			strSql = new StringBuffer();
		}
		// All inserts share one transaction, committed only after the loop. If an insert fails,
		// resultado is still 0.
		resultado = j;
		ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);			
		LogIxsano.logger.log(NivelLog.DEBUG,"Insertados "+j+" registros en la tabla TAGRUANA ("+strSql.toString()+")");
	}  catch (ExcepcionIxsano | Exception sqle){
	    try {
	 	// A null valores throws inside the loop and lands here too, so the transaction is rolled
	 	// back and 0 is returned.
	 	LogIxsano.logger.log(NivelLog.ERROR,"Excepcion. Vamos a hacer rollback");
	 	// Rolling back undoes the inserts made before the failure; without a connection there is
	 	// nothing to undo.
	 	if (conexion != null)
	 		ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
	 	} catch (ExcepcionIxsano ex1) {
	    	LogIxsano.logger.log(NivelLog.ERROR,"Excepcion al intentar hacer rollback de la transaccion. ");
	    }
		LogIxsano.logger.log(NivelLog.ERROR,"Error en la inserción de TAGRUANA: "+sqle+" ("+strSql.toString()+")");
	} finally {
		// The success path never releases the connection itself; this finally block does it on
		// every path, with no result set to close.
		ParametrosConfiguracion.dataStore.liberar(null, conexion);
	}
	return resultado;
}

}
