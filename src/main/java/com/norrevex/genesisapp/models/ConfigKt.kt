/*
 * Persists the raw project config and the current menu page id in two private SharedPreferences
 * files and provides helpers over them. store writes the raw string and then reloads Config, so
 * the cache matches what was saved. Reads return an empty string when a key is missing.
 */
@file:JvmName("ConfigKt")

package com.norrevex.genesisapp.models

import android.content.Context

import androidx.core.content.edit

import com.norrevex.genesisapp.GenesisAppApplication
import com.norrevex.genesisapp.helpers.NetworkUtils

import java.util.Locale

import mb.android.kits.kmm.shared.config.ProjectConfig
import mb.android.kits.kmm.shared.config.hasContentTypeByPageId
import mb.android.kits.kmm.shared.config.pages.ContentType

private const val PREF_PROJECT_CONFIG = "com.norrevex.ministryone.projectconfig"
private const val KEY_RAW_CONFIG = "RAW_CONFIG"
private const val PREF_MENU_STATE = "com.norrevex.ministryone.menustate"
private const val KEY_CURRENT_MENU_ITEM = "KEY_CURRENT_MENU_ITEM"
private const val KEY_CURRENT_MODULE = "KEY_CURRENT_MODULE"

internal fun getSharedPrefsConfigString(): String =
    GenesisAppApplication.getInstance().getSharedPreferences(PREF_PROJECT_CONFIG, Context.MODE_PRIVATE)
        .getString(KEY_RAW_CONFIG, "") ?: ""

/**
 * A cleared config is stored as an empty string, so it counts as not saved.
 */
fun hasSavedProjectConfig(): Boolean = getSharedPrefsConfigString().isNotEmpty()

/**
 * Stores pageId for getCurrentMenuId and Config.currentMenuItem to read back.
 */
fun setCurrentMenuIdAsync(pageId: String) {
    GenesisAppApplication.getInstance()
        .getSharedPreferences(PREF_MENU_STATE, Context.MODE_PRIVATE)
        ?.edit()?.putString(KEY_CURRENT_MENU_ITEM, pageId)?.commit()

}
fun setCurrentMenuId(pageId: String) {
    GenesisAppApplication.getInstance()
        .getSharedPreferences(PREF_MENU_STATE, Context.MODE_PRIVATE)
        ?.edit()?.putString(KEY_CURRENT_MENU_ITEM, pageId)?.commit()
}

fun getCurrentMenuId(): String =
    GenesisAppApplication.getInstance().getSharedPreferences(PREF_MENU_STATE, Context.MODE_PRIVATE)
        .getString(KEY_CURRENT_MENU_ITEM, "") ?: ""


/**
 * Convenience extension function for ProjectConfig to store it in SharedPreferences
 */
fun ProjectConfig.store() {
    // edit(commit = true) writes synchronously before also runs, so loadProjectConfig reads the
    // new string.
    GenesisAppApplication.getInstance()
        .getSharedPreferences(PREF_PROJECT_CONFIG, Context.MODE_PRIVATE)
        ?.edit(commit = true) { putString(KEY_RAW_CONFIG, raw) }
        ?.also { Config.loadProjectConfig() }
}

fun clearSharedPrefsProjectConfig() {
    // Writes an empty string rather than removing the key. The copy cached in Config is left
    // unchanged.
    GenesisAppApplication.getInstance().getSharedPreferences(PREF_PROJECT_CONFIG, Context.MODE_PRIVATE)
        ?.edit(commit = true) { putString(KEY_RAW_CONFIG, "") }
}

fun ProjectConfig.menuItemWithoutTabLayout(): Boolean {
    val currentMenuId = getCurrentMenuId()
    // With no stored page id the result is false. Otherwise it is true only when that page's
    // content type is one of the four listed.
    if (currentMenuId.isEmpty()) return false

    return hasContentTypeByPageId(
        listOf(
            ContentType.Sermons::class,
            ContentType.DiscoverEvents::class,
            ContentType.DiscoverSermons::class,
            ContentType.Calendar::class
        ),
        currentMenuId
    )
}

/**
 * Produces "mb2 <application id>:<fmsUserId>"; for example, ids A and U give "mb2 A:U". Reading
 * Config.projectConfig here can trigger the load or reset path.
 */
fun getAuthTokenForFMS(): String =
    String.format(
        Locale.US, "mb2 %s:%s",
        NetworkUtils.getFMSApplicationId(),
        Config.projectConfig.settings.app.fmsUserId
    )
