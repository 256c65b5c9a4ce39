package functions

/**
 * A function of three arguments that Kotlin lambdas convert to, called as loader(a, b, c).
 */
fun interface ThreeArgFunction<A, B, C, R> {
    operator fun invoke(first: A, second: B, third: C): R
}
