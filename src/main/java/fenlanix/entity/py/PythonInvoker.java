package fenlanix.entity.py;

/**
 * Something that calls functions of a Python script, and so names the functions the script must
 * define and the stubs a generated script gets.
 */
public interface PythonInvoker {
  /**
   * Checked by name when a script is validated.
   */
  PythonMethodSignature[] getRequiredSignatures();

  /**
   * Written as empty stubs when a script is generated; by default the required ones.
   */
  default PythonMethodSignature[] getGeneratedSignatures() {
    // By default both lists are the same array; override to add stubs beyond the required ones.
    return getRequiredSignatures();
  }
}
