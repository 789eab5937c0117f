/*
 * Shows a list of MapAddressInfo entries in a RecyclerView. Each row has a title and one line that
 * joins province, city, county and detail address, and selected entries are drawn in blue. Rows
 * come from the second constructor or from setDataList, which replaces the whole list. A tap on a
 * row is passed to the AddressCallback.
 */
package com.melleria.driver.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.melleria.driver.R
import com.melleria.driver.utils.MapAddressInfo

class AddressAdapter : RecyclerView.Adapter<AddressAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until a list is supplied; the list reference is kept
     * as given.
     */
    private var data: List<MapAddressInfo> = ArrayList()
    private var context: Context;
    var callback: AddressCallback? = null

    /**
     * Leaves data empty, so rows appear only after setDataList.
     */
    constructor(context: Context, callback: AddressCallback?) {
        this.context = context;
        this.callback = callback
    }

    /**
     * Leaves callback null, so taps do nothing unless callback is assigned later.
     */
    constructor(context: Context, data: List<MapAddressInfo>) {
        this.context = context;
        this.data = data
    }

    /**
     * notifyDataSetChanged rebinds every row, so each row's click listener reads from the new
     * list.
     */
    fun setDataList(data: List<MapAddressInfo>) {
        this.data = data;
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        viewGroup: ViewGroup,
        viewType: Int
    ): ViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.item_map_address, viewGroup, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        holder: ViewHolder, position: Int
    ) {
        val item = data[position]
        holder.tvTitle.text = item.getTitle()
        // The four parts are joined with no separator between them.
        holder.tvDes.text = "" + item.getProvinceName() + item.getCityName() + item.getCountyName() + item.getAddressDetail()

        // The adapter never changes selection itself; it only reads getSelect when a row is bound.
        if (item.getSelect()) {
            holder.tvTitle.setTextColor(context.resources.getColor(R.color.blue))
            holder.vTag.setBackgroundResource(R.drawable.dot_blue)
        } else {
            holder.tvTitle.setTextColor(context.resources.getColor(R.color.title_font))
            holder.vTag.setBackgroundResource(R.drawable.dot_gray)
        }

        // data[position] is read when the row is tapped, using the position from the last bind.
        holder.llAll.setOnClickListener {
            callback?.itemOnClick(data[position])
        }
    }


    override fun getItemCount(): Int {
        return data.size
    }


    /**
     * The four views are looked up once per holder, not on every bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView
        val tvDes: TextView
        val vTag: View
        val llAll: LinearLayout

        init {
            tvTitle = itemView.findViewById(R.id.tvTitle)
            tvDes = itemView.findViewById(R.id.tvDes)
            vTag = itemView.findViewById(R.id.vTag)
            llAll = itemView.findViewById(R.id.llAll)
        }
    }

    interface AddressCallback {
        fun itemOnClick(info: MapAddressInfo?)
    }

}
