/*
 * Base for named game objects that match the player's text through a CombinationPattern built from
 * "The" and the name plus aliases, adding themselves to the sentence's arguments on a match.
 */
package mini.textbogus;

public abstract class DefaultInteractable implements Interactable {

	public String name;
	private NamedPattern pattern;
	
	public DefaultInteractable(String name, String... aliases) {
		this.name = name;
		String[] allNames = new String[1+aliases.length];
		allNames[0] = name;
		System.arraycopy(aliases, 0, allNames, 1, aliases.length);
		pattern = new CombinationPattern(1, new String[] {"The"}, allNames);
	}
	
	protected NamedPattern getPattern() {
		return pattern;
	}
	
	@Override
	public String toString() {
		return name;
	}

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String consume(State currentState, Sentence sentence, String lowerCaseTrimStr) {
		String mod = pattern.consume(currentState, sentence, lowerCaseTrimStr);
		// Only a successful match adds this object, so a failed try leaves the argument list
		// untouched.
		if (mod != null) sentence.args.add(this);
		return mod;
	}

}
