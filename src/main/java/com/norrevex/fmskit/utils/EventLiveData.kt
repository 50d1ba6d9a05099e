package com.norrevex.fmskit.utils

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * LiveData for one-off events: a new observer replaces the owner's earlier one, and a value marked
 * handled is not given to observers added later.
 */
class EventLiveData<T> : MutableLiveData<T>() {
    private var handled = false

    fun markHandled() {
        handled = true
    }

    override fun setValue(value: T?) {
        handled = false
        super.setValue(value)
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        removeObservers(owner)
        super.observe(owner, Observer<T> { if (!handled) observer.onChanged(it) })
    }
}
