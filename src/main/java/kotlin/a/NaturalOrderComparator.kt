/*
 * A singleton comparator that orders values ascending through compareTo; reversed returns the
 * ReverseOrderComparator singleton instead of wrapping this one.
 */
package kotlin.a

import java.util.Comparator

/**
 Compares two [Comparable] objects in ascending order.
 */
internal object NaturalOrderComparator : Comparator<Comparable<Any?>> {
    override fun compare(a: Comparable<Any?>, b: Comparable<Any?>): Int {
        return a.compareTo(b)
    }

    override fun reversed(): Comparator<Comparable<Any?>> {
        return ReverseOrderComparator
    }
}
