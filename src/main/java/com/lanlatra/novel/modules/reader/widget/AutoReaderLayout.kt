/*
 * Provides the bottom menu shown while the reader flips pages automatically, with controls for
 * page mode, flip speed and leaving auto mode. The layout is inflated first, then the child views
 * are looked up as fields, and a second init block wires data and listeners. Page mode changes go
 * through the optional PageLoader, after which the two mode buttons re-read the mode from the
 * shared ReaderSettingManager. Speed is kept as the integer shown in a TextView, which is parsed
 * back on each step and pushed to the AutoPageSwitcher singleton. Leaving auto mode disables
 * switching and sends "stop" to otherListener.
 */
package com.lanlatra.novel.modules.reader.widget

import android.app.Dialog
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import app.basic.adapter.NovelViewHolder
import core.lib.basic.util.DimensionUtils
import core.lib.reader.ui.view.adapter.SelectableAdapter
import core.lib.reader.ui.view.auto.flip.AutoPageSwitcher
import core.lib.reader.ui.view.page.BottomAdvHelper
import core.lib.reader.ui.view.page.PageLoader
import core.lib.reader.ui.view.page.setting.ReaderSettingManager

import com.lanlatra.novel.modules.reader.pagewidget.PageMode
import com.lanlatra.novel.modules_reader.R

import java.util.Arrays
import kotlin.math.max
import kotlin.math.min

class AutoReaderLayout(context: Context, attrs: AttributeSet) : CardView(context, attrs),
    View.OnClickListener {

    /**
     * Property initializers and init blocks run in declaration order, so this inflation must come
     * before the findViewById fields below or they would find nothing.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_reader_buttom_menu_auto, this, true)
    }

    private val pageModeRecycler: RecyclerView = findViewById(R.id.rv_page_mode)
    internal val mClContainer: View = findViewById(R.id.cl_container)
    private val textSizeView: TextView = findViewById(R.id.tv_textsize)
    private val smallButton: View = findViewById(R.id.tv_small)
    private val bigButton: View = findViewById(R.id.tv_big)
    var switchScreenOrientationListener: (() -> Unit)? = null
    var otherListener: ((Any) -> Unit)? = null
    var mPageLoader: PageLoader? = null
    var bottomAdvHelper: BottomAdvHelper? = null
    var dialog: Dialog? = null
    private val mode1Button: View = findViewById(R.id.tv_mode1)
    private val mode2Button: View = findViewById(R.id.tv_mode2)


    /**
     * Lists the page mode labels, and each row's click listener comes from the adapter itself so a
     * tap selects that row.
     */
    private val pageModeAdapter: SelectableAdapter<String> = object : SelectableAdapter<String>(3, DimensionUtils.dpToPx(this, 20f)) {
        override fun getItemLayoutId(viewType: Int): Int {
            return R.layout.item_reader_page_mode
        }

        override fun onBindViewHolder(holder: NovelViewHolder, position: Int) {
            super.onBindViewHolder(holder, position)
            holder.setText(R.id.tv_page_mode, getItem(position))
            holder.setSelected(R.id.tv_page_mode, position == getSelectedPosition())
            // The position is stored on the label so the shared item click listener can tell which
            // row was tapped.
            holder.setTag(R.id.tv_page_mode, position)
            holder.setOnClickListener(R.id.tv_page_mode, getItemClickListener())
        }

        override fun onItemSelected(position: Int) {
            // The first entry maps to the first page mode, every other entry to the third
            val pageMode = PageMode.values()[if (position != 0) 2 else position]
            mPageLoader?.setPageMode(pageMode)
        }
    }

    private val readerSettingManager = ReaderSettingManager.getInstance()

    init {
        // Labels come from a string array resource, and each entry becomes one selectable row.
        val list = Arrays.asList(*resources.getStringArray(R.array.reader_page_model_arr2))
        pageModeAdapter.setData(list)
        pageModeRecycler.adapter = pageModeAdapter
        // The switcher speed is shown scaled by ten and truncated, so a speed of 1.2 appears as
        // 12.
        textSizeView.text = (AutoPageSwitcher.instance.getSpeed() * 10).toInt().toString()
        // The initial row is picked from the ordinal of the stored page mode.
        pageModeAdapter.setSelectedPosition(readerSettingManager.getPageMode().ordinal)
        smallButton.setOnClickListener(this)
        bigButton.setOnClickListener(this)
        findViewById<View>(R.id.tv_exit_auto_switch_page).setOnClickListener(this)
        mode1Button.setOnClickListener(this)
        mode2Button.setOnClickListener(this)
        updateModeSelection()
    }

    /**
     * Highlights mode1 only for ordinal 0 and mode2 only for ordinal 2; any other ordinal leaves
     * both unselected.
     */
    fun updateModeSelection() {
        val index = readerSettingManager.getPageMode().ordinal
        mode1Button.isSelected = index == 0
        mode2Button.isSelected = index == 2
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_mode1 -> {
                mPageLoader?.setPageMode(PageMode.values()[0])
                updateModeSelection()
            }
            R.id.tv_mode2 -> {
                mPageLoader?.setPageMode(PageMode.values()[2])
                updateModeSelection()
            }
            R.id.tv_small -> {
                // Steps down by one but never below 10, so 10 stays 10 and 14 becomes 13; the
                // label text is the only stored copy of the value, so it must stay an integer
                // string.
                val size = max(textSizeView.text.toString().toInt() - 1, 10)
                textSizeView.text = size.toString()
                AutoPageSwitcher.instance.setSpeed(size)
            }
            R.id.tv_big -> {
                // Steps up by one but never past 18, so 18 stays 18 and 12 becomes 13.
                val size = min(textSizeView.text.toString().toInt() + 1, 18)
                textSizeView.text = size.toString()
                AutoPageSwitcher.instance.setSpeed(size)
            }
            R.id.tv_exit_auto_switch_page -> {
                AutoPageSwitcher.instance.setAutoPageEnabled(false)
                otherListener?.invoke("stop")
            }
        }
    }
}
