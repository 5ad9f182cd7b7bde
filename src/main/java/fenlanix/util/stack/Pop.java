/*
 * Stack operation that removes the top element; on an empty stack Stack.pop throws
 * EmptyStackException.
 */
package fenlanix.util.stack;

import java.util.Stack;

public class Pop<T> implements StackOperation<T>
{
    public static <T> Pop<T> pop() { return new Pop<>(); }

    @Override
    public void apply(Stack<T> stack) { stack.pop(); }
}
