/*
 * Tests prescribing by doctor 401 and the acceptance or billing of those prescriptions by
 * laboratory 402, radiology 403 and nurse 305. conPaciente logs a doctor in and swipes one fixed
 * card, so every client starts with the same patient in session. Request numbers come from a
 * counter per doctor in TAMEDICO.PARAM1: siguiente predicts the number of the next request, so it
 * must be called before the post that uses it. After each post the tests read the stored request
 * rows (TAPRESCA_IXSANO, TACONAUT, TAVOLIN) and, for acceptance, the billing and result tables.
 */
package com.ixsano.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Prescriptions, history, laboratory and radiology, admission slips (GestorPacientes), over HTTP. */
class PacientesPrescripcionTest {

	private static final String GP = "servlet/GestorPacientes";
	/**
	 * Separator of the posted lists; each list starts and ends with it.
	 */
	private static final String S = "\u00ac";

	/** Doctor medico (clave "clave"+medico) with the patient of card 80000001 set by a swipe of its track 2 (OPCION 9). */
	private static WebClient conPaciente(int medico) {
		WebClient c = new WebClient();
		c.login("" + medico, "clave" + medico);
		c.post(GP, "OPCION", "9", "TARJETA", ";627000000000000800000012=49121010000000?");
		return c;
	}

	private static long contador(int medico) {
		// Reading PARAM1 as Number works whatever numeric type the driver returns.
		return ((Number) Db.query("SELECT PARAM1 FROM TAMEDICO WHERE MEDICO = ?", medico).get(0).get("PARAM1")).longValue();
	}

	/** The authorisation the next request of doctor medico gets from its counter (TAMEDICO.PARAM1). */
	private static long siguiente(int medico) {
		// With PARAM1 = 41, doctor 401's next request is 401 × 100000 + 41 + 1 = 40100042.
		return medico * 100000L + contador(medico) + 1;
	}

	private static List<Map<String, Object>> peticion(long aut) {
		// Ordering by act and specialty keeps get(0) stable when a request has several rows.
		return Db.query("SELECT * FROM TAPRESCA_IXSANO WHERE AUTORIZACION = ? ORDER BY ACTO, ESPECIALIDAD", aut);
	}

	@Test
	void autorizacionConCentroYModificacion() {
		WebClient c = conPaciente(401);
		// OPCION 2 shows the act and the centre offered for the prescription.
		String pantalla = c.get(GP + "?OPCION=2").body;
		assertTrue(pantalla.contains("VALORACION QUIRURGICA OCHO") && pantalla.contains("POLICLINICA OCHO"), pantalla);
		long aut = siguiente(401);
		// An empty modifiAuto creates a new request; the centre is stored as text and the request
		// type is 5.
		Page p = c.post(GP, "OPCION", "15", "modifiAuto", "", "listaCodigoElementosPrescripcion", S + "8001" + S,
				"listaElementosPrescripcion", S + "VALORACION QUIRURGICA OCHO" + S, "informePrescripcion", "Dolor abdominal", "centroPrescripcion", "81");
		assertTrue(p.body.contains("POLICLINICA OCHO"), p.body);
		List<Map<String, Object>> filas = peticion(aut);
		assertEquals(1, filas.size());
		assertEquals("81", filas.get(0).get("CENTRO"));
		assertEquals(5, ((Number) filas.get(0).get("TIPO_PETICION")).intValue());
		// The prescription document is type 8.
		c.abrePdf(p, 8);

		// Passing the number in modifiAuto rewrites that request: there is still one row, now with
		// act 8002 instead of 8001.
		c.post(GP, "OPCION", "15", "modifiAuto", "" + aut, "listaCodigoElementosPrescripcion", S + "8002" + S,
				"listaElementosPrescripcion", S + "ECOGRAFIA ABDOMINAL OCHO" + S, "informePrescripcion", "Dolor abdominal", "centroPrescripcion", "81");
		filas = peticion(aut);
		assertEquals(1, filas.size());
		assertEquals(8002, ((Number) filas.get(0).get("ACTO")).intValue());
	}

	@Test
	void peticionesConNumeroDelContadorYSuPdf() {
		WebClient c = conPaciente(401);
		// OPCION, fields, PDF tipo, specialty stored, request type
		Object[][] casos = {
			{ "14", new String[] { "modifiAuto", "", "listaCodigoElementosPrescripcion", S + "8101" + S, "listaElementosPrescripcion", S + "HEMOGRAMA OCHO" + S, "justificacionPrescripcion", "" }, 4, 4, 1 },
			{ "33", new String[] { "modifiAuto", "", "listaCodigoElementosPrescripcion", S + "8301" + S, "listaElementosPrescripcion", S + "BIOPSIA DE PIEL" + S, "justificacionPrescripcion", "", "anato", "1" }, 6, 5, 2 },
			{ "12", new String[] { "listaCodigoElementosPrescripcion", S + "8201" + S, "listaElementosPrescripcion", S + "RX TORAX OCHO" + S }, 14, 17, 3 },
			{ "11", new String[] { "modifiAuto", "", "listaCodigoElementosPrescripcion", S + "10" + S + "31" + S, "listaElementosPrescripcion", S + "CARDIOLOGIA" + S + "GINECOLOGIA" + S }, 10, 10, 6 },
		};
		for (Object[] caso : casos) {
			long aut = siguiente(401);
			String[] campos = (String[]) caso[1];
			// OPCION and informePrescripcion take the first four slots, and the case fields are
			// copied in from index 4.
			String[] todo = new String[campos.length + 4];
			todo[0] = "OPCION"; todo[1] = (String) caso[0]; todo[2] = "informePrescripcion"; todo[3] = "Control";
			System.arraycopy(campos, 0, todo, 4, campos.length);
			Page p = c.post(GP, todo);
			List<Map<String, Object>> filas = peticion(aut);
			// OPCION 11 sends two specialties, 10 and 31, so it stores two rows; the ordering puts
			// specialty 10 first.
			assertEquals("11".equals(caso[0]) ? 2 : 1, filas.size(), "OPCION " + caso[0]);
			assertEquals(caso[3], ((Number) filas.get(0).get("ESPECIALIDAD")).intValue());
			assertEquals(caso[4], ((Number) filas.get(0).get("TIPO_PETICION")).intValue());
			c.abrePdf(p, (Integer) caso[2]);
			if ("11".equals(caso[0])) {
				// Reopening the specialties page with the request number shows both chosen
				// specialties checked.
				String reabierta = c.get("jsp/pac/especialidades.jsp?x=6&modifiAuto=" + aut).body;
				assertTrue(reabierta.contains("value=\"10\" checked") && reabierta.contains("value=\"31\" checked"), reabierta);
			}
		}

		long aut = siguiente(401);
		// OPCION 27 stores a nursing request in TACONAUT with the posted units, 3, as CANTIDAD.
		Page p = c.post(GP, "OPCION", "27", "listaCodigoElementosPrescripcion", S + "8501" + S, "unidadesElementosPrescripcion", S + "3" + S,
				"listaElementosPrescripcion", S + "CURA SIMPLE OCHO" + S, "informePrescripcion", "Curas diarias", "especialidad", "50");
		List<Map<String, Object>> filas = Db.query("SELECT * FROM TACONAUT WHERE AUTORIZACION = ?", aut);
		assertEquals(1, filas.size());
		assertEquals(3, ((Number) filas.get(0).get("CANTIDAD")).intValue());
		// The list shows today's date as dd/MM/yyyy next to the request number.
		String hoy = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
		String lista = c.get("jsp/pac/ats.jsp?x=13&pagina=1").body;
		assertTrue(lista.contains("<td>" + aut + "</td><td>" + hoy + "</td>"), "listed with its prescription date: " + lista);
		c.abrePdf(p, 7);
		// After the last request the counter equals its number minus 401 × 100000, so 40100042
		// leaves PARAM1 at 42.
		assertEquals(aut - 401 * 100000L, contador(401));
	}

	/** A nurse bills a prescribed nursing act at the price of its own tariff, and a cure without using up its sessions. */
	@Test
	void enfermeroFacturaLoPrescrito() {
		long aut = siguiente(401);
		// Acts 8501 and 6000 are prescribed with 2 and 1 units.
		conPaciente(401).post(GP, "OPCION", "27", "listaCodigoElementosPrescripcion", S + "8501" + S + "6000" + S, "unidadesElementosPrescripcion", S + "2" + S + "1" + S,
				"listaElementosPrescripcion", S + "CURA SIMPLE OCHO" + S + "CURA DE HERIDA OCHO" + S, "informePrescripcion", "Curas", "especialidad", "50");
		WebClient ats = new WebClient();
		ats.login("305", "clave305");
		// The nurse swipes the same card through OPCION 22, and the page offers the new request.
		Page p = ats.post(GP, "OPCION", "22", "TARJETA", ";627000000000000800000012=49121010000000?");
		assertTrue(p.body.contains("value=\"" + aut + "\""), p.body);
		for (String acto : new String[] { "8501", "6000" }) {
			p = ats.post(GP, "OPCION", "21", "autorizacion", "" + aut, "listaCodigoElementosPrescripcion", S + acto + S);
			assertTrue(p.body.contains("Se ha imputado correctamente el acto: " + acto), p.body);
		}
		List<Map<String, Object>> movs = Db.query("SELECT ACTO, PRECIO FROM TAMOVEXT WHERE MEDICO = 305 AND AUTORIZACION = ? ORDER BY ACTO", aut);
		assertEquals(2, movs.size());
		// Ordered by act, 6000 is billed at 10 and 8501 at 12.
		assertEquals(10, ((Number) movs.get(0).get("PRECIO")).intValue());
		assertEquals(12, ((Number) movs.get(1).get("PRECIO")).intValue());
		List<Map<String, Object>> sesiones = Db.query("SELECT ACTO, CANTIDAD, FECHA_MODIFICACION FROM TACONAUT WHERE AUTORIZACION = ? ORDER BY ACTO", aut);
		// Act 6000 keeps its one unit but gets a modification date.
		assertEquals(1, ((Number) sesiones.get(0).get("CANTIDAD")).intValue());
		assertTrue(sesiones.get(0).get("FECHA_MODIFICACION") != null, "the cure gets its modification date");
		// Act 8501 goes from 2 units to 1.
		assertEquals(1, ((Number) sesiones.get(1).get("CANTIDAD")).intValue());
	}

	@Test
	void pantallasConSuCatalogoEHistoria() {
		WebClient c = conPaciente(401);
		// Each screen is paired with an item from its catalogue or the patient's history that it
		// must show.
		String[][] pantallas = {
			{ GP + "?OPCION=3", "HIS PRESCRIPTOR OCHO" },
			{ "jsp/pac/anatomia.jsp?x=6&pagina=1", "LESION PIGMENTADA" },
			{ GP + "?OPCION=4", "RX TORAX OCHO" },
			{ GP + "?OPCION=5", "CARDIOLOGIA" },
			{ "jsp/pac/ats.jsp?x=13&pagina=1", "CURA SIMPLE OCHO" },
			{ "jsp/pac/volante_medico.jsp?x=12", "INGRESO PROGRAMADO OCHO" },
		};
		for (String[] p : pantallas) {
			String body = c.get(p[0]).body;
			assertTrue(body.contains(p[1]), body);
		}
	}

	@Test
	void pruebaQueNecesitaJustificacion() {
		WebClient c = conPaciente(401);
		String catalogo = c.get(GP + "?OPCION=3").body;
		assertTrue(catalogo.contains("HEMOGRAMA OCHO") && catalogo.contains("VITAMINA D OCHO"), catalogo);
		// Step 1 of analitica.jsp with act 8102 and no justification returns a warning and no list
		// field.
		Page sin = c.post("jsp/pac/analitica.jsp", "paso", "1", "acto", "8102", "d8102", "VITAMINA D OCHO", "justificacionPrescripcion", "");
		assertTrue(sin.body.contains("necesitan una justificaci") && !sin.body.contains("listaCodigoElementosPrescripcion"), sin.body);
		Page con = c.post("jsp/pac/analitica.jsp", "paso", "1", "acto", "8102", "d8102", "VITAMINA D OCHO", "justificacionPrescripcion", "Deficit");
		// With a justification the page emits the hidden list holding the code wrapped in
		// separators.
		assertTrue(con.body.contains("name=\"listaCodigoElementosPrescripcion\" value=\"" + S + "8102" + S + "\""), con.body);
	}

	@Test
	void recetaConYSinPaciente() {
		String[] receta = { "OPCION", "19", "listaCodigoElementosPrescripcion", S + "80001" + S, "unidadesElementosPrescripcion", S + "2" + S,
				"listaElementosPrescripcion", S + "PARACETAMOL OCHO 1 G 40 COMPRIMIDOS" + S, "informePrescripcionPosologia", "1 cada 8 horas",
				"instruccionesPaciente", "Con comida", "informePrescripcion", "", "dias", "5", "num_ingreso", "",
				"nom_paciente", "MARIO RECETA OCHO", "tarjeta", "80000001" };
		String pantalla = conPaciente(401).get("jsp/pac/recetas.jsp?x=7&busqueda=OCHO").body;
		assertTrue(pantalla.contains("PARACETAMOL OCHO"), pantalla);
		WebClient sinPaciente = new WebClient();
		sinPaciente.login("401", "clave401");
		// The prescription is posted once with a patient swiped and once without; both redirect to
		// recetas.jsp with a type 13 document.
		for (WebClient c : new WebClient[] { conPaciente(401), sinPaciente }) {
			Page p = c.post(GP, receta);
			assertTrue(p.url.contains("recetas.jsp"), p.url);
			c.abrePdf(p, 13);
		}
	}

	@Test
	void historiaAnadeYLista() {
		WebClient c = conPaciente(401);
		// OPCION 10 adds the note and answers with historia.jsp showing it.
		Page p = c.post(GP, "OPCION", "10", "texto", "Nota de evolucion ocho", "x", "8");
		assertTrue(p.url.contains("historia.jsp") && p.body.contains("Nota de evolucion ocho"), p.body);
	}

	@Test
	void laboratorioAceptaYFactura() {
		WebClient prescriptor = conPaciente(401);
		long aut = siguiente(401);
		prescriptor.post(GP, "OPCION", "14", "modifiAuto", "", "listaCodigoElementosPrescripcion", S + "8101" + S,
				"listaElementosPrescripcion", S + "HEMOGRAMA OCHO" + S, "informePrescripcion", "Control", "justificacionPrescripcion", "");
		// The second request is for act 8103, which has no price.
		long sinPrecio = siguiente(401);
		prescriptor.post(GP, "OPCION", "14", "modifiAuto", "", "listaCodigoElementosPrescripcion", S + "8103" + S,
				"listaElementosPrescripcion", S + "PRUEBA SIN PRECIO OCHO" + S, "informePrescripcion", "Control", "justificacionPrescripcion", "");

		WebClient lab = conPaciente(402);
		String aceptar = "name=\"autorizacion\" value=\"" + aut + "\"";
		// OPCION 8 lists pending requests, each with an accept form carrying its number.
		assertTrue(lab.get(GP + "?OPCION=8").body.contains(aceptar));
		// OPCION 17 accepts the request: respuesta=1 in the redirect, the request leaves the list,
		// and one row is written to each of the three tables.
		Page p = lab.post(GP, "OPCION", "17", "autorizacion", "" + aut);
		assertTrue(p.url.contains("respuesta=1"), p.url);
		assertFalse(p.body.contains(aceptar), p.body);
		for (String tabla : new String[] { "TAMOVEXT", "TARESANA", "TAPECAP" }) {
			assertEquals(1, Db.query("SELECT * FROM " + tabla + " WHERE AUTORIZACION = ?", aut).size(), tabla);
		}
		// Accepting the unpriced request gives respuesta=2 and writes no TARESANA row.
		assertTrue(lab.post(GP, "OPCION", "17", "autorizacion", "" + sinPrecio).url.contains("respuesta=2"));
		assertTrue(Db.query("SELECT * FROM TARESANA WHERE AUTORIZACION = ?", sinPrecio).isEmpty());

		// OPCION 18 shows the result of a fixed request numbered within doctor 401's range.
		assertTrue(lab.get(GP + "?OPCION=18&autorizacion=40190001").body.contains("HEMOGRAMA OCHO"));
	}

	@Test
	void radiologoAceptaYFactura() {
		WebClient prescriptor = conPaciente(401);
		long aut = siguiente(401);
		prescriptor.post(GP, "OPCION", "12", "listaCodigoElementosPrescripcion", S + "8201" + S,
				"listaElementosPrescripcion", S + "RX TORAX OCHO" + S, "informePrescripcion", "Tos");
		WebClient rx = conPaciente(403);
		String aceptar = "name=\"autorizacion\" value=\"" + aut + "\"";
		// Radiology uses OPCION 35 to list pending requests and 36 to accept them, with the same
		// outcome as the laboratory.
		assertTrue(rx.get(GP + "?OPCION=35").body.contains(aceptar));
		Page p = rx.post(GP, "OPCION", "36", "autorizacion", "" + aut);
		assertTrue(p.url.contains("respuesta=1") && !p.body.contains(aceptar), p.body);
		for (String tabla : new String[] { "TAMOVEXT", "TARESANA", "TAPECAP" }) {
			assertEquals(1, Db.query("SELECT * FROM " + tabla + " WHERE AUTORIZACION = ?", aut).size(), tabla);
		}
	}

	@Test
	void volanteDeIngreso() {
		WebClient c = conPaciente(401);
		// OPCION 24 stores an admission slip in TAVOLIN under the prescriber and patient name, and
		// its document is type 12.
		Page p = c.post(GP, "OPCION", "24", "listaElementosPrescripcion", "", "fec_paciente", "3/5/1980", "nom_paciente", "MARIO RECETA OCHO",
				"dir_paciente", "CALLE PRESCRIPCION 8", "nif_paciente", "80000001A", "acto_medico", "8001", "motivo_ingreso", "81", "diagnostico", "Apendicitis");
		assertEquals(1, Db.query("SELECT * FROM TAVOLIN WHERE PRESCRIPTOR = ? AND NOMBRE = ?", 401, "MARIO RECETA OCHO").size());
		c.abrePdf(p, 12);
	}
}
