/*
 * Tree node contract with a settable parent link and an identifier.
 */
package app.tree;

public interface Node {
    void setParent(Node node);
    Node getParent();

    Object getId();

}
