package com.ixsano.generador;

import com.ixsano.generador.oracle.ObtenerTablasBDOracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Clase que se encarga de obtener la estructura y dtos de la base de datos.
 * Retorna un Vector de tablas en forma de objetos Tabla
 */
public class ObtenerTablasBD
{
    /**
     * Salidas soportadas
     */
    public static final int JAVA = 0;
    /**
     * DATOS_XML is the only output that yields Registro objects with row values. Every other value
     * yields Tabla structures.
     */
    public static final int XML = 1;
    public static final int DATOS_XML = 2;
    public static final int DOC = 3;
    public static final int SQL = 4;
    public static final int HTML = 5;

	/**
	 * Tipo de salida
	 */
	private int tipo;

	/**
	 * Elemento de la Base de Datos a analizar
	 */
    private Element elementoBD = null;

    public ObtenerTablasBD(Element newElementoBD)
    {
		this.elementoBD = newElementoBD;
		this.tipo = JAVA; // por defecto
    }

    public ObtenerTablasBD(Element newElementoBD, int tip)
    {
		this.elementoBD = newElementoBD;
		this.tipo = tip;
    }

	/**
	 * Leaves elementoBD null and tipo at JAVA. getTablas() then fails inside its try block and
	 * returns an empty Vector.
	 */
	public ObtenerTablasBD()
	{
	}

	/**
	 * Realiza la conexion con la Base de Datos y retorna las tablas en un Vector (conexion creada)
	 */
	public Vector getTablas()
	{
		Vector vectorTablas = new Vector();
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rsPKeys = null;
		ResultSetMetaData rsMetaData = null;
		try
		{
			// The element must carry the driver, user, password and url attributes.
			String driver = elementoBD.getAttribute("driver");
			String user = elementoBD.getAttribute("user");
			String password = elementoBD.getAttribute("password");
			String url = elementoBD.getAttribute("url");

			Class.forName(driver);
			conn = DriverManager.getConnection(url, user, password);

			String [] nombresTabla = null;
			NodeList elementosTabla = elementoBD.getElementsByTagName("TABLA");
			ObtenerTablasBDOracle tablasOracle = new ObtenerTablasBDOracle(conn);
			// With no TABLA children, every table in the connected user's TAB view is read.
			// Otherwise only the named tables are read, in document order.
			if (elementosTabla.getLength() == 0)
			{
				nombresTabla = tablasOracle.getNombresAllTablasBD();
			}
			else
			{
				nombresTabla = getNombresTablasXML(elementosTabla);
			}
			vectorTablas = tablasOracle.getTablasBD(nombresTabla, tipo);

		}
		catch(Exception e)
		{
			// Any failure returns the empty Vector created above.
			System.err.println(e);
			vectorTablas.trimToSize();
		}
		finally
		{
			if (conn != null)
			{
				try
				{
					conn.close();
				}
				catch(Exception e)
				{
					System.err.println(e);
				}
			}
		}
		return vectorTablas;
	}


	/**
	 * Retorna las tablas de la Base de Datos en un Vector (conexion recibida)
	 */
	public Vector getTablas(Connection conexion)
	{
		// Uses the given connection as it is and always reads every table. The TABLA list in
		// elementoBD is not consulted.
		Vector vectorTablas = new Vector();
		Connection conn = null;
		ResultSet rs = null;
		ResultSet rsPKeys = null;
		ResultSetMetaData rsMetaData = null;
		try
		{
			String [] nombresTabla = null;
			ObtenerTablasBDOracle tablasOracle = new ObtenerTablasBDOracle(conexion);
			nombresTabla = tablasOracle.getNombresAllTablasBD();
			vectorTablas = tablasOracle.getTablasBD(nombresTabla, tipo);

		}
		catch(Exception e)
		{
			System.err.println(e);
			vectorTablas.trimToSize();
		}
		return vectorTablas;
	}

    /**
     * Collects the name attribute of each TABLA element, keeping document order.
     */
    private String[] getNombresTablasXML(NodeList elementosTabla)
    {
		String [] resultado = null;

		Vector vectorNombres = new Vector();

		for (int k=0; k<elementosTabla.getLength(); k++)
		{
			Node nodo = elementosTabla.item(k);
			vectorNombres.addElement(((Element)nodo).getAttribute("name"));
		}

		vectorNombres.trimToSize();
		resultado = new String[vectorNombres.size()];
		vectorNombres.copyInto(resultado);

		return resultado;
    }
}
