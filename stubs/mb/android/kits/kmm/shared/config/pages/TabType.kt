// Stand-in for the maker's config kit (kmm shared config): the tabs of the Giving and Contact pages.
package mb.android.kits.kmm.shared.config.pages

sealed class TabType {

    sealed class GivingTab : TabType() {
        data class Give(val title: String, val formId: String) : GivingTab()
        data class History(val title: String) : GivingTab()
        data class Special(val title: String, val specialDonationCategoryId: String) : GivingTab()
    }

    sealed class ContactTab : TabType() {
        data class Contact(val title: String, val formId: String) : ContactTab()
        data class Prayer(val title: String, val formId: String) : ContactTab()
    }
}
