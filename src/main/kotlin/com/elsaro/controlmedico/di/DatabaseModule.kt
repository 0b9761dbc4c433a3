package com.elsaro.controlmedico.di

import android.content.Context
import androidx.room.Room
import com.elsaro.controlmedico.data.local.AppDatabase
import com.elsaro.controlmedico.data.local.dao.TomaPresionDao
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "control_medico.db").build()

    @Provides
    fun provideTomaPresionDao(db: AppDatabase): TomaPresionDao = db.tomaPresionDao()
}
