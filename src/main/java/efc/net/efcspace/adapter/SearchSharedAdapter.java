/*
 * Lists saved search keywords in search_item rows. Tapping the text copies it into the search box
 * and opens SearchResultActivity with it as the "keyWord" extra. Tapping the delete area removes
 * the entry, writes the shortened list to shared preferences under "searchList" and updates the
 * rows. The container layout passed in is shown while there are entries and set INVISIBLE when
 * there are none.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.SearchResultActivity;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;

import java.util.ArrayList;

public class SearchSharedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<String> list;
    /**
     * Both views belong to the hosting screen: the adapter writes into the box on a tap and
     * toggles the container's visibility.
     */
    private EditText input;
    private LinearLayout layout;
    public SearchSharedAdapter(Context context, ArrayList<String> list, EditText input, LinearLayout layout) {
        this.context=context;
        this.list=list;
        this.input=input;
        this.layout=layout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.search_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LogUtils.log("REC","pos="+position);
        final ItemViewHolder iholder= (ItemViewHolder) holder;
        iholder.tv.setText(list.get(position));
        iholder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's position now, not the one it was bound at; none once it is removed.
                int position = iholder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                // The list is changed before the notify calls so that RecyclerView sees the new
                // size. The same shortened list is then stored, so the saved history matches what
                // is shown.
                list.remove(position);
                LogUtils.log("TAG","删除后的list"+list.toString());
                if (list.size()==0) {
                    // INVISIBLE hides the history area but keeps its space in the layout.
                    layout.setVisibility(View.INVISIBLE);
                }else {
                    layout.setVisibility(View.VISIBLE);
                }
                notifyItemRemoved(position);
                // Rows after the removed one have shifted up by one, so they are marked changed
                // and rebound.
                notifyItemRangeChanged(position,list.size());
                SharedPreferencesUtils.setSharedPreferenceList(context,"searchList",list);
            }
        });
        iholder.tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int position = iholder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                input.setText(list.get(position));
                Intent intent = new Intent(context, SearchResultActivity.class);
                intent.putExtra("keyWord",list.get(position));
                context.startActivity(intent);

            }
        });
    }

    @Override
    public int getItemCount() {
        // Visibility is also set here, each time RecyclerView asks for the count, so the container
        // follows the list even when the list is changed and the adapter is notified from
        // elsewhere.
        if (list!=null&&list.size()>0) {
            layout.setVisibility(View.VISIBLE);
        }else {
            layout.setVisibility(View.INVISIBLE);
        }
        return list!=null?list.size():0;
    }
    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView tv;
        private RelativeLayout delete;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.tv_cord);
            delete = (RelativeLayout) itemView.findViewById(R.id.rl_delete);
        }
    }
}
