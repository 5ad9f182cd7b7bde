/*
 * Three public, mutable values, equal and hashed by value; any of them may be null.
 */
package owg.util.data;

import java.util.Objects;

/**
 * Three values. Equal to another triplet with equal values.
 */
public class Triplet<A, B, C> {
	public A a;
	public B b;
	public C c;

	public Triplet(A a, B b, C c) {
		this.a = a;
		this.b = b;
		this.c = c;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof Triplet))
			return false;
		Triplet<?, ?, ?> t = (Triplet<?, ?, ?>) o;
		return Objects.equals(a, t.a) && Objects.equals(b, t.b) && Objects.equals(c, t.c);
	}

	@Override
	public int hashCode() {
		// Objects.hash combines the three hash codes in order, so reordered values usually hash
		// differently.
		return Objects.hash(a, b, c);
	}

	@Override
	public String toString() {
		return "(" + a + ", " + b + ", " + c + ")";
	}
}
