package viewmodel

/**
 * States of restoring the bundles a user already bought.
 */
enum class RestoreStatus {
    Restoring,
    NoInternet,
    NoPurchase,
    PurchaseAlreadyRestored,
    Error,
    Success
}
