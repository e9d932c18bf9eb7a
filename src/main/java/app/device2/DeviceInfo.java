/*
 * Plain data record that DeviceRank.computeRank fills and hands to the ranking callback.
 */
package app.device2;

public class DeviceInfo {
    public int sdkVersion;

    public int rank;
    public float memory;
    public String model;
}
