package kotlin.a

/**
 * Base of [Comparisons]; it adds nothing.
 */
internal open class ComparisonsBase
