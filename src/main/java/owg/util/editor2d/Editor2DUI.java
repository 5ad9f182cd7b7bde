package owg.util.editor2d;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import com.jogamp.opengl.GLContext;

import owg.util.awt.TypeEditor;
import owg.util.awt.scalingframe.UpscalingJFrame;
import owg.util.data.Hidden;
import owg.util.data.property.Property;
import owg.util.data.property.PropertyUtil;
import owg.util.editor2d.entity.Placeable2D;

/**
 * The window of the room builder: the classes that can be placed and the constructor parameters
 * to place them with, the selected object's parameters, the editor and room settings, and a log
 * of messages. It is driven by the editor from the game thread; everything the user does in it
 * is queued on the editor and runs there.
 */
public class Editor2DUI {
	/**
	 * Beyond this many lines the oldest is dropped, so the log text stays bounded.
	 */
	private static final int MAX_MESSAGES = 200;
	
	public final Editor2D editor;
	public final UpscalingJFrame editorFrame;
	
	private final JList<Class<?>> classList;
	private final ClassUI classUI;
	private final ObjectParamsPane paramsPane;
	private final JPanel settingsPane;
	private final JTabbedPane tabs;
	private final JTextArea messages;
	/**
	 * Only touched on the event thread, through invokeLater.
	 */
	private final ArrayList<String> messageLines = new ArrayList<>();
	/**
	 * The scroll panes added for the room settings, kept so they can be removed when the settings
	 * object is replaced.
	 */
	private final ArrayList<JComponent> roomSettingsTabs = new ArrayList<>();
	/** Whether there is any class to place; without one the class editor shows Object. */
	private final boolean hasClasses;
	
	public Editor2DUI(Editor2D editor) {
		this.editor = editor;
		editorFrame = new UpscalingJFrame("Editor", editor.settings.windowScale, false) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window starts the game, which first asks to save the map.
				editor.enqueue((Runnable)() -> editor.setEditingEnabled(false));
			}
		};
		
		Class<?>[] classes = findPlaceableClasses(editor.packages);
		classList = new JList<>(classes);
		classList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		classList.setCellRenderer(new javax.swing.DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;
			
			@Override
			public java.awt.Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// The list holds Class objects. This shows the simple name instead of their
				// toString.
				return super.getListCellRendererComponent(list, ((Class<?>)value).getSimpleName(), index, isSelected, cellHasFocus);
			}
		});
		hasClasses = classes.length > 0;
		// classUI needs some class even when none was found.
		classUI = new ClassUI(this, hasClasses ? classes[0] : Object.class);
		// Selected before the listener is added, so the first selection does not count as a switch
		// and saves nothing.
		if (classes.length > 0) {
			classList.setSelectedIndex(0);
		}
		classList.addListSelectionListener(e -> {
			Class<?> c = classList.getSelectedValue();
			// Intermediate events while the selection is being dragged are ignored, and choosing
			// the current class again does nothing.
			if (!e.getValueIsAdjusting() && c != null && c != classUI.currentClass) {
				// The parameters typed for the previous class are kept for next time.
				classUI.dumpParamsToFiles(classUI.currentClass);
				classUI.dumpTabIndexToFile(classUI.currentClass);
				classUI.setClass(c);
			}
		});
		JSplitPane left = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(classList), new JScrollPane(classUI));
		left.setResizeWeight(0.4);
		
		paramsPane = new ObjectParamsPane(editor);
		settingsPane = new JPanel(new GridBagLayout());
		tabs = new JTabbedPane();
		tabs.addTab("Object", new JScrollPane(paramsPane));
		tabs.addTab("Editor", new JScrollPane(settingsPane));
		buildSettingsPane();
		
		messages = new JTextArea(5, 40);
		messages.setEditable(false);
		messages.setLineWrap(true);
		
		JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, left, tabs);
		main.setResizeWeight(0.5);
		JPanel root = new JPanel(new BorderLayout());
		root.add(main, BorderLayout.CENTER);
		root.add(new JScrollPane(messages), BorderLayout.SOUTH);
		editorFrame.add(root);
		editorFrame.setJMenuBar(buildMenu());
		editorFrame.setSize(new Dimension(720, 640));
		// Run only after the tabs exist, because they fill the room settings tabs and the Object
		// tab.
		roomSettingsChanged();
		selectionChanged();
	}
	
	private JMenuBar buildMenu() {
		JMenuBar bar = new JMenuBar();
		JMenu file = new JMenu("File");
		file.add(item("New (Ctrl+N)", () -> clearMap()));
		file.add(item("Open... (Ctrl+O)", () -> open()));
		file.add(item("Save (Ctrl+S)", () -> save(false)));
		file.add(item("Save as...", () -> save(true)));
		file.addSeparator();
		file.add(item("Play (Esc)", () -> editor.setEditingEnabled(false)));
		bar.add(file);
		JMenu edit = new JMenu("Edit");
		edit.add(item("Undo (Ctrl+Z)", () -> editor.undo()));
		edit.add(item("Redo (Ctrl+Y)", () -> editor.redo()));
		edit.add(item("Find object... (Ctrl+F)", () -> editor.findObjectDialog()));
		edit.add(item("Delete selected (Del)", () -> editor.deleteSelected()));
		bar.add(edit);
		return bar;
	}
	
	/**
	 * A menu item that queues its action on the editor. The keys named in the menu are handled by
	 * the editor itself, which sees the key events of this window too.
	 */
	private JMenuItem item(String name, Runnable action) {
		JMenuItem item = new JMenuItem(new AbstractAction(name) {
			private static final long serialVersionUID = 1L;
			
			@Override
			public void actionPerformed(ActionEvent e) {
				editor.enqueue(action);
			}
		});
		return item;
	}
	
	/** One editor per setting; they follow changes made with the keyboard. */
	private void buildSettingsPane() {
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.NORTH;
		for (Property<?> prop : PropertyUtil.getProperties(editor.settings)) {
			c.gridx = 0;
			c.weightx = 0;
			settingsPane.add(new JLabel(PropertyUtil.nameOf(prop, editor.settings)), c);
			c.gridx = 1;
			c.weightx = 1;
			JPanel holder = new JPanel(new BorderLayout());
			settingsPane.add(holder, c);
			fillSettingHolder(holder, prop);
			// The listener may fire on the game thread. The holder is rebuilt on the event thread
			// with a fresh editor showing the new value.
			prop.addListener((p, o, n) -> invokeLater(() -> fillSettingHolder(holder, prop)));
			c.gridy++;
		}
		c.weighty = 1;
		settingsPane.add(new JLabel(), c);
	}
	
	private <X> void fillSettingHolder(JPanel holder, Property<X> prop) {
		holder.removeAll();
		TypeEditor<?> ed = ObjectParamsPane.getEditor(prop, editor.settings);
		ed.addActionListener(e -> {
			Object v = ed.getValue();
			// The value is read now, on the event thread. It is set later, on the editor's queue.
			editor.enqueue((Runnable)() -> prop.set(prop.cast(v)));
		});
		holder.add(ed, BorderLayout.CENTER);
		holder.revalidate();
	}
	
	/**
	 * Finds the concrete Placeable2D classes with a public constructor whose names start with one
	 * of the given package or class name prefixes, searching the class path.
	 */
	static Class<?>[] findPlaceableClasses(String[] prefixes) {
		TreeSet<String> names = new TreeSet<>();
		// The context loader, when there is one, is used for the search. The loader of this class
		// is the fallback.
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		if (cl == null) {
			cl = Editor2DUI.class.getClassLoader();
		}
		for (String prefix : prefixes) {
			// Resource paths use slashes, e.g. game.entities becomes game/entities.
			String dir = prefix.replace('.', '/');
			try {
				Enumeration<URL> urls = cl.getResources(dir);
				if (!urls.hasMoreElements() && dir.contains("/")) {
					// Not a package: a class name, or the start of class names, in the parent.
					urls = cl.getResources(dir.substring(0, dir.lastIndexOf('/')));
				}
				while (urls.hasMoreElements()) {
					collectClassNames(urls.nextElement(), prefix, names);
				}
			} catch (IOException e) {
				System.err.println("Warning: Could not search " + prefix + " for placeable classes");
				e.printStackTrace();
			}
		}
		ArrayList<Class<?>> result = new ArrayList<>();
		for (String name : names) {
			try {
				// initialize is false, so loading a class for inspection runs none of its static
				// initializers.
				Class<?> c = Class.forName(name, false, cl);
				if (Placeable2D.class.isAssignableFrom(c) && !c.isInterface() && !Modifier.isAbstract(c.getModifiers())
						&& Modifier.isPublic(c.getModifiers()) && c.getAnnotation(Hidden.class) == null && hasVisibleConstructor(c)) {
					result.add(c);
				}
			} catch (Throwable t) {
				System.err.println("Warning: Could not load " + name + ": " + t);
			}
		}
		// The TreeSet ordered the classes by full name. The list is shown by simple name ignoring
		// case, so it is sorted again.
		result.sort((a, b) -> a.getSimpleName().compareToIgnoreCase(b.getSimpleName()));
		return result.toArray(new Class<?>[result.size()]);
	}
	
	private static boolean hasVisibleConstructor(Class<?> c) {
		for (Constructor<?> cons : c.getConstructors()) {
			// A class is listed only if at least one public constructor is not Hidden.
			if (cons.getAnnotation(Hidden.class) == null) {
				return true;
			}
		}
		return false;
	}
	
	private static void collectClassNames(URL url, String prefix, TreeSet<String> names) throws IOException {
		if ("file".equals(url.getProtocol())) {
			// URL paths percent-encode characters such as spaces. They are decoded to get the real
			// file.
			File f = new File(URLDecoder.decode(url.getPath(), StandardCharsets.UTF_8.name()));
			// When the prefix ends in a class name or part of one, the URL is for its parent
			// directory, so names are built from the parent package. E.g. prefix game.ent.Wall
			// found at directory ent gives base game.ent. Prefix game.ent found at ent keeps
			// game.ent.
			String base = prefix.contains(".") && !f.getName().equals(prefix.substring(prefix.lastIndexOf('.') + 1))
					? prefix.substring(0, prefix.lastIndexOf('.')) : prefix;
			collectFromDir(f, base, prefix, names);
		} else {
			URLConnection con = url.openConnection();
			if (con instanceof JarURLConnection) {
				// Every entry of the whole jar is scanned, and addClassName filters the entries by
				// prefix.
				JarFile jar = ((JarURLConnection)con).getJarFile();
				Enumeration<JarEntry> entries = jar.entries();
				while (entries.hasMoreElements()) {
					String n = entries.nextElement().getName();
					if (n.endsWith(".class")) {
						// Drops ".class" (6 characters) and turns the entry path into a class
						// name.
						addClassName(n.substring(0, n.length() - 6).replace('/', '.'), prefix, names);
					}
				}
			}
		}
	}
	
	private static void collectFromDir(File dir, String pkg, String prefix, TreeSet<String> names) {
		File[] files = dir.listFiles();
		// listFiles gives null for a path that is not a readable directory.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collectFromDir(f, pkg + "." + f.getName(), prefix, names);
			} else if (f.getName().endsWith(".class")) {
				addClassName(pkg + "." + f.getName().substring(0, f.getName().length() - 6), prefix, names);
			}
		}
	}
	
	/**
	 * startsWith also takes longer names, so prefix game.Wall takes game.WallBig as well.
	 */
	private static void addClassName(String name, String prefix, TreeSet<String> names) {
		// Anonymous and local classes cannot be placed.
		if (name.startsWith(prefix) && !name.matches(".*\\$[0-9].*")) {
			names.add(name);
		}
	}
	
	private static void invokeLater(Runnable r) {
		// On the event thread this runs at once, keeping its order with the caller's own work.
		// From any other thread it is queued.
		if (EventQueue.isDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
	
	/** Runs a modal dialog, letting go of the GL context meanwhile if this thread holds it. */
	private void showDialog(Runnable dialog) {
		if (GLContext.getCurrent() != null) {
			editor.doWithoutGLContext(dialog);
		} else {
			dialog.run();
		}
	}
	
	public UpscalingJFrame getFrame() {
		return editorFrame;
	}
	
	/** Shows or hides the window. */
	public void setEnabled(boolean enabled) {
		invokeLater(() -> {
			editorFrame.setVisible(enabled);
			if (enabled) {
				// Restores a window that was minimised when it was last hidden.
				editorFrame.setExtendedState(Frame.NORMAL);
			}
		});
	}
	
	/** @return The window state of the editor window, e.g. JFrame.ICONIFIED. */
	public int getWindowState() {
		return editorFrame.getWindowState();
	}
	
	/** Called when leaving edit mode was refused: brings the window back. */
	public void windowCloseCancelled() {
		setEnabled(true);
	}
	
	/**
	 * Saves the map to its file, asking for a file when it has none or when saveAs is set.
	 * @return Whether the map was saved.
	 */
	public boolean save(boolean saveAs) {
		File f = editor.currentFile();
		if (saveAs || f == null) {
			f = chooseFile(true);
			if (f == null) {
				return false;
			}
		}
		try {
			editor.save(f);
			message("Saved " + f.getName());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			String text = "Could not save " + f + ":\n" + e.getMessage();
			showDialog(() -> JOptionPane.showMessageDialog(editorFrame, text, "Save failed", JOptionPane.ERROR_MESSAGE));
			return false;
		}
	}
	
	/** Asks for a map file and opens it. */
	public void open() {
		File f = chooseFile(false);
		if (f == null) {
			return;
		}
		try {
			editor.open(f);
			message("Opened " + f.getName());
		} catch (IOException e) {
			e.printStackTrace();
			String text = "Could not open " + f + ":\n" + e.getMessage();
			showDialog(() -> JOptionPane.showMessageDialog(editorFrame, text, "Open failed", JOptionPane.ERROR_MESSAGE));
		}
	}
	
	/** Replaces the map with an empty one, after asking. */
	public void clearMap() {
		// Held in an array so the lambda can write the answer. It stays CANCEL_OPTION if the
		// dialog never runs.
		int[] answer = {JOptionPane.CANCEL_OPTION};
		showDialog(() -> answer[0] = JOptionPane.showConfirmDialog(editorFrame, "Discard the current map and start a new one?", "New map", JOptionPane.OK_CANCEL_OPTION));
		if (answer[0] == JOptionPane.OK_OPTION) {
			editor.clearMap();
			message("New map");
		}
	}
	
	private File chooseFile(boolean forSaving) {
		File[] result = {null};
		showDialog(() -> {
			File current = editor.currentFile();
			// Starts in the current map's folder, or in the working directory for a map never
			// saved.
			JFileChooser chooser = new JFileChooser(current == null ? editor.workingDir : current.getParentFile());
			if (current != null) {
				chooser.setSelectedFile(current);
			}
			int r = forSaving ? chooser.showSaveDialog(editorFrame) : chooser.showOpenDialog(editorFrame);
			if (r == JFileChooser.APPROVE_OPTION) {
				result[0] = chooser.getSelectedFile();
			}
		});
		return result[0];
	}
	
	/** @return The class and parameters chosen for placing objects, or null when there is none. */
	public ConstructorParams getSelectedConstructorParams() {
		// Null when no class was found, the class has no constructors, or no tab is current.
		if (!hasClasses || classUI.constructors.length == 0 || classUI.getCurrentTabIndex() < 0) {
			return null;
		}
		return classUI.getConstructorParams();
	}
	
	/** Adds a line to the message log. */
	public void message(String message) {
		invokeLater(() -> {
			messageLines.add(message);
			if (messageLines.size() > MAX_MESSAGES) {
				messageLines.remove(0);
			}
			showMessages();
		});
	}
	
	/** Replaces the last line of the message log, for messages that follow an ongoing action. */
	public void replaceMessage(String message) {
		invokeLater(() -> {
			// With an empty log, the replacement becomes the first line.
			if (messageLines.isEmpty()) {
				messageLines.add(message);
			} else {
				messageLines.set(messageLines.size() - 1, message);
			}
			showMessages();
		});
	}
	
	private void showMessages() {
		messages.setText(String.join("\n", messageLines));
		// Moving the caret to the end scrolls the log to the newest line.
		messages.setCaretPosition(messages.getDocument().getLength());
	}
	
	/** The selection has changed: shows the new pivot object's parameters. */
	public void selectionChanged() {
		// The selection is read on the calling thread. Only the values found go to the event
		// thread.
		Placeable2D pivot = editor.getPivotObject();
		int index = pivot == null ? -1 : editor.indexOf(pivot);
		int count = editor.selectedIndices.size();
		invokeLater(() -> paramsPane.show(pivot, index, count));
	}
	
	/** An operation ran or was undone: the shown parameters may be out of date. */
	public void operationCompleted() {
		selectionChanged();
	}
	
	/** Locks the parameter editors while an editor mode is active. */
	public void setParamsLocked(boolean locked) {
		invokeLater(() -> paramsPane.setLocked(locked));
	}
	
	/** The room settings object was replaced: rebuilds its tabs. */
	public void roomSettingsChanged() {
		AdditionalSettings s = editor.getRoomSettings();
		// getUIs runs on the calling thread and only the tab swap runs on the event thread. A null
		// settings object leaves no room tabs.
		JPanel[] uis = s == null ? new JPanel[0] : s.getUIs(editor);
		invokeLater(() -> {
			for (JComponent c : roomSettingsTabs) {
				// Tabs are removed by the scroll panes recorded when they were added.
				tabs.remove(c);
			}
			roomSettingsTabs.clear();
			for (JPanel p : uis) {
				JScrollPane sp = new JScrollPane(p);
				tabs.addTab(p.getName(), sp);
				roomSettingsTabs.add(sp);
			}
		});
	}
}
