/*
 * Reads the prompt and negative prompt from a SubmitParam's params.
 */
package ai.request

import com.welnolix.perfectme.ai.submit.SubmitParam

fun SubmitParam.getNegativePrompt() = params["np"]

fun SubmitParam.getPrompt() = params["prompt"]
