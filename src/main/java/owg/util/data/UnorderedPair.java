package owg.util.data;

import java.util.Objects;

/**
 * Two values whose order does not matter: (x, y) equals (y, x) and has the same hash code.
 */
public class UnorderedPair<T> {
	public final T a;
	public final T b;

	public UnorderedPair(T a, T b) {
		this.a = a;
		this.b = b;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof UnorderedPair))
			return false;
		UnorderedPair<?> p = (UnorderedPair<?>) o;
		return (Objects.equals(a, p.a) && Objects.equals(b, p.b)) || (Objects.equals(a, p.b) && Objects.equals(b, p.a));
	}

	@Override
	public int hashCode() {
		// A sum, so swapping a and b gives the same hash, as equals requires. The fields are
		// final, so the hash never changes.
		return Objects.hashCode(a) + Objects.hashCode(b);
	}

	@Override
	public String toString() {
		return "{" + a + ", " + b + "}";
	}
}
