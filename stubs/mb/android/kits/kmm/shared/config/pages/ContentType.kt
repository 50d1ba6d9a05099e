// Stand-in for the maker's config kit (kmm shared config): the content a page holds.
package mb.android.kits.kmm.shared.config.pages

import mb.android.kits.kmm.shared.config.model.FeaturedType

sealed class ContentType {

    /**
     * For sermons [id] is the media channel id; for events the id of the featured form, or null.
     */
    data class FeaturedMode(val id: String?, val featuredType: FeaturedType)

    data class LayoutType(val type: String)

    object Sermons : ContentType()

    data class Events(
        val layoutType: LayoutType,
        val showFeatured: Boolean,
        val featuredMode: FeaturedMode
    ) : ContentType()

    data class Giving(val givingTabs: List<TabType.GivingTab>) : ContentType()

    data class Contact(val contactTabs: List<TabType.ContactTab>) : ContentType() {
        val contactTabOrNull: TabType.ContactTab.Contact?
            get() = contactTabs.filterIsInstance<TabType.ContactTab.Contact>().firstOrNull()
        val prayerTabOrNull: TabType.ContactTab.Prayer?
            get() = contactTabs.filterIsInstance<TabType.ContactTab.Prayer>().firstOrNull()
    }

    data class DiscoverSermons(val featuredMode: FeaturedMode) : ContentType()

    data class DiscoverEvents(val formCategoryId: String) : ContentType()

    object Calendar : ContentType()

    object People : ContentType()
}
