package catalog

/**
 * The product catalog that AppServicesModule provides, a new one on every lookup. No code asks
 * Koin for it and no member of it is called, so it carries no members.
 */
class ProductCatalog
