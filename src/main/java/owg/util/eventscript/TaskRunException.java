package owg.util.eventscript;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A {@link TaskRunException} instance is thrown if one or more EventTasks throw exceptions
 * while running. It contains one or more exceptions (the first of which
 * being the cause of the resulting {@link TaskRunException}). If at least two exceptions are being
 * held by the instance, they will be printed when calling TaskRunException.printStackTrace()
 *
 */
public class TaskRunException extends RuntimeException {


	private static final long serialVersionUID = 6155331674145820960L;


	/**
	 * A list of all exceptions that resulted in the TaskRunException being thrown.
	 *  */
	private final Exception[] exceptions;



	public TaskRunException(List<Exception> exceptions) {
		// exceptions must be non-empty; get(0) becomes the cause and throws on an empty list.
		super(
				exceptions.size() + " exception" + (exceptions.size() != 1 ? "s" : "") + " running " + EventTask.class.getSimpleName() + (exceptions.size() != 1 ? "s" : "") + ":",
				exceptions.get(0)
				);
		this.exceptions = exceptions.toArray(new Exception[exceptions.size()]);
	}


	/**
	 * A read-only view, so callers cannot change the held array.
	 */
	public List<Exception> getExceptions(){ return Collections.unmodifiableList(Arrays.asList(exceptions)); }


	@Override
	public void printStackTrace(PrintStream s) {
		super.printStackTrace(s);
		// With only one exception, the cause already shows it.
		if (this.exceptions.length > 1) {
			s.println("Followed by " + (this.exceptions.length == 2 ? "these" : "this") + " exception" + (this.exceptions.length == 2 ? "s" : "") + ":");
			// The first exception is printed again here, as it is already the cause.
			for (Exception e : exceptions) {
				e.printStackTrace(s);
			}
		}
	}


	@Override
	public void printStackTrace(PrintWriter s) {
		super.printStackTrace(s);
		if (this.exceptions.length > 1) {
			s.println("Followed by " + (this.exceptions.length == 2 ? "these" : "this") + " exception" + (this.exceptions.length == 2 ? "s" : "") + ":");
			for (Exception e : exceptions) {
				e.printStackTrace(s);
			}
		}
	}


}
