package basic.mvp

import kotlin.reflect.KClass

/** Names the contracts whose presenters PresenterProviders makes for the fragment. */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class BindPresenter(vararg val value: KClass<*>)
