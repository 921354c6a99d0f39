// Stands in for the outside chipcard card-authorisation web service (SOAP 1.1, one operation
// requestService(xsd:string) in namespace http://ws.tpvvs.sermepa.es), which cannot be had here.
// A JDK HttpServer on 127.0.0.1 (any path, e.g. /tpvvs/services/SerClsChipCardWSPuntoEntrada)
// that reads the request message and computes the reply from it:
//  - Autenticacion/LP login and pass must be in its list of users, else Error 05;
//  - AutReq: one Aut with all the requested acts, DENEGADA when the card number is missing or ends
//    in an odd digit, or when an act code ends in 9; otherwise AUTORIZADA. The AutID timestamp is
//    unique per terminal. A request marked repeticion="true" gets the terminal's last reply again;
//  - AnulReq: ANULADA for an AutID it authorised (and not yet cancelled), else Error 10.
// Start: mvn exec:java -Dexec.mainClass=es.chipcard.servidor.ServidorChipcard [-Dexec.args="port login:password ..."]
// (defaults: port 15643, user usuario1 / clave1).
package es.chipcard.servidor;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ServidorChipcard {

	public static final int PUERTO_POR_DEFECTO = 15643;

	private final HttpServer server;
	private final Map<String, String> usuarios;
	/** AutID (term|timestamp) -> {TipAut, Comp, card number (null once cancelled)} of what was authorised. */
	private final Map<String, String[]> autorizaciones = new HashMap<>();
	private final Map<String, Long> ultimoTimestamp = new HashMap<>();
	private final Map<String, String> ultimaRespuesta = new HashMap<>();
	private int numRef = 100000;

	public ServidorChipcard(int puerto, Map<String, String> usuarios) throws Exception {
		this.usuarios = usuarios;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
		server.createContext("/", this::atiende);
		server.start();
	}

	public int getPuerto() {
		return server.getAddress().getPort();
	}

	public void para() {
		server.stop(0);
	}

	private void atiende(HttpExchange ex) throws java.io.IOException {
		String respuesta;
		try (InputStream in = ex.getRequestBody()) {
			Document soap = parsea(new String(in.readAllBytes(), StandardCharsets.UTF_8), true);
			// The text of the first child of the operation element is the request message.
			Element body = primerHijo(soap.getDocumentElement(), "Body");
			Element operacion = primerHijo(body, null);
			respuesta = responde(primerHijo(operacion, null).getTextContent());
		} catch (Exception e) {
			respuesta = error("01", "Mensaje no v\u00e1lido: " + e.getMessage());
		}
		String sobre = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+ "<soapenv:Body><ns1:requestServiceResponse soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:ns1=\"http://ws.tpvvs.sermepa.es\">"
				+ "<requestServiceReturn xsi:type=\"xsd:string\">" + escapa(respuesta) + "</requestServiceReturn>"
				+ "</ns1:requestServiceResponse></soapenv:Body></soapenv:Envelope>";
		byte[] b = sobre.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/** The reply message (no XML declaration, no whitespace) to a request message. */
	synchronized String responde(String sPeticion) throws Exception {
		Element msg = parsea(sPeticion, false).getDocumentElement();
		Element ccreq = primerHijo(msg, "CCReq");
		if (ccreq == null)
			return error("01", "Mensaje no v\u00e1lido");
		String sLogin = valor(ccreq, "Autenticacion/LP/login");
		String sPass = valor(ccreq, "Autenticacion/LP/pass");
		if (sLogin == null || !usuarios.containsKey(sLogin) || !usuarios.get(sLogin).equals(sPass))
			return error("05", "Usuario o contrase\u00f1a incorrectos");
		Element autReq = primerHijo(ccreq, "AutReq");
		if (autReq != null) {
			String sTerm = valor(autReq, "term");
			if ("true".equals(msg.getAttribute("repeticion")) && ultimaRespuesta.containsKey(sTerm))
				return ultimaRespuesta.get(sTerm);
			String sRespuesta = autoriza(autReq, valor(ccreq, "DatosCliente"));
			ultimaRespuesta.put(sTerm, sRespuesta);
			return sRespuesta;
		}
		Element anulReq = primerHijo(ccreq, "AnulReq");
		if (anulReq != null)
			return anula(valor(anulReq, "AutID/term"), valor(anulReq, "AutID/timestamp"));
		return error("01", "Mensaje no v\u00e1lido");
	}

	private String autoriza(Element autReq, String sDatosCliente) {
		String sTipAut = valor(autReq, "TipAut");
		String sTerm = valor(autReq, "term");
		String sComp = valor(autReq, "Comp");
		Element tarjeta = primerHijo(primerHijo(autReq, "Paciente"), "Tarjeta");
		String sNum = valor(tarjeta, "num");
		String sFBajaPista = null;
		String sPista = valor(autReq, "Paciente/pista2");
		if (sPista != null) {
			// Track 2: [;]PAN=YYMM..., sent as hex of its bytes.
			String s = new String(hexABytes(sPista), StandardCharsets.ISO_8859_1);
			if (s.startsWith(";"))
				s = s.substring(1);
			int nIgual = s.indexOf('=');
			sNum = nIgual >= 0 ? s.substring(0, nIgual) : s.replaceAll("\\?.*", "");
			if (nIgual >= 0 && s.length() >= nIgual + 5)
				sFBajaPista = s.substring(nIgual + 1, nIgual + 5);
		}
		if (sNum == null)
			sNum = "";
		NodeList actos = autReq.getElementsByTagName("acto");
		StringBuilder sbActos = new StringBuilder();
		boolean blnActoExcluido = false;
		for (int i = 0; i < actos.getLength(); i++) {
			String sActo = actos.item(i).getTextContent().trim();
			blnActoExcluido |= sActo.endsWith("9");
			sbActos.append(el("acto", sActo));
		}
		String sDesc;
		if (sNum.length() == 0)
			sDesc = "01 - Tarjeta no informada";
		else if ((sNum.charAt(sNum.length() - 1) - '0') % 2 != 0)
			sDesc = "02 - Tarjeta sin cobertura";
		else if (blnActoExcluido)
			sDesc = "03 - Acto no cubierto por la p\u00f3liza";
		else
			sDesc = null;
		boolean blnAutorizada = sDesc == null;
		String sEstado = blnAutorizada ? "AUTORIZADA" : "DENEGADA";

		// Unique timestamp per terminal (to the millisecond).
		long lAhora = Math.max(System.currentTimeMillis(), ultimoTimestamp.getOrDefault(sTerm, 0L) + 1);
		ultimoTimestamp.put(sTerm, lAhora);
		Date dAhora = new Date(lAhora);
		String sTimestamp = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(dAhora);
		String sNumRef = String.valueOf(++numRef);
		if (blnAutorizada)
			autorizaciones.put(sTerm + "|" + sTimestamp, new String[] { sTipAut, sComp, sNum });

		String sFBaja = valor(tarjeta, "fbaja");
		return "<Msg version=\"1.0\"><CCRes><AutRes>" + el("TipAut", sTipAut) + el("term", sTerm)
				+ "<Tarjeta>" + el("num", sNum) + el("ver", def(valor(tarjeta, "ver"), "01"))
				+ el("cob", def(valor(tarjeta, "cob"), "0001")) + el("falta", def(valor(tarjeta, "falta"), "0000"))
				+ el("fbaja", def(sFBaja, def(sFBajaPista, "0000"))) + "</Tarjeta>"
				+ el("Comp", sComp) + el("Espec", valor(autReq, "Espec")) + el("Prof", valor(autReq, "Prof"))
				+ el("lactos", valor(autReq, "lactos"))
				+ "<Aut>" + el("response", sEstado) + el("desc", blnAutorizada ? "00 - Autorizada" : sDesc)
				+ "<AutID>" + el("term", sTerm) + el("timestamp", sTimestamp) + "</AutID>" + sbActos
				+ el("du", valor(autReq, "du")) + el("vol", valor(autReq, "vol"))
				+ el("fechahoraaut", new SimpleDateFormat("ddMMyyHHmmss").format(dAhora)) + el("numref", sNumRef)
				+ (blnAutorizada ? el("numFactura", "F" + sNumRef) + el("urlBoleta", "http://127.0.0.1:" + getPuerto() + "/boleta/" + sNumRef) : "")
				+ "</Aut></AutRes>" + el("DatosCliente", sDatosCliente) + "</CCRes></Msg>";
	}

	private String anula(String sTerm, String sTimestamp) {
		String[] aut = autorizaciones.get(sTerm + "|" + sTimestamp);
		if (aut == null || aut[2] == null)
			return error("10", "Autorizaci\u00f3n no encontrada o ya anulada");
		String sNum = aut[2];
		aut[2] = null;
		return "<Msg version=\"1.0\"><CCRes><AutRes>" + el("TipAut", aut[0]) + el("term", sTerm)
				+ "<Tarjeta>" + el("num", sNum) + "</Tarjeta>" + el("Comp", aut[1])
				+ "<Aut>" + el("response", "ANULADA") + el("desc", "Autorizaci\u00f3n anulada")
				+ "<AutID>" + el("term", sTerm) + el("timestamp", sTimestamp) + "</AutID>"
				+ "</Aut></AutRes></CCRes></Msg>";
	}

	private static String error(String sCodigo, String sDesc) {
		return "<Msg version=\"1.0\"><Error errcode=\"" + sCodigo + "\">" + escapa(sDesc) + "</Error></Msg>";
	}

	/** The element, or nothing when the value is null. */
	private static String el(String sNombre, String sValor) {
		return sValor == null ? "" : "<" + sNombre + ">" + escapa(sValor) + "</" + sNombre + ">";
	}

	private static String def(String s, String sDefecto) {
		return s != null ? s : sDefecto;
	}

	private static String escapa(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static byte[] hexABytes(String sHex) {
		byte[] b = new byte[sHex.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(sHex.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	private static Document parsea(String s, boolean blnNamespaces) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(blnNamespaces);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(s)));
	}

	/** First child element with that (local) name, or the first child element when null. */
	private static Element primerHijo(Element padre, String sNombre) {
		if (padre == null)
			return null;
		for (Node n = padre.getFirstChild(); n != null; n = n.getNextSibling()) {
			String sLocal = n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
			if (n.getNodeType() == Node.ELEMENT_NODE && (sNombre == null || sLocal.equals(sNombre)))
				return (Element) n;
		}
		return null;
	}

	private static String valor(Element padre, String sRuta) {
		Element e = padre;
		for (String s : sRuta.split("/"))
			e = primerHijo(e, s);
		return e == null ? null : e.getTextContent().trim();
	}

	public static void main(String[] args) throws Exception {
		int nPuerto = args.length > 0 ? Integer.parseInt(args[0]) : PUERTO_POR_DEFECTO;
		Map<String, String> usuarios = new LinkedHashMap<>();
		for (int i = 1; i < args.length; i++)
			usuarios.put(args[i].substring(0, args[i].indexOf(':')), args[i].substring(args[i].indexOf(':') + 1));
		if (usuarios.isEmpty())
			usuarios.put("usuario1", "clave1");
		ServidorChipcard s = new ServidorChipcard(nPuerto, usuarios);
		System.out.println("Servicio chipcard en http://127.0.0.1:" + s.getPuerto()
				+ "/tpvvs/services/SerClsChipCardWSPuntoEntrada, usuarios " + usuarios.keySet());
	}
}
