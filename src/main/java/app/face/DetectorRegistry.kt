/*
 * Maps ids 1 to 9 to one detector each. Each detector is built on its first lookup and recorded in
 * a shared list. Creation appends to that list and releaseAll drains it, so only detectors that
 * were actually created get released.
 */
package app.face

import app.util6.Assertions

/**
 * 特殊人脸特征检测器组合.
 *
 * 按 id 懒加载 9 种检测器，并可统一释放.
 */
class DetectorRegistry {

    /**
     * Each lazy block appends its new instance to detectors. The lambdas run only on first access,
     * after construction, so the list declared below already exists by then.
     */
    private val skinDetector: AcneDetector by lazy { AcneDetector().also(detectors::add) }
    private val landmarkDetector: IrisDetector by lazy { IrisDetector().also(detectors::add) }
    private val contourDetector: MoleDetector by lazy { MoleDetector().also(detectors::add) }
    private val noseDetector: SkinDetector by lazy { SkinDetector().also(detectors::add) }
    private val eyeDetector: NasDetector by lazy { NasDetector().also(detectors::add) }
    private val mouthDetector: VssDetector by lazy { VssDetector().also(detectors::add) }
    private val maskDetector: FaceMaskDetector by lazy { FaceMaskDetector().also(detectors::add) }
    private val scoreDetector: FaceScoreDetector by lazy { FaceScoreDetector().also(detectors::add) }
    private val glassDetector: GlassDetector by lazy { GlassDetector().also(detectors::add) }

    private val detectors = ArrayList<SpecialDetector>()

    fun getDetectorById(id: Int): SpecialDetector? {
        // Ids do not follow field order: 1 yields the IrisDetector and 2 the AcneDetector. Unknown
        // ids reach Assertions.assertTrue(false) and, if that call returns, give null.
        return when (id) {
            1 -> landmarkDetector
            2 -> skinDetector
            3 -> contourDetector
            4 -> noseDetector
            5 -> eyeDetector
            6 -> mouthDetector
            7 -> maskDetector
            8 -> scoreDetector
            9 -> glassDetector
            else -> { Assertions.assertTrue(false); null }
        }
    }

    /**
     * Lazy values stay cached after clear, so a later lookup returns the same instance and does
     * not add it to the list again.
     */
    fun releaseAll() {
        detectors.forEach { it.release() }
        detectors.clear()
    }
}
