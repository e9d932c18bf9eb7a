package com.welnolix.perfectme.activity.gledit;

/**
 * Base of the GL screens edited with an erase brush (even, teeth, firm, hair, matte, highlight).
 */
public abstract class GLBasicsEraseActivity extends GLBasicsEditActivity {
}
