package startpage

/**
 * Source of the start page's template categories; StartPageRepositoryImpl loads them from the
 * bundled assets.
 */
interface StartPageRepository
