/*
 * Single-choice list of CpTitle entries in pop_item_jsk rows, with a "全部" entry (id -1) inserted
 * first and checked from the start. A checked row shows the tick icon and the label_bg background,
 * and the other rows hide the icon and use bg_pindao_chanel2. Clicks move the check through prePos
 * and then report the holder to the listener.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.entity.CpTitle;

import java.util.ArrayList;

public class PopJskAdapter extends RecyclerView.Adapter<PopJskAdapter.MyViewHolder> {

    private Context context;
    /**
     * Starts at 0 because the constructor checks the inserted "全部" entry, which sits at index 0.
     */
    private int prePos = 0;
    private int currPos = -1;
    private ArrayList<CpTitle> list;

    private OnRecyclerViewClickItemListener listener;

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewClickItemListener listener) {
        this.listener = listener;
    }

    public PopJskAdapter(Context context, ArrayList<CpTitle> list) {
        this.context = context;
        // The caller's list is changed in place: "全部" is added at index 0, and adding the same
        // list again adds a second one.
        this.list = list;
        CpTitle all=new CpTitle();
        all.name="全部";
        all.isChecked=true;
        all.id=-1;
        this.list.add(0,all);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_item_jsk, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv.setText(list.get(position).name);
        // Both the icon and the background are set in each branch, so a recycled row never keeps
        // the previous row's look.
        if (!list.get(position).isChecked) {
            holder.ll.setBackground(context.getResources().getDrawable(R.drawable.bg_pindao_chanel2));
            holder.icon.setVisibility(View.GONE);

        } else {
            holder.icon.setVisibility(View.VISIBLE);
            holder.ll.setBackground(context.getResources().getDrawable(R.drawable.label_bg));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currPos = position;
                // Unlike PopAdapter, tapping the already-checked row still reaches the listener;
                // only the flag swap and rebind are skipped. For example, with "全部" checked,
                // tapping row 2 checks row 2, unchecks row 0 and sets prePos to 2.
                if (currPos != prePos) {
                    list.get(currPos).isChecked = true;
                    list.get(prePos).isChecked = false;
                    notifyDataSetChanged();
                    prePos = currPos;
                }

                listener.onItemClick(holder);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private ImageView icon;
        private LinearLayout ll;
        public MyViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.iv_cheched_icon);
            tv = (TextView) view.findViewById(R.id.tv_pop_jsk);
           ll= (LinearLayout) view.findViewById(R.id.ll_item_jsk);

        }

    }
}
