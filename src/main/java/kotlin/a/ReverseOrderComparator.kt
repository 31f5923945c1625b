/*
 * Calls b.compareTo(a) to order values descending; reversed returns NaturalOrderComparator, so
 * reversing twice gives back the natural-order singleton.
 */
package kotlin.a

import java.util.Comparator

/**
 Compares two [Comparable] objects in descending order.
 */
internal object ReverseOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return b.compareTo(a)
    }

    override fun reversed(): Comparator<Comparable<Any?>> {
        return NaturalOrderComparator
    }
}
