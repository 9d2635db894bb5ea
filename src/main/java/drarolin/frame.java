package drarolin;

import java.util.ResourceBundle;

import javax.swing.JFrame;

/** The main window; closing it ends the program */
public class frame extends JFrame {

	/**
	 * Title comes from the en-US bundle; a missing bundle or key throws MissingResourceException.
	 */
	public frame() {
		super(ResourceBundle.getBundle("drarolin/en-US").getString("drarolin"));
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
	}
}
