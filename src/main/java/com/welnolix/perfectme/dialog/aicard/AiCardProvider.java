/*
 * Declares one method that returns a prompt string for implementers to supply.
 */
package com.welnolix.perfectme.dialog.aicard;

public interface AiCardProvider {
	String getPrompt();
}
