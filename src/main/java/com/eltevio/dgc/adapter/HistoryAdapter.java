/*
 * Lists saved history entries, each row showing the subject and the formatted save time, filled
 * from the HistoryInfo list handed to the constructor and reusing recycled rows.
 */
package com.eltevio.dgc.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eltevio.dgc.entity.HistoryInfo;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    private Context context;

    private List<HistoryInfo> histories;

    public HistoryAdapter(Context context, List<HistoryInfo> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
    	return histories != null ? histories.size() : 0; 
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            // Passing parent with false lets the row's root resolve its layout parameters against
            // the list while leaving attachment to the list itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.history_item, parent, false);
        }
        
        HistoryInfo historyInfo = histories.get(position);
        Log.e("historyInfo.cs:", "" +historyInfo.getSubject() );
        
        TextView subject = (TextView)convertView.findViewById(R.id.history_text);
        TextView time = (TextView)convertView.findViewById(R.id.history_time);
        subject.setText(" "+historyInfo.getSubject());
        // Save time is stored in seconds and scaled to milliseconds as a long before formatting.
        time.setText("" + TimeUtil.formatTime(historyInfo.getSave_time() * 1000L));
        // The tag is the entry's comm_id, not the HistoryInfo, so a click handler reading the tag
        // gets only the id.
        convertView.setTag(historyInfo.getComm_id());
        return convertView;
    }

}
