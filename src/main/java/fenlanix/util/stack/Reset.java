/*
 * Stack operation that clears the stack and then pushes its stored value, so afterwards the stack
 * holds exactly that one element.
 */
package fenlanix.util.stack;

import java.util.Stack;

public class Reset<T> implements StackOperation<T>
{
    public static <T> Reset<T> reset(T t) { return new Reset<>(t); }

    public Reset(T t)
    {
        this.t = t;
    }

    @Override
    public void apply(Stack<T> stack)
    {
        stack.clear();
        stack.push(t);
    }

    private final T t;
}
