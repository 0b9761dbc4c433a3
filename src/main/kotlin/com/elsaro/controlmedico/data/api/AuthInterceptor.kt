/*
 * Adds the stored session token as an X-Auth-Token header to each outgoing request, and leaves the
 * request unchanged when no token exists.
 */
package com.elsaro.controlmedico.data.api

import com.elsaro.controlmedico.data.preferences.SessionManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Response

/** Inyecta el header X-Auth-Token en cada request autenticado. */
class AuthInterceptor(private val sessionManager: SessionManager) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // runBlocking lets OkHttp's synchronous intercept read the suspending flow, so the calling
        // thread waits for the first token value.
        val token = runBlocking { sessionManager.tokenFlow.first() }
        val request = chain.request().newBuilder().apply {
            // A null or empty token adds no header, so requests sent before login go out without
            // one.
            if (!token.isNullOrEmpty()) addHeader("X-Auth-Token", token)
        }.build()
        return chain.proceed(request)
    }
}
