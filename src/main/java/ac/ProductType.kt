/*
 * Pairs each product kind with its Play Billing product type string.
 */
package ac

enum class ProductType(val skuType: String){
    Purchase("inapp"),
    Subscription("subs")
}
