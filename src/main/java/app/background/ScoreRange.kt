package app.background

/**
 * Ranges are closed, so values exactly at either bound count as inside and keep the swatch
 * selected.
 */
sealed class ScoreRange(val range: ClosedFloatingPointRange<Float>) {

    /** Accepted chromaticity error */
    object WideRange : ScoreRange(-35f..27f)

    /** Accepted color harmony loss */
    object TightRange : ScoreRange(0.0f..0.2f)

    /** Accepted lightness contrast ratio */
    object MidRange : ScoreRange(1.2f..2.5f)

    /** Accepted lightness contrast ratio for very dark photos */
    object LooseRange : ScoreRange(5f..12f)
}
