/*
 * Reads a doctor's invoiced detail lines for one month from taliquimedidet and renders them as a
 * PDF statement. Both buscarDetalles overloads match rows on doctor and on a fecha_factura equal
 * to the month's last day, ordered by expense date newest first, and map each row to a
 * TaliquimediDet. One returns a single page through Paginacion and the other returns every row.
 * generarPdfDetalle loads every row, writes a header, a five-column striped table and a totals
 * block, and asks tieneRetencion whether to subtract a 15% withholding line. Failures are logged
 * and reported as an empty or partial Vector, or as false, rather than thrown.
 */
package com.ixsano.control;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixsano.data.TaliquimediDet;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.Utilidades;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Holds no fields; each database method obtains its own connection from
 * ParametrosConfiguracion.dataStore and returns it on the success path and in its catch blocks.
 */
public class PersistenciaTaliquimedidet implements Constantes {
    
    // Devuelve una pagina de los detalles facturados al medico en el mes indicado
    public Vector buscarDetalles(int med, int mes, int anio, int pag) 
    {
        Vector resultado = new Vector();
        TaliquimediDet talimedet = new TaliquimediDet();
        Connection conexion = null;
        ResultSet rs = null;
        Object[] aCondiciones = new Object[2];
        StringBuffer sqlSelect = new StringBuffer();
        Paginacion pg;
        String m;
        Calendar cal;
        
        
        if(mes < 10){
            m = "0" + mes;
        }else{
            m = ""+mes;
        }
    
        try
        {
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            // Column names are mixed case here, but the whole statement is upper-cased before
            // execution, so the getX lookups below use upper-case labels.
            sqlSelect.append("Select MEDICO, FACTURA, APELLIDOS, ENTIDAD, COLECTIVO, poliza, orden, fecha_gasto, FECHA_FACTURA, especialidad, descripcion, importe from taliquimedidet");
            sqlSelect.append(" where medico = ?");
            sqlSelect.append(" and fecha_factura = ?");
            sqlSelect.append(" order by fecha_gasto desc");
            
            // Parameter order must match the placeholders: the doctor code (autoboxed to Integer)
            // first, the invoice date second.
            aCondiciones[0] = med;
           
            // mes is 1-based while Calendar months are 0-based, hence mes-1; mes 3 becomes
            // Calendar month 2, March. The day is whatever Utilidades.ultimo_dia_mes returns, and
            // the time of day from getInstance is not cleared, so it is carried in the millis
            // given to java.sql.Date.
            cal = Calendar.getInstance();
            cal.set(anio, mes-1, Utilidades.ultimo_dia_mes(mes,anio));
            aCondiciones[1] = new Date(cal.getTimeInMillis());
            
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString().toUpperCase(), aCondiciones);
            
            // The paginator is set up on the result set before it is asked to position the cursor
            // for page pag; the loop then reads from wherever the cursor was left.
            pg = new Paginacion();
            pg.inicializarPaginacion(rs);
            pg.realizarPaginacion(rs, pag);
            
            // Reads at most one page of rows and stops early when the result set runs out, so the
            // last page can be shorter.
            for (int i = 0;i < Paginacion.getFilasPorPagina();i++)
            {
                if (!rs.next())
                    break;
                
                // A fresh object per row keeps every Vector entry distinct; reusing one instance
                // would fill the Vector with references to the last row.
                talimedet = new TaliquimediDet();
                    
                talimedet.setMedico(rs.getInt("MEDICO"));
                talimedet.setFactura(rs.getInt("FACTURA"));
                talimedet.setApellidos(rs.getString("APELLIDOS"));
                talimedet.setEntidad(rs.getInt("ENTIDAD"));
                talimedet.setColectivo(rs.getInt("COLECTIVO"));
                talimedet.setPoliza(rs.getDouble("POLIZA"));
                talimedet.setOrden(rs.getInt("ORDEN"));
                talimedet.setFecha_gasto(rs.getDate("FECHA_GASTO"));
                talimedet.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                talimedet.setDescripcion(rs.getString("DESCRIPCION"));
                talimedet.setImporte(rs.getDouble("IMPORTE"));
                talimedet.setFecha_factura(rs.getDate("FECHA_FACTURA"));
                
                resultado.add(talimedet);
            }
        
            // On success the result set is closed before the connection is handed back.
            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "+resultado.size()+" detalles del medico " + med);
            return resultado;
        }
        catch (ExcepcionIxsano e)
        {
            // After an error the method falls through to the final return with whatever rows were
            // already added, possibly none.
            LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los detalles del medico: " + med);
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        
        catch (SQLException e)
        {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los detalles del medico: " + med);
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        
        return resultado;
    }
    
    // Devuelve todos los detalles facturados al medico en el mes indicado
    public Vector buscarDetalles(int med, int mes, int anio) 
    {
        Vector resultado = new Vector();
        TaliquimediDet talimedet = new TaliquimediDet();
        Connection conexion = null;
        ResultSet rs = null;
        Object[] aCondiciones = new Object[2];
        StringBuffer sqlSelect = new StringBuffer();
        String m;
        Calendar cal;
        
        if(mes < 10){
        	m = "0" + mes;
        }else{
        	m = ""+mes;
        }
        
        try
        {
            // Same query and parameters as the paged overload, but without Paginacion every
            // matching row is read.
            conexion = ParametrosConfiguracion.dataStore.obtenerConexion();
            sqlSelect.append("Select MEDICO, FACTURA, APELLIDOS, ENTIDAD, COLECTIVO, poliza, orden, fecha_gasto, FECHA_FACTURA, especialidad, descripcion, importe from taliquimedidet");
            sqlSelect.append(" where medico = ?");
            sqlSelect.append(" and fecha_factura = ?");
            sqlSelect.append(" order by fecha_gasto desc");
            
            aCondiciones[0] = med;
           
            cal = Calendar.getInstance();
            cal.set(anio, mes-1, Utilidades.ultimo_dia_mes(mes,anio));
            aCondiciones[1] = new Date(cal.getTimeInMillis());
            
            rs = ParametrosConfiguracion.dataStore.seleccionar(conexion, sqlSelect.toString().toUpperCase(), aCondiciones);
        
            // Each iteration advances the cursor once; an empty result leaves the Vector empty.
            while (rs.next())
            {
                talimedet = new TaliquimediDet();
                    
                talimedet.setMedico(rs.getInt("MEDICO"));
                talimedet.setFactura(rs.getInt("FACTURA"));
                talimedet.setApellidos(rs.getString("APELLIDOS"));
                talimedet.setEntidad(rs.getInt("ENTIDAD"));
                talimedet.setColectivo(rs.getInt("COLECTIVO"));
                talimedet.setPoliza(rs.getDouble("POLIZA"));
                talimedet.setOrden(rs.getInt("ORDEN"));
                talimedet.setFecha_gasto(rs.getDate("FECHA_GASTO"));
                talimedet.setEspecialidad(rs.getInt("ESPECIALIDAD"));
                talimedet.setDescripcion(rs.getString("DESCRIPCION"));
                talimedet.setImporte(rs.getDouble("IMPORTE"));
                talimedet.setFecha_factura(rs.getDate("FECHA_FACTURA"));
                
                resultado.add(talimedet);
            }
        
            rs.close();
            ParametrosConfiguracion.dataStore.liberarConexion(conexion);
            LogIxsano.logger.log(NivelLog.DEBUG, "Seleccionados "+resultado.size()+" detalles del medico " + med);
            return resultado;
        }
        catch (ExcepcionIxsano e)
        {
            // Errors are logged. Unlike the paged overload, a failed read returns an empty Vector,
            // never a partial one.
            LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los detalles del medico: " + med);
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        
        catch (SQLException e)
        {
            LogIxsano.logger.log(NivelLog.ERROR,"Error al obtener los detalles del medico: " + med);
            resultado.clear();
            ParametrosConfiguracion.dataStore.liberar(rs, conexion);
        }
        
        return resultado;
    }
    
    
    /**
     * Metodo para generar el pdf del detalle de cada liquidacion, recorrera todas las liquidaciones del medicos corespondientes
     * al mes y realizara un pdf con el desglose desde la cabecera como pie.
     * 
     * @param med
     * @param mes
     * @param anio
     * @return boolean r:false => Error al generar el detalle.
     */
    public boolean generarPdfDetalle(int med, int mes, int anio){
    	// Creamos el documento
    	
    	boolean resul = false;
    	// Running sum of the unrounded row amounts; it is rounded only once, when printed.
    	Double importe = 0.00;
    	// "#.##" prints at most two decimals and drops trailing zeros: 12.5 prints "12.5", 12.0
    	// prints "12" and 3.456 prints "3.46". The decimal separator follows the default locale.
    	DecimalFormat df = new DecimalFormat("#.##");
    	String m, fecha_fin;
    	int ultimo_dia;
    	
    	
    	if(mes < 10){
    		m = "0" + mes;
    	}else{
    		m = ""+mes;
    	}
    	
    	ultimo_dia = Utilidades.ultimo_dia_mes(mes, anio);
    	fecha_fin = ultimo_dia + "/"+ m +"/"+ anio;
    	
    	// The configured directory is concatenated without a separator, so it must already end
    	// with one. Doctor 15 and month 3 give detalle_15_03_<anio>.pdf, and regenerating the same
    	// month reuses that name.
    	String file_detalle = ParametrosConfiguracion.ruta_pdf_liquidaciones+"detalle_"+med+"_"+m+"_"+anio+".pdf";
    	LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a generar el pdf del detalle de la liquidacion "+file_detalle);
    	LogIxsano.logger.log(NivelLog.DEBUG, "Vamos a generar el pdf del detalle de la liquidacion para el medico "+med+", del mes "+mes+" del año "+anio+"\n\n\n\n");
    	
    	// Definimos el tipo de letras
    	Font font7x = new Font(Font.getFamily("ARIAL"), 7, Font.BOLD);
    	
    	
    	String encabezado = null, detalles_fra = null, pie = null;
    	Document documento = new Document(PageSize.A4);
    	// Relative widths for Póliza, Asegurado, Descripción, Fecha gasto and Importe; the surname
    	// column gets 5 of the 12 parts.
    	float[] colsWidth = {2,5,3,1,1};
    	PdfPTable tabla = new PdfPTable(colsWidth);
    	tabla.setWidthPercentage(100);
    	// Uses the unpaged overload so the PDF lists every row. If nothing comes back, no file is
    	// written and the method returns false.
    	Vector detalles = buscarDetalles(med, mes, anio);
    	
    	if(detalles.size() > 0){
        	TaliquimediDet talimedet = new TaliquimediDet();
        	// The header takes fecha_factura and factura from the first row only, which is the one
        	// with the newest expense date.
        	talimedet = (TaliquimediDet)detalles.get(0);
        	// The invoice number is shown as doctor code and invoice number joined by a slash.
        	detalles_fra = "Detalle de los honorarios del: "+m+"/"+anio+"\n"+
        					"Fecha Factura: "+talimedet.getFecha_factura()+"\n Factura Numero: "+talimedet.getMedico()+"/"+talimedet.getFactura()+"\n"+
        					"\n"+"\n"+"\n";
        	Phrase para = new Phrase(detalles_fra, FontFactory.getFont("arial",10,Font.NORMAL, BaseColor.BLACK));
        	FileOutputStream salida = null;
        	
	    	try{
				// The writer must be attached before open(). FileOutputStream creates or truncates
				// the file here, so regenerating a month discards the previous PDF even if a later
				// step fails.
				salida = new FileOutputStream(file_detalle);
				PdfWriter.getInstance(documento, salida);
				documento.open();
				
				documento.add(para);
				
				
				
				// Header cells are bold red 7-point text; the rows below use normal black text in
				// the same size.
				PdfPCell celda1 = new PdfPCell(new Paragraph("Póliza", FontFactory.getFont("arial",7,Font.BOLD, BaseColor.RED)));
				PdfPCell celda5 = new PdfPCell(new Paragraph("Asegurado", FontFactory.getFont("arial",7,Font.BOLD, BaseColor.RED)));
				PdfPCell celda6 = new PdfPCell(new Paragraph("Descripción", FontFactory.getFont("arial",7,Font.BOLD, BaseColor.RED)));
				PdfPCell celda7 = new PdfPCell(new Paragraph("Fecha gasto", FontFactory.getFont("arial",7,Font.BOLD, BaseColor.RED)));
				PdfPCell celda8 = new PdfPCell(new Paragraph("Importe", FontFactory.getFont("arial",7,Font.BOLD, BaseColor.RED)));
				
				//Vector de titulos
	        	//Primera columna
	        	celda1.setBorder(Rectangle.TOP);
	        	celda1.setBorderWidthTop(1);
	        	celda1.setBorderWidthBottom(1);
	        	celda1.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	        	celda1.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
	        	
	        	//Segunda columna
	        	celda5.setBorder(Rectangle.TOP);
	        	celda5.setBorderWidthTop(1);
	        	celda5.setBorderWidthBottom(1);
	        	celda5.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
	        	celda5.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
	        	
	        	//Tercera columna
	        	celda6.setBorder(Rectangle.TOP);
	        	celda6.setBorderWidthTop(1);
	        	celda6.setBorderWidthBottom(1);
	        	celda6.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
	        	celda6.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
	        	
	        	//Cuarta columna
	        	celda7.setBorder(Rectangle.TOP);
	        	celda7.setBorderWidthTop(1);
	        	celda7.setBorderWidthBottom(1);
	        	celda7.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	        	celda7.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
	        	
	        	//Quinta columna
	        	celda8.setBorder(Rectangle.TOP);
	        	celda8.setBorderWidthTop(1);
	        	celda8.setBorderWidthBottom(1);
	        	celda8.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	        	celda8.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
	        	
	        	//Anadimos las celdas a la tabla
	        	tabla.addCell(celda1);
	        	tabla.addCell(celda5);
	        	tabla.addCell(celda6);
	        	tabla.addCell(celda7);
	        	tabla.addCell(celda8);
				
				
				for(int j=0; j<detalles.size(); j++){
					
	            	talimedet = (TaliquimediDet)detalles.get(j);
	            	
	            	// The policy is shown as entidad-colectivo-poliza-orden with poliza truncated
	            	// to its integer part: 2, 10, 12345.0 and 1 print as "2-10-12345-1".
	            	Double polizaDecimal = talimedet.getPoliza();
	            	Long polizaEntera = polizaDecimal.longValue();
	            	String poliza = talimedet.getEntidad()+"-"+talimedet.getColectivo()+"-"+polizaEntera.toString()+"-"+talimedet.getOrden();
	            	
	            	PdfPCell celda01 = new PdfPCell(new Paragraph(poliza, FontFactory.getFont("arial",7,Font.NORMAL, BaseColor.BLACK)));
	            	// Appending "" turns a null surname or description into the text "null"
	            	// instead of passing null to Paragraph.
	            	PdfPCell celda05 = new PdfPCell(new Paragraph(talimedet.getApellidos()+"", FontFactory.getFont("arial",7,Font.NORMAL, BaseColor.BLACK)));
	            	PdfPCell celda06 = new PdfPCell(new Paragraph(talimedet.getDescripcion()+"", FontFactory.getFont("arial",7,Font.NORMAL, BaseColor.BLACK)));
	            	PdfPCell celda07 = new PdfPCell(new Paragraph(Utilidades.formatear_fecha(talimedet.getFecha_gasto())+"", FontFactory.getFont("arial",7,Font.NORMAL, BaseColor.BLACK)));
	            	PdfPCell celda08 = new PdfPCell(new Paragraph(df.format(talimedet.getImporte())+"", FontFactory.getFont("arial",7,Font.NORMAL, BaseColor.BLACK)));
	            	
	            	//Vector con los datos
	            	//Primera columna
		        	celda01.setBorder(Rectangle.NO_BORDER);
		        	celda01.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
		        	celda01.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
		        	// Even indexes are shaded, so the first data row is gray, the second white,
		        	// and so on.
		        	if(j % 2 == 0){
		        		celda01.setBackgroundColor(BaseColor.LIGHT_GRAY);
		        	}
		        	
		        	//Segunda columna
		        	celda05.setBorder(Rectangle.NO_BORDER);
		        	celda05.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
		        	celda05.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
		        	if(j % 2 == 0){
		        		celda05.setBackgroundColor(BaseColor.LIGHT_GRAY);
		        	}
		        	//Tercera columna
		        	celda06.setBorder(Rectangle.NO_BORDER);
		        	celda06.setHorizontalAlignment(Rectangle.ALIGN_LEFT);
		        	celda06.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
		        	if(j % 2 == 0){
		        		celda06.setBackgroundColor(BaseColor.LIGHT_GRAY);
		        	}
		        	
		        	//Cuarta columna
		        	celda07.setBorder(Rectangle.NO_BORDER);
		        	celda07.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
		        	celda07.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
		        	if(j % 2 == 0){
		        		celda07.setBackgroundColor(BaseColor.LIGHT_GRAY);
		        	}
		        	
		        	//Quinta columna
		        	celda08.setBorder(Rectangle.NO_BORDER);
		        	celda08.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
		        	celda08.setVerticalAlignment(Rectangle.ALIGN_MIDDLE);
		        	if(j % 2 == 0){
		        		celda08.setBackgroundColor(BaseColor.LIGHT_GRAY);
		        	}
		        	
		        	//Anadimos las columnas al body
		        	tabla.addCell(celda01);
		        	tabla.addCell(celda05);
		        	tabla.addCell(celda06);
		        	tabla.addCell(celda07);
		        	tabla.addCell(celda08);
				
		        	// Summing unrounded values can make the printed total differ from the sum of
		        	// the printed amounts: two rows of 0.004 each print "0", while the total 0.008
		        	// prints "0.01".
		        	importe = importe + talimedet.getImporte();
				
				}//END FOR
				
				
				
				// The table is added only after all rows are in, so it is laid out in one piece
				// after the header paragraph.
				documento.add(tabla);
				//Pie
				PdfPTable resumen = new PdfPTable(2);
	        	resumen.setWidthPercentage(40.00f);
	        	
	        	PdfPCell celda_pie1 = new PdfPCell(new Paragraph("Importe total:", FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	        	celda_pie1.setBorder(Rectangle.NO_BORDER);
	        	
	        	PdfPCell celda_pie2 = new PdfPCell(new Paragraph(df.format(importe), FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	        	celda_pie2.setBorder(Rectangle.NO_BORDER);
	        	celda_pie2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	        	
	        	resumen.addCell(celda_pie1);
	        	resumen.addCell(celda_pie2);
	        	
	        	// The withholding is always computed as 15% of the gross but only printed and
	        	// subtracted when tieneRetencion is true. A gross of 1000 gives 150 withheld and
	        	// 850 in total; without withholding the total stays 1000.
	        	Double irpf = new Double(0.00), total = new Double(0.00);
	        	//Retencion del IRPF
	        	irpf = importe * 0.15;//15%
	        	
	        	//Total liquidacion
	        	total = importe;
	        	
	        	// tieneRetencion opens a second connection; if its lookup fails it returns false,
	        	// and the statement is then printed without withholding.
	        	if(tieneRetencion(med)){
	        		celda_pie1 = new PdfPCell(new Paragraph("I.R.P.F. ", FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	            	celda_pie2 = new PdfPCell(new Paragraph(df.format(irpf), FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	            	celda_pie1.setBorder(Rectangle.NO_BORDER);
	            	celda_pie2.setBorder(Rectangle.NO_BORDER);
	            	celda_pie2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	            	resumen.addCell(celda_pie1);
	            	resumen.addCell(celda_pie2);
	            	total = importe - irpf;
	        	}
	        	
	        	celda_pie1 = new PdfPCell(new Paragraph("Total Liquidacion:", FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	        	celda_pie2 = new PdfPCell(new Paragraph(df.format(total), FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	        	celda_pie1.setBorder(Rectangle.NO_BORDER);
	        	celda_pie2.setBorder(Rectangle.NO_BORDER);
	        	celda_pie1.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	        	celda_pie2.setHorizontalAlignment(Rectangle.ALIGN_RIGHT);
	        	resumen.addCell(celda_pie1);
	        	resumen.addCell(celda_pie2);
	        	
	        	
	        	
	        	Paragraph fin = new Paragraph(pie, FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK));
				
	        	documento.add(new Paragraph("\n\n\n", FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	        	documento.add(resumen);
	        	
	        	documento.add(new Paragraph("\n\n\n", FontFactory.getFont("arial",8,Font.NORMAL, BaseColor.BLACK)));
	        	documento.add(fin);
				
				// Closing the document flushes the PDF to the stream, so success is recorded only
				// after close returns.
				documento.close();
				resul = true;
				
				LogIxsano.logger.log(NivelLog.DEBUG, "Suma total del detalle: "+Utilidades.formatearDouble(importe, 2));
				
			}catch (FileNotFoundException e) {
				// Raised while opening the output stream, before anything is written; the method
				// returns false.
				LogIxsano.logger.log(NivelLog.ERROR, "No encuentro el fichero: "+file_detalle);
			}catch (DocumentException e) {
				LogIxsano.logger.log(NivelLog.ERROR,"Excepcion DocumentException: "+e.toString());
				// Each cleanup step has its own try so that a failure closing the document still
				// lets the stream close and the partial file be deleted.
				try { if (documento.isOpen()) documento.close(); } catch (Exception ex) { }
				try { if (salida != null) salida.close(); } catch (Exception ex) { }
				new File(file_detalle).delete();
			}
    	}
	    	
    	// true only when the whole document was written and closed.
    	return resul;
    }
    
/**
 * Returns true only when the doctor's first ttmedico row has a non-null cla containing "M". No
 * row, a null cla or a database error all give false. The doctor code is an int, so the
 * concatenated SQL text holds only a number.
 */
public boolean tieneRetencion(int med){
    	
    	boolean retencion = false;
    	Connection conexion_crm = null;
    	ResultSet resul = null;
    	String sql = "Select cla from ttmedico where ttmedico.medico = "+med;
    	try {
    		
		
			conexion_crm = ParametrosConfiguracion.dataStore.obtenerConexion();
			
			resul = ParametrosConfiguracion.dataStore.seleccionar(conexion_crm, sql);
			
			// Only the first matching row is examined.
			if(resul.next()){
				String cla = resul.getString("cla");
				if(cla != null && cla.contains("M")){
					retencion = true;
				}
			}
			
			resul.close();
			ParametrosConfiguracion.dataStore.liberarConexion(conexion_crm);
			
		} catch (ExcepcionIxsano e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion ixsano al obtener la retencion del medico : "+med+", "+e.toString());
			ParametrosConfiguracion.dataStore.liberar(resul, conexion_crm);
		} catch (SQLException e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Excepcion sql al obtener la retencion del medico : "+med+", "+e.toString());
			ParametrosConfiguracion.dataStore.liberar(resul, conexion_crm);
		}
    	
    	return retencion;
    }
}
