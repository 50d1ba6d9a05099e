package com.norrevex.fmskit.list

import androidx.lifecycle.ViewModel
import com.norrevex.fmskit.utils.EventLiveData

/**
 * The items [BottomSheetSelectorFragment] lists and the one the user picks; a pick always closes
 * the sheet.
 */
class BottomSheetSelectorViewModel : ViewModel() {
    var items: List<BottomSheetSelectorItem<*>> = emptyList()
        private set
    var placeholder: String? = null
        private set
    val itemSelectedEvent = EventLiveData<BottomSheetSelectorItem<*>>()

    fun initialize(items: List<BottomSheetSelectorItem<*>>, placeholder: String?, keepOpenOnSelect: Boolean) {
        this.items = items
        this.placeholder = placeholder
    }

    fun select(item: BottomSheetSelectorItem<*>) {
        itemSelectedEvent.value = item
    }

    fun onDismiss() = itemSelectedEvent.markHandled()
}
