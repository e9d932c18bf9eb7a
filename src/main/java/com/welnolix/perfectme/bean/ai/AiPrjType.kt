/*
 * Int constants for AI project kinds; only SAMPLE is negative.
 */
package com.welnolix.perfectme.bean.ai

annotation class AiPrjType {
    companion object {
        //普通的任务
        const val NORMAL = 0

        //预先生成的样例
        const val SAMPLE = -1

        //采纳了样例后的任务
        const val AFTER_SAMPLE = 1
    }
}
