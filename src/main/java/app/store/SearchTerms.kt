package app.store

class SearchTerms(initialTerms: List<String>) {

    /**
     * This is a copy, so later changes to the caller's initialTerms do not reach it.
     */
    private val terms = initialTerms.toMutableList()

    val readOnlyTerms = terms

    /**
     * Add a search term
     *
     * If the input term already exists, it is moved to the last
     * If the input term is blank, it is ignored
     */
    fun addTerm(_term: String) {
        if (_term.isBlank()) return
        _term.trim().apply {
            // The trimmed value is compared, so " cat " moves an existing "cat" to the end.
            if (terms.contains(this)) terms.remove(this)
            terms.add(this)
            // At most four terms are kept and the oldest goes first. For example, adding e to
            // a,b,c,d gives b,c,d,e.
            if (terms.size > 4) terms.removeAt(0)
        }
    }

    fun removeTerm(term: String) {
        if (terms.contains(term)) {
            terms.remove(term)
        }
    }

    companion object
}
