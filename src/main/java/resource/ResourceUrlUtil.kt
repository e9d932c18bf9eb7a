package resource

import app.util2.ConfigHelper

/** Full urls of resource files on the config host. */
object ResourceUrlUtil {
    /** The url of a file given relative to the config host. */
    @JvmStatic
    fun getUseFileUrl(relUrl: String): String = ConfigHelper.resolveText(relUrl)
}
