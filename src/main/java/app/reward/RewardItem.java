/*
 * Describes a reward as an integer amount plus a type string.
 */
package app.reward;

public interface RewardItem {
    int getAmount();
    String getType();
}
