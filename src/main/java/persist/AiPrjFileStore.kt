package persist

import app.util7.JsonUtils.readJsonFile
import app.util7.JsonUtils.writeJsonFile
import com.fasterxml.jackson.core.type.TypeReference
import com.welnolix.perfectme.bean.ai.AiPrjList
import com.welnolix.perfectme.bean.ai.prj.AiPrj
import java.io.File

/**
 * Saves and loads the AI project list as one JSON file. nextId is stored as one past the largest
 * project id, so ids handed out after loading never repeat a saved one.
 */
object AiPrjFileStore {

    fun write(tasks: List<AiPrj>, file: File) {
        try {
            file.parentFile?.mkdirs()
            val nextId = (tasks.maxOfOrNull { it.id } ?: -1L) + 1
            file.writeJsonFile(AiPrjList(nextId, ArrayList(tasks)))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A missing or unreadable file gives an empty list with nextId 0.
     */
    fun read(file: File): AiPrjList {
        if (!file.exists()) {
            return AiPrjList(0L, null)
        }
        return try {
            file.readJsonFile(object : TypeReference<AiPrjList>() {})
        } catch (e: Exception) {
            e.printStackTrace()
            AiPrjList(0L, null)
        }
    }
}
