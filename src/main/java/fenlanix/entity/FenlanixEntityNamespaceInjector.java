/*
 * Puts this entity and two alarm factories into a Python namespace, so scripts can create alarms
 * owned by the entity. Each factory takes one Python callable and returns the Alarm it builds.
 */
package fenlanix.entity;

import fenlanix.entity.alarm.Restartable;
import fenlanix.entity.py.CallableWrapper;
import fenlanix.entity.py.PythonNamespace;

import org.python.core.Py;
import org.python.core.PyObject;

public final class FenlanixEntityNamespaceInjector {
    
    public static void inject(final FenlanixEntity fenlanixEntity, PythonNamespace namespace) {
        namespace.set("this", fenlanixEntity);
        
        namespace.set("alarm", new CallableWrapper() {
            @Override
            public Object __call__(Object... args) {
                // A wrong argument count only prints a warning; the first argument is still cast
                // to PyObject and any extra ones are ignored.
                if(args.length != 1) {
                    System.err.println("Warning: call to alarm made with " + args.length + " args. Expected 1 arg.");
                }
                
                PyObject func = (PyObject) args[0];
                
                return fenlanixEntity.alarm(restartable -> {
                    func.__call__(); 
                });                
            }
        });
        
        namespace.set("alarm_restartable", new CallableWrapper() {
            @Override
            public Object __call__(Object... args) {
                if(args.length != 1) {
                    System.err.println("Warning: call to alarm_restartable made with " + args.length + " args. Expected 1 arg.");
                }
                
                PyObject func = (PyObject) args[0];
                
                return fenlanixEntity.alarm(restartable -> {
                    // Unlike alarm, the callback receives the Restartable, converted with
                    // Py.java2py, as its one argument.
                    func.__call__(Py.java2py(restartable));
                });                
            }
        });
    }
    
    private FenlanixEntityNamespaceInjector() { }

}
