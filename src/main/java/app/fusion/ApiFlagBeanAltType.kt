/*
 * Jackson type token that keeps ApiFlagBean as the deserialization target.
 */
package app.fusion

import com.fasterxml.jackson.core.type.TypeReference
import com.prilaren.serviceapi.bean.response.ApiFlagBean

class ApiFlagBeanAltType : TypeReference<ApiFlagBean>()
