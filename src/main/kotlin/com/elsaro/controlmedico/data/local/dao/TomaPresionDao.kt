/*
 * Room queries over tomas_presion that drive a sync lifecycle through the syncStatus text column,
 * with most queries scoped to one usuario_id. Rows marked 'deleted' are soft deletes that stay
 * readable through eliminadasPendientes, while borrarFisico and borrarSynced remove rows outright.
 * Flow-returning queries re-emit whenever Room sees the table change.
 */
package com.elsaro.controlmedico.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface TomaPresionDao {

    /**
     * Soft-deleted rows are hidden; ordering compares fecha_hora as text, newest first.
     */
    @Query("SELECT * FROM tomas_presion WHERE usuario_id = :uid AND syncStatus != 'deleted' ORDER BY fecha_hora DESC")
    fun observar(uid: Long): Flow<List<TomaPresionEntity>>

    @Query("SELECT * FROM tomas_presion WHERE syncStatus = 'pending' AND usuario_id = :uid")
    suspend fun pendientes(uid: Long): List<TomaPresionEntity>

    @Query("SELECT * FROM tomas_presion WHERE localId = :id")
    suspend fun porLocalId(id: Long): TomaPresionEntity?

    @Query("SELECT * FROM tomas_presion WHERE serverId = :serverId AND usuario_id = :uid LIMIT 1")
    suspend fun porServerId(serverId: Long, uid: Long): TomaPresionEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertar(toma: TomaPresionEntity): Long

    @Update
    suspend fun actualizar(toma: TomaPresionEntity)

    /**
     * The row leaves observar and the pending queries but keeps its data.
     */
    @Query("UPDATE tomas_presion SET syncStatus = 'deleted' WHERE localId = :id")
    suspend fun marcarEliminada(id: Long)

    @Query("DELETE FROM tomas_presion WHERE localId = :id")
    suspend fun borrarFisico(id: Long)

    /**
     * Pending and deleted rows of the user survive this bulk delete.
     */
    @Query("DELETE FROM tomas_presion WHERE usuario_id = :uid AND syncStatus = 'synced'")
    suspend fun borrarSynced(uid: Long)

    @Query("SELECT COUNT(*) FROM tomas_presion WHERE syncStatus = 'pending' AND usuario_id = :uid")
    fun contarPendientes(uid: Long): Flow<Int>

    @Query("SELECT * FROM tomas_presion WHERE syncStatus = 'deleted' AND usuario_id = :uid")
    suspend fun eliminadasPendientes(uid: Long): List<TomaPresionEntity>
}
