/*
 * Runs a TensorFlow Lite pose model on one image and returns keypoint positions. The constructor
 * builds the interpreter from the model bytes, using the GPU delegate or NNAPI as asked, and falls
 * back to CPU if a GPU setup throws. detect wraps the caller's bytes as a UINT8 tensor of the
 * model's input shape, runs it, and turns the output triples into pixel x,y pairs plus optional
 * scores.
 */
package app.pose;

import android.content.Context;

import com.welnolix.video.discover.assist.body.ComputeBackend;

import drametro.SegmentDownloader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import org.tensorflow.lite.DataType;
import org.tensorflow.lite.InterpreterApi;
import org.tensorflow.lite.gpu.GpuDelegate;
import org.tensorflow.lite.support.tensorbuffer.TensorBuffer;

public class PoseDetector implements AutoCloseable {

    public static int INPUT_SIZE = 256;
    private InterpreterApi interpreter;
    private String modelPath;
    private ComputeBackend device;
    private int numThreads = 4;
    private int inputWidth;
    private int inputHeight;
    private int[] inputShape;
    private int[] outputShape;
    private Context context;

    public PoseDetector(Context context, String modelPath, ComputeBackend device) {
        this.context = context;
        this.modelPath = modelPath;
        this.device = device;
        initInterpreter();
    }

    /**
     * The output buffer is rewound so the interpreter writes from its start.
     */
    private float[] runModel(TensorBuffer tensor, TensorBuffer heatmapTensor, int frameWidth, int frameHeight, List<Float> scores) {
        interpreter.run(tensor.getBuffer(), heatmapTensor.getBuffer().rewind());
        return decodeKeypoints(heatmapTensor.getFloatArray(), frameWidth, frameHeight, scores);
    }

    private InterpreterApi initInterpreter() {
        // Returns an existing interpreter without rebuilding it.
        if (interpreter != null) return interpreter;
        try {
            InterpreterApi.Options options = new InterpreterApi.Options();
            options.setNumThreads(numThreads);
            if (device.equals(ComputeBackend.GPU)) {
                options.addDelegate(new GpuDelegate());
            } else if (device.equals(ComputeBackend.NNAPI))
                options.setUseNNAPI(true);
            interpreter = InterpreterApi.create(loadModelBuffer(modelPath, context), options);
            inputShape = interpreter.getInputTensor(0).shape();
            // Input shape is read as [batch, height, width, channels].
            inputHeight = inputShape[1];
            inputWidth = inputShape[2];
            outputShape = interpreter.getOutputTensor(0).shape();
        } catch (Throwable e) {
            e.printStackTrace();
            // Retries once on CPU; the recursion ends because device is no longer GPU. Other
            // failures leave interpreter null.
            if (device.equals(ComputeBackend.GPU)) {
                device = ComputeBackend.CPU;
                return initInterpreter();
            }
        }
        return interpreter;
    }

    private ByteBuffer loadModelBuffer(String modelPath, Context context) {
        byte[] modelData = SegmentDownloader.loadSegmentBytes(modelPath);
        // A direct buffer in native byte order is what the interpreter is given as the model.
        ByteBuffer bb = ByteBuffer.allocateDirect(modelData.length);
        bb.clear();
        bb.order(ByteOrder.nativeOrder());
        bb.put(modelData, 0, modelData.length);
        bb.rewind();
        return bb;
    }


    /**
     * Output is (y, x, score) triples in 0..1, scaled to pixels. Example: (0.25, 0.5, 0.9) with
     * width 200, height 100 gives x=100, y=25, score 0.9. res[0] is set to 1 and the pairs follow
     * from index 1, so 35 slots hold 17 points.
     */
    private float[] decodeKeypoints(float[] coords, int frameWidth, int frameHeight, List<Float> scores) {
        // The caller's list is emptied, then receives one score per keypoint in output order.
        if (scores != null) scores.clear();
        var res = new float[35];
        int num = outputShape[2];
        res[0] = 1;
        int index = 1;
        for (int i = 0; i < num; i++) {
            var score = coords[i * 3 + 2];
            var x = coords[i * 3 + 1] * frameWidth;
            var y = coords[i * 3] * frameHeight;
            res[index++] = x;
            res[index++] = y;
            if (scores != null) {
                scores.add(score);
            }
        }
        return res;
    }

    private TensorBuffer createInputTensor(ByteBuffer buffer, int width, int height) {
        // Rewinding makes loadBuffer copy from the first byte; the buffer must hold exactly as
        // many bytes as the input shape's element count.
        buffer.rewind();
        TensorBuffer inputTensor = TensorBuffer.createFixedSize(inputShape, DataType.UINT8);
        inputTensor.loadBuffer(buffer);
        return inputTensor;
    }

    /**
     * No resizing happens here; buffer must already be RGB bytes at the model's input size.
     */
    public float[] detect(ByteBuffer buffer, int h, int w, List<Float> scores) {
        TensorBuffer inputTensor = createInputTensor(buffer, h, w);
        TensorBuffer heatmaps = TensorBuffer.createFixedSize(outputShape, DataType.FLOAT32);
        return runModel(inputTensor, heatmaps, h, w, scores);
    }

    @Override
    public void close() {
        if (interpreter != null) {
            interpreter.close();
            // Nulling makes a second close a no-op.
            interpreter = null;
        }
    }

    public ComputeBackend getDevice() {
        return device;
    }
}
