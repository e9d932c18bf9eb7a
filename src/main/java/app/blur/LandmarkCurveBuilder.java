package app.blur;

/**
 * Fills the generated landmark slots of FaceMeshUtils.computeExtendedLandmarks by sampling the
 * curves through the landmark chains with FaceMeshUtils.sampleCurve. The given step and span
 * length are in tone units; subdivideTriangles starts at the first point of the chain.
 */
final class LandmarkCurveBuilder implements FaceMeshUtils.MeshBuilder {
    private final FaceMeshUtils.PointSource src;
    private final FaceMeshUtils.PointSink sink;

    /**
     * src must read the buffer that sink writes, since later calls sample through generated
     * points.
     */
    LandmarkCurveBuilder(FaceMeshUtils.PointSource src, FaceMeshUtils.PointSink sink) {
        this.src = src;
        this.sink = sink;
    }

    @Override
    public void subdivideTriangles(int fromIdx, int endIdx, int[] curVerts, int[] prevVerts,
                                   int[] farVerts, int step, int fromAngle) {
        // fromAngle becomes sampleCurve's span length and the start tone is 0, so sampling begins
        // at t = 0 of the first span.
        FaceMeshUtils.sampleCurve(src, sink, fromIdx, endIdx, curVerts, prevVerts, farVerts, step, fromAngle, 0);
    }

    @Override
    public void subdivideTrianglesSteps(int fromIdx, int endIdx, int[] curVerts, int[] prevVerts,
                                        int[] farVerts, int step, int fromAngle, int steps) {
        // steps is passed as the start tone, so the first sample lies at steps / fromAngle, 4/18
        // for the first call.
        FaceMeshUtils.sampleCurve(src, sink, fromIdx, endIdx, curVerts, prevVerts, farVerts, step, fromAngle, steps);
    }
}
