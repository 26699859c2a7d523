package unnamed

/**
 * The shrunk library's name of Kotlin's [Unit]: [a] is what the Java lambdas given to Kotlin return.
 */
object EG0 {
    @JvmField
    val a: Unit = Unit
}
