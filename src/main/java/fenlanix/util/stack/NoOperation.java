/*
 * Stack operation that leaves the stack unchanged; noOp() returns a fresh instance on each call.
 */
package fenlanix.util.stack;

import java.util.Stack;

public class NoOperation<T> implements StackOperation<T>
{
    public static <T> NoOperation<T> noOp() { return new NoOperation<>(); }

    @Override
    public void apply(Stack<T> stack) { }
}
