/*
 * Keeps the login session (token, user id, cedula) and a dark-mode flag in a Preferences DataStore
 * named "session". Token, user id and dark mode are exposed as flows that re-emit whenever the
 * store changes, while saveSession, setDarkMode and clear write to it.
 */
package com.elsaro.controlmedico.data.preferences

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

/**
 * The property delegate gives one shared DataStore for this file name, and every read and write
 * below goes through it.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore("session")

@Singleton
class SessionManager @Inject constructor(
    @ApplicationContext private val context: Context
) {
    private val keyToken = stringPreferencesKey("auth_token")
    private val keyUserId = longPreferencesKey("usuario_id")
    private val keyCedula = stringPreferencesKey("cedula")
    private val keyDarkMode = booleanPreferencesKey("dark_mode")

    // Emits null until saveSession runs, and null again after clear.
    val tokenFlow: Flow<String?> = context.dataStore.data.map { it[keyToken] }
    val userIdFlow: Flow<Long?> = context.dataStore.data.map { it[keyUserId] }
    val darkModeFlow: Flow<Boolean?> = context.dataStore.data.map { it[keyDarkMode] }

    // All three keys are written in one edit, so readers see either the old session or the whole
    // new one.
    suspend fun saveSession(token: String, userId: Long, cedula: String) {
        context.dataStore.edit {
            it[keyToken] = token
            it[keyUserId] = userId
            it[keyCedula] = cedula
        }
    }

    suspend fun setDarkMode(enabled: Boolean) {
        context.dataStore.edit { it[keyDarkMode] = enabled }
    }

    // Wipes the session but keeps the dark mode setting.
    suspend fun clear() {
        // The flag is read before the edit starts because clear() inside the edit wipes it.
        val currentDarkMode = darkModeFlow.first()
        context.dataStore.edit { 
            it.clear()
            // A null value means it was never set, so it stays unset instead of being written as
            // false.
            currentDarkMode?.let { dark -> it[keyDarkMode] = dark }
        }
    }
}
