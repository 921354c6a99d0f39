package com.ixsano.chipcard.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Window placement, form rows and input helpers.
 */
public class UtilGUI {

	public static void centerOnScreen(Window w) {
		Dimension dimScreen = Toolkit.getDefaultToolkit().getScreenSize();
		w.setLocation(Math.max(0, (dimScreen.width - w.getWidth()) / 2),
				Math.max(0, (dimScreen.height - w.getHeight()) / 2));
	}

	public static void centerOnWindow(Window w, Window parent) {
		w.setLocationRelativeTo(parent);
	}

	/**
	 * Asks for a value; null when the user cancels.
	 */
	public static String getInputValue(Component parent, String sMensaje) {
		return JOptionPane.showInputDialog(parent, sMensaje);
	}

	/**
	 * Adds a row of a label and its field to a GridBagLayout panel, on the row after the last one.
	 */
	public static void addRow(JPanel pn, GridBagConstraints gridBagConstraints, String sLabel, Component comp) {
		gridBagConstraints.gridy++;
		gridBagConstraints.gridx = 0;
		pn.add(new JLabel(sLabel), gridBagConstraints);
		gridBagConstraints.gridx++;
		pn.add(comp, gridBagConstraints);
	}
}
