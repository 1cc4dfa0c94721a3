/*
 * Adapts a list of Wi-Fi scan results for a ListView, showing each network's SSID, a lock icon for
 * secured networks and a signal icon whose drawable level comes from getLevel.
 * ConfigurationSecurities classifies each result's security, and setResult replaces the entries in
 * the list the adapter holds.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.utils.wifi.ConfigurationSecurities;

import java.util.ArrayList;
import java.util.List;

/**
 * wifi列表适配器
 */
public class WifiListAdatper extends BaseAdapter{

    private Context mContext;
    /**
     * Keeps the caller's own list when one is given, so setResult later clears and refills that
     * same list.
     */
    private List<ScanResult> mResults;
    private ConfigurationSecurities mConfigurationSecurities;

    public WifiListAdatper(Context mContext, List<ScanResult> results) {
        this.mContext = mContext;
        this.mConfigurationSecurities = ConfigurationSecurities.newInstance();
        if(results != null){
            this.mResults = results;
        }else{
            this.mResults = new ArrayList<ScanResult>();
        }
    }
    @Override
    public int getCount() {
        return mResults.size();
    }

    @Override
    public Object getItem(int position) {
        return mResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setResult(List<ScanResult> results){
        // Null or empty input is ignored and the current entries stay. Otherwise the list is
        // cleared and refilled, skipping null results. No notifyDataSetChanged call is made here.
        if(results!=null && results.size()>0){
            mResults.clear();
            for (int i=0; i<results.size(); i++){
                ScanResult result = results.get(i);
                if(result != null){
                    mResults.add(result);
                }

            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.wifi_list_item, null);
            holder = new Holder();
            holder.wifi_ssid = (TextView)convertView.findViewById(R.id.wifi_ssid);
            holder.wifi_lock = (ImageView)convertView.findViewById(R.id.wifi_lock);
            holder.wifi_signal = (ImageView)convertView.findViewById(R.id.wifi_signal);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }

        ScanResult result = (ScanResult)getItem(position);
        // Networks with a null or empty SSID are labelled with the unknown-network string.
        boolean isEmpty = TextUtils.isEmpty(result.SSID);
        if(isEmpty){
            holder.wifi_ssid.setText(R.string.wifi_unknown);
        }else{
            holder.wifi_ssid.setText(result.SSID);
        }
        // The lock stays hidden for open networks. INVISIBLE keeps its space, so the row layout
        // does not shift between open and secured entries.
        String security = mConfigurationSecurities.getScanResultSecurity(result);
        boolean isOpenNetwork = mConfigurationSecurities.isOpenNetwork(security);
        if(isOpenNetwork){
            holder.wifi_lock.setVisibility(View.INVISIBLE);
        }else{
            holder.wifi_lock.setVisibility(View.VISIBLE);
        }

        // The 1 to 3 value from getLevel selects a level of the signal drawable.
        holder.wifi_signal.setImageLevel(getLevel(result.level));

        return convertView;
    }

    /**
     * Buckets by the absolute RSSI: 33 or less gives 3, 34 to 66 gives 2, and anything weaker
     * gives 1. For example, -50 has an absolute value of 50 and yields 2, while -80 yields 1.
     */
    public int getLevel(int rssi){
        if(Math.abs(rssi) <=33 ){
            return 3;
        }else if(Math.abs(rssi) >33 && Math.abs(rssi) <=66){
            return 2;
        }else{
            return 1;
        }
    }

    private class Holder{
        TextView wifi_ssid;
        ImageView wifi_lock, wifi_signal;
    }
}
