/*
 * Toggles a picture in the owning DateListAdapter's selection when a grid cell is tapped. It reads
 * the cell's state from its DateGridViewHolder tag, then updates the shared selected map, the
 * cell's icon and the "完成(n/9)" counter.
 */
package selnotia.fromzjtxpost.adapter;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import selnotia.koudaits.R;

class GridItemClickListener implements AdapterView.OnItemClickListener {

        final DateListAdapter owner;

        GridItemClickListener(DateListAdapter owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int i, long l) {
            DateGridAdapter.DateGridViewHolder holder = (DateGridAdapter.DateGridViewHolder) view.getTag();

            // A checked cell is unchecked and its path removed. An unchecked cell is added unless
            // the cap is reached; then a toast is shown and neither the map, the icon nor the
            // counter changes.
            if (holder.checked) {
                owner.selected.remove(holder.path);
                holder.button.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.ico_11));
            } else {
                // at most 9 pictures can be selected
                if (owner.selected.size() >= 9) {
                    Toast.makeText(owner.context, "选择已达到最大数量...", Toast.LENGTH_SHORT).show();
                    return;
                }
                holder.button.setBackgroundDrawable(owner.context.getResources().getDrawable(R.drawable.ico_12));
                owner.selected.put(holder.path, holder.path);
            }
            holder.checked = !holder.checked;
            view.setTag(holder);

            owner.countText.setText("完成(" + owner.selected.size() + "/9)");

        }
    }
