/*
 * Jackson type token for ApiFlagBean, with the same target as ApiFlagBeanAltType.
 */
package app.fusion

import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ApiFlagBean

class ApiFlagBeanType : TypeReference<ApiFlagBean>()
