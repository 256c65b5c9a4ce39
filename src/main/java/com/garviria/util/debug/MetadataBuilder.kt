package com.garviria.util.debug

class MetadataBuilder {
    private val sections: MutableMap<String, MetadataSection> = mutableMapOf();

    /**
     * Returns the section with the given name, creating it if missing.
     */
    private fun getOrCreateSection(sectionName: String): MetadataSection {
        // Storing the section back keeps one instance per name, so repeated calls add to the same
        // section.
        val section = sections[sectionName] ?: MetadataSection()
        sections[sectionName] = section
        return section
    }
    /**
     * Adds custom metadata.
     * Any metadata already present for a given key will be overwritten.
     *
     * @param key The key of the item.
     * @param newValue The item.
     */
    fun addCustom(key: String, newValue: Any?) {
        // Shares the "custom" section with putCustom, so the same key set through either one
        // overwrites the other.
        val section = getOrCreateSection("custom")
        section.getValues()[key] = newValue

    }
    /**
     * Returns the backing map itself, so changes made through it alter this builder.
     */
    fun getSections(): MutableMap<String, MetadataSection> {
        return sections
    }

    /**
     * Adds custom metadata with this string as the key.
     */
    fun String.putCustom(value: Any?) {
        getOrCreateSection("custom").getValues()[this] = value
    }

    /**
     * Fills the section named by this string, creating it if missing.
     */
    fun String.withSection(keyValueBuilder: MetadataSection.() -> Unit) {
        keyValueBuilder(getOrCreateSection(this))
    }

    /** Fills the section [sectionName], creating it if missing. */
    fun addSection(sectionName: String, keyValueBuilder: MetadataSection.() -> Unit) =
        sectionName.withSection(keyValueBuilder)

    companion object
}
