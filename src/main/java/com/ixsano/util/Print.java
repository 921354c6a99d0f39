/*
 * Builds sections of PDF reports with iText, one section per method. Most methods take a PdfPTable
 * the caller has already created, append borderless cells for one block (title, doctor, patient,
 * lab items, report text, billed acts with their total) and return that same table. Cells fill the
 * table left to right, so the order of calls sets the order of the sections, and each section
 * assumes a column count: two for most blocks, three for the billing detail. White borders hide
 * the cell edges, and empty cells, gray or white, serve as separator lines. anadirLogotipo instead
 * draws an image at a fixed point on a Document, and pruebaPDF writes a whole sample file on its
 * own.
 */
package com.ixsano.util;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.data.VTamovextTaclient;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.persistencia.PersistenciaParametros;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Has no instance fields, so each method works only from its arguments, the shared static fonts
 * and static configuration values; one instance can build any number of reports.
 */
public class Print {
	/*PRUEBAS*/	
	
	private static Font courierNormal = FontFactory.getFont (FontFactory.COURIER, 12, Font.NORMAL);
    /**
     * The fonts are static, built once from iText's standard fonts when the class loads and shared
     * by every call; nothing in this class changes them afterwards.
     */
    private static Font courierItalic = FontFactory.getFont (FontFactory.COURIER, 12, Font.ITALIC);
    private static Font courierBold = FontFactory.getFont (FontFactory.COURIER, 12, Font.BOLD);
    private static Font courierBoldItalic = FontFactory.getFont (FontFactory.COURIER, 12, Font.BOLDITALIC);

    private static Font helveticaNormal = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.NORMAL);
    private static Font helveticaItalic = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.ITALIC);
    private static Font helveticaBold = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLD);
    private static Font helveticaBoldItalic = FontFactory.getFont(FontFactory.HELVETICA, 12, Font.BOLDITALIC);
    
    private static Font timesNormal = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.NORMAL);
    private static Font timesItalic = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.ITALIC);
    private static Font timesBold = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.BOLD);
    private static Font timesBoldItalic = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.BOLDITALIC);
    
    private static Font subtitleFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 14, Font.BOLD);
    /**
     * 10-point Times, used for the data values, labels and column headings inside the sections.
     */
    private static Font bodyFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 10, Font.NORMAL);
    /**
     * 12-point bold Times, used for section headings such as the doctor and patient labels and the
     * analysis and report titles.
     */
    private static Font headingFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 12, Font.BOLD);
    /**
     * 18-point bold Times, used for the big titles written by the header methods and pruebaPDF.
     */
    private static Font titleFont = FontFactory.getFont(FontFactory.TIMES_ROMAN, 18, Font.BOLD);
    private static Font symbolFont = FontFactory.getFont(FontFactory.SYMBOL, 12, Font.NORMAL);
    private static Font zapfDingbatsFont = FontFactory.getFont(FontFactory.ZAPFDINGBATS, 12, Font.NORMAL);
    
    /**
     * Writes a complete sample PDF for the given doctor number: a title row, two spacer rows and
     * one line of text drawn at a fixed point, then closes the document. The returned Document is
     * already closed and takes no more content, so the useful result is the file on disk.
     */
    public Document pruebaPDF(int medico) throws DocumentException, IOException   {
	    // step 1: creation of a document-object
	    Document document = new Document();
	    
	    // iText's order is left, right, top, bottom, which gives 40 points at each side and only 5
	    // at the top and bottom, so the table starts close to the top edge.
	    document.setMargins(40, 40, 5, 5);    
    	
    	String strTexto = "", strFile = "";    	
	    
	    	// No separator is added between folder and name, so the configured folder value has to
	    	// supply one; e.g. medico 17 gives ruta_pdf_peticiones_recetas + "17.pdf".
	    	strFile = ParametrosConfiguracion.ruta_pdf_peticiones_recetas + medico + ".pdf";
	    
	    // Creates or truncates the file. A missing folder throws FileNotFoundException, which
	    // leaves through the declared IOException before the document is opened.
	    FileOutputStream foStream = new FileOutputStream(strFile); //abrimos fichero
	    
	    //Output stream.
	    PdfWriter writer = PdfWriter.getInstance(document, foStream);

	    //Abrimos documento y creamos tabla.
	    document.open();
	    	    
	    // Two columns at full page width. Every span set below is measured against this count.
	    PdfPTable table = new PdfPTable(2);
	    table.setWidthPercentage(100f);
	    	    
	    Print utilidades = new Print();
	    
	    //Mostrar el título.
		strTexto = "Impresi\ufffdn Recetas";
		PdfPCell cell = null;
    	cell = new PdfPCell(new Paragraph(strTexto, titleFont));    	
    	cell.setHorizontalAlignment(Element.ALIGN_LEFT);    	
    	cell.setBorderColor(new BaseColor(255,255,255));    	
    	// iText narrows a span to the columns left in the current row, so on this two-column table
    	// the title fills the whole first row.
    	cell.setColspan(3);        
        table.addCell(cell);
        
        // An empty paragraph leaves the cell with little more than its padding, so these two
        // full-width cells make thin white spacer rows under the title.
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(2);
        cell.setBorderColor(new BaseColor(255,255,255));
        table.addCell(cell);
        
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(2);
        cell.setBorderColor(new BaseColor(255,255,255));
        table.addCell(cell);
        /*FIN título*/
        
        table.setHorizontalAlignment(Element.ALIGN_CENTER);        
        
        // The table is laid out in the document's normal flow from the top margin down. The
        // direct-content text below is drawn apart from that flow.
        document.add(table);
        
        
        //CAMBIAR FORMATO TEXTO
        PdfContentByte cb = writer.getDirectContent();
        
        
        cb.stroke();
        String text = "Probando texto";
        // Called with no arguments, this gives iText's standard Helvetica in its default encoding,
        // not embedded in the file.
        BaseFont bf = BaseFont.createFont();
        
        // In PDF, direct text has to sit between beginText and endText, and a font has to be set
        // before showText.
        cb.beginText();
	    cb.setFontAndSize(bf, 12);
	    // Coordinates are points measured from the bottom-left corner. On the default A4 page,
	    // which is 842 points high, y=800 places the baseline 42 points below the top edge.
	    cb.setTextMatrix(50,800);	    
	    cb.showText(text);
	    cb.endText();
	    
	    
	    // Closing finishes the PDF and flushes it through the writer to the file. Anything added
	    // after this point is not written.
	    document.close();
	    
	    return document;
    }
	
		
	/*FIN PRUEBAS*/
	
	
	
	public  PdfPTable anadirCabecera (PdfPTable table,  String strTexto) {
		
		// Cells are appended in reading order, so the rows they form depend on the caller's column
		// count. On a two-column table, the two blank cells form one row. The empty cell and the
		// title form the next. The last empty cell pairs with the first spacer, which is narrowed
		// to one column, and the second spacer takes a full row.
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirCabecera().INI");
		try {
			PdfPCell cell = null;
			
			// A single space gives the cell a full line of text height, unlike the empty
			// paragraphs, so this row adds room above the title.
			cell = new PdfPCell(new Paragraph(" "));
			cell.setBorderColor(new BaseColor(255,255,255));
            table.addCell(cell);
			cell = new PdfPCell(new Paragraph(" "));
			cell.setBorderColor(new BaseColor(255,255,255));
            table.addCell(cell);

			// This message is written on every call; the method never adds an image.
			LogIxsano.logger.log(NivelLog.INFO, "Imagen nula");
			cell = new PdfPCell(new Paragraph(""));
    		cell.setBorderColor(new BaseColor(255,255,255));
			cell.setHorizontalAlignment(Element.ALIGN_RIGHT);  
			table.addCell(cell);
	            
	    	cell = new PdfPCell(new Paragraph(strTexto,titleFont));
	    	cell.setHorizontalAlignment(Element.ALIGN_LEFT);    	
	    	cell.setBorderColor(new BaseColor(255,255,255));        
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph(""));
			cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph(""));
	        cell.setColspan(2);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph(""));
	        cell.setColspan(2);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
		}catch (Exception ex) {
			// Any exception is logged at INFO and swallowed. The caller then gets the table back
			// with whatever cells were added before the failure.
			LogIxsano.logger.log(NivelLog.INFO, ex);
		}	        	
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirCabecera().FIN");
		return table;		
	}
	
	
	/**
	 * Looks for the doctor's logo by number, trying the extensions in the order jpg, png, gif and
	 * bmp, and uses only the first file found. The image's lower-left corner is placed at (x, y),
	 * in points from the page's bottom-left corner. If no file exists, nothing is added and
	 * nothing is reported.
	 */
	public Document anadirLogotipo (Document document, int intMedico, int x, int y) {
		
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirLogotipo().INI");
		try {						
			// E.g. intMedico 12 checks ruta_logotipos + "/12.jpg" first. Unlike the PDF path in
			// pruebaPDF, this path gets its slash here.
			File imagenJPG = new File(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".jpg");
			File imagenPNG = new File(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".png");
			File imagenGIF = new File(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".gif");
			File imagenBMP = new File(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".bmp");
			if (imagenJPG.exists()) {
				Image imagen = Image.getInstance(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".jpg");
        		// An image with an absolute position is drawn at that spot rather than in the text
        		// flow, so it does not push down the tables added after it.
        		imagen.setAbsolutePosition(x, y);
				document.add(imagen);
			}else {
				if (imagenPNG.exists()) {
					Image imagen = Image.getInstance(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".png");
		    		imagen.setAbsolutePosition(x, y);
					document.add(imagen);	
				}else {
					if (imagenGIF.exists()) {
						Image imagen = Image.getInstance(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".gif");
			    		imagen.setAbsolutePosition(x, y);
						document.add(imagen);
					}else{
						if (imagenBMP.exists()) {
							Image imagen = Image.getInstance(ParametrosConfiguracion.ruta_logotipos + "/" + intMedico + ".bmp");
				    		imagen.setAbsolutePosition(x, y);
							document.add(imagen);
						}
					}
				}
			}				
		}catch (Exception ex) {
			// A failure, such as an image file that cannot be read, is logged and swallowed, and
			// the same document is returned either way.
			LogIxsano.logger.log(NivelLog.INFO, ex);
		}	        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirLogotipo().FIN");
		return document;
	}
	
	
	/**
	 * Writes the heading of the billing detail on a three-column table: the title, spacer rows, a
	 * gray bar, the section label, the date line and the column headings for name, act and amount.
	 * anadirDetallePaciente then writes its rows under those three headings, so it belongs after
	 * this call on the same table.
	 */
	public PdfPTable anadirCabeceraDetalle (PdfPTable table, String strTexto, String strFecha) throws Exception {
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirCabeceraDetalle().INI");
		try {
			PdfPCell cell = new PdfPCell(new Paragraph(strTexto,titleFont));
	    	cell.setBorderColor(new BaseColor(255,255,255));    	
	    	// A span of 3 equals the column count, so each cell with this span takes a whole row.
	    	cell.setColspan(3);        
	        table.addCell(cell);
			
	        	LogIxsano.logger.log(NivelLog.INFO, "No se inserta imagen");
				cell = new PdfPCell(new Paragraph(""));
	    		cell.setColspan(3);
	    		cell.setBorderColor(new BaseColor(255,255,255));
				table.addCell(cell);
			 
			cell = new PdfPCell(new Paragraph(""));
			cell.setColspan(3);
			cell.setBorderColor(new BaseColor(255,255,255));
			table.addCell(cell);
			
			cell = new PdfPCell(new Paragraph(""));
			cell.setColspan(3);
			cell.setBorderColor(new BaseColor(255,255,255));
			table.addCell(cell);
			
			//Título de las relación de actos
	        cell = new PdfPCell(new Paragraph(""));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        // An empty cell with a gray fill draws as a thin gray bar across the row. Every gray
	        // separator in this class uses the same light gray, 210,210,210.
	        cell.setBackgroundColor(new BaseColor(210,210,210));
	        cell.setColspan(3);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph("--- RELACI\ufffdN ACTOS M\ufffdDICOS REALIZADOS ---",bodyFont));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setColspan(3);
	        table.addCell(cell);
	        /*Título relación actos médicos*/
	        
	        
	        
	        cell = new PdfPCell(new Paragraph(""));
			cell.setColspan(3);
			cell.setBorderColor(new BaseColor(255,255,255));
			table.addCell(cell);

	        
	        // strFecha is printed exactly as given; no date formatting happens here.
	        cell = new PdfPCell(new Paragraph("FECHA: " + strFecha, bodyFont));
			cell.setBorderColor(new BaseColor(255,255,255));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);  
			cell.setColspan(3);
			table.addCell(cell);
			
			
			cell = new PdfPCell(new Paragraph(""));
			cell.setColspan(3);
			cell.setBorderColor(new BaseColor(255,255,255));
			table.addCell(cell);
	        
	        
	        
	        //Cabeceras detalle pacientes
	        cell = new PdfPCell(new Paragraph(""));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setBackgroundColor(new BaseColor(210,210,210));
	        cell.setColspan(3);
	        table.addCell(cell);
	        
	        
	        // These three single cells make one row, in the same order as the name, act and amount
	        // cells that anadirDetallePaciente writes for each record.
	        cell = new PdfPCell(new Paragraph("NOMBRE PACIENTE", bodyFont)); 	        
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT); 	        
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph("ACTO REALIZADO", bodyFont));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph("IMPORTE", bodyFont));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        // Right-aligned so that this heading sits over the right-aligned amounts in the rows
	        // below.
	        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
	        table.addCell(cell);
	        
	        cell = new PdfPCell(new Paragraph(""));
			cell.setColspan(3);
			cell.setBorderColor(new BaseColor(255,255,255));
			table.addCell(cell);
			
			cell = new PdfPCell(new Paragraph(""));
			cell.setColspan(3);
			cell.setBorderColor(new BaseColor(255,255,255));
			table.addCell(cell);
			
			cell = new PdfPCell(new Paragraph(""));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setBackgroundColor(new BaseColor(210,210,210));
	        cell.setColspan(3);
	        table.addCell(cell);
	        /*Final detalle pacientes*/
		}catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.INFO, ex);
		}	        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirCabeceraDetalle().FIN");
		return table;
	}
	
	
	/**
	 * Writes one three-cell row for each record in vSeleccion and adds up the prices along the
	 * way, then writes a total row. Every element has to be a VTamovextTaclient. With no try block
	 * here, a wrong type, a null element or a formatting failure goes straight to the caller and
	 * leaves the table partly filled. E.g. prices 30.0 and 45.5 give two rows and a total of 75.5,
	 * all formatted to PersistenciaParametros.decimales decimals.
	 */
	public PdfPTable anadirDetallePaciente (PdfPTable table, Vector vSeleccion) throws Exception {
		/*Ir recorriendo vector selección*/
        PdfPCell cell = null;
        VTamovextTaclient vTamovextTaclient = null;
        double dblImporteTotal = 0;
        
        for (int i = 0; i<vSeleccion.size(); i++) {
        	// The raw Vector holds Object, so the type is only checked when this cast runs.
        	vTamovextTaclient = (VTamovextTaclient) vSeleccion.elementAt(i);        	
        	// The total adds the unformatted double prices, so it is the sum of the exact values
        	// rather than of the rounded text shown in each row.
        	dblImporteTotal+= vTamovextTaclient.getPrecioActoMedico();
        	// Name and surname are joined with one space. Through string concatenation, a null
        	// part prints as the text null.
        	cell = new PdfPCell(new Paragraph(vTamovextTaclient.getNombre() + " " + vTamovextTaclient.getApellidos(), bodyFont ));
        	cell.setBorderColor(new BaseColor(255,255,255));
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        	table.addCell(cell);   
        	
        	cell = new PdfPCell(new Paragraph(vTamovextTaclient.getDescripcionActoMedico(), bodyFont ));
        	cell.setBorderColor(new BaseColor(255,255,255));
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);        
        	table.addCell(cell);
        	
        	cell = new PdfPCell(new Paragraph(Utilidades.formatearDouble(vTamovextTaclient.getPrecioActoMedico(), PersistenciaParametros.decimales), bodyFont)); 
        	cell.setBorderColor(new BaseColor(255,255,255));
        	cell.setHorizontalAlignment(Element.ALIGN_RIGHT);        
            table.addCell(cell);            
                        
        }
        
        //Pintar línea SEPARADORA FINAL (blanca)
        cell = new PdfPCell(new Paragraph(""));
        // Two full-width spacer rows separate the records from the total. With an empty vector,
        // only these rows and a total row for 0 are written.
        cell.setColspan(3);
        cell.setBorderColor(new BaseColor(255,255,255));
        table.addCell(cell);
        
        //Pintar línea SEPARADORA FINAL (blanca)
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(3);
        cell.setBorderColor(new BaseColor(255,255,255));
        table.addCell(cell);
        
        // A blank first cell moves the label into the act column and the total into the amount
        // column, lining the total up under the prices.
        cell = new PdfPCell(new Paragraph(""));
        cell.setBorderColor(new BaseColor(255,255,255));
        table.addCell(cell);
        
        //Pintar IMPORTE
        cell = new PdfPCell(new Paragraph("IMPORTE...", bodyFont ));
        cell.setBorderColor(new BaseColor(255,255,255));
        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
        table.addCell(cell);
        
        // The total uses the same decimals setting as the prices in each row.
        cell = new PdfPCell(new Paragraph(Utilidades.formatearDouble(dblImporteTotal, PersistenciaParametros.decimales), bodyFont)); 
        cell.setBorderColor(new BaseColor(255,255,255));
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);        
        table.addCell(cell); 
        /*FIN detalle*/
		return table;
	}
	
	
	
	/**
	 * Adds a titled free-text block to a two-column table: the heading across both columns, a
	 * separator row, a white spacer row, and then the report text across both columns.
	 */
	public PdfPTable anadirInforme (PdfPTable table, String strInformeCabecera, String strInforme) {
		
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirCabecera().INI");
		try {
			//Título Informe
			PdfPCell cell = new PdfPCell(new Paragraph(strInformeCabecera, headingFont));
			cell.setHorizontalAlignment(Element.ALIGN_LEFT);    	
	    	cell.setColspan(2);
	    	cell.setBorderColor(new BaseColor(255,255,255));        
	        table.addCell(cell);
	        
	        //Línea separadora gris
            cell = new PdfPCell(new Paragraph(""));
            // This gray cell has no span, and the white cell after it fills the other column. On a
            // two-column table the gray bar therefore covers only the left half of the row.
            cell.setBorderColor(new BaseColor(255,255,255));
            cell.setBackgroundColor(new BaseColor(210,210,210));
	        table.addCell(cell);
	        
	        //Línea separadora blanca
            cell = new PdfPCell(new Paragraph(""));
            cell.setBorderColor(new BaseColor(255,255,255));  
	        table.addCell(cell);
	        
	        //Línea separadora blanca
            cell = new PdfPCell(new Paragraph(""));
            cell.setColspan(2);
            cell.setBorderColor(new BaseColor(255,255,255));  
	        table.addCell(cell);
     
	        //Imprimir informe; con datos o, si está vacío o es nulo, una celda en blanco
	        if (strInforme != null && strInforme.length() > 0) {
	        	// The whole report goes into one cell across both columns. Long text wraps inside
	        	// the cell, and line breaks in the string start new lines.
	        	cell = new PdfPCell(new Paragraph(strInforme, bodyFont)); 
		        cell.setColspan(2);
		        cell.setBorderColor(new BaseColor(255,255,255)); 
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" ")); 
		        cell.setColspan(2);
		        cell.setBorderColor(new BaseColor(255,255,255)); 
		        table.addCell(cell);
	        }	        
	        
		}catch (Exception ex) {
			// As in the other section methods, a failure is logged and the partly built table is
			// returned.
			LogIxsano.logger.log(NivelLog.INFO, ex);
		}	        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirInforme().FIN");
		return table;		
	}
	
	
	/**
	 * Adds the prescribing doctor's block to a two-column table: a blank row, the heading, a gray
	 * bar, three rows of paired details and two closing separators. Each pair puts one value on
	 * the left and its partner right-aligned on the right: name with address, specialty with town,
	 * and registration number with phone.
	 */
	public PdfPTable anadirMedicoPrescriptor (PdfPTable table, String strMedico, String strDireccion, String strEspecialidad,  
			String strPoblacion, String strNumColegiado, String strTelefono) {
		
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirMedicoPrescriptor().INI");
		try {
			PdfPCell cell = new PdfPCell();
			
			// Two single-space cells make one blank row of full text height above the heading.
			cell = new PdfPCell(new Paragraph(" "));
			cell.setBorderColor(new BaseColor(255,255,255));
            table.addCell(cell);
            
			cell = new PdfPCell(new Paragraph(" "));
			cell.setBorderColor(new BaseColor(255,255,255));
            table.addCell(cell);
					 
	    	cell = new PdfPCell(new Paragraph("Medico: ", headingFont));
	    	cell.setColspan(2);
	    	cell.setBorderColor(new BaseColor(255,255,255));        
	        table.addCell(cell);
	        
	        //Línea separadora gris
            cell = new PdfPCell(new Paragraph(""));
            cell.setBorderColor(new BaseColor(255,255,255));
            cell.setBackgroundColor(new BaseColor(210,210,210));
            cell.setColspan(2); 
	        table.addCell(cell);
	        
	        // A missing value still gets a one-column blank cell, so its partner keeps its place
	        // in the same row. E.g. with no address, the name stays on the left and the right half
	        // of that row is empty.
	        if (strMedico != null && strMedico.length() > 0) {
	        	cell = new PdfPCell(new Paragraph(strMedico, bodyFont));  
	        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" "));
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }
	        
	        //Imprimir dirección en la derecha, en caso de estar vacío añadimos uno vacío para que quede bonito
	        if (strDireccion != null && strDireccion.length() > 0) {
	        	cell = new PdfPCell(new Paragraph(strDireccion, bodyFont));  
		        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" "));
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }
	        
	        if (strEspecialidad != null && strEspecialidad.length() > 0) {
	        	cell = new PdfPCell(new Paragraph(strEspecialidad, bodyFont));  
		        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" "));
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }
	        
	        if (strPoblacion != null && strPoblacion.length() > 0) {
	        	cell = new PdfPCell(new Paragraph(strPoblacion, bodyFont));  
		        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" "));
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }
	        
	        if (strNumColegiado != null && strNumColegiado.length() > 0) {
	        	cell = new PdfPCell(new Paragraph(strNumColegiado, bodyFont));  
		        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" "));
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }
	        
	        if (strTelefono != null && strTelefono.length() > 0) {
	        	cell = new PdfPCell(new Paragraph(strTelefono, bodyFont));  
		        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }else{
	        	cell = new PdfPCell(new Paragraph(" "));
		        cell.setBorderColor(new BaseColor(255,255,255));
		        table.addCell(cell);
	        }
	        
	        //Línea separadora gris
            cell = new PdfPCell(new Paragraph(""));
            cell.setColspan(2);
            cell.setBorderColor(new BaseColor(255,255,255));
            cell.setBackgroundColor(new BaseColor(210,210,210));
	        table.addCell(cell);
	        
	        //Línea separadora blanca
            cell = new PdfPCell(new Paragraph(""));
            cell.setColspan(2);
            cell.setBorderColor(new BaseColor(255,255,255));  
	        table.addCell(cell);        
	        
		}catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.INFO, ex);
		}	        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirMedicoPrescriptor().FIN");
		return table;
	}
	
	
	
	/**
	 * Lists the prescription entries, which are expected to be Strings, two to a row under a
	 * heading on a two-column table, and closes the block with a gray bar and two spacer rows. A
	 * null or empty entry works as a row break. A non-String entry throws ClassCastException,
	 * which the catch logs, so the list stops at that entry.
	 */
	public PdfPTable anadirAnalisis (PdfPTable table, ArrayList arrayListaElementosPrescripcion, String strTexto) {
		
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirAnalisis().INI");
		try {
			PdfPCell cell = new PdfPCell();
			
			cell = new PdfPCell(new Paragraph(strTexto, headingFont));
	    	cell.setHorizontalAlignment(Element.ALIGN_LEFT);    	
	    	cell.setColspan(2);
	    	cell.setBorderColor(new BaseColor(255,255,255));        
	        table.addCell(cell);
	        
	        //Línea separadora gris
            cell = new PdfPCell(new Paragraph(""));
            cell.setBorderColor(new BaseColor(255,255,255));
            cell.setColspan(2); 
            cell.setBackgroundColor(new BaseColor(210,210,210));
	        table.addCell(cell);
	        
	        //Línea separadora blanca
            cell = new PdfPCell(new Paragraph(""));
            cell.setColspan(2);
            cell.setBorderColor(new BaseColor(255,255,255));  
	        table.addCell(cell);
	                
	        String determinacion = "";
	        
	        //CUENTA PARA SABER DONDE SE QUEDA EN EL CICLO
	        int contador = 0;
			// E.g. ["A","B","C"]: A and B share the first row, C waits alone in the second,
			// contador ends at 1, and the padding after the loop completes that row.
			for (int i=0; i<arrayListaElementosPrescripcion.size(); i++) {
				determinacion = "";
				// A null entry is handled the same way as an empty string.
				if (arrayListaElementosPrescripcion.get(i) !=null) {
					determinacion = (String) arrayListaElementosPrescripcion.get(i);
				}
				if (determinacion.length() > 0) {
					// contador is 1 while a row holds one entry and 0 once the row is full or
					// closed, so it never leaves the range 0 to 1.
					contador = (contador + 1) % 2;
					cell = new PdfPCell(new Paragraph(determinacion, bodyFont));
					cell.setHorizontalAlignment(Element.ALIGN_LEFT);
					cell.setBorderColor(new BaseColor(255,255,255));
					table.addCell(cell);
				}else{					
					cell = new PdfPCell(new Paragraph(" "));
					cell.setBorderColor(new BaseColor(255,255,255));
					//Una determinación vacía ocupa la fila completa
					contador = 0;
					// If an entry is waiting alone in the left column, iText narrows this span to
					// the one free column, and the blank completes that row. At the start of a row
					// it fills the whole row. Either way the next entry begins a new row, and that
					// is why contador is set to 0.
					cell.setColspan(2);
					table.addCell(cell);					
				}				
			}
			
			//Si queda media fila libre se completa con una celda en blanco
			int resto = contador%2;			
			// contador is only ever 0 or 1, so resto always equals it. Filling the free right
			// column matters because iText narrows spans to what is left of a row; without this
			// cell the gray bar below would fill only that half instead of a row of its own.
			if (resto==1){
				cell = new PdfPCell(new Paragraph(" "));
				cell.setBorderColor(new BaseColor(255,255,255));
				table.addCell(cell);
			}
	        
	        //Línea separadora gris
            cell = new PdfPCell(new Paragraph(""));
            cell.setBorderColor(new BaseColor(255,255,255));
            cell.setBackgroundColor(new BaseColor(210,210,210));
            cell.setColspan(2); 
	        table.addCell(cell);	       
	        
	        //Línea separadora en blanco
	        cell = new PdfPCell(new Paragraph(""));
	        cell.setColspan(2);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);  
	        
	        //Línea separadora en blanco
	        cell = new PdfPCell(new Paragraph(""));
	        cell.setColspan(2);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);  
		}catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.INFO, ex);
		}	        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirAnalisis().FIN");
		return table;
	}
	
	
	
	/**
	 * Adds the patient block to a two-column table: heading, gray bar and spacer, then name,
	 * policy, authorization and town, then a gray bar and two spacers. A present value takes one
	 * column, while a missing one becomes a blank spanning two, so the rows shift. With all four
	 * values the rows are name|policy and authorization|town. With no name they are blank,
	 * policy|authorization, then town beside a narrowed gray bar. Nothing here catches exceptions.
	 */
	public PdfPTable anadirPaciente (PdfPTable table, String strNomPaciente, String strPoliza, String strAutorizacion, String strPoblacion) {
		
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirPaciente().INI");
		PdfPCell cell = new PdfPCell();
			
		cell = new PdfPCell(new Paragraph("Paciente: ", headingFont));
    	cell.setHorizontalAlignment(Element.ALIGN_LEFT);    	
    	cell.setColspan(2);
    	cell.setBorderColor(new BaseColor(255,255,255));        
        table.addCell(cell);
        
        //Línea separadora gris
        cell = new PdfPCell(new Paragraph(""));
        cell.setBorderColor(new BaseColor(255,255,255));
        cell.setBackgroundColor(new BaseColor(210,210,210));
        cell.setColspan(2); 
        table.addCell(cell);
        
        //Línea separadora blanca
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(2);
        cell.setBorderColor(new BaseColor(255,255,255));  
        table.addCell(cell);
        
        if (strNomPaciente != null && strNomPaciente.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strNomPaciente, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	// At the start of a row this blank takes both columns. After a value in the left
        	// column, iText narrows it to the one column that is left.
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        if (strPoliza != null && strPoliza.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strPoliza, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        if (strAutorizacion != null && strAutorizacion.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strAutorizacion, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));	   
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        if (strPoblacion != null && strPoblacion.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strPoblacion, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        //Línea separadora gris
        cell = new PdfPCell(new Paragraph(""));
        cell.setBorderColor(new BaseColor(255,255,255));
        cell.setBackgroundColor(new BaseColor(210,210,210));
        cell.setColspan(2); 
        table.addCell(cell);
        
        //Línea separadora blanca
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(2);
        cell.setBorderColor(new BaseColor(255,255,255));  
        table.addCell(cell);
        
        //Línea separadora blanca
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(2);
        cell.setBorderColor(new BaseColor(255,255,255));  
        table.addCell(cell);
		        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirPaciente().FIN");
		return table;
	}
	
	
	
	/**
	 * Billing version of the patient block on a two-column table, with birth date and NIF in place
	 * of the authorization. The town always spans both columns, so with every value present the
	 * rows are name|policy, town, birth date|NIF, and then the gray bar. Missing values turn into
	 * two-column blanks as in anadirPaciente, and nothing here catches exceptions.
	 */
	public PdfPTable anadirPacienteFact (PdfPTable table, String strNomPaciente, String strPoliza,
			String strPoblacion, String strfecnac, String nif) {
		
		LogIxsano.logger.log(NivelLog.INFO, "Print.anadirPaciente().INI");
		PdfPCell cell = new PdfPCell();
			
		cell = new PdfPCell(new Paragraph("Paciente: ", headingFont));
    	cell.setHorizontalAlignment(Element.ALIGN_LEFT);    	
    	cell.setColspan(2);
    	cell.setBorderColor(new BaseColor(255,255,255));        
        table.addCell(cell);
        
        //Línea separadora gris
        cell = new PdfPCell(new Paragraph(""));
        cell.setBorderColor(new BaseColor(255,255,255));
        cell.setBackgroundColor(new BaseColor(210,210,210));
        cell.setColspan(2); 
        table.addCell(cell);
        
        //Línea separadora blanca
        cell = new PdfPCell(new Paragraph(""));
        cell.setColspan(2);
        cell.setBorderColor(new BaseColor(255,255,255));  
        table.addCell(cell);
        
        if (strNomPaciente != null && strNomPaciente.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strNomPaciente, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        if (strPoliza != null && strPoliza.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strPoliza, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
         //imprimimos poblacion del paciente
        if (strPoblacion != null && strPoblacion.length() > 0) {
        	cell = new PdfPCell(new Paragraph(strPoblacion, bodyFont));  
        	cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        if (strfecnac != null && strfecnac.length() > 0) {
        	// The labels are added here, so the caller passes only the bare values; the date is
        	// printed exactly as given.
        	cell = new PdfPCell(new Paragraph("Fecha Nacimiento: " + strfecnac, bodyFont));  
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        if (nif != null && nif.length() > 0) {
        	cell = new PdfPCell(new Paragraph("Nif: " + nif, bodyFont));  
	        cell.setHorizontalAlignment(Element.ALIGN_LEFT);
	        cell.setBorderColor(new BaseColor(255,255,255));
	        table.addCell(cell);
        }else{
        	cell = new PdfPCell(new Paragraph(" "));
	        cell.setBorderColor(new BaseColor(255,255,255));	   
	        cell.setColspan(2);
	        table.addCell(cell);
        }
        
        //Línea separadora gris
        cell = new PdfPCell(new Paragraph(""));
        // Unlike anadirPaciente, this block ends with the gray bar and has no white spacer rows
        // after it.
        cell.setBorderColor(new BaseColor(255,255,255));
        cell.setBackgroundColor(new BaseColor(210,210,210));
        cell.setColspan(2); 
        table.addCell(cell);
		        
	    LogIxsano.logger.log(NivelLog.INFO, "Print.anadirPaciente().FIN");
		return table;
	}


}
