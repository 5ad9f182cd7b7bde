/*
 * Receives name-value bindings that are made visible to a Python script.
 */
package fenlanix.entity.py;

public interface PythonNamespace {
  void set(String name, Object value);
}
