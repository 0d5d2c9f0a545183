/*
 * Shows search suggestion strings and colors the first occurrence of the search key in each one
 * with R.color.tab_text_select. The key is fixed when the adapter is built. A tap on a row is
 * passed, as its holder, to an optional listener.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;

import java.util.ArrayList;

public class AutoSearchAdapter extends RecyclerView.Adapter<AutoSearchAdapter.MyViewHolder> {

    private Context context;
    private ArrayList<String> list;
    /**
     * Set only in the constructor. To highlight a different key, a new adapter must be built.
     */
    private String key;
    private OnRecyclerViewClickItemListener onRecyclerViewClickItemListener;


    public AutoSearchAdapter(Context context, ArrayList<String> list, String key) {
        this.context = context;
        this.list = list;
        this.key = key;
    }

    public void setOnItemClickListener(OnRecyclerViewClickItemListener onRecyclerViewClickItemListener) {
        this.onRecyclerViewClickItemListener = onRecyclerViewClickItemListener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.auto_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        String text = list.get(position);
        // The highlight step runs only when both the key and the text are non-empty. In that case
        // the row text is set as a span.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(text)) {
            // indexOf is case-sensitive and finds only the first match. For example, key "ab" in
            // "cab ab" gives index 1, so characters 1 to 3 are colored.
            int index = text.indexOf(key);
            int len = key.length();
            SpannableStringBuilder span = new SpannableStringBuilder(text);
            // When the key does not occur, the text is still shown, just without any color.
            if (index != -1) {
                span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tab_text_select)), index, index + len,
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            holder.tv.setText(span);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRecyclerViewClickItemListener != null) {
                    onRecyclerViewClickItemListener.onItemClick(holder);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        if (list != null) {
            return list.size();
        }
        return 0;
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;

        public MyViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.auto_tv);
        }
    }
}
