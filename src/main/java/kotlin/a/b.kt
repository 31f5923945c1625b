package kotlin.a

/**
 * Base of [c]; it adds nothing.
 */
internal open class b
