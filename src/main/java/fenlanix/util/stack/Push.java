/*
 * Stack operation that holds one value from construction and pushes that same value onto whatever
 * stack it is applied to, each time.
 */
package fenlanix.util.stack;

import java.util.Stack;

public class Push<T> implements StackOperation<T>
{
    public static <T> Push<T> push(T t) { return new Push<>(t); }

    public Push(T t)
    {
        this.t = t;
    }

    @Override
    public void apply(Stack<T> stack) { stack.push(t); }

    private final T t;
}
