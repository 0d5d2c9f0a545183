/*
 * Shows a list of CpTitle entries as single-choice text tabs, with a "全部" entry (id -1) inserted
 * first. Selection lives in each entry's isChecked flag plus prePos, the index last selected. A
 * tap marks the new entry, clears the old one, rebinds every row and then reports the holder to
 * the registered listener. The type given at construction picks the colour scheme and, for type 1,
 * preselects the first caller entry.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnRecyclerViewClickItemListener;
import efc.net.efcspace.entity.CpTitle;
import efc.net.efcspace.utils.LogUtils;

import java.util.ArrayList;

public class PopAdapter extends RecyclerView.Adapter<PopAdapter.MyViewHolder> {

    private Context context;
    /**
     * -1 means nothing is selected yet; only the type-1 path in the constructor changes it before
     * the first tap.
     */
    private int prePos = -1;
    private int currPos = -1;
    private ArrayList<CpTitle> list;
    private int type;

    private OnRecyclerViewClickItemListener listener;

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewClickItemListener listener) {
        this.listener = listener;
    }

    /**
     * The passed list itself gains the "全部" entry at index 0, so the caller sees it too, and
     * passing the same list to a second adapter adds it again.
     */
    public PopAdapter(Context context, ArrayList<CpTitle> list,int type) {
        this.context = context;
        this.list = list;
        //添加全部
        CpTitle all=new CpTitle();
        all.name="全部";
        all.id=-1;
        all.isChecked=false;
        this.list.add(0,all);
        this.type=type;
        //type为1时默认选中第1项
        if (type==1&&this.list.size()>=2){
            list.get(1).isChecked=true;
            prePos=1;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.pop_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        holder.tv.setText(list.get(position).name);
        // Unchecked rows of types 1, 2 and 3 share the text colour and differ only in background;
        // any other type sets neither, so the row keeps whatever style it last had. Checked rows
        // use bg_1 for type 1 and bottom_line otherwise.
        if (!list.get(position).isChecked) {
            if (type==1){
                holder.tv.setTextColor(context.getResources().getColor(R.color.tab_text_color));
                holder.tv.setBackgroundResource(R.color.white);
            }else if (type==2){
                holder.tv.setTextColor(context.getResources().getColor(R.color.tab_text_color));
                holder.tv.setBackgroundResource(R.color.bg_1);
            }else if (type==3){
                holder.tv.setTextColor(context.getResources().getColor(R.color.tab_text_color));
                holder.tv.setBackgroundResource(R.color.bottom_line);
            }

        } else {
            if (type==1){
                holder.tv.setTextColor(context.getResources().getColor(R.color.checked_color));
                holder.tv.setBackgroundResource(R.color.bg_1);
            }else {
                holder.tv.setTextColor(context.getResources().getColor(R.color.checked_color));
                holder.tv.setBackgroundResource(R.color.bottom_line);
            }

        }

        holder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at this bind. notifyDataSetChanged below rebinds
                // all rows, so the captured positions are refreshed after each change.
                currPos = position;
                LogUtils.log("TAG","currPos="+currPos+",prePos="+prePos);
                // Tapping the selected entry again returns before the listener, so the listener
                // hears only about changes of selection.
                if (currPos==prePos){
                    return;
                }
                list.get(currPos).isChecked = true;
                if (prePos!=-1){
                    list.get(prePos).isChecked = false;
                }
                notifyDataSetChanged();
                prePos = currPos;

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

        public MyViewHolder(View view) {
            super(view);
            tv = (TextView) view.findViewById(R.id.pop_tv);

        }

    }
}
