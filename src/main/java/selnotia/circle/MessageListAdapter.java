/*
 * Binds CircleMessage records to reusable circle_msg_item rows that show the sender's name, send
 * time, text, avatar and an optional audio player. A row is inflated only when no recycled view is
 * passed in, and its child views are cached in a MessageViewHolder stored as the row's tag.
 * Because rows are reused, every visible property is set again on each call. When the adapter's
 * context is a CircleMsgActivity, taps on the avatar or name go to that activity's
 * MsgInfoClickListener for the message shown.
 */
package selnotia.circle;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import selnotia.koudaits.R;
import selnotia.log.TimeUtil;
import selnotia.widget.AudioPlayLayout;

import java.util.List;

public class MessageListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private List<CircleMessage> messages = null;
    Context context = null;


    public MessageListAdapter(Context context,
            List<CircleMessage> messages) {
        this.messages = messages;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }


    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        CircleMessage msg = messages.get(position);

        MessageViewHolder holder;
        // A null view means there is no row to recycle. Otherwise the holder is read back from the
        // tag, which relies on every recycled row having been built in this branch.
        if (view == null) {
            view = inflater.inflate(R.layout.circle_msg_item, null);

            holder = new MessageViewHolder();
            holder.nameView = (TextView) view.findViewById(R.id.name);

            holder.sendTimeView = (TextView) view.findViewById(R.id.send_time);
            holder.msgView = (TextView) view.findViewById(R.id.msg);

            holder.logoView = (ImageView) view.findViewById(R.id.tx);

            holder.audioView = (AudioPlayLayout) view.findViewById(R.id.audio_play);
            holder.audioView.setVisibility(View.GONE);

            view.setTag(holder);

        } else {
            holder = (MessageViewHolder) view.getTag();
        }

        // sendTime is in seconds. Multiplying by 1000L gives long milliseconds before formatting,
        // so a value such as 1,700,000,000 s does not overflow int arithmetic.
        holder.sendTimeView.setText(TimeUtil.formatTime(msg.sendTime * 1000L));

        holder.nameView.setText(msg.name);
        holder.msgView.setText(msg.text);

        // The avatar falls back from the message's own image to its default avatar and then to
        // R.drawable.nm, so a reused row never keeps the previous sender's picture.
        if (msg.avatar != null) {
            holder.logoView.setBackgroundDrawable(msg.avatar);

        } else if (msg.defaultAvatar != null) {
            holder.logoView.setBackgroundDrawable(msg.defaultAvatar);

        } else {
            holder.logoView.setBackgroundResource(R.drawable.nm);
        }

        // Visibility follows isAudioValid after setAudio, so a row whose message has no playable
        // audio hides the player it may have shown before.
        holder.audioView.setAudio(msg.audioId, msg.audioLen);
        if (holder.audioView.isAudioValid()) {
            holder.audioView.setVisibility(View.VISIBLE);
        } else {
            holder.audioView.setVisibility(View.GONE);
        }

        // Null or empty text hides the text view completely.
        if (msg.text != null && !msg.text.equals("")) {
            holder.msgView.setVisibility(View.VISIBLE);
        } else {
            holder.msgView.setVisibility(View.GONE);
        }

        // A new listener is attached on every bind, so clicks on a recycled row refer to the
        // message it now shows, not the one it held before.
        if (context instanceof CircleMsgActivity) {
            CircleMsgActivity parent = (CircleMsgActivity)context;
            CircleMsgActivity.MsgInfoClickListener classClickListener = parent.new MsgInfoClickListener(msg);
            holder.logoView.setOnClickListener(classClickListener);
            holder.nameView.setOnClickListener(classClickListener);
        }


        return view;
    }

    private class MessageViewHolder {
        public TextView nameView;
        public TextView sendTimeView;
        public TextView msgView;

        ImageView logoView;

        AudioPlayLayout audioView;
    }

}
