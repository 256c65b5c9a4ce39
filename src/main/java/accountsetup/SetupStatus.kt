package accountsetup

/**
 * Three states, so a failed lookup is never read as Incomplete.
 */
enum class SetupStatus {
    /**
     * The user has finished setting up.
     */
    Complete,

    /**
     * The user has yet to complete the set up.
     */
    Incomplete,

    /**
     * Usually when client could not access the API.
     */
    Unknown
}
