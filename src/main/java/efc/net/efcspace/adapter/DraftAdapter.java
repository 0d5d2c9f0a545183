/*
 * Lists drafts as rows with a cover image, title and update time. Tapping a row opens
 * EditorActivity with the draft's id so it can be edited. A long press asks for confirmation in a
 * PublishDialog, then deletes the draft through EditorModel. On success, the draft is removed from
 * the shared list, the rows are refreshed, and the optional NoneItemListener is invoked so the
 * owner can react.
 */
package efc.net.efcspace.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.EditorActivity;
import efc.net.efcspace.callback.DialogClickListener;
import efc.net.efcspace.callback.NoneItemListener;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Draft;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.EditorModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.PublishDialog;

import java.util.ArrayList;

import okhttp3.Call;

public class DraftAdapter extends RecyclerView.Adapter<DraftAdapter.MyViewHolder> {

    /**
     * Optional. Called after each successful delete, not only when the list becomes empty, so the
     * owner must check the list size itself.
     */
    private NoneItemListener noneItemListener;
    /**
     * Shared with the caller and shrunk in place by deletes. A null list counts as zero rows.
     */
    private ArrayList<Draft> list;
    private Context context;

    public DraftAdapter(Context context, ArrayList<Draft> list) {
        this.list = list;
        this.context = context;
    }

    public void setNoneItemListener(NoneItemListener listener) {
        noneItemListener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.moban_editor, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final Draft draft = list.get(position);
        // The stored listImageUrl1 is treated as a relative path and joined to a fixed image host
        // prefix before loading.
        FastenUtils.GlideLoadImageWithDraft(context, holder.imageView, "https://img.example/" + draft.listImageUrl1, 2);
        // An explicit empty string clears text left over from a recycled row when this draft has
        // no title.
        if (!TextUtils.isEmpty(draft.title)) {
            holder.title.setText(draft.title);
        } else {
            holder.title.setText("");
        }
        holder.time.setText("更新于:" + draft.stringUpdateTime);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EditorActivity.class);
                // The editor receives only the id under the key draftId, not the draft object
                // itself.
                intent.putExtra("draftId", draft.id);
                context.startActivity(intent);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                PublishDialog dialog = new PublishDialog(context);
                dialog.setInfo("确定要删除这篇文章吗？", "删除后将不可找回", "确定", "再想想");
                // clickLeft runs the delete request. clickRight has no action of its own, so
                // choosing it deletes nothing.
                dialog.setDialogClickListener(new DialogClickListener() {
                    @Override
                    public void clickLeft() {
                        EditorModel.deleteDraft(context, draft.id, new SendYzmCallback() {
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                MessageDialog dialog = new MessageDialog(context);
                                dialog.setMessage("连接服务器失败，请稍后再试！");
                                dialog.show();
                            }

                            @Override
                            public void onResponse(Result<String> response, int id) {
                                if (response.status == 0) {
                                    // Removes by object match rather than by the bound position,
                                    // so deletes that finish out of order still remove the right
                                    // draft.
                                    list.remove(draft);
                                    // A full refresh is used because the draft's current position
                                    // is not tracked after removal.
                                    notifyDataSetChanged();
                                    if (noneItemListener != null) {
                                        noneItemListener.noneItemToDo();
                                    }
                                } else {
                                    MessageDialog dialog1 = new MessageDialog(context);
                                    if (TextUtils.isEmpty(response.codeMsg)) {
                                        dialog1.setMessage("删除文章失败！");
                                    } else {
                                        dialog1.setMessage(response.codeMsg);
                                    }
                                    dialog1.show();
                                }
                            }
                        });
                    }

                    @Override
                    public void clickRight() {

                    }
                });
                dialog.show();
                // Returning true consumes the long press, so the row's normal click, which would
                // open the editor, does not also fire.
                return true;
            }
        });

    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title, time;
        private RoundedImageView imageView;

        public MyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.editor_title);
            time = (TextView) itemView.findViewById(R.id.tv_editor_time);
            imageView = (RoundedImageView) itemView.findViewById(R.id.editor_image);
        }
    }
}
