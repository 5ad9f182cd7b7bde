package owg.util.data;

import java.util.HashMap;

import com.esotericsoftware.kryo.util.DefaultClassResolver;

/**
 * A class resolver that reads classes written under an old name as the class they were renamed
 * to.
 */
public class TranslatingClassResolver extends DefaultClassResolver {
	private final HashMap<String, Class<?>> translations = new HashMap<>();

	/** Class names equal to oldName are read as newClass. */
	public void addTranslation(String oldName, Class<?> newClass) {
		translations.put(oldName, newClass);
	}

	@Override
	protected Class<?> getTypeByName(String className) {
		// Translations are checked first, so an old name maps to the new class even if a class
		// with that name still exists.
		Class<?> type = translations.get(className);
		return type != null ? type : super.getTypeByName(className);
	}
}
