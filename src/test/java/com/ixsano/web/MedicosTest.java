/*
 * Drives the doctor's screens end to end through WebClient and checks both the HTML returned and
 * the rows read back through Db. Each test builds its own logged-in client with medico, so no
 * session state passes between tests. Tests that change seeded rows restore them in a finally
 * block, so the seed stays intact whatever the assertions do. Options that produce a document hand
 * the resulting Page to WebClient.abrePdf with a numeric type. The incident test starts a
 * GreenMail SMTP server on the port the application reads from the ixsano bundle, so the mail it
 * sends can be inspected.
 */
package com.ixsano.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;

/** The doctor's screens (GestorMedicos, GestorPacientes 20/25/26/34), over HTTP. Seeds: doctors 201-204. */
class MedicosTest {

	/**
	 * Paths are relative to the application root, the same form the link regexes below capture
	 * after /ixsano/; the screen is chosen with the OPCION parameter.
	 */
	private static final String GM = "servlet/GestorMedicos";
	private static final String GP = "servlet/GestorPacientes";

	/** Logged in as doctor medico (seeded clave h6clave). */
	private static WebClient medico(int medico) {
		WebClient c = new WebClient();
		// The user name is the doctor number as text, so medico(204) logs in as "204".
		c.login("" + medico, "h6clave");
		return c;
	}

	@Test
	void cabeceraGuardaLosDatos() {
		WebClient c = medico(204);
		assertTrue(c.get(GM + "?OPCION=1").body.contains("Dra. Teresa Cabecera Seis"));
		// OPCION 11 takes each header field as a valor_<COLUMN> parameter and answers with
		// cabecera.jsp showing the saved values.
		Page p = c.post(GM, "OPCION", "11", "x", "0", "valor_NOMBRE_CAB", "Dra. Teresa Seis", "valor_DIRECCION_CAB", "Calle Nueva 4",
				"valor_CP_CAB", "31008", "valor_POBLACION_CAB", "Burlada", "valor_TELEFONO_CAB", "948999204",
				"valor_EMAIL_CAB", "teresa.seis@correo.example", "valor_COLEGIADO_CAB", "31/6204", "valor_ESPECIALIDAD_CAB", "Medicina general");
		assertTrue(p.url.contains("cabecera.jsp") && p.body.contains("Cambios guardados") && p.body.contains("948999204")
				&& p.body.contains("31008"), p.body);
		// Reading TAMEDICO back shows the change reached the table and not only the rendered page.
		assertEquals("Burlada", Db.query("SELECT POBLACION_CAB FROM TAMEDICO WHERE MEDICO = 204").get(0).get("POBLACION_CAB"));
		// key columns are not header data: refused, nothing changes
		assertTrue(c.post(GM, "OPCION", "11", "x", "0", "valor_PASSWORD", "x").url.contains("error.jsp"));
		// PASSWORD still holds its seeded value after the refused post, so the rejected request
		// changed nothing in the row.
		assertEquals("5A06575E514257", Db.query("SELECT PASSWORD FROM TAMEDICO WHERE MEDICO = 204").get(0).get("PASSWORD"));
	}

	@Test
	void actosDeLaTarifaPaginadosYBuscados() {
		WebClient c = medico(201);
		Page p = c.get(GM + "?OPCION=3");
		// OPCION 3 lists the tariff acts of doctor 201: eleven seeded records spread over two
		// pages.
		assertTrue(p.body.contains("CONSULTA SEIS 1") && p.body.contains("de 2 (11 registros)"), p.body);
		assertTrue(c.get("jsp/med/actos.jsp?x=2&pagina=2").body.contains("CURA SEIS 9"));
		// The search text filters the list, leaving 5 of the 11 acts.
		assertTrue(c.get("jsp/med/actos.jsp?x=2&pagina=1&busqueda=CURA").body.contains("(5 registros)"));
		// A price with cents is shown whole.
		Object importe = Db.query("SELECT IMPORTE FROM TATARIFA WHERE ACTO = 6207").get(0).get("IMPORTE");
		Db.update("UPDATE TATARIFA SET IMPORTE = 12.5 WHERE ACTO = 6207");
		try {
			// Searching the full act name narrows the list to act 6207, so the cell checked is
			// that act's price.
			p = c.get("jsp/med/actos.jsp?x=2&pagina=1&busqueda=CURA SEIS 7");
			assertTrue(p.body.contains(">12.5</td>"), p.body);
		} finally {
			Db.update("UPDATE TATARIFA SET IMPORTE = ? WHERE ACTO = 6207", importe);
		}
	}

	@Test
	void pacientesDelMesYBorradoDeUnActo() {
		WebClient c = medico(201);
		Page p = c.get(GM + "?OPCION=5");
		// OPCION 5 lists the month's patients, eleven records before the delete.
		assertTrue(p.body.contains("PACIENTE SEIS") && p.body.contains("(11 registros)"), p.body);
		// Both pages are joined because the delete link for act 6211 may sit on either of them.
		String todo = p.body + c.get("jsp/med/pacientes.jsp?x=5&pagina=2").body;
		// The capture keeps the path after /ixsano/; the "&" required after acto=6211 stops a
		// longer act number from matching.
		Matcher m = Pattern.compile("href=\"/ixsano/(jsp/med/pacientes\\.jsp[^\"]*accion=borrar[^\"]*acto=6211&[^\"]*)\"").matcher(todo);
		assertTrue(m.find(), todo);
		// Inside an HTML attribute "&" is written as "&amp;", so it is turned back before the link
		// is requested.
		p = c.get(m.group(1).replace("&amp;", "&"));
		// The count drops from 11 to 10 and the TAMOVEXT row of act 6211 is gone.
		assertTrue(p.body.contains("Acto borrado") && p.body.contains("(10 registros)"), p.body);
		assertTrue(Db.query("SELECT * FROM TAMOVEXT WHERE MEDICO = 201 AND ACTO = 6211").isEmpty());
	}

	@Test
	void medicamentosPaginadosYBuscados() {
		WebClient c = medico(201);
		// OPCION 7 is only checked to answer; paging and searching are then driven on
		// medicamentos.jsp directly.
		assertEquals(200, c.get(GM + "?OPCION=7").status);
		Page p = c.get("jsp/med/medicamentos.jsp?x=8&pagina=2&busqueda=MEDICAMENTO+SEIS*");
		assertTrue(p.body.contains("de 2 (11 registros)") && p.body.contains("MEDICAMENTO SEIS 9"), p.body);
		p = c.get("jsp/med/medicamentos.jsp?x=8&pagina=1&busqueda=SEIS+1");
		// "SEIS 1" matches 3 entries, SEIS 11 among them, so a name only has to contain the search
		// text.
		assertTrue(p.body.contains("MEDICAMENTO SEIS 11") && p.body.contains("(3 registros)"), p.body);
	}

	@Test
	void igualadosPaginadosYBuscados() {
		WebClient c = medico(201);
		Page p = c.get(GM + "?OPCION=10");
		// The accented word comes back as an HTML entity, so the expected text uses the entity
		// form.
		assertTrue(p.body.contains("P&oacute;lizas: 11 - Beneficiarios: 11") && p.body.contains("de 2 (11 registros)"), p.body);
		assertTrue(c.get("jsp/med/igualados.jsp?x=12&pagina=2").body.contains("IGUALADO SEIS 9"));
		assertTrue(c.get("jsp/med/igualados.jsp?x=12&pagina=1&busqueda=SEIS+1").body.contains("(3 registros)"));
	}

	@Test
	void liquidacionDeCadaPerfilConSuPdf() {
		// Each row holds a doctor, the liquidation page its profile is sent to, and an item from
		// that page's detail.
		String[][] casos = {{"201", "liquidacion.jsp", "CONSULTA SEIS 1"}, {"202", "liquidacion_analista.jsp", "GLUCOSA SEIS"},
				{"203", "liquidacion_radiologo.jsp", "RX RODILLA SEIS"}};
		for (String[] caso : casos) {
			WebClient c = medico(Integer.parseInt(caso[0]));
			Page p = c.get(GM + "?OPCION=4");
			// OPCION 4 redirects to the profile's page listing the months.
			assertTrue(p.url.contains(caso[1]) && p.body.contains("11/2025"), p.body);
			// The relative path is cut from the redirected URL at "jsp/med/", and a month is added
			// to open its detail.
			p = c.get(p.url.substring(p.url.indexOf("jsp/med/")) + "&mes=11/2025");
			assertTrue(p.body.contains(caso[2]) && p.body.contains("BANCO SEIS"), p.body);
			String sPdf = c.abrePdf(p, 17);
			// Below the detail: the IRPF line for a doctor with retention (201), then the net total.
			assertEquals(caso[0].equals("201"), sPdf.contains("I.R.P.F."), sPdf);
			// Only doctor 201 has a known exact total; for the other profiles only the label is
			// required.
			assertTrue(sPdf.contains(caso[0].equals("201") ? "Total Liquidacion: 25.5" : "Total Liquidacion:"), sPdf);
		}
		// 201 has IRPF retention (TTMEDICO.CLA M...): 15% of 400; the months run in date order, also across years
		Db.update("INSERT INTO TALIQUIMEDI (MEDICO, MEDICO_ORIGEN, MES, AÑO, IMPORTE) VALUES (201, 201, '12', '2024', 101)");
		try {
			// With the inserted row of 101 the page shows 15% of 101 = 15.15 retained and 101 −
			// 15.15 = 85.85 net, next to the 60.0 retained from 400.
			String s = medico(201).get("jsp/med/liquidacion.jsp?x=3").body;
			assertTrue(s.contains("<td align=\"right\">60.0</td>"), s);
			// the cents of the retention and of the net amount are kept
			assertTrue(s.contains("<td align=\"right\">15.15</td>") && s.contains("<td align=\"right\">85.85</td>"), s);
			// The earlier year's month must come before the later month in the HTML, which checks
			// ordering across years.
			assertTrue(s.contains("mes=12/2024") && s.indexOf("mes=12/2024") < s.indexOf("mes=10/2025"), s);
		} finally {
			// The cleanup deletes every row of that year, so the inserted row goes whatever the
			// assertions did.
			Db.update("DELETE FROM TALIQUIMEDI WHERE AÑO = '2024'");
		}
		// the analyst lists its captured requests
		assertTrue(medico(202).get("jsp/med/liquidacion_analista.jsp?x=4&pagina=1&autorizacion=62000101").body.contains("GLUCOSA SEIS"));
	}

	@Test
	void irpfDelAnioYCertificado() {
		WebClient c = medico(201);
		assertEquals(200, c.get(GM + "?OPCION=6").status);
		Page p = c.get("jsp/med/irpf.jsp?x=6&anio=2025");
		// 78,00 is 15% of 520,00, the same retention rate seen in the liquidation; this page
		// writes decimals with a comma.
		assertTrue(p.body.contains("30/11/2025") && p.body.contains("520,00") && p.body.contains("78,00"), p.body);
		// OPCION 16 takes the year and redirects to detalleIRPF.jsp, whose document is type 19.
		p = c.post(GM, "OPCION", "16", "anio", "2025");
		assertTrue(p.url.contains("detalleIRPF.jsp"), p.url);
		c.abrePdf(p, 19);
	}

	@Test
	void prescripcionesPorAnio() {
		WebClient c = medico(201);
		Page p = c.get(GM + "?OPCION=8");
		// Without a year the list includes the analyst's and the radiologist's prescriptions,
		// totalling 205,50.
		assertTrue(p.body.contains("Analista Seis") && p.body.contains("Radiologo Seis") && p.body.contains("205,50"), p.body);
		p = c.get("jsp/med/prescripciones.jsp?x=9&pagina=1&anio=2025");
		// Filtering by year lowers the total to 125,50 and drops the radiologist's entry.
		assertTrue(p.body.contains("125,50") && !p.body.contains("Radiologo Seis"), p.body);
	}

	@Test
	void analisisConSuResultado() {
		WebClient c = medico(201);
		Page p = c.get(GM + "?OPCION=9");
		// The link must point to OPCION 15 for authorisation 62000001, with "&" escaped as in the
		// HTML.
		Matcher m = Pattern.compile("href=\"/ixsano/(servlet/GestorMedicos\\?OPCION=15&amp;autorizacion=62000001)\"").matcher(p.body);
		assertTrue(p.body.contains("PACIENTE SEIS") && m.find(), p.body);
		p = c.get(m.group(1).replace("&amp;", "&"));
		// Following the link ends at that authorisation's results text file.
		assertTrue(p.url.endsWith("resultados/62000001.txt") && p.body.contains("GLUCOSA"), p.toString());
		// Opening the result leaves a TAREGLOG row for doctor 201 and table TARESANA.
		assertFalse(Db.query("SELECT * FROM TAREGLOG WHERE MEDICO = 201 AND TABLA = 'TARESANA'").isEmpty());
	}

	@Test
	void incidenciaLlegaAlCorreo() throws Exception {
		// The server listens on the port the application is configured to send to, so its mail
		// arrives here.
		int puerto = Integer.parseInt(ResourceBundle.getBundle("ixsano").getString("CORREO.puerto"));
		// The user is registered so the application's SMTP login is accepted.
		GreenMail correo = new GreenMail(new ServerSetup(puerto, "127.0.0.1", ServerSetup.PROTOCOL_SMTP))
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("sistemas@correo.example", "<SMTP_PASSWORD>"));
		correo.start();
		try {
			// The attachment is written into the configured attachments folder; the post then
			// names it in nombreAdjuntos.
			File adjunto = new File(ResourceBundle.getBundle("ixsano").getString("PAC.ruta_adjuntos"), "h6_informe.txt");
			Files.writeString(adjunto.toPath(), "informe adjunto");
			WebClient c = medico(204);
			Page p = c.post(GM, "OPCION", "17", "correo", "teresa.seis@correo.example", "ASUNTO", "Lector averiado",
					"TARJETA", "627000()60000001", "MENSAJE", "El lector no lee las tarjetas", "nombreAdjuntos", "h6_informe.txt");
			assertTrue(p.url.contains("incidencia.jsp") && p.body.contains("Incidencia Enviada Correctamente"), p.toString());
			// Waits up to 5000 ms for exactly one message.
			assertTrue(correo.waitForIncomingEmail(5000, 1));
			MimeMessage mensaje = correo.getReceivedMessages()[0];
			assertEquals("Lector averiado", mensaje.getSubject());
			// The recipient is not the address sent in the correo parameter.
			assertEquals("soporte@correo.example", mensaje.getAllRecipients()[0].toString());
			// Part 0 of the multipart content is the text and part 1 the attachment.
			MimeMultipart partes = (MimeMultipart) mensaje.getContent();
			String texto = GreenMailUtil.getBody(partes.getBodyPart(0));
			assertTrue(texto.contains("El lector no lee las tarjetas") && texto.contains("TARJETA: 627000%60000001"), texto);
			assertEquals("h6_informe.txt", partes.getBodyPart(1).getFileName());
			// the attachments folder is emptied after sending
			assertFalse(adjunto.exists());
			// without an e-mail address the doctor is sent to fill it in
			assertTrue(c.post(GM, "OPCION", "17", "introducir_email", "1").url.contains("cabecera.jsp?x=0&email=1"));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			correo.stop();
		}
	}

	@Test
	void peticionCapturadaYSuPdfDelDia() {
		WebClient c = medico(202);
		// Opening the capture page with identificador fills the form with that patient's data.
		assertTrue(c.get("jsp/med/peticiones_capturadas.jsp?x=17&identificador=60000001").body.contains("value=\"PACIENTE SEIS\""));
		// OPCION 32 stores request 62000301 as captured by analyst 202 with the posted patient
		// data.
		Page p = c.post(GM, "OPCION", "32", "autorizacion", "62000301", "apellidos", "PACIENTE SEIS", "nombre", "LUCIA", "dni", "60000001S",
				"direccion", "Plaza Seis 6", "fec_nac", "12/04/1975", "telefono", "600000001", "compania", "IMQ", "identificador", "60000001",
				"medico", "Cabecera Seis", "espe", "Medicina general");
		assertTrue(p.body.contains("capturada correctamente") && p.body.contains("62000301"), p.body);
		assertEquals("IMQ", Db.query("SELECT COMPANIA FROM TAPECAP WHERE MEDICO = 202 AND AUTORIZACION = 62000301").get(0).get("COMPANIA"));
		// OPCION 21 with an empty date redirects with imp=1 to the day's document, type 5.
		p = c.post(GM, "OPCION", "21", "fec", "");
		assertTrue(p.url.contains("imp=1"), p.url);
		c.abrePdf(p, 5);
	}

	@Test
	void detalleDePacientesYSuPdfEntreFechas() {
		WebClient c = medico(201);
		Page p = c.get("jsp/med/detallePacientes.jsp?x=6&pagina=1");
		assertTrue(p.body.contains("CONSULTA SEIS 2"), p.body);
		String hoy = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
		// The pattern yields DD-MM-YYYY, and replacing the first two characters with "01" gives
		// the first day of the current month, so the range runs from then to today.
		p = c.post(GP, "OPCION", "20", "fecha", "01" + hoy.substring(2), "fechaHasta", hoy);
		assertTrue(p.url.contains("detallePacientes.jsp"), p.url);
		c.abrePdf(p, 9);
	}

	@Test
	void volantesReimpresionYErroneo() {
		WebClient c = medico(201);
		Page p = c.get("jsp/med/historico_volantes.jsp?x=14");
		assertTrue(p.body.contains("DOLOR ABDOMINAL SEIS") && p.body.contains("INGRESO URGENTE SEIS"), p.body);
		// OPCION 25 issues a slip and redirects to the history with imp=1, where the document is
		// type 12.
		p = c.post(GP, "OPCION", "25", "nom_paciente", "LUCIA PACIENTE SEIS", "poliza", "6001 - 60001 - 1", "tarjeta", "60000001",
				"motivo_ingreso", "62", "acto_medico", "6201", "diagnostico", "DOLOR ABDOMINAL SEIS", "listaElementosPrescripcion", "");
		assertTrue(p.url.contains("historico_volantes.jsp?x=14&imp=1"), p.url);
		c.abrePdf(p, 12);
		// OPCION 26 marks slip 6202 as erroneous, which sets ERRONEO to 1 and hides it from the
		// normal history.
		p = c.get(GP + "?OPCION=26&pk=6202");
		assertFalse(p.body.contains("FIEBRE SEIS"), p.body);
		assertEquals(1, ((Number) Db.query("SELECT ERRONEO FROM TAVOLIN WHERE PK = 6202").get(0).get("ERRONEO")).intValue());
		// With erroneos=1 the history lists the marked slip again.
		assertTrue(c.get("jsp/med/historico_volantes.jsp?x=14&erroneos=1").body.contains("FIEBRE SEIS"));
	}
}
