package com.dravatia.SPOT3FirmwareTool.UI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

import com.dravatia.SPOT3FirmwareTool.SPOTDevice;
import com.dravatia.Util;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;

/**
 * Starts a window through its main, under the display of the run, and drives its real widgets.
 * Each test class runs in a JVM of its own. Popups are noted as "title: texts"; modal
 * JOptionPane dialogs are closed as a user would, so the run never hangs on them.
 */
public abstract class WindowTest {
	protected final List<String> popups = Collections.synchronizedList(new ArrayList<String>());
	private final Map<Window, String> _shown = new IdentityHashMap<Window, String>();
	private Timer _popupWatcher;

	@Before
	public void watchPopups() {
		Assume.assumeFalse("windows need a display", GraphicsEnvironment.isHeadless());
		_popupWatcher = new Timer(100, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				for (Window window : Window.getWindows()) {
					if (!window.isShowing())
						continue;
					if (window instanceof JDialog && _holds(window, JOptionPane.class)) {
						popups.add(((JDialog) window).getTitle() + ": " + texts(window));
						window.dispose();
					} else if (window instanceof MessagePopupNetBeans) {
						String popup = ((Frame) window).getTitle() + ": " + texts(window);
						if (!popup.equals(_shown.put(window, popup)))
							popups.add(popup);
					}
				}
			}
		});
		_popupWatcher.start();
	}

	@After
	public void closeWindows() {
		if (_popupWatcher != null)
			_popupWatcher.stop();
		System.clearProperty("standin.units");
		for (Window window : Window.getWindows())
			window.dispose();
	}

	private static boolean _holds(Container container, Class<?> type) {
		for (Component c : container.getComponents()) {
			if (type.isInstance(c) || (c instanceof Container && _holds((Container) c, type)))
				return true;
		}
		return false;
	}

	/**
	 * The texts of the visible labels and text components in the container, joined by " | ".
	 */
	protected static String texts(Container container) {
		StringBuilder out = new StringBuilder();
		for (Component c : container.getComponents()) {
			if (!c.isVisible())
				continue;
			String text = null;
			if (c instanceof JLabel)
				text = ((JLabel) c).getText();
			else if (c instanceof JTextComponent)
				text = ((JTextComponent) c).getText();
			if (text != null && !text.isEmpty())
				out.append(out.length() > 0 ? " | " : "").append(text);
			if (c instanceof Container) {
				String inner = texts((Container) c);
				if (!inner.isEmpty())
					out.append(out.length() > 0 ? " | " : "").append(inner);
			}
		}
		return out.toString();
	}

	/**
	 * Runs the window's main as a user starts it (an argument keeps the log on the console) and
	 * waits for the window to show.
	 */
	protected <T extends Frame> T start(String units, final Class<T> type) throws Exception {
		if (units != null)
			System.setProperty("standin.units", units);
		final List<Frame> before = Arrays.asList(Frame.getFrames());
		type.getMethod("main", String[].class).invoke(null, (Object) new String[] {"console"});
		final Object[] found = new Object[1];
		waitFor(type.getSimpleName() + " showing", new Callable<Boolean>() {
			public Boolean call() {
				for (Frame frame : Frame.getFrames()) {
					if (type.isInstance(frame) && frame.isShowing() && !before.contains(frame))
						found[0] = frame;
				}
				return found[0] != null;
			}
		});
		return type.cast(found[0]);
	}

	/**
	 * Started from a working directory without the hxfl firmware files.
	 */
	protected <T extends Frame> T startWithoutFirmware(String units, Class<T> type) throws Exception {
		String directory = System.getProperty("user.dir");
		System.setProperty("user.dir", java.nio.file.Files.createTempDirectory("nofirmware").toString());
		try {
			return start(units, type);
		} finally {
			System.setProperty("user.dir", directory);
		}
	}

	/**
	 * A multi-device window started on the units, once Refresh Devices lists the last row.
	 */
	protected <T extends Frame> T refreshed(String units, Class<T> type, String lastRow) throws Exception {
		T window = start(units, type);
		click(window, "refreshDevicesButton");
		waitForText(window, "deviceListText", lastRow);
		return window;
	}

	/**
	 * Once the uploads are done: each upload thread redraws the list, so a user presses Refresh
	 * Devices for the final one.
	 */
	protected static void listAfterUploads(Object window, String text) throws Exception {
		Thread.sleep(500);
		click(window, "refreshDevicesButton");
		waitForText(window, "deviceListText", text);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		Class<?> type = owner.getClass();
		while (true) {
			try {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			} catch (NoSuchFieldException e) {
				type = type.getSuperclass();
				if (type == null)
					throw e;
			}
		}
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	protected static void waitForText(final Object owner, final String widget, final String text) throws Exception {
		final String[] shown = new String[1];
		try {
			waitFor(widget + " showing " + text, new Callable<Boolean>() {
				public Boolean call() throws Exception {
					Object component = field(owner, widget);
					shown[0] = (component == null) ? null : (String) component.getClass().getMethod("getText").invoke(component);
					return shown[0] != null && shown[0].contains(text);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", but it shows: " + shown[0]);
		}
	}

	protected void waitForPopup(final String text) throws Exception {
		try {
			waitFor("a popup with " + text, new Callable<Boolean>() {
				public Boolean call() {
					synchronized (popups) {
						for (String popup : popups) {
							if (popup.contains(text))
								return true;
						}
					}
					return false;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(e.getMessage() + ", but the popups were: " + popups);
		}
	}

	/**
	 * The unit's firmware image, as its bundle dump gives it.
	 */
	protected static String image(SPOTDevice unit) throws Exception {
		final StringBuilder lines = new StringBuilder();
		unit.createUberBundle(new SPOTDevice.BundleListener() {
			public void deviceFailedToCompleteBundle() {
				lines.append("failed");
			}
			public void deviceReceivedLine(String line) {
				lines.append(line);
			}
			public void deviceFinishedBundle() {
			}
		});
		return lines.toString();
	}

	protected static String fileText(String path) throws Exception {
		return Util.readFileAsString(new File(path));
	}

	/**
	 * Every unit the multi-device window lists holds the firmware file as its image.
	 */
	protected static void assertUnitsHold(Object window, String firmware) throws Exception {
		for (SPOTDevice unit : listedUnits(window))
			assertEquals(fileText(firmware), image(unit));
	}

	/**
	 * The units a multi-device window lists, in its order.
	 */
	protected static List<SPOTDevice> listedUnits(Object window) throws Exception {
		List<SPOTDevice> units = new ArrayList<SPOTDevice>();
		for (Object progress : (List<?>) field(window, "_deviceProgresses"))
			units.add((SPOTDevice) field(progress, "device"));
		return units;
	}

	/**
	 * Clicks as a user does, on the event thread; a modal dialog that the click opens does not
	 * block the test.
	 */
	protected static void click(final Object owner, final String button) throws Exception {
		final AbstractButton[] b = new AbstractButton[1];
		waitFor(button + " enabled", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				b[0] = field(owner, button);
				return b[0] != null && b[0].isEnabled() && b[0].isShowing();
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b[0].doClick();
			}
		});
	}

	protected static void setText(Object owner, String widget, final String text) throws Exception {
		final JTextComponent component = field(owner, widget);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				component.setText(text);
			}
		});
	}

	/**
	 * Picks the file in the chooser's dialog once it shows, as a user does.
	 */
	protected static void choose(final JFileChooser chooser, final File file) throws Exception {
		waitFor("the file chooser", new Callable<Boolean>() {
			public Boolean call() {
				return chooser.isShowing();
			}
		});
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
	}
}
