/*
 * Jackson type token for reading a JSON array as a List of XmasItemBean.
 */
package com.welnolix.perfectme.theme

import com.welnolix.perfectme.bean.theme.xmas.XmasItemBean

class XmasItemListTypeD : com.fasterxml.jackson.core.type.TypeReference<List<XmasItemBean>>()
