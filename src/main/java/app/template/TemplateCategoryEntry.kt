/*
 * Names the three entry kinds stored with a category in TemplateCategorySelection.
 */
package app.template

enum class TemplateCategoryEntry {
    CATEGORY_LIST,
    SEE_ALL,
    SEARCH
}
