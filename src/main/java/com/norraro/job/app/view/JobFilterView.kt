/*
 * Builds a filter panel from the popup_job_filter layout with three grids. Each grid is a
 * RecyclerView with a four-column GridLayoutManager and its own OptionFilterAdapter, built over a
 * list this view owns. Callers fill the grids through setTypeData, setSettleData and
 * setGenderData. Each of these clears and refills the list passed to that adapter at construction,
 * then calls notifyDataSetChanged. Picks from each adapter go to the matching OnJobFilterListener
 * method, and the reset and confirm buttons are handled in onClick. All wiring happens during
 * construction, and the listener is read afresh on each event, so it can be set at any time
 * afterwards.
 */
package com.norraro.job.app.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzmyjx.staff.util.SpacesItemDecoration
import com.norraro.job.app.R
import com.norraro.job.app.adapter.OptionFilterAdapter
import com.norraro.job.app.model.Option

/**
 * Filter panel with three four-column option grids. Grid taps, reset and the confirm button reach
 * the listener.
 */
class JobFilterView(context: Context) : LinearLayout(context), View.OnClickListener {

    /**
     * Grids and adapters are assigned in initView while the constructor runs; they are nullable
     * only because they are not set at declaration.
     */
    private var mRvType: RecyclerView? = null
    private var mRvSettle: RecyclerView? = null
    private var mRvGender: RecyclerView? = null
    private var mTypeAdapter: OptionFilterAdapter? = null
    private var mSettleAdapter: OptionFilterAdapter? = null
    private var mGenderAdapter: OptionFilterAdapter? = null
    /**
     * Lists handed to the adapters in initView; as vals they are never reassigned, and the
     * set...Data methods only mutate them in place.
     */
    private val mTypeList = ArrayList<Option>()
    private val mSettleList = ArrayList<Option>()
    private val mGenderList = ArrayList<Option>()

    /**
     * Null until setOnJobFilterListener is called; every callback goes through a safe call, so
     * events before that do nothing.
     */
    private var mListener: OnJobFilterListener? = null

    init {
        // Inflation has to come before init, because initView and setListener find their children
        // by id.
        inflate(context, R.layout.popup_job_filter, this)
        init()
    }

    private fun init() {
        initView()
        // Must follow initView: setListener attaches to adapters created there, and with the order
        // reversed the safe calls would skip silently and no grid tap would be forwarded.
        setListener()
    }

    private fun initView() {
        mRvType = findViewById(R.id.job_filter_rv_type)
        mTypeAdapter = OptionFilterAdapter(context, mTypeList)
        mRvType?.layoutManager = GridLayoutManager(context, 4)
        // Each grid gets a fresh map built from the same x10 dimension, with a bottom gap twice
        // the side gap. For example, space = 10px gives 10px left, 10px right and 20px below each
        // cell, and no two decorations hold the same map instance.
        var decorationMap = HashMap<Int, Int>()
        val space = resources.getDimensionPixelSize(R.dimen.x10)
        decorationMap[SpacesItemDecoration.BOTTOM_DECORATION] = space * 2
        decorationMap[SpacesItemDecoration.LEFT_DECORATION] = space
        decorationMap[SpacesItemDecoration.RIGHT_DECORATION] = space
        mRvType?.addItemDecoration(SpacesItemDecoration(decorationMap))
        mRvType?.adapter = mTypeAdapter

        mRvSettle = findViewById(R.id.job_filter_rv_settle)
        mSettleAdapter = OptionFilterAdapter(context, mSettleList)
        mRvSettle?.layoutManager = GridLayoutManager(context, 4)
        decorationMap = HashMap()
        decorationMap[SpacesItemDecoration.BOTTOM_DECORATION] = space * 2
        decorationMap[SpacesItemDecoration.LEFT_DECORATION] = space
        decorationMap[SpacesItemDecoration.RIGHT_DECORATION] = space
        mRvSettle?.addItemDecoration(SpacesItemDecoration(decorationMap))
        mRvSettle?.adapter = mSettleAdapter

        mRvGender = findViewById(R.id.job_filter_rv_gender)
        mGenderAdapter = OptionFilterAdapter(context, mGenderList)
        mRvGender?.layoutManager = GridLayoutManager(context, 4)
        decorationMap = HashMap()
        decorationMap[SpacesItemDecoration.BOTTOM_DECORATION] = space * 2
        decorationMap[SpacesItemDecoration.LEFT_DECORATION] = space
        decorationMap[SpacesItemDecoration.RIGHT_DECORATION] = space
        mRvGender?.addItemDecoration(SpacesItemDecoration(decorationMap))
        mRvGender?.adapter = mGenderAdapter
    }

    /**
     * Null and empty are treated alike: the list is cleared first, so either one removes the
     * earlier options instead of keeping them.
     */
    fun setTypeData(data: List<Option>?) {
        mTypeList.clear()
        if (!data.isNullOrEmpty()) {
            mTypeList.addAll(data)
        }
        mTypeAdapter?.notifyDataSetChanged()
    }

    /**
     * Same clear-then-fill rule as setTypeData, for the settle grid.
     */
    fun setSettleData(data: List<Option>?) {
        mSettleList.clear()
        if (!data.isNullOrEmpty()) {
            mSettleList.addAll(data)
        }
        mSettleAdapter?.notifyDataSetChanged()
    }

    /**
     * Same clear-then-fill rule as setTypeData, for the gender grid.
     */
    fun setGenderData(data: List<Option>?) {
        mGenderList.clear()
        if (!data.isNullOrEmpty()) {
            mGenderList.addAll(data)
        }
        mGenderAdapter?.notifyDataSetChanged()
    }

    private fun setListener() {
        // Only these two buttons route to onClick; the grids report through their adapter
        // listeners below.
        val ids = intArrayOf(R.id.job_filter_btn_reset, R.id.job_filter_btn_confirm)
        for (id in ids) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // A tap on any grid is forwarded at once. It is dropped if no OnJobFilterListener has been
        // set yet.
        mTypeAdapter?.setOnOptionFilterListener(object : OptionFilterAdapter.OnOptionFilterListener {
            override fun onOptionFilter(item: Option) {
                mListener?.onJobFilterType(item)
            }
        })
        mSettleAdapter?.setOnOptionFilterListener(object : OptionFilterAdapter.OnOptionFilterListener {
            override fun onOptionFilter(item: Option) {
                mListener?.onJobFilterSettle(item)
            }
        })
        mGenderAdapter?.setOnOptionFilterListener(object : OptionFilterAdapter.OnOptionFilterListener {
            override fun onOptionFilter(item: Option) {
                mListener?.onJobFilterGender(item)
            }
        })
    }

    /**
     * Reset puts each grid back on its first row and reports it; confirm is reported as is.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.job_filter_btn_reset -> {
                // Position 0 is selected in each grid; onClick itself makes no OnJobFilterListener
                // call for reset.
                mTypeAdapter?.setSelectedPos(0)
                mSettleAdapter?.setSelectedPos(0)
                mGenderAdapter?.setSelectedPos(0)
            }
            R.id.job_filter_btn_confirm -> {
                mListener?.onJobFilterConfirm()
            }
        }
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    fun setOnJobFilterListener(listener: OnJobFilterListener) {
        mListener = listener
    }


    /**
     * The type, settle and gender methods fire once per pick in the matching grid, while
     * onJobFilterConfirm fires only from the confirm button.
     */
    interface OnJobFilterListener {
        fun onJobFilterConfirm()
        fun onJobFilterType(type: Option)
        fun onJobFilterSettle(settle: Option)
        fun onJobFilterGender(gender: Option)
    }
}
