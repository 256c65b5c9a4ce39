/*
 * Declares the name and description that each option type exposes.
 */
package option

interface Option {
    val name: String
    val description: String
}
