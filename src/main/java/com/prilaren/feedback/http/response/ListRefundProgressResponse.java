package com.prilaren.feedback.http.response;

/**
 * Answer of the refund progress list; its contents are read by the refund progress screen, which
 * is not in the tree, so no fields are named here.
 */
public class ListRefundProgressResponse {
}
