package com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos;

import es.chipcard.util.SerClsFecha;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Static helpers that render Java values as SQL literal text for building statements by
 * concatenation. Absent values become the unquoted keyword NULL.
 */
public class DataBaseUtil {

	private static String						sTimestampFormatDB		= null;
	private static DecimalFormat				objPesoFormatter		= null;

	/**
	 * Devuelve la fecha de el equipo en el formato de la base de datos.
	 * 
	 * @return Fecha en el formato establecido en la base de datos para Timestamp
	 */
	public static String getCurrentDateForDB() {
		String sTS;
		SerClsFecha objFecha = new SerClsFecha();
		sTS = objFecha.toString(getTimestampFormatForDB());
		// Se rellena con ceros hasta la longitud del formato
		while(sTS.length() < getTimestampFormatForDB().length()) {
			sTS = sTS + "0";
		}
		return sTS;
	}

	/**
	 * Devuelve el formato para fecha en la base de datos.
	 * 
	 * @return Cadena con el formato de fecha.
	 */
	private static String getTimestampFormatForDB() {
		if(sTimestampFormatDB == null) {
			sTimestampFormatDB = "yyyy-MM-dd HH:mm:ss.SSS";
		}
		return sTimestampFormatDB;
	}

	/**
	 * Formatea un String para ser insertado en la base de datos o realizar
	 * consultas correctas sin problema.
	 * 
	 * @param sValue Cadena que se va a insertar o con la que se va a realizar
	 *            consulta.
	 * @return String formateado al valor correcto para ser insertado en la base
	 *         de datos.
	 */
	public static String FormatSQLStringField(String sValue) {
		if(sValue == null) {
			return "NULL";
		}
		else if(sValue.equalsIgnoreCase("NULL")) {
			return "NULL";
		}
		else {
			// Single quotes are doubled as SQL string literals require. For example, O'Neil
			// becomes 'O''Neil'.
			return "'" + sValue.replace("'", "''") + "'";
		}
	}

	/**
	 * Formatea un String numérico para ser insertado en la base de datos o
	 * realizar consultas correctas sin problema.
	 * 
	 * @param sValue Cadena que se va a insertar o con la que se va a realizar
	 *            consulta.
	 * @return String formateado al valor correcto numérico para ser insertado en
	 *         la base de datos.
	 */
	public static String FormatSQLDoubleField(String sValue) {
		if(sValue == null) {
			return "NULL";
		}
		else if(sValue.equalsIgnoreCase("NULL")) {
			return "NULL";
		}
		else {
			try {
				sValue = getPesoDoubleFormat().format(Double.parseDouble(sValue));
			}
			catch(Exception e) {
			}
			return sValue;
		}
	}

	/**
	 * Formatea un String numérico para ser insertado en la base de datos o
	 * realizar consultas correctas sin problema.
	 * 
	 * @param dblValue Número que se va a insertar o con el que se va a realizar
	 *            consulta.
	 * @return String formateado al valor correcto numérico para ser insertado en
	 *         la base de datos.
	 */
	public static String FormatSQLDoubleField(double dblValue) {
		// Negative amounts count as absent and become NULL. Zero is formatted as "0.000".
		if(dblValue < 0) {
			return "NULL";
		}
		else {
			String sRetorno = "0";
			try {
				sRetorno = getPesoDoubleFormat().format(dblValue);
			}
			catch(Exception e) {
			}
			return sRetorno;
		}
	}

	/**
	 * Formatea un String como timestamp para ser insertado en la base de datos
	 * o realizar consultas correctas sin problema.
	 * 
	 * @param sValue Cadena que se va a insertar o con la que se va a realizar
	 *            consulta, debe estar en formato oleDB yyyy-mm-dd
	 *            hh24:mi:ss.ms
	 * @return String formateado al valor correcto de timestamp para ser insertado
	 *         en la base de datos.
	 */

	public static String FormatSQLTimestampField(String sValue) {
		if(sValue == null) {
			return "NULL";
		}
		else if(sValue.length() < 19) {
			// e.g. 2011-03-07 09:22:03.431 cadena tipo
			return "NULL";
		}
		else {
			return "'" + sValue + "'";
		}
	}

	/**
	 * Formatea un número int con la consulta correcta para ser insertado en la
	 * base de datos o realizar consultas correctas sin problema. El valor -1
	 * se trata como NULL.
	 * 
	 * @param nValue Número que se va a insertar o con el que se va a realizar
	 *            consulta.
	 * @return String formateado al valor correcto numérico para ser insertado en
	 *         la base de datos.
	 */

	public static String FormatSQLIntegerField(int nValue) {
		// Only -1 maps to NULL. The entity classes use -1 as their default code. Other negative
		// numbers are written as numbers.
		if(nValue == -1) {
			return "NULL";
		}
		else
			return String.valueOf(nValue);
	}

	/**
	 * Fixed '.' separator, no grouping, at least one integer digit and exactly three decimals,
	 * whatever the default locale. For example, 1234.5 gives "1234.500" and 0.25 gives "0.250".
	 * The same instance is shared by every caller.
	 */
	public static DecimalFormat getPesoDoubleFormat() {
		if(objPesoFormatter == null) {
			DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols();
			unusualSymbols.setDecimalSeparator('.');
			objPesoFormatter = new DecimalFormat("#######0.000", unusualSymbols);
		}
		return objPesoFormatter;
	}
}
