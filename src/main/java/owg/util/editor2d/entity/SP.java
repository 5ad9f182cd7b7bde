package owg.util.editor2d.entity;

import java.lang.annotation.Annotation;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Special parameters: annotations on constructor parameters and property fields that tell the
 * editor how to edit a value. An instance wraps the annotations found on one parameter or field.
 */
public class SP {
	
	/** The value may be null. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.PARAMETER, ElementType.FIELD})
	public static @interface AllowNull {
	}
	
	/** Only strings matching this regular expression are offered or accepted. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.PARAMETER, ElementType.FIELD})
	public static @interface Filter {
		String value();
	}
	
	/** Tool tip text shown on the value's editor. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.PARAMETER, ElementType.FIELD})
	public static @interface ToolTip {
		String value();
	}
	
	/** The string is chosen among the names of the files in a folder. */
	@Retention(RetentionPolicy.RUNTIME)
	@Target({ElementType.PARAMETER, ElementType.FIELD})
	public static @interface FileList {
		public static enum FileTypes {
			FILES(true, false), FOLDERS(false, true), FILES_AND_FOLDERS(true, true);
			
			private final boolean files, folders;
			
			private FileTypes(boolean files, boolean folders) {
				this.files = files;
				this.folders = folders;
			}
			
			public boolean allowFiles() {
				return files;
			}
			
			public boolean allowFolders() {
				return folders;
			}
		}
		
		String folder();
		
		FileTypes fileTypes() default FileTypes.FILES;
		
		boolean recursive() default false;
		
		/** Turns each file name into the string that is offered. */
		Class<? extends StringProcessor> stringProcessor() default StringProcessor.class;
	}
	
	/** Turns a string into another, e.g. a file name into the name a loader knows it by. */
	public static interface StringProcessor {
		public String modify(String string);
	}
	
	public static final String DEFAULT_SPLIT_DELIMITER = "\\s*,\\s*";
	public static final String DEFAULT_DISPLAY_DELIMITER = ", ";
	
	private final Annotation[] annotations;
	
	public SP(Annotation[] annotations) {
		this.annotations = annotations == null ? new Annotation[0] : annotations;
	}
	
	public boolean contains(Class<? extends Annotation> type) {
		return getInstanceOf(type) != null;
	}
	
	public <A extends Annotation> A getInstanceOf(Class<A> type) {
		for (Annotation a : annotations) {
			if (type.isInstance(a)) {
				return type.cast(a);
			}
		}
		return null;
	}
	
	/** The filter regular expression, or null to accept everything. */
	public String getFilter() {
		Filter f = getInstanceOf(Filter.class);
		return f == null ? null : f.value();
	}
	
	public String getToolTipText() {
		ToolTip t = getInstanceOf(ToolTip.class);
		return t == null ? null : t.value();
	}
	
	public String getFolder() {
		FileList fl = getInstanceOf(FileList.class);
		return fl == null ? null : fl.folder();
	}
	
	public FileList.FileTypes getFileTypes() {
		FileList fl = getInstanceOf(FileList.class);
		return fl == null ? FileList.FileTypes.FILES : fl.fileTypes();
	}
	
	/** The processor class of the file list, or null when names are offered unchanged. */
	public Class<? extends StringProcessor> getStringProcessor() {
		FileList fl = getInstanceOf(FileList.class);
		if (fl == null || fl.stringProcessor() == StringProcessor.class) {
			return null;
		}
		return fl.stringProcessor();
	}
	
	/** Regular expression separating the items of a list typed as one string. */
	public String getSplitDelimiter() {
		return DEFAULT_SPLIT_DELIMITER;
	}
	
	/** Text put between the items of a list when it is shown as one string. */
	public String getDisplayDelimiter() {
		return DEFAULT_DISPLAY_DELIMITER;
	}
	
	/** Whether empty items typed in a list are kept. */
	public boolean shouldRetainEmptyStrings() {
		return false;
	}
}
