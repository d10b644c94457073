/*
 * Binds CircleNotice records to reusable circle_notice_item rows that show the notice text, its
 * creation time and an optional audio player. A row is inflated only when no view is passed for
 * reuse, and its child views are cached in a NoticeViewHolder kept as the row's tag and read back
 * on reuse. Every call sets the text, time and audio state again, because a reused row still shows
 * the previous notice.
 */
package selnotia.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayLayout;

import java.util.List;

public class NoticeListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<CircleNotice> notices = null;
    Context context = null;


    public NoticeListAdapter(Context context,
            List<CircleNotice> notices) {
        this.notices = notices;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return notices.size();
    }

    @Override
    public Object getItem(int position) {
        return notices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CircleNotice notice = notices.get(position);

        NoticeViewHolder holder;
        // A null view means there is no row to reuse. Otherwise the holder is read from the tag,
        // which only this branch sets.
        if (view == null) {
            view = inflater.inflate(R.layout.circle_notice_item, null);

            holder = new NoticeViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.title);

            holder.timeView = (TextView) view.findViewById(R.id.time);
            holder.noticeView = (TextView) view.findViewById(R.id.notice);

            holder.audioView = (AudioPlayLayout) view.findViewById(R.id.audio_play);
            holder.audioView.setVisibility(View.GONE);

            view.setTag(holder);

        } else {
            holder = (NoticeViewHolder) view.getTag();
        }

        // createTime is in seconds. Multiplying by 1000L gives long milliseconds, so large
        // timestamps do not overflow int arithmetic.
        holder.timeView.setText(TimeUtil.formatTime(notice.createTime * 1000L));

        holder.titleView.setText(notice.notice);
        holder.noticeView.setText(notice.notice);

        // The player is shown only when setAudio leaves valid audio; otherwise it is hidden, which
        // also clears the state left by an earlier notice in this row.
        holder.audioView.setAudio(notice.audioId, notice.audioLen);
        if (holder.audioView.isAudioValid()) {
            holder.audioView.setVisibility(View.VISIBLE);
        } else {
            holder.audioView.setVisibility(View.GONE);
        }

        return view;
    }

    private class NoticeViewHolder {
        public TextView titleView;
        public TextView timeView;
        public TextView noticeView;

        AudioPlayLayout audioView;
    }

}
