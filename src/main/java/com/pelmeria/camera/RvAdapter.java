/*
 * Shows one row per aspect-ratio option, labelled and sized from its ratio, and reports taps by
 * position. setData keeps the caller's list by reference and redraws all rows; getData returns
 * that same list.
 */
package com.pelmeria.camera;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class RvAdapter extends RecyclerView.Adapter<RvAdapter.ViewHolder> {
    /**
     * Set in onCreateViewHolder; binding uses it for dip2px, relying on RecyclerView creating a
     * holder before binding it.
     */
    private Context mContext;
    private List<Bean.RatiosBean> mBeans = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public RvAdapter() {
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        mContext = viewGroup.getContext();
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rv, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        viewHolder.mTextView.setText(mBeans.get(position).label);
        // Only index 1 draws as selected; other values clear the flag, which a reused holder may
        // still carry.
        if (mBeans.get(position).index == 1) {
            viewHolder.mLayout.setSelected(true);

        } else {
            viewHolder.mLayout.setSelected(false);

        }
        // Parses a ratio such as "[3,4]" as width then height; 4/3 becomes 1.33333 at five places,
        // and a zero width makes the division throw.
        Integer[] integers = JSON.parseArray(mBeans.get(position).ratio).toArray(new Integer[2]);
        double ratio = BigDecimal.valueOf(integers[1]).divide(BigDecimal.valueOf(integers[0]), 5, BigDecimal.ROUND_HALF_UP).doubleValue();
        int initW = (int) (ratio * DisplayUtil.dip2px(mContext, 36));
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewHolder.mTextView.getLayoutParams();
        // Exactly 1.0 needs equal numbers such as "[1,1]" and gives a 32 dip2px square with 18sp
        // text; other ratios set only the width, which is the ratio times dip2px of 36.
        if (ratio == 1.0) {
            layoutParams.width = DisplayUtil.dip2px(mContext, 32);
            layoutParams.height = DisplayUtil.dip2px(mContext, 32);
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        } else {
            layoutParams.width = initW;
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        }
        viewHolder.mTextView.setLayoutParams(layoutParams);
        // The position is captured at bind time, so a tap reports the index from the row's last
        // bind.
        viewHolder.mLayout.setOnClickListener(view ->
        {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(position);
            }

        });

    }


    public void setData(List<Bean.RatiosBean> list) {
        this.mBeans = list;
        notifyDataSetChanged();
    }


    public List<Bean.RatiosBean> getData() {
        return this.mBeans;
    }

    @Override
    public int getItemCount() {
        return mBeans.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        RelativeLayout mLayout;

        public ViewHolder(View view) {
            super(view);
            mTextView = view.findViewById(R.id.tv_b);
            mLayout = view.findViewById(R.id.rl_b);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        mOnItemClickListener = onItemClickListener;
    }

    interface OnItemClickListener{
        void onClick(int position);
    }


}
