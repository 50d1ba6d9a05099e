package com.norrevex.fmskit.list

import androidx.lifecycle.ViewModel
import com.norrevex.fmskit.utils.EventLiveData

/**
 * The items [BottomSheetSelectorFragment] lists and the one the user picks.
 */
class BottomSheetSelectorViewModel : ViewModel() {
    var items: List<BottomSheetSelectorItem<*>> = emptyList()
        private set
    var placeholder: String? = null
        private set
    var keepOpenOnSelect = false
        private set
    val itemSelectedEvent = EventLiveData<BottomSheetSelectorItem<*>>()

    fun initialize(items: List<BottomSheetSelectorItem<*>>, placeholder: String?, keepOpenOnSelect: Boolean) {
        this.items = items
        this.placeholder = placeholder
        this.keepOpenOnSelect = keepOpenOnSelect
    }

    fun select(item: BottomSheetSelectorItem<*>) {
        items.forEach { it.isSelected = it === item }
        itemSelectedEvent.value = item
    }

    fun onDismiss() = itemSelectedEvent.markHandled()
}
