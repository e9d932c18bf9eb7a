/*
 * Adds two extension properties over every AiPrj subtype; an exhaustive when means a new subtype
 * won't compile until both handle it.
 */
@file:JvmName("AiPrjKt")

package com.welnolix.perfectme.bean.ai.prj

val AiPrj.funcType: String
    get() = when (this) {
        is AiToonPrj -> {
            "ai_toon"
        }

        is AiProfilePrj -> {
            "ai_profile"
        }

        is AiBodyPrj -> {
            "ai_body"
        }

        is AiSelfiePrj -> {
            "ai_selfie"
        }

        is AiHairPrj -> {
            "ai_hair"
        }

        is AiClothesPrj -> {
            "ai_clothes"
        }
    }

/**
 * True while state is at or below a per-type cutoff: for AiHairPrj, INIT(0) through WAITING(5)
 * give true, while PROCESSING(6), COMPLETED(15) or CANCELED(30) give false. AiProfilePrj stops at
 * 4.
 */
val AiPrj.notProcess: Boolean
    get() = when (this) {
        is AiBodyPrj -> {
            val aiPrj = this
            aiPrj.state in 0..5
        }

        is AiProfilePrj -> {
            val aiPrj = this
            aiPrj.state in 0..4
        }

        is AiSelfiePrj -> {
            val aiPrj = this
            aiPrj.state in 0..5
        }

        is AiToonPrj -> {
            val aiPrj = this
            aiPrj.state in 0..5
        }

        is AiHairPrj -> {
            val aiPrj = this
            aiPrj.state in 0..5
        }

        is AiClothesPrj -> {
            val aiPrj = this
            aiPrj.state in 0..5
        }
    }
