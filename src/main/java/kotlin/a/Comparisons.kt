package kotlin.a

import java.util.Comparator

/**
 * Static minOf and maxOf overloads. On a tie, each returns the earliest argument.
 */
private open class Comparisons : ComparisonsBase() {
    companion object {
        /**
          Returns the greater of two values.
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T : Comparable<T>> maxOf(a: T, b: T): T {
            // Using >= rather than > makes a tie return a.
            return if (a >= b) a else b
        }

        /**
          Returns the greater of three values.
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T : Comparable<T>> maxOf(a: T, b: T, c: T): T {
            // b and c are compared first, then a. Ties still go to the earliest argument: for 1,
            // 3, 3 the inner call keeps b, and a loses to it.
            return maxOf(a, maxOf(b, c))
        }

        /**
          Returns the greater of three values provided by the [comparator]. <p>
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T> maxOf(a: T, b: T, c: T, comparator: Comparator<T>): T {
            return maxOf(a, maxOf(b, c, comparator), comparator)
        }

        /**
          Returns the greater of two values provided by the [comparator]. <p>
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T> maxOf(a: T, b: T, comparator: Comparator<T>): T {
            // A comparator result of 0 keeps a.
            return if (comparator.compare(a, b) >= 0) a else b
        }

        /**
          Returns the smaller of two values.
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T : Comparable<T>> minOf(a: T, b: T): T {
            // Using <= rather than < makes a tie return a.
            return if (a <= b) a else b
        }

        /**
          Returns the smaller of three values.
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T : Comparable<T>> minOf(a: T, b: T, c: T): T {
            return minOf(a, minOf(b, c))
        }

        /**
          Returns the smaller of three values provided by the [comparator]. <p>
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T> minOf(a: T, b: T, c: T, comparator: Comparator<T>): T {
            // The inner call settles b against c first; the outer call then keeps a on a tie.
            return minOf(a, minOf(b, c, comparator), comparator)
        }

        /**
          Returns the smaller of two values provided by the [comparator]. <p>
          If values are equal, returns the first one.
         */
        @JvmStatic
        fun <T> minOf(a: T, b: T, comparator: Comparator<T>): T {
            return if (comparator.compare(a, b) <= 0) a else b
        }
    }
}
