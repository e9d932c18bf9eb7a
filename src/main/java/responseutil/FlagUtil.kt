@file:JvmName("FlagUtil")

package responseutil

import app.channel.VersionHolder
import com.prilaren.serviceapi.bean.response.ApiFlagBean
import version.AppVersion

/** The Google Play build reads the gp flag, any other store build the cn flag. */
fun curOpen(bean: ApiFlagBean): Boolean =
    if (VersionHolder.getInstance().version == AppVersion.VERSION_GP) bean.isGpOpen() else bean.isCnOpen()
