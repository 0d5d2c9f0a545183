/*
 * Shows a list of audio items and marks the one selected by id. The field fmId holds the selected
 * id and is shared between callers and the row click handler. Callers set it with setFmId, or with
 * notifiDateSetChangeByFmId, which also redraws every row. A tap on a row that is not selected
 * stores that row's id, redraws all rows and passes the tapped position to the registered
 * listener. Each bind picks the selected row's icon from MainFragemt.status_play as it is at that
 * moment.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.callback.OnSplashPagerClickLisetener;
import efc.net.efcspace.entity.Audio;
import efc.net.efcspace.fragment.MainFragemt;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class FmListAdapter extends RecyclerView.Adapter<FmListAdapter.MyViewHolder> {
    private Context context;
    private ArrayList<Audio> audios;
    private int preSelection = -1;
    /**
     * Starts at 0 until a setter or a tap assigns it, so an audio whose id is 0 matches before
     * then.
     */
    private int fmId;
    private OnSplashPagerClickLisetener onSplashPagerClickLisetener;

    public FmListAdapter(Context context, ArrayList<Audio> audios) {
        this.context = context;
        this.audios = audios;
    }

    public void setOnSplashPagerClickLisetener(OnSplashPagerClickLisetener onSplashPagerClickLisetener) {
        this.onSplashPagerClickLisetener = onSplashPagerClickLisetener;
    }

    /**
     * Only stores the id; rows already on screen keep their old icons until they are bound again.
     */
    public void setFmId(int fmId) {
        this.fmId = fmId;
    }

    /**
     * Use this when the selection changes from outside, so every visible row rebinds and compares
     * against the new id.
     */
    public void notifiDateSetChangeByFmId(int fmId) {
        this.fmId = fmId;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.moban_fm,
                parent, false);
        return new MyViewHolder(v);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final Audio audio = audios.get(position);

        // Rows are matched by audio id, not by position.
        if (audio.id == fmId) {
            // The flag is read only at bind time, so a change to it shows only after the rows are
            // rebound.
            if (MainFragemt.status_play) {//notifiDateSetChangeByFmId已经把fmId重新赋值
                Glide.with(context).load(R.drawable.fm_list_status).into
                        (holder.play);
            } else {
                Glide.with(context).load(R.drawable.fm_playing).into
                        (holder.play);
            }
        } else {
            Glide.with(context).load(R.drawable.fm_noplay).into
                    (holder.play);
        }
        holder.time.setText(audio.timeString);
        holder.title.setText(audio.title);
        // Visibility is set in both branches because holders are recycled and may still be GONE
        // from an earlier row.
        if (TextUtils.isEmpty(audio.source)) {
            holder.source.setVisibility(View.GONE);
        } else {
            holder.source.setVisibility(View.VISIBLE);
            holder.source.setText(audio.source);
        }
        holder.read.setText
                (changeText(audio.readNum));
        FastenUtils.GlideLoadImage(context, holder.icon, audio.listImageUrl1, 2);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the row that is already selected does nothing, so the listener is not
                // called twice for the same audio.
                if (audio.id != fmId) {
                    LogUtils.log("TAG", "pos=" + position);
                    // Uses the position captured when this row was bound.
                    fmId = audios.get(position).id;
                    //变化当前的选项
                    notifyDataSetChanged();
                    if (onSplashPagerClickLisetener != null) {
                        //播放该音频，刷新item时，ImageView如果点击了播放就显示播放图片
                        onSplashPagerClickLisetener.onSplashClick(position);
                    }
                }

            }
        });
    }

    /**
     * Values above 9999 are shown in units of ten thousand with one decimal. For example, 12345
     * gives 1.2345, which becomes "1.2万阅读", and 10000 gives "1.0万阅读". Values of 9999 and below
     * stay whole, such as "9999阅读".
     */
    private String changeText(int readNum) {
        String numText = readNum + "";
        if (readNum > 9999) {
            numText = new DecimalFormat("0.0").format(readNum / 10000f) + "万";
        }
        return numText + "阅读";
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return audios == null ? 0 : audios.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, source, time, read;
        private ImageView play;
        private RoundedImageView icon;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.fm_title);
            source = (TextView) itemView.findViewById(R.id.fm_source);
            time = (TextView) itemView.findViewById(R.id.fm_time);
            read = (TextView) itemView.findViewById(R.id.fm_read);
            play = (ImageView) itemView.findViewById(R.id.fm_play);
            icon = (RoundedImageView) itemView.findViewById(R.id.fm_image);
        }
    }
}
