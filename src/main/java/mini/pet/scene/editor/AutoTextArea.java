/*
 * Builds a Swing editor window whose text area holds one entry per line and suggests matching
 * options for the line under the caret. factory sorts the options, makes a frame that hides on
 * close and wires an AutoTextArea into it. Caret, typing and document events rerun one filter that
 * lists the options starting with the caret line's text, minus anything after '*', and previews
 * the top match in the StringComponent. Double-click or Alt+Enter writes the chosen option over
 * that line, Alt+Up and Alt+Down move the selection, and Ctrl+S hands the lines to the process
 * callback and clears the '*' title marker.
 */
package mini.pet.scene.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import mini.pet.scene.Scene;

import owg.util.Calc;
import owg.util.awt.scalingframe.UpscalingJFrame;
import owg.util.opengl.TTFFontRenderer;

public class AutoTextArea {

	/**
	 * Base sizes for the list and the preview; both get a height of 0.4 * 200 = 80 pixels.
	 */
	static final int WIDTH = 300;
	static final int HEIGHT = 200;

	/**
	 * Set by any document change and cleared by Ctrl+S; while it is true the title ends with '*'.
	 */
	boolean unsaved = false;

	/**
	 * The currently filtered options; row i of the list is displayedOptions[i], which the click
	 * and key handlers rely on.
	 */
	String[] displayedOptions;
	private String previousBody;

	static UpscalingJFrame factory(String[] options, String header, String[] body, Consumer<String[]> process, Rectangle bounds, float multiply, StringComponent sc)
	{
		// Sorts the caller's array in place, so the list and the filter both see the options in
		// case-insensitive order.
		Arrays.sort(options, String.CASE_INSENSITIVE_ORDER);
		UpscalingJFrame frame = new UpscalingJFrame(header, multiply, true)
		{
			private static final long serialVersionUID = 3004258631270528287L;

			@Override
			public void windowClosing(WindowEvent e)
			{
				// Closing only hides the frame, which keeps the text and the unsaved state for
				// when it is shown again.
				this.setVisible(false);
			}
		};
		// The instance is not returned; the listeners it installs on the frame's components keep
		// it reachable.
		new AutoTextArea(options, frame, body, process, sc);
		frame.setBounds(bounds);
		return frame;
	}
	
	private AutoTextArea(String[] options, UpscalingJFrame fuk, String[] body, Consumer<String[]> process, StringComponent sc)
	{
		// The title without '*', restored after saving.
		String plainHeader = fuk.getTitle();
		ArrayList<String> opt = new ArrayList<>();

		for(int i = 0; i < options.length; i ++)
			opt.add(options[i]);
		{
			int w = WIDTH;
			int h = HEIGHT;
			Border b = BorderFactory.createLineBorder(Color.BLACK);

			// Body entries become lines, so line i of the text is body[i].
			JTextArea textArea = new JTextArea(String.join("\n", body));
			JScrollPane scrollPane = new JScrollPane(textArea);
			scrollPane.setBorder(b);
			
			JList<String> list = new JList<>(options);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);	

			JScrollPane listPane = new JScrollPane(list);
			listPane.setPreferredSize(new Dimension(w, (int) (h * 0.4)));
			listPane.setBorder(b);


			sc.getComponent().setPreferredSize(
					new Dimension((int) (h * 0.4), (int) (h * 0.4)));
			textArea.setFont(TTFFontRenderer.getFont("DejaVuSansMono").deriveFont(Font.BOLD, 12f));

			list.setFont(TTFFontRenderer.getFont("DejaVuSansMono").deriveFont(Font.PLAIN, 12f));
			TextLineNumber tln = new TextLineNumber(textArea);
			scrollPane.setRowHeaderView(tln);
			// Filters the suggestions by the (comment-free) text of the caret's line
			Runnable update = () -> {
				String current = textArea.getText();
				if(!current.equals(previousBody))
				{
					int currentLine = tln.getCurrentLine();
					boolean onLine = false;
					int newlinesSeen = 0;
					String t = textArea.getText();
					String build = "";
					if(currentLine == 0)
						onLine = true;
					for(int j = 0; j < t.length(); j ++)
					{
						if(t.charAt(j) == '\n')
						{
							if(++newlinesSeen == currentLine)
							{
								onLine = true;
							}
							else if(newlinesSeen == currentLine + 1)
								break;
						}
						else if(onLine)
							build += t.charAt(j);
					}
					// Only the part before '*' is matched, so a commented line still filters by
					// its leading text.
					build = Scene.removeComment(build, new boolean[1]);
					this.displayedOptions = new String[0];
					ArrayList<String> subset = new ArrayList<>();
					for(int j = 0; j < options.length; j ++)
					{
						String s = opt.get(j);
						// Matching is a case-sensitive prefix test, so an empty line matches every
						// option.
						if(s.startsWith(build))
						{
							subset.add(s);
						}
					}
					this.displayedOptions = subset.toArray(this.displayedOptions);
					list.setListData(this.displayedOptions);
					// The first match is selected and, when one exists, previewed each time the
					// filter runs.
					list.setSelectedIndex(0);
					if(this.displayedOptions.length > 0)
						sc.feedString(this.displayedOptions[0]);
				}
					current = previousBody;
			};
			// Any edit, including the setText in replaceLine, marks the text unsaved and adds '*'
			// to the title.
			Runnable changeDocument = () -> {
				this.unsaved = true;
				fuk.setTitle(plainHeader + "*");
			};
			textArea.addCaretListener(new CaretListener(){
				public void caretUpdate(CaretEvent event)
				{
					update.run();
				}
			});
			textArea.getDocument().addDocumentListener(new DocumentListener(){
				@Override
				public void changedUpdate(DocumentEvent event)
				{
					update.run();
					changeDocument.run();
				}
				@Override
				public void insertUpdate(DocumentEvent event)
				{
					update.run();
					changeDocument.run();
				}
				@Override
				public void removeUpdate(DocumentEvent event)
				{
					update.run();
					changeDocument.run();
				}
			});
			textArea.addKeyListener(new KeyListener(){
				@Override
				public void keyPressed(KeyEvent event){}
				@Override
				public void keyReleased(KeyEvent event){}
				@Override
				public void keyTyped(KeyEvent event)
				{
					update.run();
				}
			});
			// Runs once so the list starts out filtered for the initial caret line.
			update.run();

			// Replaces the caret's line with the given suggestion
			final Consumer<String> replaceLine = (found) -> {
				int currentLine = tln.getCurrentLine();
				boolean onLine = false;
				int newlinesSeen = 0;
				String t = textArea.getText();
				String build = "";
				if(currentLine == 0)
				{
					build += found;
					onLine = true;
				}
				for(int j = 0; j < t.length(); j ++)
				{
					if(!onLine)
					{
						build += t.charAt(j);	
					}
					if(t.charAt(j) == '\n')
					{
						if(++newlinesSeen == currentLine)
						{
							onLine = true;
							build += found;
						}
						else if(newlinesSeen == currentLine + 1)
						{
							// The rest starts at this newline, so the line break after the
							// replaced line is kept.
							build += t.substring(j, t.length());
							break;
						}
					}
				}
				textArea.setText(build);
				// Gives focus back to the text area after a list click so the key bindings apply
				// again.
				textArea.requestFocusInWindow();
			};

			list.addMouseListener(new MouseAdapter(){
				public void mouseClicked(MouseEvent evt)
				{
					@SuppressWarnings("unchecked")
					JList<?> list = (JList<? extends Object>)evt.getSource();
					int index = list.locationToIndex(evt.getPoint());

					// locationToIndex gives -1 for an empty list.
					if (index > -1)
					{
						String found = displayedOptions[index];
						sc.feedString(found);
						// One click only previews the option; a double click also writes it into
						// the text.
						if (evt.getClickCount() == 2)
						{
							replaceLine.accept(found);
						}
					}
				}
			});

			// The default input map is active while the text area has focus; any unique key object
			// links a keystroke to its action.
			InputMap input = textArea.getInputMap();
			ActionMap action = textArea.getActionMap();
			Object applyToCurrentLine = "fjaak";
			
			input.put(KeyStroke.getKeyStroke("alt ENTER"),
					applyToCurrentLine);
			action.put(applyToCurrentLine, new AbstractAction(){
				private static final long serialVersionUID = -5837478701254846156L;
				
				@Override
				public void actionPerformed(ActionEvent event)
				{
					int i = list.getSelectedIndex();
					if(i > -1)
					{
						String found = displayedOptions[i];
						sc.feedString(found);
						replaceLine.accept(found);
					}
				}
			});

			Object suggestionUp = "funk!!!";
			input.put(KeyStroke.getKeyStroke("alt UP"),
					suggestionUp);
			action.put(suggestionUp, new AbstractAction(){
				private static final long serialVersionUID = 583746L;
				
				@Override
				public void actionPerformed(ActionEvent event)
				{
					if(AutoTextArea.this.displayedOptions.length > 0)
					{
						int i = list.getSelectedIndex() - 1;
						// The index is passed through Calc.cyclic with the list length before it
						// is selected.
						i = Calc.cyclic(i, AutoTextArea.this.displayedOptions.length);
						list.ensureIndexIsVisible(i);
						list.setSelectedIndex(i);
						if(i > -1)
						{
							sc.feedString(AutoTextArea.this.displayedOptions[i]);
						}
					}
				}
			});

			Object suggestionDown = "funk!!! down though..";
			input.put(KeyStroke.getKeyStroke("alt DOWN"),
					suggestionDown);
			action.put(suggestionDown, new AbstractAction(){
				private static final long serialVersionUID = -6942083746L;
				
				@Override
				public void actionPerformed(ActionEvent event)
				{
					if(AutoTextArea.this.displayedOptions.length > 0)
					{
						int i = list.getSelectedIndex() + 1;
						i = Calc.cyclic(i, AutoTextArea.this.displayedOptions.length);
						list.ensureIndexIsVisible(i);
						list.setSelectedIndex(i);
						if(i < AutoTextArea.this.displayedOptions.length)
						{
							sc.feedString(AutoTextArea.this.displayedOptions[i]);
						}
					}
				}
			});

			Object save = "saving";
			input.put(KeyStroke.getKeyStroke("control S"), save);
			action.put(save, new AbstractAction(){
			public void actionPerformed(ActionEvent e)
			{
				// Saving does nothing unless something has changed since the last save.
				if(AutoTextArea.this.unsaved)
				{
					// String.split drops trailing empty strings, so "a\nb\n\n" is passed on as two
					// lines.
					process.accept(textArea.getText().split("\n"));
					AutoTextArea.this.unsaved = false;
					fuk.setTitle(plainHeader);
				}
			}
					private static final long serialVersionUID = 8577375062502304747L;
		});

			JPanel frame = new JPanel();
			frame.setLayout(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			// Row 0: the text area spans all five columns and takes all the extra space.
			c.gridwidth=5;
			c.fill = GridBagConstraints.BOTH;
			c.weightx=1;
			c.gridx=0;
			c.gridy=0;
			c.weighty=1;

			frame.add(scrollPane, c);

			c.weighty=0;
			c.weightx=1;
			c.gridy=1;
			frame.add(Box.createRigidArea(new Dimension(0, 5)), c);

			c.fill = GridBagConstraints.BOTH;
			c.weighty=0;
			c.weightx=0.9;
			// Row 2: the list spans three columns, a 5-pixel spacer fills column 3 and the
			// StringComponent sits in column 4.
			c.gridy=2;
			c.gridwidth=3;
			frame.add(listPane, c);
			frame.setVisible(true);

			c.gridwidth=1;
			c.gridx=3;
			c.weightx=0;
			frame.add(Box.createRigidArea(new Dimension(5, 0)), c);
			c.weightx=0;

			c.gridx=4;

			frame.add(sc.getComponent(), c);

			fuk.add(frame);
			// Sizes the frame to the panel; factory then applies the requested bounds over that
			// size.
			fuk.pack();
		}
	}
}
