/*
 * Room database with the tomas_presion table as its only entity, at schema version 1, exposing its
 * DAO; exportSchema false writes no schema file.
 */
package com.elsaro.controlmedico.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import com.elsaro.controlmedico.data.local.dao.TomaPresionDao
import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity

@Database(
    entities = [TomaPresionEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tomaPresionDao(): TomaPresionDao
}
