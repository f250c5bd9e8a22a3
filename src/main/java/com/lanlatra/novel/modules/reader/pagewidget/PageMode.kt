package com.lanlatra.novel.modules.reader.pagewidget

/** How a page turns. */
enum class PageMode { SIMULATION, COVER, SLIDE, NONE, SCROLL }
