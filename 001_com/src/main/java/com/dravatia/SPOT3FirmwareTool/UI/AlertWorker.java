package com.dravatia.SPOT3FirmwareTool.UI;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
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
		// Built here, on the caller's thread, so dismiss finds it even before the worker runs.
		JOptionPane messagePane = new JOptionPane(_msg, _type);
		_dialog = messagePane.createDialog(_parent, _title);
	}
	
	@Override
	protected String doInBackground() throws Exception {
		// createDialog makes a modal dialog, so this blocks the worker until the user closes it or
		// dismiss hides it. A dialog dismissed before the worker runs is not shown.
		JDialog dialog = _dialog;
		if (dialog != null)
			dialog.setVisible(true); 
	    return _title;
	}
	
	public void dismiss() 
	{
		// A second call does nothing.
		if(_dialog != null)
		{
			_dialog.setVisible(false);
			_dialog.dispose();
			_dialog = null;
		}
	}
	
	String _msg;
	String _title;
	int _type;
	volatile JDialog _dialog;
	JFrame _parent;

}
