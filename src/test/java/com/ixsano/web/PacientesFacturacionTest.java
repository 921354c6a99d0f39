/*
 * Covers the patient side of GestorPacientes: a swipe sent as TARJETA (OPCION 9, or 22 for doctors
 * 304 and 305) sets the patient in the session and redirects to a page chosen by card and doctor.
 * Billing options then post the chosen acts as S-delimited lists without resending the card, so
 * each must follow a swipe on the same client. The tests check the routing through the redirected
 * URL and page text, and the effects through rows in TAMOVEXT, TAMOVEXT_DENTAL, TAPRIMER,
 * TADESPLAZ and TACONAUT. One check calls PersistenciaPaciente directly to compare the lookup by
 * card number with the swipe result.
 */
package com.ixsano.web;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixsano.control.Constantes;
import com.ixsano.control.PersistenciaPaciente;
import com.ixsano.data.Tarjeta;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Card swipe, consent and billing of acts, dental acts and authorised sessions (GestorPacientes). */
class PacientesFacturacionTest {

	private static final String GP = "servlet/GestorPacientes";
	/**
	 * Separator of the posted lists; a list starts and ends with it, so acts 1 and 7101 are sent
	 * as S+"1"+S+"7101"+S.
	 */
	private static final String S = "\u00ac";

	/** Track 2 of an own card (seed section "patient card and billing"). */
	private static String propia(String digitos) {
		// Builds a track-2 swipe around the given digits, with the same suffix for every own card
		// in these tests.
		return ";" + digitos + "=2812101000000?";
	}

	private static WebClient medico(int medico) {
		WebClient c = new WebClient();
		// Each doctor's password is "clave" plus its number, so 303 logs in with "clave303".
		c.login("" + medico, "clave" + medico);
		return c;
	}

	private static Page pasar(WebClient c, String tarjeta) {
		// OPCION 9 takes the raw swipe in TARJETA.
		return c.post(GP, "OPCION", "9", "TARJETA", tarjeta);
	}

	private static List<Map<String, Object>> filas(String sql, Object... p) {
		return Db.query(sql, p);
	}

	@Test
	void pasoDeTarjetaPropia() throws Throwable {
		WebClient c = medico(303);
		Page p = pasar(c, propia("627000000000000700000013"));
		// A valid own card for doctor 303 redirects to the first page of facturacion.jsp.
		assertTrue(p.url.endsWith("/jsp/pac/facturacion.jsp?x=0&pagina=1"), p.url);
		assertTrue(p.body.contains("PACIENTE SIETE 1") && p.body.contains("INFILTRACION SIETE"), p.body);
		assertFalse(p.body.contains("ECOGRAFIA SIETE"), "acto excluido de la poliza");
		// OPCION 0 goes back to gestor.jsp, and the patient's name no longer appears there.
		p = c.get(GP + "?OPCION=0");
		assertTrue(p.url.endsWith("/jsp/pac/gestor.jsp") && !p.body.contains("PACIENTE SIETE 1"), p.body);
		p = pasar(c, propia("627000000000000700000047"));
		// A dental card swiped by this doctor stays on gestor.jsp with a notice instead of opening
		// billing.
		assertTrue(p.url.endsWith("/jsp/pac/gestor.jsp") && p.body.contains("HA PASADO UNA TARJETA DENTAL"), p.body);
		// Each pair is a swipe and part of the error it must produce; the empty string is an empty
		// swipe.
		String[][] errores = {
				{ propia("627000000000000700000021"), "liza en suspenso" },
				{ propia("627000000000000700000039"), "Beneficiario de baja" },
				{ propia("627000000000000799999996"), "Tarjeta de paciente erronea" },
				{ "", "Tarjeta de paciente inv" },
				{ "%B80349700000000000007005^HNA/SIETE                    ^2812101000000?%803497000000000000070052=1012812000000?",
						"debe hacerse de forma manual" },
				{ ";803497000000000000070086=1012812000000?", "tarjeta est&aacute; de baja" } };
		for (String[] e : errores) {
			p = pasar(c, e[0]);
			assertTrue(p.url.contains("/jsp/error.jsp") && p.body.contains(e[1]), e[1] + ": " + p.body);
		}
		assertFalse(c.get("jsp/pac/gestor.jsp").body.contains("tarjeta est&aacute; de baja"), "an error is shown once");
		// The card number, collective, policy and beneficiary are set by hand so the lookup runs
		// without a swipe.
		Tarjeta baja = new Tarjeta();
		baja.setTarjeta(70000003);
		baja.setColectivo(7003);
		baja.setPoliza(70003);
		baja.setBeneficiario(1);
		assertEquals(Constantes.TARJETA_BAJA, new PersistenciaPaciente().seleccionar(baja, 303), "the lookup by card number");
		// Doctor 305 swipes through OPCION 22 and lands on the session billing page.
		p = medico(305).post(GP, "OPCION", "22", "TARJETA", propia("627000000000000700000071"));
		assertTrue(p.url.contains("/jsp/pac/facturacion_rehabpod.jsp") && p.body.contains("PACIENTE SIETE 7"), p.body);
	}

	@Test
	void desplazadosPidenElTroqueladoUnaVez() {
		WebClient c = medico(304);
		// The open session count is taken first and compared at the end, so a connection left open
		// on this path fails the test.
		long sesiones = Db.sesiones();
		String[][] tarjetas = {
				{ "%B80344600000000000007001^ADESLAS/SIETE                ^2812101000000?%803446000000000000070011=1012812000000?", "ADESLAS/SIETE" },
				{ "%B62703200000000000007002^DKV/SIETE                    ^2812101000000?%627032000000000000070023=1012812000000?", "DKV/SIETE" },
				{ "%62700500000000000007003^SANITAS/SIETE                ^2812101000000?%627005000000000000070034=1012812000000?", "SANITAS/SIETE" },
				{ "%B80344400000000000007004^BILBAO/SIETE                 ^2812101000000?%803444000000000000070047=1012812000000?", "BILBAO/SIETE" },
				{ "%B8461000000007006^ASISA/SIETE^2812101000000?%8461000000007006=0012812000000?", "ASISA/SIETE" } };
		for (String[] t : tarjetas) {
			Page p = pasar(c, t[0]);
			// The first swipe of each other-insurer card asks for TROQUELADO through embosado=1.
			assertTrue(p.url.contains("/jsp/pac/gestor.jsp?embosado=1") && p.body.contains("name=\"TROQUELADO\""), t[1] + ": " + p.url);
			// The value is "H7" plus the first five characters of the label, so "ADESLAS/SIETE"
			// gives "H7ADESL"; each card gets a different one, so the count below finds exactly
			// its row.
			String troquelado = "H7" + t[1].substring(0, 5);
			p = c.post(GP, "OPCION", "9", "TARJETA", t[0], "TROQUELADO", troquelado);
			assertTrue(p.url.contains("/jsp/pac/facturacion_rehabpod.jsp") && p.body.contains(t[1]), t[1] + ": " + p.body);
			assertEquals(1, filas("SELECT * FROM TADESPLAZ WHERE TROQUELADO = ?", troquelado).size());
			// A second swipe of the same card goes straight to billing, so the value is asked for
			// once.
			p = pasar(c, t[0]);
			assertTrue(p.url.contains("/jsp/pac/facturacion_rehabpod.jsp"), t[1] + ": " + p.url);
		}
		// This track-2-only card opens billing with the patient's name and no TROQUELADO prompt.
		Page p = pasar(c, ";803497000000000000070078=1012812000000?");
		assertTrue(p.url.contains("/jsp/pac/facturacion_rehabpod.jsp") && p.body.contains("HUGO DESPLAZADO SIETE"), p.body);
		assertEquals(sesiones, Db.sesiones(), "saving and naming displaced patients gives every connection back");
	}

	@Test
	void consentimientoDelPacienteDeLaboratorio() {
		WebClient c = medico(302);
		Page p = pasar(c, propia("627000000000000700000063"));
		// For laboratory doctor 302 the swipe leads first to the consent page.
		assertTrue(p.url.endsWith("/jsp/pac/firma_autorizacion.jsp") && p.body.contains("PACIENTE SIETE 6"), p.body);
		// OPCION 16 goes on from consent to the analyst's list.
		p = c.get(GP + "?OPCION=16");
		assertTrue(p.url.contains("/jsp/pac/analista.jsp?x=10&pagina=1"), p.url);
	}

	@Test
	void facturacionDeActos() {
		WebClient c = medico(303);
		pasar(c, propia("627000000000000700000013"));
		// The same parameters are posted twice: codes 1 and 7101 with their names in the same
		// positions.
		String[] actos = { "OPCION", "13", "listaCodigoElementosPrescripcion", S + "1" + S + "7101" + S,
				"listaElementosPrescripcion", S + "PRIMERA VISITA SIETE" + S + "INFILTRACION SIETE" + S };
		Page p = c.post(GP, actos);
		// Ordered by act, act 1 costs 40 and act 7101 costs 60.
		List<Map<String, Object>> movs = filas("SELECT ACTO, PRECIO FROM TAMOVEXT WHERE MEDICO = 303 AND POLIZA = 70001 ORDER BY ACTO");
		assertEquals(2, movs.size());
		assertEquals(40, ((Number) movs.get(0).get("PRECIO")).intValue());
		assertEquals(60, ((Number) movs.get(1).get("PRECIO")).intValue());
		// Act 1 also leaves a TAPRIMER row for the policy.
		assertEquals(1, filas("SELECT * FROM TAPRIMER WHERE MEDICO = 303 AND POLIZA = 70001 AND ACTO = 1").size());
		c.abrePdf(p, 11);
		// Posting the same acts again the same day is refused, and the row count stays at 2.
		p = c.post(GP, actos);
		assertTrue(p.url.contains("/jsp/error.jsp") && p.body.contains("por que ya se le ha imputado hoy"), p.body);
		assertEquals(2, filas("SELECT * FROM TAMOVEXT WHERE MEDICO = 303 AND POLIZA = 70001").size());

		WebClient cabecera = medico(301);
		pasar(cabecera, propia("627000000000000700000055"));
		// Doctor 301 may not bill act 7101, so the post fails and no movement is written for 301.
		p = cabecera.post(GP, "OPCION", "13", "listaCodigoElementosPrescripcion", S + "7101" + S, "listaElementosPrescripcion", S + "INFILTRACION SIETE" + S);
		assertTrue(p.url.contains("/jsp/error.jsp") && p.body.contains("No puede imputar el acto"), p.body);
		assertEquals(0, filas("SELECT * FROM TAMOVEXT WHERE MEDICO = 301").size());
	}

	@Test
	void facturacionDental() {
		WebClient c = medico(307);
		Page p = pasar(c, propia("627000000000000700000047"));
		// Dental doctor 307 with a dental card gets facturacion_odon.jsp.
		assertTrue(p.url.endsWith("/jsp/pac/facturacion_odon.jsp?x=2&pagina=1") && p.body.contains("PRIMERA LIMPIEZA SIETE"), p.body);
		assertTrue(c.get(GP + "?OPCION=31").body.contains("EMPASTE SIETE"));
		// OPCION 29 bills acts 1460 and 7401 into TAMOVEXT_DENTAL; ordered by act, act 1460 costs
		// 30 and also leaves a TAPRIMER row.
		p = c.post(GP, "OPCION", "29", "listaCodigoElementosPrescripcion", S + "1460" + S + "7401" + S,
				"listaElementosPrescripcion", S + "PRIMERA LIMPIEZA SIETE" + S + "EMPASTE SIETE" + S);
		List<Map<String, Object>> movs = filas("SELECT ACTO, PRECIO FROM TAMOVEXT_DENTAL WHERE MEDICO = 307 ORDER BY ACTO");
		assertEquals(2, movs.size());
		assertEquals(30, ((Number) movs.get(0).get("PRECIO")).intValue());
		assertEquals(1, filas("SELECT * FROM TAPRIMER WHERE MEDICO = 307 AND POLIZA = 70004 AND ACTO = 1460").size());
		c.abrePdf(p, 11);
	}

	@Test
	void sesionDeRehabilitacion() {
		WebClient c = medico(304);
		Page p = pasar(c, propia("627000000000000700000071"));
		// The session page offers the seeded authorisation 7000001 as a value.
		assertTrue(p.body.contains("SESION FISIOTERAPIA SIETE") && p.body.contains("value=\"7000001\""), p.body);
		// Searching by number gives the newest matching authorisation.
		Db.update("INSERT INTO TACONAUT (AUTORIZACION, ESPECIALIDAD, ACTO, CANTIDAD, MEDICO, INFORME, FROM_GESIGU, TARJETA, ACTIVO, FECHA_CREACION)"
				+ " VALUES (7000002, 53, 7301, 1, 304, 'REHABILITACION', 0, '70000007', 1, SYSDATE - 1)");
		try {
			String s = c.get("jsp/pac/facturacion_rehabpod.jsp?x=1&pagina=1&busquedaAut=700000*").body;
			assertTrue(s.contains("Autorizaciones activas: [7000002]"), s);
		} finally {
			// Removing the inserted row in finally leaves 7000001 as the only authorisation for
			// the rest of the test.
			Db.update("DELETE FROM TACONAUT WHERE AUTORIZACION = 7000002");
		}
		// OPCION 21 bills act 7301 against authorisation 7000001; the same parameters are posted
		// twice.
		String[] sesion = { "OPCION", "21", "autorizacion", "7000001", "listaCodigoElementosPrescripcion", S + "7301" + S };
		p = c.post(GP, sesion);
		assertTrue(p.body.contains("Se ha imputado correctamente el acto: 7301") && !p.body.contains("value=\"7000001\""), p.body);
		// The single session is used up, CANTIDAD drops to 0 and the authorisation is no longer
		// offered.
		assertEquals(0, ((Number) filas("SELECT CANTIDAD FROM TACONAUT WHERE AUTORIZACION = 7000001").get(0).get("CANTIDAD")).intValue());
		assertEquals(1, filas("SELECT * FROM TAMOVEXT WHERE MEDICO = 304 AND AUTORIZACION = 7000001 AND PRECIO = 20").size());
		// A second post is refused as double billing and the movement count stays at one.
		p = c.post(GP, sesion);
		assertTrue(p.url.contains("/jsp/error.jsp") && p.body.contains("Doble facturacion"), p.body);
		assertEquals(1, filas("SELECT * FROM TAMOVEXT WHERE MEDICO = 304 AND AUTORIZACION = 7000001").size());
	}
}
