package com.elsaro.controlmedico.di

import com.elsaro.controlmedico.data.api.ApiService
import com.elsaro.controlmedico.data.api.AuthInterceptor
import com.elsaro.controlmedico.data.preferences.SessionManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.kotlinx.serialization.asConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object NetworkModule {

    /** The backend's base URL; the system property "controlmedico.baseUrl" points it elsewhere. */
    const val BASE_URL_PROPERTY = "controlmedico.baseUrl"
    private const val BASE_URL_DEFAULT = "http://localhost/controlmedico/"

    @Provides
    @Singleton
    fun provideOkHttp(sessionManager: SessionManager): OkHttpClient =
        OkHttpClient.Builder().addInterceptor(AuthInterceptor(sessionManager)).build()

    @Provides
    @Singleton
    fun provideApiService(client: OkHttpClient): ApiService = Retrofit.Builder()
        .baseUrl(System.getProperty(BASE_URL_PROPERTY, BASE_URL_DEFAULT))
        .client(client)
        .addConverterFactory(Json { ignoreUnknownKeys = true }.asConverterFactory("application/json".toMediaType()))
        .build()
        .create(ApiService::class.java)
}
