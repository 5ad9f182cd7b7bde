/*
 * Keeps the editor's background color and copies it into the camera's clear color when the editor
 * initializes. The single tab holds one button whose color chooser updates the stored color, the
 * camera and the button swatch together.
 */
package owg.util.editor2d;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

import owg.util.awt.VerticalLayout;
import owg.util.opengl.ColorF;

/**
 * A simple class to set and change the background color of the editor.
 * 
 *
 */
public class BackgroundColorSetting implements AdditionalSettings {
	
	private ColorF backgroundColor = ColorF.BOGUSBLUE;
	
	@Override
	public void initialize(Editor2D editor) {
		editor.camera.clearColor = backgroundColor;
	}

	@Override
	public JPanel[] getUIs(Editor2D editor) {
		
		JPanel p = new JPanel();
		p.setLayout(new VerticalLayout(0,3,1));
		
		JButton butt = new JButton("Background Color");
		
		butt.setBackground(getAWTColor());
		
		butt.addActionListener((event) -> {
			Color c = JColorChooser.showDialog(editor.getFrame(), "Background Color", getAWTColor());
			// showDialog returns null when the user cancels, so the previous color, camera and
			// swatch stay as they were.
			if (c != null) {
				backgroundColor = new ColorF(c.getRGB(), true);
				editor.camera.clearColor = backgroundColor;
				butt.setBackground(c);
			}
		});
		
		p.add(butt);
		
		p.setName("Background");
		
		return new JPanel[] { p };
	}
	
	private java.awt.Color getAWTColor() {
		return new Color(backgroundColor.getARGB(), true);
	}
}
