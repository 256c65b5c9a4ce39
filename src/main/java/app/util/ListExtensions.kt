package app.util

/**
 * An index at or past the end appends instead of throwing. A negative index still reaches
 * add(index, ...), which throws.
 */
fun <T> MutableList<T>.addOrInsert(index: Int, element: T) {
    if (index < size) {
        add(index, element)
    } else {
        add(element)
    }
}

/**
 * Replaces the first matching element in the list with the given new element.
 * If no such element is found, appends the new element to the end of the list.
 *
 * @param newElement the element to replace or append
 * @param predicate the predicate to determine if the element is a match
 */
inline fun <T> MutableList<T>.replaceFirstMatch(newElement: T, predicate: (T, T) -> Boolean) {
    // The predicate receives (old, new). Only the first match is considered.
    val firstMatchingIndex = firstOrNull { oldElement ->
        predicate(oldElement, newElement)
    }?.let(::indexOf) ?: -1

    if (firstMatchingIndex != -1) {
        // Removing and then inserting at the same index keeps the list size and the position of
        // every other element.
        removeAt(firstMatchingIndex)
        add(firstMatchingIndex, newElement)
    } else {
        add(newElement)
    }
}

/**
 * Returns a list of the keys for all the entries in this map which has matching [inputValue].
 */
inline fun <K, V> Map<K, V>.keysWithValue(inputValue: V): List<K> =
    entries.filter { inputValue == it.value }.map { it.key }

/**
 * Returns the list of indices of a collection after it has been sorted.
 */
fun <E> List<E>.sortedIndices(): List<Int> where E : Comparable<E> {
    // Result is the original indices in ascending value order. For example, [30, 10, 20] gives [1,
    // 2, 0].
    val indices = Array(size) { it }
    indices.sortWith { indexA: Int, indexB: Int ->
        get(indexA).compareTo(get(indexB))
    }
    return indices.toList()
}

fun <E> List<E>.sortedIndicesList(): List<Int> where E : Comparable<E> {
    val taskImagePaths = this
    return taskImagePaths.sortedIndices().toMutableList()
}

/**
 * Inserts collection after last element that matches a predicate. If no matching element
 * is found, the collection will be inserted at the end of the collection.
 *
 * @param predicate used to find the last element that will be used as an anchor point for insertion
 * @param collection the collection to be inserted
 * @return the index the items were inserted to
 */
inline fun <T> MutableList<T>.insertAfterLast(collection: Collection<T>, predicate: (T) -> Boolean): Int {
    // Scanning from the end means the first hit is the last match. An empty list yields null.
    val insertIndex = indices.reversed().firstOrNull { predicate(get(it)) }
    val index = insertIndex ?: -1

    // Returns the index of the first inserted element. For example, with size 3 and a match at 1,
    // the items go in at 2 and 2 is returned.
    return if (index < 0) {
        val endIndex = size
        addAll(collection)
        endIndex
    } else {
        addAll(index + 1, collection)
        index + 1
    }
}

/**
 * A null or empty receiver returns null and leaves the list unchanged. With duplicates, remove
 * drops the first element equal to the pick.
 */
fun <T> MutableList<T>?.removeRandom(): T? {
    return if (!isNullOrEmpty()) {
        val elementToRemove = random()
        remove(elementToRemove)
        elementToRemove
    } else {
        null
    }
}

/**
 * Insert [value] into this array at position [index] and subsequently shift elements between [index] and the end of the array down.
 *
 */
inline fun <reified T> Array<T>.insertIntoArray(
    index: Int,
    value: T,
) {
    // The array's size is fixed, so the last element is dropped to make room. For example, [a, b,
    // c] with x inserted at 1 gives [a, x, b].
    if (size <= index) {
        throw ArrayIndexOutOfBoundsException()
    }
    // Skipped when index is the last slot, in which case only that slot is overwritten.
    if (size - 1 >= index + 1) {
        for (i in size - 1 downTo index + 1) {
            this[i] = this[i - 1]
        }
    }
    this[index] = value
}

/**
 * Empty input gives 0f.
 */
inline fun <T> Iterable<T>.sumOfFloats(function: (T) -> Float): Float {
    var sum = 0f
    for (element in this) {
        sum += function(element)
    }
    return sum
}

/**
 * Always a new list, so later changes to it leave the source collection untouched.
 */
inline fun <T> Collection<T>.toArrayList(): ArrayList<T> {
    val arrayList: ArrayList<T> = ArrayList<T>()
    arrayList.addAll(this)
    return arrayList
}
