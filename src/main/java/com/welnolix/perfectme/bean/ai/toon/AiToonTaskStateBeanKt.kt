package com.welnolix.perfectme.bean.ai.toon

/**
 * Stage codes shared by the state bean; NONE_STATE covers both a missing and a finished task.
 */
const val WAITING_STATE = 0 //等待中
const val NONE_STATE = -1 // 任务没找到/任务已处理完毕
const val IN_PROCESS_STATE = 1// 任务处理中
