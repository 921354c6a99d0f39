package com.ixsano.servlets;

import com.itextpdf.text.Document;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.draw.LineSeparator;
import com.ixsano.control.Constantes;
import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.control.PersistenciaPaciente;
import com.ixsano.control.PersistenciaTtactmed;
import com.ixsano.data.Paciente;
import com.ixsano.data.Tarjeta;
import com.ixsano.data.Usuario;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Print;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import com.ixsano.control.PersistenciaTareglog;
import com.ixsano.control.PersistenciaTavolin;
import com.ixsano.util.DES;
import java.io.File;
import java.nio.file.Files;
import java.sql.Timestamp;
import com.ixsano.chipcard.tpvvs.ws.Ixsano;
import com.ixsano.control.PersistenciaRespuestaChipcard;
import com.ixsano.control.PersistenciaTaconaut;
import com.ixsano.control.PersistenciaTamensaje;
import com.ixsano.control.PersistenciaTamovext;
import com.ixsano.data.RespuestaChipcard;
import com.ixsano.data.Tamensaje;
import com.ixsano.util.Utilidades;
import java.sql.Connection;
import java.util.StringTokenizer;
import com.ixsano.control.PersistenciaTamovextDental;
import com.ixsano.control.PersistenciaTamovmpo;
import com.ixsano.control.PersistenciaTapolfac;
import com.ixsano.control.PersistenciaTaprimer;
import com.ixsano.control.PersistenciaTabenefi;
import com.ixsano.control.PersistenciaTaespeci;
import com.ixsano.control.PersistenciaTamedico;
import com.ixsano.control.PersistenciaTapecap;
import com.ixsano.control.PersistenciaTapresca;
import com.ixsano.control.PersistenciaTaresana;
import com.ixsano.data.Tamedico;
import com.ixsano.data.Tapresca;
import java.util.Vector;
import java.sql.ResultSet;
import com.ixsano.control.PersistenciaTacentro;
import com.ixsano.control.PersistenciaControlMedicos;
import com.ixsano.control.PersistenciaControlMedicosTroquelado;
import com.ixsano.control.PersistenciaTaDespla;
import com.ixsano.data.Tadespla;
import com.ixsano.control.PersistenciaTaiguala;
import com.ixsano.data.Tavolin;
import com.itextpdf.text.Element;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.ixsano.control.PersistenciaVTamovextTaclient;
import com.ixsano.data.VTamovextTaclient;
import com.ixsano.persistencia.PersistenciaParametros;

@SuppressWarnings("serial")
public class GestorPacientes extends HttpServlet implements Constantes {

    /**
     * Funcion que recibe todas las llamadas al modulo de pacientes
     */
    public void service(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        LogIxsano.logger.log(NivelLog.INFO, "GestorPacientes.service().INI");
        String opcion = "";
        // These headers stop browsers and proxies from caching the response.
        response.setHeader("Expires", "0");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Cache-Control", "no-cache");
        HttpSession sesion = request.getSession(true);
        // Only a session that already existed and holds a USUARIO reaches the options. A new
        // session, or one without USUARIO, is sent to the login page.
        if (!sesion.isNew() && sesion.getAttribute("USUARIO") != null) {
            LogIxsano.logger.log(NivelLog.DEBUG, "Entrada aceptada al módulo de Gestión de Pacientes");
            // A missing OPCION is passed on as an empty string.
            if (request.getParameter("OPCION") != null) {
                opcion = request.getParameter("OPCION");
            }
            evaluarOpcion(opcion, request, response, sesion);
        } else {
            LogIxsano.logger.log(NivelLog.DEBUG, "Sesión no iniciada");
            response.sendRedirect("../html/login.html");
        }
        LogIxsano.logger.log(NivelLog.INFO, "GestorPacientes.service().FIN");
    }

    /**
     * Right-aligns text by assuming every character is 6 points wide, so the returned x is where
     * the text must start to end near posicion. "Madrid" (6 characters) at 540 gives 540 - 36 =
     * 504. Texts of 90 characters or more give x at or below 0.
     */
    private int ajustarTextoADerecha(String texto, int posicion) {
        int longitudTexto = 0;
        int pos = 0;
        longitudTexto = texto.length();
        pos = posicion - (longitudTexto * 6);
        return pos;
    }

    /**
     * Writes a PDF of the kind given by tipoDoc (11, 12, 13, 14, 15, 19, 24, 27 or 33) to a file
     * on disk; nothing is written to the response. Any exception is only logged and not rethrown,
     * so the caller is not told when the file was not produced.
     */
    private void generarPDFViejo(HttpServletRequest request, HttpServletResponse response, HttpSession sesion, int tipoDoc) throws ExcepcionIxsano {
        PdfWriter writer = null;
        FileOutputStream foStream = null;
        Document document = null;
        String strFile = "";
        Calendar fecnac = Calendar.getInstance();
        String strTexto = "";

        LogIxsano.logger.log(NivelLog.DEBUG, "generarPDF - Empieza - TipoDoc: " + tipoDoc);

        try {
            String strMedico = ((Usuario) sesion.getAttribute("USUARIO")).getNombreCab().toString();
            String strDireccion = ((Usuario) sesion.getAttribute("USUARIO")).getDireccionCab().toString();
            String strEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidadCab().toString();
            String strPoblacion = ((Usuario) sesion.getAttribute("USUARIO")).getPoblacionCab();
            String strNumColegiado = "Num. Colegiado: " + ((Usuario) sesion.getAttribute("USUARIO")).getColegiadoCab().toString();
            String strTelefono = ((Usuario) sesion.getAttribute("USUARIO")).getTelefonoCab().toString();

            String strNumIngreso = request.getParameter("num_ingreso");
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 191");

            SimpleDateFormat sdfFormateadorFecha;
            java.sql.Date dtFecha;
            sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
            dtFecha = new java.sql.Date(Calendar.getInstance().getTime().getTime());
            String strMensajeSinElementos = "No ha seleccionado ningún acto médico.";
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 195");

            ArrayList arrayListaElementosPrescripcion = null;
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 198");

            ArrayList arrayListaUnidades = new ArrayList();
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 201");

            String strAutorizacion = ""; // definimos la variable

            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 204: request.getAttribute(\"autorizacion\") = " + request.getAttribute("autorizacion"));
            // modifiAuto wins over autorizacion whenever it is set and its text is not empty. Both
            // attributes may hold a Long or a String. Any other type fails the cast and ends in
            // the outer catch.
            if ((request.getAttribute("modifiAuto")) != null  && (request.getAttribute("modifiAuto").toString().compareTo("") != 0) ) { //esto significa que se ha modificado la solicitud actual y hay que poner el nuevo número a imprimir
                if ((request.getAttribute("modifiAuto")) != null) {
                    if (request.getAttribute("modifiAuto").getClass() == Long.class) {
                        strAutorizacion = String.valueOf(request.getAttribute("modifiAuto"));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 210: strAutorizacion" + strAutorizacion);
                    } else {
                        strAutorizacion = (String) request.getAttribute("modifiAuto");
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 215: strAutorizacion" + strAutorizacion);
                    }
                }
            } else { //no se ha modificado 
                 if ((request.getAttribute("autorizacion")) != null) {
                    if (request.getAttribute("autorizacion").getClass() == Long.class) {
                        strAutorizacion = String.valueOf(request.getAttribute("autorizacion"));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 210: strAutorizacion" + strAutorizacion);
                    } else {
                        strAutorizacion = (String) request.getAttribute("autorizacion");
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 215: strAutorizacion" + strAutorizacion);
                    }
                } 
            } 

            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 219");

            String strInforme = "";
            // The report text comes from informePrescripcion, or from diagnostico when that is
            // absent.
            if (request.getParameter("informePrescripcion") != null) {
                strInforme = request.getParameter("informePrescripcion");
            } else if (request.getParameter("diagnostico") != null) {
                strInforme = request.getParameter("diagnostico");
            }
            String strListaElementosPrescripcion = "";
            String strListaElementosPrescripcionAux = "";
            String strListaUnidades = "";
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 233");
            if (request.getParameter("listaElementosPrescripcion") != null) {
                LogIxsano.logger.log(NivelLog.DEBUG, "Se van a insertar los siguientes codigos de analitica: " + request.getParameter("listaCodigoElementosPrescripcion"));
                strListaElementosPrescripcion = request.getParameter("listaElementosPrescripcion");
                if (strListaElementosPrescripcion != null) {
                    strListaElementosPrescripcion.length();
                }
                if (strListaElementosPrescripcion != null && strListaElementosPrescripcion.length() > 0) {
                    strListaElementosPrescripcionAux = strListaElementosPrescripcion.replace('\'', '~');
                }
                strListaElementosPrescripcion = strListaElementosPrescripcionAux;
                // Net effect of the round trip: apostrophes are kept, and any '~' already in the
                // text becomes an apostrophe.
                while (strListaElementosPrescripcion.indexOf("~") != -1) {
                    strListaElementosPrescripcion = strListaElementosPrescripcion.replace('~', '\'');
                }
                arrayListaElementosPrescripcion = new ArrayList();
                LogIxsano.logger.log(NivelLog.DEBUG, "Llega 246");
                if (strListaElementosPrescripcion != null && strListaElementosPrescripcion.length() > 0) {
                    // The list arrives with a leading '¬' and one after each item, so everything
                    // up to the first separator is dropped and each remaining '¬' ends one item.
                    // "¬A¬B¬" gives A and B. Text after the last separator is kept only when no
                    // separator followed the first one, so "¬A" gives A but "¬A¬B" gives only A.
                    strListaElementosPrescripcion = strListaElementosPrescripcion.substring(strListaElementosPrescripcion.indexOf("¬") + 1);
                    int i = 0;
                    while (strListaElementosPrescripcion.indexOf("¬") != -1) {
                        arrayListaElementosPrescripcion.add(strListaElementosPrescripcion.substring(0, strListaElementosPrescripcion.indexOf("¬")));
                        strListaElementosPrescripcion = strListaElementosPrescripcion.substring(strListaElementosPrescripcion.indexOf("¬") + 1);
                        i++;
                    }
                    if (i == 0) {
                        arrayListaElementosPrescripcion.add(strListaElementosPrescripcion);
                    }
                }
                LogIxsano.logger.log(NivelLog.DEBUG, "Llega 259");
                ArrayList temp = new ArrayList();
                strListaUnidades = request.getParameter("unidadesElementosPrescripcion");
                if (strListaUnidades != null) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 261" + strListaUnidades);
                    // Units use the same format: the first character is dropped and each '¬' ends
                    // one unit, so "¬2¬1¬" gives 2 and 1. Units are paired with items by position,
                    // so there must be at least as many units as items. With fewer, an exception
                    // ends in the outer catch and the PDF is left unfinished.
                    strListaUnidades = strListaUnidades.substring(1);
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 264");
                    while (strListaUnidades.indexOf("¬") != -1) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 267");
                        arrayListaUnidades.add(strListaUnidades.substring(0, strListaUnidades.indexOf("¬")));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 269: - " + strListaUnidades.substring(0, strListaUnidades.indexOf("¬")));
                        strListaUnidades = strListaUnidades.substring(strListaUnidades.indexOf("¬") + 1);
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 271");
                    }
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 274");
                    for (int i = 0; i < arrayListaElementosPrescripcion.size(); i++) {
                        temp.add(arrayListaElementosPrescripcion.get(i) + " - Uds: " + arrayListaUnidades.get(i));
                    }
                    arrayListaElementosPrescripcion = temp;
                }
            }
            // Sorting comes after the units are appended, so each "item - Uds: n" line keeps its
            // own units. The sort uses the whole text, so items come out alphabetically by name.
            // listaElementosPrescripcion is therefore required: without it the list is still null
            // here and the method stops in the outer catch.
            Collections.sort(arrayListaElementosPrescripcion);
            String strListaCodigoElementos = "";
            if (request.getParameter("listaCodigoElementosPrescripcion") != null) {
                strListaCodigoElementos = request.getParameter("listaCodigoElementosPrescripcion");
            }

            document = new Document();
            // These margins apply only to content added through the document; text drawn on the
            // direct content uses absolute coordinates.
            document.setMargins(40, 40, 5, 5);

            // The output file name depends on the type. 13 combines médico and póliza. 19 and 24
            // use only the médico, so each new file of those types replaces the previous one for
            // that médico. The remaining types are named by the request number.
            if (tipoDoc == OPC_PAC_PRESCRIPCION_FACTURACION) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_facturas + ((Usuario) sesion.getAttribute("USUARIO")).getMedico() + "_" + ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_RECETAS) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_recetas + ((Usuario) sesion.getAttribute("USUARIO")).getMedico() + ".pdf";
            } else if (tipoDoc == OPC_PAC_VOLANTE_INGRESO) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_ingresos + ((Usuario) sesion.getAttribute("USUARIO")).getMedico() + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_DIAGNOSTICO) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_rx + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ANALITICA) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_analiticas + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_ap + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ESPECIALIDADES) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_especialidades + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ATS) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_ats + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PETICION_AUTORIZACION) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_autorizaciones + strAutorizacion + ".pdf";
            } else {
                strFile = "/var/lib/tomcat/webapps/ixsano/peticiones/" + strAutorizacion + ".pdf";
            }

            foStream = new FileOutputStream(strFile);

            writer = PdfWriter.getInstance(document, foStream);
            document.open();
            PdfContentByte cb = writer.getDirectContent();

            cb.stroke();
            // creamos las fuentes que utilizaremos en el documento
            BaseFont bf = BaseFont.createFont();
            // Standard Type 1 fonts, not embedded. The font object is recreated each time the
            // style switches between bold and roman.
            bf = BaseFont.createFont("Times-Bold", "", false);

            // pasaremos a dibujar el texto
            // nombre de documento
            cb.beginText();
            cb.setFontAndSize(bf, 18);
            LineSeparator ls = new LineSeparator();
            int pos = 0;

            Print print = new Print();

            // titulo segun el tipo de documento
            switch (tipoDoc) {
                case OPC_PAC_PRESCRIPCION_ESPECIALIDADES:
                    strTexto = "Impresión Especialidades";
                    break;
                case OPC_PAC_PRESCRIPCION_DIAGNOSTICO:
                    strTexto = "Petición diagnóstico";
                    break;
                case OPC_PAC_PRESCRIPCION_FACTURACION:
                    strTexto = "Impresión Facturación";
                    break;
                case OPC_PAC_PRESCRIPCION_ANALITICA:
                    strTexto = "Petición Analítica";
                    break;
                case OPC_PAC_PETICION_AUTORIZACION:
                    strTexto = "Petición Autorización";
                    break;
                case OPC_PAC_PRESCRIPCION_RECETAS:
                    strTexto = "Impresión Recetas";
                    break;
                case OPC_PAC_VOLANTE_INGRESO:
                    strTexto = "Autorización";
                    break;
                case OPC_PAC_PRESCRIPCION_ATS:
                    strTexto = "Actos ATS";
                    break;
                case OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA:
                    strTexto = "Petición Anatomía Patológica";
                    break;
            }

            // Alignment 0 is left and the last argument is rotation. Coordinates are absolute on
            // the default A4 page (595 × 842 points), so 800 is near the top.
            cb.showTextAligned(0, strTexto, 330, 800, 0);

            int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
            document = print.anadirLogotipo(document, intMedico, 45, 780);

            cb.setFontAndSize(bf, 10);

            // Type 13 prints no doctor header. The others print it from 750 down to 700, with
            // address, town and phone right-aligned to 540.
            if (tipoDoc != OPC_PAC_PRESCRIPCION_FACTURACION) {
                cb.setFontAndSize(bf, 12);
                cb.showTextAligned(0, "Medico:", 50, 750, 0);
                // creamos la fuente para el nombre del medico
                bf = BaseFont.createFont("Times-Roman", "", false);
                cb.setFontAndSize(bf, 10);
                ls.drawLine(cb, 50, 540, 745);
                cb.showTextAligned(0, strMedico, 50, 730, 0);
                pos = ajustarTextoADerecha(strDireccion, 540);
                cb.showTextAligned(0, strDireccion, pos, 730, 0);
                cb.showTextAligned(0, strEspecialidad, 50, 715, 0);
                pos = ajustarTextoADerecha(strPoblacion, 540);
                cb.showTextAligned(0, strPoblacion, pos, 715, 0);
                cb.showTextAligned(0, strNumColegiado, 50, 700, 0);
                pos = ajustarTextoADerecha(strTelefono, 540);
                cb.showTextAligned(0, strTelefono, pos, 700, 0);
            }
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 341");
            String strNomPaciente = "";
            String strColectivo = "";
            String strBeneficiario = "";
            String strPoliza = "";
            PersistenciaPaciente per = new PersistenciaPaciente();
            // Printed as the birth date when no date of birth is found.
            String strfecnac = "00/00/0000";
            fecnac = Calendar.getInstance();
            String strnif = "";

            // Without a patient in session, the patient data come from the request. tarjeta must
            // be a number; otherwise Integer.valueOf throws and the method ends in the outer
            // catch.
            if (sesion.getAttribute("PACIENTE") == null) {
                LogIxsano.logger.log(NivelLog.DEBUG, "No hay paciente en sesión, lo cojemos de los parámetros.");
                strNomPaciente = request.getParameter("nom_paciente");
                LogIxsano.logger.log(NivelLog.DEBUG, "354");
                strPoliza = request.getParameter("poliza");
                LogIxsano.logger.log(NivelLog.DEBUG, "356");
                Tarjeta tar = new Tarjeta();
                LogIxsano.logger.log(NivelLog.DEBUG, "358" + request.getParameter("tarjeta"));
                tar.setTarjeta(Integer.valueOf(request.getParameter("tarjeta")));
                LogIxsano.logger.log(NivelLog.DEBUG, "360");
                fecnac = per.obtenerFechaNacimiento(tar, ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
                if (fecnac != null) {
                    // Calendar.MONTH is zero-based, hence the +1. Day and month are not
                    // zero-padded, so day 5 with month index 2 prints as 5/3 followed by the year.
                    strfecnac = (fecnac.get(Calendar.DAY_OF_MONTH)) + "/" + (fecnac.get(Calendar.MONTH) + 1) + "/" + (fecnac.get(Calendar.YEAR));
                }
                strnif = per.obtenerNIF(tar, ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
            } else {
                strNomPaciente = ((Paciente) sesion.getAttribute("PACIENTE")).getNombre();
                strColectivo = Long.toString(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo());
                strBeneficiario = Integer.toString(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario());
                strPoliza = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo() + " - " + ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + " - " + ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
                fecnac = per.obtenerFechaNacimiento(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta(), ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
                if (fecnac != null) {
                    strfecnac = (fecnac.get(Calendar.DAY_OF_MONTH)) + "/" + (fecnac.get(Calendar.MONTH) + 1) + "/" + (fecnac.get(Calendar.YEAR));
                }
                strnif = per.obtenerNIF(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta(), ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
            }

            // VAMOS A DEFINIR LAS VARIABLES PARA EL CALCULO DE LA FECHA DEL DIA DE IMPRESION
            sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
            dtFecha = new java.sql.Date(Calendar.getInstance().getTime().getTime());

            // The place line gets the print date appended in dd/MM/yyyy, and this combined text is
            // what the patient block prints.
            strPoblacion = strPoblacion + ", " + sdfFormateadorFecha.format(dtFecha);

            int posicionY = 0;

            // DATOS DEL PACIENTE
            if (tipoDoc != OPC_PAC_PRESCRIPCION_FACTURACION && tipoDoc != OPC_PAC_PRESCRIPCION_RECETAS) {

                // Types 15 and 27 use the same layout as the final else branch.
                if (tipoDoc == OPC_PAC_PETICION_AUTORIZACION || tipoDoc == OPC_PAC_PRESCRIPCION_ATS) { //otros modulos la posición es la misma
                    posicionY = 670;
                    bf = BaseFont.createFont("Times-Bold", "", false);
                    cb.setFontAndSize(bf, 12);
                    cb.showTextAligned(0, "Paciente:", 50, posicionY, 0);
                    bf = BaseFont.createFont("Times-Roman", "", false);
                    cb.setFontAndSize(bf, 10);
                    ls.drawLine(cb, 50, 540, posicionY - 5);
                    if (strNomPaciente != null && strNomPaciente.length() > 0) {
                        cb.showTextAligned(0, strNomPaciente, 50, posicionY - 20, 0);
                    }
                    if (strPoliza != null && strPoliza.length() > 0) {
                        pos = ajustarTextoADerecha(strPoliza, 540);
                        cb.showTextAligned(0, strPoliza, pos, posicionY - 20, 0);
                    }
                    if (strAutorizacion != null && strAutorizacion.length() > 0) {
                        cb.showTextAligned(0, "Num. Solicitud: " + strAutorizacion, 50, posicionY - 35, 0);
                    }
                    if (strPoblacion != null && strPoblacion.length() > 0) {
                        pos = ajustarTextoADerecha(strPoblacion, 540);
                        cb.showTextAligned(0, strPoblacion, pos, posicionY - 35, 0);
                    }

                    posicionY = posicionY - 80;

                } else if (tipoDoc == OPC_PAC_VOLANTE_INGRESO) {
                    posicionY = 670;
                    bf = BaseFont.createFont("Times-Bold", "", false);
                    cb.setFontAndSize(bf, 12);
                    cb.showTextAligned(0, "Paciente:", 50, posicionY, 0);
                    bf = BaseFont.createFont("Times-Roman", "", false);
                    cb.setFontAndSize(bf, 10);
                    ls.drawLine(cb, 50, 540, posicionY - 5);
                    if (strNomPaciente != null && strNomPaciente.length() > 0) {
                        cb.showTextAligned(0, strNomPaciente, 50, posicionY - 20, 0);
                    }
                    if (strPoliza != null && strPoliza.length() > 0) {
                        pos = ajustarTextoADerecha(strPoliza, 540);
                        cb.showTextAligned(0, strPoliza, pos, posicionY - 20, 0);
                    }
                    if (strPoblacion != null && strPoblacion.length() > 0) {
                        cb.showTextAligned(0, strPoblacion, 50, posicionY - 35, 0);
                    }

                    posicionY = posicionY - 80;
                } else {

                    posicionY = 670;
                    bf = BaseFont.createFont("Times-Bold", "", false);
                    cb.setFontAndSize(bf, 12);
                    cb.showTextAligned(0, "Paciente:", 50, posicionY, 0);
                    bf = BaseFont.createFont("Times-Roman", "", false);
                    cb.setFontAndSize(bf, 10);
                    ls.drawLine(cb, 50, 540, posicionY - 5);
                    if (strNomPaciente != null && strNomPaciente.length() > 0) {
                        cb.showTextAligned(0, strNomPaciente, 50, posicionY - 20, 0);
                    }
                    if (strPoliza != null && strPoliza.length() > 0) {
                        pos = ajustarTextoADerecha(strPoliza, 540);
                        cb.showTextAligned(0, strPoliza, pos, posicionY - 20, 0);
                    }
                    if (strAutorizacion != null && strAutorizacion.length() > 0) {
                        cb.showTextAligned(0, "Num. Solicitud: " + strAutorizacion, 50, posicionY - 35, 0);
                    }
                    if (strPoblacion != null && strPoblacion.length() > 0) {
                        pos = ajustarTextoADerecha(strPoblacion, 540);
                        cb.showTextAligned(0, strPoblacion, pos, posicionY - 35, 0);
                    }
                    posicionY = posicionY - 80;
                }

            } else { //modulos facturacion y recetas
                posicionY = 750;
                bf = BaseFont.createFont("Times-Bold", "", false);
                cb.setFontAndSize(bf, 12);
                cb.showTextAligned(0, "Paciente:", 50, posicionY, 0);
                bf = BaseFont.createFont("Times-Roman", "", false);
                cb.setFontAndSize(bf, 10);
                ls.drawLine(cb, 50, 540, posicionY - 5);
                if (strNomPaciente != null && strNomPaciente.length() > 0) {
                    cb.showTextAligned(0, strNomPaciente, 50, posicionY - 20, 0);
                }
                if (strPoliza != null && strPoliza.length() > 0) {
                    pos = ajustarTextoADerecha(strPoliza, 540);
                    cb.showTextAligned(0, strPoliza, pos, posicionY - 20, 0);
                }
                if (strPoblacion != null && strPoblacion.length() > 0) {
                    cb.showTextAligned(0, strPoblacion, 50, posicionY - 35, 0);
                }
                if (strfecnac != null && strfecnac.length() > 0) {
                    pos = ajustarTextoADerecha("Fecha Nacimiento: " + strfecnac, 540);
                    cb.showTextAligned(0, "Fecha Nacimiento: " + strfecnac, pos, posicionY - 35, 0);
                }

                if (strnif != null && strnif.length() > 0) {
                    cb.showTextAligned(0, strnif, 50, posicionY - 50, 0);
                }
                // Moves 95 rather than 80 because this block has a third line, the NIF, at
                // posicionY - 50.
                posicionY = posicionY - 95;
            }

            switch (tipoDoc) {
                case OPC_PAC_PRESCRIPCION_ESPECIALIDADES:
                    strTexto = "Ruego autoricen la asistencia a la especialidad:";
                    break;
                case OPC_PAC_PRESCRIPCION_DIAGNOSTICO:
                    strTexto = "Ruego faciliten las siguientes pruebas:";
                    break;
                case OPC_PAC_PRESCRIPCION_FACTURACION:
                    strTexto = "Asistencia prestada:";
                    break;
                case OPC_PAC_PRESCRIPCION_ANALITICA:
                    strTexto = "Ruego faciliten los siguientes análisis:";
                    break;
                case OPC_PAC_PETICION_AUTORIZACION:
                    strTexto = "Ruego faciliten la autorización de las siguientes pruebas:";
                    break;
                case OPC_PAC_PRESCRIPCION_RECETAS:
                    strTexto = "DP./";
                    break;
                case OPC_PAC_VOLANTE_INGRESO:
                    strTexto = "Solicito el siguiente ingreso:";
                    break;
                case OPC_PAC_PRESCRIPCION_ATS:
                    strTexto = "Ruego realicen los siguientes actos:";
                    break;
                case OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA:
                    strTexto = "Ruego faciliten las siguientes pruebas:";
                    break;
            }

            int x = 0;
            int pagina = 1;
            int posArray = 0;
            // Type 24 has no item list; its body is the ingreso details further down.
            if (tipoDoc != OPC_PAC_VOLANTE_INGRESO) {
                bf = BaseFont.createFont("Times-Bold", "", false);
                cb.setFontAndSize(bf, 12);
                cb.showTextAligned(0, strTexto, 50, posicionY, 0);
                bf = BaseFont.createFont("Times-Roman", "", false);
                cb.setFontAndSize(bf, 10);
                ls.drawLine(cb, 50, 540, posicionY - 5);
                x = 0;
                String determinacion = "";
                int contPag = 0;
                int x2 = 0;
                int CaracLinea = 86;
                // Each item is drawn in lines of at most 86 characters, 10 points apart. A
                // 200-character item gives 200 / 86 + 1 = 3 lines of 86, 86 and 28. x also grows
                // by 15 after every item, so it measures the distance below the heading.
                for (int i = 0; i < arrayListaElementosPrescripcion.size(); i++) {
                    if (arrayListaElementosPrescripcion.get(i) != null) {
                        determinacion = (String) arrayListaElementosPrescripcion.get(i);
                    }
                    if (determinacion.length() > 0) {
                        // Each pair of consecutive spaces is removed, not reduced to one.
                        determinacion = determinacion.replaceAll("  ", "");
                        String strLinea = "";
                        int intLinea = determinacion.length() / CaracLinea + 1;
                        if (determinacion.length() > CaracLinea) {
                            for (int s = 0; s < intLinea;++s) {
                                if (determinacion.length() <= CaracLinea) {
                                    strLinea = determinacion;
                                } else {
                                    strLinea = determinacion.substring(0, CaracLinea);
                                    determinacion = determinacion.substring(CaracLinea);
                                }
                                cb.showTextAligned(0, strLinea, 50, posicionY - 20 - x, 0);
                                x = x + 10;
                            }
                            posicionY = posicionY - x;
                        } else {
                            cb.showTextAligned(0, determinacion, 50, posicionY - 20 - x, 0);
                        }
                    }
                    
                    x = x + 15;

                    // si no caben mas elementos en la pagina, el resto va a una segunda
                    if (x >= 525) {
                        posArray = i+1;
                        pagina = 2;
                        i = arrayListaElementosPrescripcion.size();
                    }
                }
                // Moves posicionY below the last item drawn so the next section starts under the
                // list.
                posicionY = posicionY - 20 - x;
                if(pagina == 2) {
                    // The open text object is closed before newPage. The second page is then drawn
                    // from y = 800 downward through the writer's direct content for the new page.
                    cb.endText();
                    document.newPage();
                    PdfContentByte cb2 = writer.getDirectContent();

                    cb.stroke();
                    // creamos las fuentes que utilizaremos en el documento
                    BaseFont bf2 = BaseFont.createFont();
                    bf2 = BaseFont.createFont("Times-Roman", "", false);

                    cb2.beginText();
                    cb2.setFontAndSize(bf, 10);
                    x = 0;
                    for (int i=posArray;i<arrayListaElementosPrescripcion.size();i++) {
                        if (arrayListaElementosPrescripcion.get(i) != null) {
                            determinacion = (String) arrayListaElementosPrescripcion.get(i);
                        }
                        if (determinacion.length() > 0) {
                            determinacion = determinacion.replaceAll("  ", "");
                            String strLinea = "";
                            int intLinea = determinacion.length() / CaracLinea + 1;
                            if (determinacion.length() > CaracLinea) {
                                for (int s = 0; s < intLinea;++s) {
                                    if (determinacion.length() <= CaracLinea) {
                                        strLinea = determinacion;
                                    } else {
                                        strLinea = determinacion.substring(0, CaracLinea);
                                        determinacion = determinacion.substring(CaracLinea);
                                    }
                                    cb2.showTextAligned(0, strLinea, 50, 800 - x, 0);
                                    x = x + 10;
                                }
                                posicionY = posicionY - x;
                            } else {
                                cb2.showTextAligned(0, determinacion, 50, 800 - x, 0);
                            }
                        }
                        x = x + 15;
                    }
                    posicionY = 800 - x;

                    cb2.endText();
                }
            }
            if(pagina == 2) {
                // The text object was closed for the page break, so it is reopened here to keep
                // the later showTextAligned calls and the final endText paired.
                cb.beginText();
            }
            if (tipoDoc == OPC_PAC_VOLANTE_INGRESO) {
                String strInformeCabecera = "Detalles del ingreso";
                PersistenciaTtactmed perta = new PersistenciaTtactmed();
                // motivo_ingreso and acto_medico are required numeric parameters; a missing or
                // non-numeric value throws and ends in the outer catch. The act name is looked up
                // for the doctor's especialidad.
                String detalle = "Motivo: " + perta.obtenerDescripcionMotivoIngreso(Integer.parseInt(request.getParameter("motivo_ingreso"))) + ", acto a realizar: " + perta.obtenerNombreActo(Integer.parseInt(request.getParameter("acto_medico")), ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad());
                bf = BaseFont.createFont("Times-Bold", "", false);
                cb.setFontAndSize(bf, 12);
                cb.showTextAligned(0, strInformeCabecera, 50, posicionY - 20, 0);
                bf = BaseFont.createFont("Times-Roman", "", false);
                cb.setFontAndSize(bf, 10);
                ls.drawLine(cb, 50, 540, posicionY - 25);
                // Posicion despues de determinaciones para observaciones
                posicionY = posicionY - 40;
                x = 0;

                int CaracLinea = 86;
                if (strInforme != null && strInforme.length() > 0) {
                    String strLinea = "";
                    int intLinea = strInforme.length() / CaracLinea + 1;
                    if (strInforme.length() > CaracLinea) {
                        for (int i = 0; i < intLinea; ++i) {
                            if (strInforme.length() <= CaracLinea) {
                                strLinea = strInforme;
                            } else {
                                strLinea = strInforme.substring(0, CaracLinea);
                                strInforme = strInforme.substring(CaracLinea);
                            }
                            cb.showTextAligned(0, strLinea, 50, posicionY - x, 0);
                            x = x + 10;
                        }
                    posicionY = posicionY - x;
                    } else {
                        cb.showTextAligned(0, strInforme, 50, posicionY, 0);
                    }

                }
                strTexto = "Informe médico";
                bf = BaseFont.createFont("Times-Bold", "", false);
                cb.setFontAndSize(bf, 12);
                cb.showTextAligned(0, strTexto, 50, posicionY - 20, 0);
                bf = BaseFont.createFont("Times-Roman", "", false);
                cb.setFontAndSize(bf, 10);
                ls.drawLine(cb, 50, 540, posicionY - 55);
                if (strInforme != null && strInforme.length() > 0) {
                    cb.showTextAligned(0, strInforme, 50, posicionY - 40, 0);
                }
            } else {
                // Facturación (13) gets no report section here, and recetas (19) gets its own
                // Informe/Posología section below.
                if (tipoDoc != OPC_PAC_PRESCRIPCION_FACTURACION && tipoDoc != OPC_PAC_PRESCRIPCION_RECETAS) {
                    bf = BaseFont.createFont("Times-Bold", "", false);
                    cb.setFontAndSize(bf, 12);
                    strTexto = "Informe médico";
                    cb.showTextAligned(0, strTexto, 50, posicionY - 20, 0);
                    bf = BaseFont.createFont("Times-Roman", "", false);
                    cb.setFontAndSize(bf, 10);
                    ls.drawLine(cb, 50, 540, posicionY - 25);
                    x = 0;
                    int CaracLinea = 86;
                    if (strInforme != null && strInforme.length() > 0) {
                        posicionY = posicionY - 40;
                        String strLinea = "";
                        int intLinea = strInforme.length() / CaracLinea + 1;
                        if (strInforme.length() > CaracLinea) {
                            for (int i = 0; i < intLinea; ++i) {
                                if (strInforme.length() <= CaracLinea) {
                                    strLinea = strInforme;
                                } else {
                                    strLinea = strInforme.substring(0, CaracLinea);
                                    strInforme = strInforme.substring(CaracLinea);
                                }
                                cb.showTextAligned(0, strLinea, 50, posicionY - x, 0);
                                x = x + 10;
                            }
                        } else {
                            cb.showTextAligned(0, strInforme, 50, posicionY, 0);
                        }

                    }
                }
            }

            if (tipoDoc == OPC_PAC_PRESCRIPCION_RECETAS) {
                // Añadimos la cabecera del informe/posologia
                bf = BaseFont.createFont("Times-Bold", "", false);
                cb.setFontAndSize(bf, 12);
                strTexto = "Informe/Posología";
                bf = BaseFont.createFont("Times-Roman", "", false);
                cb.setFontAndSize(bf, 10);
                cb.showTextAligned(0, strTexto, 50, posicionY - 20, 0);
                ls.drawLine(cb, 50, 540, posicionY - 25);
                x = 0;
                int CaracLinea = 86;
                if (strInforme != null && strInforme.length() > 0) {
                    posicionY = posicionY - 40;
                    String strLinea = "";
                    int intLinea = strInforme.length() / CaracLinea + 1;
                    if (strInforme.length() > CaracLinea) {
                        for (int i = 0; i < intLinea; ++i) {
                            if (strInforme.length() <= CaracLinea) {
                                strLinea = strInforme;
                            } else {
                                strLinea = strInforme.substring(0, CaracLinea);
                                strInforme = strInforme.substring(CaracLinea);
                            }
                            cb.showTextAligned(0, strLinea, 50, posicionY - x, 0);
                            x = x + 10;
                        }
                    } else {
                        cb.showTextAligned(0, strInforme, 50, posicionY, 0);
                    }

                }
            }

            cb.endText();

            document.close();
        } catch (Exception ex) {
            System.out.println("Excepcion" + ex);
            LogIxsano.logger.log(NivelLog.ERROR, "Excepcion al generarPDF: " + ex.toString());
        }
    }


	/*
	 * Ejecuta la acción del gestor de pacientes que corresponde a la opción recibida.
	 */
	private void evaluarOpcion(
			String sOpcion,
			HttpServletRequest request,
			HttpServletResponse response,
			HttpSession sesion)
					throws IOException {
		int nOpcion=0;

		try {
			nOpcion = Integer.parseInt(sOpcion);
		} catch (NumberFormatException e) {
			LogIxsano.logger.log(NivelLog.INFO, "Excepción: " + e);
		}

		switch(nOpcion) {
		/*
		 * Limpiar el paciente de la sesión
		 */
		case OPC_PAC_GESTOR:
			sesion.setAttribute("PACIENTE",null);
			LogIxsano.logger.log(NivelLog.DEBUG, "Limpiamos el paciente: " + sesion.getAttribute("PACIENTE"));
			response.sendRedirect("../jsp/pac/gestor.jsp");
			break;
			/*
			 * Facturación
			 */
		case OPC_PAC_FACTURACION:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Facturación' seleccionada");
			response.sendRedirect("../jsp/pac/facturacion.jsp?x=0&pagina=1");
			break;
			/*
			 * Autorización
			 */
		case OPC_PAC_AUTORIZACION:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Autorizacion' seleccionada");
			response.sendRedirect("../jsp/pac/autorizacion.jsp?x=3");
			break;
			/*
			 * Analítica
			 */
		case OPC_PAC_ANALITICA:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Analítica' seleccionada");
			response.sendRedirect("../jsp/pac/analitica.jsp?x=4");
			break;
			/*
			 * Diagnóstico
			 */
		case OPC_PAC_DIAGNOSTICO:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Diagnostico' seleccionada");
			response.sendRedirect("../jsp/pac/diagnostico.jsp?x=5");
			break;
			/*
			 * Otras especialidades
			 */
		case OPC_PAC_ESPECIALIDADES:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Otras Especialidades' seleccionada");
			response.sendRedirect("../jsp/pac/especialidades.jsp?x=6");
			break;
			/*
			 * Recetas
			 */
		case OPC_PAC_RECETAS:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Recetas' seleccionada");
			response.sendRedirect("../jsp/pac/recetas.jsp?x=7");
			break;
			/*
			 * Historia de pacientes
			 */
		case OPC_PAC_HISTORIA:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Historia de Pacientes' seleccionada");
			response.sendRedirect("../jsp/pac/historia.jsp?x=8");
			break;
			/*
			 * Analista
			 */
		case OPC_PAC_ANALISTA:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Analista' seleccionada");
			response.sendRedirect("../jsp/pac/analista.jsp?x=10");
			break;
			/*
			 * OPC_PAC_PASO_TARJETA
			 */
		case OPC_PAC_PASO_TARJETA:
			try {
				if (sesion.getAttribute("PACIENTE") != null) {
					sesion.removeAttribute("PACIENTE");
				}
				LogIxsano.logger.log(NivelLog.DEBUG, "Paso de Tarjeta del Paciente");
				validarTarjeta(request,response,sesion);
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PASO_TARJETA: " + ex.getMensaje());
				if (ex.getMensaje() != null)
					sesion.setAttribute("ERROR", ex.getMensaje());
				else
					sesion.setAttribute("ERROR", "Tarjeta inválida");
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PASO_TARJETA: " + ex);
				sesion.setAttribute("ERROR", "Tarjeta inválida");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_ACTUALIZAR_HISTORIA_PACIENTE
			 */
		case OPC_PAC_ACTUALIZAR_HISTORIA_PACIENTE:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se actualiza el historial del paciente");
				actualizarHistoriaPaciente(request,response,sesion);
				response.sendRedirect("../jsp/pac/historia.jsp?x="+request.getParameter("x")+"&pagina=1");
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano - OPC_PAC_ACTUALIZAR_HISTORIA_PACIENTE: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la actualizacion del historial del paciente." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_ACTUALIZAR_HISTORIA_PACIENTE: " + ex);
				sesion.setAttribute("ERROR", "Error en la actualizacion del historial del paciente.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_ESPECIALIDADES
			 */
		case OPC_PAC_PRESCRIPCION_ESPECIALIDADES:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se graba la prescripcion de otras especialidades");
				prescripcionEspecialidades(request,response,sesion);
				generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_ESPECIALIDADES);

				// Encriptamos el número de autorizacion
				String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
				DES encrypter = new DES(strMedico);
				String auto = (String) request.getAttribute("autorizacion");
				String autoEncriptada = encrypter.encrypt(auto);
				request.setAttribute("autorizacion", autoEncriptada);
				request.getRequestDispatcher("/jsp/pac/peticiones.jsp").forward(request, response);

			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_ESPECIALIDADES: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la prescripción de otras especialidades." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PRESCRIPCION_ESPECIALIDADES: " + ex);
				sesion.setAttribute("ERROR", "Error en la prescripción de otras especialidades.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_DIAGNOSTICO
			 */
		case OPC_PAC_PRESCRIPCION_DIAGNOSTICO:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se graba la prescripcion de los radiodiagnosticos");
				boolean justificacionNiveles = false;
				prescripcionDiagnosticos(request,response,sesion,justificacionNiveles);
				generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_DIAGNOSTICO);

				// Encriptamos el número de autorizacion
				String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
				DES encrypter = new DES(strMedico);
				String auto = (String) request.getAttribute("autorizacion");
				String autoEncriptada = encrypter.encrypt(auto);
				request.setAttribute("autorizacion", autoEncriptada);

				request.getRequestDispatcher("/jsp/pac/diagnostico.jsp").forward(request, response);
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_DIAGNOSTICO: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la prescripción de los radiodiagnosticos." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PRESCRIPCION_DIAGNOSTICO: " + ex);
				sesion.setAttribute("ERROR", "Error en la prescripción de los radiodiagnosticos.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_FACTURACION
			 */
		case OPC_PAC_PRESCRIPCION_FACTURACION:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se efectua la facturacion de actos medicos prescribibles");
				if (facturacionActosPrescribibles(request, response, sesion)) {
					generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_FACTURACION);

					// Encriptamos el número de médico y póliza para guardar el resultado en la sesión
					String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
					DES encrypter = new DES(strMedico);
					String facturacionEncriptada = encrypter.encrypt(
							((Usuario)sesion.getAttribute("USUARIO")).getMedico() + "_"
							+ ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza());

					sesion.setAttribute("ENC", facturacionEncriptada);
					request.getRequestDispatcher("/jsp/pac/facturacion.jsp").forward(request, response);
				} else {
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_FACTURACION: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PRESCRIPCION_FACTURACION: " + ex);
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_ANALITICA
			 */
		case OPC_PAC_PRESCRIPCION_ANALITICA:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se graba la prescripcion de la analitica. Para el paciente:" +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadIMQ() + " - " +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo() + " - " +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + " - " +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario());

				LogIxsano.logger.log(NivelLog.DEBUG, "Se van a insertar los siguientes codigos de analitica: " +
						request.getParameter("listaCodigoElementosPrescripcion"));

				if (prescripcionAnaliticas(request,response,sesion)) {
					generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_ANALITICA);

					// Encriptamos el número de autorizacion
					String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
					DES encrypter = new DES(strMedico);
					String auto = (String) request.getAttribute("autorizacion");
					String autoEncriptada = encrypter.encrypt(auto);
					request.setAttribute("autorizacion", autoEncriptada);

					request.getRequestDispatcher("../jsp/pac/analitica.jsp?x=4&pagina=1").forward(request, response);
				} else {
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_ANALITICA ");
					sesion.setAttribute("ERROR", "Error en la prescripción de la analitica.");
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_ANALITICA: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la prescripción de la analitica." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PRESCRIPCION_ANALITICA: " + ex);
				ex.printStackTrace();
				sesion.setAttribute("ERROR", "Error en la prescripción de la analitica.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PETICION_AUTORIZACION
			 */
		case OPC_PAC_PETICION_AUTORIZACION:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se graba la peticion de autorizacion");
				peticionAutorizacion(request,response,sesion);
				generarPDF(request, response, sesion, OPC_PAC_PETICION_AUTORIZACION);

				// Encriptamos el número de autorizacion
				String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
				DES encrypter = new DES(strMedico);
				String auto = (String) request.getAttribute("autorizacion");
				String autoEncriptada = encrypter.encrypt(auto);
				request.setAttribute("autorizacion", autoEncriptada);
				request.getRequestDispatcher("/jsp/pac/autorizaciones.jsp").forward(request, response);
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PETICION_AUTORIZACION: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la peticion de autorizacion." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PETICION_AUTORIZACION: " + ex);
				sesion.setAttribute("ERROR", "Error en la peticion de autorizacion.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_FIRMA_BENEFICIARIO
			 */
		case OPC_PAC_FIRMA_BENEFICIARIO:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "El beneficiario firma la solicitud de autorización");
				PersistenciaPaciente per = new PersistenciaPaciente();
				per.firmarAutorizacion(((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta(), ((Usuario)sesion.getAttribute(
						"USUARIO")).getMedico());

				if(((String)sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA))
					response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
				else if (((String)sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
					response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
				} else
					response.sendRedirect("../jsp/pac/facturacion.jsp?x=0&pagina=1");
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_FIRMA_BENEFICIARIO: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la firma de autorización del beneficiario" + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_FIRMA_BENEFICIARIO: " + ex);
				sesion.setAttribute("ERROR", "Error en la firma de autorización del beneficiario");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_ANALISTA_ACEPTAR_ANALISIS
			 */
		case OPC_PAC_ANALISTA_ACEPTAR_ANALISIS:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se acepta el analisis prescrito");
				int resp = aceptarAnalisisPrescrito(request,response,sesion);
				response.sendRedirect("../jsp/pac/analista.jsp?x=10&respuesta="+resp);
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_ANALISTA_ACEPTAR_ANALISIS: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error al aceptar el analisis prescrito." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_ANALISTA_ACEPTAR_ANALISIS: " + ex);
				sesion.setAttribute("ERROR", "Error al aceptar el analisis prescrito.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_REGISTRAR_LOG_ANALISIS
			 */
		case OPC_PAC_REGISTRAR_LOG_ANALISIS:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG,"Se graba en la tabla TAREGLOG el movimiento realizado por el usuario. Visualizar un analisis.");
				String strAutorizacion = String.valueOf(Long.parseLong(request.getParameter("autorizacion").trim()));
				int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
				Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();

				StringBuffer strSql = new StringBuffer();
				strSql.append("SELECT TARESANA.FECHA, ttclient.NOMBRE, ttclient.APELLIDOS, TARESANA.AUTORIZACION");
				strSql.append(" FROM TARESANA, ttbenefi, ttclient");
				strSql.append(" WHERE TARESANA.PRESCRIPTOR="); strSql.append(intMedico);
				strSql.append(" AND TARESANA.AUTORIZACION=");  strSql.append(strAutorizacion);
				strSql.append(" AND TARESANA.COLEC=TABENEFI.COLEC");
				strSql.append(" AND TARESANA.POLIZA=TABENEFI.POLIZA");
				strSql.append(" AND TARESANA.ORDEN=TABENEFI.ORDEN");
				strSql.append(" AND ttbenefi.cliente=TTCLIENT.CLIENTE");
				strSql.append(" and ttbenefi.fecha_baja is null");
				strSql.append(" ORDER BY TARESANA.FECHA DESC");

				PersistenciaTareglog perTareglog = new PersistenciaTareglog();
				int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);

				perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso,
						Calendar.getInstance(), (intUltimoValorCorrelativo + 1),
						"TARESANA", strSql.toString(), "");

				response.sendRedirect("../resultados/"+ strAutorizacion +".txt");

			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_REGISTRAR_LOG_ANALISIS: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error al actualizar la tabla TAREGLOG." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_REGISTRAR_LOG_ANALISIS: " + ex);
				sesion.setAttribute("ERROR", "Error al actualizar la tabla TAREGLOG.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_RECETAS
			 */
		case OPC_PAC_PRESCRIPCION_RECETAS:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Prescripción de receta");
				generarPDFRecetas(request, response, sesion, OPC_PAC_PRESCRIPCION_RECETAS);

				// Encriptamos el número médico para guardarlo en la sesión
				String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
				DES encrypter = new DES(strMedico);
				String recetaEncriptada = encrypter.encrypt(strMedico);
				sesion.setAttribute("receta", recetaEncriptada);

				response.sendRedirect("../jsp/pac/recetas.jsp?x=8&pagina=1&imp=1");
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_RECETAS: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la prescripción de la analitica." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PRESCRIPCION_RECETAS: " + ex);
				sesion.setAttribute("ERROR", "Error en la prescripción de la analitica.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_MED_DETALLE_PACIENTE
			 */
		case OPC_MED_DETALLE_PACIENTE:
			try{
				LogIxsano.logger.log(NivelLog.DEBUG, "Detalle paciente OPC_MED_DETALLE_PACIENTE");
				LogIxsano.logger.log(NivelLog.DEBUG, "Llamamos al generarPDFDetalle");
				generarPDFDetalleFechas(request, response, sesion);
				LogIxsano.logger.log(NivelLog.DEBUG, "Hemos llamado a generarPDFDetalle");

				String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
				DES encrypter = new DES(strMedico);
				String detalleEncriptado = encrypter.encrypt(strMedico);
				sesion.setAttribute("ENC", detalleEncriptado);

				response.sendRedirect("../jsp/med/detallePacientes.jsp?x=6&pagina=1&imp=1");

			}catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_MED_DETALLE_PACIENTE: " + ex);
				sesion.setAttribute("ERROR", "Error al actualizar la tabla TAREGLOG.");
				response.sendRedirect("../jsp/error.jsp");
			} catch (ExcepcionIxsano e) {
				e.printStackTrace();
			}
			break;
			/*
			 * OPC_PAC_FACTURACION_REHABPOD
			 */
		case OPC_PAC_FACTURACION_REHABPOD:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se efectua la facturacion de actos medicos rehabilitacion / podología: " + request);
				if (facturacionSesionRehabPod(request, response, sesion)) {
					request.getRequestDispatcher("/jsp/pac/facturacion_rehabpod.jsp").forward(request, response);
				} else {
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_FACTURACION_REHABPOD: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_FACTURACION_REHABPOD: " + ex);
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;

			/*
			 * OPC_PAC_LEER_NUMERO_TARJETA_ATS
			 */
		case OPC_PAC_LEER_NUMERO_TARJETA_ATS:
			try {
				if (sesion.getAttribute("PACIENTE") != null) {
					sesion.removeAttribute("PACIENTE");
				}
				LogIxsano.logger.log(NivelLog.DEBUG, "Leer el número de la tarjeta del paciente. Para ATS: " +
						sesion.getAttribute("PERFIL"));
				validarTarjeta(request,response,sesion);
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - : OPC_PAC_LEER_NUMERO_TARJETA_ATS" + ex.getMensaje());
				sesion.setAttribute("ERROR", "Tarjeta inválida");
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_LEER_NUMERO_TARJETA_ATS: " + ex);
				sesion.setAttribute("ERROR", "Tarjeta inválida");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;

			/*
			 * OPC_PAC_FACTURACION_CHIPCARD
			 */
		case OPC_PAC_FACTURACION_CHIPCARD:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se efectua la facturacion de actos medicos para asegurados desplazados");
				facturacionChipcard(request, response, sesion);
				request.getRequestDispatcher("/jsp/pac/facturacion_chipcard.jsp").forward(request, response);

			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_FACTURACION_CHIPCARD: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_FACTURACION_CHIPCARD: " + ex);
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;

			/*
			 * Volante de ingreso
			 */
		case OPC_PAC_VOLANTE_INGRESO:
			LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a insertar la autorización de ingreso: " + request.getParameterNames().toString());
			try {
				if (insertarVolanteIngreso(request, response, sesion)) {
					generarPDF(request, response, sesion, OPC_PAC_VOLANTE_INGRESO);

					request.getRequestDispatcher("/jsp/pac/volante_medico.jsp?x=12&imp=1").forward(request, response);
				} else {
					sesion.setAttribute("ERROR", "Error en la generacion del volante de ingreso. ");
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano e) {
				sesion.setAttribute("ERROR", "Error en la generacion del volante de ingreso. " + e.toString());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				sesion.setAttribute("ERROR", "Error en la generacion del volante de ingreso. " + ex.toString());
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * Impresión del volante de ingreso
			 */
		case OPC_PAC_IMPRIMIR_VOLANTE_INGRESO:
			try {
				generarPDF(request, response, sesion, OPC_PAC_VOLANTE_INGRESO);
				response.sendRedirect("../jsp/med/historico_volantes.jsp?x=14&imp=1");
			} catch (ExcepcionIxsano e) {
				sesion.setAttribute("ERROR", "Error en la impresion del volante de ingreso. " + e.toString());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				sesion.setAttribute("ERROR", "Error en la impresion del volante de ingreso. " + ex.toString());
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * Borrado (marcado como erróneo) del volante de ingreso
			 */
		case OPC_PAC_BORRAR_VOLANTE_INGRESO:
			LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a -borrar- el volante de ingreso: " + request.getParameter("pk"));
			try {
				PersistenciaTavolin perta = new PersistenciaTavolin();
				if (perta.marcar_volante_erroneo(Integer.parseInt(request.getParameter("pk")))) {
					response.sendRedirect("../jsp/med/historico_volantes.jsp?x=14");
				} else {
					sesion.setAttribute("ERROR", "Error en el -borrado- del volante de ingreso. " + request.getParameter("pk"));
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (Exception ex) {
				sesion.setAttribute("ERROR", "Error en el -borrado- del volante de ingreso. " + ex.toString());
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_ATS
			 */
		case OPC_PAC_PRESCRIPCION_ATS:
			LogIxsano.logger.log(NivelLog.INFO,"Vamos a grabar la prescripcion del medico para el ATS en taconaut");

			try {
				// Insertar la prescripción para el ATS
				if (insertarPrescripcionAutorizacion(request, response, sesion)) {

					generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_ATS);

					// Encriptamos el número de autorizacion
					String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
					DES encrypter = new DES(strMedico);
					String auto = "" +request.getAttribute("autorizacion");
					String autoEncriptada = encrypter.encrypt(auto);
					request.setAttribute("autorizacion", autoEncriptada);

					LogIxsano.logger.log(NivelLog.INFO, strMedico + " - Se insertó correctamente la prescripcion del ATS ");
					sesion.setAttribute("DEBUG", strMedico + " - Autorizaci&oacute;n insertada correctamente");
					request.getRequestDispatcher("/jsp/pac/ats.jsp?x=13&imp=1&pagina=1").forward(request, response);

				} else {
					LogIxsano.logger.log(NivelLog.ERROR, "Error en la opcion - OPC_PAC_PRESCRIPCION_ATS ");
					sesion.setAttribute("ERROR", "Error en la prescripcion para los ATS");
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano e) {
				LogIxsano.logger.log(NivelLog.ERROR, "Error en la opcion - OPC_PAC_PRESCRIPCION_ATS - Excepcion ixsano: " + e.toString());
				sesion.setAttribute("ERROR", "Error en la prescripcion para los ATS");
				response.sendRedirect("../jsp/error.jsp");
			} catch (ServletException e) {
				LogIxsano.logger.log(NivelLog.ERROR, "Error en la opcion - OPC_PAC_PRESCRIPCION_ATS - ServletException: " + e.toString());
				sesion.setAttribute("ERROR", "Error en la prescripcion para los ATS");
				response.sendRedirect("../jsp/error.jsp");
			}
			LogIxsano.logger.log(NivelLog.INFO, "Fin OPC_PAC_PRESCRIPCION_ATS");
			break;

			/*
			 * Facturación de odontología
			 */
		case OPC_PAC_FACTURACION_ODON:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Facturación' seleccionada");
			response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
			break;
			/*
			 * OPC_PAC_PRESCRIPCION_FACTURACION_ODON
			 */
		case OPC_PAC_PRESCRIPCION_FACTURACION_ODON:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se efectua la facturacion de actos medicos prescribibles de odontologia");
				if (facturacionActosPrescribibles(request,response,sesion)) {
					facturacionActosPrescribiblesEstomatologia(request,response,sesion);
					generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_FACTURACION);

					// Encriptamos el número de médico y póliza para guardar el resultado en la sesión
					String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
					DES encrypter = new DES(strMedico);
					String facturacionEncriptada = encrypter.encrypt(
							((Usuario)sesion.getAttribute("USUARIO")).getMedico() + "_"
							+ ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza());

					sesion.setAttribute("ENC", facturacionEncriptada);

					request.getRequestDispatcher("/jsp/pac/facturacion_odon.jsp").forward(request, response);
				} else {
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_FACTURACION_ODON: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles de odontologia." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_FACTURACION_ODON: " + ex);
				sesion.setAttribute("ERROR", "Error en la facturacion de actos medicos prescribibles de odontologia.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;
			/*
			 * Estomatología
			 */
		case OPC_PAC_FACTURACION_ESTOMATOLOGIA:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Facturación' seleccionada");
			response.sendRedirect("../jsp/pac/estomatologia.jsp?x=2&pagina=1");
			break;

			/*
			 * OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA
			 */
		case OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se graba la prescripcion de la anatomia patologica. Para el paciente:" +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadIMQ() + " - " +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo() + " - " +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + " - " +
						((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario());

				LogIxsano.logger.log(NivelLog.DEBUG, "Se van a insertar los siguientes codigos de anatomia patologica: " +
						request.getParameter("listaCodigoElementosPrescripcion"));

				if (prescripcionAnaliticas(request,response,sesion)) {
					generarPDF(request, response, sesion, OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA);

					// Encriptamos el número de autorizacion
					String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
					DES encrypter = new DES(strMedico);
					String auto = "" + request.getAttribute("autorizacion");
					String autoEncriptada = encrypter.encrypt(auto);
					request.setAttribute("autorizacion", autoEncriptada);

					request.getRequestDispatcher("../jsp/pac/anatomia.jsp?x=6&pagina=1").forward(request, response);
				} else {
					LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA ");
					sesion.setAttribute("ERROR", "Error en la prescripción de anatomia patologica.");
					response.sendRedirect("../jsp/error.jsp");
				}
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error en la prescripción de anatomia patologica." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA: " + ex);
				ex.printStackTrace();
				sesion.setAttribute("ERROR", "Error en la prescripción de anatomia patologica.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;

			/*
			 * Abrir un documento PDF
			 */
		case OPC_PAC_VER_PDF:

			String nombrePDF = "";
			// Desencriptamos el nombre del PDF generado
			String strMedico = "" + ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			DES encrypter = new DES(strMedico);

			nombrePDF = request.getParameter("nombrePDF");
			// El '+' del texto cifrado llega como espacio en el parámetro
			if(nombrePDF.contains(" "))
				nombrePDF = nombrePDF.replaceAll(" ", "+");
			nombrePDF = encrypter.decrypt(nombrePDF);

			nombrePDF = nombrePDF + ".pdf";
			int tipo = 0;
			tipo = Integer.parseInt(request.getParameter("tipo"));

			// El tipo de documento decide la carpeta del PDF
			String rutaPDF = "";
			switch (tipo) {
			case 1:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_resultados_analiticas + nombrePDF;
				break;
			case 2:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_resultados_anatomia + nombrePDF;
				break;
			case 3:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_informes_rx + nombrePDF;
				break;
			case 4:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_analiticas + nombrePDF;
				break;
			case 5:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_analiticas_capturadas + nombrePDF;
				break;
			case 6:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_ap + nombrePDF;
				break;
			case 7:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_ats + nombrePDF;
				break;
			case 8:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_autorizaciones + nombrePDF;
				break;
			case 9:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_detalle_pacientes + nombrePDF;
				break;
			case 10:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_especialidades + nombrePDF;
				break;
			case 11:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_facturas + nombrePDF;
				break;
			case 12:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_ingresos + nombrePDF;
				break;
			case 13:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_recetas + nombrePDF;
				break;
			case 14:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_rx + nombrePDF;
				break;
			case 15:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones + nombrePDF;
				break;
			case 16:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_resultados + nombrePDF;
				break;
			case 17:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_liquidaciones + nombrePDF;
				break;
			case 18:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_peticiones_rx_capturados + nombrePDF;
				break;
			case 19:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_irpf + nombrePDF;
				break;
			case 20:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_franquicias + nombrePDF;
				break;
			case 21:
				rutaPDF = ParametrosConfiguracion.ruta_pdf_resultados_anatomia_CSM + nombrePDF;
				break;

			default:
				break;
			}

			File file = new File(rutaPDF);

			response.setHeader("Content-Type", getServletContext().getMimeType(file.getName()));
			response.setHeader("Content-Length", String.valueOf(file.length()));
			response.setHeader("Content-Disposition", "inline; filename=\"" + nombrePDF + "\"");
			Files.copy(file.toPath(), response.getOutputStream());

			break;

			/*
			 * Radiólogo
			 */
		case OPC_PAC_RADIOLOGO:
			LogIxsano.logger.log(NivelLog.DEBUG, "Opción 'Radiologo' seleccionada");
			response.sendRedirect("../jsp/pac/radiologo.jsp?x=11");
			break;

			/*
			 * OPC_PAC_ANALISTA_ACEPTAR_RADIODIAGNOSTICO
			 */
		case OPC_PAC_ANALISTA_ACEPTAR_RADIODIAGNOSTICO:
			try {
				LogIxsano.logger.log(NivelLog.DEBUG, "Se acepta el radiodiagnóstico prescrito");
				int resp = aceptarAnalisisPrescrito(request,response,sesion);
				response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&respuesta="+resp);
			} catch (ExcepcionIxsano ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion Ixsano - OPC_PAC_ANALISTA_ACEPTAR_RADIODIAGNOSTICO: " + ex.getMensaje());
				sesion.setAttribute("ERROR", "Error al aceptar el radiodiagnóstico prescrito." + ex.getMensaje());
				response.sendRedirect("../jsp/error.jsp");
			} catch (Exception ex) {
				LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - OPC_PAC_ANALISTA_ACEPTAR_RADIODIAGNOSTICO: " + ex);
				sesion.setAttribute("ERROR", "Error al aceptar el radiodiagnóstico prescrito.");
				response.sendRedirect("../jsp/error.jsp");
			}
			break;

			/*
			 * Opción desconocida
			 */
		default:
			response.sendRedirect("../jsp/pac/gestor.jsp");
		}
	}



    /*
     * Factura en tamovext un acto de chipcard
     */
    private void facturacionChipcard(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano {
        int contrato = 0;
        Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

        // Variables comunes a los dos metodos
        int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
        Timestamp tsFechaUltimoAcceso = ((Usuario) sesion.getAttribute("USUARIO")).getFechaUltAcceso();
        PersistenciaTareglog perTareglog = new PersistenciaTareglog();
        int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);
        int intEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad();
        PersistenciaTamovext perTamovext = new PersistenciaTamovext();
        String strCodigoActos = request.getParameter("listaCodigoElementosPrescripcion");
        String limpio = strCodigoActos.replaceAll("Â", "");
        strCodigoActos = limpio;
        StringTokenizer st = new StringTokenizer(limpio, "¬");

        Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
        PersistenciaTtactmed perttactmed = new PersistenciaTtactmed();
        int intTarifa = ((Usuario) sesion.getAttribute("USUARIO")).getTarifa();
        ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);

        Tamensaje tamensaje = new Tamensaje();
        PersistenciaTamensaje pertamensaje = new PersistenciaTamensaje();
        tamensaje = pertamensaje.obtenerMensaje(2);
        Tarjeta tar = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta();
        contrato = tar.getContrato();
        String tarjetaDesplazado = tar.getTarjetaDesplazado();
        while (st.hasMoreTokens()) {
            LogIxsano.logger.log(NivelLog.DEBUG, "Se procesan los actos " + strCodigoActos);
            String token = st.nextToken();
            if (token.length() > 0) {
                int acto = Integer.parseInt(token);
                int actoChipcard = acto;
                // Si es la primera visita de desplazados, tenemos que saber si
                // se imputa un 1 o un 2
                PersistenciaTamovext perTamovex = new PersistenciaTamovext();
                if (perTamovex.esPrimeraVisitaDesplazado(intMedico, tarjetaDesplazado, true)) {
                    if (acto == 2 && !perTamovext.tieneConsultaChipcard(intMedico, tarjetaDesplazado)) {
                        actoChipcard = 1;
                    }
                    if (acto == 1 && perTamovext.tieneConsultaChipcard(intMedico, tarjetaDesplazado)) {
                        actoChipcard = 2;
                    }
                }
                Object[] aValores = new Object[15];

                aValores[0] = intMedico;
                aValores[1] = intEspecialidad;
                aValores[2] = acto;
                aValores[3] = tar.getColectivo();
                aValores[4] = (double) tar.getPoliza();
                aValores[5] = tar.getBeneficiario();
                LogIxsano.logger.log(NivelLog.DEBUG, "El paciente en sesion tiene, contrato = " + tar.getContrato() + ", colectivo = "
                        + tar.getColectivo() + ", poliza = " + tar.getPoliza() + ", orden = " + tar.getBeneficiario() + ", entidad= "
                        + tar.getEntidadIMQ() + ", entidadChipcard = " + tar.getEntidadChipcard());
                aValores[6] = dtFecha;
                aValores[7] = perttactmed.obtenerPrecioActoMedico(intTarifa, acto, intEspecialidad);
                aValores[8] = intMedico;
                aValores[9] = new String(tarjetaDesplazado);
                aValores[10] = intEspecialidad;
                aValores[11] = actoChipcard;// imputamos el acto de chipcard
                aValores[12] = 0;// Añadimos un campo más para el numero de
                                 // autorizacion chipcard
                aValores[13] = tar.getEntidadIMQ();
                aValores[14] = 0;
                String entidadChipcard = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard();
                int entidad = 0;
                if (tar.getEntidadIMQ() == 0) {
                    // si la tarjeta no tiene una entidad asignada por IMQ le
                    // asignamos nosotros una
                    if (entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                        entidad = 3;
                    } else if (entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_chipcard_dkv) == 0) {
                        entidad = 32;
                    } else if (entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_chipcard_sanitas) == 0) {
                        entidad = 5;
                    } else if (entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_chipcard_imqbilbo) == 0) {
                        entidad = 3;
                    } else if (entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_redsa_asisa) == 0) {
                        entidad = 4;
                    }
                } else {
                    entidad = tar.getEntidadIMQ();
                }
                tar.setEntidadIMQ(entidad);
                LogIxsano.logger.log(NivelLog.DEBUG, "entidad IMQ: " + aValores[13]);
                RespuestaChipcard respuesta = new RespuestaChipcard();
                boolean respuesta_correcta = false;
                if (entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                    PersistenciaRespuestaChipcard perRes = new PersistenciaRespuestaChipcard();
                    String sMensaje = "";
                    String talon_chipcard = "";
                    Calendar fecha_hora = Calendar.getInstance();
                    Integer secuencia = perRes.obtenerSecuencia();

                    // Operaciones relativas a chipcard
                    boolean registro_peticion;
                    registro_peticion = perRes.insertar_peticiones(intMedico, intEspecialidad, actoChipcard, tar.getTarjetaDesplazado(), fecha_hora,
                            secuencia);
                    // Insertar peticion
                    if (registro_peticion) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha insertado bien la peticion de chipcard.");
                    } else {
                        LogIxsano.logger.log(NivelLog.ERROR, "No se ha insertado la peticion de chipcard");
                    }
                    Ixsano.check_card(ParametrosConfiguracion.chipcard_login, ParametrosConfiguracion.chipcard_pass,
                            Integer.parseInt(ParametrosConfiguracion.chipcard_terminal),
                            Integer.parseInt(ParametrosConfiguracion.chipcard_company), ParametrosConfiguracion.chipcard_url, tar.getPista2(),
                            ParametrosConfiguracion.chipcard_profesional, intEspecialidad, Integer.parseInt(ParametrosConfiguracion.chipcard_lista),
                            actoChipcard, secuencia);
                    int i = 0;
                    while (perRes.obtener_resultado_secuencia(secuencia) == false && i < 5)
                    {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Esperando " + i);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                        }
                        i++;
                    } // No se obtiene resultado se continua
                    if (perRes.obtener_resultado_secuencia(secuencia) == false) {
                        Ixsano.check_card(ParametrosConfiguracion.chipcard_login, ParametrosConfiguracion.chipcard_pass,
                                Integer.parseInt(ParametrosConfiguracion.chipcard_terminal),
                                Integer.parseInt(ParametrosConfiguracion.chipcard_company), ParametrosConfiguracion.chipcard_url, tar.getPista2(),
                                ParametrosConfiguracion.chipcard_profesional, intEspecialidad,
                                Integer.parseInt(ParametrosConfiguracion.chipcard_lista), actoChipcard, secuencia);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException ex) {
                        }
                    }
                    talon_chipcard = perRes.obtener_respuesta_secuencia(secuencia);
                    LogIxsano.logger.log(NivelLog.DEBUG, "\n\nIxsano.check_card devuelve: talon_chipcard --> " + talon_chipcard + "\n\n");
                    if (talon_chipcard == null) {
                        try {
                            Thread.sleep(1000);
                            talon_chipcard = perRes.obtener_respuesta_secuencia(secuencia);
                        } catch (InterruptedException ex) {
                        }
                    }
                    respuesta = perRes.parsearRespuesta(talon_chipcard);
                    sMensaje = "\n\nLa tarjeta de Adeslas Respuesta de chipcard Error? " + respuesta.get_error() + ": <br/>terminal: "
                            + respuesta.get_terminal() + "<br/>respuesta: " + respuesta.get_respuesta() + "<br/>mensaje: " + respuesta.get_mensaje()
                            + "<br/>num_aut: " + respuesta.get_talon_chipcard() + "\n\n";
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a comparar las tarjetas de desplazados de sesion y de respuesta chipcard. Respuesta: "
                            + respuesta.get_tarjeta().substring(14) + ", sesion: " + tar.getTarjetaDesplazado());
                    if (respuesta.get_tarjeta().substring(14).equals(tar.getTarjetaDesplazado())) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Las tarjetas coinciden");
                    } else {
                        LogIxsano.logger.log(NivelLog.ERROR, "Las tarjetas no coinciden");
                    }
                    // Abajo insertar en tamovex
                    respuesta_correcta = respuesta.get_respuesta().contains(ParametrosConfiguracion.chipcard_oper_auto);
                    // Fin operaciones chipcard
                }
                LogIxsano.logger.log(NivelLog.DEBUG, "LLega 1949");
                if (respuesta_correcta) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Chipcard Autoriza, vamos a insertar en tamovext");
                    aValores[12] = respuesta.get_talon_chipcard();
                } else {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Desplazado, siempre autorizamos");
                }

                if (respuesta_correcta || entidadChipcard.compareToIgnoreCase(ParametrosConfiguracion.bin_chipcard_adeslas) != 0) {
                    if (perTamovext.insertarTamovextDesplazado(aValores, conexion)) {

                        if (strCodigoActos.indexOf("¬" + ParametrosConfiguracion.codigoPrimeraVisita + "¬") != -1
                                && tar.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                            acto = ParametrosConfiguracion.codigoPrimeraVisita;
                            actualizarPrimeraVisita(intMedico, tar.getColectivo(), tar.getPoliza(), tar.getBeneficiario(), acto, conexion);
                        }
                        if (strCodigoActos.indexOf("¬" + ParametrosConfiguracion.codigoPrimeraLimpieza + "¬") != -1
                                && tar.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                            acto = ParametrosConfiguracion.codigoPrimeraLimpieza;
                            actualizarPrimeraLimpieza(intMedico, tar.getColectivo(), tar.getPoliza(), tar.getBeneficiario(), acto, conexion);
                        }
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha insertado correctamente el movimiento en tamovext.");
                        StringBuffer strSql = new StringBuffer();
                        strSql.append("INSERT INTO TAMOVEXT");
                        strSql.append(
                                " (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, TARJETA_CHIPCARD, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD, TALON_CHIPCARD, ENTIDAD, AUTORIZACION)");
                        strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                        perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMOVEXT",
                                Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);
                        sesion.setAttribute("mensaje", "<font color='blue'>Se ha facturado el acto correctamente</font>");
                    } else {
                        sesion.setAttribute("mensaje", "<font color='red'>" + tamensaje.getMensaje() + "..</font>");
                    }
                } else {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Chipcard NO Autoriza. DENEGADA");
                    int pos = respuesta.get_mensaje().indexOf(" - ");
                    pos += 2;
                    if (respuesta.get_respuesta().contains(ParametrosConfiguracion.chipcard_oper_auto)) {
                        sesion.setAttribute("mensaje", "<font color='red'>" + tamensaje.getMensaje() + " <br/><br/>"
                                + "</font>");
                    } else {
                        sesion.setAttribute("mensaje", "<font color='red'>" + tamensaje.getMensaje() + " <br/>"
                                + "<br/>Respuesta de la entidad emisora: " + respuesta.get_respuesta() + "<br/>Motivo: "
                                + respuesta.get_mensaje().substring(pos) + "</font>");
                    }
                }
            }
        }

        ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);

        ParametrosConfiguracion.dataStore.liberarConexion(conexion);
    }

    private boolean facturacionSesionRehabPod(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano {
        boolean resultado = false;
        Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
        long autorizacion = Long.valueOf(request.getParameter("autorizacion"));
        try {
            LogIxsano.logger.log(NivelLog.DEBUG, "GestorPacientes.java - facturacionSesionRehabPod - Inicio");
            PersistenciaTaconaut perTaconaut = new PersistenciaTaconaut();
            String strCodigoActos = request.getParameter("listaCodigoElementosPrescripcion");
            String limpio = strCodigoActos.replaceAll("Â", "");
            strCodigoActos = limpio;
            int intEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad();
            int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
            int intTarifa = ((Usuario) sesion.getAttribute("USUARIO")).getTarifa();
            int intEntidad = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadIMQ();
            long intColectivo = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
            double dblPoliza = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
            int intBeneficiario = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
            Timestamp tsFechaUltimoAcceso = ((Usuario) sesion.getAttribute("USUARIO")).getFechaUltAcceso();

            String tarjetaDesplazados = "";
            String tarjetaChipcard = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjetaDesplazado();
            if (tarjetaChipcard == null) {
                tarjetaChipcard = tarjetaDesplazados;
            }
            Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
            PersistenciaTamovext perTamovext = new PersistenciaTamovext();
            PersistenciaTtactmed perttactmed = new PersistenciaTtactmed();
            PersistenciaTareglog perTareglog = new PersistenciaTareglog();
            int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 2108: StrCodigoActos: " + strCodigoActos);
            limpio = strCodigoActos.replaceAll("Â", "");
            StringTokenizer st = new StringTokenizer(limpio, "¬");
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 2111: StrCodigoActosLimpio: " + limpio);

            String actos = "";

            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            boolean error = false;
            while (st.hasMoreTokens() && !error) {
                int acto = Integer.parseInt(st.nextToken());

                Object[] aValores = new Object[14];

                aValores[0] = intMedico;
                aValores[1] = intEspecialidad;
                aValores[2] = acto;
                aValores[3] = intColectivo;
                aValores[4] = dblPoliza;
                aValores[5] = intBeneficiario;
                aValores[6] = dtFecha;
                aValores[7] = perttactmed.obtenerPrecioActoMedico(intTarifa, acto, intEspecialidad);
                aValores[8] = intMedico;
                aValores[9] = intEntidad;
                aValores[10] = new String(tarjetaChipcard);
                aValores[11] = autorizacion;
                aValores[12] = intEspecialidad;
                aValores[13] = acto;

                actos += String.valueOf(acto);
                actos += ", ";

                PersistenciaTaconaut pertaconaut = new PersistenciaTaconaut();
                if (pertaconaut.PermitirImputarActo(autorizacion, intEspecialidad, acto, "")) {
                    if (perTamovext.insertarTamovext(aValores, conexion)) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha insertado correctamente el movimiento en tamovext. Rehabilitacion, autorizacion: "
                                + autorizacion);
                    }

                    StringBuffer strSql = new StringBuffer();
                    int perfilsesion = Integer.parseInt((String) sesion.getAttribute("PERFIL"));
                    strSql.append("INSERT INTO TAMOVEXT");
                    strSql.append(
                            " (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
                    strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                    perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMOVEXT",
                            Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);
                    intUltimoValorCorrelativo = intUltimoValorCorrelativo + 1;

                    if (perfilsesion == Integer.parseInt(PERFIL_ATS) && ParametrosConfiguracion.actos_ats_curas.contains(String.valueOf(acto))) {
                        if (perTaconaut.ActualizarFechaModificacion(autorizacion, acto, intEspecialidad)) {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "No restamos de taconaut por que es una cura, pero actualizamos su fecha de modificacion");
                        }
                    } else {
                        boolean restar = false;
                        if (perfilsesion == Integer.parseInt(PERFIL_ATS)) {
                            restar = perTaconaut.RestarSesion(autorizacion, acto, intEspecialidad);
                        } else {
                            restar = perTaconaut.RestarSesion(autorizacion, intMedico, acto, intEspecialidad);
                        }
                        if (restar == true) {
                            // Actualizamos taconaut
                            LogIxsano.logger.log(NivelLog.DEBUG, "Se ha restado correctamente la sesion a la autorizacion:" + autorizacion);
                        } else {
                            LogIxsano.logger.log(NivelLog.ERROR, "No se ha restado de taconaut la sesion de la autorizacion: " + autorizacion);
                            error = true;
                        }
                    }
                } else {
                    LogIxsano.logger.log(NivelLog.INFO, "Medico listillo desde 2 equipos a la vez no le dejamos cargarse otro acto");
                    throw new ExcepcionIxsano("Doble facturacion");
                }
            }

            if (!error) {
                ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
                resultado = true;
            } else {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
            }
            sesion.setAttribute("RESULTADO", "Se ha imputado correctamente el acto: " + actos.substring(0, actos.length() - 2));
        } catch (Exception ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Excepcion: " + ex + ". En la autorizacion: " + autorizacion);
            ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
            throw new ExcepcionIxsano(ex.getMessage());
        }
        LogIxsano.logger.log(NivelLog.DEBUG, "GestorPacientes.java - facturacionSesionRehabPod - Fin");
        return resultado;
    }

    /* ----------------------------------------------------------- */

    private long calcularCodigoAutorizacion(int intMedico, int intCodigo) throws ExcepcionIxsano {
        try {
            String strCodigo = Integer.toString(intCodigo);
            for (int i = strCodigo.length(); i < 5; i++) {
                strCodigo = "0" + strCodigo;
            }
            String strMedico = String.valueOf(intMedico);
            long longAutorizacion = Long.parseLong(strMedico + strCodigo) + 1L;
            LogIxsano.logger.log(NivelLog.DEBUG, "Termina CalcularCodigoAutorizacion: " + longAutorizacion);
            return longAutorizacion;
        } catch (Exception ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Excepcion - calcularCodigoAutorizacion: " + ex);
            throw new ExcepcionIxsano(ex.getMessage());
        }
    }


 private boolean facturacionActosPrescribibles(HttpServletRequest peticion,
		                                       HttpServletResponse respuesta,
		                                       HttpSession sesion) throws ExcepcionIxsano {
      StringBuffer strSql;
      
      String listaCodigos;      
      
      Object[] aValores = null;
      Object[] aCondiciones = null;
      
      boolean resultado = false;
              
      try {
      
         int intTarifa = ((Usuario) sesion.getAttribute("USUARIO")).getTarifa();
         int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
         
         long intColectivo = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
         double dblPoliza = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
         int intBeneficiario = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();

         int intEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad();
      	   int intEntidad = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadIMQ();
        
         Timestamp tsFechaUltimoAcceso = ((Usuario) sesion.getAttribute("USUARIO")).getFechaUltAcceso();
         
         Date dtFecha = new java.sql.Date(Calendar.getInstance().getTime().getTime());
                 
      	   strSql = new StringBuffer();

         StringTokenizer st;
         
         // Obteniendo la cadena de código de actos médicos a prescribir
         listaCodigos = peticion.getParameter("listaCodigoElementosPrescripcion");
         
         listaCodigos = listaCodigos.replaceAll("Â","");

         LogIxsano.logger.log(NivelLog.DEBUG,"llega 1527");

         String tarjeta_chipcard = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjetaDesplazado();
         
         if (tarjeta_chipcard==null){
        	 tarjeta_chipcard = "";
         }
         
         int actoErroneo = 0;              	  
         
         int intCodActo=0;
         
         PersistenciaTapolfac perTapolfac = new PersistenciaTapolfac();
	 	 Integer intEsPolizaIgualaMedico = perTapolfac.esPolizaIgualaMedico(intMedico, intColectivo, dblPoliza);
	 
	 			
         String perfil = (String)sesion.getAttribute("PERFIL");
         
         if 	(perfil.equalsIgnoreCase(PERFIL_ESPECIALISTA) ||
        		 perfil.equalsIgnoreCase(PERFIL_ODONTOLOGIA) ||
        		 (perfil.equalsIgnoreCase(PERFIL_CABECERA) && 
        		  intEsPolizaIgualaMedico == 0) ||
        		 perfil.equalsIgnoreCase(PERFIL_DENTISTA)) {
        	
          PersistenciaTamovext perTamovext = new PersistenciaTamovext();
          PersistenciaTtactmed perttactmed = new PersistenciaTtactmed();
          PersistenciaTamovmpo perTamovmpo = new PersistenciaTamovmpo();
          PersistenciaTareglog perTareglog = new PersistenciaTareglog();
          
          PersistenciaTaprimer perTaprimer = new PersistenciaTaprimer();
                          
          int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);            
         
          java.sql.Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();        
          
          ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
         
          boolean seguir=true;

          listaCodigos =listaCodigos.replaceAll("Â","");
          st = new StringTokenizer(listaCodigos, "¬");
          
          // Primero controlar que todos los actos que se deseen codificados
          // sean autoprescribibles.
          while(st.hasMoreTokens() && seguir) {
             intCodActo = Integer.parseInt(st.nextToken());
             	 
        	 seguir=perTaprimer.sePuedeAutoprescribible(intMedico, intEntidad, intColectivo, dblPoliza, intBeneficiario, intCodActo); 
        	 
        	 if (seguir==false) {
        		 actoErroneo = intCodActo;
        	     }
         }
          
          if (seguir) {         
              
               try {
               strSql.append("INSERT INTO TAMOVEXT");
               strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
               strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
               
               aValores = new Object[14];
               aValores[0] = intMedico;
               aValores[1] = intEspecialidad;
               aValores[3] = intColectivo;
               aValores[4] = dblPoliza;
               aValores[5] = intBeneficiario;
               aValores[6] = dtFecha;
               aValores[8] = intMedico;
               aValores[9] = intEntidad;
               
               LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 2316");
               
               aValores[10] = new String(tarjeta_chipcard);
               aValores[11] = 0;
               
               aValores[12] = intEspecialidad;
               
               
                                                  
               intCodActo=0;
                                
               st = new StringTokenizer(listaCodigos, "¬");
               
               LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 2325");
               
               while(st.hasMoreTokens()) {
                  intCodActo = Integer.parseInt(st.nextToken());
                  
                  LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 2330");
                  
                  aValores[2] = intCodActo;
                  
                  int actoChipcard = intCodActo;
                  				     			  
		  	       PersistenciaTamovext perTamovex = new PersistenciaTamovext();
		  		         	  		         	  		    	  
		          if (perTamovex.esPrimeraVisitaDesplazado(intMedico, tarjeta_chipcard, true)) {
		  		    	  	// Ajustar el acto chipcard según tenga ya consulta chipcard
		  		    	  	if (intCodActo==2 && !perTamovext.tieneConsultaChipcard(intMedico, tarjeta_chipcard)) {
		  		    	  		actoChipcard = 1;
		  		    	  	}
		  		       
		  		    	  	if (intCodActo==1 && perTamovext.tieneConsultaChipcard(intMedico, tarjeta_chipcard)) {
		  		    	  		actoChipcard = 2;
		  		    	  	}
	  		    	  }
                  
                  aValores[13] = actoChipcard;
                  
                  aValores[7] = perttactmed.obtenerPrecioActoMedico(intTarifa, intCodActo, intEspecialidad);     

                  LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 1605");

                  LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes - Obtener precio acto medico con intTarifa=" +
                                          intTarifa + ", " +
                                          "intCodActo=" + intCodActo + ", " +
                                          "intEspecialidad=" + intEspecialidad + "\n\n");
                  
                  perTamovext.insertarTamovext(aValores, conexion); 

                  strSql = new StringBuffer();
                  
                  
                  strSql.append("INSERT INTO TAMOVEXT");
                  strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
                  strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
                                    
                  perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, java.util.Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMOVEXT", 
                                          Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion); 
                  
                  intUltimoValorCorrelativo++;                  
               }
               
               strSql = new StringBuffer();
                  
               strSql.append("INSERT INTO TAMOVMPO");
               strSql.append(" (MEDICO, COLEC, POLIZA, ORDEN, FECHA, NUMERO, TEXTO)");
               strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?)");
               
               aValores = new Object[7];
               aValores[0] = intMedico;
               aValores[1] = intColectivo;
               aValores[2] = dblPoliza;
               aValores[3] = intBeneficiario;
               aValores[4] = dtFecha;
                                             
               int intUltimoValorNumero = perTamovmpo.obtenerUltimoNumero(intMedico, intColectivo, dblPoliza, intBeneficiario, dtFecha);                        
               
               st = new StringTokenizer(peticion.getParameter("listaElementosPrescripcion"), "¬");
               
               while(st.hasMoreTokens()) {
                  aValores[5] = (intUltimoValorNumero + 1);
                  aValores[6] = st.nextToken();
                  
                  intUltimoValorNumero++;
                                   
                  perTamovmpo.insertarMovimiento(strSql.toString(), aValores, conexion);                                  
                                    
                  perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, java.util.Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMOVMPO", 
                                          Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);                       
                  
                  intUltimoValorCorrelativo++;
               }
               
               if (listaCodigos.indexOf("¬" + ParametrosConfiguracion.codigoPrimeraVisita + "¬") != -1) {
                  intCodActo = ParametrosConfiguracion.codigoPrimeraVisita;
                  
                  actualizarPrimeraVisita(intMedico, intColectivo, dblPoliza, intBeneficiario, intCodActo, conexion);            
               }
               
               if (listaCodigos.indexOf("¬" + ParametrosConfiguracion.codigoPrimeraLimpieza + "¬") != -1) {
                  intCodActo = ParametrosConfiguracion.codigoPrimeraLimpieza;
                  
                  actualizarPrimeraLimpieza(intMedico, intColectivo, dblPoliza, intBeneficiario, intCodActo, conexion);
               }
                                             
               ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
               
               resultado = true;            
            }              
            catch (ExcepcionIxsano ex) {
               ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
               
               LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());
             
               throw ex;              
            }
            catch (Exception ex) {
               ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
               
               LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex.getMessage());
               
               throw new ExcepcionIxsano(ex.getMessage());
         }
            finally {
               ParametrosConfiguracion.dataStore.liberarConexion(conexion);
               
            }
         } else {
        	 LogIxsano.logger.log(NivelLog.INFO,"Se ha intentado prescribir dos veces un acto autoprescribible");
        	 if (perfil.equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
        		 sesion.setAttribute("VUELTA", "No puede imputar el acto");
        	 }
        	 sesion.setAttribute("ERROR", "No puede imputar el acto " + perttactmed.obtenerNombreActo(actoErroneo, intEspecialidad).trim() + ", por que ya se le ha imputado hoy.");
         }
      } else {
         sesion.setAttribute("ERROR", "No puede imputar el acto");
      }
                  
      }      
      catch (ExcepcionIxsano ex){
         LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());         
      }
      catch (Exception ex){
         LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex);         
      }
      
      return resultado;
   }
private boolean facturacionActosPrescribiblesEstomatologia(HttpServletRequest peticion,
            HttpServletResponse respuesta,
            HttpSession sesion) throws ExcepcionIxsano {
StringBuffer strSql;

String listaCodigos;      

Object[] aValores = null;
Object[] aCondiciones = null;

boolean resultado = false;

try {

((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getContrato();

int intTarifa = ((Usuario) sesion.getAttribute("USUARIO")).getTarifa();
int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();

long intColectivo = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
double dblPoliza = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
int intBeneficiario = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();

int intEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad();
int intEntidad = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadIMQ();

Timestamp tsFechaUltimoAcceso = ((Usuario) sesion.getAttribute("USUARIO")).getFechaUltAcceso();

Date dtFecha = new java.sql.Date(Calendar.getInstance().getTime().getTime());

strSql = new StringBuffer();

StringTokenizer st;

// Obteniendo la cadena de código de actos médicos a prescribir
listaCodigos = peticion.getParameter("listaCodigoElementosPrescripcion");

listaCodigos = listaCodigos.replaceAll("Â","");

LogIxsano.logger.log(NivelLog.DEBUG,"llega 1527");

String tarjeta_chipcard = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjetaDesplazado();

if (tarjeta_chipcard==null){
	 tarjeta_chipcard = "";
}

int actoErroneo = 0;              	  

int intCodActo=0;

PersistenciaTapolfac perTapolfac = new PersistenciaTapolfac();
		  Integer intEsPolizaIgualaMedico = perTapolfac.esPolizaIgualaMedico(intMedico, intColectivo, dblPoliza);
		  

String perfil = (String)sesion.getAttribute("PERFIL");

if 	(perfil.equalsIgnoreCase(PERFIL_ESPECIALISTA) ||
		perfil.equalsIgnoreCase(PERFIL_ODONTOLOGIA) ||
		(perfil.equalsIgnoreCase(PERFIL_CABECERA) && 
				intEsPolizaIgualaMedico == 0) ||
				perfil.equalsIgnoreCase(PERFIL_DENTISTA)) {

 PersistenciaTamovextDental perTamovextDental = new PersistenciaTamovextDental();
 PersistenciaTtactmed perttactmed = new PersistenciaTtactmed();
 PersistenciaTareglog perTareglog = new PersistenciaTareglog();

 PersistenciaTaprimer perTaprimer = new PersistenciaTaprimer();
 
int intUltimoValorNumSeq = perTamovextDental.obtenerUltimoValorNumSeq(intMedico);

 
 int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);            

 java.sql.Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();        

 ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
 
 st = new StringTokenizer(listaCodigos, "¬");

 boolean seguir=true;

while(st.hasMoreTokens() && seguir) {
         intCodActo = Integer.parseInt(st.nextToken());
    	 
    	 seguir = true; 
    	 
    	 if (seguir==false) {
    		 actoErroneo = intCodActo;
    	     }
 }
 
 if (seguir) {         
     
      try {
      strSql.append("INSERT INTO TAMOVEXT_DENTAL");
      strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, NUMSEQ, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
      strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
      
      aValores = new Object[15];
      aValores[0] = intMedico;
      aValores[1] = intEspecialidad;
      aValores[4] = intColectivo;
      aValores[5] = dblPoliza;
      aValores[6] = intBeneficiario;
      aValores[7] = dtFecha;
      aValores[9] = intMedico;
      aValores[10] = intEntidad;
      
      LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 1591");
      
      aValores[11] = new String(tarjeta_chipcard);
      aValores[12] = 0;
      
      aValores[13] = intEspecialidad;
      
      
                                         
      intCodActo=0;
                       
      st = new StringTokenizer(listaCodigos, "¬");
      
      LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 1596");
      
      while(st.hasMoreTokens()) {
         intCodActo = Integer.parseInt(st.nextToken());
         
         LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 1601");
         
         aValores[2] = intCodActo;
         
	     int actoChipcard = intCodActo;
	     
         aValores[14] = actoChipcard;
                            
         aValores[3] = (intUltimoValorNumSeq + 1);
         
         aValores[8] = perttactmed.obtenerPrecioActoMedico(intTarifa, intCodActo, intEspecialidad);     

         LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes 1605");

         LogIxsano.logger.log(NivelLog.DEBUG,"\n\nGestorPacientes - Obtener precio acto medico con intTarifa=" +
                                 intTarifa + ", " +
                                 "intCodActo=" + intCodActo + ", " +
                                 "intEspecialidad=" + intEspecialidad + "\n\n");
         
         intUltimoValorNumSeq ++;
         
         perTamovextDental.insertarTamovextDental(aValores, conexion); 

         strSql = new StringBuffer();
         
         
         strSql.append("INSERT INTO TAMOVEXT_DENTAL");
         strSql.append(" (MEDICO, ESPECIALIDAD, ACTO, NUMSEQ, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
         strSql.append(" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
         
         intUltimoValorCorrelativo++;
                           
         perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, java.util.Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "TAMOVEXT_DENTAL", 
                                 Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion); 
         
         intUltimoValorCorrelativo++;                  
      }
      
      if (listaCodigos.indexOf("¬" + ParametrosConfiguracion.codigoPrimeraVisita + "¬") != -1) {
         intCodActo = ParametrosConfiguracion.codigoPrimeraVisita;
         
         actualizarPrimeraVisita(intMedico, intColectivo, dblPoliza, intBeneficiario, intCodActo, conexion);            
      }
      
      if (listaCodigos.indexOf("¬" + ParametrosConfiguracion.codigoPrimeraLimpieza + "¬") != -1) {
         intCodActo = ParametrosConfiguracion.codigoPrimeraLimpieza;
         
         actualizarPrimeraLimpieza(intMedico, intColectivo, dblPoliza, intBeneficiario, intCodActo, conexion);
      }
                                    
      ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
      
      resultado = true;            
   }              
   catch (ExcepcionIxsano ex) {
      ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
      
      LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());
    
      throw ex;              
   }
   catch (Exception ex) {
      ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
      
      LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex.getMessage());
      
      throw new ExcepcionIxsano(ex.getMessage());
}
   finally {
      ParametrosConfiguracion.dataStore.liberarConexion(conexion);
      
   }
} else {
     LogIxsano.logger.log(NivelLog.INFO,"Se ha intentado prescribir dos veces un acto autoprescribible");
 	 if (perfil.equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
 		 sesion.setAttribute("VUELTA_DENTAL", "No puede imputar el acto");
 	 }
 	 sesion.setAttribute("ERROR", "No puede imputar el acto " + perttactmed.obtenerNombreActo(actoErroneo, intEspecialidad).trim() + ", por que ya se le ha imputado hoy.");
 }
}
    
}      
catch (ExcepcionIxsano ex){
   LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());         
}
catch (Exception ex){
   LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex);         
}

return resultado;
}

/**
 * Servlet for patient operations. It implements Constantes only to inherit its constants.
 */
	/**
	 * Se inserta un análisis prescrito.
	 * @param request
	 * @param response
	 * @param sesion
	 * @return	= 1 	cuando ha sido aceptado.
	 * 			= 2 	cuando no exita el precio para ese médico/acto.
	 * @throws ExcepcionIxsano
	 */
	private int aceptarAnalisisPrescrito (HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano
	{
		Object[] aValores = null;
		Object[] aCondiciones = null;
	
		try
		{
			PersistenciaTamovext perTamovext = new PersistenciaTamovext();
			PersistenciaTaresana perTaresana = new PersistenciaTaresana();
			PersistenciaTtactmed perttactmed = new PersistenciaTtactmed();
			PersistenciaTapresca pertapresca_ixsano = new PersistenciaTapresca();
			PersistenciaTamedico perTamedico = new PersistenciaTamedico();
			PersistenciaTareglog perTareglog = new PersistenciaTareglog();
			PersistenciaTapecap perTapecap = new PersistenciaTapecap();
			PersistenciaTabenefi perTaben = new PersistenciaTabenefi();
			
			///
			// datos para la tabla TAMOVEXT
			///
			
			int intTarifa = ((Usuario)sesion.getAttribute("USUARIO")).getTarifa();
			// Needs the "USUARIO" and "PACIENTE" session attributes. If either is missing, the
			// outer catch wraps the failure in ExcepcionIxsano before any connection is opened.
			int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			int intEspecialidad  = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();
			int intEntidad = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadIMQ();
			long longColectivo = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
			double dblPoliza = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
			String strEmbosado = ((Paciente)sesion.getAttribute("PACIENTE")).getIdentificador();
			
			// Si el embosado es nulo se usa cadena vacía
			if(strEmbosado == null)
			{
				strEmbosado = "";
			}
			
			int intBeneficiario = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
			// A missing or non-numeric "autorizacion" parameter throws here. The outer catch turns
			// it into ExcepcionIxsano.
			long longAutorizacion = Long.parseLong(request.getParameter("autorizacion"));
			Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
			Date dtFecha = new Date (Calendar.getInstance().getTime().getTime());
			
			String tarjetaChipcard = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getTarjetaDesplazado();
			
			if (tarjetaChipcard == null)
				tarjetaChipcard = "";
			
			// The log sequence number is read before the connection and transaction below exist.
			// Each log insert uses this value plus one and then increments it, so the three tables
			// get consecutive numbers.
			int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);	
			
			// Every insert and log row below shares this connection and transaction, so they are
			// confirmed or undone together.
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion ();
     		ParametrosConfiguracion.dataStore.iniciarTransaccion (conexion);
     	   					     		
     		try
     		{
     			StringBuffer strSql = new StringBuffer ();
    						
    			strSql.append ("INSERT INTO TAMOVEXT");
    			strSql.append (" (MEDICO, ESPECIALIDAD, ACTO, COLECTIVO, POLIZA, ORDEN, FECHA, PRECIO, PRESCRIPTOR, ENTIDAD, TARJETA_CHIPCARD, AUTORIZACION, ESPECIALIDAD_CHIPCARD, ACTO_CHIPCARD)");
    			// There are 14 placeholders, matching the 14 slots of aValores. Slots 2, 7 and 13
    			// are filled once per act inside the loop.
    			strSql.append (" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			
    			
    			// Montamos los datos y las condiciones para la peticion
    			aValores = new Object[14];
    			aValores[0] = intMedico;
    			// ESPECIALIDAD and ESPECIALIDAD_CHIPCARD (slot 12) both take the user's specialty.
    			aValores[1] = intEspecialidad;
    			// aValores[2] == acto a insertar, se actualiza mas abajo
    			aValores[3] = longColectivo;
    			aValores[4] = dblPoliza;
    			aValores[5] = intBeneficiario;
    			aValores[6] = dtFecha;
    			// The prescriber found here is used as PRESCRIPTOR in TAMOVEXT and TARESANA, and
    			// for the surname and specialty written to TAPECAP.
    			Tamedico taprescriptor = perTamedico.obtenerMedicoPrescripcionAnalisis(longAutorizacion, longColectivo, dblPoliza, intBeneficiario);
    			aValores[8] = taprescriptor.getMedico();
    			aValores[9] = intEntidad;
    			aValores[10] = new String (tarjetaChipcard);
    			aValores[11] = longAutorizacion;
    			aValores[12] = intEspecialidad;    			
    		    			
    			int intCodActo = 0;
    			
    			LogIxsano.logger.log (NivelLog.DEBUG, "Forzar un commit");
    			
        	
    			int i = 0;
    			// With no prescribed acts, no TAMOVEXT row is written, but TARESANA and TAPECAP
    			// are still inserted and confirmed.
    			Vector vAnalisis = pertapresca_ixsano.obtenerActosPrescripcionAnalisis (longAutorizacion, longColectivo, dblPoliza, intBeneficiario, 0);
    			
    			Tapresca tapresca_ixsano = null;
    			
    			for (; i < vAnalisis.size (); i++)
    			{
    				tapresca_ixsano = (Tapresca) vAnalisis.elementAt (i);
    			
    				// Situamos el acto en el último recuperado y obtenemos su precio
    				
    				intCodActo = tapresca_ixsano.getActo();
    				double precio = perttactmed.obtenerPrecioActoMedico (intTarifa, intCodActo, intEspecialidad); 
				
    				// Sincronizar el acto para la tabla de laboratorio
				
    				aValores[2] = intCodActo;
    				// ACTO and ACTO_CHIPCARD get the same act. The slots are overwritten on every
    				// pass, so the array is reused for each insert.
    				aValores[13] = intCodActo;
    	            aValores[7] = precio;
    			
    				// A price of -1 means no price exists for this tariff, act and specialty. The
    				// method returns 2 at the first such act, after earlier acts were already
    				// inserted on this connection. It does so without reaching
    				// confirmarTransaccion; the finally block still releases the connection.
    				if(precio == -1)
    				{
    					return 2;
    				}
				
    				// Realizamos la insercion del acto
				
    				perTamovext.insertarTamovext(aValores, conexion);
    			
    				//Log de TAMOVEXT
				
    				perTareglog.insertarLog (intMedico, 
    						tsFechaUltimoAcceso, 
    						Calendar.getInstance(), 
    						intUltimoValorCorrelativo + 1, 
    						"TAMOVEXT", 
    						Utilidades.obtenerSentenciaSQL(strSql, aValores, null), 
    						"",
    						conexion);
			
    				intUltimoValorCorrelativo++;
    			}
			
    				
    				
    			// Montamos los datos y las condiciones para la peticion
			
    			strSql = new StringBuffer ();
    			
    			strSql.append ("INSERT INTO TARESANA");
    			// PRESCRIPTOR is the prescribing doctor, while LABORATORIO is the logged-in user's
    			// doctor code.
    			strSql.append (" (PRESCRIPTOR, ESPECIALIDAD, COLEC, POLIZA, ORDEN, FECHA, AUTORIZACION, LABORATORIO)");
    			strSql.append (" VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			
    			aValores = new Object[8];
    			aValores[0] = taprescriptor.getMedico();
    			aValores[1] = intEspecialidad;
    			aValores[2] = longColectivo;
    			aValores[3] = dblPoliza;
    			aValores[4] = intBeneficiario;
    			aValores[5] = dtFecha;
    			aValores[6] = longAutorizacion;
    			aValores[7] = intMedico;    			
    			
    			perTaresana.insertarAnalisis (strSql.toString (), aValores, conexion);	
    			
    			//Log de TARESANA
    			perTareglog.insertarLog (intMedico, 
    					tsFechaUltimoAcceso, 
    					Calendar.getInstance(), 
    					intUltimoValorCorrelativo + 1, 
    					"TARESANA", 
    					Utilidades.obtenerSentenciaSQL(strSql, aValores, null), 
    					"",
    					conexion);
		
    			intUltimoValorCorrelativo++;

    			
    			
    			String consulta ="";
    			aValores = new Object[0]; 
    			
    			strSql = new StringBuffer ();
    			
    			
    			
    			//////////////////////////////para TAPECAP
    			    			
    			strSql.append ("INSERT INTO TAPECAP");
    			strSql.append (" (TAPECAP_PK, CODIGO, FECHA, APELLIDOS, NOMBRE, NIF, DIRECCION, FECHA_NAC, TELEFONO, COMPANIA, IDENTIFICADOR, MEDICO, AUTORIZACION, PRESCRIPTOR, ESPECIALIDAD, POLIZA, COLECTIVO, ORDEN)");
    			// The primary key comes from TAPECAP_PK_SEQ, so aValores carries only the other 17
    			// values. FECHA is parsed with the 'dd/mm/yyyy' pattern.
    			strSql.append (" SELECT TAPECAP_PK_SEQ.NEXTVAL, ?, TO_DATE(?,'dd/mm/yyyy'), ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? FROM DUAL");
    			    			    			
    			PersistenciaTamedico perTame = new PersistenciaTamedico ();
    			Tamedico tamedico = new Tamedico ();
    			tamedico = perTame.seleccionar (taprescriptor.getMedico());
    			
    			PersistenciaTaespeci perTaespeci = new PersistenciaTaespeci ();
    			String descripEspe ="";
    			
    			descripEspe = perTaespeci.obtenerDescripcionEspecialidad(tamedico.getEspecialidad());
    			
    			// The capture code is taken per logged-in doctor.
    			int intUltimoValorCodigo = perTapecap.obtenerUltimoCodigo(intMedico);
    			
    			// Obtenemos los datos del paciente(datos de usuario) asociado a la petición de análisis
    			Vector vDatosPaciente = new Vector ();
    			
    			vDatosPaciente = perTapecap.obtenerDetallePaciente(longColectivo, dblPoliza, intBeneficiario);
    			
    			// Sin datos del paciente se graba la petición sin datos personales y con poliza, colectivo y orden a -1
    			if (vDatosPaciente.isEmpty())
    			{
    				// java.sql.Date.toString gives "yyyy-mm-dd". Rearranging the substrings gives
    				// "dd/mm/yyyy" to match TO_DATE above.
    				String fecha = dtFecha.toString().substring(8) + "/" + dtFecha.toString().substring(5, 7) + "/" + dtFecha.toString().substring(0, 4);
    				
    				consulta = strSql.toString ();
    				// The seven empty strings fill APELLIDOS through COMPANIA. PRESCRIPTOR holds
    				// the prescriber's trimmed surnames and ESPECIALIDAD holds the specialty
    				// description rather than a code.
    				aValores = new Object[] {
    					String.valueOf (intUltimoValorCodigo),
    					fecha,
    					"", "", "", "", "", "", "",
    					strEmbosado,
    					intMedico,
    					longAutorizacion,
    					tamedico.getApellidos().trim(),
    					descripEspe.trim(),
    					-1, -1, -1
    				};
    				
    			}
    			else
    			{
    				
    				// Sin embosado se usa el identificador del beneficiario y, si tampoco lo hay, su tarjeta
    				String troque = "";
    				troque = perTaben.obtenerIdentificador(longColectivo, dblPoliza, intBeneficiario);	
    				String embo="";
    				if(strEmbosado.compareTo("")!=0)
    					embo = strEmbosado;
    				else if (troque.compareTo("")==0)
    				{
    					long tj = 0;
    					tj = perTaben.obtenerTarjeta(longColectivo, dblPoliza, intBeneficiario);
    					// The card number is stored as text in IDENTIFICADOR; for example, card
    					// 123 becomes "123".
    					embo = tj+"";
    				}
    				else embo = troque;
						
    				String compa="";
    				// If the card's entity matches none of the configured BINs, COMPANIA is stored
    				// as an empty string.
    				if(((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0)
    					compa = "IMQ";
    				else if(((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_adeslas)==0) 
    					compa = "ADESLAS DESPLAZADO";
    				else if(((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_dkv)==0)
    					compa = "DKV DESPLAZADO";
    				else if (((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_sanitas)==0) 
    					compa = "SANITAS DESPLAZADO";
    				else if (((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_hna)==0) 
    					compa = "HNA DESPLAZADO";	
    				else if (((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_imqbilbo)==0) 
    					compa = "IMQ-BILBO DESPLAZADO";
    				else if (((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_redsa_asisa)==0)
    					compa = "ASISA DESPLAZADO";

	    			String fecha = dtFecha.toString().substring(8) + "/" + dtFecha.toString().substring(5, 7) + "/" + dtFecha.toString().substring(0, 4);
	    			consulta = strSql.toString ();
	    			// The six patient fields are taken by position: APELLIDOS, NOMBRE, NIF,
	    			// DIRECCION, FECHA_NAC, TELEFONO.
	    			aValores = new Object[] {
	    				String.valueOf (intUltimoValorCodigo),
	    				fecha,
	    				(String) vDatosPaciente.elementAt(0),
	    				(String) vDatosPaciente.elementAt(1),
	    				(String) vDatosPaciente.elementAt(2),
	    				(String) vDatosPaciente.elementAt(3),
	    				(String) vDatosPaciente.elementAt(4),
	    				(String) vDatosPaciente.elementAt(5),
	    				compa,
	    				embo,
	    				intMedico,
	    				longAutorizacion,
	    				tamedico.getApellidos().trim(),
	    				descripEspe.trim(),
	    				dblPoliza,
	    				longColectivo,
	    				intBeneficiario
	    			};
    				   				
    			}
    			
    			
    			perTapecap.insertarPeticionCapturada(consulta, aValores, conexion);
    			
    			//Log de TAPECAP
    			perTareglog.insertarLog(intMedico, 
    					tsFechaUltimoAcceso, 
    					Calendar.getInstance(), 
    					intUltimoValorCorrelativo + 1, 
    					"TAPECAP", 
    					Utilidades.obtenerSentenciaSQL(strSql, aValores, null), 
    					"",
    					conexion);
    					  			
    			ParametrosConfiguracion.dataStore.confirmarTransaccion (conexion);
	    		
    			return 1;
    		}
      		catch (ExcepcionIxsano ex)
      		{
      			// The rollback comes before rethrowing, so none of this method's inserts or log
      			// rows are kept.
      			ParametrosConfiguracion.dataStore.deshacerTransaccion (conexion);
				LogIxsano.logger.log (NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
	    		throw ex;
      		}
      		catch (Exception ex)
      		{
      			ParametrosConfiguracion.dataStore.deshacerTransaccion (conexion);
				LogIxsano.logger.log (NivelLog.ERROR, "Exception: " + ex.getMessage());       			
				throw new ExcepcionIxsano (ex.getMessage());
    		}
      		finally
      		{
      			// The connection is released on every exit from the inner block, including the
      			// return of 2.
      			ParametrosConfiguracion.dataStore.liberarConexion (conexion);
      		}	    	
		}     	
		catch (ExcepcionIxsano ex)
		{
			// This also catches the inner rethrows, so those errors are logged a second time here.
			LogIxsano.logger.log (NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());       				
			throw ex;
		}
		catch (Exception ex)
		{
			LogIxsano.logger.log (NivelLog.ERROR, "Exception: " + ex);       			
			throw new ExcepcionIxsano (ex.getMessage());
		}
	}


	
	/**
	 * Método prescripcionEspecialidades
	 * 
	 * Guarda la prescripción de especialidades del paciente en sesión.
	 * Si se recibe una autorización existente se sustituyen sus líneas.
	 * 
	 * @param request
	 * @param response
	 * @param sesion
	 * @throws ExcepcionIxsano
	 */
	private void prescripcionEspecialidades(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano{
		
		Object[] aValores = null;
		Object[] aCondiciones = null;
		StringBuffer strSql = null;
		
		try {
			PersistenciaTapresca pertapresca_ixsano = new PersistenciaTapresca();
			PersistenciaTamedico perTamedico = new PersistenciaTamedico();
			PersistenciaTareglog perTareglog = new PersistenciaTareglog();
			
			Paciente pac = (Paciente) sesion.getAttribute("PACIENTE");
			
			int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			long intColectivo = pac.getTarjeta().getColectivo();
			double dblPoliza = pac.getTarjeta().getPoliza();
			int intOrden = pac.getTarjeta().getBeneficiario();
			Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
			Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
			String modifiAuto = request.getParameter("modifiAuto");
			String codigoEspecialidad = request.getParameter("listaCodigoElementosPrescripcion");
			
			int intParam1 = perTamedico.obtenerValorParam1(intMedico);
			int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);			
			long longAutorizacion = calcularCodigoAutorizacion(intMedico, intParam1);
			
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			//Iniciar transacción
			ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
			try{
				if (modifiAuto.compareTo("")==0 || pertapresca_ixsano.existePeticion(Long.parseLong(modifiAuto))==false || codigoEspecialidad.length()<=0){
					strSql = new StringBuffer();
					strSql.append("INSERT INTO tapresca_ixsano");
					strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, TIPO_PETICION)");
					strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
					
					aValores = new Object[13];
					aValores[0] = intColectivo;
					aValores[1] = dblPoliza;
					aValores[2] = intOrden;
					aValores[3] = intMedico;
					aValores[4] = longAutorizacion;
					aValores[6] = 0;
					aValores[7] = dtFecha;
					aValores[8] =  request.getParameter("informePrescripcion");
					aValores[9] = "";
					aValores[10] = "";
					aValores[12] = 6;
					
					if (pac.getTarjeta().getTarjetaDesplazado()!=null){
						if (pac.getTarjeta().getTarjetaDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0)
							aValores[11] = pac.getTarjeta().getTarjeta();
						else
							aValores[11] = new String(pac.getTarjeta().getTarjetaDesplazado());
					}
					else{
						aValores[11] = "";
					}
					
					StringTokenizer st = new StringTokenizer(request.getParameter("listaCodigoElementosPrescripcion"), "¬");
					
					while(st.hasMoreTokens()){
						aValores[5] = Integer.parseInt(st.nextToken());
						pertapresca_ixsano.insertarPrescripcion(strSql.toString(), aValores, conexion);
						
						// Insercción de log
						perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), intUltimoValorCorrelativo+1, "tapresca_ixsano", Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);
						intUltimoValorCorrelativo++;
					}
					
					//Acutalizar el campo param1
					strSql = new StringBuffer();
					strSql.append("UPDATE TAMEDICO");
					strSql.append(" SET PARAM1=?");	
					strSql.append(" WHERE MEDICO=?");
					
					aValores = new Object[1];
					aValores[0] = intParam1 + 1;
					
					aCondiciones = new Object[1];
					aCondiciones[0] = intMedico;
					
					perTamedico.modificarMedico(strSql.toString(),aValores, aCondiciones, conexion);
					
					request.setAttribute("autorizacion", String.valueOf(longAutorizacion));
				}
				else{
					//Si se modifica
					strSql = new StringBuffer();
					strSql.append("delete from tapresca_ixsano");
					strSql.append(" where AUTORIZACION = ?");
					
					aCondiciones = new Object[1];
					aCondiciones[0]=Long.parseLong(modifiAuto); 
					pertapresca_ixsano.eliminarPrescripcion(strSql.toString(), aCondiciones, conexion);
					//Confirmar la transacción con el borrado
					ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
					ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);					
					
					// Insercción de los datos
					strSql = new StringBuffer();
					strSql.append("INSERT INTO tapresca_ixsano");
					strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, TIPO_PETICION)");
					strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
					
					aValores = new Object[13];
					aValores[0] = intColectivo;
					aValores[1] = dblPoliza;
					aValores[2] = intOrden;
					aValores[3] = intMedico;
					aValores[4] = Long.valueOf(modifiAuto);
					aValores[6] = 0;
					aValores[7] = dtFecha;
					aValores[8] =  request.getParameter("informePrescripcion");
					aValores[9] = "";
					aValores[10] = "";
					aValores[12] = 6;
					
					if (pac.getTarjeta().getTarjetaDesplazado()!=null){
						if (pac.getTarjeta().getTarjetaDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0)
							aValores[11] = pac.getTarjeta().getTarjeta();
						else
							aValores[11] = new String(pac.getTarjeta().getTarjetaDesplazado());
					}
					else{
						aValores[11] = "";
					}
					
					StringTokenizer st = new StringTokenizer(codigoEspecialidad, "¬");
					
					while(st.hasMoreTokens()){
						aValores[5] = Integer.parseInt(st.nextToken());
						LogIxsano.logger.log(NivelLog.DEBUG, Utilidades.obtenerSentenciaSQL(strSql, aValores, null));
						pertapresca_ixsano.insertarPrescripcion(strSql.toString(), aValores, conexion);
						
						// Insercción de log
						perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), intUltimoValorCorrelativo+1, "tapresca_ixsano", Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);
						intUltimoValorCorrelativo++;
					}
					
					request.setAttribute("autorizacion", modifiAuto);
				}
				//Confirmar la transacción
				ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
			}
			catch (ExcepcionIxsano ex) {
				//Deshace la transacción cualquier error
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
				LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
				throw ex;				
			}
			catch (Exception ex) {
				//Deshace la transacción cualquier error
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);						
				LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
				throw new ExcepcionIxsano(ex.getMessage());
			}
			finally{
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			}			
		} // try-catch
		catch (ExcepcionIxsano ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;				
		}
		catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}
	
	/**
	 * Método prescripcionRadiodiagnosticos
	 * 
	 * Guarda la prescripción de radiodiagnósticos del paciente en sesión.
	 * 
	 * @param request
	 * @param response
	 * @param sesion
	 * @throws ExcepcionIxsano
	 */
	private void prescripcionRadiodiagnosticos(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano{
		
		Object[] aValores = null;
		Object[] aCondiciones = null;
		StringBuffer strSql = null;
		
		try {
			PersistenciaTapresca pertapresca_ixsano = new PersistenciaTapresca();
			PersistenciaTamedico perTamedico = new PersistenciaTamedico();
			PersistenciaTareglog perTareglog = new PersistenciaTareglog();
			
			Paciente pac = (Paciente) sesion.getAttribute("PACIENTE");
			
			int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			long intColectivo = pac.getTarjeta().getColectivo();
			double dblPoliza = pac.getTarjeta().getPoliza();
			int intOrden = pac.getTarjeta().getBeneficiario();
			Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
			Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
			
			int intParam1 = perTamedico.obtenerValorParam1(intMedico);
			int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico, tsFechaUltimoAcceso);			  
			long longAutorizacion = calcularCodigoAutorizacion(intMedico, intParam1);
			
			Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
			//Iniciar transacción
			ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
			try{
				strSql = new StringBuffer();
				strSql.append("INSERT INTO tapresca_ixsano");
				strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, TIPO_PETICION)");
				strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");
				
				aValores = new Object[13];
				aValores[0] = intColectivo;
				aValores[1] = dblPoliza;
				aValores[2] = intOrden;
				aValores[3] = intMedico;
				aValores[4] = longAutorizacion;
				aValores[5] = ParametrosConfiguracion.radiodiagnostico; //Radiodiagnóstico
				aValores[7] = dtFecha;
				aValores[8] =  request.getParameter("informePrescripcion");
				aValores[9] = "";
				aValores[10] = "";
				aValores[12] = 3;
				aValores[11] = pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios)==0 ? 
						Integer.valueOf(pac.getTarjeta().getTarjeta()) : 
						new String(pac.getTarjeta().getTarjetaDesplazado());
				
				StringTokenizer st = new StringTokenizer(request.getParameter("listaCodigoElementosPrescripcion"), "¬");
				
				while(st.hasMoreTokens()){
					aValores[6] = Integer.parseInt(st.nextToken());
					pertapresca_ixsano.insertarPrescripcion(strSql.toString(), aValores, conexion);
					
					// Insercción de log
					perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), intUltimoValorCorrelativo+1, "tapresca_ixsano", Utilidades.obtenerSentenciaSQL(strSql, aValores, null), "", conexion);
					intUltimoValorCorrelativo++;
				}
				
				//Acutalizar el campo param1
				strSql = new StringBuffer();
				strSql.append("UPDATE TAMEDICO");
				strSql.append(" SET PARAM1=?");	
				strSql.append(" WHERE MEDICO=?");
				
				aValores = new Object[1];
				aValores[0] = intParam1 + 1;
				
				aCondiciones = new Object[1];
				aCondiciones[0] = intMedico;
				
				perTamedico.modificarMedico(strSql.toString(),aValores, aCondiciones, conexion);
				
				request.setAttribute("autorizacion", String.valueOf(longAutorizacion));
				
				//Confirmar la transacción
				ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
			}
			catch (ExcepcionIxsano ex) {
				//Deshace la transacción cualquier error
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
				LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
				throw ex;				
			}
			catch (Exception ex) {
				//Deshace la transacción cualquier error
				ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);						
				LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
				throw new ExcepcionIxsano(ex.getMessage());
			}
			finally{
				ParametrosConfiguracion.dataStore.liberarConexion(conexion);
			}			
		} // try-catch
		catch (ExcepcionIxsano ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;				
		}
		catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
	}

/**
 * Servlet que gestiona las peticiones relativas a los pacientes.
 */
    
	// Metodos privados
    // =========================================================================================================
	
	/**
	 * Funcion que valida tanto las prescripciones de analiticas como las 
	 * prescripciones de Anatomia Patologica. Solo inserta en la base de datos el elemento
	 * correspondiente segun se haya seleccionado Analiticas o
	 * Anatomia Patologica
	 * @param request HttpServletRequest que ofrece la informacion acerca de la petición del usuario
	 * @param response HttpServletResponse que ofrece la informacion acerca de la respuesta del servlet
	 * @param sesion HttpSession que ofrece la información acerca de la sesion del usuario
	 * @return result
	 * @exception ExcepcionIxsano Excepcion especifica de la aplicacion
	 */
	private boolean prescripcionAnaliticas(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano 
	{
		// Variables locales
        Object[] aValores = null;
        Object[] aCondiciones = null;          
        
		LogIxsano.logger.log(NivelLog.DEBUG,"prescripcion Analiticas y Anatomía Patológica - Entramos");
		
		boolean result = false;
		
        try  
        {
            // Creo el objeto de persistencia
        	PersistenciaTapresca pertapresca_ixsano = new PersistenciaTapresca();
        	PersistenciaTamedico perTamedico = new PersistenciaTamedico();
            PersistenciaTareglog perTareglog = new PersistenciaTareglog();

            // Obtencion de las variables necesarias 
            Paciente pac = (Paciente)sesion.getAttribute("PACIENTE");
            int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
            long intColectivo = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
            double dblPoliza = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
            int intOrden = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
            Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
            Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
            String modifiAuto = request.getParameter("modifiAuto");
            
            // Especialidad Analiticas
            int esp = ParametrosConfiguracion.analiticas;
            
            // Tipo peticion
            int tipo_peticion = 0;
            
            String tipo = "";
            
            if (null != request.getParameter("anato"))
            {
            	// Prescripcion de Anatomia Patologica
            	esp = 5;	// Especialidad Anatomia Patologica
            	
            	LogIxsano.logger.log(NivelLog.DEBUG,"Anatomía Patológica");
            	
            	tipo = "anatomía patológica";
            	
            	tipo_peticion = 2;
            	
            } 
            else 
            {
            	// Prescripcion de Analiticas
            	LogIxsano.logger.log(NivelLog.DEBUG,"Analitica");
            	
            	tipo = "analítica";
            	
            	tipo_peticion = 1;	// tipo peticion Analitica
            }
            
            // Obtengo el ultimo valor correlativo para el medico logado
            int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo( intMedico, tsFechaUltimoAcceso);
            
            // Obtenemos el valor del último codigo de autorización.
            int intParam1 = perTamedico.obtenerValorParam1(intMedico);
            
        	// Calculamos el código que utilizaremos como autorización.
            long longAutorizacion = calcularCodigoAutorizacion(intMedico, intParam1);
            
            // Obtención de la conexión y desactivación del autocommit
            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            
            try
            {
            	// Creo la sentencia SQL con los parámetros
                StringBuffer strSql;

                // Comprobamos si existe la prescripcion con código Autorizacion
                if(modifiAuto.compareTo("") != 0  && pertapresca_ixsano.existePeticion(Long.parseLong(modifiAuto)))
                {
                	// Si la peticion ya existe, la sustituimos
                    
                	// Eliminamos todas las analiticas y diagnosticos existente para ese codigo de autorizacion, para posteriormente insertarlas.
                	StringBuffer strSql1 = new StringBuffer();
                	strSql1.append("delete from tapresca_ixsano");
                    strSql1.append(" where AUTORIZACION = ?");
    	            	
                    aCondiciones = new Object[1];
                    aCondiciones[0] = Long.parseLong(modifiAuto);

                    boolean resultadoAnaliticaEliminada = pertapresca_ixsano.eliminarPrescripcion(strSql1.toString(),aCondiciones, conexion);
            
                    // Creo la sentencia SQL con los parámetros
                    strSql1 = new StringBuffer();
                   	strSql1.append("INSERT INTO tapresca_ixsano");
                    strSql1.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, JUSTIFY_DETER, TIPO_PETICION)");
                    strSql1.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    // Seteo los valores de la consulta
                    aValores = new Object[14];

                    aValores[0] = intColectivo;
                    aValores[1] = dblPoliza;
                    aValores[2] = intOrden;
                    aValores[3] = intMedico;
                    aValores[4] = (Long.valueOf(modifiAuto));
                    aValores[5] = esp;
                    // acto se actualizara en el bucle
                    aValores[7] = dtFecha;
                    aValores[8] = request.getParameter("informePrescripcion");
                    aValores[9] = "";
                    aValores[10] = request.getParameter("justificacionPrescripcion");
                    aValores[13] = tipo_peticion;
                    
                    if (pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0)
                    {
                        aValores[11] = pac.getTarjeta().getTarjeta();
                    }
                    else
                    {
                        aValores[11] = pac.getTarjeta().getTarjetaDesplazado();
                    }
                        
                    StringTokenizer st = new StringTokenizer(request.getParameter("listaCodigoElementosPrescripcion"),"¬");
                    StringTokenizer st2 = new StringTokenizer(request.getParameter("listaElementosPrescripcion"),"¬");	// Necesario para extraer la justificacion del litarElementosPrescripcion
                    while(st.hasMoreTokens())
                    {
                        int acto = Integer.parseInt(st.nextToken());
                        
                        String justify_acto = st2.nextToken();
                        
                        aValores[6] = acto;
                        
                        // Asignamos la justificacion en caso de que exista
                        if(justify_acto.indexOf("¬") == -1)
                        	aValores[12] = new String("");
                        else
	                        aValores[12] = new String(justify_acto.substring(justify_acto.indexOf(" ¬ ") + 3)); 
                        
                        LogIxsano.logger.log(NivelLog.DEBUG,"Insertamos la " + tipo + ": " + Utilidades.obtenerSentenciaSQL(strSql1,aValores,null));
                        
                        // Invoco a insertar prescripcion
                        boolean resultado = pertapresca_ixsano.insertarPrescripcion(strSql1.toString(),aValores, conexion);
                        
                        if(resultado  && resultadoAnaliticaEliminada)
                        {
                        	// Inserto en la tabla de log
                            perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "tapresca_ixsano", Utilidades.obtenerSentenciaSQL(strSql1,aValores,null), "", conexion);
                            intUltimoValorCorrelativo++;
                        }
                        else
                        {              
                        	// Realizo le rollback
                            ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                            
                            LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: Error al insertar la " + tipo + ": " + modifiAuto);
                    		
                    		ExcepcionIxsano ex = new ExcepcionIxsano();
                    		
                            // Insertar mensaje
                            String sMensaje = "Se ha producido un error al guardar la " + tipo + ".";
                            
                            sesion.setAttribute("ERROR", sMensaje);

                            throw ex;
                        }
                    }
                }
                else
                {
                	// Si la peticion es nueva, la insertamos
                	
                	// Preparo la informacion de la peticion para introducirla en la BBDD
                    
                	// Creo la sentencia SQL con los parámetros
                    strSql = new StringBuffer();
                    strSql.append("INSERT INTO tapresca_ixsano");
                    strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, JUSTIFY_DETER, TIPO_PETICION)");
                    strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    // Seteo los valores de la consulta
                    aValores = new Object[14];

                    aValores[0] = intColectivo;
                    aValores[1] = dblPoliza;
                    aValores[2] = intOrden;
                    aValores[3] = intMedico;
                    aValores[4] = longAutorizacion;
                    aValores[5] = esp;
                    // acto se actualizara en el bucle
                    aValores[7] = dtFecha;
                    aValores[8] = request.getParameter("informePrescripcion");
                    aValores[9] = "";
                    aValores[10] = request.getParameter("justificacionPrescripcion");
                    aValores[13] = tipo_peticion;
                    
                    if (pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0)
                    {
                        aValores[11] = pac.getTarjeta().getTarjeta();
                    }
                    else
                    {
                        aValores[11] = pac.getTarjeta().getTarjetaDesplazado();
                    }
                      
                    StringTokenizer st = new StringTokenizer(request.getParameter("listaCodigoElementosPrescripcion"),"¬");
                    StringTokenizer st2 = new StringTokenizer(request.getParameter("listaElementosPrescripcion"),"¬");	// Necesario para extraer la justificacion del litarElementosPrescripcion
                    while(st.hasMoreTokens())
                    {
                        int acto = Integer.parseInt(st.nextToken());
                        
                        String justify_acto = st2.nextToken();
                        
                        aValores[6] = acto;
                        
                        // Asignamos la justificacion en caso de que exista
                        if(justify_acto.indexOf("¬") == -1)
                        	aValores[12] = new String("");
                        else
	                        aValores[12] = new String(justify_acto.substring(justify_acto.indexOf(" ¬ ") + 3)); 
                        
                        LogIxsano.logger.log(NivelLog.DEBUG,"Insertamos la " + tipo + ": " + Utilidades.obtenerSentenciaSQL(strSql,aValores,null));
                        
                        // Invoco a insertar prescripcion
                        boolean resultado = pertapresca_ixsano.insertarPrescripcion(strSql.toString(),aValores, conexion);
                        
                        if(!resultado)
                        {              
                        	// Realizo le rollback
                            ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                            
                            LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: Error al insertar la " + tipo + ": " + longAutorizacion);
                    		
                    		ExcepcionIxsano ex = new ExcepcionIxsano();
                    		
                            // Insertar mensaje
                            String sMensaje = "Se ha producido un error al guardar la " + tipo + ".";
                            
                            sesion.setAttribute("ERROR", sMensaje);

                            throw ex;
                        }

                        // Inserto en la tabla de log
                        perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "tapresca_ixsano", Utilidades.obtenerSentenciaSQL(strSql,aValores,null), "", conexion);
                        intUltimoValorCorrelativo++;
                    }                                       
                    
                	strSql = new StringBuffer();

                    strSql.append("UPDATE TAMEDICO");
                    strSql.append(" SET PARAM1=?");
                    strSql.append(" WHERE MEDICO=?");

                    aValores = new Object[1];

                    aValores[0] = intParam1 + 1;

                    aCondiciones = new Object[1];

                    aCondiciones[0] = intMedico;

                    perTamedico.modificarMedico(strSql.toString(), aValores, aCondiciones, conexion);
                }     
                
				// Codigo de autorizacion con el que ha quedado guardada la peticion
				long aut = 0;
				
				if(modifiAuto.compareTo("") != 0)
				{
					// La peticion se hizo con el modificar autorizacion
					// se vulve a utilizar el mismo codigo de autorizacion
					aut = Long.valueOf(modifiAuto);
				}
				else
				{
					aut = longAutorizacion;
				}
				
                // Seteamos el atributo correspondiente el codigo de autorizacion
                request.setAttribute("autorizacion",String.valueOf(aut));

                // Realizo el commit
                ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
                
                LogIxsano.logger.log(NivelLog.DEBUG,"prescripcionAnaliticas - Transaccion confirmada");
     
                //comprobamos si se han insertado bien las pruebas con el codigo de autorizacion
				strSql = new StringBuffer();

				strSql.append("select count(*) cuantos from tapresca_ixsano where autorizacion = ? ");

				aCondiciones = new Object[1];

				aCondiciones[0] = aut;
				
				ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
				
				 while(rs.next()){
					 if(rs.getInt("cuantos") > 0){
						 result = true;
						 LogIxsano.logger.log(NivelLog.DEBUG,"Se ha insertado bien la peticion: " + aut);
					 }
			      }
            }

            catch(ExcepcionIxsano ex)
            {
            	ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);

                LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());

                throw ex;
            }            
            
            catch(Exception ex)
            {
            	ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);

                LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex.getMessage());

                throw new ExcepcionIxsano(ex.getMessage());
            }
            
            finally 
            {
            	// Libero la conexión
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
                
                LogIxsano.logger.log(NivelLog.DEBUG,"prescripcionAnaliticas - Conexion liberada");
            }
		} 
        catch (ExcepcionIxsano ex) 
        {
            LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());

            throw ex;
        } 
        catch (Exception ex) 
        {
            LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex);

            throw new ExcepcionIxsano(ex.getMessage());
        }
		
		LogIxsano.logger.log(NivelLog.DEBUG,"prescripcion Analitica y Anatomía Patológica- Finalizada");
		
		return result;
	}
	
    /******************************************************************************
     * FUNCIONALIDADES PARA LA PRESCRIPCION DE DIAGNOSTICOS
     ******************************************************************************/
    
    /**
	 * Función que valida las inserciones de las prescripciones para los actos medicos
	 * de pruebas diagnosticas
	 * @param request HttpServletRequest que ofrece la informacion acerca de la petición del usuario
	 * @param response HttpServletResponse que ofrece la informacion acerca de la respuesta del servlet
	 * @param sesion HttpSession que ofrece la información acerca de la sesion del usuario
     * @param justificacionNiveles - Indica si para el tipo de MEDICO logado necesita justificar los actos medicos
	 * @return result
	 * @exception ExcepcionIxsano Excepcion especifica de la aplicacion
	 */
	private boolean prescripcionDiagnosticos(HttpServletRequest request, HttpServletResponse response, HttpSession sesion, boolean justificacionNiveles) throws ExcepcionIxsano 
	{
		// Variables locales
        Object[] aValores = null;
        Object[] aCondiciones = null;

        LogIxsano.logger.log(NivelLog.DEBUG,"prescripcionDiagnosticos - Entramos");
        
        boolean result = false;

        try 
        {            
            // Creo el objeto de persistencia
        	PersistenciaTapresca pertapresca_ixsano = new PersistenciaTapresca();
        	PersistenciaTamedico perTamedico = new PersistenciaTamedico();
            PersistenciaTareglog perTareglog = new PersistenciaTareglog();
            
            // Obtencion de las variables necesarias
            Paciente pac = (Paciente)sesion.getAttribute("PACIENTE");
            int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
            long intColectivo = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
            double dblPoliza = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
            int intOrden = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
            Timestamp tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
            Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());            
            
            // Obtenemos el valor del último codigo de autorización.
            int intParam1 = perTamedico.obtenerValorParam1(intMedico);
            
            // Obtengo el ultimo valor correlativo para el medico logado
            int intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo( intMedico, tsFechaUltimoAcceso);
	        
	        // Calculamos el código que utilizaremos como autorización.
            long longAutorizacion = calcularCodigoAutorizacion(intMedico, intParam1);
            
	        // Obtención de la conexión y desactivación del autocommit
	        Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
	        ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            
            try
            {
	            	// Como es una peticion nueva, la insertamos
	            	            	
	            	// Preparo la informacion de la peticion para introducirla en la BBDD
	                
	            	// Creo la sentencia SQL con los parámetros
	                StringBuffer strSql = new StringBuffer();
	                strSql.append("INSERT INTO tapresca_ixsano");
	                strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, JUSTIFY_DETER, TIPO_PETICION)");
	                strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

	                // Seteo los valores de la consulta
	                aValores = new Object[14];

	                aValores[0] = intColectivo;
	                aValores[1] = dblPoliza;
	                aValores[2] = intOrden;
	                aValores[3] = intMedico;
	                aValores[4] = longAutorizacion;
	                aValores[5] = ParametrosConfiguracion.radiodiagnostico;	// Especialidad Radiodiagnostico
	                // acto se actualizara en el bucle
	                aValores[7] = dtFecha;
	                aValores[8] = request.getParameter("informePrescripcion");
	                aValores[9] = "";
	                aValores[13] = 3;	// tipo peticion diagnosticos: 3
	                
	                if(justificacionNiveles)
	                	aValores[10] = request.getParameter("justificacionPrescripcion");
	                else
	                	aValores[10] = "";	// No hay justificacion, el medico no esta necesitado de justificar la prescripcion
	                
	                if (pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0)
	                {
	                    aValores[11] = pac.getTarjeta().getTarjeta();
	                }
	                else
	                {
	                    aValores[11] = pac.getTarjeta().getTarjetaDesplazado();
	                }
	                
	                StringTokenizer st = new StringTokenizer(request.getParameter("listaCodigoElementosPrescripcion"),"¬");
	                StringTokenizer st2 = new StringTokenizer(request.getParameter("listaElementosPrescripcion"),"¬");	// Necesario para extraer la justificacion del litarElementosPrescripcion
                                
	                while(st.hasMoreTokens())
	                {
	                    int acto = Integer.parseInt(st.nextToken());
	                    
	                    String justify_acto = st2.nextToken();
	                    
	                    aValores[6] = acto;
	                    
	                    // Asignamos la justificacion si el medico debe justificar
	                    if(justificacionNiveles)
	                    	aValores[12] = new String(justify_acto.substring(justify_acto.indexOf(" ¬ ") + 3));
	                    else
		                    aValores[12] = "";
	                    
	                    LogIxsano.logger.log(NivelLog.DEBUG,"Insertamos la analitica: " + Utilidades.obtenerSentenciaSQL(strSql,aValores,null));

	                    // Invoco a insertar prescripcion
	                    boolean resultado = pertapresca_ixsano.insertarPrescripcion(strSql.toString(),aValores, conexion);
	                    if(!resultado)
	                    {              
	                    	// Realizo le rollback
	                        ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
	                        
	                        LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: Error al insertar el radiodiagnóstico: " + longAutorizacion);
	                		
	                		ExcepcionIxsano ex = new ExcepcionIxsano();
	                		
	                        // Insertar mensaje
	                        String sMensaje = "Se ha producido un error al guardar el radiodiagnóstico.";
	                        
	                        sesion.setAttribute("ERROR", sMensaje);

	                        throw ex;
	                    }
	                    
	                    // Inserto en la tabla de log
	                    perTareglog.insertarLog(intMedico, tsFechaUltimoAcceso, Calendar.getInstance(), (intUltimoValorCorrelativo + 1), "tapresca_ixsano", Utilidades.obtenerSentenciaSQL(strSql,aValores,null), "", conexion);
	                    intUltimoValorCorrelativo++;
	                }          	
	                
	                strSql = new StringBuffer();

	                strSql.append("UPDATE TAMEDICO");

	                strSql.append(" SET PARAM1=?");

	                strSql.append(" WHERE MEDICO=?");

	                aValores = new Object[1];

	                aValores[0] = intParam1 + 1;

	                aCondiciones = new Object[1];

	                aCondiciones[0] = intMedico;

	                perTamedico.modificarMedico(strSql.toString(), aValores, aCondiciones, conexion);

	                // Seteamos el atributo correspondiente el codigo de autorizacion
	                request.setAttribute("autorizacion",String.valueOf(longAutorizacion));

	                // Realizo el commit
	                ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
	                
	                LogIxsano.logger.log(NivelLog.DEBUG,"prescripcionDiagnostico - Transaccion confirmada");
	                
		            //comprobamos si se han insertado bien las pruebas con el codigo de autorizacion
	                strSql = new StringBuffer();

	                strSql.append("select count(*) cuantos from tapresca_ixsano where autorizacion = ? ");

		            aCondiciones[0] = longAutorizacion;
		            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,strSql.toString(),aCondiciones);
					 
					while(rs.next())
					{
						if(rs.getInt("cuantos") > 0)
						{
							 result = true;
							 LogIxsano.logger.log(NivelLog.DEBUG,"Se ha insertado bien la peticion: " + longAutorizacion);
						}						 
				    }
            	} 
            	catch(ExcepcionIxsano ex)
            	{
            		ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);

                	LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());
                	throw ex;
            	}            
            
            	catch(Exception ex)
            	{
            		ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);

            		LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex.getMessage());        
            		throw new ExcepcionIxsano(ex.getMessage());
            	}
	            finally
	            {
	            	// Libero la conexión
	            	ParametrosConfiguracion.dataStore.liberarConexion(conexion);
	            	
	            	LogIxsano.logger.log(NivelLog.DEBUG,"prescripcionDiagnosticos - Conexion liberada");
	            } 
        }
        catch (ExcepcionIxsano ex) 
        {
            LogIxsano.logger.log(NivelLog.ERROR,"ExcepcionIxsano: " + ex.getMensaje());
            throw ex;
        } 
        catch (Exception ex) 
        {
        	LogIxsano.logger.log(NivelLog.ERROR,"Exception: " + ex);
        	throw new ExcepcionIxsano(ex.getMessage());
        }
        
        LogIxsano.logger.log(NivelLog.DEBUG,"prescripcionDiagnosticos - Finalizada");
        
        return result;
    }			

/**
 * Records medical authorizations, clinical history entries and first-visit or
 * first-cleaning records for a patient, using the session's user and patient data.
 */

    private void peticionAutorizacion(HttpServletRequest request, HttpServletResponse response, HttpSession sesion)
    throws ExcepcionIxsano {
        PersistenciaTapresca pertapresca_ixsano;
        PersistenciaTamedico perTamedico;
        PersistenciaTareglog perTareglog;
        Object[] aValores = null;
        Object[] aCondiciones = null;
        Paciente pac;
        int intMedico;
        int intEspecialidad;
        long intColectivo;
        int intBeneficiario;
        double dblPoliza;
        String modifiAuto;
        Date dtFecha;
        Timestamp tsFechaUltimoAcceso;
        int intUltimoValorCorrelativo=0;
        long longAutorizacion=0;
        PersistenciaTacentro perTacentro;

        try {
/*****************************************************************************************************************
 * CREACIÓN DEL OBJETO DE PERSISTENCIA SOBRE LA TABLA TAPRESCA_IXSANO      *
 *****************************************************************************************************************/
            pertapresca_ixsano = new PersistenciaTapresca();
            perTamedico = new PersistenciaTamedico();
            perTareglog = new PersistenciaTareglog();

/*****************************************************************************************************************
 * OBTENCIÓN DE DATOS DE LA BASE DE DATOS                           *
 *****************************************************************************************************************/
            pac = (Paciente)sesion.getAttribute("PACIENTE");
            intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
            intEspecialidad = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();
            intColectivo = pac.getTarjeta().getColectivo();
            intBeneficiario = pac.getTarjeta().getBeneficiario();
            modifiAuto= request.getParameter("modifiAuto");

            dblPoliza = pac.getTarjeta().getPoliza();
            int intOrden = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
            tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
            dtFecha = new Date(Calendar.getInstance().getTime().getTime());

            int intParam1 = perTamedico.obtenerValorParam1(intMedico);
            intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(intMedico,tsFechaUltimoAcceso);
            longAutorizacion = calcularCodigoAutorizacion(intMedico,intParam1);

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            try {
                if (modifiAuto.compareTo("") != 0 && pertapresca_ixsano.existePeticion(Long.parseLong(modifiAuto)) && request.getParameter("listaCodigoElementosPrescripcion").length()>0) {
                    StringBuffer strSql = new StringBuffer();
                    strSql.append("delete from tapresca_ixsano");
                    strSql.append(" where AUTORIZACION = ?");

                    aCondiciones = new Object[1];
                    aCondiciones[0] = Long.parseLong(modifiAuto);
                    pertapresca_ixsano.eliminarPrescripcion(strSql.toString(),aCondiciones,conexion);
                    ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
                    ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);

                    strSql = new StringBuffer();
                    strSql.append("INSERT INTO tapresca_ixsano");
                    strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, TIPO_PETICION)");
                    strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    aValores = new Object[13];
                    aValores[0] = intColectivo;
                    aValores[1] = dblPoliza;
                    aValores[2] = intOrden;
                    aValores[3] = intMedico;
                    aValores[4] = Long.valueOf(modifiAuto);
                    aValores[5] = intEspecialidad;
                    aValores[7] = dtFecha;
                    aValores[8] = request.getParameter("informePrescripcion");
                    aValores[9] = request.getParameter("centroPrescripcion");
                    aValores[10] = "";
                    aValores[12] = 5;

                    if (pac.getDesplazado() == null) {
                        pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_propios);
                    }

                    if (pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                        aValores[11] = pac.getTarjeta().getTarjeta();
                    }
                    else {
                        aValores[11] = new String(pac.getTarjeta().getTarjetaDesplazado());
                    }

                    StringTokenizer st = new StringTokenizer(request.getParameter("listaCodigoElementosPrescripcion"), ""+'¬');
                    while (st.hasMoreTokens()) {
                        aValores[6] = Integer.parseInt(st.nextToken());
                        pertapresca_ixsano.insertarPrescripcion(strSql.toString(),aValores,conexion);

                        perTareglog.insertarLog(intMedico,tsFechaUltimoAcceso,Calendar.getInstance(),intUltimoValorCorrelativo+1,"tapresca_ixsano",Utilidades.obtenerSentenciaSQL(strSql,aValores,null),"",conexion);
                        intUltimoValorCorrelativo++;
                    }

                    strSql = new StringBuffer();
                    strSql.append("UPDATE TAMEDICO");
                    strSql.append(" SET PARAM1=?");
                    strSql.append(" WHERE MEDICO=?");

                    aValores = new Object[1];
                    aValores[0] = intParam1+1;

                    aCondiciones = new Object[1];
                    aCondiciones[0] = intMedico;
                    perTamedico.modificarMedico(strSql.toString(),aValores,aCondiciones,conexion);

                    if (request.getParameter("listaCodigoElementosPrescripcion").indexOf(""+'¬'+ParametrosConfiguracion.codigoPrimeraVisita+""+'¬',0) != -1){
                        int intCodActo = 1;
                        actualizarPrimeraVisita(intMedico,intColectivo,dblPoliza,intBeneficiario,intCodActo,conexion);
                    }

                    request.setAttribute("autorizacion", modifiAuto);
                    perTacentro = new PersistenciaTacentro();
                    request.setAttribute("centroImpresion", perTacentro.obtenerCentro(request.getParameter("centroPrescripcion")).getDescripcion());
                    ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
                    return;
                } else {
                    StringBuffer strSql = new StringBuffer();
                    strSql.append("INSERT INTO tapresca_ixsano");
                    strSql.append(" (COLEC, POLIZA, ORDEN, PRESCRIPTOR, AUTORIZACION, ESPECIALIDAD, ACTO, FECHA, TEXTO, CENTRO, JUSTIFICACION, TARJETA, TIPO_PETICION)");
                    strSql.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)");

                    aValores = new Object[13];
                    aValores[0] = intColectivo;
                    aValores[1] = dblPoliza;
                    aValores[2] = intOrden;
                    aValores[3] = intMedico;
                    aValores[4] = longAutorizacion;
                    aValores[5] = intEspecialidad;
                    // ESTE VALOR SERÁ REEMPLAZADO EN EL BUCLE DE MISMO NOMBRE CREADO MAS ADELANTE aValores[6]
                    aValores[7] = dtFecha;
                    aValores[8] = request.getParameter("informePrescripcion");
                    aValores[9] = request.getParameter("centroPrescripcion");
                    aValores[10] = "";
                    aValores[12] = 5;

                    if (pac.getDesplazado() == null) {
                        pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_propios);
                    }

                    if (pac.getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                        aValores[11] = pac.getTarjeta().getTarjeta();
                    }
                    else {
                        aValores[11] = new String(pac.getTarjeta().getTarjetaDesplazado());
                    }
                    String cadena=request.getParameter("listaCodigoElementosPrescripcion");

                    // Se elimina el caracter extraño encontrado en algunas cadenas
                    String limpio = cadena.replaceAll("Â", "");
                    StringTokenizer st = new StringTokenizer(limpio, ""+'¬');
                    while (st.hasMoreTokens()) {
                        aValores[6] = Integer.parseInt(st.nextToken());
                        pertapresca_ixsano.insertarPrescripcion(strSql.toString(),aValores,conexion);

                        perTareglog.insertarLog(intMedico,tsFechaUltimoAcceso,Calendar.getInstance(),intUltimoValorCorrelativo+1,"tapresca_ixsano",Utilidades.obtenerSentenciaSQL(strSql,aValores,null),"",conexion);
                        intUltimoValorCorrelativo++;
                    }

                    strSql = new StringBuffer();
                    strSql.append("UPDATE TAMEDICO");
                    strSql.append(" SET PARAM1=?");
                    strSql.append(" WHERE MEDICO=?");

                    aValores = new Object[1];
                    aValores[0] = intParam1+1;

                    aCondiciones = new Object[1];
                    aCondiciones[0] = intMedico;
                    perTamedico.modificarMedico(strSql.toString(),aValores,aCondiciones,conexion);

                    LogIxsano.logger.log(NivelLog.DEBUG, "Llegamos a la 3977");

                    if (request.getParameter("listaCodigoElementosPrescripcion").indexOf(""+'¬'+ParametrosConfiguracion.codigoPrimeraVisita+""+'¬',0) != -1){
                        int intCodActo = 1;
                        actualizarPrimeraVisita(intMedico,intColectivo,dblPoliza,intBeneficiario,intCodActo,conexion);
                    }

                    request.setAttribute("autorizacion", String.valueOf(longAutorizacion));
                    perTacentro = new PersistenciaTacentro();
                    request.setAttribute("centroImpresion", perTacentro.obtenerCentro(request.getParameter("centroPrescripcion")).getDescripcion());
                    ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llegamos a la 3996");
                    return;
                }
            }
            catch (ExcepcionIxsano ex) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
                throw ex;
            }
            catch (Exception ex) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
                throw new ExcepcionIxsano(ex.getMessage());
            }
            finally {
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            }
        }
        catch (ExcepcionIxsano ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
            throw ex;
        }
        catch (Exception ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
            throw new ExcepcionIxsano(ex.getMessage());
        }
    }




    private void actualizarHistoriaPaciente(HttpServletRequest request, HttpServletResponse response, HttpSession sesion)
    throws ExcepcionIxsano {
/******************************************************************************************************************
 * PERSISTENCIA TAMOVMPO                        *
 *****************************************************************************************************************/
        PersistenciaTamovmpo perTamovmpo;
        PersistenciaTareglog perTareglog;
        Object[] aValores = null;
        int medico;
        long colectivo;
        double poliza;
        int orden;
        int intValorUltimoNumero;
        int intUltimoValorCorrelativo = 0;
        Timestamp tsFechaUltimoAcceso;
        Date fecha = null;

        try {
            perTamovmpo = new PersistenciaTamovmpo();
            perTareglog = new PersistenciaTareglog();

            medico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
            colectivo = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo();
            poliza = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza();
            orden = ((Paciente)sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
            tsFechaUltimoAcceso = ((Usuario)sesion.getAttribute("USUARIO")).getFechaUltAcceso();
            fecha = new Date(Calendar.getInstance().getTime().getTime());
            intValorUltimoNumero = perTamovmpo.obtenerUltimoNumero(medico,colectivo,poliza,orden,fecha);
            intUltimoValorCorrelativo = perTareglog.obtenerUltimoValorCorrelativo(medico,tsFechaUltimoAcceso);
            StringBuffer strSql;

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            ParametrosConfiguracion.dataStore.iniciarTransaccion(conexion);
            try {
                strSql = new StringBuffer();
                strSql.append("INSERT INTO TAMOVMPO");
                strSql.append(" (MEDICO, COLEC, POLIZA, ORDEN, FECHA, NUMERO, TEXTO)");
                strSql.append(" VALUES (?,?,?,?,?,?,?)");

                aValores = new Object[7];
                aValores[0] = medico;
                aValores[1] = colectivo;
                aValores[2] = poliza;
                aValores[3] = orden;
                aValores[4] = fecha;
                aValores[5] = intValorUltimoNumero+1;
                aValores[6] = request.getParameter("texto");

/**** Inserto en TAMOVMPO ***************************************************************************************/
                perTamovmpo.insertarMovimiento(strSql.toString(),aValores,conexion);
                perTareglog.insertarLog(medico,tsFechaUltimoAcceso,Calendar.getInstance(),intUltimoValorCorrelativo+1,"TAMOVMPO",Utilidades.obtenerSentenciaSQL(strSql,aValores,null),"",conexion);
                ParametrosConfiguracion.dataStore.confirmarTransaccion(conexion);
            }
            catch (ExcepcionIxsano ex) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
                throw ex;
            }
            catch (Exception ex) {
                ParametrosConfiguracion.dataStore.deshacerTransaccion(conexion);
                LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex.getMessage());
                throw new ExcepcionIxsano(ex.getMessage());
            }
            finally {
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            }
        }
        catch (ExcepcionIxsano ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
            throw ex;
        }
        catch (Exception ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
            throw new ExcepcionIxsano(ex.getMessage());
        }
    }

    private void actualizarPrimeraVisita(int medico, long colectivo, double poliza, int beneficiario, int acto, Connection conexion)
    throws ExcepcionIxsano {
        PersistenciaTaprimer perTaprimer;
        Object[] aValores = null;
        Object[] aCondiciones = null;
        Date dtFechaPrimeraVisita;
        StringBuffer strSql = new StringBuffer();
        try {
            perTaprimer = new PersistenciaTaprimer();
            Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
            dtFechaPrimeraVisita = perTaprimer.obtenerFechaPrimeraVisita(medico,colectivo,poliza,beneficiario);
            if (dtFechaPrimeraVisita == null) {
/**** Inserto ***************************************************************************************************/
                strSql = new StringBuffer();
                strSql.append("INSERT INTO TAPRIMER");
                strSql.append(" (MEDICO, COLEC, POLIZA, ORDEN, FECHA, ACTO)");
                strSql.append(" VALUES (?, ?, ?, ?, ?, ?)");

                aValores = new Object[6];
                aValores[0] = medico;
                aValores[1] = colectivo;
                aValores[2] = poliza;
                aValores[3] = beneficiario;
                aValores[4] = dtFecha;
                aValores[5] = acto;
                perTaprimer.insertarPrimeraVisita(strSql.toString(),aValores,conexion);
            }
            else {
/**** Actualizo *************************************************************************************************/
                strSql = new StringBuffer();
                strSql.append("UPDATE TAPRIMER");
                strSql.append(" SET FECHA=?");
                strSql.append(" WHERE MEDICO=?");
                strSql.append(" AND COLEC=?");
                strSql.append(" AND POLIZA=?");
                strSql.append(" AND ORDEN=?");
                strSql.append(" AND FECHA=?");
                strSql.append(" AND ACTO=?");

                aValores = new Object[1];
                aValores[0] = dtFecha;
                aCondiciones = new Object[6];
                aCondiciones[0] = medico;
                aCondiciones[1] = colectivo;
                aCondiciones[2] = poliza;
                aCondiciones[3] = beneficiario;
                aCondiciones[4] = dtFechaPrimeraVisita;
                aCondiciones[5] = acto;
                perTaprimer.modificarPrimeraVisita(strSql.toString(),aValores,aCondiciones,conexion);
            }
        }
        catch (ExcepcionIxsano ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
            throw ex;
        }
        catch (Exception ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
            throw new ExcepcionIxsano(ex.getMessage());
        }
    }

    private void actualizarPrimeraLimpieza (int medico, long colectivo, double poliza, int beneficiario, int acto, Connection conexion)
    throws ExcepcionIxsano {
        PersistenciaTaprimer perTaprimer;
        Object[] aValores = null;
        Object[] aCondiciones = null;
        Date dtFechaPrimeraLimpieza;
        StringBuffer strSql = new StringBuffer();
        try {
            perTaprimer = new PersistenciaTaprimer();
            Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
            dtFechaPrimeraLimpieza = perTaprimer.obtenerFechaPrimeraLimpieza(medico,colectivo,poliza,beneficiario);
            if (dtFechaPrimeraLimpieza == null) {
/**** Inserto ***************************************************************************************************/
                strSql = new StringBuffer();
                strSql.append("INSERT INTO TAPRIMER");
                strSql.append(" (MEDICO, COLEC, POLIZA, ORDEN, FECHA, ACTO)");
                strSql.append(" VALUES (?, ?, ?, ?, ?, ?)");
                aValores = new Object[6];
                aValores[0] = medico;
                aValores[1] = colectivo;
                aValores[2] = poliza;
                aValores[3] = beneficiario;
                aValores[4] = dtFecha;
                aValores[5] = acto;
                perTaprimer.insertarPrimeraLimpieza(strSql.toString(),aValores,conexion);
            }
            else {
/**** Actualizo *************************************************************************************************/
                strSql = new StringBuffer();
                strSql.append("UPDATE TAPRIMER");
                strSql.append(" SET FECHA=?");
                strSql.append(" WHERE MEDICO=?");
                strSql.append(" AND COLEC=?");
                strSql.append(" AND POLIZA=?");
                strSql.append(" AND ORDEN=?");
                strSql.append(" AND FECHA=?");
                strSql.append(" AND ACTO=?");

                aValores = new Object[1];
                aValores[0] = dtFecha;
                aCondiciones = new Object[6];
                aCondiciones[0] = medico;
                aCondiciones[1] = colectivo;
                aCondiciones[2] = poliza;
                aCondiciones[3] = beneficiario;
                aCondiciones[4] = dtFechaPrimeraLimpieza;
                aCondiciones[5] = acto;
                perTaprimer.modificarPrimeraLimpieza(strSql.toString(),aValores,aCondiciones,conexion);
            }
        }
        catch (ExcepcionIxsano ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
            throw ex;
        }
        catch (Exception ex) {
            LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
            throw new ExcepcionIxsano(ex.getMessage());
        }
    }


/**
 * Servlet that reads patient card data from magnetic-track text or a printed troquelado number and
 * parses it by layout.
 */
    /************************************************************
     * validarTarjeta
     * DESCRIPCION:
     * 		Lee la tarjeta (o el troquelado) de la peticion, la parsea
     * 		segun su formato y trata las entidades asociadas.
     ************************************************************/
    private boolean validarTarjeta(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) throws ExcepcionIxsano
    {
        // Card reads are classified by BIN, length and '%' count, in that order of tests.
        String valorTarjeta = request.getParameter("TARJETA");
        String troquelado = request.getParameter("TROQUELADO");
        String troqueladoSinTarjeta = request.getParameter("TROQUELADO_SIN_TARJETA");
        // The session must hold a Usuario under "USUARIO". This runs before the try, so a missing
        // attribute throws outside the catch blocks, unlogged and unwrapped.
        int medico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
        boolean resul = false;
        String sMensaje = "";
        boolean pista3 = false;

        try
        {
            // TROQUELADO_SIN_TARJETA takes precedence over TARJETA. With neither present, the
            // error page is shown.
            if (troqueladoSinTarjeta != null)
            {
                // The control record is written only when log_control_medicos is 1. A failed
                // insert is not logged and does not stop the read.
                if (ParametrosConfiguracion.log_control_medicos == 1)
                {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a controlar el troquelado de las tarjetas de cada medico");
                    PersistenciaControlMedicosTroquelado perConMedTro = new PersistenciaControlMedicosTroquelado();

                    if (perConMedTro.insertar(medico, troqueladoSinTarjeta))
                    {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Insercion del registro de control correcta (troquelado)");
                    }
                }

                Tarjeta tarjeta = new Tarjeta();
                LogIxsano.logger.log(NivelLog.DEBUG, "El número del troquelado de la tarjeta es: " + troqueladoSinTarjeta);
                tarjeta = parsearTarjeta_troquelado(troqueladoSinTarjeta);
                LogIxsano.logger.log(NivelLog.DEBUG,
                    "Se han cargado los datos bien. tarjeta: " +
                    tarjeta.getTarjeta() + ", contrato: " + tarjeta.getContrato() +
                    ", colectivo: " + tarjeta.getColectivo() + ", poliza: " +
                    tarjeta.getPoliza() + ", orden" + tarjeta.getBeneficiario() +
                    ", entidad_chipcard: " + tarjeta.getEntidadChipcard() + "...");
                tratarEntidades("", tarjeta, 0, sMensaje, sesion, request, response, resul, medico);
                return resul;
            }
            else if (valorTarjeta != null && valorTarjeta.length() > 0)
            {
                if (ParametrosConfiguracion.log_control_medicos == 1)
                {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a controlar las tarjetas de cada medico");
                    PersistenciaControlMedicos perConMed = new PersistenciaControlMedicos();

                    if (perConMed.insertar(medico, valorTarjeta))
                    {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Insercion del registro de control correcta");
                    }
                }

                Tarjeta tarjeta = new Tarjeta();
                int separador = 0;
                // The count of '%' separators chooses the pista 3 branch and is passed on to
                // tratarEntidades.
                separador = Utilidades.contar_coincidencias(valorTarjeta, "%");
                PersistenciaTaDespla perTaDes = new PersistenciaTaDespla();

                // The troquelado is checked only when the TROQUELADO parameter is present. It is
                // rejected if it is already recorded or shorter than 6 characters. If the redirect
                // throws IOException, it is only logged and parsing continues.
                if ((troquelado != null) &&
                        (perTaDes.troquelado_repe(troquelado) ||
                        (troquelado.length() < 6)))
                {
                    LogIxsano.logger.log(NivelLog.ERROR, "El troquelado esta repetido...");
                    sMensaje = "Error, ha introducido un troquelado inválido,<br>por favor introduce el troquelado de la tarjeta actual.";
                    sesion.setAttribute("ERROR", sMensaje);

                    try
                    {
                        response.sendRedirect("../jsp/error.jsp");
                        return false;
                    }
                    catch (IOException e)
                    {
                        LogIxsano.logger.log(NivelLog.ERROR,
                            "El troquelado esta repetido..." + e.toString());
                    }
                }

                // substring(1, 6) skips the first character and needs at least 6 characters. The
                // BIN is tested before any length rule, so a REDSA ASISA read of any length goes
                // to parsearTarjeta_redsa.
                if (valorTarjeta.substring(1, 6).compareTo(ParametrosConfiguracion.bin_redsa_asisa) == 0)
                {
                    tarjeta = parsearTarjeta_redsa(valorTarjeta);
                    LogIxsano.logger.log(NivelLog.DEBUG,
                        "REDSA ASISA: \n1.- Datos conseguidos: \n" +
                        "Paciente.tarjeta.entidad=" + tarjeta.getEntidadIMQ() +
                        "\n" + "Paciente.tarjeta.contrato=" + tarjeta.getContrato() +
                        "\n");
                }
                else if ((valorTarjeta.length() > 30) && (valorTarjeta.length() < 50))
                {
                    // Reads of 31 to 49 characters are parsed as track 2 alone.
                    LogIxsano.logger.log(NivelLog.DEBUG, "Lectura de la pista 2");
                    tarjeta = parsearTarjeta_pista2(valorTarjeta);
                }
                else if (separador < 2)
                {
                    LogIxsano.logger.log(NivelLog.DEBUG,
                        "Pistas: " + separador + "Lectura de la pista 3 - Médico: " +
                        ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
                    // This warning is stored in the session even when the read is then parsed
                    // successfully below.
                    sMensaje = "<font color='red'>Está usando un lector mal configurado... <br/>Próximamente dejará de funcionar<br/>Póngase en contacto con el departamento de informática. Gracias.</font>";
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    sesion.setAttribute("ERROR", sMensaje);

                    // charAt(46) needs at least 47 characters, otherwise an index exception is
                    // thrown. That exception is wrapped into ExcepcionIxsano by the generic
                    // catch.
                    if ((valorTarjeta.charAt(46) == '=') &&
                            (valorTarjeta.charAt(45) != '='))
                    {
                        LogIxsano.logger.log(NivelLog.DEBUG,
                            "Lectura de tarjetas \"chungas\" de sanitas y derivados. Caracter42: " +
                            (valorTarjeta.charAt(42)));

                        // A '=' at 42 means the 8-digit card number sits at 33 to 40. Otherwise it
                        // sits at 37 to 44. Only that number goes to parsearTarjeta_troquelado.
                        if ((valorTarjeta.charAt(42)) == '=')
                        {
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                "El número de tarjeta es 33-8: " +
                                valorTarjeta.substring(33, 41));
                            tarjeta = parsearTarjeta_troquelado(valorTarjeta.substring(33, 41));
                        }
                        else
                        {
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                "El número de tarjeta es 37-8: " +
                                valorTarjeta.substring(37, 45));
                            tarjeta = parsearTarjeta_troquelado(valorTarjeta.substring(37, 45));
                        }
                    }
                    else
                    {
                        // pista3 is set so tratarEntidades is skipped after this redirect.
                        sMensaje = "Está usando un lector mal configurado... Póngase en contacto con el departamento de informática. Gracias.";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                        pista3 = true;
                    }
                }
                else
                {
                    // Lengths of exactly 50, and from 80 to 96, match neither branch. tarjeta then
                    // stays the new empty Tarjeta and is still passed to tratarEntidades.
                    if ((valorTarjeta.length() > 50) &&
                            (valorTarjeta.length() < 80))
                    {
                        if (Utilidades.contar_coincidencias(valorTarjeta, "%") >= 2)
                        {
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                "Lectura de la pistas 1 y 2 pero de las cortas- " +
                                valorTarjeta.substring(1, 8));

                            // With a leading '%', split gives an empty first element, so pistas[2]
                            // is the text after the second '%'. For example "%A%B" gives ["", "A",
                            // "B"]. Trailing empty strings are dropped, so "%A%" yields only two
                            // elements and pistas[2] throws.
                            String[] pistas = valorTarjeta.split("%");
                            String pista2 = pistas[2];

                            LogIxsano.logger.log(NivelLog.DEBUG, "Pista2 vale: " + pista2);
                            // A space is prepended so pista2 has one leading character, the same
                            // as the full strings passed to parsearTarjeta_pista2 for 31 to 49
                            // character reads.
                            tarjeta = parsearTarjeta_pista2(" " + pista2);
                        }
                        else
                        {
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                "Lectura de la pista 1 - " +
                                valorTarjeta.substring(1, 8));
                            tarjeta = parsearTarjeta_pista1(valorTarjeta);
                        }
                    }
                    else if (valorTarjeta.length() > 96)
                        {
                            LogIxsano.logger.log(NivelLog.DEBUG, "Lectura de las pistas 1 y 2");

                            // Over 96 characters, the read is taken as tracks 1 and 2 together.
                            if (valorTarjeta.charAt(46) == '=')
                            {
                                LogIxsano.logger.log(NivelLog.DEBUG,
                                    "Lectura de tarjetas \"chungas\" de sanitas y derivados. Caracter42: " +
                                    (valorTarjeta.charAt(42)));

                                if ((valorTarjeta.charAt(42)) == '=')
                                {
                                    LogIxsano.logger.log(NivelLog.DEBUG,
                                        "El número de tarjeta es 33-8: " +
                                        valorTarjeta.substring(33, 41));
                                    tarjeta = parsearTarjeta_troquelado(valorTarjeta.substring(33, 41));
                                }
                                else
                                {
                                    LogIxsano.logger.log(NivelLog.DEBUG,
                                        "El número de tarjeta es 37-8: " +
                                        valorTarjeta.substring(37, 45));
                                    tarjeta = parsearTarjeta_troquelado(valorTarjeta.substring(37, 45));
                                }
                            }
                            else if (valorTarjeta.substring(1, 6)
                                                     .compareTo(ParametrosConfiguracion.bin_redsa_asisa) != 0)
                                 {
                                     // REDSA ASISA reads are already taken by the first BIN check,
                                     // so this test is true here. Reads with no '=' at 46
                                     // therefore always go to parsearTarjeta_pistas1_2.
                                     LogIxsano.logger.log(NivelLog.DEBUG,
                                         "valorTarjeta.substring(2,8)->" +
                                         valorTarjeta.substring(2, 8));
                                     tarjeta = GestorPacientes.parsearTarjeta_pistas1_2(valorTarjeta);
                                 }
                        }
                }

                // tratarEntidades is skipped only for the unreadable pista 3 layout.
                if (!pista3)
                {
                    tratarEntidades(valorTarjeta, tarjeta, separador, sMensaje,
                        sesion, request, response, resul, medico);
                }

                return resul;
            }
            else
            {
                sMensaje = "Tarjeta de paciente inválida";
                LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                sesion.setAttribute("ERROR", sMensaje);
                response.sendRedirect("../jsp/error.jsp");
                resul = false;
                return resul;
            }
        }
        catch (ExcepcionIxsano ex)
        {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Excepcion en el paso de tarjeta " + valorTarjeta + " (" + ex +
                ")");
            throw ex;
        }
        catch (Exception ex)
        {
            LogIxsano.logger.log(NivelLog.ERROR,
                "Excepcion en el paso de tarjeta " + valorTarjeta + " (" + ex +
                ")");
            throw new ExcepcionIxsano(ex.getMessage());
        }
    }

    /************************************************************
     * parsearDesplazado_pistas1_2
     * DESCRIPCION:
     * 		Parsea el desplazado de las pistas 1 y 2 de la tarjeta.
     ************************************************************/
    private Paciente parsearDesplazado_pistas1_2(String valorTarjeta)
    {
        // Tokens are split on '%'. Token 1 gives the name and token 2 gives card and contract, and
        // any further tokens are ignored.
        Paciente pac = new Paciente();
        String strtarjeta;
        String asegurado = "";
        StringTokenizer st = new StringTokenizer(valorTarjeta, "%");
        int iteracion = 0;
        LogIxsano.logger.log(NivelLog.DEBUG,
            "Vamos a parsear un desplazado leyendo las pistas 1 y 2 de la tarjeta");

        while (st.hasMoreTokens())
        {
            strtarjeta = st.nextToken();
            iteracion++;

            if (iteracion == 1)
            {
                // Each indexOf gives -1 when its vowel is missing, so the sum is -5 with none
                // present. One vowel at index 7 and four missing gives 7 - 4 = 3 > 0, but a lone
                // vowel at index 4 or lower sums to 0 or less and is not detected.
                if ((strtarjeta.indexOf('Â') + strtarjeta.indexOf('Ê') +
                        strtarjeta.indexOf('Î') + strtarjeta.indexOf('Ô') +
                        strtarjeta.indexOf('Û')) > 0)
                {
                    LogIxsano.logger.log(NivelLog.DEBUG,
                        "Tarjeta con la lectura con cejilla ^ en alguna vocal");
                    asegurado = nombre_asegurado_falta_letra(valorTarjeta);
                }
                else if (strtarjeta.substring(0, 5)
                                       .compareTo(ParametrosConfiguracion.bin_redsa_asisa) == 0)
                     {
                         // StringTokenizer drops the empty token before a leading '%', so token
                         // offsets 0 to 4 here match offsets 1 to 5 of the full string used by the
                         // BIN check in validarTarjeta.
                         asegurado = nombre_asegurado_falta_letra(valorTarjeta);
                     }
                     else if (strtarjeta.substring(0, 6)
                                            .compareTo(ParametrosConfiguracion.bin_chipcard_sanitas) == 0)
                          {
                              // These name offsets index valorTarjeta, not the token: 25 to 53 for
                              // the Sanitas BIN and 26 to 54 otherwise, trimmed.
                              asegurado = valorTarjeta.substring(25, 54).trim();
                          }
                          else
                          {
                              asegurado = valorTarjeta.substring(26, 55).trim();
                          }

                pac.setNombre(asegurado);
            }

            if (iteracion == 2)
            {
                // (char) 61 is '=', so the contract is the three characters after the first '='.
                // For example "1234=567..." gives 567. Integer.parseInt throws
                // NumberFormatException if these are not digits.
                LogIxsano.logger.log(NivelLog.DEBUG,
                    "Leyendo la pista2: " + "contrato = " +
                    Integer.parseInt(strtarjeta.substring(strtarjeta.indexOf("=") +
                            1, strtarjeta.indexOf((char) 61) + 4)));

                Tarjeta tar = new Tarjeta();
                tar.setPista2(strtarjeta);

                // A '=' at index 0 also takes the else branch. There the separator is U+FFFD
                // ((char) 65533). If neither separator is present, indexOf returns -1, substring
                // throws StringIndexOutOfBoundsException, and this method does not catch it.
                if (strtarjeta.indexOf("=") > 0)
                {
                    tar.setTarjetaDesplazado(strtarjeta.substring(0,
                            strtarjeta.indexOf("=")));
                    tar.setContrato(Integer.parseInt(strtarjeta.substring(strtarjeta.indexOf("=") +
                                1, strtarjeta.indexOf((char) 61) + 4)));
                    LogIxsano.logger.log(NivelLog.DEBUG,
                        "Contrato obtenido: " + tar.getContrato());
                }
                else
                {
                    tar.setTarjetaDesplazado(strtarjeta.substring(0,
                            strtarjeta.indexOf("\ufffd")));
                    tar.setContrato(Integer.parseInt(strtarjeta.substring(strtarjeta.indexOf("\ufffd") +
                                1, strtarjeta.indexOf((char) 65533) + 4)));
                }

                PersistenciaTabenefi aux = new PersistenciaTabenefi();

                if (aux.existeTarjetaChipcard(tar.getTarjetaDesplazado(), 0))
                {
                    LogIxsano.logger.log(NivelLog.DEBUG,
                        "Como existeTarjetaChipcard la asigno");

                    // generarObjetoTarjetaChipcard returns a different Tarjeta, so the contract
                    // read from the track is saved first and written back onto it.
                    int contrato = tar.getContrato();
                    tar = aux.generarObjetoTarjetaChipcard(tar.getTarjetaDesplazado(), 0);
                    tar.setContrato(contrato);
                    LogIxsano.logger.log(NivelLog.DEBUG, "Asignada correctamente");
                }
                else
                {
                    // A card not found as chipcard keeps its own data with poliza 0.
                    tar.setPoliza(0L);
                }

                LogIxsano.logger.log(NivelLog.DEBUG,
                    "Asigno la tarjeta al paciente" + tar.getPista2() + "\n\n");

                // Only the first four characters are compared, against the BIN without its first
                // character. The first match wins and later BINs are not tried. If none matches,
                // entidadChipcard and entidadIMQ keep whatever tar already held. Adeslas and
                // IMQBilbao both map to entidad 3.
                if (strtarjeta.substring(0, 4)
                                  .compareTo(ParametrosConfiguracion.bin_redsa_asisa.substring(1)) == 0)
                {
                    tar.setEntidadChipcard(ParametrosConfiguracion.bin_redsa_asisa);
                    tar.setEntidadIMQ(4);
                    LogIxsano.logger.log(NivelLog.DEBUG,
                        "Asignamos la entidad 4 a las tarjetas de Asisa");
                }
                else if (strtarjeta.substring(0, 6)
                                       .compareTo(ParametrosConfiguracion.bin_chipcard_adeslas) == 0)
                     {
                         tar.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_adeslas);
                         tar.setEntidadIMQ(3);
                         LogIxsano.logger.log(NivelLog.DEBUG,
                             "Asignamos la entidad 3 a las tarjetas de Adeslas");
                     }
                     else if (strtarjeta.substring(0, 6)
                                            .compareTo(ParametrosConfiguracion.bin_chipcard_imqbilbo) == 0)
                          {
                              tar.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_imqbilbo);
                              tar.setEntidadIMQ(3);
                              LogIxsano.logger.log(NivelLog.DEBUG,
                                  "Asignamos la entidad 3 a las tarjetas de IMQBilbao");
                          }
                          else if (strtarjeta.substring(0, 6)
                                                 .compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0)
                               {
                                   tar.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_propios);
                                   tar.setEntidadIMQ(0);
                                   LogIxsano.logger.log(NivelLog.DEBUG,
                                       "Asignamos la entidad 0 a las tarjetas Propias");
                               }
                               else if (strtarjeta.substring(0, 6)
                                                      .compareTo(ParametrosConfiguracion.bin_chipcard_dkv) == 0)
                                    {
                                        tar.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_dkv);
                                        tar.setEntidadIMQ(32);
                                        LogIxsano.logger.log(NivelLog.DEBUG,
                                            "Asignamos la entidad 32 a las tarjetas de DKV");
                                    }
                                    else if (strtarjeta.substring(0, 6)
                                                           .compareTo(ParametrosConfiguracion.bin_chipcard_sanitas) == 0)
                                         {
                                             tar.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_sanitas);
                                             tar.setEntidadIMQ(5);
                                             LogIxsano.logger.log(NivelLog.DEBUG,
                                                 "Asignamos la entidad 5 a las tarjetas de sanitas");
                                         }
                                         else if (strtarjeta.substring(0, 6)
                                                                .compareTo(ParametrosConfiguracion.bin_chipcard_hna) == 0)
                                              {
                                                  tar.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_hna);
                                                  tar.setEntidadIMQ(58);
                                                  LogIxsano.logger.log(NivelLog.DEBUG,
                                                      "Asignamos la entidad 58 a las tarjetas de hna-antares");
                                              }

                LogIxsano.logger.log(NivelLog.DEBUG,
                    "Justo antes de asignar la tarjeta al asegurado el contrato es: " +
                    tar.getContrato());
                // The card is always returned as active, with no baja date.
                tar.setEstadeBaja(false);
                pac.setFechaBaja(null);
                pac.setTarjeta(tar);
                pac.setDesplazado(tar.getEntidadChipcard());
            }
        }

        LogIxsano.logger.log(NivelLog.DEBUG,
            "Devuelvo el paciente con entidad " + "Paciente.tarjeta.entidad: " +
            pac.getTarjeta().getEntidadIMQ() + " - " +
            pac.getTarjeta().getColectivo() + " - " + pac.getTarjeta().getPoliza() +
            " - " + pac.getTarjeta().getBeneficiario() + " ->" +
            pac.getTarjeta().getPista2());

        pac.set_noesiguala_inactivar(true);

        return pac;
    } //Fin parsearDesplazado_pistas1_2()

    /************************************************************
     * nombre_asegurado_falta_letra
     * DESCRIPCION:
     * 		Obtiene el nombre del asegurado cuando la primera vocal
     * 		se ha leido con acento circunflejo.
     ************************************************************/
    private String nombre_asegurado_falta_letra(String valorTarjeta)
    {
        String resul = "";
        LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta leida: " + valorTarjeta);

        if (valorTarjeta.contains("^"))
        {
            // A '^' at 55 means the name starts at 25. Otherwise it starts at 18. Without any '^'
            // the result is an empty string.
            if (valorTarjeta.indexOf("^") == 55)
            {
                LogIxsano.logger.log(NivelLog.DEBUG,
                    "Se encuentra la ^. en la posicion 25 hay: " +
                    valorTarjeta.charAt(25));

                // A circumflex vowel is replaced by its plain letter, and the rest is taken up to
                // the first '^'. For example 'Ê' at 25 followed by "SPINOSA" gives "ESPINOSA". Any
                // other character at 25 leaves the result empty.
                if (valorTarjeta.charAt(25) == 194) //Â
                {
                    resul = "A" + valorTarjeta.substring(26, valorTarjeta.indexOf("^"));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Es la A -> " + resul);
                }
                else if (valorTarjeta.charAt(25) == 202) //Ê
                    {
                        resul = "E" +
                            valorTarjeta.substring(26, valorTarjeta.indexOf("^"));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Es la E -> " + resul);
                    }
                    else if (valorTarjeta.charAt(25) == 206) //Î
                         {
                             resul = "I" +
                                 valorTarjeta.substring(26, valorTarjeta.indexOf("^"));
                             LogIxsano.logger.log(NivelLog.DEBUG, "Es la I -> " + resul);
                         }
                         else if (valorTarjeta.charAt(25) == 212) //Ô
                              {
                                  resul = "O" +
                                      valorTarjeta.substring(26, valorTarjeta.indexOf("^"));
                                  LogIxsano.logger.log(NivelLog.DEBUG, "Es la O -> " + resul);
                              }
                              else if (valorTarjeta.charAt(25) == 219) //Û
                                   {
                                       resul = "U" +
                                           valorTarjeta.substring(26, valorTarjeta.indexOf("^"));
                                       LogIxsano.logger.log(NivelLog.DEBUG, "Es la U -> " + resul);
                                   }
            }
            else
            {
                // For the vowel cases the first '^' must be after 18, or substring throws.
                if (valorTarjeta.charAt(18) == 194) //Â
                {
                    resul = "A" + valorTarjeta.substring(19, valorTarjeta.indexOf("^"));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Es la A -> " + resul);
                }
                else if (valorTarjeta.charAt(18) == 202) //Ê
                    {
                        resul = "E" +
                            valorTarjeta.substring(19, valorTarjeta.indexOf("^"));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Es la E -> " + resul);
                    }
                    else if (valorTarjeta.charAt(18) == 206) //Î
                         {
                             resul = "I" +
                                 valorTarjeta.substring(19, valorTarjeta.indexOf("^"));
                             LogIxsano.logger.log(NivelLog.DEBUG, "Es la I -> " + resul);
                         }
                         else if (valorTarjeta.charAt(18) == 212) //Ô
                              {
                                  resul = "O" +
                                      valorTarjeta.substring(19, valorTarjeta.indexOf("^"));
                                  LogIxsano.logger.log(NivelLog.DEBUG, "Es la O -> " + resul);
                              }
                              else if (valorTarjeta.charAt(18) == 219) //Û
                                   {
                                       resul = "U" +
                                           valorTarjeta.substring(19, valorTarjeta.indexOf("^"));
                                       LogIxsano.logger.log(NivelLog.DEBUG, "Es la U -> " + resul);
                                   }
                                   else if (valorTarjeta.charAt(18) == 94) //^
                                        {
                                            // A '^' at 18 means the name runs from 19 to the next
                                            // '^' found from index 20. If there is none, fin is -1
                                            // and substring throws.
                                            int fin = valorTarjeta.indexOf((char) 94, 20);

                                            resul = valorTarjeta.substring(19, fin);
                                            LogIxsano.logger.log(NivelLog.DEBUG, "Nombre: " + resul);
                                        }
                                        else
                                        {
                                            // With no recognised character at 18, the fixed 26 to
                                            // 54 slice is used instead.
                                            resul = valorTarjeta.substring(26, 55).trim();
                                        }
            }
        }

        return resul.trim();
    }


    /**
     * Splits the swipe on '%' and treats each token as track 1 or track 2. Each track-2 token
     * replaces the whole card built so far.
     */
    public static Tarjeta parsearTarjeta_pistas1_2(String valorTarjeta) throws ExcepcionIxsano {

        Tarjeta tarjeta = new Tarjeta();

        boolean desplazado = false;
        tarjeta.setValida(false);



        StringTokenizer st = new StringTokenizer(valorTarjeta, "%");
        String entidad = "";
        while (st.hasMoreTokens()) {
            String strtarjeta = st.nextToken();

            desplazado = false;
            // Tokens of 51 to 79 characters are read as track 1. Any other length, including short
            // fragments, goes to the track-2 branch.
            if (strtarjeta.length() > 50 && strtarjeta.length() < 80) {
                // Entonces se trata de la pista1
                LogIxsano.logger.log(NivelLog.DEBUG, "Pista 1: " + strtarjeta);

                // Track-1 tokens carry one leading character before the six-digit prefix, so the
                // prefix is read from index 1. Sanitas is also accepted at index 0.
                if (strtarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                    entidad = ParametrosConfiguracion.bin_chipcard_propios;
                    desplazado = false;
                } else if (strtarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_dkv) == 0) {
                    entidad = ParametrosConfiguracion.bin_chipcard_dkv;
                    desplazado = true;
                } else if (strtarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                    entidad = ParametrosConfiguracion.bin_chipcard_adeslas;
                    desplazado = true;
                } else if (strtarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_sanitas) == 0) {
                    entidad = ParametrosConfiguracion.bin_chipcard_sanitas;
                    desplazado = true;
                } else if (strtarjeta.substring(0, 6).compareTo(ParametrosConfiguracion.bin_chipcard_sanitas) == 0) {
                    entidad = ParametrosConfiguracion.bin_chipcard_sanitas;
                    desplazado = true;
                } else if (strtarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_imqbilbo) == 0) {
                    entidad = ParametrosConfiguracion.bin_chipcard_imqbilbo;
                    desplazado = true;
                } else if (strtarjeta.substring(1, 7).compareTo("803497") == 0) {
                    // This prefix stops the whole parse with an exception, even if a track-2 token
                    // follows.
                    throw new ExcepcionIxsano("Error! La facturación de las tarjetas de HNA/ANTARES debe hacerse de forma manual");
                } else {
                    LogIxsano.logger.log(NivelLog.ERROR, "Error! La tarjeta es de una entidad con la que no tenemos acuerdo");

                }
            } else {
                LogIxsano.logger.log(NivelLog.DEBUG, "Pista 2: " + strtarjeta);
                // The tokenizer strips every '%', so it is restored before the token is handed to
                // the track-2 parser.
                tarjeta = parsearTarjeta_pista2("%" + strtarjeta);
                // The track-2 token needs at least 24 characters, otherwise substring throws
                // StringIndexOutOfBoundsException.
                tarjeta.setTarjetaDesplazado(strtarjeta.substring(0, 24));
                tarjeta.setPista2(strtarjeta);
                LogIxsano.logger.log(NivelLog.DEBUG, "La tarjeta es de la entidad: " + tarjeta.getEntidadChipcard());
                // An entity found on track 1 takes priority over the one reported by track 2.
                if (entidad == "") {
                    entidad = tarjeta.getEntidadChipcard();
                }
                // Fecha de alta con formato MMAA
                Calendar fecha = Calendar.getInstance();
                String fecha_alta = "";
                // Calendar.MONTH is zero-based. Month index 2 becomes "3", is padded to "03", and
                // then gets the last two year digits.
                fecha_alta = String.valueOf(fecha.get(Calendar.MONTH) + 1);
                if (fecha_alta.length() < 2) {
                    fecha_alta = "0" + fecha_alta;
                }
                fecha_alta = fecha_alta + String.valueOf(fecha.get(Calendar.YEAR)).substring(2);

                tarjeta.setFecha_Alta_Chipcard(fecha_alta);
            }
        }
        // With no track-2 token, the result is the initial card, still invalid, carrying only this
        // entity. Empty input leaves the entity as "".
        tarjeta.setEntidadChipcard(entidad);
        LogIxsano.logger.log(NivelLog.DEBUG, "Entidad: " + tarjeta.getEntidadChipcard());
        LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta: " + tarjeta.getTarjeta());
        return tarjeta;

    }

    private Tarjeta parsearTarjeta_troquelado(String valorTarjeta) throws ExcepcionIxsano {
        Tarjeta tarjeta = new Tarjeta();
        tarjeta.setValida(false);
        try {
            PersistenciaTabenefi pertabenefi = new PersistenciaTabenefi();
            // The first 8 characters must parse as an int. A parse or lookup failure surfaces as
            // ExcepcionIxsano built from the cause's text.
            tarjeta = pertabenefi.generarObjetoTarjeta(Integer.parseInt(valorTarjeta.substring(0, 8)));
            tarjeta.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_propios);
        } catch (Exception ex) {
            throw new ExcepcionIxsano(ex.toString());
        }
        LogIxsano.logger.log(NivelLog.DEBUG, "\n\n\nValor tarjeta: " + tarjeta.getTarjeta());
        tarjeta.setValida(true);
        return tarjeta;
    }

    private Tarjeta parsearTarjeta_redsa(String valorTarjeta) throws ExcepcionIxsano {
        //forzamos entidad
        Tarjeta resultado = new Tarjeta();
        PersistenciaTabenefi per = new PersistenciaTabenefi();
        // The card number is characters 2 to 17 (16 characters). The entity is forced to the ASISA
        // value regardless of the prefix.
        resultado = per.generarObjetoTarjetaChipcard(valorTarjeta.substring(2, 18), 0);
        resultado.setValida(true);
        resultado.setEntidadChipcard(ParametrosConfiguracion.bin_redsa_asisa);
        resultado.setTarjetaDesplazado(valorTarjeta.substring(2, 18));

        Calendar fecha = Calendar.getInstance();
        String fecha_alta = "";
        fecha_alta = String.valueOf(fecha.get(Calendar.MONTH) + 1);
        if (fecha_alta.length() < 2) {
            fecha_alta = "0" + fecha_alta;
        }
        fecha_alta = fecha_alta + String.valueOf(fecha.get(Calendar.YEAR)).substring(2);

        resultado.setFecha_Alta_Chipcard(fecha_alta);
        LogIxsano.logger.log(NivelLog.DEBUG, "\n\n\nVamos a buscar col,pol,ord de la tar asisa: " + valorTarjeta);

        LogIxsano.logger.log(NivelLog.DEBUG, "Contrato = " + resultado.getContrato());

        return resultado;

    }

    private Tarjeta parsearTarjeta_pista1(String valorTarjeta) throws ExcepcionIxsano {
        Tarjeta tarjeta = new Tarjeta();
        tarjeta.setValida(false);
        try {
            PersistenciaTabenefi pertabenefi = new PersistenciaTabenefi();
            // The 10 characters at 15 to 24 must fit in an int. Larger values throw
            // NumberFormatException, which is wrapped below.
            tarjeta = pertabenefi.generarObjetoTarjeta(Integer.parseInt(valorTarjeta.substring(15, 25)));
            if (tarjeta.getValida()) {
                tarjeta.setTarjetaDesplazado(valorTarjeta.substring(2, 25));
            }
            // An unknown prefix leaves the entity as "0".
            String entidad = "0";
            if (valorTarjeta.substring(2, 8).compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                entidad = ParametrosConfiguracion.bin_chipcard_propios;
            } else if (valorTarjeta.substring(2, 8).compareTo(ParametrosConfiguracion.bin_chipcard_dkv) == 0) {
                entidad = ParametrosConfiguracion.bin_chipcard_dkv;
            } else if (valorTarjeta.substring(2, 8).compareTo(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                entidad = ParametrosConfiguracion.bin_chipcard_adeslas;
            } else if (valorTarjeta.substring(2, 8).compareTo(ParametrosConfiguracion.bin_chipcard_sanitas) == 0) {
                entidad = ParametrosConfiguracion.bin_chipcard_sanitas;
            } else if (valorTarjeta.substring(2, 8).compareTo(ParametrosConfiguracion.bin_chipcard_imqbilbo) == 0) {
                entidad = ParametrosConfiguracion.bin_chipcard_imqbilbo;
            } else {
                LogIxsano.logger.log(NivelLog.ERROR, "Error! La tarjeta es de una entidad con la que no tenemos acuerdo");
            }
            tarjeta.setEntidadChipcard(entidad);
            int luhn = 0;
            int cont = 1;
            boolean seguir = false;
            // Hay que calcular al dígito de LUHN
            while (!seguir && cont < 11) {
                cont++;
                seguir = Utilidades.calcularLuhn(valorTarjeta.substring(2, 25) + luhn);
                if (!seguir) {
                    luhn++;
                }
            }

            // This overwrites the value set above with the check digit appended.
            if (tarjeta.getValida()) {
                tarjeta.setTarjetaDesplazado(valorTarjeta.substring(2, 25) + luhn);
            }

            LogIxsano.logger.log(NivelLog.DEBUG, "Pista 1: Valor Tarjeta: " + tarjeta.getTarjeta());

            return tarjeta;
        } catch (Exception ex) {
            throw new ExcepcionIxsano(ex.toString());
        }
    }


/**
 * Servlet that turns a read card into the PACIENTE session attribute and sends the browser to the
 * page for the session profile. tratarEntidades holds the routing for own and displaced chipcard
 * entities.
 */

    /**
     * Trata la tarjeta del paciente segun la entidad de su chipcard, deja el paciente en sesion
     * y redirige a la pagina que corresponde al perfil de sesion.
     */
    private boolean tratarEntidades(String valorTarjeta, Tarjeta tarjeta, Integer separador, String sMensaje,
            HttpSession sesion, HttpServletRequest request, HttpServletResponse response, boolean resul, Integer medico)
            throws ExcepcionIxsano {
        // Returns false only in two cases: a dental contract rejected for an own-card profile
        // other than 07, or a chipcard entity that matches none of the known bins. Every other
        // path returns true, error.jsp redirects included. The session must hold USUARIO as a
        // Usuario and PERFIL as a String; a missing one causes a NullPointerException, which the
        // outer catch wraps. The method writes PACIENTE and, on errors, ERROR. Assignments to the
        // parameters sMensaje and resul stay inside this method; the caller learns the outcome
        // only from the return value and the session.
        try {
            // intMedico comes from the session user and is what Insertar_Tadespla receives.
            // obtenerNombreAsegurado and tieneDental use the medico parameter instead.
            int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
            LogIxsano.logger.log(NivelLog.DEBUG,
                    "Se han cargado los datos bien. tarjeta: " + tarjeta.getTarjeta() + ", contrato: "
                    + tarjeta.getContrato() + ", colectivo: " + tarjeta.getColectivo() + ", poliza: "
                    + tarjeta.getPoliza() + ", orden" + tarjeta.getBeneficiario() + ", entidad_chipcard: "
                    + tarjeta.getEntidadChipcard() + "...");
            // Own cards need both the valid flag and an exact bin match. An own-bin card that is
            // not valid skips this block and is compared with the displaced bins below, in this
            // order: adeslas, hna, dkv, sanitas, then imqbilbo and redsa_asisa. The first match
            // wins.
            if (tarjeta.getValida()
                    && tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
                PersistenciaPaciente per = new PersistenciaPaciente();
                Object objetoSeleccionado = null;
                try {
                    // seleccionarColPolOrd returns either a Paciente or an Integer message code.
                    // For the Integer case the cast on the next line throws ClassCastException,
                    // and the catch below turns that code into an error page through
                    // obtenerMensaje.
                    objetoSeleccionado = per.seleccionarColPolOrd(tarjeta,
                            ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
                    Paciente paciente = (Paciente) objetoSeleccionado;
                    LogIxsano.logger.log(NivelLog.INFO, "Tarjeta de paciente válida: " + tarjeta);
                    LogIxsano.logger.log(NivelLog.INFO, "Paciente: " + paciente.getNombre());
                    // Own patients are marked with the own bin, in the same desplazado field that
                    // the displaced branches fill with their entity bin.
                    paciente.setDesplazado(ParametrosConfiguracion.bin_chipcard_propios);
                    String strPerfil = (String) sesion.getAttribute("PERFIL");
                    // getAutorizado().trim() already runs here to build the log text, so a null
                    // autorizado fails at this point, before PACIENTE is stored.
                    LogIxsano.logger.log(NivelLog.DEBUG,
                            "Comprobar si esta autorizado" + paciente.getAutorizado().trim().toUpperCase());

                    // Combrobamos si el paciente es igualado
                    LogIxsano.logger.log(NivelLog.DEBUG, "Comprobar si el bin de chipcard es propio o desplazado.");
                    PersistenciaTapolfac perTapolfac = new PersistenciaTapolfac();
                    int intEsPolizaIgualaMedico = perTapolfac.esPolizaIgualaMedico(((Usuario) sesion.getAttribute("USUARIO"))
                            .getMedico(), paciente.getTarjeta().getColectivo(), paciente.getTarjeta().getPoliza());
                    LogIxsano.logger.log(NivelLog.DEBUG,
                            "Comprobamos si es igualado. Para añadir al paciente en sesion. "
                            + intEsPolizaIgualaMedico);
                    boolean activo = true;
                    // The flag is false only for result 2 together with especialidad 1. Result 1
                    // keeps it true whatever the especialidad, and so does any other result.
                    if (intEsPolizaIgualaMedico == 2
                            && ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad() == 1) {
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "El médico de sesion es de cabecera y el paciente no es igualado suyo.");
                        activo = false;
                    } else if (intEsPolizaIgualaMedico == 1) {
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "El médico de sesion es de cabecera y el paciente es igualado suyo.");
                    } else {
                        LogIxsano.logger.log(NivelLog.DEBUG, "O el médico no es de cabecera.");
                    }
                    // set_noesiguala_inactivar receives activo, so it gets false exactly in the
                    // 2-with-especialidad-1 case above.
                    paciente.set_noesiguala_inactivar(activo);
                    // PACIENTE is stored before any routing, so even the dental-card rejections
                    // below leave this patient in the session.
                    sesion.setAttribute("PACIENTE", paciente);
                    // Authorisation is enforced only for profile 02. The value must equal "S"
                    // after trimming and upper-casing, so " s " also passes. Other profiles go on
                    // to their usual pages whatever autorizado holds.
                    if (paciente.getAutorizado().trim().toUpperCase().compareTo("S") != 0
                            && strPerfil.equalsIgnoreCase(PERFIL_ANALISTA)) {
                        LogIxsano.logger.log(NivelLog.INFO, "El beneficiario no ha firmado la autorización");
                        // The contract number is turned into text with "" + and looked up in
                        // contrato_dental. This dental check runs before the firma redirect, so a
                        // dental card never reaches firma_autorizacion.jsp.
                        if (Utilidades.buscar_en_properties("" + tarjeta.getContrato(),
                                ParametrosConfiguracion.contrato_dental)) {
                            // ERROR messages carry HTML tags and entities such as &oacute;, so the
                            // page that shows them has to output them as markup.
                            sMensaje = "<h3>HA PASADO UNA TARJETA DENTAL. PARA ACCEDER AL ESPECIALISTA DEBE UTILIZAR UNA TARJETA DE SALUD</h3>";
                            sesion.setAttribute("ERROR", sMensaje);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "\n\n Ha pasado una tarjeta dental para acceder a un especialista. Volvemos a gestor.jsp");
                            // Each path sends exactly one redirect and then stops. A second
                            // sendRedirect on a committed response throws IllegalStateException,
                            // which the outer catch would wrap.
                            response.sendRedirect("../jsp/pac/gestor.jsp");
                            resul = false;
                            return false;
                        }
                        sMensaje = "El beneficiario no ha firmado la autorizaci&oacute;n";
                        response.sendRedirect("../jsp/pac/firma_autorizacion.jsp");
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                        if (Utilidades.buscar_en_properties("" + tarjeta.getContrato(),
                                ParametrosConfiguracion.contrato_dental)) {
                            sMensaje = "<h3>HA PASADO UNA TARJETA DENTAL. PARA ACCEDER AL ESPECIALISTA DEBE UTILIZAR UNA TARJETA DE SALUD</h3>";
                            sesion.setAttribute("ERROR", sMensaje);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "\n\n Ha pasado una tarjeta dental para acceder a un especialista. Volvemos a gestor.jsp");
                            response.sendRedirect("../jsp/pac/gestor.jsp");
                            resul = false;
                            return false;
                        }
                        // Each target page always gets the same fixed query: analista x=10,
                        // radiologo x=11, facturacion and facturacion_chipcard x=0,
                        // facturacion_rehabpod x=1 and facturacion_odon x=2, all with pagina=1.
                        response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                        if (Utilidades.buscar_en_properties("" + tarjeta.getContrato(),
                                ParametrosConfiguracion.contrato_dental)) {
                            sMensaje = "<h3>HA PASADO UNA TARJETA DENTAL. PARA ACCEDER AL ESPECIALISTA DEBE UTILIZAR UNA TARJETA DE SALUD</h3>";
                            sesion.setAttribute("ERROR", sMensaje);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "\n\n Ha pasado una tarjeta dental para acceder a un especialista. Volvemos a gestor.jsp");
                            response.sendRedirect("../jsp/pac/gestor.jsp");
                            resul = false;
                            return false;
                        }
                        response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                    } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                            && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                        // Profile 07 is the only one that accepts a dental contract, which goes to
                        // facturacion_odon.jsp. A non-dental card whose holder also has a dental
                        // card, according to tieneDental, is sent back to gestor.jsp with an
                        // ERROR. Every other card also ends on facturacion_odon.jsp.
                        if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                            LogIxsano.logger.log(NivelLog.DEBUG, "Perfil Odontologo");
                            if (Utilidades.buscar_en_properties("" + tarjeta.getContrato(),
                                    ParametrosConfiguracion.contrato_dental)) {
                                response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                            } else if (per.tieneDental(paciente.getTarjeta().getTarjetaDesplazado(), medico)) {
                                //Tiene tarjeta dental.
                                sMensaje = "<h3>EL PACIENTE TIENE TARJETA DENTAL, DEBE UTILIZARLA</h3>";
                                sesion.setAttribute("ERROR", sMensaje);
                                LogIxsano.logger.log(NivelLog.DEBUG,
                                        "\n\n Tiene tarjeta dental. Volvemos a gestor.jsp");
                                response.sendRedirect("../jsp/pac/gestor.jsp");
                            } else if (tarjeta.getContrato() == ParametrosConfiguracion.salud_con_cobertura_dental) {
                                //Paciente con tarjeta de salud con cobertura dental ve al odontólogo
                                response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                            } else {
                                response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                            }
                        } else {
                            // especialidadCompatible returns 1 when the patient fits the session
                            // user's especialidad, 2 for a sex mismatch and 3 for a pediatrics
                            // patient over 14. It runs before the dental check, but its result is
                            // used only once that check has passed.
                            int compatible = especialidadCompatible(paciente,
                                    ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad());
                            if (Utilidades.buscar_en_properties("" + tarjeta.getContrato(),
                                    ParametrosConfiguracion.contrato_dental)) {
                                sMensaje = "<h3>HA PASADO UNA TARJETA DENTAL. PARA ACCEDER AL ESPECIALISTA DEBE UTILIZAR UNA TARJETA DE SALUD</h3>";
                                sesion.setAttribute("ERROR", sMensaje);
                                LogIxsano.logger.log(NivelLog.DEBUG,
                                        "\n\n Ha pasado una tarjeta dental para acceder a un especialista. Volvemos a gestor.jsp");
                                response.sendRedirect("../jsp/pac/gestor.jsp");
                                resul = false;
                                return false;
                            }
                            if (compatible == 1) {
                                response.sendRedirect("../jsp/pac/facturacion.jsp?x=0&pagina=1");
                            } else {
                                // For any result other than 1, 2 or 3, sMensaje keeps the value
                                // the caller passed in, and that value is what gets logged and
                                // stored under ERROR.
                                if (compatible == 2) {
                                    sMensaje = "El sexo del paciente no es compatible con la especialidad del médico.";
                                }
                                if (compatible == 3) {
                                    sMensaje = "El paciente tiene m&aacute;s de 14 a&ntilde;os ya no tiene derecho a pediatr&iacute;a";
                                }
                                LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                                sesion.setAttribute("ERROR", sMensaje);
                                // An incompatible speciality goes to the generic error.jsp, while
                                // dental rejections go back to gestor.jsp.
                                response.sendRedirect("../jsp/error.jsp");
                                resul = false;
                            }
                        }
                    } else {
                        if (Utilidades.buscar_en_properties("" + tarjeta.getContrato(),
                                ParametrosConfiguracion.contrato_dental)) {
                            sMensaje = "<h3>HA PASADO UNA TARJETA DENTAL. PARA ACCEDER AL ESPECIALISTA DEBE UTILIZAR UNA TARJETA DE SALUD</h3>";
                            sesion.setAttribute("ERROR", sMensaje);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "\n\n Ha pasado una tarjeta dental para acceder a un especialista. Volvemos a gestor.jsp");
                            response.sendRedirect("../jsp/pac/gestor.jsp");
                            resul = false;
                            return false;
                        }
                        response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                    }
                } catch (ClassCastException ex) {
                    // Any ClassCastException raised anywhere in the try block lands here. If
                    // objetoSeleccionado already holds a Paciente, this cast throws again and the
                    // outer catch wraps it in ExcepcionIxsano.
                    Integer nMensaje = (Integer) objetoSeleccionado;
                    sMensaje = obtenerMensaje(nMensaje);
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    sesion.setAttribute("ERROR", sMensaje);
                    response.sendRedirect("../jsp/error.jsp");
                }
                // Every path through the own-card block that has not returned earlier reaches this
                // line. That includes the catch above and the incompatible-speciality redirect, so
                // those also give the caller true.
                resul = true;
                return resul;
            }
            //Tarjetas desplazadas.
            if (tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta de adeslas");
                PersistenciaTabenefi pertaben = new PersistenciaTabenefi();
                // tiene_embosado looks the card up by getTarjetaDesplazado, the same key that is
                // later written as the tadespla tarjeta.
                boolean tiene_embosado = pertaben.tiene_embosado(tarjeta.getTarjetaDesplazado());
                LogIxsano.logger.log(NivelLog.DEBUG,
                        "ADESLAS: tiene embosado?" + tiene_embosado + ", tiene parametro troquelado?"
                        + request.getParameter("TROQUELADO"));
                //La tarjeta no tiene embosado y la ha aportado, se actualizan sus datos
                if (!tiene_embosado && request.getParameter("TROQUELADO") != null
                        && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                    Paciente pac = new Paciente();
                    if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        // The patient is rebuilt from the raw tracks in valorTarjeta. Only when
                        // the parsed poliza is 0 are pista2, the contract and entidadIMQ copied
                        // onto tarjeta.
                        pac = parsearDesplazado_pistas1_2(valorTarjeta);
                        if (pac.getTarjeta().getPoliza() == 0L) {
                            tarjeta.setPista2(pac.getTarjeta().getPista2());
                            tarjeta.setContrato(pac.getTarjeta().getContrato());
                            // The entidadIMQ set per bin is adeslas 3, hna 58, dkv 32, imqbilbo 3,
                            // redsa_asisa 4 and sanitas 5. That value becomes entidad_chipcard of
                            // the tadespla row written below.
                            tarjeta.setEntidadIMQ(3);
                            pac.setTarjeta(tarjeta);
                            pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_adeslas);
                        }
                    } else {
                        PersistenciaPaciente perpac = new PersistenciaPaciente();
                        pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                    }
                    // TROQUELADO is non-null here, as the enclosing condition requires.
                    pac.setIdentificador(request.getParameter("TROQUELADO"));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                    if (!tiene_embosado
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                        PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                        // One java.sql.Date taken from the current time feeds both Fecha_Alta and
                        // Fecha_Registro, so the two are identical in the new row.
                        Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                        Tadespla tades = new Tadespla();
                        tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                        tades.setNombre(pac.getNombre());
                        tades.setFecha_Alta(fecha);
                        tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                        tades.setContrato(tarjeta.getContrato());
                        tades.setFecha_Registro(fecha);
                        // In this first step, the troquelado stored in tadespla is the value just
                        // sent as TROQUELADO.
                        tades.setTroquelado(pac.getIdentificador());
                        // A failed insert is only logged; the patient is still put in the session
                        // and routed as usual.
                        if (pertades.Insertar_Tadespla(tades, intMedico)) {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                        } else {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                        }
                    }
                    pac.setTarjeta(tarjeta);
                    sesion.setAttribute("PACIENTE", pac);
                    // The baja check comes after the tadespla insert and after PACIENTE is stored,
                    // so a card on baja is still registered and left in the session before the
                    // error page is shown.
                    if (tarjeta.getEstadeBaja()) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                        sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "El asegurado no esta casado y no puede acceder al analista");
                        sMensaje = "Este desplazado todavía no puede acceder a los servicios del anlaista";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                            && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                        // In the adeslas and hna branches, profile 07 has no separate route and
                        // falls into facturacion_chipcard.jsp.
                        response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                    }
                    resul = true;
                    return resul;
                }
                if (!tiene_embosado && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG,
                            "\nLa tarjeta de adeslas no tiene embosado y no esta casado.\n");
                    // No patient is stored in the session on this path. It returns true while the
                    // user is sent back with embosado=1.
                    response.sendRedirect("../jsp/pac/gestor.jsp?embosado=1");
                    resul = true;
                    return resul;
                }
                //tiene embosado o ya esta casado
                LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de adeslas tiene embosado o ya esta casada.\n");
                // Second step: the card either has an embosado on file or is already linked. An
                // unlinked card is parsed from the tracks as in the first step; a linked one only
                // gets its name from the database.
                Paciente pac = new Paciente();
                if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    pac = parsearDesplazado_pistas1_2(valorTarjeta);
                    if (pac.getTarjeta().getPoliza() == 0L) {
                        tarjeta.setPista2(pac.getTarjeta().getPista2());
                        tarjeta.setContrato(pac.getTarjeta().getContrato());
                        tarjeta.setEntidadIMQ(3);
                        pac.setTarjeta(tarjeta);
                        pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_adeslas);
                    }
                } else {
                    PersistenciaPaciente perpac = new PersistenciaPaciente();
                    pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                }
                pac.setIdentificador(request.getParameter("TROQUELADO"));
                tarjeta.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_adeslas);
                pac.setTarjeta(tarjeta);
                sesion.setAttribute("PACIENTE", pac);
                // Only unlinked cards get a tadespla row here; linked cards go straight to the
                // baja check.
                if (pac.getTarjeta().getBeneficiario() + pac.getTarjeta().getColectivo() + pac.getTarjeta().getPoliza()
                        <= 0L) {
                    PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                    PersistenciaTabenefi perBen = new PersistenciaTabenefi();
                    Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                    Tadespla tades = new Tadespla();
                    tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                    tades.setNombre(pac.getNombre());
                    tades.setFecha_Alta(fecha);
                    tades.setEntidad_chipcard(pac.getTarjeta().getEntidadIMQ());
                    tades.setContrato(pac.getTarjeta().getContrato());
                    tades.setFecha_Registro(fecha);
                    // In this second step, the troquelado written to tadespla is the identifier
                    // already held in tabenefi for the card, not the TROQUELADO parameter. That
                    // parameter may be null here and is still copied into the patient's
                    // identificador.
                    tades.setTroquelado(perBen.obtenerIdentificador(tarjeta.getTarjetaDesplazado()));
                    if (pertades.Insertar_Tadespla(tades, intMedico)) {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                    } else {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                    }
                }
                //comprobamos si es la poliza de la tarjeta esta de baja
                if (tarjeta.getEstadeBaja()) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                    sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    sesion.setAttribute("ERROR", sMensaje);
                    response.sendRedirect("../jsp/error.jsp");
                    resul = false;
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                    // In this second step profile 02 does reach analista.jsp, unlike in the first
                    // step.
                    response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                    response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                        && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                    response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                } else {
                    response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                }
                resul = true;
                return resul;
            }
            if (tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_hna) == 0) {
                LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta de hna");
                PersistenciaTabenefi pertaben = new PersistenciaTabenefi();
                boolean tiene_embosado = pertaben.tiene_embosado(tarjeta.getTarjetaDesplazado());
                LogIxsano.logger.log(NivelLog.DEBUG,
                        "HNA: tiene embosado?" + tiene_embosado + ", tiene parametro troquelado?"
                        + request.getParameter("TROQUELADO"));
                //La tarjeta no tiene embosado y la ha aportado, se actualizan sus datos
                if (!tiene_embosado && request.getParameter("TROQUELADO") != null
                        && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                    Paciente pac = new Paciente();
                    if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        pac = parsearDesplazado_pistas1_2(valorTarjeta);
                        if (pac.getTarjeta().getPoliza() == 0L) {
                            tarjeta.setPista2(pac.getTarjeta().getPista2());
                            tarjeta.setContrato(pac.getTarjeta().getContrato());
                            tarjeta.setEntidadIMQ(58);
                            pac.setTarjeta(tarjeta);
                            pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_hna);
                        }
                    } else {
                        PersistenciaPaciente perpac = new PersistenciaPaciente();
                        pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                    }
                    pac.setIdentificador(request.getParameter("TROQUELADO"));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                    if (!tiene_embosado
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                        PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                        Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                        Tadespla tades = new Tadespla();
                        tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                        tades.setNombre(pac.getNombre());
                        tades.setFecha_Alta(fecha);
                        tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                        tades.setContrato(tarjeta.getContrato());
                        tades.setFecha_Registro(fecha);
                        tades.setTroquelado(pac.getIdentificador());
                        if (pertades.Insertar_Tadespla(tades, intMedico)) {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                        } else {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                        }
                    }
                    pac.setTarjeta(tarjeta);
                    sesion.setAttribute("PACIENTE", pac);
                    if (tarjeta.getEstadeBaja()) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                        sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "El asegurado no esta casado y no puede acceder al analista");
                        sMensaje = "Este desplazado todavía no puede acceder a los servicios del anlaista";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                            && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                        response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                    }
                    resul = true;
                    return resul;
                }
                if (!tiene_embosado && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de hna no tiene embosado y no esta casado.\n");
                    response.sendRedirect("../jsp/pac/gestor.jsp?embosado=1");
                    resul = true;
                    return resul;
                }
                //tiene embosado o ya esta casado
                LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de hna tiene embosado o ya esta casada.\n");
                Paciente pac = new Paciente();
                if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    pac = parsearDesplazado_pistas1_2(valorTarjeta);
                    if (pac.getTarjeta().getPoliza() == 0L) {
                        tarjeta.setPista2(pac.getTarjeta().getPista2());
                        tarjeta.setContrato(pac.getTarjeta().getContrato());
                        tarjeta.setEntidadIMQ(58);
                        pac.setTarjeta(tarjeta);
                        pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_hna);
                    }
                } else {
                    PersistenciaPaciente perpac = new PersistenciaPaciente();
                    pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                    pac.setTarjeta(tarjeta);
                    LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                }
                pac.setIdentificador(request.getParameter("TROQUELADO"));
                tarjeta.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_hna);
                pac.setTarjeta(tarjeta);
                sesion.setAttribute("PACIENTE", pac);
                if (pac.getTarjeta().getBeneficiario() + pac.getTarjeta().getColectivo() + pac.getTarjeta().getPoliza()
                        <= 0L) {
                    PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                    PersistenciaTabenefi perBen = new PersistenciaTabenefi();
                    Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                    Tadespla tades = new Tadespla();
                    tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                    tades.setNombre(pac.getNombre());
                    tades.setFecha_Alta(fecha);
                    tades.setEntidad_chipcard(pac.getTarjeta().getEntidadIMQ());
                    tades.setContrato(pac.getTarjeta().getContrato());
                    tades.setFecha_Registro(fecha);
                    tades.setTroquelado(perBen.obtenerIdentificador(tarjeta.getTarjetaDesplazado()));
                    if (pertades.Insertar_Tadespla(tades, intMedico)) {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                    } else {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                    }
                }
                //comprobamos si es la poliza de la tarjeta esta de baja
                if (tarjeta.getEstadeBaja()) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                    sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    sesion.setAttribute("ERROR", sMensaje);
                    response.sendRedirect("../jsp/error.jsp");
                    resul = false;
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                    response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                    response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                        && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                    response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                } else {
                    response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                }
                resul = true;
                return resul;
            }
            //DKV
            if (tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_dkv) == 0) {
                LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta de dkv");
                PersistenciaTabenefi pertaben = new PersistenciaTabenefi();
                boolean tiene_embosado = pertaben.tiene_embosado(tarjeta.getTarjetaDesplazado());
                LogIxsano.logger.log(NivelLog.DEBUG,
                        "DKV: tiene embosado?" + tiene_embosado + ", tiene parametro troquelado?"
                        + request.getParameter("TROQUELADO"));
                //La tarjeta no tiene embosado y la ha aportado, se actualizan sus datos
                if (!tiene_embosado && request.getParameter("TROQUELADO") != null
                        && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                    LogIxsano.logger.log(NivelLog.INFO,
                            "Se ha actualizado el identificador de la tarjeta chipcard: "
                            + tarjeta.getTarjetaDesplazado());
                    Paciente pac = new Paciente();
                    if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        pac = parsearDesplazado_pistas1_2(valorTarjeta);
                        if (pac.getTarjeta().getPoliza() == 0L) {
                            // Unlike the adeslas and hna branches, pista2 is not copied here and
                            // tarjeta is attached to pac only after the insert below. The patient
                            // is also flagged with set_noesiguala_inactivar(true).
                            tarjeta.setContrato(pac.getTarjeta().getContrato());
                            tarjeta.setEntidadIMQ(32);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "Después de parsear la tarjeta el contrato es: " + tarjeta.getContrato());
                            pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_dkv);
                            pac.set_noesiguala_inactivar(true);
                        }
                    } else {
                        PersistenciaPaciente perpac = new PersistenciaPaciente();
                        pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                    }
                    pac.setIdentificador(request.getParameter("TROQUELADO"));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                    if (!tiene_embosado
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                        PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                        Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                        Tadespla tades = new Tadespla();
                        tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                        tades.setNombre(pac.getNombre());
                        tades.setFecha_Alta(fecha);
                        tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                        tades.setContrato(tarjeta.getContrato());
                        tades.setFecha_Registro(fecha);
                        tades.setTroquelado(pac.getIdentificador());
                        if (pertades.Insertar_Tadespla(tades, intMedico)) {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                        } else {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                        }
                    }
                    pac.setTarjeta(tarjeta);
                    sesion.setAttribute("PACIENTE", pac);
                    if (tarjeta.getEstadeBaja()) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                        sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "El asegurado no esta casado y no puede acceder al analista");
                        sMensaje = "Este desplazado todavía no puede acceder a los servicios del anlaista";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                            && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                        // In this branch profile 07 goes to facturacion_odon.jsp whatever the
                        // contract.
                        if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                            response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                        } else {
                            response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                        }
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                    }
                    resul = true;
                    return resul;
                }
                if (!tiene_embosado && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de dkv no tiene embosado\n");
                    response.sendRedirect("../jsp/pac/gestor.jsp?embosado=1");
                    resul = true;
                    return resul;
                }
                Paciente pac = new Paciente();
                if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    pac = parsearDesplazado_pistas1_2(valorTarjeta);
                    if (pac.getTarjeta().getPoliza() == 0L) {
                        tarjeta.setContrato(pac.getTarjeta().getContrato());
                        tarjeta.setEntidadIMQ(32);
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "Después de parsear la tarjeta el contrato es: " + tarjeta.getContrato());
                        pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_dkv);
                        pac.set_noesiguala_inactivar(true);
                    }
                } else {
                    PersistenciaPaciente perpac = new PersistenciaPaciente();
                    pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                }
                pac.setIdentificador(request.getParameter("TROQUELADO"));
                LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                pac.setTarjeta(tarjeta);
                sesion.setAttribute("PACIENTE", pac);
                if (pac.getTarjeta().getBeneficiario() + pac.getTarjeta().getColectivo() + pac.getTarjeta().getPoliza()
                        <= 0L) {
                    PersistenciaTabenefi perBen = new PersistenciaTabenefi();
                    PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                    Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                    Tadespla tades = new Tadespla();
                    tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                    tades.setNombre(pac.getNombre());
                    tades.setFecha_Alta(fecha);
                    tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                    tades.setContrato(tarjeta.getContrato());
                    tades.setFecha_Registro(fecha);
                    tades.setTroquelado(perBen.obtenerIdentificador(tarjeta.getTarjetaDesplazado()));
                    if (pertades.Insertar_Tadespla(tades, intMedico)) {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                    } else {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                    }
                }
                if (tarjeta.getEstadeBaja()) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                    sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    sesion.setAttribute("ERROR", sMensaje);
                    response.sendRedirect("../jsp/error.jsp");
                    resul = false;
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                    response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                    response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                        && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                    if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                        response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                    }
                } else {
                    response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                }
                resul = true;
                return resul;
            }
            // The sanitas bin is accepted either in full or without its first character; for
            // example, a stored value "X123" would match both "X123" and "123". A bin that is
            // neither is tried against imqbilbo and redsa_asisa, and anything left over gets the
            // error page below and false.
            if (tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_sanitas) != 0
                    && tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_sanitas.substring(1))
                    != 0) {
                if (tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_chipcard_imqbilbo) == 0) {
                    LogIxsano.logger.log(NivelLog.DEBUG,
                            "Tarjeta de IMQ Bilbao: " + tarjeta.getEntidadIMQ() + "-" + tarjeta.getColectivo() + "-"
                            + tarjeta.getPoliza());
                    PersistenciaTabenefi pertaben = new PersistenciaTabenefi();
                    boolean tiene_embosado = pertaben.tiene_embosado(tarjeta.getTarjetaDesplazado());
                    LogIxsano.logger.log(NivelLog.DEBUG,
                            "IMQ Bilbo: tiene embosado?" + tiene_embosado + ", tiene parametro troquelado?"
                            + request.getParameter("TROQUELADO"));
                    //La tarjeta no tiene embosado y la ha aportado, se actualizan sus datos
                    if (!tiene_embosado && request.getParameter("TROQUELADO") != null
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                        LogIxsano.logger.log(NivelLog.INFO,
                                "Se ha actualizado el identificador de la tarjeta chipcard: "
                                + tarjeta.getTarjetaDesplazado());
                        Paciente pac = new Paciente();
                        if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                            pac = parsearDesplazado_pistas1_2(valorTarjeta);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "Ya tenemos aqui el asegurado" + pac.getTarjeta().getEntidadIMQ() + " - "
                                    + pac.getTarjeta().getColectivo() + " - " + pac.getTarjeta().getPoliza() + " - "
                                    + pac.getTarjeta().getBeneficiario());
                            // When the parsed poliza is not 0, pac keeps the tarjeta produced by
                            // the parser, and nothing later on this path replaces it. The session
                            // patient may then hold the parsed card rather than tarjeta.
                            if (pac.getTarjeta().getPoliza() == 0L) {
                                tarjeta.setContrato(pac.getTarjeta().getContrato());
                                tarjeta.setEntidadIMQ(3);
                                pac.setTarjeta(tarjeta);
                                pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_imqbilbo);
                            }
                        } else {
                            PersistenciaPaciente perpac = new PersistenciaPaciente();
                            pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                            LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                        }
                        pac.setIdentificador(request.getParameter("TROQUELADO"));
                        sesion.setAttribute("PACIENTE", pac);
                        if (!tiene_embosado
                                && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                            LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                            PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                            Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                            Tadespla tades = new Tadespla();
                            tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                            tades.setNombre(pac.getNombre());
                            tades.setFecha_Alta(fecha);
                            tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                            tades.setContrato(tarjeta.getContrato());
                            tades.setFecha_Registro(fecha);
                            tades.setTroquelado(pac.getIdentificador());
                            if (pertades.Insertar_Tadespla(tades, intMedico)) {
                                LogIxsano.logger.log(NivelLog.INFO,
                                        "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                            } else {
                                LogIxsano.logger.log(NivelLog.INFO,
                                        "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                            }
                        }
                        if (tarjeta.getEstadeBaja()) {
                            LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                            sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                            LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                            sesion.setAttribute("ERROR", sMensaje);
                            response.sendRedirect("../jsp/error.jsp");
                            resul = false;
                        } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "El asegurado no esta casado y no puede acceder al analista");
                            sMensaje = "Este desplazado todavía no puede acceder a los servicios del anlaista";
                            LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                            sesion.setAttribute("ERROR", sMensaje);
                            response.sendRedirect("../jsp/error.jsp");
                            resul = false;
                        } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                                && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                            if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                                response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                            } else {
                                response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                            }
                        } else {
                            response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                        }
                        resul = true;
                        return resul;
                    }
                    if (!tiene_embosado
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de imq bilbo no tiene embosado\n");
                        response.sendRedirect("../jsp/pac/gestor.jsp?embosado=1");
                        resul = true;
                        return resul;
                    }
                    Paciente pac = new Paciente();
                    if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        pac = parsearDesplazado_pistas1_2(valorTarjeta);
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "Ya tenemos aqui el asegurado" + pac.getTarjeta().getEntidadIMQ() + " - "
                                + pac.getTarjeta().getColectivo() + " - " + pac.getTarjeta().getPoliza() + " - "
                                + pac.getTarjeta().getBeneficiario());
                        // The same applies here. The tadespla test below also reads the sum from
                        // pac's card, so it follows whichever card pac holds.
                        if (pac.getTarjeta().getPoliza() == 0L) {
                            tarjeta.setContrato(pac.getTarjeta().getContrato());
                            tarjeta.setEntidadIMQ(3);
                            pac.setTarjeta(tarjeta);
                            pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_imqbilbo);
                        }
                    } else {
                        PersistenciaPaciente perpac = new PersistenciaPaciente();
                        pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico).trim());
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                        pac.setTarjeta(tarjeta);
                        // A linked card keeps as its desplazado mark the entity bin it was read
                        // with, and the name is trimmed.
                        pac.setDesplazado(tarjeta.getEntidadChipcard());
                    }
                    pac.setIdentificador(request.getParameter("TROQUELADO"));
                    sesion.setAttribute("PACIENTE", pac);
                    if (pac.getTarjeta().getBeneficiario() + pac.getTarjeta().getColectivo()
                            + pac.getTarjeta().getPoliza() <= 0L) {
                        PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                        PersistenciaTabenefi perBen = new PersistenciaTabenefi();
                        Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                        Tadespla tades = new Tadespla();
                        tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                        tades.setNombre(pac.getNombre());
                        tades.setFecha_Alta(fecha);
                        tades.setEntidad_chipcard(pac.getTarjeta().getEntidadIMQ());
                        tades.setContrato(pac.getTarjeta().getContrato());
                        tades.setFecha_Registro(fecha);
                        tades.setTroquelado(perBen.obtenerIdentificador(tarjeta.getTarjetaDesplazado()));
                        if (pertades.Insertar_Tadespla(tades, intMedico)) {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                        } else {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                        }
                    }
                    if (tarjeta.getEstadeBaja()) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                        sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                        response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                        response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                    } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                            && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                        if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                            response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                        } else {
                            response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                        }
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                    }
                    resul = true;
                    return resul;
                }
                if (tarjeta.getEntidadChipcard().compareTo(ParametrosConfiguracion.bin_redsa_asisa) == 0) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta de ASISA");
                    PersistenciaTabenefi pertaben = new PersistenciaTabenefi();
                    boolean tiene_embosado = pertaben.tiene_embosado(tarjeta.getTarjetaDesplazado());
                    LogIxsano.logger.log(NivelLog.DEBUG,
                            "ASISA: tiene embosado?" + tiene_embosado + ", tiene parametro troquelado?"
                            + request.getParameter("TROQUELADO"));
                    //La tarjeta no tiene embosado y la ha aportado, se actualizan sus datos
                    if (!tiene_embosado && request.getParameter("TROQUELADO") != null
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                        LogIxsano.logger.log(NivelLog.INFO,
                                "Se ha actualizado el identificador de la tarjeta chipcard: "
                                + tarjeta.getTarjetaDesplazado());
                        Paciente pac = new Paciente();
                        if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                            pac = parsearDesplazado_pistas1_2(valorTarjeta);
                            if (pac.getTarjeta().getPoliza() == 0L) {
                                // redsa_asisa cards always get contract 1 and entidadIMQ 4,
                                // whatever the parsed contract.
                                tarjeta.setContrato(1);
                                tarjeta.setEntidadIMQ(4);
                                pac.setTarjeta(tarjeta);
                                pac.setDesplazado(ParametrosConfiguracion.bin_redsa_asisa);
                                LogIxsano.logger.log(NivelLog.DEBUG,
                                        "\nDatos conseguidos: \nPaciente.tarjeta.entidad="
                                        + pac.getTarjeta().getEntidadIMQ() + "\nPaciente.tarjeta.colectivo="
                                        + pac.getTarjeta().getEntidadIMQ() + "\n");
                            }
                        } else {
                            PersistenciaPaciente perpac = new PersistenciaPaciente();
                            pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                            LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                        }
                        pac.setIdentificador(request.getParameter("TROQUELADO"));
                        LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                        if (!tiene_embosado
                                && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                            LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                            PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                            Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                            Tadespla tades = new Tadespla();
                            tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                            tades.setNombre(pac.getNombre());
                            tades.setFecha_Alta(fecha);
                            tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                            tades.setContrato(tarjeta.getContrato());
                            tades.setFecha_Registro(fecha);
                            tades.setTroquelado(pac.getIdentificador());
                            if (pertades.Insertar_Tadespla(tades, intMedico)) {
                                LogIxsano.logger.log(NivelLog.INFO,
                                        "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                            } else {
                                LogIxsano.logger.log(NivelLog.INFO,
                                        "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                            }
                        }
                        pac.setTarjeta(tarjeta);
                        sesion.setAttribute("PACIENTE", pac);
                        if (tarjeta.getEstadeBaja()) {
                            LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                            sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                            LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                            sesion.setAttribute("ERROR", sMensaje);
                            response.sendRedirect("../jsp/error.jsp");
                            resul = false;
                        } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "El asegurado no esta casado y no puede acceder al analista");
                            sMensaje = "Este desplazado todavía no puede acceder a los servicios del anlaista";
                            LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                            sesion.setAttribute("ERROR", sMensaje);
                            response.sendRedirect("../jsp/error.jsp");
                            resul = false;
                        } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                                && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                            if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                                response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                            } else {
                                response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                            }
                        } else {
                            response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                        }
                        resul = true;
                        return resul;
                    }
                    if (!tiene_embosado
                            && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de asisa no tiene embosado.\n");
                        response.sendRedirect("../jsp/pac/gestor.jsp?embosado=1");
                        resul = true;
                        return resul;
                    }
                    Paciente pac = new Paciente();
                    if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                        pac = parsearDesplazado_pistas1_2(valorTarjeta);
                        if (pac.getTarjeta().getPoliza() == 0L) {
                            tarjeta.setContrato(1);
                            tarjeta.setEntidadIMQ(4);
                            pac.setTarjeta(tarjeta);
                            pac.setDesplazado(ParametrosConfiguracion.bin_redsa_asisa);
                            LogIxsano.logger.log(NivelLog.DEBUG,
                                    "\nDatos conseguidos: \nPaciente.tarjeta.entidad="
                                    + pac.getTarjeta().getEntidadIMQ() + "\nPaciente.tarjeta.colectivo="
                                    + pac.getTarjeta().getEntidadIMQ() + "\n");
                        }
                    } else {
                        PersistenciaPaciente perpac = new PersistenciaPaciente();
                        pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico).trim());
                        LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                    }
                    pac.setIdentificador(request.getParameter("TROQUELADO"));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                    pac.setTarjeta(tarjeta);
                    sesion.setAttribute("PACIENTE", pac);
                    // In this branch the tadespla row also requires that no embosado is on file,
                    // so an embossed but unlinked card gets no row here.
                    if (!tiene_embosado && pac.getTarjeta().getBeneficiario() + pac.getTarjeta().getColectivo()
                            + pac.getTarjeta().getPoliza() <= 0L) {
                        PersistenciaTabenefi perBen = new PersistenciaTabenefi();
                        PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                        Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                        Tadespla tades = new Tadespla();
                        tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                        tades.setNombre(pac.getNombre());
                        tades.setFecha_Alta(fecha);
                        tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                        tades.setContrato(tarjeta.getContrato());
                        tades.setFecha_Registro(fecha);
                        tades.setTroquelado(perBen.obtenerIdentificador(tarjeta.getTarjetaDesplazado()));
                        if (pertades.Insertar_Tadespla(tades, intMedico)) {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                        } else {
                            LogIxsano.logger.log(NivelLog.INFO,
                                    "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                        }
                    }
                    if (tarjeta.getEstadeBaja()) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                        sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                        LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                        sesion.setAttribute("ERROR", sMensaje);
                        response.sendRedirect("../jsp/error.jsp");
                        resul = false;
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                        response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                    } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                        response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                    } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                            && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                        if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                            response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                        } else {
                            response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                        }
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                    }
                    resul = true;
                    return resul;
                }
                sMensaje = "Tarjeta de paciente erronea, puede estar caducada... <br/>El paciente debe ponerse en contacto con las oficinas de IMQ";
                LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                sesion.setAttribute("ERROR", sMensaje);
                response.sendRedirect("../jsp/error.jsp");
                resul = false;
                return resul;
            }
            LogIxsano.logger.log(NivelLog.DEBUG, "Tarjeta de sanitas: ");
            PersistenciaTabenefi pertaben = new PersistenciaTabenefi();
            boolean tiene_embosado = pertaben.tiene_embosado(tarjeta.getTarjetaDesplazado());
            //La tarjeta no tiene embosado y la ha aportado, se actualizan sus datos
            if (!tiene_embosado && request.getParameter("TROQUELADO") != null
                    && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                LogIxsano.logger.log(NivelLog.INFO,
                        "Se ha actualizado el identificador de la tarjeta chipcard: " + tarjeta.getTarjetaDesplazado());
                Paciente pac = new Paciente();
                if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    pac = parsearDesplazado_pistas1_2(valorTarjeta);
                    if (pac.getTarjeta().getPoliza() == 0L) {
                        tarjeta.setContrato(pac.getTarjeta().getContrato());
                        tarjeta.setEntidadIMQ(5);
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "Después de parsear la tarjeta el contrato es: " + tarjeta.getContrato());
                        pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_sanitas);
                        pac.set_noesiguala_inactivar(true);
                    }
                } else {
                    PersistenciaPaciente perpac = new PersistenciaPaciente();
                    pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                    LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
                }
                pac.setIdentificador(request.getParameter("TROQUELADO"));
                LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
                if (!tiene_embosado && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "No tiene metido el embosado hay que meterlo");
                    PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                    Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                    Tadespla tades = new Tadespla();
                    tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                    tades.setNombre(pac.getNombre());
                    tades.setFecha_Alta(fecha);
                    tades.setEntidad_chipcard(tarjeta.getEntidadIMQ());
                    tades.setContrato(tarjeta.getContrato());
                    tades.setFecha_Registro(fecha);
                    tades.setTroquelado(pac.getIdentificador());
                    if (pertades.Insertar_Tadespla(tades, intMedico)) {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                    } else {
                        LogIxsano.logger.log(NivelLog.INFO,
                                "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                    }
                }
                pac.setTarjeta(tarjeta);
                sesion.setAttribute("PACIENTE", pac);
                if (tarjeta.getEstadeBaja()) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                    sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                    LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                    sesion.setAttribute("ERROR", sMensaje);
                    response.sendRedirect("../jsp/error.jsp");
                    resul = false;
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                    response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
                } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                    response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
                } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                        && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                    if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                        response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                    } else {
                        response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                    }
                } else {
                    response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
                }
                resul = true;
                return resul;
            }
            if (!tiene_embosado && tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                LogIxsano.logger.log(NivelLog.DEBUG, "\nLa tarjeta de sanitas no tiene embosado\n");
                response.sendRedirect("../jsp/pac/gestor.jsp?embosado=1");
                resul = true;
                return resul;
            }
            Paciente pac = new Paciente();
            if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                pac = parsearDesplazado_pistas1_2(valorTarjeta);
                // Here the test reads the poliza of tarjeta itself, and desplazado is set to the
                // sanitas bin whether or not that test passes.
                if (tarjeta.getPoliza() == 0L) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "");
                    tarjeta.setContrato(pac.getTarjeta().getContrato());
                    tarjeta.setEntidadIMQ(5);
                }
                pac.setDesplazado(ParametrosConfiguracion.bin_chipcard_sanitas);
            } else {
                PersistenciaPaciente perpac = new PersistenciaPaciente();
                pac.setNombre(perpac.obtenerNombreAsegurado(tarjeta, medico));
                LogIxsano.logger.log(NivelLog.DEBUG, "Se ha obtenido bien el nombre");
            }
            pac.setIdentificador(request.getParameter("TROQUELADO"));
            LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a introducir el troquelado si no lo tiene");
            // This insert does not consult tiene_embosado: every unlinked card reaching this step
            // gets a row.
            if (tarjeta.getBeneficiario() + tarjeta.getColectivo() + tarjeta.getPoliza() <= 0L) {
                PersistenciaTaDespla pertades = new PersistenciaTaDespla();
                PersistenciaTabenefi perBen = new PersistenciaTabenefi();
                Date fecha = new Date(Calendar.getInstance().getTime().getTime());
                Tadespla tades = new Tadespla();
                tades.set_tarjeta(tarjeta.getTarjetaDesplazado());
                tades.setNombre(pac.getNombre());
                tades.setFecha_Alta(fecha);
                tades.setEntidad_chipcard(pac.getTarjeta().getEntidadIMQ());
                tades.setContrato(pac.getTarjeta().getContrato());
                tades.setFecha_Registro(fecha);
                tades.setTroquelado(perBen.obtenerIdentificador(tarjeta.getTarjetaDesplazado()));
                if (pertades.Insertar_Tadespla(tades, intMedico)) {
                    LogIxsano.logger.log(NivelLog.INFO,
                            "Se ha insertado un nuevo movimiento en tadespla: " + tades.toString());
                } else {
                    LogIxsano.logger.log(NivelLog.INFO, "NO SE HA PODIDO INSERTAR EN TADESPLA: " + tades.toString());
                }
            }
            pac.setTarjeta(tarjeta);
            sesion.setAttribute("PACIENTE", pac);
            if (tarjeta.getEstadeBaja()) {
                LogIxsano.logger.log(NivelLog.DEBUG, "El asegurado esta de baja!!!");
                sMensaje = "La p&oacute;liza de la tarjeta est&aacute; de baja<br/>Contactar con IMQ";
                LogIxsano.logger.log(NivelLog.INFO, sMensaje);
                sesion.setAttribute("ERROR", sMensaje);
                response.sendRedirect("../jsp/error.jsp");
                resul = false;
            } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ANALISTA)) {
                response.sendRedirect("../jsp/pac/analista.jsp?x=10&pagina=1");
            } else if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_RADIOLOGO)) {
                response.sendRedirect("../jsp/pac/radiologo.jsp?x=11&pagina=1");
            } else if (!((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_REHABPOD)
                    && !((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ATS)) {
                if (((String) sesion.getAttribute("PERFIL")).equalsIgnoreCase(PERFIL_ODONTOLOGIA)) {
                    response.sendRedirect("../jsp/pac/facturacion_odon.jsp?x=2&pagina=1");
                } else {
                    response.sendRedirect("../jsp/pac/facturacion_chipcard.jsp?x=0&pagina=1");
                }
            } else {
                response.sendRedirect("../jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1");
            }
            resul = true;
            return resul;
        } catch (Exception ex) {
            // Every exception leaves as an ExcepcionIxsano built only from ex.toString(). This
            // includes IOException from sendRedirect, the ClassCastException rethrown above, and a
            // NullPointerException from a missing session attribute.
            throw new ExcepcionIxsano(ex.toString());
        }
    }

/**
 * Servlet that parses patient cards, maps status codes to messages, checks specialty limits and
 * stores admission slips. It implements Constantes to use the TARJETA_* codes unqualified.
 */
    /**
     * Realiza el parseo de la tarjeta en modo Pista2
     * @param valorTarjeta
     * @return
     * @throws ExcepcionIxsano
     */
    private static Tarjeta parsearTarjeta_pista2(String valorTarjeta) throws ExcepcionIxsano
    {


        // The card starts invalid. It becomes valid only on a ttbenefi match or when built by
        // generarObjetoTarjetaChipcard.
        Tarjeta tarjeta = new Tarjeta();
        tarjeta.setValida(false);

        PersistenciaTaiguala pertaiguala = new PersistenciaTaiguala();

        try
        {
            //comprobar si la tarjeta cumple luhn y es de Taisan
            //se comprueba que estén dentro del rango de tarjetas de TAISAN


             boolean cumple_Luhn=Utilidades.calcularLuhn(valorTarjeta.substring(1, 25));

            LogIxsano.logger.log(NivelLog.DEBUG,"Cumple el luhn: "+cumple_Luhn);

             boolean esnuestra=Utilidades.tarjetaNuestraoDesplazado(valorTarjeta.substring(1,7));

             LogIxsano.logger.log(NivelLog.DEBUG,"Es nuestra:"+esnuestra);
              // si se cumplen los dos casos se tiene tarjeta TAISAN

             if(cumple_Luhn && esnuestra){

                //obtengo el numero de la tarjeta.
                tarjeta.setTarjeta(Integer.parseInt(valorTarjeta.substring(16, 24)));
                tarjeta.setTarjetaDesplazado(valorTarjeta.substring(1, 25));
                LogIxsano.logger.log(NivelLog.DEBUG,"Número tarjeta: "+valorTarjeta.substring(16, 24));
                // comprobar que es una tarjeta sanitas vieja, si tiene ===
                if (valorTarjeta.contains("===")) {

                    LogIxsano.logger.log(NivelLog.DEBUG,"Vamos a ver si leemos las tarjetas de sanitas viejas...");
                    // Values containing "===" take a six-digit number from positions 16-21 and a
                    // contract from 26-28, so they need at least 29 characters. obtenerContrato
                    // below still replaces this contract when it returns more than zero.
                    tarjeta.setTarjeta(Integer.parseInt(valorTarjeta.substring(16, 22)));
                    tarjeta.setContrato(Integer.parseInt(valorTarjeta.substring(26, 29)));

                }

                //Se recupera el resto de datos para la tarjeta
                //Obtenemos los datos de la tarjeta
                StringBuffer sqlSelect = new StringBuffer();

                sqlSelect.append("SELECT COLECTIVO");
                sqlSelect.append(", POLIZA");
                sqlSelect.append(", FECHA_BAJA");
                sqlSelect.append(", ORDEN");
                sqlSelect.append(", ENTIDAD");
                sqlSelect.append(" FROM ttbenefi");
                sqlSelect.append(" WHERE TARJETA = ? and fecha_alta <= sysdate");

                Connection conexion = null;
                conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

                Object[] aCondiciones = new Object[1];
                int iColumna = 0;
                aCondiciones[iColumna++] = tarjeta.getTarjeta();
                int numTarjeta = 0;
                int codCliente = 0;
                java.util.Date fecBaja = null;
                String autorizado = "";

               ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,
                        sqlSelect.toString(), aCondiciones);

                // Only the first matching row is read. With no row the card stays invalid, but the
                // contract lookup still runs.
                if (rs.next()) {

                    tarjeta.setColectivo(rs.getLong("COLECTIVO"));
                    tarjeta.setPoliza(rs.getLong("POLIZA"));
                    fecBaja = rs.getDate("FECHA_BAJA");
                    tarjeta.setBeneficiario(rs.getInt("ORDEN"));
                    tarjeta.setEntidadIMQ(rs.getInt("ENTIDAD"));
                    tarjeta.setValida(true);
                }

                rs.close();
                // The connection is freed before the contract lookup, which uses only the values
                // already copied into tarjeta.
                ParametrosConfiguracion.dataStore.liberarConexion(conexion);
                tarjeta.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_propios);

                int contrato = pertaiguala.obtenerContrato(
                        tarjeta.getColectivo(),
                        tarjeta.getPoliza(),
                        tarjeta.getEntidadIMQ());

                // A result of zero or less means no contract. It is logged, and any contract
                // already set is kept.
                if (contrato > 0) {
                    tarjeta.setContrato(contrato);
                } else {

                    LogIxsano.logger.log(NivelLog.ERROR, "Error al obtener el contrato, tarjeta: " + tarjeta.getTarjeta());
                }
             }else if(!cumple_Luhn){
                 LogIxsano.logger.log(NivelLog.ERROR,"Se ha pasado una tarjeta que no cumple el LUHN");
                 // Miramos si son tarjetas viejas de sanitas.
                 if(esnuestra){

                     LogIxsano.logger.log(NivelLog.DEBUG,"Podemos tener una tarjeta de sanitas. "+valorTarjeta.substring(8,16));
                     tarjeta.setEntidadChipcard(ParametrosConfiguracion.bin_chipcard_propios);
                     // Luhn failure on one of our prefixes reads the eight characters at 8-15 as
                     // the card number, not those at 16-23.
                     tarjeta.setTarjeta(Integer.parseInt(valorTarjeta.substring(8,16)));

                     
                     //Se recupera el resto de datos para la tarjeta
                     //Obtenemos los datos de la tarjeta
                     StringBuffer sqlSelect = new StringBuffer();

                     sqlSelect.append("SELECT COLECTIVO");
                     sqlSelect.append(", POLIZA");
                     sqlSelect.append(", FECHA_BAJA");
                     sqlSelect.append(", ORDEN");
                     sqlSelect.append(", ENTIDAD");
                     sqlSelect.append(" FROM ttbenefi");
                     sqlSelect.append(" WHERE TARJETA = ? and fecha_alta <= sysdate");

                     Connection conexion = null;
                     conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

                     java.util.Date fecBaja = null;

                     Object[] aCondiciones = new Object[1];
                     int iColumna = 0;
                     aCondiciones[iColumna++] = tarjeta.getTarjeta();

                     ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,
                             sqlSelect.toString(), aCondiciones);

                     // Unlike the Luhn-valid branch, every row is read here and the last one wins.
                     while (rs.next()) {

                         tarjeta.setColectivo(rs.getInt("COLECTIVO"));
                         tarjeta.setPoliza(rs.getLong("POLIZA"));
                         fecBaja = rs.getDate("FECHA_BAJA");
                         tarjeta.setBeneficiario(rs.getInt("ORDEN"));
                         tarjeta.setEntidadIMQ(rs.getInt("ENTIDAD"));
                         tarjeta.setValida(true);
                     }

                     rs.close();
                     ParametrosConfiguracion.dataStore.liberarConexion(conexion);
                    
                     
                    int contrato = pertaiguala.obtenerContrato(
                        tarjeta.getColectivo(),
                        tarjeta.getPoliza(),
                        tarjeta.getEntidadIMQ());

                    if (contrato > 0) {
                        tarjeta.setContrato(contrato);
                    } else {

                        LogIxsano.logger.log(NivelLog.ERROR, "Error al obtener el contrato, tarjeta: " + tarjeta.getTarjeta());
                    }
                 }else{

                    // The value is neither Luhn-valid nor ours, so the card is built from the 24
                    // characters and marked valid without a ttbenefi lookup.
                    LogIxsano.logger.log(NivelLog.DEBUG,"Llega 2773:" + valorTarjeta.substring(1, 25));
                    PersistenciaTabenefi per = new PersistenciaTabenefi();
                    tarjeta = per.generarObjetoTarjetaChipcard(valorTarjeta.substring(1, 25), 0);
                    tarjeta.setValida(true);
                    // The chipcard entity is overwritten only when the prefix equals one of these
                    // BIN fields; otherwise it is left as returned.
                    if (valorTarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                        tarjeta.setEntidadChipcard("803446");
                    }
                    if (valorTarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_hna) == 0) {
                        tarjeta.setEntidadChipcard("803497");
                    }
                    LogIxsano.logger.log(NivelLog.DEBUG,"\n\n\nTenemos tarjeta de desplazado!!");
                 }
             }else{
                 String contrato="";
                 LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3899");
                 if(valorTarjeta.indexOf("=")>0){

                     LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3901");
                     // This branch is a Luhn-valid card whose prefix is not ours. The contract is
                     // the three characters after the first '=', used only when that '=' sits past
                     // index 0; for example "...=123..." gives "123".
                     contrato=valorTarjeta.substring(valorTarjeta.indexOf("=")+1,valorTarjeta.indexOf("=")+4);
                 }else{
                     LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3906"+valorTarjeta.indexOf("\ufffd"));
                     // With no '=', the three characters after the U+FFFD replacement character
                     // are used. If that character is also absent, indexOf returns -1 and the
                     // first three characters are taken.
                     contrato=valorTarjeta.substring(valorTarjeta.indexOf("\ufffd")+1,valorTarjeta.indexOf("\ufffd")+4);
                 }

        // Integer.parseInt throws on non-digit contract text, ending in ExcepcionIxsano. Both
        // paths below replace this Tarjeta with a new object.
        tarjeta.setContrato(Integer.parseInt(contrato));
        // A bin_chipcard_imqbilbo prefix also gets entidadIMQ 3; other prefixes go through the
        // same BIN checks as the non-Luhn branch.
        if (valorTarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_imqbilbo) == 0) {
            PersistenciaTabenefi per = new PersistenciaTabenefi();
            tarjeta = per.generarObjetoTarjetaChipcard(valorTarjeta.substring(1, 25), 0);
            tarjeta.setValida(true);
            tarjeta.setEntidadIMQ(3);
            tarjeta.setEntidadChipcard("803444");
            LogIxsano.logger.log(NivelLog.DEBUG,"Es de IMQ bilbo, le ponemos la entidad 3");
        } else {
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 2773:" + valorTarjeta.substring(1, 25));
            PersistenciaTabenefi per = new PersistenciaTabenefi();
            tarjeta = per.generarObjetoTarjetaChipcard(valorTarjeta.substring(1, 25), 0);
            tarjeta.setValida(true);
            if (valorTarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_adeslas) == 0) {
                tarjeta.setEntidadChipcard("803446");
            }
            if (valorTarjeta.substring(1, 7).compareTo(ParametrosConfiguracion.bin_chipcard_hna) == 0) {
                tarjeta.setEntidadChipcard("803497");
            }
            LogIxsano.logger.log(NivelLog.DEBUG,"\n\n\nTenemos tarjeta de desplazado!!");
        }

    }


        } catch (Exception ex) {

            // Every failure, including parse and index errors, leaves as ExcepcionIxsano carrying
            // only the exception text.
            throw new ExcepcionIxsano(ex.toString());
        }
        //Tenemos informados y correctos todos los datos de la tarjeta
        LogIxsano.logger.log(NivelLog.DEBUG,"Fin parsear tarjeta pista 2");
        return tarjeta;
    }

    /**
     * Realiza el parseo de la tarjeta en modo Pista3
     * @param valorTarjeta
     * @return
     * @throws ExcepcionIxsano
     */
    private Tarjeta parsearTarjeta_pista3(String valorTarjeta) throws ExcepcionIxsano
    {
        Tarjeta tarjeta = new Tarjeta();
        tarjeta.setValida(false);

        PersistenciaTaiguala pertaiguala = new PersistenciaTaiguala();

        try
        {
            //obtengo el numero de la tarjeta.
            tarjeta.setTarjeta(Integer.parseInt(valorTarjeta.substring(0, 8)));

            //Obtenemos los datos de la tarjeta
            StringBuffer sqlSelect = new StringBuffer();

            sqlSelect.append("SELECT COLECTIVO");
            sqlSelect.append(", POLIZA");
            sqlSelect.append(", FECHA_BAJA");
            sqlSelect.append(", ORDEN");
            sqlSelect.append(", ENTIDAD");
            sqlSelect.append(" FROM ttbenefi");
            sqlSelect.append(" WHERE TARJETA = ? and fecha_alta <= sysdate");

            Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();

            Object[] aCondiciones = new Object[1];
            aCondiciones[0] = tarjeta.getTarjeta();
            int numTarjeta = 0;
            int codCliente = 0;
            java.util.Date fecBaja = null;
            String autorizado = "";

            ResultSet rs = ParametrosConfiguracion.dataStore.seleccionar(conexion,
                    sqlSelect.toString(), aCondiciones);

            // The last matching row wins. With no row, valida stays false.
            while (rs.next()) {

                tarjeta.setColectivo(rs.getLong("COLECTIVO"));
                tarjeta.setPoliza(rs.getLong("POLIZA"));
                fecBaja = rs.getDate("FECHA_BAJA");
                tarjeta.setBeneficiario(rs.getInt("ORDEN"));
                tarjeta.setEntidadIMQ(rs.getInt("ENTIDAD"));
                tarjeta.setValida(true);
            }

            // Here the contract is stored even when obtenerContrato returns zero or less. The
            // connection stays held until after the lookup.
            tarjeta.setContrato(pertaiguala.obtenerContrato(
                    tarjeta.getColectivo(),
                    tarjeta.getPoliza(),
                    tarjeta.getEntidadIMQ()));

            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);

            return tarjeta;
        } catch (NumberFormatException ex) {
            throw new ExcepcionIxsano(ex.toString());
        } catch (StringIndexOutOfBoundsException ex) {
            throw new ExcepcionIxsano(ex.toString());
        } catch (Exception ex) {
            throw new ExcepcionIxsano(ex.toString());
        }
    }

/**
 * Método que obtiene el mensaje de error a mostrar al usuario
 * @param nMensaje
 * @return
 */
public static String obtenerMensaje(
        Integer nMensaje) {

    // A null code throws NullPointerException. Any code not listed yields "OK".
    String mensaje = "";

    if (nMensaje.equals(
            TARJETA_CADUCADA)) {
        mensaje = "Tarjeta caducada, se ha emitido otra posterior";
    } else if (nMensaje.equals(
            TARJETA_BAJA)) {
        mensaje = "Beneficiario de baja";
    } else if (nMensaje.equals(
            TARJETA_SUSPENSO)) {
        mensaje = "Póliza en suspenso, pasar por oficina IMQ";
    } else if (nMensaje.equals(
            TARJETA_AUTORIZACION)) {
        mensaje = "Acceso denegado a la aplicación, el beneficiario no ha firmado la autorización correspondiente";
    } else if (nMensaje.equals(
            TARJETA_FIRMA_AUTORIZACION)) {
        mensaje = "Solicitud de la autorización del beneficiario";
        
        
    } else {
        mensaje = "OK";
    }

    return mensaje;
}

    /**
     * Metodo que comprueba si la especialidad es compatible con el sexo y la edad del paciente
     * @param paciente
     * @param especialidad
     * @return 1 si es compatible, 2 si no lo es por sexo, 3 si no lo es por edad
     */
    private int especialidadCompatible(Paciente paciente,int especialidad) {
        int compatible=1;
        
        LogIxsano.logger.log(NivelLog.DEBUG,"Llega 2042: Sexo"+paciente.getSexo()+ ", sexo.compareToIgnoreCase('H'): "+ paciente.getSexo().compareToIgnoreCase("H") );
        // Specialty 31 is refused for sex "H" whatever the age. Specialty 2 is refused above age
        // 14, so 14 itself passes. A specialty can match at most one rule, so 2 and 3 never
        // compete. A null sex throws.
        if(especialidad==31 && paciente.getSexo().compareToIgnoreCase("H")==0){
            compatible=2;
        }
        LogIxsano.logger.log(NivelLog.DEBUG,"Llega 2047: Edad"+paciente.getEdad()+", Especialidad:"+especialidad );
        if((especialidad==2)&&(paciente.getEdad()>14)){
            compatible=3;
        }

        return  compatible;
    }

    /**
     * Método para insertar los datos del volante de ingreso en la tabla.
     * @param request
     * @param response
     * @param sesion
     */
    private boolean insertarVolanteIngreso(HttpServletRequest request, HttpServletResponse response, HttpSession sesion){
        boolean resultado=false;
        try{
            LogIxsano.logger.log(NivelLog.DEBUG,"Entramos en insertarVolanteIngreso");
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3070");
            Tavolin tavolin = new Tavolin();
            String fecha = request.getParameter("fec_paciente");
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3073 : "+request.getParameter("nom_paciente"));
            String[] arrFecha;
            arrFecha = fecha.split("/");
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3075 : "+arrFecha[2] + "-" +arrFecha[1] + "-" + arrFecha[0]);
            String mes=arrFecha[1];
            String dia=arrFecha[0];
            // Day and month are padded to two digits, so "5/3/2020" becomes "2020-03-05". Fewer
            // than three parts or an invalid date throws and goes to the catch.
            mes=mes.length()<2?"0"+mes:mes;
            dia=dia.length()<2?"0"+dia:dia;
            Date dtFecha = new Date(Date.valueOf(arrFecha[2] + "-" +mes + "-" + dia).getTime());

            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3076");
            Date hoy=new Date(Calendar.getInstance().getTime().getTime());
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3079");
            tavolin.set_fecha(hoy);
            tavolin.set_nombre(request.getParameter("nom_paciente"));
            tavolin.set_domicilio(request.getParameter("dir_paciente"));
            tavolin.set_fecnac(dtFecha);
            tavolin.set_nif(request.getParameter("nif_paciente"));
            tavolin.set_medico(((Usuario) sesion.getAttribute("USUARIO")).getMedico());
            // Stored as "colectivo - poliza - beneficiario", for example "12 - 345 - 1".
            tavolin.set_poliza(
                    ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo() + " - " +
                    ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + " - " +
                    ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario());

            tavolin.set_acto(Integer.parseInt(request.getParameter("acto_medico")));
            tavolin.set_motivo(Integer.parseInt(request.getParameter("motivo_ingreso")));
            tavolin.set_juicio(request.getParameter("diagnostico"));
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3090");
            // Patients whose desplazado value equals bin_chipcard_propios keep the numeric card
            // number. Others store tarjetaDesplazado parsed as a long, and a parse failure goes to
            // the catch.
            if (((Paciente) sesion.getAttribute("PACIENTE")).getDesplazado().compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0){
                tavolin.set_tarjeta(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjeta());
            }else{
                tavolin.set_tarjeta(Long.parseLong(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjetaDesplazado()));
            }
            LogIxsano.logger.log(NivelLog.DEBUG,"Llega 3095");
            PersistenciaTavolin pertavolin = new PersistenciaTavolin();
            // A false from insertar returns false without a redirect. Only exceptions send the
            // user to error.jsp.
            if(pertavolin.insertar(tavolin)){
                LogIxsano.logger.log(NivelLog.INFO, "Insercion correcta del volante de ingreso");
                resultado=true;
            }

            
        }catch(Exception ex){
            // sendRedirect commits the response, so on this path the caller gets false with the
            // response already used.
            try {
                LogIxsano.logger.log(NivelLog.ERROR,"Excepcion al insertar el volante de ingreso: "+ex.toString());
                String sMensaje = "Excepcion al insertar el volante de ingreso";
                LogIxsano.logger.log(NivelLog.ERROR, sMensaje);
                sesion.setAttribute("ERROR", sMensaje);
                response.sendRedirect("../jsp/error.jsp");
            } catch (IOException e) {
                LogIxsano.logger.log(NivelLog.ERROR,"Excepcion al insertar el volante de ingreso: "+e.toString());
            }
        }
        LogIxsano.logger.log(NivelLog.DEBUG,"Fin insertarVolanteIngreso, con resultado : "+resultado);
    return resultado;

    }


  /**
   * Método que inserta las autorizaciones de la prescripción derivada de ATS y registra la operación en el log.
   */
  private boolean insertarPrescripcionAutorizacion(HttpServletRequest request, HttpServletResponse response, HttpSession sesion)
  {
    boolean resultado = true;
    try
    {
      String listaCodigos = request.getParameter("listaCodigoElementosPrescripcion");
      String listaUnidades = request.getParameter("unidadesElementosPrescripcion");
      String informe = request.getParameter("informePrescripcion");

      

      PersistenciaTaconaut perta = new PersistenciaTaconaut();
      ArrayList arrayCodigos = new ArrayList();
      ArrayList arrayUnidades = new ArrayList();

      StringTokenizer st = new StringTokenizer(listaCodigos, "¬");
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();
        if(token.length()>0)arrayCodigos.add(Integer.parseInt(token));
      }
      st = new StringTokenizer(listaUnidades, "¬");
      while (st.hasMoreTokens())
      {
        String token = st.nextToken();
        if(token.length()>0)arrayUnidades.add(Integer.parseInt(token));
      }

      //datos necesarios para realizar el log:
      PersistenciaTareglog pertareg = new PersistenciaTareglog();
      PersistenciaTamedico pertamedico = new PersistenciaTamedico();
      int medico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
      int especialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad();
      LogIxsano.logger.log(NivelLog.DEBUG, "Llega 3347: " + request.getParameter("especialidad"));
      if (request.getParameter("especialidad") != null)
        especialidad = Integer.parseInt(request.getParameter("especialidad"));
      Timestamp tsFechaUltimoAcceso = ((Usuario) sesion.getAttribute("USUARIO")).getFechaUltAcceso();
      Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());

      int intParam1 = pertamedico.obtenerValorParam1(medico);
      int intUltimoValorCorrelativo = pertareg.obtenerUltimoValorCorrelativo(medico, tsFechaUltimoAcceso);
      long autorizacion = calcularCodigoAutorizacion(medico, intParam1);
      //generamos la cantidad de autorizaciones que correspondan.
      String tarjeta = "";
      if(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjeta() == 0)
        tarjeta = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjetaDesplazado();
      else
        tarjeta = String.valueOf(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getTarjeta());
            
      if(autorizacion < 1)
        autorizacion = 1;

      for (int i = 0; i < arrayCodigos.size(); i++)
      {
        LogIxsano.logger.log(NivelLog.DEBUG, "GestorPacientes creamos autorizacion: " +
                autorizacion + " " + //1
                medico + " " + //2
                especialidad + " " + //3
                arrayCodigos.get(i) + " " + //4
                arrayUnidades.get(i) + " " + //5
                "0 " + //6
                tarjeta);//7
        if ((autorizacion == 0) || (medico == 0) || (especialidad == 0) ||
                ((Integer) arrayCodigos.get(i) == 0) || ((Integer) arrayUnidades.get(i) == 0) ||
                (informe.length() == 0) || (tarjeta.length() == 0))
        {
          resultado = false;
        }

        if (resultado == true)
        {
          if ((perta.CrearAutorizacionValida(autorizacion, medico, especialidad,
                  ((Integer) arrayCodigos.get(i)).intValue(), ((Integer) arrayUnidades.get(i)).intValue(), informe, 0 , tarjeta)) && (resultado == true))
          {
            resultado = true;
          }
          else
            resultado = false;
        }
      }

      //si todo es correcto insertamos el log
      //TABLA: taconaut
      if(resultado == true)
      {
        
        Calendar fecha = Calendar.getInstance();
        Timestamp fechaAcceso = new Timestamp(fecha.getTimeInMillis());
        pertareg.insertarLog(medico,
                fechaAcceso,
                fecha ,
                intUltimoValorCorrelativo,
                "taconaut",
                "insert into taconaut (autorizacion, especialidad, acto, cantidad, medico, informe, from_gesigu, tarjeta) values  ",
                "autorizacion para ats insertada con exito");
        //incrementamos la variable PARAM1 en 1 unidad
        StringBuffer strSql = new StringBuffer();
        strSql.append("UPDATE TAMEDICO");
        strSql.append(" SET PARAM1=?");
        strSql.append(" WHERE MEDICO=?");

        Object[] aValores = new Object[1];
        aValores[0] = intParam1+1;
        Object[] aCondiciones = new Object[1];
        aCondiciones[0] = medico;

        Connection conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
        pertamedico.modificarMedico(strSql.toString(),aValores,aCondiciones,conexion);
        ParametrosConfiguracion.dataStore.liberarConexion(conexion);

        request.setAttribute("autorizacion",autorizacion);
      }
    }
    catch (ExcepcionIxsano e)
    {
      LogIxsano.logger.log(NivelLog.ERROR, "Error al insertar en tareglog la autorizacion de ATS");
      resultado = false;
    }
    
    return resultado;
  }

  /**
   * Método que genera el PDF de recetas.
   */
  private void generarPDFRecetas(HttpServletRequest request, HttpServletResponse response, HttpSession sesion,int tipoDoc) throws ExcepcionIxsano
  {
    try
    {
      String strMedico = ((Usuario) sesion.getAttribute("USUARIO")).getNombreCab().toString();
      String strDireccion = ((Usuario) sesion.getAttribute("USUARIO")).getDireccionCab().toString();
      String strEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidadCab().toString();
      String strPoblacion = ((Usuario) sesion.getAttribute("USUARIO")).getPoblacionCab();
      String strNumColegiado = "Num. Colegiado: "+((Usuario) sesion.getAttribute("USUARIO")).getColegiadoCab().toString();
      String strTelefono = ((Usuario) sesion.getAttribute("USUARIO")).getTelefonoCab().toString();
      String strNumIngreso = request.getParameter("num_ingreso");
      SimpleDateFormat sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
      Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());

      String strMensajeSinElementos = "No ha seleccionado ningún acto médico.";

      ArrayList arrayListaElementosPrescripcion = null;

      ArrayList arrayListaUnidades = new ArrayList();

      String strInforme = "";
      if (request.getParameter("informePrescripcion") != null)
        strInforme = request.getParameter("informePrescripcion");
      String strInstrucciones = "";
      if (request.getParameter("instruccionesPaciente") != null)
        strInstrucciones = request.getParameter("instruccionesPaciente");
      String strInformePosologia = "";
      if (request.getParameter("informePrescripcionPosologia") != null)
        strInformePosologia = request.getParameter("informePrescripcionPosologia");
      String strDias = "";
      if (request.getParameter("dias") != null)
        strDias = request.getParameter("dias");


      String strListaElementosPrescripcion = "";
      String strListaElementosPrescripcionAux = "";
      String strListaUnidades = "";
      LogIxsano.logger.log(NivelLog.DEBUG, "Llega 233");

      if (request.getParameter("listaElementosPrescripcion") != null)
      {
        LogIxsano.logger.log(NivelLog.DEBUG, "Se van a insertar los siguientes codigos de analitica: " + request.getParameter("listaCodigoElementosPrescripcion"));
        strListaElementosPrescripcion = request.getParameter("listaElementosPrescripcion");



        if (strListaElementosPrescripcion != null)
        {
          int intLongitud = strListaElementosPrescripcion.length();
        }
        // Sustituimos las comillas por ~ y después de nuevo por comillas
        if ((strListaElementosPrescripcion != null) && (strListaElementosPrescripcion.length() > 0))
        {
          strListaElementosPrescripcionAux = strListaElementosPrescripcion.replace('\'', '~');
        }
        strListaElementosPrescripcion = strListaElementosPrescripcionAux;
        while (strListaElementosPrescripcion.indexOf("~") != -1)
        strListaElementosPrescripcion = strListaElementosPrescripcion.replace('~', '\'');

        arrayListaElementosPrescripcion = new ArrayList();

        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 246");


        if ((strListaElementosPrescripcion != null) && (strListaElementosPrescripcion.length() > 0))
        {
          strListaElementosPrescripcion = strListaElementosPrescripcion.substring(strListaElementosPrescripcion.indexOf("¬") + 1);

          int i = 0;
          while (strListaElementosPrescripcion.indexOf("¬") != -1)
          {

            arrayListaElementosPrescripcion.add(strListaElementosPrescripcion.substring(0, strListaElementosPrescripcion.indexOf("¬")));

            strListaElementosPrescripcion = strListaElementosPrescripcion.substring(strListaElementosPrescripcion.indexOf("¬") + 1);
                        i++;
          }
        }
        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 259");
        ArrayList temp = new  ArrayList();

        strListaUnidades = request.getParameter("unidadesElementosPrescripcion");

        //añadimos al array la cantidad de cada codigo de analitica
        if (strListaUnidades != null)
        {
          LogIxsano.logger.log(NivelLog.DEBUG, "Llega 261" + strListaUnidades);
          strListaUnidades = strListaUnidades.substring(1);
          LogIxsano.logger.log(NivelLog.DEBUG, "Llega 264");
          while (strListaUnidades.indexOf("¬") != -1)
          {
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 267");
            arrayListaUnidades.add(strListaUnidades.substring(0, strListaUnidades.indexOf("¬")));
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 269: - " + strListaUnidades.substring(0, strListaUnidades.indexOf("¬")));
            strListaUnidades = strListaUnidades.substring(strListaUnidades.indexOf("¬") + 1);
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 271");
          }
          LogIxsano.logger.log(NivelLog.DEBUG, "Llega 274");
          //una vez calculadas las unidades sacadas del ats las asignamos a los elementos correspondientes
          for (int i = 0; i <arrayListaElementosPrescripcion.size(); i++)
            temp.add(arrayListaElementosPrescripcion.get(i) + " - Uds: " + arrayListaUnidades.get(i));
          arrayListaElementosPrescripcion = temp;
        }
      }
      String strListaCodigoElementos = "";
      if (request.getParameter("listaCodigoElementosPrescripcion") != null)
        strListaCodigoElementos = request.getParameter("listaCodigoElementosPrescripcion");

      //Recogemos los datos del paciente para la generación del documento
      String strNomPaciente = "";
      PersistenciaPaciente per = new PersistenciaPaciente();
      String strfecnac="00/00/0000";
      Calendar fecnac = Calendar.getInstance();
      String strnif="";
      if(sesion.getAttribute("PACIENTE")==null)
      {
        LogIxsano.logger.log(NivelLog.DEBUG, "No hay paciente en sesión, lo cojemos de los parámetros.");
        strNomPaciente=request.getParameter("nom_paciente");
        Tarjeta tar = new Tarjeta();
        tar.setTarjeta(Integer.valueOf(request.getParameter("tarjeta")));
        fecnac = per.obtenerFechaNacimiento(tar, ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
        if(fecnac!=null)
          strfecnac= fecnac.get(Calendar.DAY_OF_MONTH)+"/"+(fecnac.get(Calendar.MONTH)+1)+"/"+fecnac.get(Calendar.YEAR);
        strnif = per.obtenerNIF(tar, ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
      }
      else
      {
        strNomPaciente=((Paciente) sesion.getAttribute("PACIENTE")).getNombre();
        fecnac = per.obtenerFechaNacimiento(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta(), ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
        if(fecnac!=null)
          strfecnac= fecnac.get(Calendar.DAY_OF_MONTH)+"/"+(fecnac.get(Calendar.MONTH)+1)+"/"+fecnac.get(Calendar.YEAR);
        strnif = per.obtenerNIF(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta(), ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
      }

      sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
      Document document = new Document();
      
        document.setMargins(40,40,5,5);
    
      String strFile = "";
      
          strFile = ParametrosConfiguracion.ruta_pdf_peticiones_recetas + ((Usuario) sesion.getAttribute("USUARIO")).getMedico()+".pdf";
    
      FileOutputStream foStream = new FileOutputStream(strFile);

      PdfWriter writer = PdfWriter.getInstance(document,foStream);
      document.open();
      PdfPTable table = new PdfPTable(2);
      table.setWidthPercentage(100);
      table.setHorizontalAlignment(Element.ALIGN_CENTER);
      document.add(table);
      Print print = new Print();

      PdfContentByte cb = writer.getDirectContent();
      cb.stroke();
      BaseFont bf = BaseFont.createFont();
      cb.beginText();
      cb.setFontAndSize(bf, 8);

      //ponemos el logotipo del médico si lo hay.
      //1.- obtenemos la posicion del logotipo en el documento.
      int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
      PersistenciaTamedico perT = new PersistenciaTamedico();
      if(perT.obtenerPosicionLogotipo(intMedico)!=null)
      {
        //2.- si el logotipo es izda se sitúa en 50 a la izda superior.
        if(perT.obtenerPosicionLogotipo(intMedico).equals("I"))
        {
          document =  print.anadirLogotipo(document, intMedico, 50, 780);
          document =  print.anadirLogotipo(document, intMedico, 50, 375);
        }//3.- si el logotipo es angulo derecho se sitúa en 500 de la izda superior.
        else
        {
          document =  print.anadirLogotipo(document, intMedico, 500, 780);
          document =  print.anadirLogotipo(document, intMedico, 500, 375);
        }
      }
        String txtDias = strDias;

        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtDias, 250, 740, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtDias, 250, 335, 0);

        String txtPosologia = strInformePosologia;

        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtPosologia, 250, 718, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtPosologia, 250, 312, 0);

        String txtNombrePac = strNomPaciente;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtNombrePac, 365, 720, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtNombrePac, 365, 330, 0);

        String txtDNI = "Dni: " + strnif;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtDNI, 365, 705, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtDNI, 365, 315, 0);

        String txtFecNac = "Fecha nacimiento: " + strfecnac;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtFecNac, 365, 690, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtFecNac, 365, 300, 0);

        String txtNombreMed = strMedico;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtNombreMed, 365, 640, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtNombreMed, 365, 239, 0);

        String txtNumColeg = strNumColegiado;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtNumColeg, 365, 625, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtNumColeg, 365, 224, 0);

        String txtEspe = strEspecialidad;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtEspe, 365, 610, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtEspe, 365, 209, 0);

        String txtDirecPobl = strDireccion+", " + strPoblacion;
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtDirecPobl, 365, 595, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtDirecPobl, 365, 194, 0);

        dtFecha = new Date(Calendar.getInstance().getTime().getTime());
        String fechaHoy = sdfFormateadorFecha.format(dtFecha);
        String dia="",mes="",anio="";
        //Separamos la fecha en día, mes y año
        dia =fechaHoy.substring(0, 2);
        mes = fechaHoy.substring(3, 5);
        anio = fechaHoy.substring(6, 10);

        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, dia + "   " + mes + "   " + anio, 368, 568, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, dia + "   " + mes + "   " + anio, 363, 171, 0);
        String acto = "";
        int espacio = 0;

        //Recorremos y generamos los datos de los actos medicos en el documento
        for (int i = 0; i < arrayListaElementosPrescripcion.size(); i++)
        {

          if (arrayListaElementosPrescripcion.get(i) != null)
            acto = (String) arrayListaElementosPrescripcion.get(i);
          cb.showTextAligned(PdfContentByte.ALIGN_LEFT, acto, 50, 675-espacio, 0);
          cb.showTextAligned(PdfContentByte.ALIGN_LEFT, acto, 50, 270-espacio, 0);
          
          espacio += 15;
        }

        //Posologia en las dos mitades de la hoja
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "POSOLOGIA:", 50, 615, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtPosologia, 50, 605, 0);

        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, "POSOLOGIA:", 50, 200, 0);
        cb.showTextAligned(PdfContentByte.ALIGN_LEFT, txtPosologia, 50, 190, 0);

        String informeFarma = strInforme;
        String strLinea = "";

        //saber el numero de lineas
        int intLinea = (informeFarma.length()/45) + 1;

        if(informeFarma.length() > 45)
        {
          //Se parte el informe de farmacia en lineas de 45 caracteres
          int x = 0;
          for (int i = 0; i < intLinea; i++)
          {
            if (informeFarma.length() <= 45)
            {
              strLinea = informeFarma;
            }
            else
            {
              strLinea = informeFarma.substring(0, 45);
              informeFarma = informeFarma.substring(45);
            }
            
            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, strLinea, 50, 540-x, 0);
            x += 10;
          }
        }
        else
          cb.showTextAligned(PdfContentByte.ALIGN_LEFT, informeFarma, 50, 540, 0);
        
        String instruccionesPac = strInstrucciones;
       
        strLinea = "";

        //saber el numero de lineas
        intLinea = (instruccionesPac.length()/135) + 1;

        if(instruccionesPac.length() > 135)
        {
          //Se parten las instrucciones del paciente en lineas de 135 caracteres
          int x = 0;
          for (int i = 0; i < intLinea; i++)
          {
            if (instruccionesPac.length() <= 135)
            {
              strLinea = instruccionesPac;
            }
            else
            {
              strLinea = instruccionesPac.substring(0, 135);
              instruccionesPac = instruccionesPac.substring(135);
            }

            cb.showTextAligned(PdfContentByte.ALIGN_LEFT, strLinea, 50, 105 - x, 0);
            x += 10;
          }
        }
        else
          cb.showTextAligned(PdfContentByte.ALIGN_LEFT, instruccionesPac, 50, 105, 0);

      cb.endText();
      document.close();
    }
    catch (Exception ex)
    {
      System.out.println("Excepcion" + ex);
      LogIxsano.logger.log(NivelLog.ERROR, "Excepcion al generarPDF: " + ex.toString());
    }

  }
  

/**
 * Servlet that renders patient detail reports as PDF files on disk. The session must hold a
 * Usuario under "USUARIO"; its medico and especialidad pick both the output file and the rows
 * listed.
 */
	
	/**
	 * Builds a three-column PDF of the medical acts for one day. The "fecha" parameter must be
	 * dd-mm-yyyy with '-' separators, because it is cut by position for the heading and split on
	 * '-' for the query. Any failure, including a malformed date, is only logged here and not
	 * rethrown to the caller.
	 */
	private void generarPDFDetalle(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) 
	throws ExcepcionIxsano
	  {
		 // Inicializar variables.
		 String strTexto = "";
		 
		 // Generar resultado.
	     try
	     {
	        // Creamos un nuevo documento.
	    	Document document = new Document();
	    	// Margins in points: left 40, right 40, top 5, bottom 5.
	    	document.setMargins (40, 40, 5, 5);
	    	       
	    	// Nombre y ruta del fichero que aloja el PDF.
	    	String strFile = ParametrosConfiguracion.ruta_pdf_peticiones_detalle_pacientes+((Usuario)sesion.getAttribute("USUARIO")).getMedico()+".pdf";
	        
	    	// Indicar en el log que se genera el PDF del detalle.
	    	LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a generar el PDF del detalle de pacientes");
	    	
	    	// Cremos el writer que añadirá contenido al documento del PDF.
	        FileOutputStream foStream = new FileOutputStream(strFile);
	        // The writer must be attached before open(), or nothing added later reaches the file.
	        PdfWriter.getInstance(document, foStream);
	        document.open();
	
	        // Creamos el objeto PDF.
	        Print print = new Print();
	        
	        // Fuente para el título
	        com.itextpdf.text.Font fuente1 = new com.itextpdf.text.Font();
	        fuente1.setSize (18);
	        fuente1.setStyle(Font.BOLD);
	        
	        // Fuente tamaño normal
	        com.itextpdf.text.Font fuente2 = new com.itextpdf.text.Font();
	        fuente2.setSize (9);
	        
	        // Fuente tamaño muy pequeño
	        com.itextpdf.text.Font fuente3 = new com.itextpdf.text.Font();
	        fuente3.setSize (5);
	        
	        // Fuente para el subtítulo
	        com.itextpdf.text.Font fuente4 = new com.itextpdf.text.Font();
	        fuente4.setSize (10);
	        fuente4.setStyle(Font.BOLD);
	        
	        // Fuente para nombres de columnas
	        com.itextpdf.text.Font fuente5 = new com.itextpdf.text.Font();
	        fuente5.setSize (9);
	        fuente5.setStyle(Font.BOLD);
	        
	        // Fuente para total
	        com.itextpdf.text.Font fuente6 = new com.itextpdf.text.Font();
	        fuente6.setSize (8);
	        fuente6.setStyle(Font.BOLD);
		        

	        // Celda vacía para dar espacios. 
	        PdfPCell celdaLibre = new PdfPCell(new Paragraph(" ", fuente1));
	        // Spans all 3 columns so the blank cell fills a whole row and keeps later cells
	        // aligned.
	        celdaLibre.setColspan(3);
	        celdaLibre.setBorder(0);
        
	        // Celda vacía para dar espacios de poco tamaño. 
	        PdfPCell celdaLibre2 = new PdfPCell(new Paragraph(" ", fuente3));
	        celdaLibre2.setColspan(3);
	        celdaLibre2.setBorder(0);
        
	        // Tabla exterior.
			PdfPTable tableExterior = new PdfPTable(3);
			tableExterior.setWidthPercentage(100);
			// Relative widths: out of 670, the columns get about 38.8%, 52.2% and 9.0% of the page
			// width.
			float[] headerWidths = {260f, 350f, 60f};
			tableExterior.setWidths(headerWidths);
		
		
			int pos = 0;
			int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
		
			// Añadimos imágenes.
			document = print.anadirLogotipo(document, intMedico, 45, 780);
		
			// Títulos.
			strTexto = "Impresión Detalle Pacientes";
			
			// Datos para obtener la salida.
			String strFecha = "";
			String dia = "";
			String mes = "";
			String anio = "";
			// Expects at least 10 characters, with day at 0-1, month at 3-4 and year at 6-9, for
			// example "07-03-2021".
			if(request.getParameter("fecha") != null){
				strFecha = request.getParameter("fecha");
				dia = strFecha.substring(0,2);
				mes = strFecha.substring(3,5);
				anio = strFecha.substring(6,10);
			}
			
			// Añadir celdas.
			tableExterior.addCell(celdaLibre);
			
			// The leading spaces push the title toward the middle, since the cell keeps its
			// default left alignment.
			PdfPCell celdaTitulo = new PdfPCell(new Paragraph("                                                      "+strTexto, fuente1));
			celdaTitulo.setColspan(3);
			celdaTitulo.setBorder(0);
			tableExterior.addCell(celdaTitulo);
			
			tableExterior.addCell(celdaLibre);
			
			PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("RELAción ACTOS MédicoS REALIZADOS", fuente5));
			celdaSubTitulo.setColspan(3);
			// With iText border 2 is the bottom edge, so a line is drawn under the subtitle only.
			celdaSubTitulo.setBorder(2);
			tableExterior.addCell(celdaSubTitulo);
			
			tableExterior.addCell(celdaLibre2);
			
			// Formatear la salida.
			PdfPCell celdaFecha = new PdfPCell();
			if((dia != null) && (mes != null) && (anio != null)){
				celdaFecha = new PdfPCell(new Paragraph("FECHA: "+dia+"/"+mes+"/"+anio, fuente2));
			} else{
				celdaFecha = new PdfPCell(new Paragraph("FECHA: "+strFecha, fuente2));
			}
			celdaFecha.setColspan(3);
			celdaFecha.setBorder(0);
			tableExterior.addCell(celdaFecha);
			
			tableExterior.addCell(celdaLibre);
			
			// Celdas para cabecera.
			PdfPCell cellCab1 = new PdfPCell(new Phrase("NOMBRE PACIENTE", fuente5));
			cellCab1.setBorder(0);
			tableExterior.addCell(cellCab1);
			
			PdfPCell cellCab2 = new PdfPCell(new Phrase("ACTO REALIZADO", fuente5));
			cellCab2.setBorder(0);
			tableExterior.addCell(cellCab2);
			
			PdfPCell cellCab3 = new PdfPCell(new Phrase("IMPORTE", fuente5));
			cellCab3.setBorder(0);
			tableExterior.addCell(cellCab3);
			
			tableExterior.addCell(celdaLibre2);

			String strParametroMenu = "";
			StringBuffer strSql = new StringBuffer();
			int intPagina     = 0;

			new SimpleDateFormat(PersistenciaParametros.formatoFechas);
			Object[] aCondiciones = null;
			
			String arrFecha[] = strFecha.split("-");
			// Reorders dd-mm-yyyy into yyyy-mm-dd, the only form java.sql.Date.valueOf accepts.
			// For example, 07-03-2021 becomes 2021-03-07.
			java.sql.Date dtFecha  = new java.sql.Date(java.sql.Date.valueOf(arrFecha[2] +"-"+ arrFecha[1]+ "-"+ arrFecha[0]).getTime());
			
			strSql.append("SELECT tamovext.fecha, tamovext.precio as precioActoMedico, ttactmed.descripcion as descripcionActoMedico, ttclient.nombre, ttclient.apellidos");
			strSql.append(" FROM tamovext, ttactmed, ttbenefi, ttclient");
			strSql.append(" WHERE tamovext.acto=ttactmed.acto");
			strSql.append(" and tamovext.especialidad=ttactmed.especialidad");
			strSql.append(" and tamovext.medico=?");
			strSql.append(" and tamovext.especialidad=?");
			strSql.append(" and tamovext.colectivo=ttbenefi.colectivo");
			strSql.append(" and tamovext.poliza=ttbenefi.poliza");
			strSql.append(" and tamovext.orden=ttbenefi.orden");
			strSql.append(" and tamovext.entidad=ttbenefi.entidad");
			strSql.append(" and ttbenefi.CLIENTE=ttclient.CLIENTE");
			// Keeps only beneficiaries with no end date.
			strSql.append(" and ttbenefi.fecha_baja is null");
			strSql.append(" and tamovext.fecha=?");
			strSql.append(" ORDER BY tamovext.fecha");
			
			// The order must match the '?' markers: medico, especialidad, fecha.
			aCondiciones = new Object[3];
			aCondiciones[0] = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			aCondiciones[1] = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();
			aCondiciones[2] = dtFecha;
			
			PersistenciaVTamovextTaclient per = new PersistenciaVTamovextTaclient();
			Vector vSeleccion = per.seleccionar(strSql.toString(),
          			                            intPagina,
          			                            aCondiciones);
			VTamovextTaclient vTamovextTaclient = null;
			
			double dblImporteTotal = 0;
			// Each pass must add exactly 3 cells. The table fills rows left to right, so one extra
			// or missing cell shifts every later row.
			for(int i=0; i< vSeleccion.size();i++){
				vTamovextTaclient = (VTamovextTaclient)vSeleccion.elementAt(i);
				
				// Sumar el valor a lo que se está acumulando.
				dblImporteTotal += vTamovextTaclient.getPrecioActoMedico();
				
				// Nombre Paciente.
				PdfPCell cell1 = new PdfPCell(new Phrase(vTamovextTaclient.getApellidos(), fuente2));
				cell1.setBorder(0);
				tableExterior.addCell(cell1);
				
				// Acto médico.
				PdfPCell cell2 = new PdfPCell(new Phrase(vTamovextTaclient.getDescripcionActoMedico(), fuente2));
				cell2.setBorder(0);
				tableExterior.addCell(cell2);
			
				// Importe.
				PdfPCell cell3 = new PdfPCell(new Phrase(Utilidades.formatearDouble(vTamovextTaclient.getPrecioActoMedico(), PersistenciaParametros.decimales), fuente2));
				cell3.setBorder(0);
				tableExterior.addCell(cell3);
			}

			// Espacio en blanco.
			tableExterior.addCell(celdaLibre);
			
			// Importe.
			PdfPCell celdaImporteTotal = new PdfPCell(new Paragraph("                                                                                          IMPORTE TOTAL                                                                                            "+Utilidades.formatearDouble(dblImporteTotal, PersistenciaParametros.decimales), fuente6));
			celdaImporteTotal.setColspan(3);
			celdaImporteTotal.setBorder(0);
			tableExterior.addCell(celdaImporteTotal);
			
			// Añadir la tabla al documento.
			document.add(tableExterior);
	        
	        
	        // Cerramos el documento.
			document.close();
		}catch(Exception ex)
	    {
			LogIxsano.logger.log(NivelLog.ERROR, "Error!!" + ex);
	    	System.out.println("Excepcion" + ex);
	    }
	}
	
	/**
	 * Same report for a date range, with an extra leading date column, 4 columns in all. "fecha"
	 * and "fechaHasta" must both be dd-mm-yyyy with '-' separators. Failures are only logged.
	 */
	private void generarPDFDetalleFechas(HttpServletRequest request, HttpServletResponse response, HttpSession sesion) 
	throws ExcepcionIxsano
	  {
		 // Inicializar variables.
		 String strTexto = "";
		 
		 // Generar resultado.
	     try
	     {
	        // Creamos un nuevo documento.
	    	Document document = new Document();
	    	document.setMargins (40, 40, 5, 5);
	    	       
	    	// Nombre y ruta del fichero que aloja el PDF.
	    	String strFile = ParametrosConfiguracion.ruta_pdf_peticiones_detalle_pacientes+((Usuario)sesion.getAttribute("USUARIO")).getMedico()+".pdf";
	        
	    	// Indicar en el log que se genera el PDF del detalle.
	    	LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a generar el PDF del detalle de pacientes");
	    	
	    	// Cremos el writer que añadirá contenido al documento del PDF.
	        FileOutputStream foStream = new FileOutputStream(strFile);
	        // The writer must be attached before open(), or nothing added later reaches the file.
	        PdfWriter.getInstance(document, foStream);
	        document.open();
	
	        // Creamos el objeto PDF.
	        Print print = new Print();
	        
	        // Fuente para el título
	        com.itextpdf.text.Font fuente1 = new com.itextpdf.text.Font();
	        fuente1.setSize (18);
	        fuente1.setStyle(Font.BOLD);
	        
	        // Fuente tamaño normal
	        com.itextpdf.text.Font fuente2 = new com.itextpdf.text.Font();
	        fuente2.setSize (9);
	        
	        // Fuente tamaño muy pequeño
	        com.itextpdf.text.Font fuente3 = new com.itextpdf.text.Font();
	        fuente3.setSize (5);
	        
	        // Fuente para el subtítulo
	        com.itextpdf.text.Font fuente4 = new com.itextpdf.text.Font();
	        fuente4.setSize (10);
	        fuente4.setStyle(Font.BOLD);
	        
	        // Fuente para nombres de columnas
	        com.itextpdf.text.Font fuente5 = new com.itextpdf.text.Font();
	        fuente5.setSize (9);
	        fuente5.setStyle(Font.BOLD);
	        
	        // Fuente para total
	        com.itextpdf.text.Font fuente6 = new com.itextpdf.text.Font();
	        fuente6.setSize (8);
	        fuente6.setStyle(Font.BOLD);
		        

	        // Celda vacía para dar espacios. 
	        PdfPCell celdaLibre = new PdfPCell(new Paragraph(" ", fuente1));
	        // Spans all 4 columns so the blank cell fills a whole row.
	        celdaLibre.setColspan(4);
	        celdaLibre.setBorder(0);
        
	        // Celda vacía para dar espacios de poco tamaño. 
	        PdfPCell celdaLibre2 = new PdfPCell(new Paragraph(" ", fuente3));
	        celdaLibre2.setColspan(4);
	        celdaLibre2.setBorder(0);
        
	        // Tabla exterior.
			PdfPTable tableExterior = new PdfPTable(4);
			tableExterior.setWidthPercentage(100);
			// Relative widths: out of 660, the columns get about 12.1%, 39.4%, 37.9% and 10.6%.
			float[] headerWidths = {80f, 260f, 250f, 70f};
			tableExterior.setWidths(headerWidths);
		
		
			int pos = 0;
			int intMedico = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
		
			// Añadimos imágenes.
			document = print.anadirLogotipo(document, intMedico, 45, 780);
		
			// Títulos.
			strTexto = "Impresión Detalle Pacientes";
			
			// Datos para obtener la salida.
			String strFecha = "";
			String dia = "";
			String mes = "";
			String anio = "";
			if(request.getParameter("fecha") != null){
				strFecha = request.getParameter("fecha");
				dia = strFecha.substring(0,2);
				mes = strFecha.substring(3,5);
				anio = strFecha.substring(6,10);
			}
			
			String strFechaHasta = "";
			String diaHasta = "";
			String mesHasta = "";
			String anioHasta = "";
			// Parsed the same way as "fecha": day, month and year are taken by position.
			if(request.getParameter("fechaHasta") != null){
				strFechaHasta = request.getParameter("fechaHasta");
				diaHasta = strFechaHasta.substring(0,2);
				mesHasta = strFechaHasta.substring(3,5);
				anioHasta = strFechaHasta.substring(6,10);
			}
			
			// Añadir celdas.
			tableExterior.addCell(celdaLibre);
			
			PdfPCell celdaTitulo = new PdfPCell(new Paragraph("                                                      "+strTexto, fuente1));
			celdaTitulo.setColspan(4);
			celdaTitulo.setBorder(0);
			tableExterior.addCell(celdaTitulo);
			
			tableExterior.addCell(celdaLibre);
			
			PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("RELACIÓN ACTOS MÉDICOS REALIZADOS", fuente5));
			celdaSubTitulo.setColspan(4);
			celdaSubTitulo.setBorder(2);
			tableExterior.addCell(celdaSubTitulo);
			
			tableExterior.addCell(celdaLibre2);
			
			// Formatear la salida.
			PdfPCell celdaFecha = new PdfPCell();
			if((dia != null) && (mes != null) && (anio != null)){
				celdaFecha = new PdfPCell(new Paragraph("FECHA DESDE: "+dia+"/"+mes+"/"+anio, fuente2));
			} else{
				celdaFecha = new PdfPCell(new Paragraph("FECHA DESDE: "+strFecha, fuente2));
			}
			celdaFecha.setColspan(4);
			celdaFecha.setBorder(0);
			tableExterior.addCell(celdaFecha);
			
			PdfPCell celdaFechaHasta = new PdfPCell();
			if((diaHasta != null) && (mesHasta != null) && (anioHasta != null)){
				celdaFechaHasta = new PdfPCell(new Paragraph("FECHA HASTA: "+diaHasta+"/"+mesHasta+"/"+anioHasta, fuente2));
			} else{
				celdaFechaHasta = new PdfPCell(new Paragraph("FECHA HASTA: "+strFechaHasta, fuente2));
			}
			celdaFechaHasta.setColspan(4);
			celdaFechaHasta.setBorder(0);
			tableExterior.addCell(celdaFechaHasta);
			
			tableExterior.addCell(celdaLibre);
			
			// Celdas para cabecera.
			// Celda para la fecha.
			PdfPCell cellCab0 = new PdfPCell(new Phrase("FECHA", fuente5));
			cellCab0.setBorder(0);
			tableExterior.addCell(cellCab0);
			
			PdfPCell cellCab1 = new PdfPCell(new Phrase("NOMBRE PACIENTE", fuente5));
			cellCab1.setBorder(0);
			tableExterior.addCell(cellCab1);
			
			PdfPCell cellCab2 = new PdfPCell(new Phrase("ACTO REALIZADO", fuente5));
			cellCab2.setBorder(0);
			tableExterior.addCell(cellCab2);
			
			PdfPCell cellCab3 = new PdfPCell(new Phrase("IMPORTE", fuente5));
			cellCab3.setBorder(0);
			tableExterior.addCell(cellCab3);
			
			tableExterior.addCell(celdaLibre2);

			String strParametroMenu = "";
			StringBuffer strSql = new StringBuffer();
			int intPagina     = 0;

			new SimpleDateFormat(PersistenciaParametros.formatoFechas);
			Object[] aCondiciones = null;
			
			String arrFecha[] = strFecha.split("-");
			String arrFechaHasta[] = strFechaHasta.split("-");
			// Both ends are reordered to yyyy-mm-dd for java.sql.Date.valueOf.
			java.sql.Date dtFecha  = new java.sql.Date(java.sql.Date.valueOf(arrFecha[2] +"-"+ arrFecha[1]+ "-"+ arrFecha[0]).getTime());
			java.sql.Date dtFechaHasta  = new java.sql.Date(java.sql.Date.valueOf(arrFechaHasta[2] +"-"+ arrFechaHasta[1]+ "-"+ arrFechaHasta[0]).getTime());
			
			strSql.append("SELECT tamovext_espia.fecha, tamovext_espia.precio as precioActoMedico, ttactmed.descripcion as descripcionActoMedico, ttclient.nombre, ttclient.apellidos");
			strSql.append(" FROM tamovext_espia, ttactmed, ttbenefi, ttclient");
			strSql.append(" WHERE tamovext_espia.acto=ttactmed.acto");
			strSql.append(" and tamovext_espia.especialidad=ttactmed.especialidad");
			strSql.append(" and tamovext_espia.medico=?");
			strSql.append(" and tamovext_espia.especialidad=?");
			strSql.append(" and tamovext_espia.borrado=0");
			strSql.append(" and tamovext_espia.colectivo=ttbenefi.colectivo");
			strSql.append(" and tamovext_espia.poliza=ttbenefi.poliza");
			strSql.append(" and tamovext_espia.orden=ttbenefi.orden");
			strSql.append(" and tamovext_espia.entidad=ttbenefi.entidad");
			strSql.append(" and ttbenefi.CLIENTE=ttclient.CLIENTE");
			// Both bounds are inclusive.
			strSql.append(" and tamovext_espia.fecha>=?");
			strSql.append(" and tamovext_espia.fecha<=?");
			// Adds a floor on top of the requested range: the first day of the month two months
			// back. Any day in month 5 gives the 1st of month 3, so earlier rows are never listed
			// whatever "fecha" says.
			strSql.append(" and tamovext_espia.fecha>= ADD_MONTHS(TO_DATE(TRUNC(SYSDATE, 'MM')),-2)");
			strSql.append(" ORDER BY tamovext_espia.fecha");
			
			// The order must match the '?' markers: medico, especialidad, fecha from, fecha to.
			aCondiciones = new Object[4];
			aCondiciones[0] = ((Usuario)sesion.getAttribute("USUARIO")).getMedico();
			aCondiciones[1] = ((Usuario)sesion.getAttribute("USUARIO")).getEspecialidad();
			aCondiciones[2] = dtFecha;
			aCondiciones[3] = dtFechaHasta;
			
			PersistenciaVTamovextTaclient per = new PersistenciaVTamovextTaclient();
			Vector vSeleccion = per.seleccionar(strSql.toString(),
          			                            intPagina,
          			                            aCondiciones);
			VTamovextTaclient vTamovextTaclient = null;
			
			double dblImporteTotal = 0;
			// Each pass must add exactly 4 cells to keep rows aligned.
			for(int i=0; i< vSeleccion.size();i++){
				vTamovextTaclient = (VTamovextTaclient)vSeleccion.elementAt(i);
				
				// Sumar el valor a lo que se está acumulando.
				dblImporteTotal += vTamovextTaclient.getPrecioActoMedico();
				
				// Fecha.
				PdfPCell cell0 = new PdfPCell(new Phrase(vTamovextTaclient.getFecha().toString(), fuente2));
				cell0.setBorder(0);
				tableExterior.addCell(cell0);
				
				// Nombre Paciente.
				PdfPCell cell1 = new PdfPCell(new Phrase(vTamovextTaclient.getApellidos(), fuente2));
				cell1.setBorder(0);
				tableExterior.addCell(cell1);
				
				// Acto médico.
				PdfPCell cell2 = new PdfPCell(new Phrase(vTamovextTaclient.getDescripcionActoMedico(), fuente2));
				cell2.setBorder(0);
				tableExterior.addCell(cell2);
			
				// Importe.
				PdfPCell cell3 = new PdfPCell(new Phrase(Utilidades.formatearDouble(vTamovextTaclient.getPrecioActoMedico(), PersistenciaParametros.decimales), fuente2));
				cell3.setBorder(0);
				tableExterior.addCell(cell3);
			}

			// Espacio en blanco.
			tableExterior.addCell(celdaLibre);
			
			// Importe.
			PdfPCell celdaImporteTotal = new PdfPCell(new Paragraph("                                                                                          IMPORTE TOTAL                                                                                            "+Utilidades.formatearDouble(dblImporteTotal, PersistenciaParametros.decimales), fuente6));
			celdaImporteTotal.setColspan(4);
			celdaImporteTotal.setBorder(0);
			tableExterior.addCell(celdaImporteTotal);
			
			// Añadir la tabla al documento.
			document.add(tableExterior);
	        
	        
	        // Cerramos el documento.
			document.close();
		}catch(Exception ex)
	    {
			LogIxsano.logger.log(NivelLog.ERROR, "Error!!" + ex);
	    	System.out.println("Excepcion" + ex);
	    }
	}


    private void generarPDF(HttpServletRequest request, HttpServletResponse response, HttpSession sesion,
            int tipoDoc) throws ExcepcionIxsano {
        String strTexto = "";
        LogIxsano.logger.log(NivelLog.DEBUG, "generarPDF - Empieza - TipoDoc: " + tipoDoc);
        try {
            String strMedico = ((Usuario) sesion.getAttribute("USUARIO")).getNombreCab().toString();
            String strDireccion = ((Usuario) sesion.getAttribute("USUARIO")).getDireccionCab().toString();
            String strEspecialidad = ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidadCab().toString();
            String strPoblacion = ((Usuario) sesion.getAttribute("USUARIO")).getPoblacionCab();
            String strNumColegiado = "Num. Colegiado: "
                    + ((Usuario) sesion.getAttribute("USUARIO")).getColegiadoCab().toString();
            String strTelefono = ((Usuario) sesion.getAttribute("USUARIO")).getTelefonoCab().toString();
            request.getParameter("num_ingreso");
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 191");
            SimpleDateFormat sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
            Date dtFecha = new Date(Calendar.getInstance().getTime().getTime());
            String strMensajeSinElementos = "No ha seleccionado ning\u00fan acto m\u00e9dico.";
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 195");
            ArrayList arrayListaElementosPrescripcion = null;
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 198");
            ArrayList arrayListaUnidades = new ArrayList();
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 201");
            String strAutorizacion = "";
            LogIxsano.logger.log(NivelLog.DEBUG,
                    "Llega 204: request.getAttribute(\"autorizacion\") = " + request.getAttribute("autorizacion"));
            if (request.getAttribute("modifiAuto") != null
                    && request.getAttribute("modifiAuto").toString().compareTo("") != 0) {
                if (request.getAttribute("modifiAuto") != null) {
                    if (request.getAttribute("modifiAuto").getClass() == Long.class) {
                        strAutorizacion = request.getAttribute("modifiAuto") + "";
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 210: strAutorizacion" + strAutorizacion);
                    } else {
                        strAutorizacion = (String) request.getAttribute("modifiAuto");
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 215: strAutorizacion" + strAutorizacion);
                    }
                }
            } else if (request.getAttribute("autorizacion") != null) {
                if (request.getAttribute("autorizacion").getClass() == Long.class) {
                    strAutorizacion = request.getAttribute("autorizacion") + "";
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 210: strAutorizacion" + strAutorizacion);
                } else {
                    strAutorizacion = (String) request.getAttribute("autorizacion");
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 215: strAutorizacion" + strAutorizacion);
                }
            }
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 219");
            String strInforme = "";
            if (request.getParameter("informePrescripcion") != null) {
                strInforme = request.getParameter("informePrescripcion");
            } else if (request.getParameter("diagnostico") != null) {
                strInforme = request.getParameter("diagnostico");
            }
            String strListaElementosPrescripcion;
            strListaElementosPrescripcion = "";
            String strListaElementosPrescripcionAux = "";
            String strListaUnidades = "";
            LogIxsano.logger.log(NivelLog.DEBUG, "Llega 233");
            if (request.getParameter("listaElementosPrescripcion") != null) {
                LogIxsano.logger.log(NivelLog.DEBUG, "Se van a insertar los siguientes codigos de analitica: "
                        + request.getParameter("listaCodigoElementosPrescripcion"));
                strListaElementosPrescripcion = request.getParameter("listaElementosPrescripcion");
                int longitud = 0;
                if (strListaElementosPrescripcion != null) {
                    longitud = strListaElementosPrescripcion.length();
                }
                if (strListaElementosPrescripcion != null && strListaElementosPrescripcion.length() > 0) {
                    strListaElementosPrescripcionAux = strListaElementosPrescripcion.replace('\'', '~');
                }
                strListaElementosPrescripcion = strListaElementosPrescripcionAux;
                while (strListaElementosPrescripcion.indexOf("~") != -1) {
                    strListaElementosPrescripcion = strListaElementosPrescripcion.replace('~', '\'');
                }
                arrayListaElementosPrescripcion = new ArrayList<>();
                LogIxsano.logger.log(NivelLog.DEBUG, "Llega 246");
                // The elements come separated by the "\u00ac" character
                if (strListaElementosPrescripcion != null && strListaElementosPrescripcion.length() > 0) {
                    strListaElementosPrescripcion = strListaElementosPrescripcion
                            .substring(strListaElementosPrescripcion.indexOf("\u00ac") + 1);
                    int i = 0;
                    while (strListaElementosPrescripcion.indexOf("\u00ac") != -1) {
                        arrayListaElementosPrescripcion
                                .add(strListaElementosPrescripcion.substring(0, strListaElementosPrescripcion.indexOf("\u00ac")));
                        strListaElementosPrescripcion = strListaElementosPrescripcion
                                .substring(strListaElementosPrescripcion.indexOf("\u00ac") + 1);
                        i++;
                    }
                    if (i == 0) {
                        arrayListaElementosPrescripcion.add(strListaElementosPrescripcion);
                    }
                }
                LogIxsano.logger.log(NivelLog.DEBUG, "Llega 259");
                ArrayList temp = new ArrayList();
                strListaUnidades = request.getParameter("unidadesElementosPrescripcion");
                if (strListaUnidades != null) {
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 261" + strListaUnidades);
                    strListaUnidades = strListaUnidades.substring(1);
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 264");
                    while (strListaUnidades.indexOf("\u00ac") != -1) {
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 267");
                        arrayListaUnidades.add(strListaUnidades.substring(0, strListaUnidades.indexOf("\u00ac")));
                        LogIxsano.logger.log(NivelLog.DEBUG,
                                "Llega 269: - " + strListaUnidades.substring(0, strListaUnidades.indexOf("\u00ac")));
                        strListaUnidades = strListaUnidades.substring(strListaUnidades.indexOf("\u00ac") + 1);
                        LogIxsano.logger.log(NivelLog.DEBUG, "Llega 271");
                    }
                    LogIxsano.logger.log(NivelLog.DEBUG, "Llega 274");
                    for (int i = 0; i < arrayListaElementosPrescripcion.size(); i++) {
                        temp.add(arrayListaElementosPrescripcion.get(i) + " - Uds: " + arrayListaUnidades.get(i));
                    }
                    arrayListaElementosPrescripcion = temp;
                }
            }
            Collections.sort(arrayListaElementosPrescripcion);
            String strListaCodigoElementos = "";
            if (request.getParameter("listaCodigoElementosPrescripcion") != null) {
                strListaCodigoElementos = request.getParameter("listaCodigoElementosPrescripcion");
            }
            Document document = new Document();
            document.setMargins(40, 40, 5, 5);
            String strFile = "";
            if (tipoDoc == OPC_PAC_PRESCRIPCION_FACTURACION) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_facturas
                        + ((Usuario) sesion.getAttribute("USUARIO")).getMedico() + "_"
                        + ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_RECETAS) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_recetas
                        + ((Usuario) sesion.getAttribute("USUARIO")).getMedico() + ".pdf";
            } else if (tipoDoc == OPC_PAC_VOLANTE_INGRESO) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_ingresos
                        + ((Usuario) sesion.getAttribute("USUARIO")).getMedico() + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_DIAGNOSTICO) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_rx + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ANALITICA) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_analiticas + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_ap + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ESPECIALIDADES) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_especialidades + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PRESCRIPCION_ATS) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_ats + strAutorizacion + ".pdf";
            } else if (tipoDoc == OPC_PAC_PETICION_AUTORIZACION) {
                strFile = ParametrosConfiguracion.ruta_pdf_peticiones_autorizaciones + strAutorizacion + ".pdf";
            } else {
                strFile = "/var/lib/tomcat/webapps/ixsano/peticiones/" + strAutorizacion + ".pdf";
            }
            FileOutputStream foStream = new FileOutputStream(strFile);
            PdfWriter.getInstance(document, foStream);
            document.open();

            String rutaRaleway = getServletContext().getRealPath(File.separator) + "fonts/Raleway-Light.ttf";
            String rutaRalewayNegrita = getServletContext().getRealPath(File.separator) + "fonts/Raleway-Bold.ttf";
            BaseFont raleway = BaseFont.createFont(rutaRaleway, "Cp1252", true);
            BaseFont ralewayNegrita = BaseFont.createFont(rutaRalewayNegrita, "Cp1252", true);

            Font fuente1 = new Font(ralewayNegrita);
            fuente1.setSize(20);
            Font fuente2 = new Font(raleway);
            fuente2.setSize(11);
            Font fuente5 = new Font(ralewayNegrita);
            fuente5.setSize(11);
            PdfPCell celdaLibre = new PdfPCell(new Paragraph(" ", fuente1));
            celdaLibre.setColspan(2);
            celdaLibre.setBorder(0);

            Print print = new Print();

            switch (tipoDoc) {
                case OPC_PAC_PRESCRIPCION_ESPECIALIDADES:
                    strTexto = "Impresi\u00f3n Especialidades";
                    break;
                case OPC_PAC_PRESCRIPCION_DIAGNOSTICO:
                    strTexto = "Petici\u00f3n diagn\u00f3stico";
                    break;
                case OPC_PAC_PRESCRIPCION_FACTURACION:
                    strTexto = "Impresi\u00f3n Facturaci\u00f3n";
                    break;
                case OPC_PAC_PRESCRIPCION_ANALITICA:
                    strTexto = "Petici\u00f3n Anal\u00edtica";
                    break;
                case OPC_PAC_PETICION_AUTORIZACION:
                    strTexto = "Petici\u00f3n Autorizaci\u00f3n";
                    break;
                case OPC_PAC_PRESCRIPCION_RECETAS:
                    strTexto = "Impresi\u00f3n Recetas";
                    break;
                case OPC_PAC_VOLANTE_INGRESO:
                    strTexto = "Autorizaci\u00f3n";
                    break;
                case OPC_PAC_PRESCRIPCION_ATS:
                    strTexto = "Actos ATS";
                    break;
                case OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA:
                    strTexto = "Petici\u00f3n Anatom\u00eda Patol\u00f3gica";
                    break;
                default:
                    break;
            }
            int intMedico = ((Usuario) sesion.getAttribute("USUARIO")).getMedico();
            document = print.anadirLogotipo(document, intMedico, 45, 780);
            PdfPTable tableExterior = new PdfPTable(2);
            tableExterior.setWidthPercentage(100);
            float[] headerWidths = { 750, 350 };
            tableExterior.setWidths(headerWidths);
            tableExterior.getDefaultCell().setBorder(0);
            tableExterior.addCell(celdaLibre);
            PdfPCell celdaTitulo = new PdfPCell(new Paragraph("                                             " + strTexto, fuente1));
            celdaTitulo.setColspan(2);
            celdaTitulo.setBorder(0);
            tableExterior.addCell(celdaTitulo);
            tableExterior.addCell(celdaLibre);
            tableExterior.addCell(celdaLibre);
            if (tipoDoc != OPC_PAC_PRESCRIPCION_FACTURACION) {
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("M\u00e9dico", fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                PdfPTable tableMedicoI = new PdfPTable(1);
                tableMedicoI.getDefaultCell().setBorder(0);
                tableMedicoI.addCell(new Paragraph(strMedico, fuente2));
                tableMedicoI.addCell(new Paragraph(strEspecialidad, fuente2));
                tableMedicoI.addCell(new Paragraph(strNumColegiado, fuente2));
                tableExterior.addCell(tableMedicoI);
                PdfPTable tableMedicoD = new PdfPTable(1);
                tableMedicoD.getDefaultCell().setBorder(0);
                tableMedicoD.addCell(new Paragraph(strDireccion, fuente2));
                tableMedicoD.addCell(new Paragraph(strPoblacion, fuente2));
                tableMedicoD.addCell(new Paragraph(strTelefono, fuente2));
                tableExterior.addCell(tableMedicoD);
            }
            tableExterior.addCell(celdaLibre);
            String strNomPaciente = "";
            String strColectivo = "";
            String strBeneficiario = "";
            String strPoliza = "";
            PersistenciaPaciente per = new PersistenciaPaciente();
            String strfecnac = "00/00/0000";
            Calendar fecnac = Calendar.getInstance();
            String strnif = "";
            if (sesion.getAttribute("PACIENTE") == null) {
                LogIxsano.logger.log(NivelLog.DEBUG, "No hay paciente en sesi\u00f3n, lo cojemos de los par\u00e1metros.");
                strNomPaciente = request.getParameter("nom_paciente");
                LogIxsano.logger.log(NivelLog.DEBUG, "354");
                strPoliza = request.getParameter("poliza");
                LogIxsano.logger.log(NivelLog.DEBUG, "356");
                Tarjeta tar = new Tarjeta();
                LogIxsano.logger.log(NivelLog.DEBUG, "358" + request.getParameter("tarjeta"));
                tar.setTarjeta(Integer.valueOf(request.getParameter("tarjeta")));
                LogIxsano.logger.log(NivelLog.DEBUG, "360");
                fecnac = per.obtenerFechaNacimiento(tar,
                        ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
                if (fecnac != null)
                    strfecnac = fecnac.get(Calendar.DAY_OF_MONTH) + "/" + (fecnac.get(Calendar.MONTH) + 1) + "/"
                            + fecnac.get(Calendar.YEAR);
                strnif = per.obtenerNIF(tar, ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
            } else {
                strNomPaciente = ((Paciente) sesion.getAttribute("PACIENTE")).getNombre();
                strColectivo = Long.toString(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo());
                strBeneficiario = Integer.toString(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario());
                strPoliza = ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getColectivo() + " - " +
                        ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getPoliza() + " - " +
                        ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta().getBeneficiario();
                fecnac = per.obtenerFechaNacimiento(
                        ((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta(),
                        ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
                if (fecnac != null)
                    strfecnac = fecnac.get(Calendar.DAY_OF_MONTH) + "/" + (fecnac.get(Calendar.MONTH) + 1) + "/"
                            + fecnac.get(Calendar.YEAR);
                strnif = per.obtenerNIF(((Paciente) sesion.getAttribute("PACIENTE")).getTarjeta(),
                        ((Usuario) sesion.getAttribute("USUARIO")).getMedico());
            }
            sdfFormateadorFecha = new SimpleDateFormat("dd/MM/yyyy");
            dtFecha = new Date(Calendar.getInstance().getTime().getTime());
            strPoblacion += ", " + sdfFormateadorFecha.format(dtFecha);
            int posicionY = 0;
            if ((tipoDoc == OPC_PAC_PRESCRIPCION_FACTURACION) || (tipoDoc == OPC_PAC_PRESCRIPCION_RECETAS)) {
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("Paciente", fuente5));
                celdaSubTitulo.setColspan(3);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                PdfPTable tablePacienteI = new PdfPTable(2);
                tablePacienteI.getDefaultCell().setBorder(0);
                if ((strNomPaciente != null) && (strNomPaciente.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strNomPaciente, fuente2));
                    tablePacienteI.addCell(new Paragraph("", fuente2));
                }
                if ((strPoblacion != null) && (strPoblacion.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strPoblacion, fuente2));
                    tablePacienteI.addCell(new Paragraph("", fuente2));
                }
                if ((strnif != null) && (strnif.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strnif, fuente2));
                    tablePacienteI.addCell(new Paragraph("", fuente2));
                }
                tableExterior.addCell(tablePacienteI);
                PdfPTable tablePacienteD = new PdfPTable(1);
                tablePacienteD.getDefaultCell().setBorder(0);
                if ((strPoliza != null) && (strPoliza.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph(strPoliza, fuente2));
                }
                if ((strfecnac != null) && (strfecnac.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph("Fecha Nacimiento: " + strfecnac, fuente2));
                }
                tableExterior.addCell(tablePacienteD);
            } else if ((tipoDoc == OPC_PAC_PETICION_AUTORIZACION) || (tipoDoc == OPC_PAC_PRESCRIPCION_ATS)) {
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("Paciente", fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                PdfPTable tablePacienteI = new PdfPTable(1);
                tablePacienteI.getDefaultCell().setBorder(0);
                if ((strNomPaciente != null) && (strNomPaciente.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strNomPaciente, fuente2));
                }
                if ((strAutorizacion != null) && (strAutorizacion.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph("Num. Solicitud: " + strAutorizacion, fuente2));
                }
                tableExterior.addCell(tablePacienteI);
                PdfPTable tablePacienteD = new PdfPTable(1);
                tablePacienteD.getDefaultCell().setBorder(0);
                if ((strPoliza != null) && (strPoliza.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph(strPoliza, fuente2));
                }
                if ((strPoblacion != null) && (strPoblacion.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph(strPoblacion, fuente2));
                }
                tableExterior.addCell(tablePacienteD);
            }
            else if ((tipoDoc == OPC_PAC_VOLANTE_INGRESO)) {
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("Paciente", fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                PdfPTable tablePacienteI = new PdfPTable(1);
                tablePacienteI.getDefaultCell().setBorder(0);
                if ((strNomPaciente != null) && (strNomPaciente.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strNomPaciente, fuente2));
                }
                if ((strPoblacion != null) && (strPoblacion.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strPoblacion, fuente2));
                }
                tableExterior.addCell(tablePacienteI);
                PdfPTable tablePacienteD = new PdfPTable(1);
                tablePacienteD.getDefaultCell().setBorder(0);
                if ((strPoliza != null) && (strPoliza.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph(strPoliza, fuente2));
                }
                tableExterior.addCell(tablePacienteD);
            }
            else
            {
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph("Paciente", fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                PdfPTable tablePacienteI = new PdfPTable(1);
                tablePacienteI.getDefaultCell().setBorder(0);
                if ((strNomPaciente != null) && (strNomPaciente.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph(strNomPaciente, fuente2));
                }
                if ((strAutorizacion != null) && (strAutorizacion.length() > 0)) {
                    tablePacienteI.addCell(new Paragraph("Num. Solicitud: " + strAutorizacion, fuente2));
                }
                tableExterior.addCell(tablePacienteI);
                PdfPTable tablePacienteD = new PdfPTable(1);
                tablePacienteD.getDefaultCell().setBorder(0);
                if ((strPoliza != null) && (strPoliza.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph(strPoliza, fuente2));
                }
                if ((strPoblacion != null) && (strPoblacion.length() > 0)) {
                    tablePacienteD.addCell(new Paragraph(strPoblacion, fuente2));
                }
                tableExterior.addCell(tablePacienteD);
            }
            tableExterior.addCell(celdaLibre);
            switch (tipoDoc) {
                case OPC_PAC_PRESCRIPCION_ESPECIALIDADES:
                    strTexto = "Ruego autoricen la asistencia a la especialidad:";
                    break;
                case OPC_PAC_PRESCRIPCION_DIAGNOSTICO:
                    strTexto = "Ruego faciliten las siguientes pruebas:";
                    break;
                case OPC_PAC_PRESCRIPCION_FACTURACION:
                    strTexto = "Asistencia prestada:";
                    break;
                case OPC_PAC_PRESCRIPCION_ANALITICA:
                    strTexto = "Ruego faciliten los siguientes an\u00e1lisis:";
                    break;
                case OPC_PAC_PETICION_AUTORIZACION:
                    strTexto = "Ruego faciliten la autorizaci\u00f3n de las siguientes pruebas:";
                    break;
                case OPC_PAC_PRESCRIPCION_RECETAS:
                    strTexto = "DP./";
                    break;
                case OPC_PAC_VOLANTE_INGRESO:
                    strTexto = "Solicito el siguiente ingreso:";
                    break;
                case OPC_PAC_PRESCRIPCION_ATS:
                    strTexto = "Ruego realicen los siguientes actos:";
                    break;
                case OPC_PAC_PRESCRIPCION_ANATOMIA_PATOLOGICA:
                    strTexto = "Ruego faciliten las siguientes pruebas:";
                    break;
                default:
                    break;
            }
            if (tipoDoc != OPC_PAC_VOLANTE_INGRESO) {
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph(strTexto, fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                String determinacion = "";
                for (int i = 0; i < arrayListaElementosPrescripcion.size(); i++) {
                    if (arrayListaElementosPrescripcion.get(i) != null) {
                        determinacion = (String) arrayListaElementosPrescripcion.get(i);
                    }
                    if (determinacion.length() > 0) {
                        determinacion = determinacion.replaceAll("  ", "");
                        PdfPCell celdaPrescripcion = new PdfPCell(new Paragraph(determinacion, fuente2));
                        celdaPrescripcion.setColspan(2);
                        celdaPrescripcion.setBorder(0);
                        tableExterior.addCell(celdaPrescripcion);
                    }
                }
            }
            tableExterior.addCell(celdaLibre);
            if (tipoDoc == OPC_PAC_VOLANTE_INGRESO) {
                String strInformeCabecera = "Detalles del ingreso";
                PersistenciaTtactmed perta = new PersistenciaTtactmed();
                String detalle = "Motivo: "
                        + perta.obtenerDescripcionMotivoIngreso(Integer.parseInt(request.getParameter("motivo_ingreso")))
                        + ", acto a realizar: "
                        + perta.obtenerNombreActo(Integer.parseInt(request.getParameter("acto_medico")),
                                ((Usuario) sesion.getAttribute("USUARIO")).getEspecialidad());
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph(strInformeCabecera, fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                if ((detalle != null) && (detalle.length() > 0)) {
                    PdfPCell celdaDetalle = new PdfPCell(new Paragraph(detalle, fuente2));
                    celdaDetalle.setColspan(2);
                    celdaDetalle.setBorder(0);
                    tableExterior.addCell(celdaDetalle);
                }
                strTexto = "Informe m\u00e9dico";
                celdaSubTitulo = new PdfPCell(new Paragraph(strTexto, fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                if ((strInforme != null) && (strInforme.length() > 0)) {
                    PdfPCell celdaInforme = new PdfPCell(new Paragraph(strInforme, fuente2));
                    celdaInforme.setColspan(2);
                    celdaInforme.setBorder(0);
                    tableExterior.addCell(celdaInforme);
                }
            } else {
                if ((tipoDoc == OPC_PAC_PRESCRIPCION_FACTURACION) || (tipoDoc == OPC_PAC_PRESCRIPCION_RECETAS)) {
                } else {
                    strTexto = "Informe m\u00e9dico";
                    PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph(strTexto, fuente5));
                    celdaSubTitulo.setColspan(2);
                    celdaSubTitulo.setBorder(2);
                    tableExterior.addCell(celdaSubTitulo);
                    if ((strInforme != null) && (strInforme.length() > 0)) {
                        PdfPCell celdaInforme = new PdfPCell(new Paragraph(strInforme, fuente2));
                        celdaInforme.setColspan(2);
                        celdaInforme.setBorder(0);
                        tableExterior.addCell(celdaInforme);
                    }
                }
            }
            tableExterior.addCell(celdaLibre);
            if (tipoDoc == OPC_PAC_PRESCRIPCION_RECETAS) {
                strTexto = "Informe/Posolog\u00eda";
                PdfPCell celdaSubTitulo = new PdfPCell(new Paragraph(strTexto, fuente5));
                celdaSubTitulo.setColspan(2);
                celdaSubTitulo.setBorder(2);
                tableExterior.addCell(celdaSubTitulo);
                if ((strInforme != null) && (strInforme.length() > 0)) {
                    PdfPCell celdaInforme = new PdfPCell(new Paragraph(strInforme, fuente2));
                    celdaInforme.setColspan(2);
                    celdaInforme.setBorder(0);
                    tableExterior.addCell(celdaInforme);
                }
            }
            document.add(tableExterior);
            document.close();
        } catch (Exception ex) {
            System.out.println("Excepcion" + ex);
            LogIxsano.logger.log(NivelLog.ERROR, "Excepcion al generarPDF: " + ex.toString());
        }
    }
}
