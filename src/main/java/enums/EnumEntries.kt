/*
 * A List type whose elements are limited to one enum type E.
 */
package enums

interface EnumEntries<E : Enum<E>> : List<E>
