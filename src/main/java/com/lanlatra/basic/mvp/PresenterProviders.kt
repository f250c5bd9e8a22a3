package com.lanlatra.basic.mvp

import basic.mvp.BindPresenter
import basic.ui.BaseFragment
import java.util.WeakHashMap

/** Made by a contract's companion: a presenter reporting to [view]. */
fun interface PresenterFactory {
    fun create(view: Any?): Any
}

object PresenterProviders {

    private val presenters = WeakHashMap<BaseFragment, List<Any>>()

    /**
     * The presenters of the contracts that the fragment's @BindPresenter names, in that order, made
     * once for each fragment and reporting to its createPresenter().
     */
    fun of(fragment: BaseFragment): List<Any> = presenters.getOrPut(fragment) {
        fragment.javaClass.getAnnotation(BindPresenter::class.java).value.map {
            (it.java.getField("Companion").get(null) as PresenterFactory).create(fragment.createPresenter())
        }
    }
}
