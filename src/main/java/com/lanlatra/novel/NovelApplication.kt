/*
 * Starts the app: stores itself in app, initialises routing and key-value storage, registers the
 * classify FragmentProvider with ServiceLocator and loads the app config. Its singletons map backs
 * the getInstance methods elsewhere, so they work only after onCreate has set app.
 */
package com.lanlatra.novel

import android.app.Application
import app.api.service.FragmentProvider
import app.basic.service.ServiceLocator
import bookstore.classify.ClassifyFragmentProvider
import com.alibaba.android.arouter.launcher.ARouter
import com.lanlatra.repository.bean.AppConfig
import com.tencent.mmkv.MMKV

class NovelApplication : Application() {

    private val singletons = HashMap<Class<*>, Any>()

    override fun onCreate() {
        super.onCreate()
        app = this
        ARouter.init(this)
        MMKV.initialize(this)
        ServiceLocator.register(FragmentProvider::class.java, ClassifyFragmentProvider())
        AppConfig.load()
    }

    companion object {
        lateinit var app: NovelApplication
            private set

        /** One instance of [type] for each application, so its state ends with the application. */
        fun <T : Any> single(type: Class<T>, create: () -> T): T = type.cast(app.singletons.getOrPut(type, create))

        /** Replaces the application's instance of [type]. */
        fun <T : Any> replace(type: Class<T>, value: T) {
            app.singletons[type] = value
        }
    }
}
