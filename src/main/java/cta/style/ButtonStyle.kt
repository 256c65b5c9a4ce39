/*
 * Closed set of button styles that applyStyle turns into a CTAButtonConfig.
 */
package cta.style

sealed class ButtonStyle {
    data object Common : ButtonStyle()
    data object CommonDisabled : ButtonStyle()
}
