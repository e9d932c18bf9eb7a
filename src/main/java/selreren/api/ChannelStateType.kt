/*
 * Type token that lets Jackson parse a reply as ChannelStateBean.
 */
package selreren.api

import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ChannelStateBean

class ChannelStateType : TypeReference<ChannelStateBean>()
