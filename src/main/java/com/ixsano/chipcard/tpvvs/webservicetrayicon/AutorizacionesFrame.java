/*
 * Swing window that gathers an authorization request from the selections in AutorizacionesPanel,
 * reads the patient from a health-card dialog, builds the matching AutReq subtype and hands it to
 * a ClienteServicioWeb for the service URL chosen in the panel. Which subtype is built depends on
 * the chosen operation type and on whether the user's terminal is a laboratory one (isTVA). The
 * frame, panel and buttons are disabled with a wait cursor from the moment the request is composed
 * until recibeRespuesta handles the reply string, or until a failure path re-enables them.
 * recibeRespuesta parses the reply into a Msg, shows any error, and stores each returned
 * authorization locally. The constructor builds the UI only when at least one terminal and one TVS
 * user exist; otherwise it opens the matching setup window and disposes itself.
 */
package com.ixsano.chipcard.tpvvs.webservicetrayicon;

import com.ixsano.chipcard.gui.UtilGUI;
import com.ixsano.chipcard.gui.VentanaProgreso;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ActoMedico;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.Autorizacion;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.AutorizacionesBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.CompaniaSanitaria;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.EspecialidadSanitaria;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ListaActos;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.Paciente;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ProfesionalSanitario;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.TerminalSanitarioBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.UsuarioTVS;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.UsuarioTVSBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.AutReq;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.AutRes;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.DocumentoUnico;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.DocumentoUnicoLaboratorio;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.Msg;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.SoloTarjeta;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.SoloTarjetaLaboratorio;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.VolanteClinico;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.VolanteMedico;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Acts as the action listener of the Aceptar button only; Cancelar has its own anonymous listener,
 * so actionPerformed always means "send a request".
 */
public class AutorizacionesFrame extends JFrame implements ActionListener,
		ControladorRespuestas {

	/**
	 * Created at field initialisation, so getAutorizacionesPanel returns it even when init was
	 * never run; all request data is read from its combos, list model and fields.
	 */
	private AutorizacionesPanel jpAutPanel = new AutorizacionesPanel();

	/**
	 * Created lazily by getButtonAceptar; setEnabled calls that getter, so the button exists
	 * before init adds it.
	 */
	private JButton btnAceptar = null;

	private JButton btnCancelar = null;

	/**
	 * Receives every authorization that comes back in a CCRES reply.
	 */
	private AutorizacionesBean autBean = new AutorizacionesBean();

	/**
	 * Read only in the constructor, to check that terminals are configured.
	 */
	private TerminalSanitarioBean terBean = new TerminalSanitarioBean();

	private UsuarioTVSBean userBean = new UsuarioTVSBean();

	/**
	 * Built once in the constructor and reused for every request; recibeRespuesta hides it.
	 */
	private VentanaProgreso progressWindow = null;

	/**
	 * Returns its argument unchanged.
	 */
	public String devuelveRespuesta(String respuesta) {
		return respuesta;
	}

	public AutorizacionesFrame() {
		super();

		setIconImage(WebServiceTrayIcon.image_authorizations_16);

		// Created before the configuration checks, so it exists even when the frame disposes
		// itself right away.
		progressWindow = new VentanaProgreso(this,
				"Solicitando autorizaci\ufffdn");
		progressWindow.setVisible(false);
		setTitle("Autorizaciones");
		// With no terminals, the frame is disposed without being shown and the terminal setup
		// window is used as the message parent.
		Vector vTer = terBean.getTerminalesSanitarios();
		if (vTer.size() == 0) {
			NuevoTerminalFrame frmT = new NuevoTerminalFrame();
			WebServiceTrayIcon
					.showMessage(frmT, getTitle(),
							"Es necesario configurar antes Terminales Sanitarios",
							JOptionPane.WARNING_MESSAGE, 10);

			this.dispose();
		} else {
			// Users are checked only once at least one terminal exists; updateData is called on
			// the user setup window before the warning.
			Vector vUsers = userBean.getUsuariosTVS();
			if (vUsers.size() == 0) {
				NuevoUsuarioTVSFrame frmU = new NuevoUsuarioTVSFrame();
				frmU.updateData();
				WebServiceTrayIcon
						.showMessage(frmU, getTitle(),
								"Es necesario configurar antes alg\ufffdn Usuario del TVS",
								JOptionPane.WARNING_MESSAGE, 10);
				this.dispose();
			} else
				init();
		}
	}

	/**
	 * Places the panel in grid row 0 and the button bar in row 1, loads the panel data before pack
	 * so its size counts, and centres only after show.
	 */
	private void init() {
		getContentPane().setLayout(new BorderLayout());

		JPanel pn = new JPanel();
		pn.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);

		pn.add(jpAutPanel, gridBagConstraints);
		gridBagConstraints.gridx = 0;
		// Moves the button bar to the row below the panel while keeping the other constraints.
		gridBagConstraints.gridy++;

		JPanel jpButtons = new JPanel();
		jpButtons.setLayout(new FlowLayout());
		jpButtons.add(getButtonAceptar());
		jpButtons.add(getButtonCancelar());
		pn.add(jpButtons, gridBagConstraints);

		getContentPane().add(pn, BorderLayout.CENTER);
		jpAutPanel.updateData();
		pack();
		show();
		UtilGUI.centerOnScreen(this);
	}

	private JButton getButtonAceptar() {
		if (btnAceptar == null) {
			btnAceptar = new JButton();
			btnAceptar.setText("Aceptar");
			btnAceptar.setIcon(new ImageIcon(WebServiceTrayIcon
					.loadImage("aceptar32.gif")));
			btnAceptar.addActionListener(this);
		}
		return btnAceptar;
	}

	private JButton getButtonCancelar() {
		if (btnCancelar == null) {
			btnCancelar = new JButton();
			btnCancelar.setText("Cancelar");
			btnCancelar.setIcon(new ImageIcon(WebServiceTrayIcon
					.loadImage("cancelar32.gif")));
			// Hides and disposes the frame without touching any request already sent.
			btnCancelar.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					AutorizacionesFrame.this.setVisible(false);
					AutorizacionesFrame.this.dispose();
				}
			});
		}
		return btnCancelar;
	}

	public AutorizacionesPanel getAutorizacionesPanel() {
		return jpAutPanel;
	}

	/**
	 * Checks user, company, specialty, professional, act list and medical acts in that order; each
	 * failed check shows a message and returns before anything is disabled. On laboratory
	 * terminals espe and arrActos stay null.
	 */
	public void actionPerformed(ActionEvent evt) {
		// 1. Recuperar los datos
		UsuarioTVS user = (UsuarioTVS) getAutorizacionesPanel()
				.getCmbImageComboUsuarios().getSelectedItem();

		if (user == null) {
			showErrorMessage("Se debe seleccionar un usuario");
			return;
		}
		// Decides between laboratory and non-laboratory handling for the rest of the method.
		boolean siTerminalDeLaboratorio = user.getTerminal().isTVA();

		// Respecto a la Compa\ufffdia
		CompaniaSanitaria comp = (CompaniaSanitaria) getAutorizacionesPanel()
				.getCmbImageComboCompanias().getSelectedItem();
		if (comp == null) {
			showErrorMessage("Se debe seleccionar una compa\ufffdia");
			return;
		}
		// Respecto a la especialidad
		EspecialidadSanitaria espe = null;
		if (siTerminalDeLaboratorio == false) {
			espe = (EspecialidadSanitaria) getAutorizacionesPanel()
					.getCmbImageComboEspecialidades().getSelectedItem();
			if (espe == null) {
				showErrorMessage("Se debe seleccionar una Especialidad");
				return;
			}
		}
		// Respecto al profesional SIEMPRE (tanto laboratorio como de
		// Urgencias/Ambulatorio).
		ProfesionalSanitario prof = (ProfesionalSanitario) getAutorizacionesPanel()
				.getCmbImageComboProfesionales().getSelectedItem();
		if (prof == null) {
			showErrorMessage("Se debe seleccionar un profesional");
			return;
		}
		// Respecto a la lista de actos SIEMPRE (tanto laboratorio como de
		// Urgencias/Ambulatorio).
		ListaActos listaActos = (ListaActos) getAutorizacionesPanel()
				.getCmbImageComboListaActos().getSelectedItem();
		if (listaActos == null) {
			showErrorMessage("Se debe seleccionar una Lista de Actos");
			return;
		}

		// Respecto al Tipo de Operaci\ufffdn
		String sTipoOperacion = getAutorizacionesPanel()
				.getCmbImageComboTipoOperacion().getSelectedItem().toString();

		// Respecto a los actos m\ufffddicos
		ActoMedico[] arrActos = null;
		/* Nos saltamos los actos m\ufffddicos si el terminal es de Laboratorio */
		if (siTerminalDeLaboratorio == false) {
			// Acts are required except for VOLANTE MEDICO; for example, with zero acts SOLO
			// TARJETA is rejected here, while VOLANTE MEDICO goes on with arrActos null.
			if (getAutorizacionesPanel().getActosMedicosSolicitadosModel()
					.getSize() == 0
					&& !sTipoOperacion.equals("VOLANTE MEDICO")) {
				showErrorMessage("Se deben seleccionar Actos M\ufffddicos");
				return;
			}

			if (getAutorizacionesPanel().getActosMedicosSolicitadosModel()
					.getSize() > 0) {
				// Copies the requested-acts model into an array in list order.
				arrActos = new ActoMedico[getAutorizacionesPanel()
						.getActosMedicosSolicitadosModel().getSize()];
				for (int i = 0; i < getAutorizacionesPanel()
						.getActosMedicosSolicitadosModel().getSize(); i++) {
					arrActos[i] = (ActoMedico) getAutorizacionesPanel()
							.getActosMedicosSolicitadosModel().elementAt(i);
				}

			}
		}
		// Leer la tarjeta sanitaria
		DialogoTarjetaSanitaria objDialog = new DialogoTarjetaSanitaria(this);
		// The patient is read once the dialog returns, and the dialog is disposed straight after.
		Paciente paciente = objDialog.getPaciente();
		objDialog.dispose();

		// 2. Generar el mensaje enviar e inmediatamente deshabilitar la
		// ventana.
		setEnabled(false);

		// Stays null if the operation type matches none of the four strings; the frame is then
		// re-enabled in the final else.
		AutReq autRequest = null;
		try {
			// Laboratory subtypes exist only for SOLO TARJETA and DOCUMENTO UNICO; the two VOLANTE
			// types are built the same way for either terminal, with espe possibly null.
			if (sTipoOperacion.equals("SOLO TARJETA")) {
				if (siTerminalDeLaboratorio)
					autRequest = new SoloTarjetaLaboratorio(user, paciente,
							comp, prof, listaActos);
				else
					autRequest = new SoloTarjeta(user, paciente, comp, espe,
							prof, listaActos, arrActos);
			} else if (sTipoOperacion.equals("DOCUMENTO UNICO")) {
				// The document number typed by the user is passed to the request exactly as
				// UtilGUI.getInputValue returns it.
				String sDocUnico = UtilGUI.getInputValue(this,
						"Por favor, indique el n\ufffdmero de Documento \ufffdnico:");
				if (siTerminalDeLaboratorio)
					autRequest = new DocumentoUnicoLaboratorio(user, paciente,
							comp, prof, listaActos, sDocUnico);
				else
					autRequest = new DocumentoUnico(user, paciente, comp, espe,
							prof, listaActos, arrActos, sDocUnico);
			} else if (sTipoOperacion.equals("VOLANTE CLINICO")) {
				String sVolante = UtilGUI
						.getInputValue(this,
								"Por favor, indique el n\ufffdmero de Volante Cl\ufffdnico:");
				autRequest = new VolanteClinico(user, paciente, comp, espe,
						prof, listaActos, arrActos, sVolante);
			} else if (sTipoOperacion.equals("VOLANTE MEDICO")) {
				String sVolante = UtilGUI.getInputValue(this,
						"Por favor, indique el n\ufffdmero de Volante M\ufffddico:");
				autRequest = new VolanteMedico(user, paciente, comp, espe,
						prof, listaActos, sVolante);
			}
			// Client data is attached only when non-empty, and the repetition flag is only ever
			// set to true, never cleared.
			String sDataCliente = getAutorizacionesPanel()
					.getTxtDatosCliente().getText();
			if (sDataCliente.length() > 0)
				autRequest.setDatosCliente(sDataCliente);
			if (getAutorizacionesPanel().getChkEsRepeticion().isSelected())
				autRequest.setRepeticion(true);

		} catch (Exception err) {
			// Reports the composition error and re-enables the frame so the user can retry.
			err.printStackTrace();
			WebServiceTrayIcon.showErrorMessage(getTitle(),
					"No se pudo componer la solicitud a enviar:"
							+ err.getMessage());
			this.setEnabled(true);
		}

		if (autRequest != null) {
			// Crear y arrancar un objeto ClienteServicioWeb para el env\ufffdo.
			String sURL = getAutorizacionesPanel().getCmbURLService()
					.getSelectedItem().toString();

			URL endPointURL = null;
			try {
				// A malformed URL is caught below; endPointURL then stays null and the else branch
				// re-enables the frame.
				endPointURL = new URL(sURL);
			} catch (Exception err) {
				err.printStackTrace();
				WebServiceTrayIcon.showErrorMessage(getTitle(),
						"No se pudo enviar la solicitud a '" + sURL
								+ "' debido al error:" + err.getMessage());
			}

			if (endPointURL != null) {
				// Resets the progress bar and makes the window non-modal so it does not block
				// while the request runs; the progress thread is paced by the client's timeout in
				// seconds.
				this.progressWindow.setProgressState(0);
				this.progressWindow.setModal(false);
				UtilGUI.centerOnWindow(this.progressWindow, this);
				ClienteServicioWeb objClienteServicioWeb = new ClienteServicioWeb(
						autRequest, this, endPointURL);
				new ProgressBarThread(
						this.progressWindow, objClienteServicioWeb
								.getSegundosTimeout()).start();
			} else
				this.setEnabled(true);
		} else {
			this.setEnabled(true);
		}
	}

	/**
	 * Hides the progress window and re-enables the frame before parsing, so every outcome,
	 * including a null reply, leaves the UI usable; it returns an empty string on all paths.
	 */
	public String recibeRespuesta(String sResponse) {
		if (this.progressWindow != null)
			this.progressWindow.setVisible(false);
		this.setEnabled(true);

		if (sResponse != null) {
			Msg objResponse = null;
			try {
				objResponse = Msg.createMsgFromString(sResponse);
				if (objResponse.getTypeOfMessage() == Msg.TYPE_OF_MESSAGE_ERROR) {
					// Spelled out in full because the simple name Error would resolve to
					// java.lang.Error here.
					com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.Error errorMes = (com.ixsano.chipcard.tpvvs.webservicetrayicon.messages.Error) objResponse;
					showErrorMessage("Se ha producido el error con c\ufffddigo "
							+ errorMes.getErrorCode()
							+ ".\nDescripci\ufffdn:"
							+ errorMes.getErrorDescription());
				} else if (objResponse.getTypeOfMessage() == Msg.TYPE_OF_MESSAGE_CCRES) {
					AutRes autResMes = (AutRes) objResponse;
					Vector vAutorizaciones = WebServiceTrayIcon
							.AutResMes2Autorizacion(autResMes);
					boolean blnAlgunaAutorizada = false;
					// Every authorization is stored, granted or not; the flag turns true at the
					// first granted one, e.g. three results with only the second granted give
					// true, store all three and clear the requested acts.
					for (int i = 0; i < vAutorizaciones.size(); i++) {
						Autorizacion aut = (Autorizacion) vAutorizaciones
								.elementAt(i);
						if (!blnAlgunaAutorizada)
							blnAlgunaAutorizada = aut.estaAutorizada();
						autBean.insertInLocal(aut);
					}
					WebServiceTrayIcon.showTransactionInfo(autResMes, this);
					if (blnAlgunaAutorizada)
						getAutorizacionesPanel()
								.getActosMedicosSolicitadosModel()
								.removeAllElements();
					return "";
				}
			} catch (Exception err) {
				err.printStackTrace();
				showErrorMessage("Se ha producido un error al procesar la respuesta.\nDescripci\ufffdn:"
						+ err.getMessage());
			}
		}
		return "";
	}

	/**
	 * Besides the frame, explicitly toggles the panel and both buttons and switches between wait
	 * and default cursors, then revalidates and repaints.
	 */
	public void setEnabled(boolean blnEnabled) {
		super.setEnabled(blnEnabled);
		getAutorizacionesPanel().setEnabled(blnEnabled);
		getButtonAceptar().setEnabled(blnEnabled);
		getButtonCancelar().setEnabled(blnEnabled);
		if (!blnEnabled)
			this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		else
			this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		validate();
		repaint();
	}

	/**
	 * Shows an error dialog parented on this frame, using the frame title.
	 */
	private void showErrorMessage(String sMessage) {
		WebServiceTrayIcon.showMessage(this, getTitle(), sMessage,
				JOptionPane.ERROR_MESSAGE);
	}

	private void showInformationMessage(String sMessage) {
		WebServiceTrayIcon.showMessage(this, getTitle(), sMessage,
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void showWarningMessage(String sMessage) {
		WebServiceTrayIcon.showMessage(this, getTitle(), sMessage,
				JOptionPane.WARNING_MESSAGE);
	}
}
