package kotlin.a

import java.util.Comparator

/**
 Compares two other objects in reverse order using the specified [comparator].
 */
private class ReversedComparator<T>(val comparator: Comparator<T>) : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        // Swapping the arguments inverts the wrapped comparator.
        return comparator.compare(b, a)
    }

    override fun reversed(): Comparator<T> {
        // This returns the wrapped comparator itself, so a double reversal yields the same
        // instance.
        return comparator
    }
}
