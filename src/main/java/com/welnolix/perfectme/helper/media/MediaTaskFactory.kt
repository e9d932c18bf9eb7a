package com.welnolix.perfectme.helper.media

/**
 * 创建 AI 自拍任务 (适配器)
 * 返回的 Builder 在被调用时，会去调用 new AiSelfieTask()
 */
fun createImageTask(path: String?): HelperBuilder {
    // The path is captured now. The task is built only when the builder runs.
    return HelperBuilder { activity -> AiSelfieTask(activity, path) }
}

/**
 * 创建 AI 卡通任务 (适配器)
 * 返回的 Builder 在被调用时，会去调用 new AiToonProcessor()
 */
fun createVideoTask(path: String): HelperBuilder {
    return HelperBuilder { activity -> AiToonProcessor(activity, path) }
}
