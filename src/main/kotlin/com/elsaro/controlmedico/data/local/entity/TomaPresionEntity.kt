package com.elsaro.controlmedico.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

// ── Entidades Room ────────────────────────────────────────

@Entity(tableName = "tomas_presion")
data class TomaPresionEntity(
    @PrimaryKey(autoGenerate = true)
    val localId: Long = 0,
    val serverId: Long? = null,
    @ColumnInfo(name = "usuario_id")
    val usuarioId: Long,
    val sistolica: Int,
    val diastolica: Int,
    val pulso: Int? = null,
    @ColumnInfo(name = "fecha_hora")
    val fechaHora: String,
    val brazo: String? = null,
    val posicion: String? = null,
    val contexto: String? = null,
    val clasificacionAha: String,
    val notas: String? = null,
    val syncStatus: String = "pending"  // "synced" | "pending" | "deleted"
)
