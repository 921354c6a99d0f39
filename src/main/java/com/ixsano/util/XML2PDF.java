package com.ixsano.util;

import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;

/**
 * Runs the result XML through an XSL stylesheet into FOP to produce the PDF, then deletes the XML.
 */
public class XML2PDF {

	/**
	 * The base folder comes from WorkingDirectory and messages go to LogIxsano. All three names
	 * are relative: the XML and PDF resolve under base/../resultados, the stylesheet under
	 * base/../css.
	 */
	public static void transformar(String ruta_xml,String ruta_xsl,String ruta_pdf) throws Exception {

	try {
		LogIxsano.logger.log(NivelLog.INFO, "FOP XML2PDF");
		LogIxsano.logger.log(NivelLog.INFO, "Preparando...");
		String ruta = WorkingDirectory.get().getAbsolutePath();

		// Obtenemos el sistema operativo...
		String sisop = System.getProperty("os.name");
		String slash = "\\";
		if (sisop.contains("indows")) {slash = "\\";} else {slash = "/";}
	    // setup input and output files
 		File baseDir = new File(ruta+slash);
		File xslDir = new File(ruta+slash+".."+slash+"css"+slash);
		// File quita la barra final de baseDir, por eso se vuelve a añadir
		File xmlfile = new File(baseDir+slash+".."+slash+"resultados"+slash,ruta_xml);
		File xsltfile = new File(xslDir, ruta_xsl);
		File pdffile = new File(baseDir+slash+".."+slash+"resultados"+slash ,ruta_pdf);

		LogIxsano.logger.log(NivelLog.INFO, "XML de entrada: XML ("+ xmlfile +")");
		LogIxsano.logger.log(NivelLog.INFO, "Hoja de estilos xslt: "+ xsltfile);
		LogIxsano.logger.log(NivelLog.INFO, "PDF salida: ("+ pdffile +")");
		LogIxsano.logger.log(NivelLog.INFO, "Ejecutando...");

		// Step 2: Setup FOP
		FopFactory fopFactory = FopFactory.newInstance();
		// Step 3: Setup output & transformer
		OutputStream out = new FileOutputStream(pdffile);
		out = new BufferedOutputStream(out);
		try
		{
			Fop fop = null;
			fop = fopFactory.newFop("application/pdf", out);
			// The log level drops to INFO during the transform and returns to ALL once it
			// finishes, whether or not an exception occurs.
			LogIxsano.setNivel("INFO");
			// Step 4: Setup XSLT
			TransformerFactory factory = TransformerFactory.newInstance();
			Transformer transformer = factory.newTransformer(new StreamSource(xsltfile));
			transformer.setParameter("versionParam", "1.0");

			// Mandamos el parametro de la fecha al .xsl
			Date fecha = new Date();
			// The "fecha" stylesheet parameter is the current date as a four-digit year, then a
			// two-digit month and a two-digit day, joined by hyphens.
			SimpleDateFormat formato=new SimpleDateFormat("yyyy-MM-dd");
			transformer.setParameter("fecha", formato.format(fecha));


			// Step 5: Setup input and output for XSLT transformation
			// Make sure the XSL transformation's result is piped through to FOP
			Source src = new StreamSource(xmlfile);

			Result res = new SAXResult(fop.getDefaultHandler());

			// The transform streams SAX events into FOP, which writes through out.
			transformer.transform(src, res);

		}
		catch (Exception e) {
			// A half-written PDF is not left behind, where it would pass for a finished one.
			out.close();
			pdffile.delete();
			throw e;
		}
		finally {
			// The output stream is closed even when the transform throws.
			LogIxsano.setNivel("ALL");
			out.close();
		}

		LogIxsano.logger.log(NivelLog.INFO,"Conversion realizada con éxito");
			LogIxsano.setNivel("ALL");
			// Borramos el xml
			if(xmlfile.delete()){
				LogIxsano.logger.log(NivelLog.INFO, "Fichero xml eliminado correctamente");
			}else {
				LogIxsano.logger.log(NivelLog.WARN, "No se ha podido borrar el xml de la carpeta resultados.");
			}
	}catch (Exception e) {
		// Errors are logged and rethrown, so callers know that no PDF was produced.
		LogIxsano.logger.log(NivelLog.ERROR,"Error al convertir xml a pdf: "+e.toString());
		throw e;
		}
	}

	/**
	 * Same conversion with an explicit base folder and console output. Generar_pdfs calls this
	 * version.
	 */
	public static void transformar(String ruta_xml,String ruta_xsl,String ruta_pdf, String ruta) throws Exception {
		try {
			System.out.println("Preparando...");
			//==============FICHERO XSLT START =================================//

			String sisop = System.getProperty("os.name");
			String slash = "\\";
			if (sisop.contains("indows")) {slash = "\\";} else {slash = "/";}
		    // setup input and output files
			File xslDir = new File(ruta+slash+".."+slash+"css"+slash);
			File resDir = new File(ruta+slash+".."+slash+"resultados"+slash);
			File xmlfile = new File(resDir,ruta_xml);
			File xsltfile = new File(xslDir, ruta_xsl);
			File pdffile = new File(resDir,ruta_pdf);

			System.out.println("XML de entrada: XML ("+ xmlfile +")");
			System.out.println("Hoja de estilos xslt: "+ xsltfile);
			System.out.println("PDF salida: ("+ pdffile +")");
			System.out.println("Ejecutando...");

			// Step 2: Setup FOP
			FopFactory fopFactory = FopFactory.newInstance();
			// Step 3: Setup output & transformer
			OutputStream out = new FileOutputStream(pdffile);
			out = new BufferedOutputStream(out);
			try
			{
				Fop fop = null;
				fop = fopFactory.newFop("application/pdf", out);
				// Step 4: Setup XSLT
				TransformerFactory factory = TransformerFactory.newInstance();
				Transformer transformer = factory.newTransformer(new StreamSource(xsltfile));
				transformer.setParameter("versionParam", "1.0");

				// Mandamos el parametro de la fecha al .xsl
				Date fecha = new Date();
				SimpleDateFormat formato=new SimpleDateFormat("yyyy-MM-dd");
				transformer.setParameter("fecha", formato.format(fecha));


				// Step 5: Setup input and output for XSLT transformation
				// Make sure the XSL transformation's result is piped through to FOP
				Source src = new StreamSource(xmlfile);

				Result res = new SAXResult(fop.getDefaultHandler());

				transformer.transform(src, res);

		}
			catch (Exception e) {
				// A half-written PDF is not left behind: Generar_pdfs would skip it as finished.
				out.close();
				pdffile.delete();
				throw e;
			}
			finally {
				out.close();
			}

			System.out.println("Bien!");
			//Borramos el xml
			if(xmlfile.delete()){
	   			System.out.println("Fichero xml eliminado correctamente");
	   		}else {System.out.println("No se ha podido borrar el xml de la carpeta resultados.");}
		}catch (Exception e) {e.printStackTrace(); throw e;}
	}
}
