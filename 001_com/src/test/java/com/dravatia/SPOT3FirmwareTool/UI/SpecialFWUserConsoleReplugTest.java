package com.dravatia.SPOT3FirmwareTool.UI;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;

import org.junit.Test;

/**
 * Units plugged in one after another. A class of its own, so that no window of another test
 * connects to the units.
 */
public class SpecialFWUserConsoleReplugTest extends WindowTest {

	@Test
	public void aUnitWithAutoPowerOnAfterOneWithoutGetsTheChoiceBack() throws Exception {
		final SpecialFWUserConsole window = start("2529194:1.7", SpecialFWUserConsole.class);
		for (String unit : new String[] {"2529194:1.7", "", "2529192:1.8"}) {
			System.setProperty("standin.units", unit);
			waitForText(window, "deviceStatusLabel", unit.isEmpty() ? "NOT CONNECTED" : "ESN: " + unit.replace(":", " - FW: "));
		}
		waitFor("the auto power on choice", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return ((AbstractButton) field(window, "jRadioButtonONEnabled")).isEnabled();
			}
		});
	}
}
