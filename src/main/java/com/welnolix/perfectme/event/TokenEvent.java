package com.welnolix.perfectme.event;

/** EventBus event of the AI face change: the face crop is to be uploaded (the upload token is asked for). */
public class TokenEvent {
}
