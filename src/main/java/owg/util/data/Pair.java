/*
 * A pair of two public, mutable values that is equal and hashed by its values, so it can serve as
 * a map key.
 */
package owg.util.data;

import java.util.Objects;

/**
 * Two values. Equal to another pair with equal values.
 */
public class Pair<A, B> {
	public A a;
	public B b;

	public Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public static <A, B> Pair<A, B> pair(A a, B b) {
		return new Pair<>(a, b);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Pair))
			return false;
		Pair<?, ?> p = (Pair<?, ?>) o;
		return Objects.equals(a, p.a) && Objects.equals(b, p.b);
	}

	@Override
	public int hashCode() {
		// Null hashes as 0, and the order counts: values hashing to 2 and 3 give 2*31+3 = 65.
		return Objects.hashCode(a) * 31 + Objects.hashCode(b);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ")";
	}
}
