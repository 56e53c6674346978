/*
 * Checks the message popup window, started through its main and also built directly and shown with
 * a title, message and type. Each built popup is checked only after the base class's watcher has
 * noted it as "title: message", so no check runs on a popup that is not yet on screen.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

import org.junit.Test;

public class MessagePopupNetBeansTest extends WindowTest {

	@Test
	public void mainShowsThePopup() throws Exception {
		MessagePopupNetBeans popup = start(null, MessagePopupNetBeans.class);
		assertTrue(texts(popup).contains("Please restart program"));
	}

	private MessagePopupNetBeans _shown(final int type, String message) throws Exception {
		final MessagePopupNetBeans popup = new MessagePopupNetBeans();
		popup.popupMessageDialog("Title " + type, message, type);
		waitForPopup("Title " + type + ": " + message);
		return popup;
	}

	@Test
	public void errorsOfferTheFaqAndSuccessesDoNot() throws Exception {
		MessagePopupNetBeans error = _shown(MessagePopupNetBeans.ERROR_POPUP, "It failed");
		assertTrue(((AbstractButton) field(error, "jButtonFMS")).isVisible());
		error.dispose();
		MessagePopupNetBeans success = _shown(MessagePopupNetBeans.SUCCESS_POPUP, "It worked");
		assertFalse(((AbstractButton) field(success, "jButtonFMS")).isVisible());
	}

	@Test
	public void okHidesThePopup() throws Exception {
		final MessagePopupNetBeans popup = _shown(MessagePopupNetBeans.SUCCESS_POPUP, "Done");
		click(popup, "jButtonDialogAlert");
		waitFor("the popup to hide", new Callable<Boolean>() {
			public Boolean call() {
				return !popup.isShowing();
			}
		});
		// The title is built as "Title " + type, so "Title 1" here means SUCCESS_POPUP has the
		// value 1.
		assertEquals("Title 1", popup.getTitle());
	}
}
