package com.norraro.job.app.activity

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norraro.job.app.R
import com.norraro.job.app.adapter.AllCityAdapter
import com.norraro.job.app.adapter.HotCityAdapter
import com.norraro.job.app.constants.API
import com.norraro.job.app.constants.Key
import com.norraro.job.app.model.City
import com.norraro.job.app.model.MParam
import com.norraro.job.app.result.ResultCityList
import com.norraro.job.common.util.statusbar.StatusBarCompat

/**
 * Hot cities in a grid above all cities A–Z; the typed text narrows the A–Z list. A tap returns the
 * city under Key.CITY.
 */
class ChooseCityActivity : DataLoadActivity(), View.OnClickListener,
    HotCityAdapter.OnHotCitySelectListener, AllCityAdapter.OnAllCitySelectListener {

    private val mHotList = ArrayList<City>()
    private val mAllList = ArrayList<City>()
    private lateinit var mHotAdapter: HotCityAdapter
    private lateinit var mAllAdapter: AllCityAdapter
    private lateinit var mEtSearch: EditText

    override fun getLayoutResID(): Int = R.layout.activity_choose_city

    override fun init() {
        StatusBarCompat.changeToLightStatusBar(this)
        mEtSearch = findViewById(R.id.choose_city_et_search)
        val rvHot: RecyclerView = findViewById(R.id.choose_city_rv_hot)
        rvHot.layoutManager = GridLayoutManager(this, 4)
        mHotAdapter = HotCityAdapter(this, mHotList)
        mHotAdapter.setOnHotCitySelectListener(this)
        rvHot.adapter = mHotAdapter
        val rvAll: RecyclerView = findViewById(R.id.choose_city_rv_all)
        rvAll.layoutManager = LinearLayoutManager(this)
        mAllAdapter = AllCityAdapter(this, mAllList)
        mAllAdapter.setOnAllCitySelectListener(this)
        rvAll.adapter = mAllAdapter

        findViewById<View>(R.id.btn_back).setOnClickListener(this)
        mEtSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                mAllAdapter.getFilter().filter(s?.toString() ?: "")
            }
        })

        loadData(API.REGIONS_SEARCH, false)
        loadData(API.REGIONS, false)
    }

    override fun initParams(param: MParam) {
        // No params: every city; hot=1: only the hot ones.
        if (param.api == API.REGIONS_SEARCH) {
            param.addParam("hot", 1)
        }
    }

    override fun disposeResult(api: API, response: String?) {
        if (response == null) {
            showToast(R.string.request_failed)
            return
        }
        val result = fromJson(response, ResultCityList::class.java)
        if (!result.isSuccess) return
        val cities = result.data?.results ?: return
        if (api == API.REGIONS_SEARCH) {
            mHotList.clear()
            mHotList.addAll(cities)
            mHotAdapter.notifyDataSetChanged()
        } else {
            // Grouped by first letter for the section headers, "#" last.
            mAllList.clear()
            mAllList.addAll(cities.sortedWith(compareBy({ it.sortLetters == "#" }, { it.sortLetters })))
            mAllAdapter.updateFilteredData()
            mAllAdapter.notifyDataSetChanged()
            if (mEtSearch.text.isNotEmpty()) mAllAdapter.getFilter().filter(mEtSearch.text.toString())
        }
    }

    override fun onHotCitySelect(position: Int) {
        finishWithCity(mHotList[position])
    }

    override fun onAllCitySelect(cPosition: Int) {
        finishWithCity(mAllAdapter.getItem(cPosition))
    }

    private fun finishWithCity(city: City) {
        setResult(Activity.RESULT_OK, Intent().putExtra(Key.CITY, city))
        finish()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_back -> finish()
        }
    }
}
