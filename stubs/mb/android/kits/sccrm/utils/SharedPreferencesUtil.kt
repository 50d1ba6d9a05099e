// Stand-in for the maker's SCCRM kit preference helper: objects the kit keeps for the app are
// stored under their class name in the kit's objects file.
package mb.android.kits.sccrm.utils

import android.content.Context

import mb.android.kits.sccrm.SccrmKit

class SharedPreferencesUtil {

    companion object {
        private const val OBJECTS_FILE = "sccrm_kit_objects"

        /** Removes the stored object of the given object's class. */
        fun clearFromSharedPreferences(value: Any) {
            SccrmKit.context.getSharedPreferences(OBJECTS_FILE, Context.MODE_PRIVATE).edit()
                .remove(value.javaClass.name)
                .commit()
        }
    }
}
