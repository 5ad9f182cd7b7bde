/*
 * A single mutation applied to a java.util.Stack, such as a push, pop, reset or no-op.
 */
package fenlanix.util.stack;

import java.util.Stack;

public interface StackOperation<T>
{
    void apply(Stack<T> stack);
}
