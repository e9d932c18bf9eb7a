// Stand-in for the native CPU pose backend's configuration (the real library is not served):
// the input size and stride BodyDetectEngine lays its CPU input out with.
package cpupose;

public class CpuPoseConfig {
    public static final int INPUT_SIZE = 256;
    public static final int STRIDE = 16;
}
