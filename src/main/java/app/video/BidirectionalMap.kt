package app.video

/**
 * Each entry is stored under both of its items, so either side looks it up. A self-pair (item1 ==
 * item2) occupies one key.
 */
class BidirectionalMap<T1: Any, T2: Any> {
    data class Entry<T1, T2>(val item1: T1, val item2: T2)

    private val map: HashMap<Any, Entry<T1, T2>> = HashMap()

    fun getEntry(key: Any): Entry<T1, T2>? = map[key]

    /**
     * Values hold every entry twice, once per key; the set collapses them to one each.
     */
    fun getEntries(): Collection<Entry<T1, T2>> = map.values.toHashSet()

    fun getSecondItems(): Collection<T2> = getEntries().map { it.item2 }

    private var selfPairCount: Int = 0

    /**
     * Removing both items first drops any old pairing, so no stale key still points at a replaced
     * entry.
     */
    fun put(item1: T1, item2: T2) {
        // 1. remove item1, item2 may happen
        remove(item1)

        // 2. remove item2, item1 may not happen if item1 & item2 belongs to same Pair.
        remove(item2)

        // 3. check additional pair
        val entry = Entry(item1, item2)
        map[item1] = entry
        map[item2] = entry
        if (item1 == item2) selfPairCount++
    }

    /**
     * Removes the entry that contains the key, on both sides.
     *
     * @return null if the key has no entry, otherwise the removed entry.
     */
    fun remove(key: Any): BidirectionalMap.Entry<T1, T2>? {
        // A self-pair has a single key, so only its count needs adjusting.
        val value = map.remove(key) ?: return null
        if (value.item2 == value.item1) {
            selfPairCount--
            return value
        }

        // remove the other side
        val siblingKey = if (value.item1 == key) value.item2 else value.item1
        // Returns the same entry, now removed under its other key as well.
        return map.remove(siblingKey)
    }
}
