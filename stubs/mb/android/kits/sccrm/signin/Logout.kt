// Stand-in for the maker's SCCRM kit sign-out: forgets the kit's stored session.
package mb.android.kits.sccrm.signin

import android.content.Context

import mb.android.kits.sccrm.session.entities.Settings

class Logout {

    fun logout(context: Context) {
        context.getSharedPreferences(Settings.PREFS_FILE, Context.MODE_PRIVATE).edit().clear().commit()
    }
}
