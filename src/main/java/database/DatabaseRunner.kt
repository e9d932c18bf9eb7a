package database

import androidx.room.Room
import app.util7.AppContext
import com.welnolix.video.room.database.DiscoverDatabase
import java.util.concurrent.Executors

/**
 * Runs database work one task at a time on its own thread, against the discover cache database.
 */
object DatabaseRunner {
    private val executor = Executors.newSingleThreadExecutor()

    private val database: DiscoverDatabase by lazy {
        // Built lazily on the executor's thread at the first task, so it is never opened on the
        // main thread.
        Room.databaseBuilder(AppContext.context, DiscoverDatabase::class.java, "discover_cache.db").build()
    }

    @JvmStatic
    fun execute(task: (DiscoverDatabase) -> Unit) {
        // Tasks run in the order given, one at a time.
        executor.execute { task(database) }
    }
}
