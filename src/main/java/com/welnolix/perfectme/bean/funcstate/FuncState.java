/*
 * Source-retained string tags for a feature's state, read as constants by FuncStateSet and
 * FuncStateUtil for ordering, gating and badges.
 */
package com.welnolix.perfectme.bean.funcstate;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * FuncState Annotation
 */
@Retention(RetentionPolicy.SOURCE)
public @interface FuncState {
    String HOT = "hot";
    String NEW = "new";
    String LIMIT_FREE = "limit_free";
    String PRO = "pro";
    String FREE = "free";
}
