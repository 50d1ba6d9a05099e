/*
 * Keeps synced messages in one SQLite table keyed by the server id, with the date as epoch
 * milliseconds and unread stored as 1 or 0. Inserts skip ids already present, queries return rows
 * newest first, and markRead and hasUnread drive the unread flag that the message screens show.
 * getDatabase hands out one shared helper bound to the application context.
 */
package com.norrevex.genesisapp.messages.db

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class Message(val id: String, val title: String, val body: String, val date: Long, val unread: Boolean)

/**
 * The messages synced from the server, one table.
 */
class MessagesDatabase private constructor(private val appContext: Context) :
    SQLiteOpenHelper(appContext, "messages.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // The id is the primary key, which is what lets insertWithOnConflict skip duplicates.
        db.execSQL("CREATE TABLE messages (id TEXT PRIMARY KEY, title TEXT, body TEXT, date INTEGER, unread INTEGER)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** Stores the messages not stored yet, as unread, and returns how many were new. */
    fun insertNew(messages: List<Message>): Int = messages.count { m ->
        val values = ContentValues().apply {
            put("id", m.id)
            put("title", m.title)
            put("body", m.body)
            put("date", m.date)
            put("unread", 1)
        }
        // With CONFLICT_IGNORE an existing id returns -1 and keeps its stored row and read state;
        // three messages with one known id count 2. Each insert runs on its own.
        writableDatabase.insertWithOnConflict("messages", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1L
    }

    /** Newest first. */
    fun getMessages(): List<Message> = query(null, null)

    fun getMessage(id: String): Message? = query("id = ?", arrayOf(id)).firstOrNull()

    fun markRead(id: String) {
        // Only the flag changes; an unknown id updates no row.
        writableDatabase.update("messages", ContentValues().apply { put("unread", 0) }, "id = ?", arrayOf(id))
    }

    /**
     * Counts rows still flagged 1, which markRead turns to 0.
     */
    fun hasUnread(): Boolean = DatabaseUtils.queryNumEntries(readableDatabase, "messages", "unread = ?", arrayOf("1")) > 0

    fun clearAllTables() {
        writableDatabase.delete("messages", null, null)
    }

    private fun query(selection: String?, args: Array<String>?): List<Message> =
        readableDatabase.query("messages", null, selection, args, null, null, "date DESC").use { c ->
            generateSequence {
                // generateSequence stops at the first null, so rows are read until moveToNext
                // fails, and use closes the cursor afterwards.
                if (c.moveToNext()) Message(
                    c.getString(c.getColumnIndexOrThrow("id")),
                    c.getString(c.getColumnIndexOrThrow("title")),
                    c.getString(c.getColumnIndexOrThrow("body")),
                    c.getLong(c.getColumnIndexOrThrow("date")),
                    c.getInt(c.getColumnIndexOrThrow("unread")) == 1
                ) else null
            }.toList()
        }

    companion object {
        private var instance: MessagesDatabase? = null

        /** One open database per application. */
        fun getDatabase(context: Context): MessagesDatabase = synchronized(this) {
            // A caller passing a context from another application context gets a new helper that
            // replaces the stored one; synchronized keeps two threads from both creating one.
            instance?.takeIf { it.appContext === context.applicationContext }
                ?: MessagesDatabase(context.applicationContext).also { instance = it }
        }
    }
}
