/*
 * Builds and runs a Swing launcher window where the player reviews the settings, loads a preset of
 * compatibility values, then starts or quits. The static entry point creates the UI scaler, opens
 * the settings into shared static state, and builds a tab pane. Its first tab holds the message
 * and buttons. Each later tab is an instance of this class, which reflects over the settings
 * object's public fields and creates a checkbox, combo box, text field or drawn slider for each
 * one. Editors write straight into the settings through DecoratedField. Starting or quitting saves
 * the settings, then releases the shared state.
 */
package bogus.settings;

import fenlanix.SystemInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

import owg.util.awt.ScalableSwing;
import owg.util.awt.VerticalLayout;
import owg.util.data.Hidden;

/**
 * Static members hold the open window's shared state; instance members describe a single editor
 * tab bound to one Settings object.
 */
public class SettingsEditor {
  /**
   * Created first in showSettingsEditor and read by every sizing call, including the constructor
   * and slider painting; set to null on close.
   */
  private static ScalableSwing scaler;
  /**
   * The object all editors write into; replaced when compatibility settings are loaded and nulled
   * after it is saved.
   */
  private static Settings settings;
  /**
   * Assigned while the overview tab is built, so showSettingsEditor can focus it afterwards.
   */
  private static JButton startButton;
  
  /**
   * The scaler and settings have to exist before createSettingsView, because the tab constructor
   * reads both. crashed picks the overview text and the start button label. startAction runs only
   * after the editor has saved and closed.
   */
  public static void showSettingsEditor(final boolean crashed, final Runnable startAction) {
    scaler = new ScalableSwing();
    
    JFrame frame = new JFrame();
    frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
    
    settings = Settings.open();
    
    JTabbedPane tabs = createSettingsView(frame, crashed, startAction);
    
    frame.add(tabs);
    frame.pack();
    Dimension mins = frame.getSize();
    // Width stays at the packed preferred width, while the minimum height is 256 pixels times the
    // UI scale, e.g. 512 at scale 2.
    mins.height = 256 * scaler.getUIScale();
    frame.setMinimumSize(mins);
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
    // startButton was assigned inside createSettingsView, so it can only be focused after that
    // call and after the frame is shown.
    startButton.requestFocus();
  }
  
  /**
   * Returns an HTML fragment naming the GPU and its vendor from SystemInfo, or an empty string
   * when both are null, so the overview text gets nothing appended.
   */
  private static String getGpuInformationHtml() {
    if (SystemInfo.gpuName == null && SystemInfo.gpuVendor == null)
      return "";
    
    return new StringBuilder()
        .append("<br><br>&nbsp The following GPU is currently being used:")
        .append("<br>&nbsp ").append(colorize(SystemInfo.gpuName, "4080A3")).append(" by ").append(colorize(SystemInfo.gpuVendor, "4080A3"))
        .append("<br>")
        .append("&nbsp If this is undesired you may need to configure")
        .append("<br>")
        .append("&nbsp your system to use a different GPU for this application.")
        .toString();
  }
  
  /**
   * Wraps text in a font tag; hexColor carries no leading #, e.g. colorize("X", "4080A3") gives
   * <font color=#4080A3>X</font>.
   */
  private static String colorize(String text, String hexColor) {
    return new StringBuilder()
        .append("<font color=#").append(hexColor).append(">")
        .append(text)
        .append("</font>")
        .toString();
  }

  /**
   * Builds the overview tab at index 0 and then the settings tab through newEditors; the
   * compatibility button relies on that order when it removes every tab after index 0.
   */
  private static JTabbedPane createSettingsView(final JFrame frame, final boolean crashed, final Runnable startAction) {
    JTabbedPane tabs = new JTabbedPane();
    
    JPanel panel = new JPanel();
    // One column with equal-height rows, so the message label and the button box each take half
    // the panel.
    panel.setLayout(new GridLayout(0, 1, 0, 0));

    String gpuInformationHtml = getGpuInformationHtml();
    String html;
    if (crashed) {
      html = new StringBuilder()
        .append("<html>")
        .append("<br>&nbsp The game <font color = #c00000>did not terminate normally</font> the last time it was started.")
        .append("<br>&nbsp You can try to <font color = #608a2f>start the game</font> and see if the problem goes away.")
        .append("<br>&nbsp If it does not, please try loading the <font color = #2f5b8a>compatibility settings</font>.")
        .append("<br>&nbsp You can also configure the settings manually in the other tabs.")
        .append("<br>&nbsp Try <font color = #608a2f>starting the game</font> when you have looked over the settings.")
        .append(gpuInformationHtml)
        .append("</html>")
        .toString();
    } else {
      html = new StringBuilder()
          .append("<html>")
          .append("<br>&nbsp Welcome to the configuration screen.")
          .append("<br>&nbsp Here you may configure the settings before <font color = #608a2f>starting the game</font>.")
          .append(gpuInformationHtml)
          .append("</html>")
          .toString();
    }
    
    JLabel textLabel = new JLabel(html);
    textLabel.setAlignmentY(0f);
    textLabel.setVerticalAlignment(SwingConstants.TOP);
    
    // Shared by all three overview buttons; the size is 16 scaled, e.g. 32 at UI scale 2.
    Font font = new Font("Dialog", Font.BOLD, 16 * scaler.getUIScale());

    JButton defaultsButton = new JButton("Load Compatibility Settings");
    defaultsButton.setFont(font);
    defaultsButton.setBackground(new Color(0x8FBBEA));
    defaultsButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        int result = JOptionPane.showConfirmDialog(panel,
              "This will replace your current settings with the\n"
            + "most compatible settings. This decreases the chances\n"
            + "of the game crashing, but may cause the game to look\n"
            + "and sound less good.",
            "Load Compatibility Settings",
            JOptionPane.OK_CANCEL_OPTION);
        // Cancelling or closing the dialog leaves the current settings and tabs untouched.
        if (result == JOptionPane.OK_OPTION) {
          
          // A fresh Settings replaces the shared one rather than changing it. The old tab's
          // editors still point at the old object, so they must be discarded and rebuilt.
          settings = new Settings();
          
          settings.useOpenAL = false;
          settings.worldMapVisualEffects = false;
          settings.forcePOTS = true;
          
          int tabCount = tabs.getTabCount();
          // Removing from the last index down keeps the remaining indices stable while tabs are
          // deleted.
          for (int i = tabCount - 1; i >= 1; i--) // Keep the overview tab at index 0
            tabs.removeTabAt(i);
          
          newEditors(tabs);
        }
      }
    });

    // crashed gives "Start Game", otherwise "Restart Game".
    startButton = new JButton((crashed ? "Start" : "Restart") + " Game");
    startButton.setFont(font);
    startButton.setBackground(new Color(0xC0EA8F));
    startButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Settings are saved and the shared state cleared before startAction runs, so the settings
        // are written before the game starts.
        saveAndCloseEditor(frame);
        startAction.run();
      }
    });

    JButton quitButton = new JButton("Quit");
    quitButton.setFont(font);
    quitButton.setBackground(new Color(0xEA9C8F));
    quitButton.addActionListener(new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent e) {
        // Settings are saved even on quit, then the JVM exits with status 0.
        saveAndCloseEditor(frame);
        System.exit(0);
      }});
    

    panel.add(textLabel);

    JPanel vbox = new JPanel(new VerticalLayout(0, 3, 2));
    vbox.add(defaultsButton);
    JPanel hbox = new JPanel();
    hbox.setLayout(new GridLayout(1, 2));
    hbox.add(startButton);
    hbox.add(quitButton);
    vbox.add(hbox);
    panel.add(vbox);

    tabs.add("Overview", panel);
    
    newEditors(tabs);
    
    return tabs;
  }

  /**
   * Hides and disposes the frame, writes the settings, then nulls both settings and scaler. Any
   * further use of either static field needs a new showSettingsEditor call.
   */
  protected static void saveAndCloseEditor(Frame frame) {
    frame.setVisible(false);
    frame.dispose();
    
    System.out.println("Writing settings to disk");
    settings.save();
    settings = null;
    
    scaler.dispose();
    scaler = null;
  }
  
  /**
   * Builds a new settings tab bound to whatever object the shared settings field holds at the time
   * of the call.
   */
  private static void newEditors(JTabbedPane tabs) {
    SettingsEditor settingsEditor = new SettingsEditor("Bogus Settings", settings);
    tabs.add("Bogus Settings", settingsEditor.getPanel());
  }

  /**
   * One entry per field that got a widget, in field order; updateDependencies walks this list.
   */
  private ArrayList<Editor> editors = new ArrayList<Editor>();
  
  /**
   * Groups the widgets of one field so updateDependencies can enable or disable them together.
   */
  private static class Editor {
    DecoratedField field;
    JComponent label, editor;
    /**
     * Every Editor built in createEditor passes none here, so this array is empty.
     */
    JComponent[] otherComponents;
    
    Editor(DecoratedField field, JComponent label, JComponent editor, JComponent... otherComponents) {
      this.field = field;
      this.label = label;
      this.editor = editor;
      this.otherComponents = otherComponents;
    }
  }
  
  private JScrollPane root;
  private JPanel content;
  private JPanel verticalAligner;
  private JLabel header;
  
  /**
   * Lays out a two-column grid with a label and a widget for each editable field, under a header
   * and a separator, all wrapped in a scroll pane. The scaler must already exist.
   */
  public SettingsEditor(String title, Settings settings) {
    content = new JPanel();
    content.setLayout(new GridLayout(0, 2));
    
    // getFields returns only public fields, including inherited ones.
    Field[] fields = settings.getClass().getFields();
    
    for (Field field : fields) {
      // Static, transient and @Hidden fields get no row.
      if (!Modifier.isStatic(field.getModifiers()) && !Modifier.isTransient(field.getModifiers()) && field.getAnnotation(Hidden.class) == null) {
        DecoratedField decorated = new DecoratedField(settings, settings, field, true);
        Editor editor = createEditor(decorated);
        // createEditor returns null for types other than boolean, enums and numbers; those fields
        // are left out of the grid.
        if (editor != null) {
          editors.add(editor);
          // Adding the label before the widget fills each two-column row as name, then control.
          content.add(editor.label);
          content.add(editor.editor);
        }
      }
    }
    
    verticalAligner = new JPanel(new VerticalLayout(0, 3, 1));
    header = new JLabel(title);
    header.setFont(new Font("Dialog", Font.BOLD, 16 * scaler.getUIScale()));
    verticalAligner.add(header);
    JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
    sep.setPreferredSize(new Dimension(1, 16 * scaler.getUIScale()));
    verticalAligner.add(sep);
    verticalAligner.add(content);
    verticalAligner.setAlignmentX(1f);
    
    // Scrolling is vertical only, so the grid must fit the width.
    root = new JScrollPane(verticalAligner, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
    // Keeps the computed preferred width but fixes the preferred height at 400 scaled pixels.
    root.setPreferredSize(new Dimension(root.getPreferredSize().width, 400 * scaler.getUIScale()));
    // Sets the initial enabled state of each row before the tab is shown.
    updateDependencies();
  }
  
  public JComponent getPanel() {
    return root;
  }
  
  /**
   * Picks a widget by the field's type, in this order: boolean, then enum, then any Number value.
   * A Number becomes a text field when the field has no range and a slider when it does; other
   * types get null.
   */
  @SuppressWarnings("unchecked")
  private Editor createEditor(final DecoratedField decorated) {
    
    if (decorated.type == boolean.class) {
      // The field's value is read as a double, so 0 means false and any non-zero value means true.
      boolean val = decorated.getWritableDouble() != 0;
      final JCheckBox box = scaler.createJCheckBox(val ? "Yes" : "No", val);
      box.setToolTipText(decorated.comment);
      box.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          decorated.setDoubleValue(box.isSelected() ? 1 : 0);
          box.setText(box.isSelected() ? "Yes" : "No");
          updateDependencies();
        }
      });
      return new Editor(decorated, createLabel(decorated), box);
    } else if (Enum.class.isAssignableFrom(decorated.type)) {
      // A raw JComboBox over the enum constants, hence the unchecked suppression.
      final JComboBox<?> box = new JComboBox(decorated.type.getEnumConstants());
      box.setToolTipText(decorated.comment);
      // The stored double is used as the selected index, so it has to lie within the number of
      // constants.
      box.setSelectedIndex((int)decorated.getWritableDouble());
      box.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {
          decorated.setDoubleValue(box.getSelectedIndex());
          updateDependencies();
        }
      });
      return new Editor(decorated, createLabel(decorated), box);
    } else if (decorated.getWritableValue() instanceof Number) {
      if (!decorated.hasRange()) {
        // Without a range the number is typed; the text is parsed when focus leaves or Enter is
        // pressed.
        JTextField area = new JTextField(String.valueOf(decorated.getWritableValue())) {
          private static final long serialVersionUID = 11111111111111116L;
          
          {
            addFocusListener(new FocusAdapter() {
              @Override
              public void focusLost(FocusEvent e) {
                parseNow();
              }
            });
            addActionListener(new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                parseNow();
              }
            });
          }
          
          // Parses the text as a double and clamps it into min and max, e.g. 15 with a range of 0
          // to 10 stores 10. NumberFormatException is an IllegalArgumentException, so unparsable
          // text stores nothing.
          void parseNow() {
            try {
              double val = Double.parseDouble(getText());
              if (val < decorated.min)
                val = decorated.min;
              if (val > decorated.max)
                val = decorated.max;
              decorated.setDoubleValue(val);
            } catch (IllegalArgumentException ex) {
              // Ignore it.
            }
            setText(String.valueOf(decorated.getWritableValue())); // Resetting the text here provides feedback to the user.
          }
          
        };
        area.setToolTipText(decorated.comment);
        return new Editor(decorated, createLabel(decorated), area);
      } else {
        // A drawn slider for ranged numbers: mouse drags map x to a value, arrow keys step it, and
        // paintComponent shows the fill and the value text.
        JPanel slider = new JPanel() {
          // Raw, unsnapped position while the mouse is held, so the bar follows the pointer even
          // when the stored value snaps to a suggestion; null when not dragging.
          Double dragTmp = null;
          private static final long serialVersionUID = 3934099359889576200L;
          
          {
            addMouseListener(new MouseAdapter() {
              @Override
              public void mousePressed(MouseEvent e) {
                // Focus is requested so arrow keys work after a click.
                dragTmp = drag(e.getX());
                requestFocusInWindow();
                repaint();
              }
              
              @Override
              public void mouseReleased(MouseEvent e) {
                drag(e.getX());
                // Clearing dragTmp makes the bar show the stored, possibly snapped, value again.
                dragTmp = null;
                repaint();
              }
            });
            
            addMouseMotionListener(new MouseAdapter() {
              @Override
              public void mouseDragged(MouseEvent e) {
                dragTmp = drag(e.getX());
                repaint();
              }
            });
            
            addKeyListener(new KeyAdapter() {
              @Override
              public void keyPressed(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                  // Used for the 5% step of float and double fields.
                  final double range = decorated.max - decorated.min;
                  
                  if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                    // With suggestions, Left moves to the last suggestion below the current value,
                    // found by scanning from the end; for an ascending list that is the nearest
                    // lower one. Nothing changes when no suggestion is lower.
                    if (decorated.suggestions != null) {
                      double value = decorated.getWritableDouble();
                      for (int i = decorated.suggestions.length - 1; i >= 0; i--) {
                        if (decorated.suggestions[i] < value) {
                          decorated.setDoubleValue(decorated.suggestions[i]);
                          break;
                        }
                      }
                    } else {
                      double oVal = decorated.getWritableDouble();
                      double nVal;
                      // Float and double fields step by 5% of the range, e.g. a range of 0 to 2
                      // steps by 0.1; other numeric types step by 1; both stop at min.
                      if (decorated.type == float.class || decorated.type == Float.class || decorated.type == double.class || decorated.type == Double.class) {
                        nVal = Math.max(decorated.min, oVal - (range * 0.05));
                      } else {
                        nVal = Math.max(decorated.min, oVal - 1);
                      }
                      
                      if (nVal != oVal)
                        decorated.setDoubleValue(nVal);
                    }
                    repaint();
                  } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                    // Mirror of Left: the first suggestion above the value, scanning from the
                    // start, or a step clamped at max when there are no suggestions.
                    if (decorated.suggestions != null) {
                      double value = decorated.getWritableDouble();
                      for (int i = 0; i < decorated.suggestions.length; i++) {
                        if (decorated.suggestions[i] > value) {
                          decorated.setDoubleValue(decorated.suggestions[i]);
                          break;
                        }
                      }
                    } else {
                      double oVal = decorated.getWritableDouble();
                      double nVal;
                      if (decorated.type == float.class || decorated.type == Float.class || decorated.type == double.class || decorated.type == Double.class) {
                        nVal = Math.min(decorated.max, oVal + (range * 0.05));
                      } else {
                        nVal = Math.min(decorated.max, oVal + 1);
                      }
                      
                      if (nVal != oVal)
                        decorated.setDoubleValue(nVal);
                    }
                    repaint();
                  }
                  
                }
              }
            });
            // Needed so the panel can receive focus and key events; focus changes repaint the
            // outline.
            setFocusable(true);
            addFocusListener(new FocusAdapter() {
              @Override
              public void focusGained(FocusEvent e) {
                repaint();
              }
              
              @Override
              public void focusLost(FocusEvent e) {
                repaint();
              }
            });
          }
          
          
          // Maps x linearly from 0..width to min..max and clamps it, e.g. min 0, max 100, width
          // 200, x 50 gives 25. With suggestions the closest one is stored, and on a tie the
          // earlier one wins. So suggestions 0, 30 and 60 store 30, while the unsnapped 25 is
          // returned for drawing.
          private double drag(int x) {
            double clamped = Math.max(decorated.min, Math.min(decorated.max, decorated.min + ((decorated.max - decorated.min) * x) / getWidth()));
            double val = clamped;
            if (decorated.suggestions != null) {
              double smallestDist = Double.MAX_VALUE;
              int bestMatch = -1;
              for (int i = 0; i < decorated.suggestions.length; i++) {
                double dist = Math.abs(decorated.suggestions[i] - val);
                if (dist < smallestDist) {
                  bestMatch = i;
                  smallestDist = dist;
                }
              }
              // An empty suggestions array leaves bestMatch at -1, so the clamped value is stored.
              if (bestMatch != -1) {
                val = decorated.suggestions[bestMatch];
              }
            }
            decorated.setDoubleValue(val);
            return clamped;
          }
          
          @Override
          protected void paintComponent(Graphics g) {
            if (isEnabled())
              g.setColor(new Color(63, 63, 63, 255));
            else
              g.setColor(new Color(127, 127, 127, 255));
            
            g.fillRect(0, 0, getWidth(), getHeight());
            
            // Fraction of the range to fill, e.g. a value of 25 in 0..100 gives 0.25; during a
            // drag the unsnapped position is used.
            double frac = (((dragTmp == null ? decorated.getWritableDouble() : dragTmp) - decorated.min) / (decorated.max - decorated.min));
            if (isEnabled())
              g.setColor(new Color(0, 255, 255, 127));
            else
              g.setColor(new Color(192, 192, 192, 127));
            // Inset by 2 pixels on each side, so width 204 at 0.25 fills 50 pixels.
            g.fillRect(2, 2, (int)((getWidth() - 4) * frac), getHeight() - 4);
            
            if (dragTmp != null) {
              g.setColor(Color.WHITE);
              // A 2-pixel white marker at the drag position, shown only while dragging.
              g.fillRect((int)(1 + (getWidth() - 4) * frac), 1, 2, getHeight() - 2);
            }
            
            if (isEnabled())
              g.setColor(Color.WHITE);
            else
              g.setColor(Color.LIGHT_GRAY);
            
            Font font = g.getFont();
            g.setFont(new Font("Dialog", Font.BOLD, 12 * scaler.getUIScale()));
            String valueText = decorated.writableValueString(false);
            Rectangle2D bounds = g.getFontMetrics().getStringBounds(valueText, g);
            // Centers the string box horizontally. bounds.getY is the negative ascent, so
            // subtracting it lowers the baseline enough to center the glyphs vertically.
            g.drawString(valueText, (int)(getWidth() - bounds.getX() - bounds.getWidth()) / 2, (int)(getHeight() - bounds.getY()) / 2);
            // Restores the Graphics font so later painting is unaffected.
            g.setFont(font);
            
            if (isFocusOwner()) {
              g.setColor(new Color(128, 255, 255, 127));
              g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            }
          }
        };
        slider.setToolTipText(decorated.comment);
        return new Editor(decorated, createLabel(decorated), slider);
      }
    }
    
    return null;
  }
  
  /**
   * The label carries the same tooltip as its widget.
   */
  private JComponent createLabel(DecoratedField decorated) {
    JLabel label = new JLabel(decorated.name);
    label.setToolTipText(decorated.comment);
    return label;
  }
  
  /**
   * Enables or disables each row by its field's dependency check; called after construction and
   * after checkbox and combo box changes.
   */
  private void updateDependencies() {
    for (Editor editor : editors) {
      boolean enabled = editor.field.isDependencyMet();
      editor.label.setEnabled(enabled);
      editor.editor.setEnabled(enabled);
      for (JComponent component : editor.otherComponents)
        component.setEnabled(enabled);
    }
  }
  
}
