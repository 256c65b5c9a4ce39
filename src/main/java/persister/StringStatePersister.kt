package persister

/**
 * Keeps a state string (too large for an instance-state Bundle) under a key until it is read back.
 */
interface StringStatePersister {

    fun persist(key: String, value: String)
}
