/*
 * Declares one query, getDescendants, which returns an untyped Set.
 */
package app.lifecycle;

import java.util.Set;

public interface RequestManagerTreeNode {
    Set getDescendants();
}
