package com.dravatia;

import static org.junit.Assert.assertEquals;

import com.dravatia.SPOT3FirmwareTool.UI.FirmwareUpdater;
import com.dravatia.SPOT3FirmwareTool.UI.MessagePopupNetBeans;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Test;

public class LinkToFAQsTest {

	/**
	 * Shows an error popup and clicks its FAQ button, in a JVM of its own.
	 */
	public static void main(String[] args) throws Exception {
		FirmwareUpdater.ftp = true;
		final MessagePopupNetBeans popup = new MessagePopupNetBeans();
		popup.popupMessageDialog("Error", "It failed", 0);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
		Field faq = MessagePopupNetBeans.class.getDeclaredField("jButtonFMS");
		faq.setAccessible(true);
		final JButton button = (JButton) faq.get(popup);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				button.doClick();
			}
		});
		System.out.println("clicked");
		System.exit(0);
	}

	/**
	 * With no browser here the desktop cannot browse, so the FAQ page goes to the open command,
	 * whatever flag is pending.
	 */
	@Test
	public void theFaqButtonOpensTheFaqPage() throws Exception {
		Assume.assumeFalse("the popup needs a display", GraphicsEnvironment.isHeadless());
		File bin = new File("target/fake-open");
		bin.mkdirs();
		File opened = new File(bin, "opened.txt");
		opened.delete();
		File open = new File(bin, "open");
		java.nio.file.Files.write(open.toPath(), ("#!/bin/sh\necho \"$@\" > " + opened.getAbsolutePath() + "\n").getBytes());
		open.setExecutable(true);

		new JavaProcess(bin, "", LinkToFAQsTest.class.getName()).output();
		for (int i = 0; i < 100 && !opened.exists(); i++)
			Thread.sleep(50);
		assertEquals(LinkToFAQs.BRISALOR_FAQ_ENGLISH + "\n", Util.readFileAsString(opened));
	}
}
