/*
 * Keeps a local table of blood pressure readings for the session user and reconciles it with a
 * remote API. Read methods return flows that follow whichever user id the session emits, and emit
 * nothing while it is null. Edits are written locally first with status "pending" (or a deletion
 * mark), then sincronizar pushes them and marks rows "synced" only when the server answers ok.
 * refrescarDesdeServidor rebuilds synced rows from the server list, and every network exception is
 * swallowed so the local cache stays usable offline.
 */
package com.elsaro.controlmedico.data.repository

import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.PresionRequest
import com.elsaro.controlmedico.data.local.dao.TomaPresionDao
import com.elsaro.controlmedico.data.local.entity.TomaPresionEntity
import com.elsaro.controlmedico.data.preferences.SessionManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest

@Singleton
class TomaPresionRepository @Inject constructor(
    private val dao     : TomaPresionDao,
    private val api     : ApiService,
    private val session : SessionManager
) {

    /**
     * flatMapLatest cancels the previous user's DAO flow when the session user changes, so rows of
     * an earlier user stop being emitted.
     */
    fun observar(): Flow<List<TomaPresionEntity>> =
        session.userIdFlow.flatMapLatest { uid ->
            if (uid == null) emptyFlow()
            else dao.observar(uid)
        }

    /**
     * Same user-switching pattern as observar, applied to the DAO's pending count.
     */
    fun pendientesCount(): Flow<Int> =
        session.userIdFlow.flatMapLatest { uid ->
            if (uid == null) emptyFlow()
            else dao.contarPendientes(uid)
        }

    /** Trae las tomas del servidor y las guarda localmente (sobrescribe sync="synced") */
    suspend fun refrescarDesdeServidor() {
        // With no session user the refresh does nothing.
        val uid = session.userIdFlow.first() ?: return
        try {
            // Requests at most 200 readings from the server.
            val r = api.listPresion(limit = 200)
            if (r.ok) {
                // Local rows are cleared only after an ok response, so a failed or thrown request
                // leaves the cache as it was.
                dao.borrarSynced(uid)
                r.data?.forEach { dto ->
                    if (dao.porServerId(dto.id, uid) == null) {
                        dao.insertar(TomaPresionEntity(
                            serverId         = dto.id,
                            usuarioId        = uid,
                            sistolica        = dto.sistolica,
                            diastolica       = dto.diastolica,
                            pulso            = dto.pulso,
                            fechaHora        = dto.fecha_hora,
                            brazo            = dto.brazo,
                            posicion         = dto.posicion,
                            contexto         = dto.contexto,
                            clasificacionAha = dto.clasificacion_aha,
                            notas            = dto.notas,
                            syncStatus       = "synced"
                        ))
                    }
                }
            }
        } catch (_: Exception) { /* offline: usar cache local */ }
    }

    /** Crea una toma local nueva o actualiza la existente */
    suspend fun guardar(
        localId:     Long?,
        serverId:    Long?,
        sistolica:   Int,
        diastolica:  Int,
        pulso:       Int?,
        fechaHora:   String,
        contexto:    String?,
        notas:       String?
    ): Long {
        // Returns -1 when there is no session user; callers must treat that as not saved.
        val uid = session.userIdFlow.first() ?: return -1L
        // Local classification, e.g. 135/85 gives "hta1"; a successful push replaces it with the
        // server's value.
        val clas = clasificarAha(sistolica, diastolica)

        val id: Long
        // A null or non-positive localId means a new reading, and the id returned by insertar
        // becomes the result.
        if (localId == null || localId <= 0) {
            id = dao.insertar(TomaPresionEntity(
                serverId      = null,
                usuarioId     = uid,
                sistolica     = sistolica,
                diastolica    = diastolica,
                pulso         = pulso,
                fechaHora     = fechaHora,
                contexto      = contexto,
                clasificacionAha = clas,
                notas         = notas,
                syncStatus    = "pending"
            ))
        } else {
            val previa = dao.porLocalId(localId)
            // serverId falls back to the stored row's, so editing keeps the next push pointing at
            // the same server record.
            val fila = (previa ?: TomaPresionEntity(localId = localId, usuarioId = uid, sistolica = sistolica, diastolica = diastolica, fechaHora = fechaHora, clasificacionAha = clas)).copy(
                serverId      = serverId ?: previa?.serverId,
                sistolica     = sistolica,
                diastolica    = diastolica,
                pulso         = pulso,
                fechaHora     = fechaHora,
                contexto      = contexto,
                clasificacionAha = clas,
                notas         = notas,
                syncStatus    = "pending"
            )
            dao.actualizar(fila)
            id = localId
        }

        // intentar sincronizar ya; si falla queda pending
        sincronizar()
        return id
    }

    suspend fun eliminar(localId: Long) {
        // Unknown local ids are ignored.
        val toma = dao.porLocalId(localId) ?: return
        // A row without a server id has nothing remote to delete.
        if (toma.serverId == null) {
            // nunca llegó al servidor: borrar local directamente
            dao.borrarFisico(localId)
        } else {
            // The marked row is removed for good only after the server confirms the delete in
            // sincronizar.
            dao.marcarEliminada(localId)
            sincronizar()
        }
    }

    /** Sincroniza cola pending y eliminaciones pendientes → servidor */
    suspend fun sincronizar() {
        val uid = session.userIdFlow.first() ?: return
        try {
            // 1) push pendientes
            val pendientes = dao.pendientes(uid)
            // A non-ok response leaves that row pending for the next call; an exception stops the
            // loop and skips the deletion step too.
            for (t in pendientes) {
                val r = api.savePresion(req = PresionRequest(
                    id         = t.serverId,
                    sistolica  = t.sistolica,
                    diastolica = t.diastolica,
                    pulso      = t.pulso,
                    fecha_hora = t.fechaHora,
                    contexto   = t.contexto,
                    notas      = t.notas
                ))
                if (r.ok && r.data != null) {
                    // Stores the server id and the server's classification on the local row.
                    dao.actualizar(t.copy(
                        serverId      = r.data.id,
                        syncStatus    = "synced",
                        clasificacionAha = r.data.clasificacion_aha
                    ))
                }
            }
            // 2) eliminaciones pendientes
            val eliminadas = dao.eliminadasPendientes(uid)
            for (t in eliminadas) {
                // Rows without a server id are skipped.
                val sid = t.serverId ?: continue
                val r = api.deletePresion(id = sid)
                if (r.ok) dao.borrarFisico(t.localId)
            }
        } catch (_: Exception) { /* offline */ }
    }

    /**
     * Checks run top-down and the first match wins: 150/70 is "hta2", 125/75 is "elevada", 125/82
     * is "hta1".
     */
    private fun clasificarAha(sis: Int, dia: Int): String = when {
        sis >= 180 || dia >= 120 -> "crisis"
        sis >= 140 || dia >= 90  -> "hta2"
        sis >= 130 || dia >= 80  -> "hta1"
        sis >= 120 && dia < 80   -> "elevada"
        else -> "normal"
    }
}
