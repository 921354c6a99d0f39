package com.ixsano.control;

import com.ixsano.data.VTapresca_Ttactmed;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaVTaprescaTtactmed {

	/** Objeto encargado de realizar la paginación */
    private Paginacion objPaginacion = new Paginacion();

    /**
     * Método que se encarga de devolver el valor del objeto de paginación
     * @return paginacion Objeto de paginación
     */
    public Paginacion getPaginacion() {
    	return  objPaginacion;
    }
		
	/**
	 * Realiza la consulta de los actos médicos de la petición del paciente con la autorización indicada
	 * @param autorizacion Autorización de la petición
	 * @param colectivo Colectivo del paciente
	 * @param poliza Póliza del paciente
	 * @param beneficiario Orden del beneficiario
	 * @param especialidad Especialidad
	 * @param pagina Página actual en el formulario jsp
	 * @param medico id del medico
	 * @return Vector Información relativa de las peticiones
	 * @throws ExcepcionIxsano
	 */
	public Vector obtenerPrescripcionAnalisis(long autorizacion, long colectivo, double poliza, int beneficiario, 
											  int especialidad, int pagina, int medico) throws ExcepcionIxsano {
		//Contador para llevar controlar el número de elementos en el caso de paginación
        int elementosPaginacion= 1;
        //Vector de Datos de vuelta
        Vector vResultado = new Vector();
        VTapresca_Ttactmed Vtapresca_tarisanttactmed= null;
        ResultSet rs= null;
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones=null;
        Connection conexion= null;
		try	{

            //Obtenemos las peticiones                
            strSql.append("SELECT tapresca_ixsano.ACTO, ttactmed.DESCRIPCION, tapresca_ixsano.TEXTO, tapresca_ixsano.PRESCRIPTOR");
            strSql.append(" FROM tapresca_ixsano, ttactmed");
            strSql.append(" WHERE tapresca_ixsano.ESPECIALIDAD=ttactmed.ESPECIALIDAD");
            strSql.append(" AND tapresca_ixsano.ACTO=ttactmed.ACTO");
            strSql.append(" AND tapresca_ixsano.AUTORIZACION=?");
            strSql.append(" AND tapresca_ixsano.COLEC=?");
            strSql.append(" AND tapresca_ixsano.POLIZA=?");
            strSql.append(" AND tapresca_ixsano.ORDEN=?");
            strSql.append(" AND tapresca_ixsano.ESPECIALIDAD=?");
            
            aCondiciones= new Object[5];
            aCondiciones[0]= new Long(autorizacion);
            aCondiciones[1]= new Long(colectivo);
            aCondiciones[2]= new Double(poliza);
            aCondiciones[3]= new Integer(beneficiario);
            aCondiciones[4]= new Integer(especialidad);

            conexion= ParametrosConfiguracion.dataStore.obtenerConexion();
            //Obtenemos los datos de vuelta
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, strSql.toString(), aCondiciones);

            // Inicializamos la paginación
            objPaginacion.inicializarPaginacion(rs);
            
            //Ahora leemos, solo si hay contenido
            if(objPaginacion.getNumeroRegistrosTotales()!=0)
            {
                //Realizamos paginación
                objPaginacion.realizarPaginacion(rs, pagina);
               
                //Vamos leyendo (solo el numerdo de registros indicado en la paginación)
                while (rs.next() && 
                	   (elementosPaginacion <= objPaginacion.getFilasPorPagina())) 
                {    
                    Vtapresca_tarisanttactmed= new VTapresca_Ttactmed();
                    
                    Vtapresca_tarisanttactmed.setActo( rs.getInt("ACTO"));
                    Vtapresca_tarisanttactmed.setDescripcionActoMedico( rs.getString("DESCRIPCION"));
                    Vtapresca_tarisanttactmed.setInforme(rs.getString("TEXTO"));
                    Vtapresca_tarisanttactmed.setPrescriptor( rs.getInt("PRESCRIPTOR"));
                  
                    //Añadimos el objeto rellenado al vector
                    vResultado.addElement(Vtapresca_tarisanttactmed);
                    
                    //Si hay paginación, avanzamos el contador para saber qué elementos hemos leido en cada página
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }
			
            LogIxsano.logger.log(NivelLog.DEBUG, medico + " - Seleccionados " + vResultado.size() + " registros de la tabla tapresca_ixsano" +
            								 " (" +strSql.toString()+ ")");
            return vResultado;
		}
		catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +strSql.toString()+ ")");
			throw sqle;
		}
		catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +strSql.toString()+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +strSql.toString()+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, medico + " - Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +strSql.toString()+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
		
	}// Fin método obtenerPrescripcionAnalisis
    
}
