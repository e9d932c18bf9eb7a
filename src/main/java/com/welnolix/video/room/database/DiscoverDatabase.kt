package com.welnolix.video.room.database

import androidx.room.RoomDatabase
import app.dao.BodyRepository
import app.dao.FaceRepository

/**
 * Cache of face and body detection results per frame time (tables FaceEntity and BodyEntity);
 * DiscoverDatabase_Impl is its Room implementation.
 */
abstract class DiscoverDatabase : RoomDatabase() {
    /**
     * Room generates the implementations of these accessors, so they stay abstract.
     */
    abstract fun faceDao(): FaceRepository

    abstract fun bodyDao(): BodyRepository
}
