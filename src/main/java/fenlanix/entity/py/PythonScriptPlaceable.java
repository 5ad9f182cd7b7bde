/*
 * Editor entity for a Python script file, with editor buttons to generate a stub script and to
 * check an existing one. Other entities that invoke Python link to it through invokers, and both
 * actions gather this entity plus every linked invoker. Generation merges their generated
 * signatures by function name, rejects names whose argument counts differ, and writes one stub def
 * per name. Checking loads the script and verifies that each invoker's required functions exist
 * and are callable.
 */
package fenlanix.entity.py;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;

import owg.util.editor2d.AsButton;
import owg.util.editor2d.Editor2D;
import owg.util.editor2d.InstanceList;
import owg.util.editor2d.entity.Placeable2D;
import owg.util.editor2d.entity.Startable2D;
import owg.util.editor2d.linking.Input;
import owg.util.editor2d.linking.Link;
import owg.util.editor2d.linking.LinkConstraints;
import owg.util.editor2d.linking.LinkSet;
import owg.util.editor2d.operations.OperationFailedException;
import owg.util.euclidian.V2D;

public class PythonScriptPlaceable extends SimplePythonScriptPlaceable implements Placeable2D, Startable2D, PythonInvoker {
  /**
   * LinkedPythonInvoker entities linked to this script; their signatures are added to this
   * entity's own when generating and checking.
   */
  @Input
  public final LinkSet<PythonScriptPlaceable, LinkedPythonInvoker> invokers = new LinkSet<>(this, LinkedPythonInvoker.class, LinkConstraints.noOwnerReferences);

  public PythonScriptPlaceable(InstanceList list, Editor2D editor, V2D pos) throws OperationFailedException {
    super(list, editor, pos);
  }

  @AsButton
  public void generateScript() {
    final File file = computeScriptFile();
    try {
      // Only IOException is reported here; a signature conflict is thrown as a RuntimeException
      // and leaves this method.
      generateScript(file, generateInvokerList());
    } catch (IOException e) {
      editor.editorUI().message("An error occurred while generating the script " + file + "! See console output.");
      e.printStackTrace();
    }
  }

  @AsButton
  public void checkScript() {
    final File file = computeScriptFile();

    try {
      // Any failure while loading or validating shows one message and returns before the success
      // message.
      final PythonScript script = computePythonScript(file, settings, this);
      validateScript(script, generateInvokerList());
    } catch (Exception e) {
      editor.editorUI().message("An error occurred while checking the script " + file.getName() + "! See console output.");
      e.printStackTrace();
      return;
    }

    editor.editorUI().message("Script " + file.getName() + " passed sanity check.");
  }

  /**
   * Empty, so this entity itself never makes a check fail; only the required signatures of linked
   * invokers can.
   */
  protected final static PythonMethodSignature[] REQUIRED_FUNCTIONS = new PythonMethodSignature[0];

  @Override
  public PythonMethodSignature[] getRequiredSignatures() {
    return REQUIRED_FUNCTIONS;
  }

  private final static PythonMethodSignature DEF_STEP = new PythonMethodSignature("step", "()", "(optional) called once per step");
  private final static PythonMethodSignature DEF_START = new PythonMethodSignature("start", "()", "(optional) called when this object receives the start() event");
  protected final static PythonMethodSignature[] OPTIONAL_FUNCTIONS = { DEF_STEP, DEF_START };

  @Override
  public PythonMethodSignature[] getGeneratedSignatures() {
    return OPTIONAL_FUNCTIONS;
  }

  private List<PythonInvoker> generateInvokerList() {
    final List<PythonInvoker> invokerList = new LinkedList<>();
    // This entity comes first, so its own generated signatures are registered before any
    // invoker's.
    invokerList.add(this);
    for (Link<? extends LinkedPythonInvoker, ? super PythonScriptPlaceable> link : invokers)
      invokerList.add(link.getOwner());
    return invokerList;
  }

  private static void generateScript(File file, Collection<PythonInvoker> invokers) throws IOException {
    if (file == null) {
      throw new RuntimeException("Script file is null!");
    }

    if (file.exists()) {
      // Any answer other than Yes, including closing the dialog, leaves the file untouched.
      int answer = JOptionPane.showConfirmDialog(null, file + " already exists. Overwrite it?", "File already exists", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
      if (answer != JOptionPane.YES_OPTION)
        return;
    }

    final StringBuffer error = new StringBuffer();
    final Map<String, LinkedList<PythonMethodSignature>> valid = new HashMap<>();

    for (PythonInvoker invoker : invokers) {
      for (PythonMethodSignature signature : invoker.getGeneratedSignatures())
        addInvokerMethod(valid, signature, error);
    }

    if (error.length() > 0) {
      throw new RuntimeException("Invoker function definition conflict in " + file + ": " + error.toString());
    }

    final StringBuffer sb = new StringBuffer();

    // HashMap order decides the order of the defs in the file, and only the first registered
    // signature of each name is written; for example, two invokers that both generate step() give
    // a single def.
    for (Map.Entry<String, LinkedList<PythonMethodSignature>> entry : valid.entrySet()) {
      if (sb.length() != 0)
        sb.append("\n\n");
      entry.getValue().getFirst().fill(sb);
    }

    file.getParentFile().mkdirs();
    // Files.write truncates an existing file, and the bytes use the platform default charset.
    Files.write(file.toPath(), sb.toString().getBytes());
  }

  /**
   * A signature with a new name starts its own list; otherwise it is compared with each accepted
   * signature and added only if every count matches. For example, step() followed by step(a)
   * compares counts 0 and 1, so "Incompatible functions: step(a) and step()" is recorded and
   * step(a) is dropped.
   */
  private static void addInvokerMethod(Map<String, LinkedList<PythonMethodSignature>> valid, PythonMethodSignature signature, StringBuffer error) {
    LinkedList<PythonMethodSignature> ll = valid.get(signature.function);
    if (ll != null) {
      boolean success = true;
      for (PythonMethodSignature existing : ll) {
        if (existing.isCompatible(signature)) {
          continue;
        }

        if (error.length() > 0)
          error.append('\n');
        error.append("Incompatible functions: ");
        error.append(signature);
        error.append(" and ");
        error.append(existing);
        success = false;
        break;
      }

      if (success)
        ll.add(signature);
      return;
    }

    ll = new LinkedList<>();
    ll.add(signature);
    valid.put(signature.function, ll);
  }

  private static void validateScript(PythonScript script, Collection<PythonInvoker> invokers) throws ScriptCheckFailedException {
    final StringBuffer error = new StringBuffer();
    // Names already found are cached so that each is looked up once; a missing name is not cached,
    // so one required by two invokers is reported twice.
    final Set<String> valid = new HashSet<>();

    for (PythonInvoker invoker : invokers) {
      checkFunctions(invoker.getRequiredSignatures(), valid, script, error);
    }

    if (error.length() > 0) {
      throw new ScriptCheckFailedException("Script file contains errors:\n" + error);
    }
  }

  /**
   * Checks only that each function exists and is callable; argument counts are not compared.
   */
  private static void checkFunctions(PythonMethodSignature[] signatures, Set<String> valid, PythonScript script, StringBuffer error) {
    for (PythonMethodSignature signature : signatures) {
      if (!valid.contains(signature.function)) {
        try {
          if (script.getFunction(signature.function) != null)
            valid.add(signature.function);
        } catch (Exception e) {
          if (error.length() > 0)
            error.append('\n');
          error.append("Function undefined: ");
          error.append(signature.function);
        }
      }
    }
  }

  private static class ScriptCheckFailedException extends Exception {
    private static final long serialVersionUID = -6226000119893255995L;

    ScriptCheckFailedException(String message) {
      super(message);
    }
  }
}
