package com.lanlatra.novel.modules.reader.pagewidget

/** How a page turns. */
enum class PageMode { SIMULATION, COVER, SLIDE, NONE, SCROLL }

/** The reader's backgrounds. */
enum class PageStyle { BG_0, BG_1, BG_2, BG_3, NIGHT }
