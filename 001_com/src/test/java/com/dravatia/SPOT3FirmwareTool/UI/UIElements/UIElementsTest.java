/*
 * Checks the change listeners that style buttons by model state: two listeners swap icons, and one
 * sets the text colour. Each state is set on a real button's model, and the icon's description or
 * the foreground is compared to what that state should give.
 */
package com.dravatia.SPOT3FirmwareTool.UI.UIElements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;

import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.junit.Test;

public class UIElementsTest {

	/**
	 * Runs an empty task on the event thread and waits for it, so tasks queued before it have run
	 * before an icon is checked.
	 */
	private static void _settle() throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	private static void _assertImagePerState(ChangeListener listener) throws Exception {
		JButton button = new JButton();
		button.addChangeListener(listener);
		ButtonModel model = button.getModel();
		String[] expected = {"submit_button_selected.png", "submit_button_pressed.png", "submit_button.png"};
		model.setRollover(true);
		_settle();
		assertTrue(((ImageIcon) button.getIcon()).getDescription().endsWith("/UI/assets/" + expected[0]));
		// Rollover stays on here, so the pressed image is expected even while the rollover state
		// still holds.
		model.setArmed(true);
		model.setPressed(true);
		_settle();
		assertTrue(((ImageIcon) button.getIcon()).getDescription().endsWith("/UI/assets/" + expected[1]));
		model.setPressed(false);
		model.setRollover(false);
		_settle();
		assertTrue(((ImageIcon) button.getIcon()).getDescription().endsWith("/UI/assets/" + expected[2]));
	}

	@Test
	public void submitAndUpdateButtonsShowTheImageOfTheirState() throws Exception {
		_assertImagePerState(new SubmitButtonListener());
		_assertImagePerState(new UpdateButtonListener());
	}

	@Test
	public void linksAreColouredByState() {
		JButton link = new JButton();
		link.addChangeListener(new URLLinkListener());
		link.getModel().setRollover(true);
		assertEquals(new Color(224, 135, 5), link.getForeground());
		link.getModel().setPressed(true);
		assertEquals(new Color(0, 32, 35), link.getForeground());
		link.getModel().setPressed(false);
		link.getModel().setRollover(false);
		assertEquals(new Color(40, 138, 147), link.getForeground());
	}
}
