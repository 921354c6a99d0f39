package com.ixsano.servlets;

import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.data.Usuario;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;
import com.ixsano.util.DES;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.servlet.http.HttpSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Servlet que obtiene el pdf de resultados de una analítica y lo muestra.
 */

public class resultados_analisis extends HttpServlet {
	private static final long serialVersionUID = 1L;

	// Constructor of the object.
	public resultados_analisis() {
		super();
	}

	// The doPost method of the servlet. <br>
	//
	// This method is called when a form has its tag value method equals to post.
	//
	// param req the request send by the client to the server
	// param res the response send by the server to the client

	public void doPost(HttpServletRequest req, HttpServletResponse res) {

		HttpSession sesion = req.getSession(true);
		if (sesion.isNew() || sesion.getAttribute("USUARIO") == null) {
			LogIxsano.logger.log(NivelLog.INFO, "Sesión invalidada");
			try {
				res.sendRedirect(req.getContextPath() + "/html/login.html");
			} catch (IOException e) {
				LogIxsano.logger.log(NivelLog.ERROR, "Sesión invalidada. Error: " + e.toString());
			}
			return;
		}
		String peticion_izasa = new String();
		String nombrePDF = "";
		String strMedico = "" + ((Usuario) sesion.getAttribute("USUARIO")).getMedico();

		DES encrypter = new DES(strMedico);

		nombrePDF = req.getParameter("requestID");
		nombrePDF = encrypter.decrypt(nombrePDF);

		try {

			if (req.getParameter("borrarPDF") != null && req.getParameter("borrarPDF").compareTo("1") == 0
					&& nombrePDF != null && nombrePDF.equals(new File(nombrePDF).getName())) {
				File fichero = new File(ParametrosConfiguracion.ruta_pdf_resultados_analiticas + nombrePDF + ".pdf");

				// Compruebo que el fichero existe. Si existe lo borra
				if (fichero.exists()) {
					// Borra el fichero utilizando el objeto File
					if (fichero.delete())
						LogIxsano.logger.log(NivelLog.DEBUG, "El fichero ha sido borrado satisfactoriamente: " + fichero);
					else
						LogIxsano.logger.log(NivelLog.DEBUG, "El fichero no puede ser borrado: " + fichero);
				} else {
					fichero = new File(ParametrosConfiguracion.ruta_pdf_resultados_analiticas + nombrePDF + ".PDF");

					// Compruebo que el fichero existe. Si existe lo borra
					if (fichero.exists()) {
						// Borra el fichero utilizando el objeto File
						if (fichero.delete())
							LogIxsano.logger.log(NivelLog.DEBUG, "El fichero ha sido borrado satisfactoriamente: " + fichero);
						else
							LogIxsano.logger.log(NivelLog.DEBUG, "El fichero no puede ser borrado: " + fichero);
					}
				}
			}
			// taladro para ver si en izasa lo tiene alguien

			String strSql = new String("select requestid from mg.request where requestlabel= ?");

			Connection conexion_izasa = ParametrosConfiguracion.dataStore.obtenerConexion();

			try (PreparedStatement st = conexion_izasa.prepareStatement(strSql)) {

			st.setString(1, nombrePDF);

			ResultSet rs = st.executeQuery();

			while (rs.next()) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Llega 76");
				peticion_izasa = rs.getString("requestid");
			}
			rs.close();
			} finally {
			
			ParametrosConfiguracion.dataStore.liberarConexion(conexion_izasa);
			}

		} catch (ExcepcionIxsano e) {
			e.printStackTrace();

		} catch (Exception e) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Error al obtener el requestid de izasa" + e.toString());
			System.out.println("Error al obtener el requestid de izasa: ");
			e.printStackTrace();

		}

		// comprobamos primero si el pdf existe o no (con el nombre requestId)

		String ruta = ParametrosConfiguracion.ruta_pdf_resultados_analiticas;

		String sisop = System.getProperty("os.name");
		String slash = "\\";
		if (sisop.contains("indows")) {
			slash = "\\";
		} else {
			slash = "/";
		}
		File pdf = new File(ruta + slash + nombrePDF + ".pdf");

		// Si no existe el nombre, le llamo para que lo cree
		if (!pdf.exists()) {
			LogIxsano.logger.log(NivelLog.INFO, "El pdf no existe");

			PDF_megalab(
					ParametrosConfiguracion.servidor_megalab + "/Sigloweb?accion=informe&usr=" + ParametrosConfiguracion.usuario_megalab
							+ "&pass=" + ParametrosConfiguracion.clave_megalab + "&xdemo4="
							+ URLEncoder.encode(nombrePDF, StandardCharsets.UTF_8), "HTTP",
					nombrePDF);

			LogIxsano.logger.log(NivelLog.INFO, "Peticion_megalab=" + nombrePDF + "requestid = " + nombrePDF);
		} else {
			LogIxsano.logger.log(NivelLog.INFO,
					"El pdf ya existe, no hay que crearlo: " + ruta + slash + nombrePDF + ".pdf");
		}

		LogIxsano.logger.log(NivelLog.INFO, "Vamos a mostrar el pdf");

		try {
			// ponemos el nombre del pdf en el atributo de sesión para mostrarlo

			sesion.setAttribute("fichero", nombrePDF + ".pdf");
			LogIxsano.logger.log(NivelLog.DEBUG, "Setattribute.fichero: " + nombrePDF + ".pdf");

			// Implemento el foward al servlet que me gestiona los pacientes para que me
			// muestre el pdf en el objeto
			req.getRequestDispatcher("/servlet/GestorPacientes?OPCION=34&nombrePDF="+req.getParameter("requestID")+"&tipo=1").forward(req, res);

		} catch (Exception ioe) {
			LogIxsano.logger.log(NivelLog.DEBUG, "Error al generar el pdf " + ioe.toString());
			System.out.println("Error al generar el PDF" + ioe.toString());
			try {
				if (!res.isCommitted())
					res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			} catch (IOException e) {
				LogIxsano.logger.log(NivelLog.DEBUG, "Error al enviar el error " + e.toString());
			}
		}
	}

	public static void conexionPOST(String request, String protocolo, String ruta) {

		URL url;
		BufferedReader rd = null;
		try {
			url = new URL(request);

			if (protocolo.equals("HTTPS")) {
				url = new URL(request);
				// Definimos una conexión https
				HttpsURLConnection.setFollowRedirects(true);
				HttpsURLConnection conn1;

				// para hacer post en https
				conn1 = (HttpsURLConnection) url.openConnection();

				// Necesario para hacer post, ya que define si el objeto
				// URLConnection permite enviar datos a la URL de destino.
				conn1.setDoOutput(true);

				// Usamos nuestro host verifier, que delega en el verificador por defecto
				// de la plataforma
				conn1.setHostnameVerifier(new NullHostnameVerifier());
				// Podemos permitir redirecciones de protocolo
				conn1.setInstanceFollowRedirects(true);
				// Escribimos los datos en el outputstream de la conexion.
				OutputStream os = conn1.getOutputStream();

				// Escritura de datos binarios
				os.write(1);
				os.close();
				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

				String requestID = new String();
				requestID = request.substring(request.lastIndexOf("requestID=") + 10);

				// bajamos el fichero xml
				String sisop = System.getProperty("os.name");
				String slash = "\\";
				if (sisop.contains("indows")) {
					slash = "\\";
				} else {
					slash = "/";
				}
				java.io.FileOutputStream fileOutput = new java.io.FileOutputStream(ruta + slash + requestID + ".xml");

				java.io.BufferedOutputStream bufferedOutput = new java.io.BufferedOutputStream(fileOutput);

				byte[] array = new byte[1000];

				int leidos = conn1.getInputStream().read(array);
				while (leidos > 0) {
					bufferedOutput.write(array, 0, leidos);

					leidos = conn1.getInputStream().read(array);
				}

				bufferedOutput.close();

				// no me imprime nada, ya que guardo el mensaje recibido en el
				// outputstream, pero si
				// quisiera almacenar el mensaje en un objeto String, se podría leer y almacenar
				// dicha respuesta aquí
				System.out.println("Se ha generado el xml en: " + ruta + slash + requestID + ".xml");

				return;
			}

			else {

				URLConnection conn1 = url.openConnection();

				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

			}
		} catch (Exception e) {
			System.out.println("Fallo en web request, " + e.toString());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ex) {
					System.out.println("Problema al cerrar el objeto lector");
				}
			}

		}

	}

	public static void conexionPOST(String request, String protocolo) {

		URL url;
		BufferedReader rd = null;
		try {
			url = new URL(request);

			if (protocolo.equals("HTTPS")) {
				url = new URL(request);
				// Definimos una conexión https
				HttpsURLConnection.setFollowRedirects(true);
				HttpsURLConnection conn1;

				// para hacer post en https
				conn1 = (HttpsURLConnection) url.openConnection();

				// Necesario para hacer post, ya que define si el objeto
				// URLConnection permite enviar datos a la URL de destino.
				conn1.setDoOutput(true);

				// Usamos nuestro host verifier, que delega en el verificador por defecto
				// de la plataforma
				conn1.setHostnameVerifier(new NullHostnameVerifier());
				// Podemos permitir redirecciones de protocolo
				conn1.setInstanceFollowRedirects(true);
				// Escribimos los datos en el outputstream de la conexion.
				OutputStream os = conn1.getOutputStream();

				// Escritura de datos binarios
				os.write(1);
				os.close();
				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

				String requestID = new String();
				requestID = request.substring(request.lastIndexOf("requestID=") + 10);

				// bajamos el fichero xml
				String ruta = LogIxsano.getPathFichero();
				String sisop = System.getProperty("os.name");
				String slash = "\\";
				if (sisop.contains("indows")) {
					slash = "\\";
				} else {
					slash = "/";
				}
				java.io.FileOutputStream fileOutput = new java.io.FileOutputStream(ruta + slash + requestID + ".xml");

				java.io.BufferedOutputStream bufferedOutput = new java.io.BufferedOutputStream(fileOutput);

				byte[] array = new byte[1000];

				int leidos = conn1.getInputStream().read(array);
				while (leidos > 0) {
					bufferedOutput.write(array, 0, leidos);

					leidos = conn1.getInputStream().read(array);
				}

				bufferedOutput.close();

				// no me imprime nada, ya que guardo el mensaje recibido en el
				// outputstream, pero si
				// quisiera almacenar el mensaje en un objeto String, se podría leer y almacenar
				// dicha respuesta aquí

				return;
			}

			else {

				URLConnection conn1 = url.openConnection();

				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

			}
		} catch (Exception e) {
			System.out.println("Fallo en web request, " + e.toString());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ex) {
					System.out.println("Problema al cerrar el objeto lector");
				}
			}

		}

	}

	public static class NullHostnameVerifier implements HostnameVerifier {
		private static final HostnameVerifier VERIFICADOR_POR_DEFECTO = HttpsURLConnection
				.getDefaultHostnameVerifier();

		@Override
		public boolean verify(String hostname, SSLSession session) {
			return VERIFICADOR_POR_DEFECTO.verify(hostname, session);
		}
	}

	public static void PDF_izasa(String request, String protocolo, String peticion_ixsano) {

		URL url;
		BufferedReader rd = null;
		LogIxsano.logger.log(NivelLog.INFO, "Entramos en PDF_izasa");
		try {
			url = new URL(request);

			if (protocolo.equals("HTTPS")) {
				url = new URL(request);
				
				// Definimos una conexión https
				HttpsURLConnection.setFollowRedirects(true);
				HttpsURLConnection conn1;

				// para hacer post en https
				conn1 = (HttpsURLConnection) url.openConnection();

				// Necesario para hacer post, ya que define si el objeto
				// URLConnection permite enviar datos a la URL de destino.
				conn1.setDoOutput(true);

				// Usamos nuestro host verifier, que delega en el verificador por defecto
				// de la plataforma
				conn1.setHostnameVerifier(new NullHostnameVerifier());
				// Podemos permitir redirecciones de protocolo
				conn1.setInstanceFollowRedirects(true);
				// Escribimos los datos en el outputstream de la conexion.
				OutputStream os = conn1.getOutputStream();

				// Escritura de datos binarios
				os.write(1);
				os.close();
				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

				// bajamos el fichero pdf
				String ruta = ParametrosConfiguracion.ruta_pdf_resultados_analiticas;
				String sisop = System.getProperty("os.name");
				String slash = "\\";
				if (sisop.contains("indows")) {
					slash = "\\";
				} else {
					slash = "/";
				}
				java.io.FileOutputStream fileOutput = new java.io.FileOutputStream(
						ruta + slash + peticion_ixsano + ".pdf");

				java.io.BufferedOutputStream bufferedOutput = new java.io.BufferedOutputStream(fileOutput);

				byte[] array = new byte[1000];

				int leidos = conn1.getInputStream().read(array);
				while (leidos > 0) {
					bufferedOutput.write(array, 0, leidos);

					leidos = conn1.getInputStream().read(array);
				}

				bufferedOutput.close();

				return;
			}

			else {

				URLConnection conn1 = url.openConnection();

				rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

			}
		} catch (Exception e) {
			LogIxsano.logger.log(NivelLog.INFO, "Fallo en web request, " + e.toString());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ex) {
					LogIxsano.logger.log(NivelLog.INFO, "Problema al cerrar el objeto lector");
				}
			}

		}

	}

	public static void PDF_megalab(String request, String protocolo, String peticion_ixsano) {

		URLConnection conn1;
		URL url;
		BufferedReader rd = null;
		LogIxsano.logger.log(NivelLog.INFO, "Entramos en PDF_megalab");
		try {
			url = new URL(request);

			conn1 = url.openConnection();

			rd = new BufferedReader(new InputStreamReader(conn1.getInputStream()));

			// bajamos el pdf que nos devuelve
			String ruta = ParametrosConfiguracion.ruta_pdf_resultados_analiticas;
			String sisop = System.getProperty("os.name");
			String slash = "\\";
			if (sisop.contains("indows")) {
				slash = "\\";
			} else {
				slash = "/";
			}
			File destino = new File(ruta + slash + peticion_ixsano + ".pdf");
			try (java.io.FileOutputStream fileOutput = new java.io.FileOutputStream(destino);

			java.io.BufferedOutputStream bufferedOutput = new java.io.BufferedOutputStream(fileOutput)) {

			byte[] array = new byte[1000];

			int leidos = conn1.getInputStream().read(array);
			while (leidos > 0) {
				bufferedOutput.write(array, 0, leidos);

				leidos = conn1.getInputStream().read(array);
			}

			bufferedOutput.close();
			} catch (IOException e) {
				destino.delete();
				throw e;
			}

			return;

		} catch (Exception e) {
			LogIxsano.logger.log(NivelLog.INFO, "Fallo en web request, " + e.toString());
		} finally {
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ex) {
					LogIxsano.logger.log(NivelLog.INFO, "Problema al cerrar el objeto lector");
				}
			}

		}

	}

}
