/*
 * Builds a Swing form for the data of a request to the TVS: the web service URL, the operation
 * type, the user, professional, company, specialty and act list, the medical acts, the client data
 * and a repetition flag. The combos form a chain. Choosing a user loads that terminal's
 * professionals. Choosing a professional loads its companies and specialties. A company or
 * specialty loads the act lists, and an act list loads the available acts. Double-clicking an
 * available act copies it into the requested list, and a popup menu removes acts from that list.
 * Each lookup creates a fresh bean and asks it for a Vector. updateData must be called to fill the
 * user combo, which is the root of the chain.
 */
package com.ixsano.chipcard.tpvvs.webservicetrayicon;

import com.ixsano.chipcard.gui.ImageComboBox;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ActoMedico;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ActoMedicoBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.CompaniaSanitaria;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.CompaniaSanitariaBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.EspecialidadSanitaria;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.EspecialidadSanitariaBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ListaActos;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ListaActosBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ProfesionalSanitario;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.ProfesionalSanitarioBean;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.UsuarioTVS;
import com.ixsano.chipcard.tpvvs.webservicetrayicon.accesodatos.UsuarioTVSBean;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

/**
 * Panel holding every control of the request, laid out as a two-column label/control grid. Its
 * getters hand out the live controls themselves, so callers read or change the panel's real state.
 */
public class AutorizacionesPanel extends JPanel {

    /**
     * One combo per level of the selection chain, filled by the listeners added in initPane,
     * except users, which come from updateData.
     */
    private ImageComboBox cmbImageComboUsuarios = new ImageComboBox();
    private ImageComboBox cmbImageComboCompanias = new ImageComboBox();
    private ImageComboBox cmbImageComboEspecialidades = new ImageComboBox();
    private ImageComboBox cmbImageComboProfesionales = new ImageComboBox();
    private ImageComboBox cmbImageComboListaActos = new ImageComboBox();
    private ImageComboBox cmbImageComboTipoOperacion = new ImageComboBox();
    private JComboBox cmbURLService = new JComboBox();
    /**
     * Acts available for the current user, professional, company, specialty and act list; rebuilt
     * from scratch whenever any of those selections changes.
     */
    private DefaultListModel actosMedicosDeLAListModel = new DefaultListModel();
    private JList jlistActosMedicosDeLA = new JList(actosMedicosDeLAListModel);
    /**
     * Acts chosen for the request; filled only by double-clicking an available act and emptied
     * only by the popup menu or when an upper selection changes.
     */
    private DefaultListModel actosMedicosSolicitadosModel = new DefaultListModel();
    private JList jlistActosMedicosSolicitados = new JList(actosMedicosSolicitadosModel);
    private JTextField jtxtDocUnico = new JTextField();
    private JTextField jtxtNumVolante = new JTextField();
    private JTextField txtDatosCliente = new JTextField();
    private JCheckBox chkEsRepeticion = new JCheckBox("Repetición", false);
    private ActoMedicoBean amBean = new ActoMedicoBean();

    public AutorizacionesPanel() {
        init();
    }
    
    private void init() {
        // inicializar componentes y disponerlos en la ventania
        initPane();
    }
    
    /**
     * Lays out each row with one reused GridBagConstraints object and then wires the chain
     * listeners. Rows run from gridy 2 (URL) to gridy 12 (checkbox), one row per increment. Only
     * the relative order of gridy matters, because rows with no component take no space.
     */
    private void initPane() {
        this.setLayout(new GridBagLayout());
        this.setBorder(new TitledBorder("Datos de la Solicitud al TVS"));

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // The same constraints object is changed and passed to every add; GridBagLayout keeps its
        // own copy on each add, so later changes do not move components already placed. gridx 0
        // holds the label and gridx 1 the control.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;        
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);

        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.gridy ++;               
        
        gridBagConstraints.gridx = 0;
        JLabel label = new JLabel("URL Servicio Web:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        // Editable so a URL not in the list can be typed; the entries come from
        // WebServiceTrayIcon.
        cmbURLService.setEditable(true);
        WebServiceTrayIcon.fillURLServices(cmbURLService);
        this.add(cmbURLService, gridBagConstraints);

        gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Tipo Operación:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        // The four operation types in display order, so their index is 0 to 3 in this order.
        cmbImageComboTipoOperacion.addItem("SOLO TARJETA");
        cmbImageComboTipoOperacion.addItem("DOCUMENTO UNICO");
        cmbImageComboTipoOperacion.addItem("VOLANTE CLINICO");
        cmbImageComboTipoOperacion.addItem("VOLANTE MEDICO");
        this.add(cmbImageComboTipoOperacion, gridBagConstraints);
        
        gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Usuario:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        this.add(cmbImageComboUsuarios, gridBagConstraints);
        
        gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Profesional:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        this.add(cmbImageComboProfesionales, gridBagConstraints);
        
        gridBagConstraints.gridy ++;                       

        gridBagConstraints.gridx = 0;
        label = new JLabel("Compañía:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        this.add(cmbImageComboCompanias, gridBagConstraints);
        
        gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Especialidad:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        this.add(cmbImageComboEspecialidades, gridBagConstraints);
        
        gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Lista Actos:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        
        this.add(cmbImageComboListaActos, gridBagConstraints);
        
        // Single selection, so the double-click handler always copies exactly one act.
        jlistActosMedicosDeLA.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlistActosMedicosDeLA.setVisibleRowCount(-1);
        jlistActosMedicosDeLA.setLayoutOrientation(JList.VERTICAL);
        
	    gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Actos Disponibles:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        
        // One Dimension shared by both scroll panes, so the available and requested lists show at
        // the same 150 by 110 size.
        Dimension preferredSize = new Dimension(150, 110);
        JScrollPane listScrollPane = new JScrollPane(jlistActosMedicosDeLA);
        listScrollPane.setPreferredSize(preferredSize);
        
        this.add(listScrollPane, gridBagConstraints);

        jlistActosMedicosSolicitados.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jlistActosMedicosSolicitados.setVisibleRowCount(-1);
        jlistActosMedicosSolicitados.setLayoutOrientation(JList.VERTICAL);

        gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Actos en la Petición:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        
        JScrollPane listScrollPane2 = new JScrollPane(jlistActosMedicosSolicitados);
        listScrollPane2.setPreferredSize(preferredSize);

        this.add(listScrollPane2, gridBagConstraints);
        
	    gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        label = new JLabel("Datos del Cliente:");
        this.add(label, gridBagConstraints);
        gridBagConstraints.gridx ++;
        this.add(txtDatosCliente, gridBagConstraints);

	    gridBagConstraints.gridy ++;                       
        
        gridBagConstraints.gridx = 0;
        // The checkbox has no label cell of its own; it sits in the label column of the last row.
        this.add(chkEsRepeticion, gridBagConstraints);

        // The root of the chain: reacts to a change of user. A TVA terminal clears the act lists
        // and available acts and disables the specialty combo; any other terminal enables it
        // again. The listener then empties professionals, companies, specialties and act lists,
        // and refills professionals for the user's terminal number. It does nothing when no user
        // is selected, as after updateData clears the combo.
        cmbImageComboUsuarios.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                UsuarioTVS userTVS = (UsuarioTVS)getCmbImageComboUsuarios().getSelectedItem();
                
                if (userTVS != null) {
                    // For TVA terminals the act list listener below never loads available acts, so
                    // they are cleared here at once.
                    if (userTVS.getTerminal().isTVA()) {
                        getCmbImageComboListaActos().removeAllItems();
                        getCmbImageComboEspecialidades().setEnabled(false);
                        actosMedicosDeLAListModel.removeAllElements();
                    } else {
                        getCmbImageComboEspecialidades().setEnabled(true);
                    }
                    
                    ProfesionalSanitarioBean bean = new ProfesionalSanitarioBean();
                    Vector vProfesionales = bean.getProfesionalesByTerminal(userTVS.getTerminal().getNumeroTerminal());

                    // All four lower combos are emptied before refilling professionals, so no
                    // company, specialty or act list from the previous terminal is left behind.
                    getCmbImageComboProfesionales().removeAllItems();
                    getCmbImageComboCompanias().removeAllItems();
                    getCmbImageComboEspecialidades().removeAllItems();
                    getCmbImageComboListaActos().removeAllItems();

                    if (vProfesionales.size() > 0) {
                        for (int i = 0; i < vProfesionales.size(); i++) {
                            getCmbImageComboProfesionales().addItem(vProfesionales.elementAt(i));
                        }
                    }
                }
            } 
        }); 

        // Professional change: clears both act lists, which belong to the old professional, then
        // loads companies and then specialties for the pair of terminal and professional code.
        // Both lookups need a selected user and professional.
        getCmbImageComboProfesionales().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                getActosMedicosSolicitadosModel().removeAllElements();
                actosMedicosDeLAListModel.removeAllElements();

                UsuarioTVS userTVS = (UsuarioTVS)getCmbImageComboUsuarios().getSelectedItem();
                if (userTVS != null) {
                    // obtener el profesional seleccionado
                    ProfesionalSanitario objProf = (ProfesionalSanitario)getCmbImageComboProfesionales().getSelectedItem();

                    if (objProf != null) {               
                        // obtener las compañías sanitarias para ese profesional y terminal
                        CompaniaSanitariaBean compBean = new CompaniaSanitariaBean(); 
                        Vector vCompTerminal = compBean.getCompaniaSanitariaByTerminalAndProfesional(userTVS.getTerminal().getNumeroTerminal(), objProf.getCodProfesional());
                        
                        // Companies are filled before specialties. While companies fill, the
                        // specialty combo may still be empty or hold the previous professional's
                        // entries.
                        getCmbImageComboCompanias().removeAllItems();
                        if (vCompTerminal.size() > 0) {
                            for (int i = 0; i < vCompTerminal.size(); i++) {
                                getCmbImageComboCompanias().addItem(vCompTerminal.elementAt(i));
                            }                        
                        }

                        // obtener todas las especialidades sanitarias para ese profesional y terminal
                        EspecialidadSanitariaBean espeBean = new EspecialidadSanitariaBean();
                        Vector vEspeTer = espeBean.getEspecialidadesSanitariasByTerminalAndProfesional(userTVS.getTerminal().getNumeroTerminal(), objProf.getCodProfesional());

                        getCmbImageComboEspecialidades().removeAllItems();

                        if (vEspeTer.size() > 0) {
                            for (int i = 0; i < vEspeTer.size(); i++) {
                                getCmbImageComboEspecialidades().addItem(vEspeTer.elementAt(i));
                            }                        
                        }
                    } 
                } 
            } 
        });

        // Company change: empties the act list combo and both act lists, then loads act lists only
        // when company and specialty are both selected. For example, with a company chosen but no
        // specialty yet, the combo stays empty until a specialty is chosen.
        getCmbImageComboCompanias().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                getCmbImageComboListaActos().removeAllItems();
                getActosMedicosSolicitadosModel().removeAllElements();
                actosMedicosDeLAListModel.removeAllElements();

                // mostrar lista actos para el profesional
                UsuarioTVS userTVS = (UsuarioTVS)getCmbImageComboUsuarios().getSelectedItem();
                if (userTVS != null) {
                    // obtener el profesional seleccionado
                    ProfesionalSanitario objProf = (ProfesionalSanitario)getCmbImageComboProfesionales().getSelectedItem();
                    
                    if (objProf != null) {
                        CompaniaSanitaria objComp = (CompaniaSanitaria)getCmbImageComboCompanias().getSelectedItem();
                        
                        EspecialidadSanitaria objEspe = (EspecialidadSanitaria)getCmbImageComboEspecialidades().getSelectedItem();
                        if (objComp != null && objEspe != null) {
                            ListaActosBean objBean = new ListaActosBean();                        
                            Vector vListaActos = objBean.getListaActosByCompAndEspe(objComp.getCodigoCompania(), objEspe.getCodigoEspecialidad());

                            // An empty Vector simply leaves the act list combo empty; no size
                            // check is needed.
                            for (int i = 0; i < vListaActos.size(); i++) {
                                getCmbImageComboListaActos().addItem(vListaActos.elementAt(i));
                            }  
                        }
                    }
                } 
            } 
        });

        // Same steps as the company listener, so changing either the company or the specialty
        // rebuilds the act lists from the current pair of codes.
        getCmbImageComboEspecialidades().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                getCmbImageComboListaActos().removeAllItems();
                getActosMedicosSolicitadosModel().removeAllElements();
                actosMedicosDeLAListModel.removeAllElements();

                // mostrar lista actos para el profesional
                UsuarioTVS userTVS = (UsuarioTVS)getCmbImageComboUsuarios().getSelectedItem();
                if (userTVS != null) {
                    // obtener el profesional seleccionado
                    ProfesionalSanitario objProf = (ProfesionalSanitario)getCmbImageComboProfesionales().getSelectedItem();
                    
                    if (objProf != null) {
                        CompaniaSanitaria objComp = (CompaniaSanitaria)getCmbImageComboCompanias().getSelectedItem();
                        EspecialidadSanitaria objEspe = (EspecialidadSanitaria)getCmbImageComboEspecialidades().getSelectedItem();
                        if (objComp != null && objEspe != null) {
                            ListaActosBean objBean = new ListaActosBean();                        
                            Vector vListaActos = objBean.getListaActosByCompAndEspe(objComp.getCodigoCompania(), objEspe.getCodigoEspecialidad());
                            
                            for (int i = 0; i < vListaActos.size(); i++) {
                                getCmbImageComboListaActos().addItem(vListaActos.elementAt(i));
                            }
                        }
                    } 
                } 
            } 
        });

        // Act list change: always clears both act lists, then, for non-TVA terminals only, loads
        // the acts for terminal, company, specialty, professional and act list. All of the
        // professional, company, specialty and act list selections must be present.
        getCmbImageComboListaActos().addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                getActosMedicosSolicitadosModel().removeAllElements();
                actosMedicosDeLAListModel.removeAllElements();

                UsuarioTVS userTVS = (UsuarioTVS)getCmbImageComboUsuarios().getSelectedItem();

                if (userTVS != null) {
                    if (!userTVS.getTerminal().isTVA()) {
                        // obtener el profesional seleccionado
                        ProfesionalSanitario objProf = (ProfesionalSanitario)getCmbImageComboProfesionales().getSelectedItem();

                        if (objProf != null) {
                            CompaniaSanitaria objComp = (CompaniaSanitaria)getCmbImageComboCompanias().getSelectedItem();
                            EspecialidadSanitaria objEspe = (EspecialidadSanitaria)getCmbImageComboEspecialidades().getSelectedItem();
                            ListaActos objListaActos = (ListaActos)getCmbImageComboListaActos().getSelectedItem();

                            if (objComp != null && objEspe != null && objListaActos != null) {

                                // obtener los actos por profesional, terminal, companía, especialidad y lista de actos médicos.                        
                                ActoMedicoBean objBean = new ActoMedicoBean();

                                // The argument order is terminal number, company code, specialty
                                // code, professional code, act list code; it must match the bean
                                // method's signature.
                                Vector vActos = objBean.getActosMedicosOf(userTVS.getTerminal().getNumeroTerminal(),
                                                                          objComp.getCodigoCompania(),
                                                                          objEspe.getCodigoEspecialidad(),
                                                                          objProf.getCodProfesional(),
                                                                          objListaActos.getCodigoListaActos());
                                
                                for (int i = 0; i < vActos.size(); i++) {
                                        actosMedicosDeLAListModel.addElement(vActos.elementAt(i));
                                }                             
                            }
                        }
                    } 
                } 
            } 
        });
        
	    // Only mouseClicked acts; the press and release handlers check for the popup trigger but
	    // do nothing with it.
	    jlistActosMedicosDeLA.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent evt) {
			    if (evt.isPopupTrigger()) {
                }
            }
            
            public void mouseReleased(MouseEvent evt){
                if (evt.isPopupTrigger()) {
                }
            }

            public void mouseClicked(MouseEvent e) {
               // doble clic: añadir el acto seleccionado a la petición
               if (e.getClickCount() == 2) {
                    // The index check skips a double-click on an empty list. No duplicate check is
                    // made, so double-clicking the same act twice adds it twice to the request.
                    if (jlistActosMedicosDeLA.getSelectedIndex() != -1) {
                        ActoMedico objAM = (ActoMedico)jlistActosMedicosDeLA.getSelectedValue();
                        actosMedicosSolicitadosModel.addElement(objAM);
                    }
                }
            }
        });            
        
        // The icon is loaded through WebServiceTrayIcon.loadImage.
        JMenuItem item = new JMenuItem("Eliminar Acto", new ImageIcon(WebServiceTrayIcon.loadImage("eliminar.gif")));
        item.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                // Removes by selected index. Single selection means at most one act goes per use,
                // and nothing happens if the selection was lost before the item is clicked.
                if (jlistActosMedicosSolicitados.getSelectedIndex() != -1) {
                    actosMedicosSolicitadosModel.removeElementAt(jlistActosMedicosSolicitados.getSelectedIndex());
                    jlistActosMedicosSolicitados.validate();
                }
            }
        });  
        // The popup menu is a field declared further down; field initializers run before the
        // constructor body, so it already exists here.
        actosMedicosSolicitadosPopupMenu.add(item);      
        
	    jlistActosMedicosSolicitados.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // The popup opens on a double-click or on a click with the right button
                // (isMetaDown), but only when a requested act is selected, so the remove item
                // always has a target.
                if ((e.getClickCount() == 2) || (e.isMetaDown())) {
                    if (jlistActosMedicosSolicitados.getSelectedIndex() != -1) {
                        actosMedicosSolicitadosPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }
        });
        
    }

    /**
     * Reloads every user from UsuarioTVSBean after emptying the combo. Emptying it first leaves no
     * user selected, so the user listener clears nothing while the list is rebuilt. Call it after
     * construction, and again whenever the user list may have changed.
     */
    public void updateData() {
        getCmbImageComboUsuarios().removeAllItems();
        
        UsuarioTVSBean bean = new UsuarioTVSBean();
        Vector vUsuarios = bean.getUsuariosTVS();
    
        for (int i = 0; i < vUsuarios.size(); i++) {
            UsuarioTVS obj = (UsuarioTVS)vUsuarios.elementAt(i);
            getCmbImageComboUsuarios().addItem(obj);
        }
    }

    /**
     * Getters for the combos and list model return the fields themselves, not copies; adding to or
     * removing from them changes what the panel shows.
     */
    public ImageComboBox getCmbImageComboCompanias() {
        return cmbImageComboCompanias;
    }

    public ImageComboBox getCmbImageComboEspecialidades() {
        return cmbImageComboEspecialidades;
    }

    public ImageComboBox getCmbImageComboListaActos() {
        return cmbImageComboListaActos;
    }

    public ImageComboBox getCmbImageComboProfesionales() {
        return cmbImageComboProfesionales;
    }

    public ImageComboBox getCmbImageComboUsuarios() {
        return cmbImageComboUsuarios;
    }

    public DefaultListModel getActosMedicosSolicitadosModel() {
        return actosMedicosSolicitadosModel;
    }

    public ImageComboBox getCmbImageComboTipoOperacion() {
        return cmbImageComboTipoOperacion;
    }

    public JComboBox getCmbURLService() {
        return cmbURLService;
    }

    /**
     * Popup for the requested list, holding only the "Eliminar Acto" item built in initPane.
     */
    private final JPopupMenu actosMedicosSolicitadosPopupMenu = new JPopupMenu();

    /**
     * Sets the panel and each direct child to the same state: labels, combos, scroll panes and the
     * checkbox. Enabling switches the specialty combo back on even when the user listener disabled
     * it for a TVA terminal. The JLists sit inside their scroll panes, not directly in the panel,
     * so their own enabled flag is not changed here.
     */
    public void setEnabled(boolean blnEnabled) {
        super.setEnabled(blnEnabled);

        Component[] arrComp = getComponents();

        // getComponents returns an array sized to the current child count, so the loop bound and
        // the array length agree while nothing is added during the loop.
        for (int i = 0; i < getComponentCount(); i++) {
            arrComp[i].setEnabled(blnEnabled);
        }
        // Revalidates and repaints so the new enabled state shows at once.
        validate();
        repaint();
    }

    public JTextField getJtxtDocUnico() {
        return jtxtDocUnico;
    }

    public JTextField getJtxtNumVolante() {
        return jtxtNumVolante;
    }

    /**
     * Free text typed by the user; the panel reads nothing from it itself.
     */
    public JTextField getTxtDatosCliente() {
        return txtDatosCliente;
    }

    /**
     * Starts unchecked; the panel only shows the flag and never reads it.
     */
    public JCheckBox getChkEsRepeticion() {
        return chkEsRepeticion;
    }
}
