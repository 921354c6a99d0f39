package com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos;

import es.chipcard.util.SerClsDebug;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;

/**
 * Single access point to the embedded Derby database "localDB". One shared Connection is opened
 * lazily and then reused by every caller.
 */
public class LocalDatabaseControl
{
	private Connection	objCon				= null;
	private static LocalDatabaseControl	instance	= null;

	/**
	 * The first call creates the instance and loads the Derby embedded driver, so the driver is
	 * registered before getConnection asks DriverManager for a connection.
	 */
	public static LocalDatabaseControl getInstance()
	{
		if (instance == null)
		{
			instance = new LocalDatabaseControl();
			instance.init();

		}
		return instance;
	}

	/**
	 * Loading the driver class registers it with DriverManager. A failure here is only logged, and
	 * later getConnection calls will then return null.
	 */
	private void init()
	{
		try
		{
			// /La aplicaci√≥n se comunica con Derby utilizando el controlador
			// JDBC "embedded".
			String driver = "org.apache.derby.jdbc.EmbeddedDriver";

			Class.forName(driver).newInstance();
		}
		catch (Exception err)
		{
			SerClsDebug.aLog(err);
		}
	}

	/**
	 * Opens the connection once and caches it in objCon. If opening fails, the message is logged
	 * and null is returned, and the next call tries again.
	 */
	public Connection getConnection()
	{
		if (objCon == null)
		{
			try
			{
				String protocol = "jdbc:derby:";
				Properties props = new Properties();
				props.put("user", "admin");
				props.put("password", "admin");
				// ";create=true" makes Derby create the database on first use instead of failing,
				// e.g. URL "jdbc:derby:localDB;create=true".
				objCon = DriverManager.getConnection(protocol + getDBName()
						+ ";create=true", props);
			}
			catch (Exception err)
			{
				SerClsDebug.aLog(err.getMessage());
			}
		}
		return objCon;

	}

	private static String getDBName()
	{
		return "localDB";
	}

	// /Cierra la base de datos local de Derby.
	public static void shutdown()
	{
		// getInstance creates the singleton if needed. Close errors are already swallowed inside
		// forceClose.
		try
		{
			forceClose(getInstance().objCon);
			getInstance().objCon = null;
		}
		catch (Throwable th)
		{
			SerClsDebug.aLog("Error shutting down Local Database:"
					+ th.getMessage());
		}
	}

	/**
	 * Ignores null and any close error, so it can run in finally blocks without replacing the
	 * original exception.
	 */
	public static void forceClose(java.sql.Statement stmt)
	{
		if (stmt != null)
		{
			try
			{
				stmt.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Same contract for a ResultSet: null and close errors are ignored.
	 */
	public static void forceClose(java.sql.ResultSet rs)
	{
		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Closes a ResultSet from getQuery and the Statement that getQuery leaves open for it, with the
	 * same contract: null and close errors are ignored.
	 */
	public static void closeQuery(java.sql.ResultSet rs)
	{
		if (rs != null)
		{
			java.sql.Statement stmt = null;
			try
			{
				stmt = rs.getStatement();
			}
			catch (Exception e)
			{
			}
			forceClose(rs);
			forceClose(stmt);
		}
	}

	/**
	 * Private, so the shared connection is closed only through shutdown.
	 */
	private static void forceClose(java.sql.Connection con)
	{
		try
		{
			if (con != null)
				con.close();
		}

		catch (Exception e)
		{
		}
	}

	/**
	 * Ejecuta una setencia SQL de tipo UPDATE, INSERT, ALTER o CREATE sobre la base de datos local. El metodo
	 * ejecutara la sentencia sobre la conexion local de la base de datos.
	 * 
	 * @param strUpdate
	 *            : String con la sentencia SQL que debe ejecutarse.
	 * 
	 * @return int : Si se ejecuta con exito, se devuelve el numero de registros que han sido afectados, en caso
	 *         contrario devuelve -1
	 */
	public int executeUpdate(String strUpdate)
	{
		return executeUpdate(strUpdate, getConnection());
	}

	/**
	 * Ejecuta una setencia SQL de tipo UPDATE, INSERT, ALTER o CREATE sobre la base de datos local. El metodo
	 * ejecutara la sentencia sobre la conexion que se pasa como parametro, esto es, esta sobre la base de datos local,
	 * no sobre la remota
	 * 
	 * @param strUpdate
	 *            : String con la sentencia SQL que debe ejecutarse.
	 * 
	 * @param con
	 *            : Conexion sobre la que debe ejecutar la setencia SQL
	 * @return int : Si se ejecuta con exito, se devuelve el numero de registros que han sido afectados, en caso
	 *         contrario devuelve -1
	 */
	public int executeUpdate(String strUpdate, Connection con)
	{

		// A null writer sends errors to standard error.
		return executeUpdate(strUpdate, null, con);

	}

	/**
	 * Ejecuta una setencia SQL de tipo UPDATE, INSERT, ALTER o CREATE sobre la base de datos local. El metodo
	 * ejecutara la sentencia sobre la conexion local de la base de datos. Los errores que se produzcan al ejecutar
	 * el UPDATE se devuelven en el StringWriter
	 * 
	 * @see LocalDatabaseControl#executeUpdate
	 * 
	 * @param strUpdate
	 *            : String con la sentencia SQL que debe ejecutarse.
	 * 
	 * @param out
	 *            : StringWriter en el que deben devolverse los mensajes de error que se produzcan al ejecutar
	 *            strUpdate.
	 * 
	 * @return int : Si se ejecuta con exito, se devuelve el numero de registros que han sido afectados, en caso
	 *         contrario devuelve -1
	 */
	public int executeUpdate(String strUpdate, java.io.StringWriter out)
	{

		Connection con = null;

		// A null connection makes the full overload fall back to the shared local connection.
		return executeUpdate(strUpdate, out, con);
	}

	/**
	 * Ejecuta una setencia SQL de tipo UPDATE, INSERT, ALTER o CREATE sobre la base de datos local. El metodo
	 * ejecutara la sentencia sobre la conexion que se pasa como parametro, esto es, esta sobre la base de datos local,
	 * no sobre la remota. Los errores que se produzcan al ejecutar el UPDATE se devuelven en el StringWriter
	 * 
	 * @see LocalDatabaseControl#executeUpdate
	 * 
	 * @param strUpdate
	 *            : String con la sentencia SQL que debe ejecutarse.
	 * 
	 * @param out
	 *            : StringWriter en el que deben devolverse los mensajes de error que se produzcan al ejecutar
	 *            strUpdate.
	 * 
	 * @param con
	 *            : Conexion sobre la que debe ejecutar la setencia SQL
	 * 
	 * @return int : Si se ejecuta con exito, se devuelve el numero de registros que han sido afectados, en caso
	 *         contrario devuelve -1
	 */
	public int executeUpdate(String strUpdate, java.io.StringWriter out,
			Connection con)
	{

		// Stays -1 when no connection is available or the statement fails. Otherwise it holds the
		// JDBC update count, which is 0 for DDL such as CREATE TABLE.
		int intRetorno = -1;
		Statement stmt = null;
		try
		{
			if (con == null)
			{
				con = getConnection();
			}
			// If getConnection also returned null, nothing runs and -1 is returned without writing
			// to out.
			if (con != null)
			{
				stmt = con.createStatement();

				SerClsDebug.aLog("LocalDatabaseUpdate:" + strUpdate);
				intRetorno = stmt.executeUpdate(strUpdate);

			}
		}
		catch (Exception e)
		{
			// Errors are never rethrown. They go to the caller's writer, prefixed with the failing
			// SQL, or to standard error when out is null.
			if (out == null)
			{
				e.printStackTrace();
			}
			else
			{
				PrintWriter pw = new PrintWriter(out);
				pw.println("Error al ejecutar: " + strUpdate);
				e.printStackTrace(pw);
			}

		}
		finally
		{
			// Only the statement is closed; the connection is left open because it is shared.
			forceClose(stmt);
		}
		return intRetorno;

	}

	/**
	 * Ejecuta un procedimiento almacenado existente en la base de datos local. El metodo ejecutara el procedimiento
	 * almacenado sobre la conexion local de la base de datos.
	 * 
	 * @param strCall
	 *            : Llamada al procediemiento almacenado
	 * 
	 * @return boolean : true si se ha ejecutado correctamente
	 */
	public boolean executeProcedure(String strCall)
	{
		return executeProcedure(strCall, null);
	}

	/**
	 * Ejecuta un procedimiento almacenado existente en la base de datos local. El metodo ejecutara el procedimiento
	 * almacenado que se pasa como parametro. Los errores que se produzcan al ejecutar el procedimiento almacenado se
	 * devuelven en el StringWriter
	 * 
	 * @see LocalDatabaseControl#executeUpdate
	 * 
	 * @param strCall
	 *            : String con la llamada al procedimiento almacenado que debe ejecutarse.
	 * 
	 * @param out
	 *            : StringWriter en el que deben devolverse los mensajes de error que se produzcan al ejecutar
	 *            strCall.
	 * 
	 * @return boolean: si se ejecuta con exito, se devuelve true, e false cc
	 */
	public boolean executeProcedure(String strCall, java.io.StringWriter out)
	{

		boolean blnRetorno = false;
		CallableStatement cs = null;
		ResultSet rs = null;
		// Always uses the shared connection. If it is null, prepareCall throws and the failure is
		// reported like any other error.
		Connection con = getConnection();

		try
		{

			cs = con.prepareCall(strCall);
			cs.execute();
			// The second close in finally is harmless, since closing an already closed JDBC
			// statement has no effect.
			cs.close();

			// true only means execution raised no exception; results returned by the procedure are
			// not read.
			blnRetorno = true;
		}
		catch (Exception e)
		{
			if (out == null)
			{
				e.printStackTrace();
			}
			else
			{
				PrintWriter pw = new PrintWriter(out);
				pw.println("Error al ejecutar: " + strCall);
				e.printStackTrace(pw);
			}

		}
		finally
		{

			forceClose(rs);
			forceClose(cs);
		}
		return blnRetorno;
	}

	/**
	 * Returns an open ResultSet, or null on any error. The Statement is not closed here because
	 * closing it would also close the returned ResultSet.
	 */
	public ResultSet getQuery(String strQuery)
	{
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			SerClsDebug.aLog("LocalDatabaseQuery:" + strQuery);
			Connection con = this.getConnection();
			stmt = con.createStatement();
			rs = stmt.executeQuery(strQuery);
		}
		catch (Exception e)
		{
			SerClsDebug.aLog(e);
		}
		return rs;
	}

	/**
	 * Devuelve un String[] con los nombres de los campos de la tabla o query que se pasa como parametro. Si se pasa el
	 * nombre de una tabla, el metodo devuelve un String[] con todos los campos que forman esa tabla.
	 * 
	 * @param strTablename
	 *            : Tabla o query del que se quere recuperar la lista de campos. Si strTablename es una setncia SQL debe
	 *            empezar por SELECT
	 * 
	 * @param con
	 *            : Conexion sobre la que debe ejecutar la setencia SQL
	 * 
	 * @return String[] : String con la lista de campos que forman la tabla o query. Si el metodo falla devuelve null
	 * 
	 */
	public String[] getFieldsOfTable(String strTablename, Connection con)
	{
		String[] arrFields = null;

		Statement stmt = null;
		ResultSet rs = null;
		// A null strTablename throws NullPointerException, because the prefix test runs before the
		// try.
		String strQuery = null;

		// Si strTablename empieza por SELECT se entiende que debe crearse un
		// Resultset de esa SELECT y pedir el nombre de las columnas al
		// Resultset que nos devuelve.
		// Si lo que nos pasan es el nombre de una tabla, hacemos una consulta
		// sobre esa tabla y pedimos el nombre de las columnas al Resultset
		if (strTablename.toUpperCase().startsWith("SELECT "))
		{
			// The test is case-insensitive and needs the trailing space, so "select a from t" is
			// run as given.
			strQuery = strTablename;
			SerClsDebug.aLog("LocaDatabaseQuery:" + strQuery);
		}

		else
		{
			// Example: "PROFESIONAL_SANITARIO" becomes "SELECT * FROM PROFESIONAL_SANITARIO WHERE
			// 1<>0". Only the column metadata is read, never the rows.
			strQuery = "SELECT * FROM " + strTablename + " WHERE 1<>0";

		}
		try
		{
			if (con == null)
			{
				con = this.getConnection();
			}
			stmt = con.createStatement();
			rs = stmt.executeQuery(strQuery);
			arrFields = this.getColumnNames(rs);
		}
		catch (Exception e)
		{
			SerClsDebug.aLog(e);
		}
		finally
		{

			// The ResultSet is closed before its statement.
			forceClose(rs);
			forceClose(stmt);
		}

		return arrFields;
	}

	/**
	 * JDBC columns are 1-based and the array is 0-based, so column 1 goes to index 0. Returns null
	 * if the metadata cannot be read. If one name fails, the loop stops and the remaining entries
	 * stay null.
	 */
	public String[] getColumnNames(ResultSet rs)
	{
		String[] arrNombresColumnas = null;
		try
		{
			ResultSetMetaData rsmd = rs.getMetaData();
			int nColumns = rsmd.getColumnCount();

			System.out.println("Hay " + nColumns + " columnas");
			arrNombresColumnas = new String[nColumns];
			{
				try
				{
					for (int column = 1; column < nColumns + 1; column++)
					{
						rsmd.getColumnType(column);
						// Meto el nombre de la columna en el array de
						// resultados
						arrNombresColumnas[column - 1] = rsmd.getColumnName(column);
						System.out.println("Columna[" + column + "]="
								+ arrNombresColumnas[column - 1]);
					}
				}
				catch (Exception e)
				{
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return arrNombresColumnas;
	}

	/**
	 * On error, the exception text is appended after whatever was already collected, so a partial
	 * text is returned rather than null.
	 */
	public String getMetaData(Connection con)
	{
		StringBuffer buff = new StringBuffer();
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			buff.append("<ProductName>"
					+ con.getMetaData().getDatabaseProductName()
					+ "</ProductName>");
			buff.append("<getMaxColumnsInSelect>"
					+ con.getMetaData().getMaxColumnsInSelect()
					+ "</getMaxColumnsInSelect>");
			buff.append("<getMaxConnections>"
					+ con.getMetaData().getMaxConnections()
					+ "</getMaxConnections>");

			buff.append("<getURL>" + con.getMetaData().getURL() + "</getURL>");

			stmt = con.createStatement();
			rs = stmt.executeQuery(
					"select TNAME from \"DB2eSYSTABLES\"");
			while (rs.next())
			{
				buff.append("\n<TableName>" + rs.getString("TNAME")
						+ "</TableName>");
			}
		}
		catch (Exception e)
		{
			buff.append(e.toString());
		}
		finally
		{
			forceClose(rs);
			forceClose(stmt);
		}
		return buff.toString();
	}

}
