// Stand-in for the maker's SCCRM kit entry point: keeps the application context for the kit
// classes whose calls take none.
package mb.android.kits.sccrm

import android.content.Context

object SccrmKit {

    lateinit var context: Context
        private set

    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
