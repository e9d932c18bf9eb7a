/*
 * Immutable pair of strings; copy returns a new NamePair holding the same two string references.
 */
package app.edit;

/**
 * 名称对
 */
public class NamePair {
    private final String first;
    private final String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public NamePair copy() {
        return new NamePair(first, second);
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
