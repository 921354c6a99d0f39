package com.ixsano.util;

import com.ixsano.control.Paginacion;
import com.ixsano.control.ParametrosConfiguracion;
import com.ixsano.data.Ttactmed;
import com.ixsano.excepcion.ExcepcionIxsano;
import com.ixsano.log.LogIxsano;
import com.ixsano.log.NivelLog;

import jakarta.servlet.http.HttpSession;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.Random;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Clase que contiene diversos métodos comunes a otras clases del mantenimiento.
 * 
 */
public abstract class Utilidades {
	private Paginacion objPaginacion = new Paginacion();

	public Paginacion getPaginacion() {
		return objPaginacion;
	}

	/**
	 * Método auxiliar utilizado para guardar en la base de datos el comando sql
	 * completo que se ha ejecutado. Se obtiene dicho comando a partir de la máscara
	 * que se definió en la clase DataStore y los valores y condiciones que se
	 * incluyeron. Ejemplo: La máscara sería: "Select * from usuarios where logint =
	 * ?", el valor 'logint' es 'Pepe', en este caso regresaría: "Select * from
	 * usuarios where logint = 'Pepe'" (en mayúsculas).
	 * 
	 * @param sentencia El string que contiene la máscara SQL con el interrogante
	 *                  indicando los valores o condiciones.
	 * @param aValores  Un array con los valores a sustituir en la máscara.
	 * @param aCondiciones Un array con las condiciones a sustituir en la máscara.
	 * @return Un String con el contenido SQL que se debería haber ejecutado.
	 * @throws ExcepcionIxsano
	 */
	public static String obtenerSentenciaSQL(StringBuffer sentencia, Object aValores[], Object aCondiciones[])
			throws ExcepcionIxsano {
		StringBuffer strSql = new StringBuffer(sentencia.toString().toUpperCase());
		int i = 0;
		try {
			if (0 == strSql.indexOf("INSERT")) {
				for (i = 0; i < aValores.length; i++)
					strSql = strSql.replace(strSql.indexOf("?"), strSql.indexOf("?") + 1, aValores[i].toString());
			} else if (0 == strSql.indexOf("UPDATE")) {
				for (i = 0; i < aValores.length; i++)
					strSql = strSql.replace(strSql.indexOf("?"), strSql.indexOf("?") + 1, aValores[i].toString());
				for (i = 0; i < aCondiciones.length; i++)
					strSql = strSql.replace(strSql.indexOf("?"), strSql.indexOf("?") + 1, aCondiciones[i].toString());
			} else if (0 == strSql.indexOf("DELETE")) {
				for (i = 0; i < aCondiciones.length; i++)
					strSql = strSql.replace(strSql.indexOf("?"), strSql.indexOf("?") + 1, aCondiciones[i].toString());
			} else if (0 == strSql.indexOf("SELECT")) {
				for (i = 0; i < aCondiciones.length; i++)
					strSql = strSql.replace(strSql.indexOf("?"), strSql.indexOf("?") + 1, aCondiciones[i].toString());
			} else {
				LogIxsano.logger.log(NivelLog.ERROR,
						"Error al intentar obtener la sentencia sql completa para introducirla en la tabla TAREGLOG");
				throw new ExcepcionIxsano("Error al intentar guardar datos en la tabla TAREGLOG.");
			}
		} catch (ExcepcionIxsano ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "ExcepcionIxsano: " + ex.getMensaje());
			throw ex;
		} catch (Exception ex) {
			LogIxsano.logger.log(NivelLog.ERROR, "Exception: " + ex);
			throw new ExcepcionIxsano(ex.getMessage());
		}
		return strSql.toString();
	}

	/**
	 * Pasar un ResourceBundle a Properties
	 */
	public static Properties resourceToProperties(ResourceBundle res) {
		Properties prop = new Properties();
		for (Enumeration en = res.getKeys(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			String value = res.getString(key);
			prop.put(key, value);
		}
		return prop;
	}

	/**
	 * Eliminar todas las variables de sesion
	 */
	public static void eliminarSesion(HttpSession sesion) {
		Enumeration listaSession = sesion.getAttributeNames();
		while (listaSession.hasMoreElements()) {
			sesion.removeAttribute((String) listaSession.nextElement());
		}
	}

	/**
	 * Dado un array de objetos devuelve un string donde cada objeto está separado
	 * por ;.
	 */
	public static String generarStringDeArray(Object[] elementos) {
		StringBuffer salida = new StringBuffer();
		for (int i = 0; i < elementos.length; i++) {
			if (i > 0) // En los elementos que no sean el primero añadimos antes el separador ;
				salida.append("; ");
			salida.append(elementos[i]);
		}
		return salida.toString();
	}

	/**
	 * Dado un array de double devuelve un string donde cada double está separado
	 * por ;. El último parámetro indica el número de decimales.
	 */
	public static String generarStringDeArray(double[] elementos, int numDecimales) {
		StringBuffer salida = new StringBuffer();
		NumberFormat formato = NumberFormat.getInstance(); // El número de decimales depende de la configuración regional
		formato.setMinimumFractionDigits(numDecimales); // Queremos al menos numDecimales decimales para un double
		formato.setMaximumFractionDigits(numDecimales); // Queremos como máximo numDecimales decinales para un double
		for (int i = 0; i < elementos.length; i++) {
			if (i > 0) // En los elementos que no sean el primero añadimos antes el separador ;
				salida.append("; ");
			salida.append(formato.format(elementos[i]));
		}
		return salida.toString();
	}

	/**
	 * Dado un vector de Object devuelve un string donde cada objeto está separado
	 * por ;.
	 */
	public static String generarStringDeVector(Vector elementos) {
		StringBuffer salida = new StringBuffer();
		for (int i = 0; i < elementos.size(); i++) {
			if (i > 0) // En los elementos que no sean el primero añadimos antes el separador ;
				salida.append("; ");
			salida.append(elementos.elementAt(i));
		}
		return salida.toString();
	}

	/**
	 * Dado un hashtable devuelve un string donde cada objeto está separado por ;.
	 */
	public static String generarStringDeHashtable(Hashtable elementos) {
		StringBuffer salida = new StringBuffer();
		int cont = 0;
		for (Enumeration enumeracion = elementos.elements(); enumeracion.hasMoreElements();) {
			if (cont > 0) // En los elementos que no sean el primero añadimos antes el separador ;
				salida.append("; ");
			salida.append(enumeracion.nextElement());
			cont++;
		}
		return salida.toString();
	}

	/**
	 * Dado un objeto PropertyResourceBundle, obtiene la propiedad con valor int. Si
	 * la propiedad no existe o es incorrecta devuelve un valor por defecto.
	 */
	public static int cargarPropiedadInt(PropertyResourceBundle propiedades, String nombre, int defecto) {
		int retorno;
		try {
			String valor = propiedades.getString(nombre);
			if (valor == null)
				retorno = defecto;
			else {
				try {
					retorno = Integer.parseInt(valor);
				} catch (NumberFormatException e) {
					retorno = defecto;
				}
			}
		} catch (MissingResourceException ex) {
			retorno = defecto;
		}
		return retorno;
	}

	/**
	 * Dado un objeto PropertyResourceBundle, obtiene la propiedad con valor long.
	 * Si la propiedad no existe o es incorrecta devuelve un valor por defecto.
	 */
	public static long cargarPropiedadLong(PropertyResourceBundle propiedades, String nombre, long defecto) {
		long retorno;
		try {
			String valor = propiedades.getString(nombre);
			if (valor == null)
				retorno = defecto;
			else {
				try {
					retorno = Long.parseLong(valor);
				} catch (NumberFormatException e) {
					retorno = defecto;
				}
			}
		} catch (MissingResourceException ex) {
			retorno = defecto;
		}
		return retorno;
	}

	/**
	 * Dado un objeto PropertyResourceBundle, obtiene la propiedad con valor double.
	 * Si la propiedad no existe o es incorrecta devuelve un valor por defecto.
	 */
	public static double cargarPropiedadDouble(PropertyResourceBundle propiedades, String nombre, double defecto) {
		double retorno;
		try {
			String valor = propiedades.getString(nombre);
			if (valor == null)
				retorno = defecto;
			else {
				try {
					retorno = Double.parseDouble(valor);
				} catch (NumberFormatException e) {
					retorno = defecto;
				}
			}
		} catch (MissingResourceException ex) {
			retorno = defecto;
		}
		return retorno;
	}

	/**
	 * Dado un objeto PropertyResourceBundle, obtiene la propiedad con valor char.
	 * Si la propiedad no existe o es incorrecta devuelve un valor por defecto.
	 */
	public static char cargarPropiedadChar(PropertyResourceBundle propiedades, String nombre, char defecto) {
		char retorno;
		try {
			String valor = propiedades.getString(nombre);
			if (valor == null)
				retorno = defecto;
			else if (valor.length() != 1)
				// En las propiedades el char se guarda como un String de 1 carácter
				retorno = defecto;
			else
				retorno = valor.charAt(0);
		} catch (MissingResourceException ex) {
			retorno = defecto;
		}
		return retorno;
	}

	/**
	 * Dado un objeto PropertyResourceBundle, obtiene la propiedad con valor String.
	 * Si la propiedad no existe o está vacía devuelve un valor por defecto.
	 */
	public static String cargarPropiedadString(PropertyResourceBundle propiedades, String nombre, String defecto) {
		String retorno;
		try {
			String valor = propiedades.getString(nombre);
			if (valor == null)
				retorno = defecto;
			else if (valor.compareTo("") == 0) // Considerar también el caso de la cadena vacía
				retorno = defecto;
			else
				retorno = valor;
		} catch (MissingResourceException ex) {
			retorno = defecto;
		}
		return retorno;
	}

	/**
	 * Formatea un double a un número con el número especificado de decimales.
	 * También lo formatea según la configuración regional.
	 */
	public static String formatearDouble(double valor, int numDecimales) {
		NumberFormat formato = NumberFormat.getInstance(new Locale("ES"));
		formato.setMinimumFractionDigits(numDecimales);
		formato.setMaximumFractionDigits(numDecimales);
		return formato.format(valor);
	}

	/**
	 * Formatea un double a un número con el número especificado de enteros y
	 * decimales. También lo formatea según la configuración regional.
	 */
	public static String formatearEntero(double valor, int numEnteros, int numDecimales) {
		NumberFormat formato = NumberFormat.getInstance(new Locale("ES"));
		formato.setGroupingUsed(false);
		formato.setMinimumIntegerDigits(numEnteros);
		formato.setMaximumIntegerDigits(numEnteros);
		formato.setMinimumFractionDigits(numDecimales);
		formato.setMaximumFractionDigits(numDecimales);
		return formato.format(valor);
	}

	/**
	 * Formatea un int a un número con el número especificado de enteros. También lo
	 * formatea según la configuración regional.
	 */
	public static String formatearEntero(int valor, int numEnteros) {
		NumberFormat formato = NumberFormat.getInstance(new Locale("ES"));
		formato.setGroupingUsed(false);
		formato.setMinimumIntegerDigits(numEnteros);
		formato.setMaximumIntegerDigits(numEnteros);
		return formato.format(valor);
	}

	// Toma una clave y un texto en claro, devuelve el texto encriptado.
	public static String encripta(String texto, String clave) {
		if ((texto == null) || texto.equals("") || (clave == null) || clave.equals(""))
			return null;
		byte[] src = null;
		byte[] key = null;
		try {
			key = clave.getBytes("ISO-8859-1");
			src = texto.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException uee) {
			return null;
		}
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < src.length; i++) {
			byte result = (byte) (src[i] ^ key[i % key.length]);
			byte tmpResult = (byte) ((result >> 4) & 0x0F);
			temp.append(Integer.toHexString(tmpResult).toUpperCase());
			tmpResult = (byte) (result & 0x0F);
			temp.append(Integer.toHexString(tmpResult).toUpperCase());
		}
		LogIxsano.logger.log(NivelLog.DEBUG, "Contraseña encriptada");
		return temp.toString();
	}

	// Toma una clave y un texto encriptado, devuelve el texto en claro.
	public static String desencripta(String texto, String clave) {
		if ((texto == null) || texto.equals("") || ((texto.length() % 2) != 0) || (clave == null) || clave.equals(""))
			return null;
		byte[] key;
		try {
			key = clave.getBytes("ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
		StringBuffer temp = new StringBuffer();
		for (int i = 0; i < texto.length(); i += 2) {
			String part = texto.substring(i, i + 2);
			byte[] result = new byte[1];
			result[0] = (byte) (Integer.parseInt(part, 16) ^ key[(i / 2) % key.length]);
			try {
				temp.append(new String(result, "ISO-8859-1"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return temp.toString();
	}

	/**
	 * A partir de un tiempo en milisegundos nos devuelve un String en formato
	 * [[HHh ] mmm ss s SSS] ms
	 */
	public static String calcularDemora(long demora) {
		// Elegir el formato
		SimpleDateFormat sdf;
		if (demora < 1000) { // Si menos de 1 segundo devolver los milisegundos
			sdf = new SimpleDateFormat("SSS'ms'");
		} else if (demora < 60000) { // Si menos de 1 minuto devolver los segundos y los milisegundos
			sdf = new SimpleDateFormat("ss's' SSS'ms'");
		} else if (demora < 3600000) { // Si menos de 1 hora devolver los minutos y los segundos y los milisegundos
			sdf = new SimpleDateFormat("mm'm' ss's' SSS'ms'");
		} else { // Si tiempo sea mayor a 1 hora devolver las horas y los minutos y los
					// segundos y los milisegundos
			sdf = new SimpleDateFormat("'" + String.format("%02d", demora / 3600000) + "h' mm'm' ss's' SSS'ms'");
		}
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date(demora));
	}

	/**
	 * Método para comprobar el Luhn de la tarjeta.
	 */
	public static boolean calcularLuhn(String tarjeta) {
		boolean resul = false;
		int comprobante = Integer.valueOf(tarjeta.substring(tarjeta.length() - 1));
		LogIxsano.logger.log(NivelLog.DEBUG, "Comprobamos el luhn de la tarjeta: " + tarjeta
				+ ", con el comprobante de: " + comprobante);
		int pares = 0;
		int impares = 0;
		try {
			for (int i = tarjeta.length() - 2; i >= 0; i--) {
				if (i % 2 == 0) {
					impares += Integer.valueOf(tarjeta.substring(i, i + 1));
				} else {
					pares += Integer.valueOf(tarjeta.substring(i, i + 1));
				}
			}

			int suma = impares * 2 + pares;
			LogIxsano.logger.log(NivelLog.DEBUG, "La suma final es: " + suma);
			String ultimaposicion = String.valueOf(suma).substring(String.valueOf(suma).length() - 1);
			LogIxsano.logger.log(NivelLog.DEBUG, "La última posicion es: " + ultimaposicion);
			int resta = 10 - (Integer.valueOf(ultimaposicion));
			if (comprobante == resta) {
				resul = true;
			} else if (comprobante == 0 && resta == 10) {
				resul = true;
			}
		} catch (Exception e) {
			LogIxsano.logger.log(NivelLog.ERROR, "Error al comprobar el luhn");
			return resul;
		}
		LogIxsano.logger.log(NivelLog.DEBUG, "El resultado de comprobar el Luhn es: " + resul);
		return resul;
	}

	/**
	 * Método para invertir una cadena.
	 */
	public static String invertir_string(String normal) {
		String invertida = new String();
		for (int x = normal.length() - 1; x >= 0; x--) {
			invertida = invertida + normal.charAt(x);
		}
		return invertida;
	}

	/**
	 * MÉTODO QUE COMPRUEBA SI SE TIENE QUE MOSTRAR EL LOGO DE VER RESULTADOS
	 */
	public static boolean mostrarBtnVerResultados(String col, String pol, String ord, int med) {
		boolean resultado = true;
		
		return resultado;
	}

	/**
	 * Lee el archivo de noticias y devuelve su contenido, con un salto de línea
	 * tras cada línea
	 * 
	 * @param ruta ruta del fichero de noticias
	 * @return el contenido del fichero, o cadena vacía si no existe
	 */
	public static String leerNoticias(String ruta) {
		String noticias = "";
		try {
			BufferedReader br = new BufferedReader(new FileReader(ruta));
			try {
				StringBuilder sb = new StringBuilder();
				String line = br.readLine();

				while (line != null) {
					sb.append(line);
					sb.append("\n");
					line = br.readLine();
				}
				noticias = sb.toString();
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			LogIxsano.logger.log(NivelLog.WARN, "No existe el fichero de noticias. No se mostrará nada");
			return noticias;
		}

		return noticias;
	}


	/**
	 * Método que realiza una consulta que se le pase por parámetros
	 * 
	 * @param sqlSelect
	 * @return
	 *
	 */
	public static Vector consultaGenerica(String sqlSelect) {
		Vector rs = null;
		try {
			ParametrosConfiguracion.dataStore.obtenerConexion();
			rs = ParametrosConfiguracion.dataStore.seleccionar(sqlSelect);
		} catch (ExcepcionIxsano e) {
			e.printStackTrace();
		}
		return rs;
	}

	/**
	 * Método para calcular la edad de un paciente
	 * 
	 * @param fechaNacimiento
	 * @param fechaActual
	 * @return
	 */
	public static int calcularEdad(Date fechaNacimiento, Date fechaActual) {

		// Creamos dos instancias de Calendar
		Calendar fechaAct = Calendar.getInstance();
		fechaAct.setTime(fechaActual);

		Calendar fechaNac = Calendar.getInstance();
		fechaNac.setTime(fechaNacimiento);

		// Restamos los años, meses y días de cada fecha
		int dif_anios = fechaAct.get(Calendar.YEAR) - fechaNac.get(Calendar.YEAR);
		int dif_meses = fechaAct.get(Calendar.MONTH) - fechaNac.get(Calendar.MONTH);
		int dif_dias = fechaAct.get(Calendar.DAY_OF_MONTH) - fechaNac.get(Calendar.DAY_OF_MONTH);

		// Si en la fecha actual aún no se ha llegado al mes y día del
		// nacimiento, todavía no se han cumplido los años de este año
		if ((dif_meses < 0) || ((dif_meses) == 0 && dif_dias < 0)) {

			dif_anios--;
		}

		return dif_anios;
	}

	/**
	 * Método para comprobar si una tarjeta es nuestra o de desplazado
	 *
	 */
	public static boolean tarjetaNuestraoDesplazado(String tarjeta) {
		boolean nuestra = true;
		if (tarjeta.compareTo(ParametrosConfiguracion.bin_chipcard_propios) == 0) {
			nuestra = true;
		} else {
			nuestra = false;
		}
		return nuestra;
	}

	/**
	 * Recibe todas las pistas y devuelve solamente la pista 2
	 * 
	 * @param pistas1y2
	 */
	public static String extraerPista2(String pistas1y2) {
		String resultado = "";
		// Separamos las pistas por '%', descartamos las de entre 51 y 79 caracteres
		// y nos quedamos con la última de las restantes
		StringTokenizer st = new StringTokenizer(pistas1y2, "%");

		while (st.hasMoreTokens()) {

			String strtarjeta = st.nextToken();
			if (strtarjeta.length() > 50 && strtarjeta.length() < 80) {
				continue;
			} else {
				resultado = strtarjeta;
			}
		}
		return resultado;
	}

	/**
	 * Formatear fecha DD/MM/YYYY
	 */
	public static String formatear_fecha(java.sql.Date fecha) {
		String resul = "";
		resul = fecha.toString().substring(8) + "/" + fecha.toString().substring(5, 7) + "/"
				+ fecha.toString().substring(0, 4);

		return resul;
	}

	/**
	 * Metodo para sumar dias y/o restar dias a una fecha
	 */
	public static java.sql.Date sumarFechasDias(java.sql.Date fch, int dias) {
		Calendar cal = new GregorianCalendar();
		cal.setTimeInMillis(fch.getTime());
		// Se suman los días indicados (negativos para restar)
		cal.add(Calendar.DATE, dias);
		return new java.sql.Date(cal.getTimeInMillis());
	}

	/**
	 * Método para saber el número de coincidencias de un string en otro
	 */
	public static int contar_coincidencias(String cadena, String texto_a_buscar) {
		int contador = 0;
		while (cadena.indexOf(texto_a_buscar) > -1) {
			cadena = cadena.substring(cadena.indexOf(texto_a_buscar) + texto_a_buscar.length(), cadena.length());
			contador++;
		}
		return contador;
	}

	/**
	 * Método para saber el número de días de un mes
	 */
	public static int ultimo_dia_mes(int mes, int anio) {
		int resul = 0;
		Calendar cal = Calendar.getInstance();
		// hay que restar 1, ya que el mes es enero 0
		cal.set(anio, mes - 1, 1);
		resul = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		return resul;
	}

	/**
	 * Método para obtener el nombre del PDF que se ve en la pantalla de facturas
	 */
	public static String Nombre_fact_pdf(int medico, int opcion) {
		String resul = "";

		if (opcion == 1) {

			Random rnd = new Random();
			Integer next = rnd.nextInt(100);
			resul = ParametrosConfiguracion.ruta_pdf_peticiones_facturas + medico + "_" + next + ".pdf";
			File fichero = new File(resul);
			while (fichero.exists()) {
				fichero = null;
				next = rnd.nextInt(100);
				resul = ParametrosConfiguracion.ruta_pdf_peticiones_facturas + medico + "_" + next + ".pdf";
				fichero = new File(resul);
			}

			if (!fichero.exists()) {
				resul = ParametrosConfiguracion.ruta_pdf_peticiones + medico + "_" + next + ".pdf";
				fichero = new File(resul);
				while (fichero.exists()) {
					fichero = null;
					next = rnd.nextInt(100);
					resul = ParametrosConfiguracion.ruta_pdf_peticiones + medico + "_" + next + ".pdf";
					fichero = new File(resul);
				}
			}

		} else {

			File f = new File(ParametrosConfiguracion.ruta_pdf_peticiones_facturas);
			final String nombre_fichero = medico + "_";
			// FilenameFilter es una interfaz. Implementamos accept() y
			// creamos un objeto anonimo de dicha interfaz
			FilenameFilter filtro = new FilenameFilter() {
				public boolean accept(File dir, String name) {
					if (name.startsWith(nombre_fichero) && name.endsWith("pdf")) {
						return true;
					} else {
						return false;
					}
				}

			};

			File[] matchingFiles = f.listFiles(filtro);
			// Cogemos el de la ult fecha de modificacion
			long time = 0;
			int j;
			for (j = 0; j < matchingFiles.length; j++) {
				if (matchingFiles[j].lastModified() > time) {
					resul = ParametrosConfiguracion.ruta_pdf_peticiones_facturas + matchingFiles[j].getName();
					time = matchingFiles[j].lastModified();
				}
			}

			if (resul.compareTo("") == 0) {
				f = new File(ParametrosConfiguracion.ruta_pdf_peticiones);
				final String nombre_fichero2 = medico + "_";

				// FilenameFilter es una interfaz. Implementamos accept() y
				// creamos un objeto anonimo de dicha interfaz
				FilenameFilter filtro2 = new FilenameFilter() {
					public boolean accept(File dir, String name) {
						if (name.startsWith(nombre_fichero2) && name.endsWith("pdf")) {
							return true;
						} else {
							return false;
						}
					}

				};
				// Cogemos el de la ult fecha de modificacion
				matchingFiles = f.listFiles(filtro2);
				time = 0;
				for (j = 0; j < matchingFiles.length; j++) {
					if (matchingFiles[j].lastModified() > time) {
						resul = ParametrosConfiguracion.ruta_pdf_peticiones + matchingFiles[j].getName();
						time = matchingFiles[j].lastModified();
					}
				}
			}
		}
		return resul;
	}

	/**
	 * Método que ordena y elimina los elementos repetidos de un vector que se le
	 * pasa por parámetros
	 * 
	 * @param vectorTTActmed
	 * @return
	 */
	public static Vector ordenarVectorTTActmed(Vector vectorTTActmed) {

		int actoMenor = 0;
		int acto1 = 0;
		int acto2 = 0;
		// bucle que elimina los registros repetidos
		for (int i = 0; i < vectorTTActmed.size(); i++) {
			acto1 = ((Ttactmed) vectorTTActmed.elementAt(i)).getActo();
			for (int j = i + 1; j < vectorTTActmed.size(); j++) {
				acto2 = ((Ttactmed) vectorTTActmed.elementAt(j)).getActo();
				if (i != j) {
					if (acto1 == acto2) {
						vectorTTActmed.remove(j);
						j--;
					}
				}
			}
		}

		// ordenamos el vector para su paginación
		for (int i = 0; i < vectorTTActmed.size(); i++) {

			actoMenor = ((Ttactmed) vectorTTActmed.elementAt(i)).getActo();

			for (int j = i + 1; j < vectorTTActmed.size(); j++) {
				if (((Ttactmed) vectorTTActmed.elementAt(i)).getActo() > ((Ttactmed) vectorTTActmed.elementAt(j))
						.getActo()) {
					if (actoMenor > ((Ttactmed) vectorTTActmed.elementAt(j)).getActo()) {
						// se hace una permutación
						Object variableauxiliar;
						variableauxiliar = vectorTTActmed.elementAt(i);
						vectorTTActmed.set(i, vectorTTActmed.elementAt(j));
						vectorTTActmed.set(j, variableauxiliar);
						actoMenor = ((Ttactmed) vectorTTActmed.elementAt(i)).getActo();

					}
				}
			}
		}
		return vectorTTActmed;
	}

	/**
	 *
	 * obtenerPaginacionDeUnVector devuelve un vector con los datos de la paginación
	 * que se obtiene a partir del vector que se le pasa de consulta y la página en
	 * que nos encontramos
	 * 
	 * @param vSeleccion, con los datos del select
	 * @param pagina      con el numero de página en la que nos encontramos
	 * @return vector con el que se informa de la paginación [numpaginas, nopagina]
	 */
	public static Vector ObtenerPaginacionDeUnVector(Vector vSeleccion, int pagina) {
		int elementosPaginacion = 1;
		int intNumPagina = 0;
		int intFilasPorPagina = 10;
		int intNumRegistrosTotales = vSeleccion.size();
		int intNumPaginasTotales = intNumRegistrosTotales / intFilasPorPagina;
		// Vector con el total de páginas que se devuelve
		Vector vResultado = new Vector();

		if ((intNumRegistrosTotales % intFilasPorPagina) != 0) {
			intNumPaginasTotales++;
		}

		vResultado.add(intNumPaginasTotales);
		if (intNumRegistrosTotales != 0) {
			int posicion = 0;
			if (pagina == 0 || intNumRegistrosTotales == 0) {
				intNumPagina = 0;
			} else {
				posicion = (pagina - 1) * intFilasPorPagina;
				intNumPagina = pagina;
			}

			vResultado.add(intNumPagina);

			for (int i = 0; i <= vSeleccion.size() && elementosPaginacion <= intFilasPorPagina; i++) {
				if (pagina != 0) {
					elementosPaginacion++;
				}
			}
		}

		LogIxsano.logger.log(NivelLog.DEBUG,
				"Seleccionados " + vSeleccion.size() + " registros de la tabla ttactmed");

		return vResultado;
	}

	// Devuelve los nombres de los ficheros del directorio que empiezan por el filtro.
	public static String[] buscar_ficheros2(final String filtro, String directorio) {

		File dir = new File(directorio);

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(filtro);
			}
		};

		return dir.list(filter);
	}

	// Devuelve las rutas de todos los ficheros del directorio y de sus subdirectorios.
	public static Vector<String> buscar_ficheros_recursivo(File directorio) {

		Vector<String> resultado = new Vector<String>();

		File listFile[] = directorio.listFiles();
		if (listFile != null) {
			for (int i = 0; i < listFile.length; i++) {
				if (listFile[i].isDirectory()) {
					resultado.addAll(buscar_ficheros_recursivo(listFile[i]));
				} else {
					resultado.add(listFile[i].getPath());
				}
			}
		} else {
			return resultado;
		}

		return resultado;
	}

	// Método buscar_ficheros_recursivo_rx necesario para los informes de Rx.
	// Devuelve las rutas de los ficheros que se encuentran en las subcarpetas
	// directas del directorio indicado.
	public static Vector<String> buscar_ficheros_recursivo_rx(File directorio) {

		Vector<String> resultado = new Vector<String>();

		File carpetas[] = directorio.listFiles();
		if (carpetas != null) {
			for (int i = 0; i < carpetas.length; i++) {
				if (carpetas[i].isDirectory()) {
					File archivos[] = carpetas[i].listFiles();
					if (archivos != null) {
						for (int x = 0; x < archivos.length; x++) {
							if (archivos[x].isFile()) {
								resultado.add(archivos[x].getPath());
							}
						}
					}
				}
			}
		} else {
			return resultado;
		}

		return resultado;
	}
	
	/**
	 *  Método para buscar informes de rx.
	 *  Diferencia con buscar_ficheros_recursivo_rx: solo se recorren las subcarpetas
	 *  directas cuya ruta contenga el filtro.
	 */

	public static Vector<String> buscar_informes_rx(File directorio, String filtro) {

		Vector<String> resultado = new Vector<String>();

		File carpetas[] = directorio.listFiles();
		if (carpetas != null) {
			for (int i = 0; i < carpetas.length; i++) {
				if (carpetas[i].isDirectory() && carpetas[i].getPath().indexOf(filtro) != -1) {
					File archivos[] = carpetas[i].listFiles();
					
					if (archivos != null) {
						
						for (int x = 0; x < archivos.length; x++) {
							if (archivos[x].isFile()) {
								resultado.add(archivos[x].getPath());								
							}
						}
					}
				}

			}
		} else {
			return resultado;
		}

		return resultado;
	}

	/**
	 * Método que recibe un directorio y nos devuelve los nombres, sin extensión,
	 * de los ficheros que se encuentran en él cuya ruta contenga el filtro.
	 * 
	 * @param filtro
	 * @param directorio
	 * @return Vector con los nombres de los ficheros
	 * 
	 */
	public static Vector<String> buscar_ficheros(final String filtro, String directorio) {
		File dir = new File(directorio);
		Vector<String> resultado = new Vector<String>();
		File[] archivos = dir.listFiles();
		for (int i = 0; i < archivos.length; i++) {
			if (archivos[i].isFile() && archivos[i].getPath().indexOf(filtro) != -1) {
				String nombreFichero = archivos[i].getPath().substring(directorio.length());
				String[] partes = nombreFichero.split("\\.");
				nombreFichero = partes[0];
				resultado.add(nombreFichero);
				LogIxsano.logger.log(NivelLog.DEBUG, nombreFichero);
			}
		}
		return resultado;
	}

	public static String[] buscar_ficheros3(final String filtro, String directorio) {

		final Vector<String> resultado = new Vector<String>();

		File dir = new File(directorio);

		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String name) {
				if (name.contains(filtro)) {
					resultado.addElement(name);
					return true;
				}

				else {
					return false;
				}

			}
		};

		return dir.list(filter);
	}
	
	/**
	 * Busca los archivos dentro de un directorio
	 * Se devuelve un Vector con los nombres de los ficheros encontrados sin la terminación
	 * @param directorio directorio donde se encuentran los ficheros
	 * @return
	 */
	public static Vector<String> buscar_ficheros_directorio(String directorio) {
		File dir = new File(directorio);
		Vector<String> resultado = new Vector<String>();
		File[] archivos = dir.listFiles();
		for (int i = 0; i < archivos.length; i++) {
			// Con esto limitamos a que solo sean los ficheros, no subcarpetas
			if (archivos[i].isFile()) {
				String nombreFichero = archivos[i].getPath().substring(directorio.length());
				String[] partes = nombreFichero.split("\\.");
				nombreFichero = partes[0];
				resultado.add(nombreFichero);
				LogIxsano.logger.log(NivelLog.DEBUG, nombreFichero);
			}
		}
		return resultado;
	}
	
	/**
	 * Nos devuelve los archivos del array pasado cuyos nombre contengan "filtro"
	 * @param filtro
	 * @param archivos
	 * @return
	 */
	public static Vector<String> buscar_ficheros_array(final String filtro, Vector<String> archivos) {
		Vector<String> resultado = new Vector<String>();
		
		for (int i = 0; i < archivos.size(); i++) {
			if (archivos.elementAt(i).indexOf(filtro) != -1) {
				String nombreFichero = archivos.elementAt(i);				
				resultado.add(nombreFichero);
				LogIxsano.logger.log(NivelLog.DEBUG, nombreFichero);
			}
		}
		return resultado;
	}
	

	/**
	 * Buscar un dato dentro de una propertie
	 * 
	 * @param vString
	 * @param vContenedor
	 * @return
	 */
	public static boolean buscar_en_properties(String vString, String vContenedor) {
		boolean resultado = false;
		String[] vArray = vContenedor.split(",");
		for (int i = 0; i < vArray.length; i++) {
			if (vArray[i].compareTo(vString) == 0) {
				resultado = true;
			}
		}
		return resultado;
	}

	/**
	 * Validar un formato de email
	 * 
	 * @param email
	 * @return
	 */
	 public static boolean validarEmail(String email) {
	boolean esValido = false;
	// Patrón para validar el email
	Pattern patronEmail = Pattern.compile("^[A-Za-z0-9._%-]+@[A-Za-z0-9.-]+\\.[a-zA-Z]{2,4}$");
	Matcher mEmail = patronEmail.matcher(email.toLowerCase());
	if (mEmail.matches()) {
	esValido = true;
	}
	return esValido;
	 }
}
