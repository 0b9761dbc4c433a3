/*
 * Declares a Retrofit interface in which every call goes to the single index.php endpoint, and the
 * r query parameter picks the server action. Each route parameter defaults to a controller/action
 * string, so callers usually pass only the body, id or limit. Every method is a suspend function
 * that returns ApiResponse wrapping a typed payload, such as a list or a save result. Login and
 * other calls carry no token here, because AuthInterceptor adds the X-Auth-Token header whenever a
 * token is stored.
 */
package com.elsaro.controlmedico.data.api

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query

/**
 * Retrofit client para index.php
 *
 * Convención de routing:  ?r=<controlador>/<acción>
 * Autenticación:          Header  X-Auth-Token: <token>
 *
 * Upload de foto          → multipart/form-data
 */
interface ApiService {

    // ── Auth ─────────────────────────────────────────────────────────────────
    @POST("index.php")
    suspend fun login(
        @Query("r") route: String = "auth/login",
        @Body req: LoginRequest
    ): ApiResponse<LoginResponse>

    /**
     * Logout posts no body; only the route query and any header that AuthInterceptor adds go with
     * the request.
     */
    @POST("index.php")
    suspend fun logout(
        @Query("r") route: String = "auth/logout"
    ): ApiResponse<DeleteResponse>

    // ── Perfil ────────────────────────────────────────────────────────────────
    @GET("index.php")
    suspend fun getPerfil(
        @Query("r") route: String = "perfil/get"
    ): ApiResponse<PerfilDto>

    /**
     * Passing a different route value sends the request to another server action at the same
     * endpoint, so callers should leave the default in place.
     */
    @POST("index.php")
    suspend fun savePerfil(
        @Query("r") route: String = "perfil/save",
        @Body req: PerfilRequest
    ): ApiResponse<SaveResponse>

    /**
     * The Multipart annotation makes Retrofit send multipart/form-data, and the caller must build
     * the MultipartBody.Part, including its form field name and file name, because none are set
     * here.
     */
    @Multipart
    @POST("index.php")
    suspend fun uploadFotoPerfil(
        @Query("r") route: String = "perfil/upload_foto",
        @Part foto: MultipartBody.Part
    ): ApiResponse<FotoUploadResponse>

    // ── Presión ───────────────────────────────────────────────────────────────
    @GET("index.php")
    suspend fun listPresion(
        @Query("r") route: String = "presion/list",
        @Query("limit") limit: Int = 100
    ): ApiResponse<List<PresionDto>>

    /**
     * The result is a PresionSaveResponse, unlike the shared SaveResponse that the other save
     * calls return.
     */
    @POST("index.php")
    suspend fun savePresion(
        @Query("r") route: String = "presion/save",
        @Body req: PresionRequest
    ): ApiResponse<PresionSaveResponse>

    /**
     * Deletes go out as a GET with the id in the query string, and the medicamento, alarma and
     * consulta deletes follow the same pattern; for example, deletePresion(id = 7) requests
     * index.php?r=presion/delete&id=7.
     */
    @GET("index.php")
    suspend fun deletePresion(
        @Query("r") route: String = "presion/delete",
        @Query("id") id: Long
    ): ApiResponse<DeleteResponse>

    // ── Dashboard ─────────────────────────────────────────────────────────────
    @GET("index.php")
    suspend fun dashboard(
        @Query("r") route: String = "dashboard"
    ): ApiResponse<DashboardResponse>

    // ── Medicamentos ─────────────────────────────────────────────────────────
    @GET("index.php")
    suspend fun listMedicamentos(
        @Query("r") route: String = "medicamento/list"
    ): ApiResponse<List<MedicamentoDto>>

    /**
     * The request body is serialized from MedicamentoRequest, and the reply uses the same
     * SaveResponse shape as perfil, alarma and consulta.
     */
    @POST("index.php")
    suspend fun saveMedicamento(
        @Query("r") route: String = "medicamento/save",
        @Body req: MedicamentoRequest
    ): ApiResponse<SaveResponse>

    @GET("index.php")
    suspend fun deleteMedicamento(
        @Query("r") route: String = "medicamento/delete",
        @Query("id") id: Long
    ): ApiResponse<DeleteResponse>

    // ── Alarmas ───────────────────────────────────────────────────────────────
    @GET("index.php")
    suspend fun listAlarmas(
        @Query("r") route: String = "alarma/list"
    ): ApiResponse<List<AlarmaDto>>

    @POST("index.php")
    suspend fun saveAlarma(
        @Query("r") route: String = "alarma/save",
        @Body req: AlarmaRequest
    ): ApiResponse<SaveResponse>

    @GET("index.php")
    suspend fun deleteAlarma(
        @Query("r") route: String = "alarma/delete",
        @Query("id") id: Long
    ): ApiResponse<DeleteResponse>

    // ── Consultas ─────────────────────────────────────────────────────────────
    @GET("index.php")
    suspend fun listConsultas(
        @Query("r") route: String = "consulta/list"
    ): ApiResponse<List<ConsultaDto>>

    /**
     * Consultas are saved with a POST body, while their deletion below is a GET.
     */
    @POST("index.php")
    suspend fun saveConsulta(
        @Query("r") route: String = "consulta/save",
        @Body req: ConsultaRequest
    ): ApiResponse<SaveResponse>

    @GET("index.php")
    suspend fun deleteConsulta(
        @Query("r") route: String = "consulta/delete",
        @Query("id") id: Long
    ): ApiResponse<DeleteResponse>

    // ── Toma de Medicamentos ──────────────────────────────────────────────────
    @POST("index.php")
    suspend fun marcarToma(
        @Query("r") route: String = "toma_med/marcar",
        @Body req: TomaMedRequest
    ): ApiResponse<SaveResponse>

    /**
     * The dias value defaults to 30 and is sent as dias=30 unless the caller gives another window;
     * the limit in listPresion defaults to 100 in the same way.
     */
    @GET("index.php")
    suspend fun adherencia(
        @Query("r") route: String = "toma_med/adherencia",
        @Query("dias") dias: Int = 30
    ): ApiResponse<AdherenciaDto>
}
