/*
 * Shows a fixed-size message popup window with an icon, the message text, an OK button and an FAQ
 * link button. The constructor builds the layout through initComponents, which fills the component
 * fields, some of them static, before any popupMessageDialog call can use them. popupMessageDialog
 * queues all of its work on the event thread: it picks the icon and FAQ-button visibility from a
 * type code, sizes and centres the frame, then compares the message's pixel width with the
 * available widths to choose between a one-line label and a wrapped text area. OK hides the frame
 * on a click or an Enter key, while the FAQ button hands off to LinkToFAQs.
 */
package com.dravatia.SPOT3FirmwareTool.UI;

import com.brisalor.api.Loaders.AbstractLoader;
import com.brisalor.api.Loaders.LoaderListener;
import com.brisalor.api.Response.AbstractResponse;
import com.dravatia.LinkToFAQs;
import com.dravatia.Log;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Locale;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

public class MessagePopupNetBeans extends javax.swing.JFrame implements
		ActionListener, KeyListener, LoaderListener {

	private static final long serialVersionUID = -8853769005008569457L;
	/**
	 * Absolute classpath prefix for the icon images loaded by the _updateLabelWith helpers.
	 */
	public static final String ASSETS_FOLDER = "/com/dravatia/SPOT3FirmwareTool/UI/assets/";
	private static final int black = 0;
	private static final int orange = 1;
	private static final int teal = 2;
	private static final int white = 3;

	/**
	 * Type codes accepted by popupMessageDialog; their values overlap with ERROR_POPUP and
	 * SUCCESS_POPUP, so 0 means both CONTACT_CARE and ERROR_POPUP, and 1 means both TRY_AGAIN and
	 * SUCCESS_POPUP.
	 */
	private static final int CONTACT_CARE = 0;
	private static final int TRY_AGAIN = 1;
	private static final int CONTACT_OR_TRY_AGAIN = 2;
	
	public static final int ERROR_POPUP = 0;
	public static final int SUCCESS_POPUP = 1;

	/**
	 * Creates new form MessagePopup
	 */
	public MessagePopupNetBeans() {

		initComponents();
		// The OK button gets two action listeners: the generated one that hides the frame, and
		// this class, whose actionPerformed reacts only to the FAQ button.
		jButtonDialogAlert.addActionListener(this);
		jButtonDialogAlert.addKeyListener(this);

		jButtonFMS.addActionListener(this);
		jButtonFMS.addKeyListener(this);
		
		Log.createLog("popup", "initialization");

	}

	public void popupMessageDialog(final String title, final String message,
			final int type) {

		// Runs later on the event thread, so the method can be called from any thread and returns
		// before the popup is filled in or shown.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

				// Aims keyboard focus at OK so that an Enter typed there reaches keyTyped and
				// hides the popup.
				jButtonDialogAlert.requestFocusInWindow();
				// A type of 0 or 2 gets the caution icon and the FAQ button; 1 matches the success
				// test first, giving the logo and a hidden FAQ button; any other value leaves icon
				// and button as the previous popup set them.
				if (type == CONTACT_CARE || type == CONTACT_OR_TRY_AGAIN) {
					// error
					_updateLabelWithCautionImage(jLabelIcon);
					jButtonFMS.setVisible(true);
				} else if (type == SUCCESS_POPUP) {
					_updateLabelWithSuccessImage(jLabelIcon);
					jButtonFMS.setVisible(false);

				} else if (type == TRY_AGAIN) {
					_updateLabelWithNoImage(jLabelIcon);
					jButtonFMS.setVisible(false);
				}

				// Replaces the packed 650x280 preferred size; passing null centres the frame on
				// the screen.
				setSize(608, 250);
				setLocationRelativeTo(null);

				setVisible(true);

				setTitle(title);

				// The FAQ button text is chosen from the default locale's two-letter language
				// code, with a final branch for every other language.
				Locale locale = Locale.getDefault();
				String language = locale.getLanguage();

				if (language.equals("en")) {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				} else if (language.equals("de")) {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				} else if (language.equals("es")) {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				} else if (language.equals("fr")) {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				} else if (language.equals("it")) {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				} else if (language.equals("pt")) {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				} else {
					jButtonFMS
							.setText("http://faq.vendor.example/index.php?action=showEntry&data=1570");
				}

				jTextAreaDialogAlert.setLineWrap(true);
				jTextAreaDialogAlert.setEditable(false);
				// A null cursor makes the text area inherit its parent's cursor instead of showing
				// a text caret.
				jTextAreaDialogAlert.setCursor(null);
				jTextAreaDialogAlert.setOpaque(true);
				jTextAreaDialogAlert.setEnabled(true);

				// Alpha 0 makes the viewport behind the text area fully see-through.
				Color transparent = new Color(0, 0, 0, 0);
				Container parent = jTextAreaDialogAlert.getParent();

				parent.setBackground(transparent);
				// The text area sits in a viewport inside jScrollPaneDialogAlert, so its
				// grandparent is always that scroll pane and the cast holds.
				JScrollPane sp = (JScrollPane) jTextAreaDialogAlert
						.getParent().getParent();
				sp.setBorder(null);
				sp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
				sp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
				
				Log.createLog("NB_POPUP", "msg: " + message);

				Font font = jTextAreaDialogAlert.getFont();

				FontMetrics fontMetrics = getFontMetrics(font);

				// Width of the whole message on one line in the text area's font; newlines are not
				// treated as breaks here.
				int stringWidth = fontMetrics.stringWidth(message);
				int width = jLabelDialogAlert.getWidth();

				// Estimated line count at label width. With a 580-pixel label, a 700-pixel message
				// gives about 1.21, and a 300-pixel message about 0.52.
				double linesLabel = (  ((double)stringWidth) / width);

				width = jTextAreaDialogAlert.getWidth();
				Insets insets = jTextAreaDialogAlert.getInsets();
				// Usable text width inside the area's insets, so linesText estimates how many
				// wrapped lines the text area needs.
				int noWrapWidth = width - insets.left - insets.right;
				double linesText = ((double)stringWidth) / noWrapWidth;

				String[] splitStr = message.split("\n");
				
				// More than one estimated line in either measure switches to the wrapped text area
				// with bold 16-point Arial, pushed down by a 22-pixel top margin. Both labels are
				// resized first, using their old text, and then emptied.
				if(linesLabel  > 1 || linesText > 1)
				{
					jTextAreaDialogAlert.setVisible(true);
					jTextAreaDialogAlert.setText(message);
					_resizeFontForLabel(jLabelDialogAlert, 16);
					jLabelDialogAlert.setText("");
					_resizeFontForLabel(jLabelDialogAlert2nd, 16);
					jLabelDialogAlert2nd.setText("");
					jTextAreaDialogAlert.setMargin(new Insets(22, 0, 0, 0));
					jTextAreaDialogAlert.setFont(new Font("Arial", Font.BOLD, 16));
					
				}
				 
				// Past two estimated lines (for example 1100 pixels over a 496-pixel area gives
				// about 2.2), the top margin is dropped so more of the text fits, because the
				// scroll bars are never shown.
				if(linesText > 2)
				{
					//requires scrolling
					jTextAreaDialogAlert.setMargin(new Insets(0, 0, 0, 0));
					jTextAreaDialogAlert.setFont(new Font("Arial", Font.BOLD, 16));
					
				}
				else if(linesText < 1)
				{
					// The font is fitted to the label's current text, the one in place before the
					// message is set on the next line.
					_resizeFontForLabel(jLabelDialogAlert, 16);
					jLabelDialogAlert.setText(message);
					
					jTextAreaDialogAlert.setVisible(false);
					//set empty to hold layout
					jTextAreaDialogAlert.setText("");
					jLabelDialogAlert2nd.setText("");
				}
				
			}
		});

	}
	
	private static int stringWidth(String msg)
	{
		return 0;
	}

	/**
	 * Picks a plain font size that makes the label's current text fill its width. The size is
	 * capped by the label height and by maxRequestedFontSize. Example: a 580-pixel label holding
	 * 290 pixels of 14-point text gives ratio 2, so 28, capped by the 50-pixel height and then by
	 * 16, giving 16.
	 */
	private static void _resizeFontForLabel(JLabel label, int maxRequestedFontSize) {
		Font font = label.getFont();
		String text = label.getText();

		int stringWidth = label.getFontMetrics(font).stringWidth(text);
		int componentWidth = label.getWidth();

		// Empty text has width 0, which makes the ratio infinite; the int cast then yields
		// Integer.MAX_VALUE, and the two caps bring it down to the limits.
		double widthRatio = componentWidth / (double) stringWidth;

		int newFontSize = (int) (font.getSize() * widthRatio);
		int componentHeight = label.getHeight();

		int fontSizeToUse = Math.min(newFontSize, componentHeight);
		fontSizeToUse = Math.min(fontSizeToUse, maxRequestedFontSize);

		label.setFont(new Font(font.getName(), Font.PLAIN, fontSizeToUse));
	}

	private static void _updateLabelWithSuccessImage(final JLabel label) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Inside the anonymous Runnable, getClass() is that inner class, but the absolute
				// path resolves from the classpath root anyway.
				label.setIcon(new ImageIcon( getClass().getResource(ASSETS_FOLDER + "spot_logo_sm.png")));

			}
		});
	}

	private void _updateLabelWithErrorImage(final JLabel label) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setIcon(new ImageIcon( getClass().getResource(ASSETS_FOLDER + "error_symbol.png")));

			}
		});
	}

	private static void _updateLabelWithCautionImage(final JLabel label) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setIcon(new ImageIcon( getClass().getResource(ASSETS_FOLDER + "SPOT_Caution_icon_50.png")));

			}
		});
	}

	private static void _updateLabelWithNoImage(final JLabel label) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				label.setIcon(null);

			}
		});
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is always
	 * regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jLabelDialogAlert = new javax.swing.JLabel();
		jButtonDialogAlert = new javax.swing.JButton();
		jLabelIcon = new javax.swing.JLabel();
		jScrollPaneDialogAlert = new javax.swing.JScrollPane();
		jTextAreaDialogAlert = new javax.swing.JTextArea();
		jButtonFMS = new javax.swing.JButton();
		jLabelDialogAlert2nd = new javax.swing.JLabel();
		jPanelDialogAlert = new javax.swing.JPanel();

		// Closing the window ends the whole JVM, whereas OK only hides the frame.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setBackground(new java.awt.Color(255, 255, 255));
		setForeground(java.awt.SystemColor.window);
		setPreferredSize(new java.awt.Dimension(650, 280));
		setResizable(false);
		// AbsoluteLayout places each child at the fixed x, y, width and height given in its
		// constraints.
		getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

		jLabelDialogAlert.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
		jLabelDialogAlert.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelDialogAlert.setText("Please restart program");
		getContentPane().add(jLabelDialogAlert, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 45,
				580, 50));

		jButtonDialogAlert.setBackground(new java.awt.Color(32, 119, 127));
		jButtonDialogAlert.setFont(new java.awt.Font("Verdana", 1, 14)); // NOI18N
		jButtonDialogAlert.setForeground(new java.awt.Color(255, 255, 255));
		jButtonDialogAlert.setText("OK");
		jButtonDialogAlert.setBorder(javax.swing.BorderFactory.createEtchedBorder());
		jButtonDialogAlert.setContentAreaFilled(false);
		jButtonDialogAlert.setOpaque(true);
		jButtonDialogAlert.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonDialogAlertActionPerformed(evt);
			}
		});
		getContentPane().add(jButtonDialogAlert, new org.netbeans.lib.awtextra.AbsoluteConstraints(510,
				172, 80, 40));

		// The default icon is the caution image until popupMessageDialog replaces it.
		jLabelIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/dravatia/SPOT3FirmwareTool/UI/assets/SPOT_Caution_icon_50.png"))); // NOI18N
		jLabelIcon.setName(""); // NOI18N
		getContentPane().add(jLabelIcon, new org.netbeans.lib.awtextra.AbsoluteConstraints(27, 158, -1, -1));

		jScrollPaneDialogAlert.setBackground(new java.awt.Color(0, 153, 204));
		jScrollPaneDialogAlert
				.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		jScrollPaneDialogAlert
				.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

		jTextAreaDialogAlert.setEditable(false);
		jTextAreaDialogAlert.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
		jTextAreaDialogAlert.setForeground(new java.awt.Color(51, 51, 51));
		jTextAreaDialogAlert.setRows(5);
		jTextAreaDialogAlert.setWrapStyleWord(true);
		jTextAreaDialogAlert.setCaretColor(new java.awt.Color(51, 51, 51));
		jTextAreaDialogAlert.setDisabledTextColor(new java.awt.Color(51, 51, 51));
		jTextAreaDialogAlert.setDoubleBuffered(true);
		// A fixed preferred size lets the viewport hold the text area at 240x200 pixels rather
		// than growing it with the text.
		jTextAreaDialogAlert.setPreferredSize(new java.awt.Dimension(240, 200));
		jScrollPaneDialogAlert.setViewportView(jTextAreaDialogAlert);

		getContentPane().add(jScrollPaneDialogAlert, new org.netbeans.lib.awtextra.AbsoluteConstraints(80,
				40, 500, 130));

		jButtonFMS.setBackground(new java.awt.Color(255, 255, 255));
		jButtonFMS.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
		jButtonFMS.setForeground(new java.awt.Color(32, 119, 127));
		jButtonFMS.setText("www.vendor.example/FAQ");
		jButtonFMS.setContentAreaFilled(false);
		jButtonFMS.setOpaque(true);
		getContentPane().add(jButtonFMS, new org.netbeans.lib.awtextra.AbsoluteConstraints(150, 200, 300,
				20));

		jLabelDialogAlert2nd.setFont(new java.awt.Font("Arial", 0, 14)); // NOI18N
		jLabelDialogAlert2nd.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabelDialogAlert2nd.setText("Please try again or contact Customer Care.");
		getContentPane().add(jLabelDialogAlert2nd, new org.netbeans.lib.awtextra.AbsoluteConstraints(10,
				80, 580, 50));

		// Added last, this white panel is lowest in the z-order, so it paints behind every other
		// child as the window background.
		jPanelDialogAlert.setBackground(new java.awt.Color(255, 255, 255));

		// The GroupLayout only gives the background panel a minimum of 650x280, matching the
		// frame's preferred size.
		org.jdesktop.layout.GroupLayout jPanelDialogAlertLayout = new org.jdesktop.layout.GroupLayout(
				jPanelDialogAlert);
		jPanelDialogAlert.setLayout(jPanelDialogAlertLayout);
		jPanelDialogAlertLayout.setHorizontalGroup(jPanelDialogAlertLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(0, 650, Short.MAX_VALUE));
		jPanelDialogAlertLayout.setVerticalGroup(jPanelDialogAlertLayout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(0, 280, Short.MAX_VALUE));

		getContentPane().add(jPanelDialogAlert, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0,
				650, 280));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Hides the frame without disposing it, so the same instance can be shown again by the next
	 * popupMessageDialog call.
	 */
	private void jButtonDialogAlertActionPerformed(java.awt.event.ActionEvent evt) {

		Object source = evt.getSource();
		if (source == jButtonDialogAlert) {
			this.setVisible(false);

		} else if (source == jButtonFMS) {
			LinkToFAQs.clickLink();
		}
	}

	/**
	 * @param args
	 *            the command line arguments
	 */
	public static void main(String args[]) {

		// <editor-fold defaultstate="collapsed" desc=" Look and feel setting
		// code (optional) ">
		/*
		 * If Nimbus is not available, stay with the default look and feel.
		 */
		try {
			// Switches to Nimbus when it is installed; otherwise the default look and feel stays,
			// and any failure is only logged before the form is still shown.
			for (javax.swing.UIManager.LookAndFeelInfo info : javax.swing.UIManager
					.getInstalledLookAndFeels()) {
				if ("Nimbus".equals(info.getName())) {
					javax.swing.UIManager.setLookAndFeel(info.getClassName());
					break;
				}
			}
		} catch (ClassNotFoundException ex) {
			java.util.logging.Logger.getLogger(MessagePopupNetBeans.class.getName()).log(Level.SEVERE, null,
					ex);
		} catch (InstantiationException ex) {
			java.util.logging.Logger.getLogger(MessagePopupNetBeans.class.getName()).log(Level.SEVERE, null,
					ex);
		} catch (IllegalAccessException ex) {
			java.util.logging.Logger.getLogger(MessagePopupNetBeans.class.getName()).log(Level.SEVERE, null,
					ex);
		} catch (javax.swing.UnsupportedLookAndFeelException ex) {
			java.util.logging.Logger.getLogger(MessagePopupNetBeans.class.getName()).log(Level.SEVERE, null,
					ex);
		}
		// </editor-fold>

		/* Create and display the form */
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				// Standalone launch just shows the form with its designer texts, since
				// popupMessageDialog is not called.
				new MessagePopupNetBeans().setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton jButtonDialogAlert;
	private javax.swing.JButton jButtonFMS;
	/**
	 * These components are static, so every instance shares them: each constructor replaces them,
	 * and the static helpers act on the most recently built set.
	 */
	private static javax.swing.JLabel jLabelDialogAlert;
	private static javax.swing.JLabel jLabelDialogAlert2nd;
	private static javax.swing.JLabel jLabelIcon;
	private static javax.swing.JPanel jPanelDialogAlert;
	private javax.swing.JScrollPane jScrollPaneDialogAlert;
	private static javax.swing.JTextArea jTextAreaDialogAlert;

	// End of variables declaration//GEN-END:variables

	@Override
	public void loaderReceiveResponse(AbstractLoader buffer,
			AbstractResponse data) {

	}

	@Override
	public void loaderFailedToFetchResponse(AbstractLoader buffer) {

	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// the FAQ button has no dedicated click handler of its own
		if (e.getSource() == jButtonFMS) {
			LinkToFAQs.clickLink();
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {

	}

	@Override
	public void keyReleased(KeyEvent e) {

	}

	@Override
	public void keyTyped(KeyEvent e) {
		Object source = e.getSource();
		if (source == jButtonDialogAlert) {
			// Only Enter on the OK button closes the popup, clearing the text area first; other
			// keys typed there are ignored.
			if (e.getKeyChar() == '\n') {
				jTextAreaDialogAlert.setText("");
				this.setVisible(false);
			}
		} else if (source == jButtonFMS) {
			// Any key typed while the FAQ button has focus goes to LinkToFAQs, not just Enter.
			LinkToFAQs.clickLink();
		} 

	}

}
// class MessagePopupNetBeans
