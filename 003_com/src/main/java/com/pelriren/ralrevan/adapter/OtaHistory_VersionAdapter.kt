/*
 * Binds each entry of an OTAListBean's ota_list to a RecyclerView row. A row shows the entry's
 * version and a change log chosen by the device locale, and the first row is marked as new.
 * Tapping the row's update button hands that entry to the IOtaUdate callback. clear empties the
 * caller's own list in place and then refreshes the rows.
 */
package com.pelriren.ralrevan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.gameconfig.LocaleUtils
import app.ui.ids.ViewIds
import com.pelriren.ralrevan.Interface.IOtaUdate
import com.pelriren.ralrevan.bean.OTAListBean
import com.pelriren.ralrevan.debug.R

// 适配器
class OtaHistory_VersionAdapter(context: Context, bean: OTAListBean,update: IOtaUdate) : RecyclerView.Adapter<OtaHistory_VersionAdapter.RecyclerViewHolder>() {
    private var mContext: Context? = null
    private var mBean:OTAListBean ?= null
    private var mUpdate: IOtaUdate ?= null
    init {
        mContext = context
        mBean = bean
        mUpdate = update
    }
    /**
     * Empties the bean's list itself rather than a copy, so getItemCount then returns 0.
     */
    fun clear(){
        mBean!!.ota_list.clear()
        notifyDataSetChanged()
    }
    override fun getItemCount(): Int {
        return mBean!!.ota_list.size
    }
    // 填充视图
    override fun onBindViewHolder(holder: RecyclerViewHolder, position: Int) {
        val b = mBean!!.ota_list[position]
        holder.load(b, position)
    }

    // 创建viewHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerViewHolder {
        // Inflating with a null parent discards the item root's layout_* attributes, so the
        // RecyclerView's default layout params apply.
        val view = LayoutInflater.from(mContext).inflate(R.layout.firmware_version_item, null)
        return RecyclerViewHolder(view,mUpdate!!)
    }
    class RecyclerViewHolder(itemView: View,update: IOtaUdate) : RecyclerView.ViewHolder(itemView) {
        var item = itemView
        var mUpdate : IOtaUdate = update
        @SuppressLint("SetTextI18n")
        fun load(otabean: OTAListBean.OtaBean, position: Int) {
            // Visibility is set in both branches because recycled rows may carry the state left by
            // an earlier position.
            if (position == 0) item.findViewById<TextView>(ViewIds.tv_new).visibility = View.VISIBLE
            else item.findViewById<TextView>(ViewIds.tv_new).visibility = View.GONE

            // The English log is the default. Only the zh language together with the CN country
            // switches to the Chinese one, so zh with TW still shows English.
            var jounal = otabean.journal_en

            val lang = LocaleUtils.getLanguage()
            val country = LocaleUtils.getCountry()

            if (TextUtils.equals(lang, "zh") && TextUtils.equals(country, "CN")) {
                jounal = otabean.journal_cn
            }
            item.findViewById<TextView>(ViewIds.tv_version_code).setText("" + otabean.version)
            // The log view is set on every bind, so an empty journal clears text left by a recycled row.
            item.findViewById<TextView>(ViewIds.tv_log).setText(jounal)
            // The listener is replaced on every bind, so a tap always reports the entry currently
            // bound to this row.
            item.findViewById<TextView>(ViewIds.tv_firmware_update).setOnClickListener {
                mUpdate.update(otabean)
            }

        }

    }
}
