package com.welnolix.perfectme.event;

/** EventBus event of the AI face change: the server gave no face. */
public class ChangeFaceErrorEvent {
}
