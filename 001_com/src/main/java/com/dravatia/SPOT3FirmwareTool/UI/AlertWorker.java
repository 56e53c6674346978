package com.dravatia.SPOT3FirmwareTool.UI;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Shows a message dialog from a worker thread and lets the caller close it later through dismiss.
 */
@SuppressWarnings("serial")
class AlertWorker extends SwingWorker<String, String>{
	public AlertWorker(JFrame parent, String message, String title, int dialog_type)
	{
		_msg = message;
		_title = title;
		_type = dialog_type;
		_parent = parent;
	}
	
	@Override
	protected String doInBackground() throws Exception {
		// The dialog is built and shown on the event thread, where dismiss closes it too, so a
		// dismiss comes either before the show, and nothing is shown, or while it shows.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				if (_dismissed)
					return;
				JOptionPane messagePane = new JOptionPane(_msg, _type);
				_dialog = messagePane.createDialog(_parent, _title);
				// createDialog makes a modal dialog, so this blocks the worker until the user
				// closes it or dismiss hides it.
				_dialog.setVisible(true); 
			}
		});
	    return _title;
	}
	
	public void dismiss() 
	{
		Runnable close = new Runnable() {
			public void run() {
				// A call before the dialog exists keeps it from showing; a second call does nothing.
				_dismissed = true;
				if(_dialog != null)
				{
					_dialog.setVisible(false);
					_dialog.dispose();
					_dialog = null;
				}
			}
		};
		if (SwingUtilities.isEventDispatchThread())
			close.run();
		else
			SwingUtilities.invokeLater(close);
	}
	
	String _msg;
	String _title;
	int _type;
	JDialog _dialog;
	boolean _dismissed;
	JFrame _parent;

}
