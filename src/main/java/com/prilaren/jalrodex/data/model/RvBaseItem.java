package com.prilaren.jalrodex.data.model;

/**
 * One row of the survey list: the head, a question or the foot.
 */
public class RvBaseItem {
}
