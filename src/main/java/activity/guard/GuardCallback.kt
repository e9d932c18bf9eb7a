package activity.guard

/** Callback given to ActivityGuard.start; no caller calls members on it. */
interface GuardCallback
