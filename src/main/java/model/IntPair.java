/*
 * Mutable holder for two public ints; the constructor takes first, then second.
 */
package model;

public class IntPair {
    public int second;
    public int first;

    public IntPair(int first, int second) {
        this.second = second;
        this.first = first;
    }
}
