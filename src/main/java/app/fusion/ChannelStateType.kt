/*
 * Carries the ChannelStateBean type for Jackson to deserialize responses into.
 */
package app.fusion

import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ChannelStateBean

class ChannelStateType : TypeReference<ChannelStateBean>()
