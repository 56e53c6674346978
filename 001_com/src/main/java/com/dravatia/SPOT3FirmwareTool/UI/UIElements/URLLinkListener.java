/*
 * Recolors a link-style JButton's text on each model change: dark teal while pressed, orange on
 * rollover and teal otherwise, with pressed checked first. _setTextColor maps one of the private
 * integer selectors to an RGB Color and applies it as the foreground.
 */
package com.dravatia.SPOT3FirmwareTool.UI.UIElements;

import java.awt.Color;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class URLLinkListener implements ChangeListener {
	public static final String PRESSED_IMAGE = "submit_button_pressed.png";
	public static final String RELEASED_IMAGE = "submit_button.png";
	public static final String HOVER_IMAGE = "submit_button_selected.png";

	/**
	 * Selector values for _setTextColor; stateChanged passes only darkteal, orange and teal.
	 */
	private static final int black = 0;
	private static final int orange = 1;
	private static final int teal = 2;
	private static final int white = 3;
	private static final int darkteal = 4;

	@Override
	public void stateChanged(ChangeEvent e) {
		final JButton button = (JButton) e.getSource();
		final DefaultButtonModel model = (DefaultButtonModel) button.getModel();
		final String image;
		if (model.isPressed()) {
			image = PRESSED_IMAGE;
			_setTextColor(button, darkteal);
		} else if (model.isRollover()) {
			image = HOVER_IMAGE;
			_setTextColor(button, orange);
		} else {
			image = RELEASED_IMAGE;
			_setTextColor(button, teal);
		}
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	/**
	 * Starts from black, so a value that matches none of the selectors leaves black text. The
	 * selectors are distinct, so at most one branch replaces the default.
	 */
	private void _setTextColor(JButton area, int textColor) {
		Color color = new Color(0, 0, 0);

		if (textColor == orange) {
			color = new Color(224, 135, 5);
		}
		if (textColor == teal) {
			color = new Color(40, 138, 147);
		}
		if (textColor == black) {
			color = new Color(0, 0, 0);
		}
		if (textColor == white) {
			color = new Color(255, 255, 255);
		}
		if (textColor == darkteal) {
			color = new Color(0, 32, 35);
		}
		area.setForeground(color);

	}
}
