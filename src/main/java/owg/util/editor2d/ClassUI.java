/*
 * Builds a tabbed panel with one tab per public constructor of a class that is not marked Hidden,
 * each tab holding a labelled TypeEditor for every editable parameter. setClass fills three arrays
 * indexed by tab number (constructors, params, pIndices), and getConstructorParams reads the
 * selected tab's editors back into a full argument array. Each class's parameter values and
 * selected tab are saved under the working directory's editorSettings/cons folder, the values with
 * Kryo and the tab as a one-character text file. They are read back as defaults the next time that
 * class is shown.
 */
package owg.util.editor2d;

import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.Parameter;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import owg.util.awt.TypeEditor;
import owg.util.awt.VerticalLayout;
import owg.util.data.Hidden;
import owg.util.data.KryoInstance;
import owg.util.editor2d.entity.SP;

/**
 * Shows editors for the constructor parameters of a class, one tab per constructor.
 */
public class ClassUI extends JPanel {
	private static final long serialVersionUID = 6422531800015160704L;

	Editor2DUI editorUI;
	JTabbedPane constructorsPane;
	Class<?> currentClass;
	/**
	 * Indexed as [tab][editable parameter], with the tab number rather than the position in
	 * getConstructors(); a slot is null where no editor was made for that type.
	 */
	TypeEditor<?>[][] params;
	Constructor<?>[] constructors;
	ConstructorParams.ParameterIndices[] pIndices;
	
	/**
	 * 
	 * @param editorUI The parent
	 * @param initialClass The class to display initially
	 */
	public ClassUI(Editor2DUI editorUI, Class<?> initialClass) {
		super(new BorderLayout());
		this.editorUI = editorUI;
		setClass(initialClass);
	}
	
	/**
	 * Writer.write(int) emits a single character with that code, which getDefaultTabIndex reads
	 * back with read(); failures are only printed.
	 */
	public void dumpTabIndexToFile(Class<?> currentClass) {
		int tabIndex = getCurrentTabIndex();

		File f = new File(consDir(), currentClass.getCanonicalName() + "_tab.txt");
		FileWriter pw = null;
		try {
			pw = new FileWriter(f);
			pw.write(tabIndex);

		} catch (IOException e) {

			e.printStackTrace();
		}
		finally {
				try {
					if(pw!=null) pw.close();
				} catch (Exception e) {}
		}
	}
	
	public int getCurrentTabIndex() {
		return constructorsPane.getSelectedIndex();
	}

	public void dumpParamsToFiles(Class<?> currentClass) {
		// Nothing can be written before setClass has run.
		if(params == null) {
			System.err.println("Warning: Attempting to dump null params");
			return;
		}
		for (int i=0;i<params.length;i++) {
			// One file per tab, named by tab number so getDefaultParamValues finds it with the
			// same count; for example, the second tab goes to <canonical name>_1.dat.
			File f = new File(consDir(), currentClass.getCanonicalName() + "_" + i + ".dat");
			Output out = null;
			try {
				out = new Output(new FileOutputStream(f));
				Object[] paramsArray = new Object[params[i].length];
				for (int j=0;j<params[i].length;j++) {
					// Null editors are stored as null so the array length still matches the tab's
					// editable parameter count.
					paramsArray[j] = params[i][j] == null ? null : params[i][j].getValue();
				}
				// writeClassAndObject records the type, so the read side can cast the result
				// straight back to Object[].
				KryoInstance.kryo(null).writeClassAndObject(out, paramsArray);
			
			} catch (IOException e) {
				
				e.printStackTrace();
			}
			finally {
					try {
						if(out!=null) out.close();
					} catch (Exception e) {}
			}
		}
	}
	
	
	/**
	 * Rebuilds the UI for the provided Class, with one tab for each public constructor
	 * that is not marked as hidden.
	 * 
	 * @param currentClass The class to show the constructors of
	 */
	public void setClass(Class<?> currentClass) {
		this.currentClass = currentClass;
		
		// Clears the previous class's UI so that repeated calls replace the tabs rather than
		// stacking them.
		this.removeAll();
		
		JPanel constructorsPanel = new JPanel(new VerticalLayout(5, 3, 1));  
		constructorsPanel.setBorder(BorderFactory.createTitledBorder("Constructors"));
		
		Constructor<?>[] constructors = currentClass.getConstructors();
		// Sized for every constructor, but only the first count entries get filled, since skipped
		// constructors don't take a tab.
		pIndices = new ConstructorParams.ParameterIndices[constructors.length];
		ArrayList<Constructor<?>> consList = new ArrayList<>();
		
		constructorsPane = new JTabbedPane();
		
		ArrayList<TypeEditor<?>[]> editorsInAllTabs = new ArrayList<>();
		
		int count = 0;
		
		for (int i=0;i<constructors.length;i++) {
			Constructor<?> cons = constructors[i];
			
			if(!Modifier.isPublic(cons.getModifiers()))
				continue;
			
			// Constructors annotated Hidden get no tab and do not advance count.
			if(cons.getAnnotation(Hidden.class)!=null)
				continue;
			
			JPanel cPanel = new JPanel(new GridBagLayout());
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = 0;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.NORTH;
			Parameter[] parameterList = cons.getParameters();
			// Parameters before pi.start get no editor (the ParameterIndices is built with the
			// game argument); for example, 3 parameters with start 1 give 2 editors.
			ConstructorParams.ParameterIndices pi = new ConstructorParams.ParameterIndices(parameterList,  editorUI.editor.getGameArg());
			// Indexed by tab, like params and constructors
			pIndices[count] = pi;
			
			TypeEditor[] editorsInThisTab = new TypeEditor[parameterList.length-pi.start];
			editorsInAllTabs.add(editorsInThisTab);
			
			c.gridwidth = 1;
			
			// Always an array of exactly the editable length, so indexing it with j-pi.start stays
			// in bounds.
			Object[] paramValues = getDefaultParamValues(currentClass, count, parameterList.length-pi.start);
			
			// Skip parameters we can get on our own.
			for (int j=pi.start;j<parameterList.length;j++) {
				c.gridx = 0;
				c.weightx = 0;
				String pName = parameterList[j].toString();
				SP modifiers = new SP(parameterList[j].getAnnotations());
				JLabel label = new JLabel(pName);
				cPanel.add(label, c);
				
				c.gridx = 1;
				c.weightx = 1.0;

				// The editor may be null; such a slot stays null in params, and
				// getConstructorParams then passes null for it.
				TypeEditor<?> ed = makeEditor(parameterList[j].getType(), paramValues[j-pi.start], modifiers);
				editorsInThisTab[j-pi.start] = ed;
				if (ed != null) {
					label.setToolTipText(ed.getToolTipText());
					cPanel.add(ed, c);
				}

				c.gridy++;
			}
			c.gridwidth = 2;
			c.weightx = 1.0;
			c.gridx = 0;
			c.weighty = 1.0;
			Dimension d = new Dimension(1, 1);
			// A filler spanning both columns with weighty 1 takes up spare height, so the
			// parameter rows stay at the top.
			cPanel.add(new Box.Filler(d, d, d), c);
			consList.add(cons);
			
			// Tab titles are 1-based tab numbers.
			constructorsPane.addTab(String.valueOf(count + 1), cPanel); 
			count++;
		}
		
		// Take the TypeEditors and constructors out of the ArrayList and
		// put them in their own arrays, to be used for creating an object
		// when the user wants to.
		this.constructors = new Constructor<?>[consList.size()];
		consList.toArray(this.constructors);
		
		this.params = new TypeEditor<?>[editorsInAllTabs.size()][];
		editorsInAllTabs.toArray(this.params);
		editorsInAllTabs = null; // Let the GC handle it.
		
		// With no tabs, count-1 is -1, which selects no tab.
		constructorsPane.setSelectedIndex(Math.min(getDefaultTabIndex(currentClass, count), count-1));
		constructorsPanel.add(constructorsPane);
		
		this.add(constructorsPanel);

		revalidate();
		repaint();
	}

	private <X> TypeEditor<X> makeEditor(Class<X> type, Object val, SP modifiers) {
		X value;
		try {
			// Class.cast on a primitive class rejects any non-null value, so the type is boxed
			// first; for example, int becomes Integer so a saved Integer passes.
			if(type.isPrimitive())
				type = Boxed.getBoxedType(type);
			value = type.cast(val);
		}
		catch(ClassCastException e) {
			e.printStackTrace();
			value = null;
		}
		return TypeEditorFactory.getEditor(type, value, modifiers);
	}


	/**
	 * Creates the directory on demand; problems are only reported, and the File is still returned,
	 * so later file operations fail and report on their own.
	 */
	private File consDir() {
		File consDir = new File(editorUI.editor.workingDir, "editorSettings/cons");
		if (!consDir.exists()) {
			if(!consDir.mkdirs())
				System.err.println("Error: Constructor settings directory "+consDir+" does not exist and could not be created!");
		}
		else if (!consDir.isDirectory()) {
			System.err.println("Error: Constructor settings directory "+consDir+" exists but is not a directory!");
		}
		return consDir;
	}
	
	private int getDefaultTabIndex(Class<?> currentClass, int max) {
		File f = new File(consDir(), currentClass.getCanonicalName() + "_tab.txt");
		System.out.print("Reading: "+f+"... ");
		FileReader br = null;
	
		try {
			if (!f.exists()) throw new FileNotFoundException("Could not locate default tab file: "+f);
			
			br = new FileReader(f);
			// The first character's code is the stored index; for example, tab 2 was written as
			// the character with code 2.
			int tabIndex = br.read();
			
			// Clamps an index saved when the class had more tabs than it has now.
			if (tabIndex >= max) tabIndex = max-1;
			System.out.println("Success.");
			return tabIndex;
		} catch (Exception e) {
			if(e instanceof FileNotFoundException ){
				System.out.println("File not found, using tab 0");
			}
			else{
				System.err.println(e.getMessage()+", using tab 0");
				e.printStackTrace();
			}
			// Any failure, including a missing file, selects the first tab.
			return 0;
		}
		finally {
				try {
					if(br!=null) br.close();
				} catch (Exception e) {}
		}
	}
	
	private Object[] getDefaultParamValues(Class<?> currentClass, int i, int expectedLength) {
		Input input = null;
		
		try {
			File f = new File(consDir(), currentClass.getCanonicalName() + "_" + i + ".dat");
			System.out.print("Reading: "+f+"... ");
			if (!f.exists()) throw new FileNotFoundException("Could not locate constructor parameter file: "+f);
			
			
			input = new Input(new FileInputStream(f));
			Object[] result = (Object[])KryoInstance.kryo(null).readClassAndObject(input);
			// Rejects values saved for a different signature, such as 3 stored values for a tab
			// with 4 editable parameters.
			if (result.length != expectedLength) throw new IllegalArgumentException("Length does not match - Found: "+result.length+", expected: "+expectedLength);
			System.out.println("Success.");
			return result;
		} catch (Exception e) {
			if(e instanceof IllegalArgumentException ){
				System.out.println(e.getMessage()+", using defaults");
			}
			else if(e instanceof FileNotFoundException ){
				System.out.println("File not found, using defaults");
			}
			else{
				System.err.println(e.getMessage()+", using defaults");
				e.printStackTrace();
			}
			// An all-null array of the expected length, so every editor starts without a saved
			// value.
			return new Object[expectedLength];
		}
		finally {
				try {
					if(input!=null) input.close();
				} catch (Exception e) {}
		}
	}

	/**
	 * Gets the constructor that we're currently viewing parameters for, plus the set parameters.
	 * @return An object containing the constructor and parameters.
	 */
	public ConstructorParams getConstructorParams() {

		int index = getCurrentTabIndex();

		// Build the parameter array, including the ones that we can get, and the ones from UI
		int numEditableParams = params[index].length;
		
		// The leading pi.start slots plus the edited ones; for example, start 1 with 2 editors
		// gives 3 values.
		int totalNumParams = numEditableParams + pIndices[index].start;
		
		Object[] values = new Object[totalNumParams];
		
		// Fill in the values from the editors.
		for (int i=0;i<numEditableParams;i++) {
			// Leading slots stay null here; the tab's ParameterIndices is handed to
			// ConstructorParams along with the values.
			values[pIndices[index].start + i] = params[index][i] == null ? null : params[index][i].getValue();
		}

		return new ConstructorParams(constructors[index], values, pIndices[index]);
	}
}
