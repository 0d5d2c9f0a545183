/*
 * Shows a list of Record entries as text rows with title, time, up to two tags, an optional source
 * and a read count. Tapping a row opens the article detail for the record id with type 4. There is
 * only one view type, so every holder passed to onBindViewHolder is a TextViewHolder and the casts
 * hold.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.entity.Record;
import efc.net.efcspace.utils.FastenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class JskAdapter extends RecyclerView.Adapter<RecyclerView
        .ViewHolder> {
    private Context context;
    private ArrayList<Record> list;

    public JskAdapter(Context context, ArrayList<Record> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.moban_text, parent, false);
        return new TextViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        int readNum = list.get(position).readNum;
        String numText = readNum + "";
        // The threshold is strictly above 10000. For example, 15600 becomes "1.6万阅读", while 10000
        // stays "10000阅读".
        if (readNum > 10000) {
            numText = new DecimalFormat("0.0").format(readNum / 10000f) + "万";
        }
        numText += "阅读";
        ((TextViewHolder) holder).tv_title.setText(list.get(position).articleTitle);
        ((TextViewHolder) holder).tv_time.setText(list.get(position).time);
        // A null or empty tag array hides both tag views. One tag shows only the first view. Two
        // or more tags show the first two, and the rest are ignored.
        if (list.get(position).tags == null) {
            ((TextViewHolder) holder).iv1.setVisibility(View.GONE);
            ((TextViewHolder) holder).iv2.setVisibility(View.GONE);
        } else {
            // Visibility is set in every branch because recycled holders may keep the state of a
            // previous row.
            if (list.get(position).tags.length == 0) {
                ((TextViewHolder) holder).iv1.setVisibility(View.GONE);
                ((TextViewHolder) holder).iv2.setVisibility(View.GONE);
            } else if (list.get(position).tags.length == 1) {
                ((TextViewHolder) holder).iv1.setVisibility(View.VISIBLE);
                ((TextViewHolder) holder).iv1.setText(list.get(position).tags[0]);
                ((TextViewHolder) holder).iv2.setVisibility(View.GONE);
            } else {
                ((TextViewHolder) holder).iv1.setVisibility(View.VISIBLE);
                ((TextViewHolder) holder).iv2.setVisibility(View.VISIBLE);
                ((TextViewHolder) holder).iv1.setText(list.get(position).tags[0]);
                ((TextViewHolder) holder).iv2.setText(list.get(position).tags[1]);
            }
        }
        // A null or empty source hides the view; otherwise it is made visible again before the
        // text is set.
        if (TextUtils.isEmpty(list.get(position).source)) {
            ((TextViewHolder) holder).source.setVisibility(View.GONE);
        } else {
            ((TextViewHolder) holder).source.setVisibility(View.VISIBLE);
            ((TextViewHolder) holder).source.setText(list.get(position).source);
        }
        ((TextViewHolder) holder).tv_read.setText(numText);

        // The listener uses the position captured at bind time to look up the record id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FastenUtils.goToArticleDetailById(context, list.get(position).id, 4);
            }
        });
    }

    @Override
    public int getItemCount() {
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_title, tv_time, tv_read, source;
        private TextView iv1, iv2;

        public TextViewHolder(View view) {
            super(view);
            tv_title = (TextView) view.findViewById(R.id.tv_text_title);
            tv_time = (TextView) view.findViewById(R.id.tv_text_time);
            tv_read = (TextView) view.findViewById(R.id.tv_text_read);
            iv1 = (TextView) view.findViewById(R.id.iv_text_icon1);
            iv2 = (TextView) view.findViewById(R.id.iv_text_icon2);
            source = (TextView) view.findViewById(R.id.tv_source);
        }
    }
}
