/*
 * Copies a file while inverting each byte, and forwards text conversion to StringUtils.
 */
package app.storage

import app.util6.FileUtils
import app.util.StringUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object FileCopier {
    /**
     * Lets Java callers reach the object as a static field.
     */
    @JvmField
    val instance: FileCopier = this

    @JvmStatic
    fun convertText(text: String, aiPrompt: String): String = StringUtils.convert(text, aiPrompt)

    // Writes srcPath to outPath with every byte inverted.
    fun copyFile(srcPath: String, outPath: String): Boolean {
        var inputStream: FileInputStream? = null
        var output: FileOutputStream? = null
        return try {
            inputStream = FileInputStream(srcPath)
            // Missing parent folders of outPath are created before the output stream opens it.
            FileUtils.createParentDirs(File(outPath))
            output = FileOutputStream(outPath)
            val buffer = ByteArray(1024)
            var size: Int
            while (inputStream.read(buffer).also { size = it } != -1) {
                for (i in 0 until size) {
                    // XOR with -1 flips all eight bits, so 0x0F becomes 0xF0, and running copyFile
                    // again on the result restores the original bytes.
                    buffer[i] = (buffer[i].toInt() xor 0xFFFFFFFF.toInt()).toByte()
                }
                // Only size bytes are written, because the last read may fill the buffer only
                // partly.
                output.write(buffer, 0, size)
            }
            inputStream.close()
            output.close()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including a missing source, returns false after closing whichever
            // streams were opened.
            try {
                inputStream?.close()
                output?.close()
            } catch (e2: IOException) {
                e2.printStackTrace()
            }
            false
        }
    }
}
