/*
 * Edits a device's channel list. The server returns the channels in use ("channel1") and the
 * channels available ("channel2"), which fill two four-column grids. The two adapters and the drag
 * callback share the chanelTitles and addTitles lists, so each move mutates those lists and then
 * notifies. An edit toggle switches between drag mode and normal mode. In drag mode, tapping a
 * used channel moves it to the available list and a long press starts a drag. In normal mode,
 * tapping a used channel saves the order and returns the tapped position. Both saving paths send
 * the comma-joined ids of the used channels and, on success, return the edited list as the
 * activity result.
 */
package efc.net.efcspace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import efc.net.efcspace.R;
import efc.net.efcspace.adapter.ChanelAdapter;
import efc.net.efcspace.adapter.MoreChanelAdapter;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.ChannelManageCallback;
import efc.net.efcspace.callback.MyItemTouchHelper;
import efc.net.efcspace.callback.OnRecyclerViewItemClickListener;
import efc.net.efcspace.callback.OnRecyclerViewMoreChanelItemClickListener;
import efc.net.efcspace.callback.SendYzmCallback;
import efc.net.efcspace.entity.Channel;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.view.MessageDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 频道编辑
 */
public class ChanelActivity extends BaseAppCompatActivity implements OnRecyclerViewItemClickListener ,
        OnRecyclerViewMoreChanelItemClickListener{
    private TextView chanel_set,hint;
    private RecyclerView chanel_rc,add_rc;
    private ChanelAdapter chanelAdapter;
    /**
     * Shared with ChanelAdapter and MyItemTouchHelper. Its order, including drag reordering, is
     * exactly the order of the ids sent to the server.
     */
    private ArrayList<Channel> chanelTitles = new ArrayList<>();
    /**
     * Shared with MoreChanelAdapter. Channels moved out of the used list are appended here.
     */
    private ArrayList<Channel> addTitles = new ArrayList<>();
    private RelativeLayout close;
    private ItemTouchHelper itemTouchHelper;
    private MyItemTouchHelper callback;
    private MoreChanelAdapter moreChanelAdapter;
    /**
     * Edit-mode flag. It decides whether tapping a used channel removes it or saves and returns,
     * and whether a long press may start a drag.
     */
    private boolean isDrag=false;
    /**
     * Holds the most recently created message dialog, so onDestroy can dismiss it if it is still
     * showing.
     */
    private MessageDialog dialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_chanel);
        initView();
        initData();
    }
    /**
     * Fetches both channel lists for this device. Errors are only logged, so both grids stay
     * empty.
     */
    private void initData() {
        LogUtils.log("deviceId", MyApplication.deviceKye);
        MianModel.httpChannelManageList(this,1,MyApplication.deviceKye,0,new ChannelManageCallback(){

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("e",e.toString());
            }

            @Override
            public void onResponse(Result<Map<String, List<Channel>>> result, int id) {
                // Status 0 replaces the contents of both shared lists in place, which keeps the
                // adapters and the drag callback pointing at current data.
                if(result.status==0){
                    chanelTitles.clear();
                    addTitles.clear();
                    chanelTitles.addAll(result.data.get("channel1"));
                    addTitles.addAll(result.data.get("channel2"));
                    // The first response builds the used-channel adapter and attaches the drag
                    // helper to its grid. Later responses only notify.
                    if(chanelAdapter==null){
                        chanelAdapter = new ChanelAdapter(ChanelActivity.this,chanelTitles);
                        chanel_rc.setAdapter(chanelAdapter);
                        callback = new MyItemTouchHelper(chanelTitles,chanelAdapter);
                        itemTouchHelper = new ItemTouchHelper(callback);
                        itemTouchHelper.attachToRecyclerView(chanel_rc);
                        chanelAdapter.setOnRecyclerViewItemClickListener(ChanelActivity.this);
                    }else{
                        chanelAdapter.notifyDataSetChanged();
                    }
                    // The available-channel grid is created or notified in the same way, and its
                    // taps go to onItemMoreClick.
                    if(moreChanelAdapter==null){
                        moreChanelAdapter = new MoreChanelAdapter(ChanelActivity.this,addTitles);
                        add_rc.setAdapter(moreChanelAdapter);
                        moreChanelAdapter.setOnRecyclerViewMoreChanelItemClickListener(ChanelActivity.this);
                    }else{
                        moreChanelAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }
    private void initView() {
        chanel_set = (TextView) findViewById(R.id.bianji);
        hint = (TextView) findViewById(R.id.tv_hint);
        chanel_rc = (RecyclerView) findViewById(R.id.gv_mychanel);
        add_rc = (RecyclerView) findViewById(R.id.gv_addchanel);
        close = (RelativeLayout) findViewById(R.id.close_image_rl);
        chanel_rc.setLayoutManager(new GridLayoutManager(this,4));
        add_rc.setLayoutManager(new GridLayoutManager(this,4));
        close.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Joins the used channel ids in display order and removes the trailing comma. For
                // example, ids 3, 7 and 12 give "3,7,12,", which becomes "3,7,12". With no
                // channels the string stays empty.
                StringBuilder sb = new StringBuilder("");
                for(Channel c:chanelTitles){
                    sb.append(c.id);
                    sb.append(",");
                }
                if(sb.length()>0){
                    sb.deleteCharAt(sb.lastIndexOf(","));
                }
                LogUtils.log("ids",sb.toString());
                MianModel.httpChannelUpdate(ChanelActivity.this,MyApplication.deviceKye,sb.toString(),new SendYzmCallback(){
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The close area is disabled while the update is in flight and re-enabled
                        // in onAfter, so repeated taps cannot send overlapping updates.
                        close.setEnabled(false);
                    }
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        close.setEnabled(true);
                        LogUtils.log("after","执行after");
                    }

                    @Override
                    public void onError(Call call, Exception e, int id){
                        LogUtils.log("TAG",e.toString());
                        dialog = new MessageDialog(ChanelActivity.this);
                        dialog.setMessage("请求服务器失败，请稍后再试");
                        dialog.show();
                    }
                    @Override
                    public void onResponse(Result<String> response, int id) {
                        LogUtils.log("onResponse","执行onResponse");
                        // After a successful save the edited list goes back to the caller under
                        // "editChanels", and the screen closes. A failure shows the server's
                        // message, or a fallback text when that message is empty.
                        if (response.status == 0) {
                            LogUtils.log("成功","成功");
                            Intent intent = new Intent();
                            intent.putParcelableArrayListExtra("editChanels",chanelTitles);
                            setResult(RESULT_OK,intent);
                            finish();
                        } else {
                            LogUtils.log("TAG","不成功");
                            dialog = new MessageDialog(ChanelActivity.this);
                            if(!TextUtils.isEmpty(response.codeMsg)){
                                dialog.setMessage(response.codeMsg);
                            }else{
                                dialog.setMessage("频道编辑失败！");
                            }
                            dialog.show();
                        }
                    }
                });
            }
        });
        // Toggles edit mode. It swaps the button and hint texts and tells the adapter whether to
        // show its edit state.
        chanel_set.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(!isDrag){
                    chanel_set.setText("完成");
                    hint.setText("拖拽可以排序");
                    if(chanelAdapter!=null){
                        chanelAdapter.setShow(true);
                    }
                    isDrag=!isDrag;
                }else{
                    chanel_set.setText("编辑");
                    hint.setText("点击进入频道");
                    if(chanelAdapter!=null){
                        chanelAdapter.setShow(false);
                    }
                    isDrag=!isDrag;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing, so it does not outlive the activity's window.
        if(dialog!=null&&dialog.isShowing()){
            dialog.dismiss();
        }
        super.onDestroy();
    }
    //点击事件处理
    @Override
    public void onClick(RecyclerView.ViewHolder holder) {
        // Layout position is the channel's current index in chanelTitles. The callbacks below
        // capture it as final.
        final int pos = holder.getLayoutPosition() ;
        if(isDrag){
            // In edit mode the tapped channel moves to the end of the available list. Both grids
            // are fully refreshed because both lists changed.
            Channel channel = chanelTitles.remove(pos);
            addTitles.add(channel);

            chanelAdapter.notifyDataSetChanged();
            moreChanelAdapter.notifyDataSetChanged();

            LogUtils.log("TAG","上面的channel个数:"+chanelTitles.size()+";下面的channel个数:"+ addTitles.size());
        }else {
            // Outside edit mode, a tap saves the current order with the same id string as closing,
            // then returns.
            StringBuilder sb = new StringBuilder("");
            for (Channel c : chanelTitles) {
                sb.append(c.id);
                sb.append(",");
            }
            sb.deleteCharAt(sb.lastIndexOf(","));
            LogUtils.log("ids1", sb.toString());
            MianModel.httpChannelUpdate(ChanelActivity.this, MyApplication.deviceKye, sb.toString(),new SendYzmCallback() {

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtils.log("TAG",e.toString());
                    dialog = new MessageDialog(ChanelActivity.this);
                    dialog.setMessage("请求服务器失败，请稍后再试");
                    dialog.show();

                }

                @Override
                public void onResponse(Result<String> response, int id) {
                    LogUtils.log("onResponse","执行onResponse");
                    if (response.status == 0) {
                        LogUtils.log("TAG","成功");
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("editChanels", chanelTitles);
                        // Alongside the list, the result marks that a channel was selected and
                        // gives its index in the saved order.
                        intent.putExtra("select",true);
                        intent.putExtra("position",pos);
                        setResult(RESULT_OK,intent);
                        finish();
                    } else {
                        LogUtils.log("TAG","不成功");
                        dialog = new MessageDialog(ChanelActivity.this);
                        if (!TextUtils.isEmpty(response.codeMsg)) {
                            dialog.setMessage(response.codeMsg);
                        } else {
                            dialog.setMessage("编辑频道失败!");
                        }
                        dialog.show();
                    }
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                    LogUtils.log("onafter","执行onafter");
                }
            });
        }
        }

    @Override
    public void onLongClick(RecyclerView.ViewHolder holder) {
        // A long press starts a drag only in edit mode, and never on the first position.
        int position = holder.getLayoutPosition();
        if(isDrag&&position!=0){
            itemTouchHelper.startDrag(holder);
            LogUtils.log("TAG","view:"+holder.getLayoutPosition());
        }
    }
    //添加频道
    @Override
    public void onItemMoreClick(RecyclerView.ViewHolder holder) {
        // Moves the tapped available channel to the end of the used list. This works whether or
        // not edit mode is on.
        int pos = holder.getLayoutPosition();
        Channel channel = addTitles.remove(pos);
        chanelTitles.add(channel);
        moreChanelAdapter.notifyDataSetChanged();
        chanelAdapter.notifyDataSetChanged();
        LogUtils.log("TAG","上面的channel个数:"+chanelTitles.size()+";下面的channel个数:"+ addTitles.size());
    }
}
