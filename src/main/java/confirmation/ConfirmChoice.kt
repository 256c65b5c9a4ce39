/*
 * Lists the two outcomes a confirmation can end with: confirm or cancel.
 */
package confirmation

enum class ConfirmChoice {
    Confirm,
    Cancel,
}
