// Stand-in for the maker's config kit (kmm shared config): which item a module features.
package mb.android.kits.kmm.shared.config.model

enum class FeaturedType(val featured: Int, val displayName: String) {
    Featured(0, "featured"),
    Latest(1, "latest");

    companion object {
        // "" for a number no type has.
        fun getDisplayName(featured: Int): String =
            values().firstOrNull { it.featured == featured }?.displayName ?: ""
    }
}
