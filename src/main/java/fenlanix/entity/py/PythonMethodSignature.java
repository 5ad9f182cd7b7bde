/*
 * Describes a Python function by name and parenthesised argument text; it is used to generate stub
 * definitions and to compare signatures by argument count.
 */
package fenlanix.entity.py;

public class PythonMethodSignature {
  public final String function;
  final String args;
  private final String comment;

  public static final String NO_ARGS = "()";

  public PythonMethodSignature(String function) {
    this(function, NO_ARGS, null);
  }

  public PythonMethodSignature(String function, String args) {
    this(function, args, null);
  }

  public PythonMethodSignature(String function, String args, String comment) {
    // Argument text equal to "()" is swapped for the NO_ARGS constant so that later identity
    // checks against NO_ARGS match it.
    assert args == NO_ARGS || (args.charAt(0) == '(' && args.charAt(args.length() - 1) == ')');
    if (args != NO_ARGS && args.equals(NO_ARGS))
      args = NO_ARGS;
    this.function = function;
    this.args = args;
    this.comment = comment;
  }

  private int getArgsAmountNaive() {
    if (args == NO_ARGS)
      return 0;

    // Counts one argument plus one per comma: "(a, b)" gives 2 and "(a)" gives 1; commas inside
    // default values are counted too, so "(a=(1, 2))" gives 2.
    int min = 1;
    int ind = args.indexOf(',');
    if (ind > -1) {
      for (int i = ind; i < args.length(); i++)
        if (args.charAt(i) == ',')
          ++min;
      return min;
    }
    return min;
  }

  public boolean isCompatible(PythonMethodSignature other) {
    if (getArgsAmountNaive() == other.getArgsAmountNaive())
      return true;

    return false;
  }

  public String toString() {
    return function + args;
  }

  /**
   * Writes an optional comment line, then a def with a tab-indented pass body and no trailing
   * newline.
   */
  void fill(StringBuffer sb) {
    if (comment != null) {
      sb.append("# ");
      sb.append(comment);
      sb.append("\ndef ");
    } else {
      sb.append("def ");
    }
    sb.append(function);
    sb.append(args);
    sb.append(":\n\tpass");
  }

  public static PythonMethodSignature[] makeDefArray(String args, String... functionNames) {
    final PythonMethodSignature[] result = new PythonMethodSignature[functionNames.length];
    for (int i = 0; i < result.length; i++)
      result[i] = new PythonMethodSignature(functionNames[i], args);
    return result;
  }
}
