package com.ixsano.control;

import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.persistencia.DataStore;
import com.ixsano.persistencia.PersistenciaParametros;
import com.ixsano.util.Utilidades;

import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.PropertyResourceBundle;

/**
 *  Clase que contiene los parametros de configuracion de la aplicacion.
 *  Los parametros se cargan mediante un fichero de propiedades.
 *
 */

public class ParametrosConfiguracion {


    /** Nombre del fichero de propiedades donde se establecen los valores
     *  de los parametros de configuracion. */
    private static final String NOMBRE_PROPIEDADES = "ixsano";

    /** Nombre de la propiedad para especificar el formato decimal  de visualizacion de digitos. */
    private static final String PROP_VISUAL_DECIMALES = "VISUAL.decimales";

    /** Nombre de la propiedad para especificar el formato de figuracion de las fechas. */
    private static final String PROP_VISUAL_FORMATO_FECHAS = "VISUAL.formato_fechas";

    /** Nombre de la propiedad para indicar la ciudad a utilizar en los impresos. */
    private static final String PROP_IMP_CIUDAD = "IMP.ciudad";

    /** Nombre de la propiedad que indica el periodo entre analiticas. */
    private static final String PROP_PAC_PERIODO_ANALISIS = "PAC.periodo_analisis";

    /** Nombre de la propiedad que indica el periodo entre RX. */
    private static final String PROP_PAC_PERIODO_RX = "PAC.periodo_rx";

    /** Nombre de la propiedad que indica el codigo de IPF correspondiente a visita de primera vez. */
    private static final String PROP_PAC_CODIGO_PRIMERA_VISITA = "PAC.codigo_primera_visita";

    /** Nombre de la propiedad que indica el codigo de IPF correspondiente a una primera limpieza. */
    private static final String PROP_PAC_CODIGO_PRIMERA_LIMPIEZA = "PAC.codigo_primera_limpieza";

    /** Nombre de la propiedad que indica el codigo de IPF correspondiente a visita sucesiva. */
    private static final String PROP_PAC_CODIGO_VISITA_SUCESIVA = "PAC.codigo_visita_sucesiva";

    /** Nombre de la propiedad que indica el codigo de IPF correspondiente a depositar iguala. */
    private static final String PROP_PAC_CODIGO_IGUALAS = "PAC.codigo_igualas";

    /** Nombre de la propiedad que indica el codigo de IPF de Analiticas. */
    private static final String PROP_PAC_ANALITICAS = "PAC.analisis";

    /** Nombre de la propiedad que indica el codigo de IPF de Radiodiagnostico. */
    private static final String PROP_PAC_RADIODIAGNOSTICO = "PAC.radiodiag";

    /** Nombre de la propiedad que indica el periodo en el que se dispensa la primera visita. */
    private static final String PROP_PAC_PERIODO_PRIMERA_VISITA = "PAC.periodo_primera_visita";

    /** Nombre de la propiedad que indica el periodo en el que se dispensa la primera visita de una chipcard. */
    private static final String PROP_PAC_PERIODO_PRIMERA_VISITA_CHIPCARD = "PAC.periodo_primera_visita_chipcard";

    /** Nombre de la propiedad que indica como se numera el periodo en el que diferenciamos entre primeras visitas. */
    private static final String PROP_PAC_PERIODO_NATURAL = "PAC.periodo_natural";

    /** Nombre de la propiedad que indica si se controlan las autorizaciones o no. */
    private static final String PROP_PAC_AUTORIZACION = "PAC.autorizacion";

    /** Nombre de la propiedad que indica la ruta de los archivos de resultados. */
    private static final String PROP_PAC_RUTA_PDF_RESULTADOS = "PAC.ruta_pdf_resultados";

    /** Nombre de la propiedad que indica la ruta de los archivos de resultados de las analiticas. */
    private static final String PROP_PAC_RUTA_PDF_RESULTADOS_ANALITICAS = "PAC.ruta_pdf_resultados_analiticas";

    /** Nombre de la propiedad que indica la ruta de los archivos de resultados de Anatomia Patologica en hador CSM. */
    private static final String PROP_PAC_RUTA_PDF_RESULTADOS_ANATOMIA_CSM = "PAC.ruta_pdf_resultados_anatomia_CSM";

    /** Nombre de la propiedad que indica la ruta de los archivos de resultados de Anatomia Patologica. */
    private static final String PROP_PAC_RUTA_PDF_RESULTADOS_ANATOMIA = "PAC.ruta_pdf_resultados_anatomia";

    /** Nombre de la propiedad que indica la ruta de los archivos PDF. */
    private static final String PROP_PAC_RUTA_PDF = "PAC.ruta_pdf";

    /** Nombre de la propiedad que indica la ruta de los logotipos. */
    private static final String PROP_PAC_RUTA_LOGOTIPOS = "PAC.ruta_logotipos";

    /** Nombre de la propiedad que indica la ruta de los archivos adjuntos. */
    private static final String PROP_PAC_RUTA_ADJUNTOS = "PAC.ruta_adjuntos";

    /** Nombre de la propiedad que indica la ruta de los informes de RX. */
    private static final String PROP_PAC_RUTA_PDF_INFORMES_RX = "PAC.ruta_pdf_informes_rx";

    /** Nombre de la propiedad que indica la ruta de las peticiones de analiticas. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_ANALITICAS = "PAC.ruta_pdf_peticiones_analiticas";

    /** Nombre de la propiedad que indica la ruta de las peticiones de analiticas capturadas. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_ANALITICAS_CAPTURADAS = "PAC.ruta_pdf_peticiones_analiticas_capturadas";

    /** Nombre de la propiedad que indica la ruta de las peticiones de rx capturadas. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_RX_CAPTURADOS = "PAC.ruta_pdf_peticiones_rx_capturados";

    /** Nombre de la propiedad que indica la ruta de los resumenes de las peticiones de un paciente o medico */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_DETALLE_PACIENTES = "PAC.ruta_pdf_peticiones_detalle_pacientes";

    /** Nombre de la propiedad que indica la ruta de las facturas. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_FACTURAS = "PAC.ruta_pdf_peticiones_facturas";

    /** Nombre de la propiedad que indica la ruta de las peticiones de ingresos. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_INGRESOS = "PAC.ruta_pdf_peticiones_ingresos";

    /** Nombre de la propiedad que indica la ruta de las peticiones de recetas. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_RECETAS = "PAC.ruta_pdf_peticiones_recetas";

    /** Nombre de la propiedad que indica la ruta de las peticiones de anatomia patologica. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_AP = "PAC.ruta_pdf_peticiones_ap";

    /** Nombre de la propiedad que indica la ruta de las peticiones de ats. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_ATS = "PAC.ruta_pdf_peticiones_ats";

    /** Nombre de la propiedad que indica la ruta de las peticiones de autorizaciones. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_AUTORIZACIONES = "PAC.ruta_pdf_peticiones_autorizaciones";

    /** Nombre de la propiedad que indica la ruta de las peticiones de especialidades. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_ESPECIALIDADES = "PAC.ruta_pdf_peticiones_especialidades";

    /** Nombre de la propiedad que indica la ruta de las peticiones de RX. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES_RX = "PAC.ruta_pdf_peticiones_rx";

    /** Nombre de la propiedad que indica la ruta de las peticiones. */
    private static final String PROP_PAC_RUTA_PDF_PETICIONES = "PAC.ruta_pdf_peticiones";

    /** Nombre de la propiedad que indica la ruta de las liquidaciones para medicos. */
    private static final String PROP_PAC_RUTA_PDF_LIQUIDACIONES = "PAC.ruta_pdf_liquidaciones";

    /** Nombre de la propiedad que indica la ruta del IRPF para medicos. */
    private static final String PROP_PAC_RUTA_PDF_IRPF = "PAC.ruta_pdf_irpf";

    /** Nombre de la propiedad que indica la ruta de las franquicias. */
    private static final String PROP_PAC_RUTA_PDF_FRANQUICIAS = "PAC.ruta_pdf_franquicias";

    /** Nombre de la propiedad que indica la ruta de las imagenes. */
    private static final String PROP_PAC_RUTA_IMG = "PAC.ruta_img";

    /** Nombre de la propiedad que indica que lista de contratos proporcionan cobertura dental. */
    private static final String PROP_PAC_CONTRATO_DENTAL = "PAC.contrato_dental";

    /** Nombre de la propiedad que indica que conceptos son de salud con cobertura dental. */
    private static final String PROP_PAC_SALUD_CON_COBERTURA_DENTAL = "PAC.salud_con_cobertura_dental";

    /** Nombre de la propiedad para especificar el nombre del fichero de log. */
    private static final String PROP_LOG_FICHERO = "LOG.nombre_fichero";

    /** Nombre de la propiedad para especificar la ruta del fichero de log. */
    private static final String PROP_LOG_PATH = "LOG.path_fichero";

    /** Nombre de la propiedad para especificar el tama&ntilde;o del fichero de log. */
    private static final String PROP_LOG_TAMANO = "LOG.tamano_fichero";

    /** Nombre de la propiedad para especificar el numero de ficheros de log. */
    private static final String PROP_LOG_NUMERO = "LOG.numero_ficheros";

    /** Nombre de la propiedad para especificar el nivel de log. */
    private static final String PROP_LOG_NIVEL = "LOG.nivel";

    /** Nombre de la propiedad para especificar si se activa el control de medicos. */
    private static final String PROP_LOG_CONTROL_MEDICOS = "LOG.control_medicos";

    /** Nombre de la propiedad con el fichero de log que muestra el visor de log. */
    private static final String PROP_LOG_FICHERO_VISOR = "LOG.fichero_visor";

    /** Nombre de la propiedad con la direccion base de los enlaces del visor de log. */
    private static final String PROP_LOG_URL_VISOR = "LOG.url_visor";

    /** Nombre de la propiedad para especificar la clase que proporcionara el almacenamiento de datos. */
    private static final String PROP_DB_DATASTORE = "DB.data_store";

    /** Nombre de la propiedad para especificar el nombre de usuario de la BD. */
    private static final String PROP_DB_USUARIO = "DB.usuario";

    /** Nombre de la propiedad para especificar la clave de seguridad para el usuario de la BD. */
    private static final String PROP_DB_PASSWORD = "DB.password";

    /** Nombre de la propiedad para especificar el nombre de la maquina servidora. */
    private static final String PROP_DB_MAQUINA = "DB.maquina";

    /** Nombre de la propiedad para especificar el nombre de la maquina servidora aternativa. */
    private static final String PROP_DB_MAQUINA2 = "DB.maquina2";

    /** Nombre de la propiedad para especificar el puerto del servidor de la BD. */
    private static final String PROP_DB_PUERTO = "DB.puerto";

    /** Nombre de la propiedad para especificar el nombre de la instancia de la BD. */
    private static final String PROP_DB_INSTANCIA = "DB.instancia";

    /** Nombre de la propiedad para especificar el nombre del Data Source de la BD. */
    private static final String PROP_DB_DATASOURCE = "DB.data_source";

    /** Nombre de la propiedad para especificar el tipo de servidor de la BD. */
    private static final String PROP_DB_TIPO_SERVIDOR = "DB.tipo_servidor";

    /** Nombre de la propiedad para especificar el numero de filas por pagina de las tablas del HTML. */
    private static final String PROP_PAG_FILAS_PAGINACION = "PAG.filas_paginacion";

    /** Nombre de la propiedad para especificar el numero de dias de actividad para un usuario Intranet. */
    private static final String PROP_CLAVE_DIAS_ACTIVIDAD = "CLAVE.dias_actividad";

    /** Nombre de la propiedad para especificar el numero de dias de caducidad para un usuario Intranet. */
    private static final String PROP_CLAVE_DIAS_CADUCIDAD = "CLAVE.dias_caducidad";

    /** Nombre de la propiedad para especificar el numero de dias de preaviso de caducidad para un usuario Intranet. */
    private static final String PROP_CLAVE_DIAS_PREAVISO = "CLAVE.dias_preaviso";

    /** Nombre de la propiedad para especificar el numero de intentos de conexion permitidos a utilizar por
     * un usuario Intranet. */
    private static final String PROP_CLAVE_NUMERO_INTENTOS = "CLAVE.numero_intentos";

    /** Nombre de la propiedad para especificar el nombre de usuario para la aplicacion de RX. */
    private static final String PROP_RAYOS_USUARIO = "RAYOS.usuario";

    /** Nombre de la propiedad para especificar la clave de seguridad para el usuario de la aplicacion de RX. */
    private static final String PROP_RAYOS_CLAVE = "RAYOS.clave";

    /** Nombre de la propiedad para especificar el servidor de la aplicacion de RX. */
    private static final String PROP_RAYOS_SERVER = "RAYOS.server";

    /** Nombre de la propiedad para especificar el nombre de login para la aplicacion chipcard. */
    private static final String PROP_CHIPCARD_LOGIN = "CHIPCARD.login";

    /** Nombre de la propiedad para especificar la clave de seguridad del login para la aplicacion chipcard. */
    private static final String PROP_CHIPCARD_PASS = "CHIPCARD.password";

    /** Nombre de la propiedad para especificar el terminal para la aplicacion chipcard. */
    private static final String PROP_CHIPCARD_TERMINAL = "CHIPCARD.terminal";

    /** Nombre de la propiedad para especificar el profesional para la aplicacion chipcard. */
    private static final String PROP_CHIPCARD_PROFESIONAL = "CHIPCARD.profesional";

    /** Nombre de la propiedad para especificar la url del servicio chipcard. */
    private static final String PROP_CHIPCARD_URL = "CHIPCARD.webservice";

    /** Nombre de la propiedad para especificar el servicio chipcard. */
    private static final String PROP_CHIPCARD_COMPANY = "CHIPCARD.comp_verify_card";

    /** Nombre de la propiedad para especificar los BIN de las compañias con servicio chipcard. */
    private static final String PROP_CHIPCARD_BIN_PROPIOS = "CHIPCARD.bin_propios";
    /**
     * These are keys for the per-company BIN values. The last key uses the REDSA prefix instead of
     * CHIPCARD.
     */
    private static final String PROP_CHIPCARD_BIN_DKV = "CHIPCARD.bin_dkv";
    private static final String PROP_CHIPCARD_BIN_ADESLAS = "CHIPCARD.bin_adeslas";
    private static final String PROP_CHIPCARD_BIN_SANITAS = "CHIPCARD.bin_sanitas";
    private static final String PROP_CHIPCARD_BIN_IMQBILBO = "CHIPCARD.bin_imqbilbo";
    private static final String PROP_CHIPCARD_BIN_HNA = "CHIPCARD.bin_hna";
    private static final String PROP_REDSA_BIN_ASISA = "REDSA.bin_asisa";

    /** Nombre de la propiedad para especificar la lista de codigos para verificar las tarjetas chipcard. */
    private static final String PROP_CHIPCARD_LISTA = "CHIPCARD.list_verify_card";

    /** Nombre de la propiedad para especificar los clientes con operativa autorizada en la verificacion de tarjetas. */
    private static final String PROP_CHIPCARD_AUTO = "CHIPCARD.operativa_autorizada";

    /** Nombre de la propiedad para especificar los clientes con operativa denegada en la verificacion de tarjetas. */
    private static final String PROP_CHIPCARD_DENY = "CHIPCARD.operativa_denegada";

    /** Nombre de propiedad para especificar el nombre de usuario del sistema externo. **/
    private static final String PROP_DBHIS_USUARIO = "DBHIS.usuario";

    /** Nombre de propiedad para especificar el password del usuario del sistema externo. **/
    private static final String PROP_DBHIS_PASSWORD = "DBHIS.password";

    /** Nombre de propiedad para especificar el servidor del sistema externo. **/
    private static final String PROP_DBHIS_MAQUINA = "DBHIS.maquina";

    /** Nombre de propiedad para especificar el puerto del sistema externo. **/
    private static final String PROP_DBHIS_PUERTO = "DBHIS.puerto";

    /** Nombre de propiedad para especificar la instancia del sistema externo. **/
    private static final String PROP_DBHIS_INSTANCIA = "DBHIS.instancia";

    /** Nombre de propiedad para especificar el tipo de servidor del sistema externo. **/
    private static final String PROP_DBHIS_TIPO_SERVIDOR = "DBHIS.tipo_servidor";

    /** Nombre de propiedad para especificar el Data Source del sistema externo. **/
    private static final String PROP_DBHIS_DATASOURCE = "DBHIS.data_source";

    /** Nombre de propiedad para especificar el servidor del laboratorio izasa (XML de resultados). **/
    private static final String PROP_LAB_SERVIDOR_IZASA = "LAB.servidor_izasa";

    /** Nombre de propiedad para especificar el servidor del laboratorio megalab (PDF de resultados). **/
    private static final String PROP_LAB_SERVIDOR_MEGALAB = "LAB.servidor_megalab";

    /** Nombres de propiedad para especificar el usuario y la clave del servidor del laboratorio megalab. **/
    private static final String PROP_LAB_USUARIO_MEGALAB = "LAB.usuario_megalab";
    private static final String PROP_LAB_CLAVE_MEGALAB = "LAB.clave_megalab";

    /** Nombre de la propiedad para especificar el los actos que pueden generar curas en la nomina */
    private static final String PROP_ACTOS_ATS_CURA = "ATS.actos_cura";

    /** Nombres de las propiedades del servidor de correo (SMTP) de las incidencias. */
    private static final String PROP_CORREO_SERVIDOR = "CORREO.servidor";
    private static final String PROP_CORREO_PUERTO = "CORREO.puerto";

    /** Hashtable que contiene los codigos de perfil definidos en fichero de propiedades. */
    public static Hashtable tablaPerfiles = new Hashtable();

    /** Instancia que accede a los datos. */
    public static DataStore dataStore;

    /** Ciudad a utilizar en los impresos. */
    public static String ciudad;

    /** Nombre de usuario de la aplicacion de RX. */
    public static String usuario_pacs;

    /** Clave de seguridad para acceso usuario a la aplicacion de RX. */
    public static String clave_usuario_pacs;

    /** Servidor para acceder a la aplicacion de RX. */
    public static String server_pacs;


    /** Parametro de configuracion que indica el periodo entre analiticas. */
    public static int periodoAnalisis;

    /** Parametro de configuracion que indica el periodo entre radiografias. */
    public static int periodoRx;

    /** Parametro de configuracion que indica el codigo de IPF correspondiente a visita de primera vez. */
    public static int codigoPrimeraVisita;

    /** Parametro de configuracion que indica el codigo de IPF correspondiente a una primera limpieza. */
    public static int codigoPrimeraLimpieza;

    /** Parametro de configuracion que indica el codigo de IPF correspondiente a visita sucesiva. */
    public static int codigoVisitaSucesiva;

    /** Parametro de configuracion que indica el codigo de IPF correspondiente a depositar iguala. */
    public static int codigoIgualas;

    /** Parametro de configuracion que indica el codigo de IPF de Analiticas. */
    public static int analiticas;

    /** Parametro de configuracion que indica el codigo de IPF de Radiodiagnostico. */
    public static int radiodiagnostico;

    /** Periodo entre primeras visitas.
     *  Esta cargado si es necesario volver a dispensar una primera visita pasado un periodo. */
    public static int periodoPrimeraVisita;

    /** Periodo entre primeras visitas para las chipcard.
     *  Esta cargado si es necesario volver a dispensar una primera visita a una chipcard pasado un periodo. */
    public static int periodoPrimeraVisitaChipcard;

    /** Indica como debemos calcular el periodo para decidir si es primera visita o no. */
    public static String periodoNatural;

    /** Parametro de configuracion que indica si se controlan autorizaciones o no. */
    public static String autorizacion;

    /** Parametro de configuracion que indica la ruta de los archivos PDF. */
    public static String ruta_pdf;

    /** Parametro de configuracion que indica la ruta de los archivos de resultados de Anatomia Patologica en CSM. */
    public static String ruta_pdf_resultados_anatomia_CSM;

    /** Parametro de configuracion que indica la ruta de los archivos de resultados de Anatomia Patologica. */
    public static String ruta_pdf_resultados_anatomia;

    /** Parametro de configuracion que indica la ruta de los archivos de resultados de las analiticas. */
    public static String ruta_pdf_resultados_analiticas;

    /** Parametro de configuracion que indica la ruta de los archivos de resultados. */
    public static String ruta_pdf_resultados;

    /** Parametro de configuracion que indica la ruta de los informes RX. */
    public static String ruta_pdf_informes_rx;

    /** Parametro de configuracion que indica la ruta de los documentos de peticiones de analiticas. */
    public static String ruta_pdf_peticiones_analiticas;

    /** Parametro de configuracion que indica la ruta de las peticiones de analiticas capturadas. */
    public static String ruta_pdf_peticiones_analiticas_capturadas;

    /** Parametro de configuracion que indica la ruta de las peticiones rx capturadas. */
    public static String ruta_pdf_peticiones_rx_capturados;

    /** Parametro de configuracion que indica la ruta de los resumenes de las ultimas peticiones. */
    public static String ruta_pdf_peticiones_detalle_pacientes;

    /** Parametro de configuracion que indica la ruta de las facturas. */
    public static String ruta_pdf_peticiones_facturas;

    /** Parametro de configuracion que indica la ruta de las peticiones de ingresos. */
    public static String ruta_pdf_peticiones_ingresos;

    /** Parametro de configuracion que indica la ruta de las peticiones de recetas. */
    public static String ruta_pdf_peticiones_recetas;

    /** Parametro de configuracion que indica la ruta de las peticiones de anatomia patologica. */
    public static String ruta_pdf_peticiones_ap;

    /** Parametro de configuracion que indica la ruta de las peticiones de ats. */
    public static String ruta_pdf_peticiones_ats;

    /** Parametro de configuracion que indica la ruta de las peticiones de autorizaciones. */
    public static String ruta_pdf_peticiones_autorizaciones;

    /** Parametro de configuracion que indica la ruta de las peticiones de especialidades. */
    public static String ruta_pdf_peticiones_especialidades;


    /** Parametro de configuracion que indica la ruta de los documentos de peticiones de RX. */
    public static String ruta_pdf_peticiones_rx;

    /** Parametro de configuracion que indica la ruta de los documentos de peticiones. */
    public static String ruta_pdf_peticiones;

    /** Parametro de configuracion que indica la ruta de las liquidaciones para medicos. */
    public static String ruta_pdf_liquidaciones;

    /** Parametro de configuracion que indica la ruta de las IRPF para medicos. */
    public static String ruta_pdf_irpf;

    /** Parametro de configuracion que indica la ruta de las franquicias. */
    public static String ruta_pdf_franquicias;


    /** Parametro de configuracion que indica la ruta de las imagenes. */
    public static String ruta_img;

    /** Parametro de configuracion que indica la ruta de los logotipos. */
    public static String ruta_logotipos;

    /** Parametro de configuracion que indica la ruta de los archivos adjuntos. */
    public static String ruta_adjuntos;

    /** Codigos de contratos que proporcionan cobertura dental cargados desde fichero de configuracion ixsano. */
    public static String contrato_dental;

    /** Concepto de salud con cobertura dental. */
    public static int salud_con_cobertura_dental;

    /** Parametro de configuracion que indica el numero de dias permitidos de no actividad de un usuario Intranet. */
    public static int diasActividad;

    /** Parametro de configuracion que indica el numero de dias permitidos de caducidad de la clave de
     * un usuario Intranet. */
    public static int diasCaducidad;

    /** Parametro de configuracion que indica el numero de dias de preaviso de caducidad de la clave de
     * un usuario Intranet. */
    public static int diasPreaviso;

    /** Parametro de configuracion que indica el numero de veces que un usuario Intranet puede intentar
     * conectarse antes de bloquear su cuenta. */
    public static int numeroIntentos;

    /** Parametro de configuracion que indica los Bin propios de las chipcard. */
    public static String bin_chipcard_propios;

    /** Parametro de configuracion que indica el Bin de las chipcard para ADESLAS. */
    public static String bin_chipcard_adeslas;

    /** Parametro de configuracion que indica el Bin de las chipcard para SANITAS. */
    public static String bin_chipcard_sanitas;

    /** Parametro de configuracion que indica el Bin de las chipcard para DKV. */
    public static String bin_chipcard_dkv;

    /** Parametro de configuracion que indica el Bin de los movimientos en chipcard para Imq-Bilbo. */
    public static String bin_chipcard_imqbilbo;

    /** Parametro de configuracion que indica el Bin de los movimientos en chipcard para HNA. */
    public static String bin_chipcard_hna;

    /** Parametro de configuracion que indica el Bin de los movimientos en chipcard para ASISA. */
    public static String bin_redsa_asisa;

    /** Parametro de configuracion que indica el login para el servicio chipcard. */
    public static String chipcard_login;

    /** Parametro de configuracion que indica la password para el login del servicio chipcard. */
    public static String chipcard_pass;

    /** Parametro de configuracion que indica el terminal para la url del servicio chipcard. */
    public static String chipcard_terminal;

    /** Parametro de configuracion que indica el profesional para el terminal para la url del servicio chipcard. */
    public static String chipcard_profesional;

    /** Parametro de configuracion que indica la url del servicio chipcard. */
    public static String chipcard_url;

    /** Parametro de configuracion que indica el servicio de la url del servicio chipcard. */
    public static String chipcard_company;

    /** Parametro de configuracion que indica los codigos de respuesta disponibles en la verificacion de las chipcard. */
    public static String chipcard_lista;

    /** Parametro de configuracion que indica las compañias que ofrecen operativa autorizada por parte del prestador. */
    public static String chipcard_oper_auto;

    /** Parametro de configuracion que indica las compañias que ofrecen operativa denegada por parte del prestador. */
    public static String chipcard_oper_deny;

    /** Parametro de configuracion que indica si se activa el control de medicos. */
    public static int log_control_medicos;

    /** Parametro de configuracion con el fichero de log que muestra el visor de log. */
    public static String log_fichero_visor;

    /** Parametro de configuracion con la direccion base de los enlaces del visor de log. */
    public static String log_url_visor;

    /** Parametro de configuracion para el nombre del usuario del sistema externo. */
    public static String dbhis_usuario;

    /** Parametro de configuracion para el password del usuario del sistema externo. */
    public static String dbhis_password;

    /** Parametro de configuracion para el servidor del sistema externo. */
    public static String dbhis_maquina;

    /** Parametro de configuracion para el puerto del sistema externo. */
    public static String dbhis_puerto;

    /** Parametro de configuracion para la instancia del sistema externo. */
    public static String dbhis_instancia;

    /** Parametro de configuracion para el tipo de servidor del sistema externo. */
    public static String dbhis_tipo_servidor;

    /** Parametro de configuracion para el Data Source del sistema externo. */
    public static String dbhis_data_source;

    /** Parametro de configuracion para el servidor del laboratorio izasa (XML de resultados). */
    public static String servidor_izasa;

    /** Parametro de configuracion para el servidor del laboratorio megalab (PDF de resultados). */
    public static String servidor_megalab;

    /** Parametros de configuracion para el usuario y la clave del servidor del laboratorio megalab. */
    public static String usuario_megalab;
    public static String clave_megalab;

    /** Parametro de configuracion que indica los codigos que generan curas en la nomina de enfermeros. */
    public static String actos_ats_curas;

    /** Parametros de configuracion del servidor de correo (SMTP): servidor y puerto. */
    public static String correo_servidor;
    public static String correo_puerto;

    /** Parametro de configuracion para la instancia de trabajo para el usuario generico. */
    public static String db_destino;

    /** Devuelve el nombre del fichero de properties. */
    public static String getNombrePropiedades() {
        // This is the base name handed to ResourceBundle.getBundle, which looks on the classpath
        // for ixsano.properties or a locale-specific variant of it.
        return NOMBRE_PROPIEDADES;
    }

    /**
     *  Carga en memoria las propiedades de configuracion tomando los valores del fichero.
     */
    public static void cargarPropiedades() {
        String mensaje;
        try {
            // Only MissingResourceException is caught. If the bundle is not found, every
            // assignment below is skipped and the fields keep their earlier values; on a first
            // call those are null, 0 and a null dataStore. ResourceBundle caches loaded bundles,
            // so a later call may get the cached contents rather than a re-read file. The cast
            // requires a bundle backed by a properties file.
            PropertyResourceBundle propiedades = (PropertyResourceBundle) PropertyResourceBundle.getBundle(NOMBRE_PROPIEDADES);
            System.out.println("- Linea 487 - Fichero properties: " + propiedades);
            // The log settings are only stored here. They are used when inicializarLog runs at the
            // end of cargarPropiedades. Defaults are "log_ixsano.txt", LogIxsano.DEF_LOG_PATH,
            // "1MB", one file and level "INFO".
            LogIxsano.setNombreFichero(Utilidades.cargarPropiedadString(propiedades, PROP_LOG_FICHERO,
                    "log_ixsano.txt"));
            LogIxsano.setPathFichero(Utilidades.cargarPropiedadString(propiedades, PROP_LOG_PATH,
                    LogIxsano.DEF_LOG_PATH));
            LogIxsano.setTamanoFichero(Utilidades.cargarPropiedadString(propiedades, PROP_LOG_TAMANO, "1MB"));
            LogIxsano.setNumeroFicheros(Utilidades.cargarPropiedadInt(propiedades, PROP_LOG_NUMERO, 1));
            LogIxsano.setNivel(Utilidades.cargarPropiedadString(propiedades, PROP_LOG_NIVEL, "INFO"));
            // This is read together with the LOG keys but is kept in this class and not passed to
            // LogIxsano. It defaults to 0 and is not written by escribirConfiguracionLog.
            log_control_medicos = Utilidades.cargarPropiedadInt(propiedades, PROP_LOG_CONTROL_MEDICOS, 0);
            log_fichero_visor = Utilidades.cargarPropiedadString(propiedades, PROP_LOG_FICHERO_VISOR, "/var/log/tomcat/tarisans.log");
            log_url_visor = Utilidades.cargarPropiedadString(propiedades, PROP_LOG_URL_VISOR, "https://203.0.113.10/ixsano");

            // Instancia la clase de almacenamiento de datos indicada en el fichero.
            dataStore = crearDataStore(Utilidades.cargarPropiedadString(propiedades, PROP_DB_DATASTORE,
                    "com.ixsano.persistencia.OracleDataStore"));
            // Defaults are 0 decimals and an empty date format when the keys are absent.
            PersistenciaParametros.decimales = Utilidades.cargarPropiedadInt(propiedades, PROP_VISUAL_DECIMALES, 0);
            PersistenciaParametros.formatoFechas = Utilidades.cargarPropiedadString(propiedades,
                    PROP_VISUAL_FORMATO_FECHAS, "");
            PersistenciaParametros.usuario = Utilidades.cargarPropiedadString(propiedades, PROP_DB_USUARIO, "");
            PersistenciaParametros.password = Utilidades.cargarPropiedadString(propiedades, PROP_DB_PASSWORD, "");
            PersistenciaParametros.maquina = Utilidades.cargarPropiedadString(propiedades, PROP_DB_MAQUINA, "");
            PersistenciaParametros.maquina2 = Utilidades.cargarPropiedadString(propiedades, PROP_DB_MAQUINA2, "");
            // The main database port is read as an int with default 0. dbhis_puerto below is kept
            // as a String.
            PersistenciaParametros.puerto = Utilidades.cargarPropiedadInt(propiedades, PROP_DB_PUERTO, 0);
            PersistenciaParametros.instancia = Utilidades.cargarPropiedadString(propiedades, PROP_DB_INSTANCIA, "");
            PersistenciaParametros.dataSource = Utilidades.cargarPropiedadString(propiedades, PROP_DB_DATASOURCE, "");
            // This defaults to "10g" when the key is absent.
            PersistenciaParametros.tipoServidorOracle = Utilidades.cargarPropiedadString(propiedades,
                    PROP_DB_TIPO_SERVIDOR, "10g");
            // This defaults to 0 rows per page when the key is absent.
            Paginacion.setFilasPorPagina(Utilidades.cargarPropiedadInt(propiedades, PROP_PAG_FILAS_PAGINACION, 0));
            ciudad = Utilidades.cargarPropiedadString(propiedades, PROP_IMP_CIUDAD, "Pamplona");
            // The Intranet password rules default to 90 days of allowed inactivity, 180 days to
            // expiry, 15 days of warning and 5 login attempts.
            diasActividad =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_CLAVE_DIAS_ACTIVIDAD, 90);
            diasCaducidad =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_CLAVE_DIAS_CADUCIDAD, 180);
            diasPreaviso =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_CLAVE_DIAS_PREAVISO, 15);
            numeroIntentos =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_CLAVE_NUMERO_INTENTOS, 5);

            //  1. Periodos de analiticas y RX y codigos de IPF de las visitas.
            periodoAnalisis =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_PERIODO_ANALISIS, 6);
            periodoRx =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_PERIODO_RX, 6);
            // The default IPF codes are 2 for visita sucesiva, 1 for primera visita, 1460 for
            // primera limpieza and 993999 for igualas.
            codigoVisitaSucesiva =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_CODIGO_VISITA_SUCESIVA, 2);
            codigoPrimeraVisita =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_CODIGO_PRIMERA_VISITA, 1);
            codigoPrimeraLimpieza =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_CODIGO_PRIMERA_LIMPIEZA, 1460);
            codigoIgualas =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_CODIGO_IGUALAS, 993999);

            //  2. Actos medicos que precisan de peticion.
            analiticas =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_ANALITICAS, 17);
            radiodiagnostico =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_RADIODIAGNOSTICO, 20);

            //  3. Dias para considerar la proximidad de las primeras visitas
            periodoPrimeraVisita =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_PERIODO_PRIMERA_VISITA, 0);

            //  4. Dias para considerar la proximidad de las primeras visitas para las chipcard
            periodoPrimeraVisitaChipcard =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_PERIODO_PRIMERA_VISITA_CHIPCARD, 0);

            //  5. Como se define el periodo en nuestra aplicacion
            periodoNatural =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_PERIODO_NATURAL, "");

            //  6. Control de las autorizaciones
            autorizacion =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_AUTORIZACION, "N");

            //  7.1. Rutas de ficheros
            ruta_logotipos =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_LOGOTIPOS, "/var/lib/tomcat/webapps/ixsano/logotipos");
            ruta_adjuntos =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_ADJUNTOS, "/var/lib/tomcat/webapps/ixsano/adjuntos");
            ruta_pdf =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF, "/var/lib/tomcat/webapps/ixsano/peticiones");
            ruta_pdf_resultados =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_RESULTADOS, "/var/lib/tomcat/webapps/ixsano/resultados");
            ruta_pdf_resultados_analiticas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_RESULTADOS_ANALITICAS, "/var/lib/tomcat/webapps/ixsano/resultados/analiticas");
            ruta_pdf_resultados_anatomia_CSM =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_RESULTADOS_ANATOMIA_CSM, "/var/lib/tomcat/webapps/ixsano/hador/DOCEXT");
            ruta_pdf_resultados_anatomia =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_RESULTADOS_ANATOMIA, "/var/lib/tomcat/webapps/ixsano/resultados/ap");
            ruta_pdf_informes_rx =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_INFORMES_RX, "/var/lib/tomcat/webapps/ixsano/resultados/rx");

            ruta_pdf_peticiones_analiticas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_ANALITICAS, "/var/lib/tomcat/webapps/ixsano/peticiones/analiticas");

            ruta_pdf_peticiones_analiticas_capturadas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_ANALITICAS_CAPTURADAS,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/analiticas_capturadas");

            ruta_pdf_peticiones_rx_capturados =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_RX_CAPTURADOS,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/rx_capturados");

            ruta_pdf_peticiones_detalle_pacientes =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_DETALLE_PACIENTES,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/detalle_pacientes");

            ruta_pdf_peticiones_facturas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_FACTURAS,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/facturas");

            ruta_pdf_peticiones_ingresos =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_INGRESOS,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/ingresos");
            ruta_pdf_peticiones_recetas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_RECETAS,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/recetas");

            ruta_pdf_peticiones_ap =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_AP,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/ap");
            ruta_pdf_peticiones_ats =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_ATS,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/ats");
            ruta_pdf_peticiones_autorizaciones =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_AUTORIZACIONES,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/autorizaciones");
            ruta_pdf_peticiones_especialidades =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_ESPECIALIDADES,
                    "/var/lib/tomcat/webapps/ixsano/peticiones/especialidades");

            ruta_pdf_peticiones_rx =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES_RX, "/var/lib/tomcat/webapps/ixsano/peticiones/rx");
            ruta_pdf_peticiones =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_PETICIONES, "/var/lib/tomcat/webapps/ixsano/peticiones");
            ruta_pdf_liquidaciones =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_LIQUIDACIONES, "/var/lib/tomcat/webapps/ixsano/liquidaciones");
            ruta_pdf_irpf =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_IRPF, "/var/lib/tomcat/webapps/ixsano/irpf");
            ruta_pdf_franquicias =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_PDF_FRANQUICIAS, "/var/lib/tomcat/webapps/ixsano/franquicias");

            ruta_img =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_RUTA_IMG, "/var/lib/tomcat/webapps/ixsano/img");

            //  7.2 Contratos con cobertura dental (por defecto 723 y 748).

            contrato_dental =
                    Utilidades.cargarPropiedadString(propiedades, PROP_PAC_CONTRATO_DENTAL, "723, 748");
            // This is a single int, unlike contrato_dental. Its default 723 equals the first code
            // in the contrato_dental default.
            salud_con_cobertura_dental =
                    Utilidades.cargarPropiedadInt(propiedades, PROP_PAC_SALUD_CON_COBERTURA_DENTAL, 723);

            //==========================================================================================
            //
            //  8. Conexion con el servidor PACS
            usuario_pacs =
                    Utilidades.cargarPropiedadString(propiedades, PROP_RAYOS_USUARIO, "");
            clave_usuario_pacs =
                    Utilidades.cargarPropiedadString(propiedades, PROP_RAYOS_CLAVE, "");
            server_pacs =
                    Utilidades.cargarPropiedadString(propiedades, PROP_RAYOS_SERVER, "");

            //==========================================================================================
            //
            //  9. Conexion con el servidor Chipcard
            chipcard_login =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_LOGIN, "");
            chipcard_pass =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_PASS, "");
            chipcard_terminal =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_TERMINAL, "");
            chipcard_profesional =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_PROFESIONAL, "");
            chipcard_url =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_URL, "");
            chipcard_company =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_COMPANY, "");
            chipcard_lista =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_LISTA, "");
            chipcard_oper_auto =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_AUTO, "");
            chipcard_oper_deny =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_DENY, "");

            //==========================================================================================
            //
            // 10. Bines de chipcard
            bin_chipcard_propios =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_BIN_PROPIOS, "");
            bin_chipcard_dkv =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_BIN_DKV, "");
            bin_chipcard_adeslas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_BIN_ADESLAS, "");
            bin_chipcard_sanitas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_BIN_SANITAS, "");
            bin_chipcard_imqbilbo =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_BIN_IMQBILBO, "");
            bin_chipcard_hna =
                    Utilidades.cargarPropiedadString(propiedades, PROP_CHIPCARD_BIN_HNA, "");
            // This is the only BIN with a non-empty default. Every other BIN is an empty string
            // when its key is absent.
            bin_redsa_asisa =
                    Utilidades.cargarPropiedadString(propiedades, PROP_REDSA_BIN_ASISA, "B8461");

            //==========================================================================================
            // Nombre de usuario, password y servidor para el sistema externo.
            dbhis_usuario =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_USUARIO, "");
            dbhis_password =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_PASSWORD, "");
            dbhis_maquina =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_MAQUINA, "");
            // This is stored as text, unlike PersistenciaParametros.puerto, so any numeric use has
            // to parse it.
            dbhis_puerto =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_PUERTO, "");
            dbhis_instancia =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_INSTANCIA, "");
            dbhis_tipo_servidor =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_TIPO_SERVIDOR, "");
            dbhis_data_source =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DBHIS_DATASOURCE, "");
            servidor_izasa =
                    Utilidades.cargarPropiedadString(propiedades, PROP_LAB_SERVIDOR_IZASA, "https://203.0.113.10");
            servidor_megalab =
                    Utilidades.cargarPropiedadString(propiedades, PROP_LAB_SERVIDOR_MEGALAB, "http://192.168.2.104");
            usuario_megalab =
                    Utilidades.cargarPropiedadString(propiedades, PROP_LAB_USUARIO_MEGALAB, "admin");
            clave_megalab =
                    Utilidades.cargarPropiedadString(propiedades, PROP_LAB_CLAVE_MEGALAB, "PASSWORD_PLACEHOLDER");

            //==========================================================================================
            //  11. Conceptos que generan curas en las nominas
            actos_ats_curas =
                    Utilidades.cargarPropiedadString(propiedades, PROP_ACTOS_ATS_CURA, "6000, 6001, 6002, 6003");
            correo_servidor = Utilidades.cargarPropiedadString(propiedades, PROP_CORREO_SERVIDOR, "smtp.correo.example");
            correo_puerto = Utilidades.cargarPropiedadString(propiedades, PROP_CORREO_PUERTO, "587");

            // La "db_destino" indica la instancia de trabajo.
            db_destino =
                    Utilidades.cargarPropiedadString(propiedades, PROP_DB_INSTANCIA, "REAL");
            // Each profile below maps a code read from the file to a fixed two-character value.
            // The code is the key, autoboxed to Integer by Hashtable.put. The first nine profiles
            // all default to key 0, so any of them missing from the file lands on key 0, and a
            // later put overwrites an earlier one. With no PERFIL key present, the table ends as
            // {0="08", 64="04", 14="04"}. Two profiles configured with the same code also collapse
            // to one entry, and the later one wins.
            int key = 0;
            String valor = "";

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.ADMINISTRADOR", 0);
            valor = Constantes.PERFIL_ADMINISTRADOR;
            // tablaPerfiles is never cleared in this method. A second call to cargarPropiedades
            // keeps any entries put under codes from the earlier load, next to the new ones.
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.ANALISTA1", 0);
            valor = Constantes.PERFIL_ANALISTA;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.CABECERA", 0);
            valor = Constantes.PERFIL_CABECERA;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.PODOLOGIA", 0);
            valor = Constantes.PERFIL_REHABPOD;
            // PODOLOGIA, REHABILITACION, PSICOTERAPIA and CIRUGIA_PLASTICA all map to "04", so the
            // value alone cannot tell these profiles apart.
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.REHABILITACION", 0);
            valor = Constantes.PERFIL_REHABPOD;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.ATS", 0);
            valor = Constantes.PERFIL_ATS;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.DENTISTA", 0);
            valor = Constantes.PERFIL_DENTISTA;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.ODONTOLOGIA", 0);
            valor = Constantes.PERFIL_ODONTOLOGIA;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.RADIOLOGO", 0);
            valor = Constantes.PERFIL_RADIOLOGO;
            tablaPerfiles.put(key, new String(valor));

            // Only this profile and CIRUGIA_PLASTICA have non-zero defaults, 64 and 14. They keep
            // keys of their own when absent from the file, while the others fall onto 0.
            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.PSICOTERAPIA", 64);
            System.out.println("- Linea 667 - Psicoterapia key: " + key);
            valor = Constantes.PERFIL_REHABPOD;
            tablaPerfiles.put(key, new String(valor));

            key =
                    Utilidades.cargarPropiedadInt(propiedades, "PERFIL.CIRUGIA_PLASTICA", 14);
            System.out.println("- Linea 673 - Colas key: " + key);
            valor = Constantes.PERFIL_REHABPOD;
            tablaPerfiles.put(key, new String(valor));

            mensaje = " (OK)";
        } catch (MissingResourceException ex) {
            mensaje = " (KO, MissingResourceException: " + ex + ")";
        }
        // This runs on both the success and the failure path, after the LogIxsano setters in the
        // try block. On success the log starts with the name, path, size, count and level read
        // from the file. On failure it starts with whatever LogIxsano already held.
        LogIxsano.inicializarLog();
        // The message ends in " (OK)" or in the KO text carrying the exception, so the first INIT
        // line of the log shows whether the file was read.
        escribirConfiguracionLog(mensaje);
    }

    /**
     *  Devuelve un objeto del tipo DataStore creado a partir de su nombre.
     *  @param nombre Nombre completo de la clase a instanciar.
     *  @return Un objeto del tipo DataStore.
     */
    private static DataStore crearDataStore(String nombre) {
        // Si la clase no se puede instanciar se usa OracleDataStore
        DataStore dataStore = null;
        Class clase = null;
        try {
            // Class.forName also runs the static initialisers of the named class. Each fallback
            // below calls this method again with the fixed OracleDataStore name, so that class has
            // to be loadable and instantiable for the fallback to return a DataStore.
            clase = Class.forName(nombre);
            dataStore = (DataStore) clase.newInstance();
        } catch (ClassNotFoundException ex) {
            // This runs before LogIxsano.inicializarLog in cargarPropiedades, so the exception
            // goes to standard output rather than to the application log.
            System.out.println(ex);
            dataStore = crearDataStore("com.ixsano.persistencia.OracleDataStore");
        } catch (IllegalAccessException ex) {
            System.out.println(ex);
            dataStore = crearDataStore("com.ixsano.persistencia.OracleDataStore");
        } catch (InstantiationException ex) {
            System.out.println(ex);
            dataStore = crearDataStore("com.ixsano.persistencia.OracleDataStore");
        }
        return dataStore;
    }

    /**
     * Escribe en el log un mensaje con los parametros de configuracion cargados.
     * @param mensaje Mensaje adicional.
     */
    private static void escribirConfiguracionLog(String mensaje) {
        // cargarPropiedades calls this after inicializarLog, so these lines use the log set up
        // from the loaded values. Only the keys listed here are written. The rutas, chipcard
        // connection data, DBHIS values, log_control_medicos, contrato_dental,
        // salud_con_cobertura_dental and actos_ats_curas are not logged.
        LogIxsano.logger.log(NivelLog.INIT, "Par\u00e1metros de configuraci\u00f3n cargados" +
                mensaje);
        LogIxsano.logger.log(NivelLog.INIT, PROP_LOG_FICHERO + " = " +
                LogIxsano.getNombreFichero());
        LogIxsano.logger.log(NivelLog.INIT, PROP_LOG_PATH + " = " + LogIxsano.getPathFichero());
        LogIxsano.logger.log(NivelLog.INIT, PROP_LOG_TAMANO + " = " +
                LogIxsano.getTamanoFichero());
        LogIxsano.logger.log(NivelLog.INIT, PROP_LOG_NUMERO + " = " +
                LogIxsano.getNumeroFicheros());
        LogIxsano.logger.log(NivelLog.INIT, PROP_LOG_NIVEL + " = " + LogIxsano.getNivel());
        LogIxsano.logger.log(NivelLog.INIT, PROP_VISUAL_DECIMALES + " = " +
                PersistenciaParametros.decimales);
        LogIxsano.logger.log(NivelLog.INIT, PROP_VISUAL_FORMATO_FECHAS + " = " +
                PersistenciaParametros.formatoFechas);
        // dataStore is written through its toString. When the bundle was missing on a first call,
        // it is still null here.
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_DATASTORE + " = " + dataStore);
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_USUARIO + " = " +
                PersistenciaParametros.usuario);
        // No password value is ever written, only a fixed mask after the key name. The RAYOS clave
        // below is handled the same way.
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_PASSWORD + " = ********");
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_MAQUINA + " = " +
                PersistenciaParametros.maquina);
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_MAQUINA2 + " = " +
                PersistenciaParametros.maquina2);
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_PUERTO + " = " +
                PersistenciaParametros.puerto);
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_INSTANCIA + " = " +
                PersistenciaParametros.instancia);
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_DATASOURCE + " = " +
                PersistenciaParametros.dataSource);
        LogIxsano.logger.log(NivelLog.INIT, PROP_DB_TIPO_SERVIDOR + " = " +
                PersistenciaParametros.tipoServidorOracle);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAG_FILAS_PAGINACION + " = " +
                Paginacion.getFilasPorPagina());
        LogIxsano.logger.log(NivelLog.INIT, PROP_IMP_CIUDAD + " = " + ciudad);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CLAVE_DIAS_ACTIVIDAD + " = " + diasActividad);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CLAVE_DIAS_CADUCIDAD + " = " + diasCaducidad);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CLAVE_DIAS_PREAVISO + " = " + diasPreaviso);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CLAVE_NUMERO_INTENTOS + " = " + numeroIntentos);

        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_PERIODO_ANALISIS + " = " + periodoAnalisis);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_PERIODO_RX + " = " + periodoRx);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_CODIGO_VISITA_SUCESIVA + " = " +
                codigoVisitaSucesiva);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_CODIGO_PRIMERA_VISITA + " = " +
                codigoPrimeraVisita);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_CODIGO_PRIMERA_LIMPIEZA + " = " +
                codigoPrimeraLimpieza);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_CODIGO_IGUALAS + " = " + codigoIgualas);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_ANALITICAS + " = " + analiticas);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_RADIODIAGNOSTICO + " = " +
                radiodiagnostico);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_PERIODO_PRIMERA_VISITA + " = " +
                periodoPrimeraVisita);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_PERIODO_PRIMERA_VISITA_CHIPCARD + " = " +
                periodoPrimeraVisitaChipcard);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_PERIODO_NATURAL + " = " + periodoNatural);
        LogIxsano.logger.log(NivelLog.INIT, PROP_PAC_AUTORIZACION + " = " + autorizacion);
        LogIxsano.logger.log(NivelLog.INIT, PROP_RAYOS_USUARIO + " = " + usuario_pacs);
        LogIxsano.logger.log(NivelLog.INIT, PROP_RAYOS_CLAVE + " = ********");
        LogIxsano.logger.log(NivelLog.INIT, PROP_RAYOS_SERVER + " = " + server_pacs);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CHIPCARD_BIN_PROPIOS + " = " + bin_chipcard_propios);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CHIPCARD_BIN_DKV + " = " + bin_chipcard_dkv);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CHIPCARD_BIN_ADESLAS + " = " + bin_chipcard_adeslas);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CHIPCARD_BIN_SANITAS + " = " + bin_chipcard_sanitas);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CHIPCARD_BIN_IMQBILBO + " = " + bin_chipcard_imqbilbo);
        LogIxsano.logger.log(NivelLog.INIT, PROP_CHIPCARD_BIN_HNA + " = " + bin_chipcard_hna);
        LogIxsano.logger.log(NivelLog.INIT, PROP_REDSA_BIN_ASISA + " =" + bin_redsa_asisa);
    }

}
