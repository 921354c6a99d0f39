package com.ixsano.control;

import com.ixsano.data.Ttrayos;
import com.ixsano.data.VTaresanaTaclient;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.DES;
import com.ixsano.util.Utilidades;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public class PersistenciaVTaprescaTaclient {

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
	 * Realiza una selección en la tabla de BBDD
	 * @param sqlSelect  Sentencia SQL de selección
	 * @param pagina Página a recuperar (0 sin paginación)
	 * @param aCondiciones Condiciones de la consulta
	 * @return Vector Información seleccionada
	 * @throws ExcepcionIxsano
	 */
	public Vector seleccionar(String sqlSelect, int pagina, Object[] aCondiciones) throws ExcepcionIxsano {
		//Contador para llevar controlar el número de elementos en el caso de paginación
        int elementosPaginacion= 1;
        //Vector de Datos de vuelta
        Vector vResultado = new Vector();
        ResultSet rs = null;
        Connection conexion = null;
	    
        //Recuperamos los datos
        //Creamos el objeto a pasar de vuelta
        VTaresanaTaclient VtaresanaTaclient = null;
        
		try	
		{
			conexion= ParametrosConfiguracion.dataStore.obtenerConexion();
            //Obtenemos los datos de vuelta
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect, aCondiciones);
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
                    VtaresanaTaclient= new VTaresanaTaclient();
                    
                    						 
                    VtaresanaTaclient.setFecha( 		rs.getDate("FECHA"));
                    VtaresanaTaclient.setAutorizacion( 	rs.getInt("AUTORIZACION"));
                    VtaresanaTaclient.setNombre( 		rs.getString("NOMBRE"));
                    VtaresanaTaclient.setApellidos( 	rs.getString("APELLIDOS"));
                    
                    //Añadimos el objeto rellenado al vector
                    vResultado.addElement(VtaresanaTaclient);
                    
                    //Si hay paginación, avanzamos el contador para saber qué elementos hemos leido en cada página
                    if (pagina != 0)
                        elementosPaginacion++;
                }
            }
			
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + vResultado.size() + " registros de la tabla tapresca_ixsano" +
            								 " (" +sqlSelect+ ")");
            return vResultado;
		}
		catch (ExcepcionIxsano sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +sqlSelect+ ")");
			throw sqle;
		}
		catch (SQLException sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Exception sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		catch (Throwable sqle) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de tapresca_ixsano: " + sqle +
					 " (" +sqlSelect+ ")");
			throw new ExcepcionIxsano(sqle.getMessage());
		}
		
		finally {
			ParametrosConfiguracion.dataStore.liberar(rs, conexion);
		}
	}// Fin método seleccionar
    
  //-----METODO: listado_analisis_por_prescriptor
    public Vector listado_analisis_por_prescriptor(int medico,int intPagina)
    {
        Vector resul = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = new Object[1];
        String consulta="";
        
        //Recuperamos de la BD todos los análisis que se han prescrito o solicitado por el facultativo
        strSql.append("SELECT tapresca_ixsano.fecha," );
        strSql.append( " ttclient.nombre," );
        strSql.append( " ttclient.apellidos," );
        strSql.append( " tapresca_ixsano.autorizacion" ); 
        strSql.append( " FROM tapresca_ixsano, ttbenefi, ttclient" );
        strSql.append(" WHERE tapresca_ixsano.prescriptor=?" );
        strSql.append( " and tapresca_ixsano.colec=ttbenefi.colectivo" );
        strSql.append( " and tapresca_ixsano.especialidad=4" );
        strSql.append( " and tapresca_ixsano.poliza=ttbenefi.poliza" );
        strSql.append( " and tapresca_ixsano.orden=ttbenefi.orden" );
        strSql.append( " and ttbenefi.cliente=ttclient.cliente" );
        strSql.append( " and ttbenefi.fecha_baja is null" );
        strSql.append( " GROUP BY  tapresca_ixsano.fecha, ttclient.nombre, ttclient.apellidos, tapresca_ixsano.autorizacion" );
        strSql.append( " ORDER BY tapresca_ixsano.fecha DESC, tapresca_ixsano.autorizacion DESC" );
        aCondiciones[0]=new Integer(medico);

        try {
                consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
        	resul= seleccionar(strSql.toString(),intPagina,aCondiciones);
            } catch (ExcepcionIxsano e) {
                LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tapresca-taclient (listado_analisis_por_prescriptor): " + e +
                        " (" + consulta + ")");
            }
            return resul;
     }
    
  //-----METODO: listado_diagnostico_gpc_por_cliente
    public Vector listado_diagnostico_gpc_por_cliente(String numafil,int intPagina)
    {
        Vector resul = new Vector();
        StringBuffer strSql = new StringBuffer();
        Object[] aCondiciones = new Object[1];
        String consulta="";
        //Recuperamos de la BD la información adicional para los diagnósticos de todos los estudios radiologicos del
        // cliente que se pasa como argumento
        strSql.append("select NOMBRE, APELLIDOS,FECHA, AUTORIZACION, PRESCRIPTOR FROM (");
        strSql.append("SELECT deCode(novahis.EPISODIOS.TIPO_EPISODIO_PK,1,'URG',2,'CEX','HOSP') as NOMBRE,");
        strSql.append("novahis.r_mexp.desc_exp as APELLIDOS,"); 
        strSql.append(" novahis.EPISODIOS.EPIS_APERTURA_FECH AS FECHA, ");
        strSql.append("novahis.r_xexplo.cod_explo AS AUTORIZACION, NOVAHIS.fpersona.CODIGO_PERSONAL PRESCRIPTOR "); 
        strSql.append("FROM   novahis.clientes, novahis.r_xexplo, novahis.r_xrecep, novahis.servicios, novahis.fpersona, novahis.actividad, novahis.episodios, novahis.r_mexp, novahis.Co_cli_planes, novahis.cliente_pagadores ");  
        strSql.append("WHERE novahis.co_cli_planes.num_afil = ?");
        strSql.append(" and novahis.co_cli_planes.CLIPAG_PK = novahis.cliente_pagadores.CLIPAG_PK");
        strSql.append(" and novahis.cliente_pagadores.CODIGO_CLIENTE = novahis.r_xrecep.codigo_cliente"); 
        strSql.append(" AND novahis.servicios.codigo_servicio = novahis.r_xrecep.codigo_servicio");  
        strSql.append(" AND novahis.r_xrecep.cod_recepcion = novahis.r_xexplo.cod_recepcion ");
        strSql.append(" AND novahis.r_xrecep.codigo_cliente = novahis.clientes.codigo_cliente");
        strSql.append(" AND novahis.r_xrecep.rechazo IS NULL");
        strSql.append(" AND novahis.r_xrecep.codigo_personal = novahis.fpersona.codigo_personal");
        strSql.append(" AND novahis.r_xrecep.ref_nhactividad = novahis.ACTIVIDAD.ACTIVIDAD_PK");
        strSql.append(" AND novahis.ACTIVIDAD.EPIS_PK = novahis.episodios.epis_pk");
        strSql.append(" AND novahis.EPISODIOS.CODIGO_CLIENTE = novahis.CLIENTES.CODIGO_CLIENTE");
        strSql.append(" AND novahis.R_XEXPLO.COD_RECEPCION = novahis.r_xrecep.cod_recepcion");
        strSql.append(" AND novahis.r_xexplo.cod_exp_id = novahis.r_mexp.cod_exp_id)");   
        
        aCondiciones[0]=new String(numafil);

        try {
        	resul= seleccionar(strSql.toString(),intPagina,aCondiciones);
                consulta = Utilidades.obtenerSentenciaSQL(strSql, null, aCondiciones);
            } catch (ExcepcionIxsano e) {
                LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tapresca-taclient (listado_diagnostico_gpc_por_cliente): " + e +
                        " (" + consulta + ")");
            }
            return resul;
     }
    
  //-----METODO: listado_rx_por_paciente
    /**
     * Método que se encarga de obtener de BBDD el listado de estudios radiológicos de un paciente en las
     * tablas del HIS a partir de una fecha, junto con sus peticiones registradas en tapresca_ixsano.
     * Para cada registro se obtiene el episodio, la fecha, el NHC, el nombre de la prueba, el facultativo
     * solicitante y la petición (también encriptada).
     * @param colec Colectivo del paciente
     * @param pol Póliza del paciente
     * @param ord Orden del paciente
     * @param fecha Fecha a partir de la cual se buscan los estudios
     * @param medico Facultativo, usado como clave para encriptar la petición
     * @param intPagina Página en la que estamos en el listado
     * @return Vector con el resultado de la consulta
     * @throws SQLException
     */
    public Vector listado_rx_por_paciente(String colec,String pol,String ord,Date fecha,int medico,int intPagina) throws SQLException
    {
        //--Control de la paginación
        //Contador para llevar controlar el número de elementos en el caso de paginación
        int elementosPaginacion= 1;  
    	
    	Vector resul = new Vector();
        Ttrayos ttrayos = null;
        String consulta = "";
        String fecha_texto = fecha.toString();
        String strMedico = (new Integer(medico)).toString(); 
        int longitud;
        
        //Rellenanos los códigos de colectivo, poliza y orden con ceros si es necesario. Los códigos de colectivo,
        //poliza y orden se almacenan con cinco, doce y dos posiciones respectivamente, rellenados por la izquierda
        //con ceros si fuese necesario.
        longitud = colec.length();
        for (int i=0; i < 5-longitud; i++) {
        	colec = "0" + colec;
        }
        longitud = pol.length();
        for (int i=0 ; i < 12-longitud; i++) {
        	pol = "0" + pol;
        }
        longitud = ord.length();
        for (int i=0; i < 2-longitud; i++) {
        	ord = "0" + ord;
        }
        
        //Rellenamos el numero de afiliado con guiones para poder hacer la busqueda en las DDBB del HIS
        String numafil = new String();
        numafil = colec + "-" + pol + "-" + ord ;
        
        //Recuperamos de la BD los estudios radiologicos del paciente y sus peticiones en tapresca_ixsano
        consulta = "SELECT DISTINCT actividad.epis_pk, " 
            +"r_xrecep.fecha_cita_previa AS fecha, "
            +"hc.nhc, "
            +"prest_item.prest_item_Desc AS Prestacion, "
            +"TRIM (procedencia.nombre_corto) AS prescriptor, "
            +"-1 as PETICION "
	        +"FROM NOVAHIS.r_xrecep, NOVAHIS.clientes, NOVAHIS.hc, NOVAHIS.fpersona procedencia, "
            +"NOVAHIS.r_msalas, NOVAHIS.r_xexplo, NOVAHIS.prest_item, NOVAHIS.r_mexp, NOVAHIS.actividad, "
            +"NOVAHIS.actividad_det, NOVAHIS.co_cli_planes, NOVAHIS.cliente_pagadores, "
            +"(SELECT hce_registro_form.fecha_reg AS fechacierre, "
            +"hce_exp_form.exp_form_pk, "
            +"hce_exp_form.epis_pk "
            +"FROM NOVAHIS.hce_exp_form, NOVAHIS.hce_formulario, NOVAHIS.hce_registro_form "
            +"WHERE hce_exp_form.formulario_pk = hce_formulario.formulario_pk "
            +"AND (hce_formulario.ffamilia_pk = 14 AND (hce_formulario.hce_tipogest_pk IS NULL OR hce_tipogest_pk <> 2)) "
            +"AND hce_exp_form.exp_form_pk = HCE_REGISTRO_FORM.EXP_FORM_PK "
            +"AND hce_registro_form.tipo_oper_pk = 10) CierreForm "
            +"WHERE r_xrecep.fecha_cita_previa >= TO_DATE ('" + fecha_texto + "', 'yyyy-mm-dd') "
            +"AND r_xrecep.codigo_cliente = clientes.codigo_cliente "
            +"AND clientes.codigo_cliente = hc.codigo_cliente "
            +"AND hc.activa_sn = 1 "
            +"AND r_xrecep.codigo_personal = procedencia.codigo_personal(+) "
            +"AND r_xrecep.cod_recepcion = r_xexplo.cod_recepcion "
            +"AND R_XEXPLO.cod_sala_id = R_MSALAS.COD_SALA_ID "
            +"AND r_xexplo.cod_exp_id = r_mexp.cod_exp_id "
            +"AND r_mexp.prest_item_pk = prest_item.prest_item_pk "
            +"AND r_xexplo.cod_exp_id NOT IN (424, 425) "
            +"AND R_XRECEP.REF_NHACTIVIDAD = actividad_det.actividad_pk "
            +"AND actividad_det.actividad_pk = actividad.actividad_pk "
            +"AND actividad.epis_pk = CierreForm.epis_pk(+) "
            +"AND clientes.codigo_cliente = cliente_pagadores.codigo_cliente "
            +"AND actividad_det.cod_pagador_pk = cliente_pagadores.cod_pagador_pk "
            +"AND cliente_pagadores.cod_pagador_pk = 120 "
            +"AND cliente_pagadores.clipag_activo_sn = 1 "
            +"AND cliente_pagadores.clipag_pk = co_cli_planes.clipag_pk "
            +"AND co_cli_planes.num_afil = ? "
            +"UNION " 
            +"SELECT -1 AS EPIS_PK, " 
            +"FECHA, " 
            +"'TAPRESCA_IXSANO' AS NHC, " 
            +"TTACTMED_GPC.DESCRIPCION_GPC AS PRESTACION, " 
            +"TRIM(TTMEDICO.NOMBRE) || ' ' || TRIM(TTMEDICO.APELLIDOS) AS PRESCRIPTOR, " 
            +"TAPRESCA_IXSANO.AUTORIZACION AS PETICION "
            +"FROM TAPRESCA_IXSANO, TTACTMED_GPC, TTMEDICO " 
            +"WHERE COLEC = ? AND POLIZA = ? AND ORDEN = ? "
            +"AND TIPO_PETICION = 3 " 
            +"AND TAPRESCA_IXSANO.ACTO = TTACTMED_GPC.ACTO " 
            +"AND TAPRESCA_IXSANO.ESPECIALIDAD = TTACTMED_GPC.ESPECIALIDAD " 
            +"AND TAPRESCA_IXSANO.PRESCRIPTOR = TTMEDICO.MEDICO " 
            +"AND POLIZA <> '000000000000' "
            +"ORDER BY FECHA DESC"; 
        Object[] aCondiciones = new Object[4];
        aCondiciones[0] = numafil;
        aCondiciones[1] = colec;
        aCondiciones[2] = pol;
        aCondiciones[3] = ord;
        Connection conexion = null;
        ResultSet rs = null;
        try
        {
        	//Obtenemos la conexión 
            conexion= ParametrosConfiguracion.dataStore.obtenerConexion();
            //Obtenemos los datos de vuelta
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, consulta, aCondiciones);
        	 // Inicializamos la paginación
            objPaginacion.inicializarPaginacion(rs);
        	
            if(objPaginacion.getNumeroRegistrosTotales()!=0) {
                //Realizamos paginación
            	objPaginacion.realizarPaginacion(rs, intPagina);
            	
            	//Vamos leyendo, solo el numero de registros indicado en la paginación
            	while (rs.next() && (elementosPaginacion <= objPaginacion.getFilasPorPagina())) {
	        		//Encriptamos la peticion
	                DES encrypter = new DES(strMedico);
	                String petEncriptada = "0";
	                if (rs.getString("PETICION").compareTo("0") != 0) {
	                	petEncriptada = encrypter.encrypt(rs.getString("PETICION"));  
	                }
	                //Creamos objeto ttrayos 
	                ttrayos = new Ttrayos();
	    	
	                //Establecemos los valores de los atributos
	                ttrayos.setEpisodio(rs.getInt("EPIS_PK"));
	                ttrayos.setNhc(rs.getString("NHC"));
	                ttrayos.setPrueba(rs.getString("PRESTACION"));
	                ttrayos.setFecha(rs.getDate("FECHA"));
	                ttrayos.setPrescriptor(rs.getString("PRESCRIPTOR"));
	                ttrayos.setPeticion(rs.getString("PETICION"));
	                ttrayos.setPeticionEncriptada(petEncriptada);
	                
	            	//Añadimos el objeto rellenado al vector
	                resul.addElement(ttrayos);
	                
		            //Si hay paginación, avanzamos el contador para saber qué elementos hemos leido en cada página
		            if (intPagina != 0) {
		            	elementosPaginacion++;
		            }
            	}
            } //fin if
                
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados " + resul.size() + " registros de Tablas del HIS" +
								 " (" +consulta+ ")");
        }//fin try
        catch (ExcepcionIxsano e) 
        {
        	LogIxsano.logger.log(NivelLog.ERROR, "Error en la selección de Tablas del HIS (listado_rx_por_paciente): " + e +
            		 " (" +consulta+ ")");
        }
        finally
        {
        	ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
		return resul;
    }
}
