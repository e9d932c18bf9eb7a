/*
 * Two singleton tools: brush or eraser.
 */
package com.welnolix.perfectme.ai.clothes.vm

sealed class ClothesTool {
    object BrushTool : ClothesTool()
    object EraserTool : ClothesTool()
}
