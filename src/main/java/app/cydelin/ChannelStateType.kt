/*
 * Jackson type token for parsing a nullable ChannelStateBean.
 */
package app.cydelin

import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ChannelStateBean

class ChannelStateType : TypeReference<ChannelStateBean?>()
