package com.ixsano.chipcard.tpvvs.webservicetrayicon;

import com.ixsano.chipcard.gui.UtilGUI;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * <p>Ventana de información que se cierra sola.</p>
 * <p>Muestra un mensaje automaticamente sin necesidad de tocar ningún botón,
 * automáticamente. Si se pulsa un botón se cierra el mensaje y termina el
 * thread asociado.
 * 
 *
 */
public class AutomaticCloseDialog extends javax.swing.JDialog implements ActionListener, Runnable {
    
    /**
     * Seconds before the dialog closes itself. The constructor overwrites it, and 0 or less means
     * no timer thread is started.
     */
    private int intNumeroSegundos = 5;
    private Thread objThread = null;
    /**
     * The constructor, button handler and timer thread all show or close the dialog through this
     * reference.
     */
    private Window objWindow = this;
    private ActionListener externActionListener = null;
    private int intTypeOfMessage = -1;
    
    javax.swing.JPanel pnl = new javax.swing.JPanel(); 
    
    
    /** 
     * Constructor de AutomaticCloseDialog
     *
     * @param strTitle            strTitle
     * @param strMensaje          strMensaje
     * @param intNumeroSegundos   intNumeroSegundos
     */
    public AutomaticCloseDialog(String strTitle, String strMensaje, int intNumeroSegundos) {
        this(strTitle, strMensaje, intNumeroSegundos, null);
    }
    
    /** 
     * Constructor de AutomaticCloseDialog
     *
     * @param strTitle            strTitle
     * @param strMensaje          strMensaje
     * @param intNumeroSegundos   intNumeroSegundos
     * @param parentFrame        parentFrame
     */
    public AutomaticCloseDialog(String strTitle, String strMensaje, int intNumeroSegundos, JFrame parentFrame) {
        this(strTitle, strMensaje, intNumeroSegundos, parentFrame, JOptionPane.INFORMATION_MESSAGE);
    }

    /** 
     * Constructor de AutomaticCloseDialog
     *
     * @param strTitle            strTitle
     * @param strMensaje          strMensaje
     * @param intNumeroSegundos   intNumeroSegundos
     * @param parentFrame        parentFrame
     * @param intTypeOfMessage   intTypeOfMessage
     */
    public AutomaticCloseDialog(String strTitle, String strMensaje, int intNumeroSegundos, JFrame parentFrame, int intTypeOfMessage) {
        this(strTitle, strMensaje, intNumeroSegundos, parentFrame, intTypeOfMessage, true);
    }
    
    /** 
     * Constructor de AutomaticCloseDialog
     *
     * @param strTitle            strTitle
     * @param strMensaje          strMensaje
     * @param intNumeroSegundos   intNumeroSegundos
     * @param parentFrame        parentFrame
     * @param intTypeOfMessage   intTypeOfMessage
     * @param listener           listener
     */
    public AutomaticCloseDialog(String strTitle, String strMensaje, int intNumeroSegundos, JFrame parentFrame, int intTypeOfMessage, ActionListener listener) {
        this(strTitle, strMensaje, intNumeroSegundos, parentFrame, intTypeOfMessage, true, listener);
    }
    
    /**
     * Constructor de AutomaticCloseDialog.
     *
     * @param strTitle             strTitle
     * @param strMensaje           strMensaje
     * @param intNumeroSegundos    intNumeroSegundos
     * @param parentFrame         parentFrame
     * @param intTypeOfMessage    intTypeOfMessage
     * @param blnModal            blnModal
     */
    public AutomaticCloseDialog(String strTitle, String strMensaje, int intNumeroSegundos, JFrame parentFrame, int intTypeOfMessage, boolean blnModal) {
        this( strTitle,  strMensaje,  intNumeroSegundos,  parentFrame,  intTypeOfMessage,  blnModal, null);
    }
  
    
    /**
     * Constructor de AutomaticCloseDialog.
     *
     * @param strTitle             strTitle
     * @param strMensaje           strMensaje
     * @param intNumeroSegundos    intNumeroSegundos
     * @param parentFrame         parentFrame
     * @param intTypeOfMessage    intTypeOfMessage
     * @param blnModal            blnModal
     * @param listener            listener
     */
    public AutomaticCloseDialog(String strTitle, String strMensaje, int intNumeroSegundos, JFrame parentFrame, int intTypeOfMessage, boolean blnModal, ActionListener listener) {
        // Builds the dialog and shows it before returning. When the dialog is modal,
        // show() does not return until it is closed.
        super(parentFrame);
        setUndecorated(false);
        setModal(blnModal);
        
        this.intNumeroSegundos = intNumeroSegundos; 
        this.intTypeOfMessage = intTypeOfMessage;
        
        setTitle(strTitle);
        setContentPane(pnl);
        getContentPane().setLayout(new GridBagLayout());
        int columna = 0;
        int fila = 0;
        
        this.externActionListener = listener;
        
        JPanel panel = new JPanel();
        panel.setLayout(new java.awt.BorderLayout());

        this.setSize(300, 200);

        JLabel label = null;

        Icon icon = getIconForType(intTypeOfMessage);
        if (icon != null) {
            label = new JLabel(icon);
            label.setBounds(10, 40, 20,20);
            // When there is an icon it takes column 0, which moves the message to column 1.
            getContentPane().add(label, new GridBagConstraints(columna, fila, 1, 1, 1.0, 1.0, 
                                                   GridBagConstraints.WEST, 0, new Insets(10, 10, 10, 10), 0, 0));
            columna++;
        }
        
        

        JPanel panelLabels = new JPanel();
        panelLabels.setLayout(new GridBagLayout());
        
        // One label per line of the message. StringTokenizer drops empty tokens, so blank lines
        // disappear. Rows start at 1.
        StringTokenizer st = new StringTokenizer(strMensaje, "\n");
        int intNumLabels = 0;
        while (st.hasMoreTokens()) {
            intNumLabels++;
            label = new JLabel(st.nextToken());
            panelLabels.add(label, new GridBagConstraints(0, 
                                                   intNumLabels, 
                                                   1, 
                                                   1, 
                                                   1.0, 
                                                   1.0, 
                                                   GridBagConstraints.WEST, 0, new Insets(0, 0, 0, 0), 0, 0));
        }
        
        
        getContentPane().add(panelLabels, new GridBagConstraints(columna, fila, 1, 1, 1.0, 1.0, 
                                               GridBagConstraints.WEST, 
                                               GridBagConstraints.HORIZONTAL, new Insets(10, 10, 10, 10), 0, 0));
        
        columna = 0;
        fila++;
    
        
        String strOKText = "Aceptar";
        // Only the button text changes for questions. The action commands stay "Aceptar" and
        // "Cancelar", so a listener must check the command, not the text.
        if (intTypeOfMessage == JOptionPane.QUESTION_MESSAGE) {
            strOKText = "Si";
        }

        JButton btnAceptar = new JButton(strOKText);
        btnAceptar.setActionCommand("Aceptar");
        btnAceptar.addActionListener(this);
        btnAceptar.setPreferredSize(new Dimension(90, 20));
        btnAceptar.setMaximumSize(new Dimension(90, 20));
        
        if (this.externActionListener == null) {
            
        // Width 2 spans both the icon and message columns, which centres the button under them.
        getContentPane().add(btnAceptar, new GridBagConstraints(columna, fila, 2, 1, 1.0, 1.0, 
                                                   GridBagConstraints.CENTER, 0, new Insets(10, 0, 10, 0), 0, 0));
        } else {
            
            JPanel panelButtons = new JPanel();
            panelButtons.setLayout(new FlowLayout());
            panelButtons.add(btnAceptar);

            String strCancelText = "Cancelar";
            if (intTypeOfMessage == JOptionPane.QUESTION_MESSAGE) {
                strCancelText = "No";
            }

            JButton btnCancelar = new JButton(strCancelText);
            btnCancelar.setActionCommand("Cancelar");
            btnCancelar.addActionListener(this);
            btnCancelar.setPreferredSize(new Dimension(90, 20));
            btnCancelar.setMaximumSize(new Dimension(90, 20));
            panelButtons.add(btnCancelar);
            
        getContentPane().add(panelButtons, new GridBagConstraints(columna, fila, 2, 1, 1.0, 1.0, 
                                                   GridBagConstraints.CENTER, 0, new Insets(10, 0, 10, 0), 0, 0));
            // With a listener the timeout is at least 30 s, for example 5 becomes 30 and 0 becomes
            // 30. A timeout closes the dialog without notifying the listener.
            if (this.intNumeroSegundos < 30) {
                this.intNumeroSegundos = 30;
            }
        }
        
        this.validate();
        this.pack();


        centerOn(objWindow, parentFrame);

        // The timer must start before show(), because show() blocks on a modal dialog and nothing
        // else could close it.
        if (this.intNumeroSegundos > 0) {        
            objThread = new Thread(this);
            objThread.start();
        }

        objWindow.show();
        objWindow.requestFocus();
        objWindow.toFront();
    }

    /**
     * Closes the dialog, stops the timer, then forwards the event so the listener can tell
     * "Aceptar" from "Cancelar". With no timer, objThread is null and the resulting exception is
     * swallowed.
     */
    public void actionPerformed(ActionEvent e) {
        objWindow.dispose();
        try {
            objThread.stop();
        } catch (Exception e1) {
        }
        if (this.externActionListener != null) {
            externActionListener.actionPerformed(e);
        }
    }

    /**
     * Centra  un componente en comparacion con otro.
     *
     * @param dialog Componente a centrar.
     * @param frame Componente con respecto al cual centrar el dialogo.
     */
    public static void centerOn(Window dialog, JFrame frame) {

        // A null dialog is a no-op. A null frame centres the dialog on the screen instead.
        if (dialog == null) {
            return;
        }

        if (frame == null) {
            UtilGUI.centerOnScreen(dialog);
        } else {
            UtilGUI.centerOnWindow(dialog, frame);
        }
    }
    
    
    /** 
     * Espera a que la ventana se muestre y la cierra tras el numero de segundos indicado.
     */
    public void run() {
        // Polls every 100 ms until the window is showing, so the countdown measures visible time,
        // then closes it. Thread.stop() raises ThreadDeath, an Error the catch does not take, so a
        // button press ends the thread without reaching dispose().
        if (intNumeroSegundos >0) {
        try {
            while (objWindow.isShowing() == false) {
                Thread.sleep(100);
            }
            // One sleep per second, for example 30 s is 30 sleeps of 1000 ms.
            for (int i=0; i<intNumeroSegundos; i++) {
                Thread.sleep(1000);
            }
        } catch (Exception e) {
        }   
        
        objWindow.dispose();
        }
    }

    /**
     * Obtiene de <code>UIManager</code> el <code>Icon</code> correspondiente al tipo de mensaje.
     *
     * @param iconType
     */
    public static Icon getIconForType(int iconType) {
        //Cualquier error, devolvemos 'null'.
        try {
            
             // Any other type, such as the default -1, gives no icon, so the message takes column
             // 0.
             switch (iconType) {
                case JOptionPane.ERROR_MESSAGE:
                    return UIManager.getIcon("OptionPane.errorIcon");
                case JOptionPane.INFORMATION_MESSAGE:
                    return UIManager.getIcon("OptionPane.informationIcon");
                case JOptionPane.WARNING_MESSAGE:
                    return UIManager.getIcon("OptionPane.warningIcon");
                case JOptionPane.QUESTION_MESSAGE:
                    return UIManager.getIcon("OptionPane.questionIcon");
                default:
                    return null;
            }
        } catch (Exception exc) {
            return null;
        }
    }
    
    
}
