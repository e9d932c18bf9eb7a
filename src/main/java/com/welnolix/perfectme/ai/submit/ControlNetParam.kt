/*
 * Pairs parameter maps with a version (default 1); Jackson skips null fields.
 */
package com.welnolix.perfectme.ai.submit

import com.fasterxml.jackson.annotation.JsonInclude

@JsonInclude(JsonInclude.Include.NON_NULL)
data class ControlNetParam(
    val params: List<Map<String, Any>>,
    val version: Int = 1,
)
