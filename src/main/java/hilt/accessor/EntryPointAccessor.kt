/*
 * Resolves the entry point of the given class from the Application found through the context's
 * application context.
 */
package hilt.accessor

import android.content.Context
import appcontext.ApplicationContexts
import entrypoint.EntryPointLookup

object EntryPointAccessor {

    @JvmStatic
    fun getEntryPoint(context: Context, entryPoint: Class<*>): Any {
        return EntryPointLookup.get(ApplicationContexts.getApplication(context.applicationContext), entryPoint)
    }


}
