package experiment

/**
 * Implementations decide how the variant string maps to isVariantA and isVariantB.
 */
interface Experiment {
    /**
     * Test variant string.
     *
     * The special value "DEFAULT" means to use the value provided by the remote config.
     *
     */
    val variant: String

    /**
     * Indicate whether you are in the test variant B of this experiment
     */
    val isVariantB: Boolean

    /**
     * Indicate whether you are in the test variant A of this experiment
     */
    val isVariantA: Boolean
}
