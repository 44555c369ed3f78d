/*
 * Holds three values fixed at construction and compares them by value, so equal triplets match in
 * hash sets and maps. The graph test uses it to describe an edge by its name, source and target.
 */
package com.hp.systinet.lang;

/**
 * Immutable triplet of three values. Two triplets with equal values are equal.
 */
public class Triplet<A, B, C> {
    private final A first;
    private final B second;
    private final C third;

    public Triplet(A first, B second, C third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    public C getThird() {
        return third;
    }

    @Override
    public boolean equals(Object obj) {
        // Uses getClass rather than instanceof, so an instance of a subclass never equals a plain
        // Triplet.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Triplet<?, ?, ?> other = (Triplet<?, ?, ?>) obj;
        return equal(first, other.first) && equal(second, other.second)
                && equal(third, other.third);
    }

    private static boolean equal(Object one, Object other) {
        return one == null ? other == null : one.equals(other);
    }

    @Override
    public int hashCode() {
        // Null components count as 0. For example, three nulls give 7 times 67 cubed, which is
        // 2105341.
        int hash = 7;
        hash = 67 * hash + (first != null ? first.hashCode() : 0);
        hash = 67 * hash + (second != null ? second.hashCode() : 0);
        hash = 67 * hash + (third != null ? third.hashCode() : 0);
        return hash;
    }
}
