/*
 * Uses the same icon swap as the submit button: on each model change it picks the pressed, hover
 * or released image, in that priority, and sets it on the button later on the event dispatch
 * thread.
 */
package com.dravatia.SPOT3FirmwareTool.UI.UIElements;

import java.net.URL;

import javax.swing.DefaultButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class UpdateButtonListener implements ChangeListener {
	public static final String PRESSED_IMAGE = "submit_button_pressed.png";
	public static final String RELEASED_IMAGE = "submit_button.png";
	public static final String HOVER_IMAGE = "submit_button_selected.png";
	@Override
	public void stateChanged(ChangeEvent e) {
		final JButton button = (JButton) e.getSource();
        final DefaultButtonModel model = (DefaultButtonModel) button.getModel();
        final String image;
        if(model.isPressed()){
        	image = PRESSED_IMAGE;
        } else if(model.isRollover()){
        	image = HOVER_IMAGE;
        } else {
        	image = RELEASED_IMAGE;
        }
        // The leading slash makes getResource resolve from the classpath root, so the anonymous
        // Runnable's class, used for the lookup, does not change which file is found.
        final String imageName = "/com/dravatia/SPOT3FirmwareTool/UI/assets/"+image;
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                /** Réarrangement de l'icône du boutton **/
                URL url = getClass().getResource(imageName);
        		ImageIcon icon = new ImageIcon(url);
        		button.setIcon(icon);
            }
        });

	}

}
