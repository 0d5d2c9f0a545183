/*
 * Runs the app's main page: a tab strip bound to a pager of channel pages, and a pop-up audio
 * player panel driven by a bound FmMediaService. loadData fetches the channel list, builds or
 * refreshes the pager adapter, and caches the list as JSON in shared preferences; on a network
 * error, the cached list is used instead. A channel switch requested before the list arrives is
 * stored in hasSwitched and targeChannelId, and applied when the list loads. Tapping the player
 * icon binds the service; the connection then installs a MediaCallback and calls loadFmData, which
 * feeds the next track's URL to the binder, and the play callback starts a one-second progress
 * loop on the handler. Favoriting, sharing and the results from the channel editor (1001) and the
 * audio list (1005) all act on the shared channels, audio and fmId fields.
 */
package efc.net.efcspace.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.progressindicator.AVLoadingIndicatorView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.ChanelActivity;
import efc.net.efcspace.activity.FmListActivity;
import efc.net.efcspace.activity.MainSearchActivity;
import efc.net.efcspace.adapter.MainPagerAdapter;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.AudioCallback;
import efc.net.efcspace.callback.ChannelListCallback;
import efc.net.efcspace.callback.FollowCallback;
import efc.net.efcspace.callback.MediaCallback;
import efc.net.efcspace.callback.ShareCallback;
import efc.net.efcspace.entity.Audio;
import efc.net.efcspace.entity.Channel;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.ResultChannelList;
import efc.net.efcspace.entity.Share;
import efc.net.efcspace.model.FmModel;
import efc.net.efcspace.model.MianModel;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.service.FmMediaService;
import efc.net.efcspace.utils.BitmapUtils;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.IconMsgDialog;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.SuperViewPager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Implements View.OnClickListener so that one onClick method, switching on view id, handles the
 * player panel, the search box, the add button and the buttons of the share dialog.
 */
public class MainFragemt extends Fragment implements View.OnClickListener {

    /**
     * Element order is the tab order, so an index into this list is a pager position. It starts
     * empty, which is how swithChannelById knows the list has not loaded yet.
     */
    ArrayList<Channel> channels = new ArrayList<>();
    private View view;
    private XTabLayout xTabLayout;
    private MainPagerAdapter adapter;
    private SuperViewPager viewPager;
    private TextView search;
    /**
     * True while a switch request from swithChannelById is waiting for the channel list. Both
     * loadData handlers check it after installing a list.
     */
    private boolean hasSwitched;
    private int targeChannelId;
    private ImageView fm_icon;
    private LinearLayout fm_controllor;
    private TextView fm_title;
    private ImageView fm_fanhui;
    private ImageView fm_list;
    private ImageView fm_shouqi;
    private ImageView fm_play;
    private ImageView fm_shouc;
    private TextView fm_currten_time;
    private TextView fm_count_time;
    private SeekBar seekBar;
    /**
     * Static, so one value is shared by every instance. The play callback sets it to true and the
     * pause callback sets it to false. It is passed to FmListActivity as the "status" extra.
     */
    public static boolean status_play;
    private RelativeLayout rl_share, rl_add;
    private AVLoadingIndicatorView avi;
    private View shareView;
    //弹出框视图控件
    private Button cancel;
    private LinearLayout ll_hy;
    private LinearLayout ll_pyq;
    private Dialog shareDialog;
    /**
     * The track now loaded in the player, or null before the first successful load and after a
     * reset. The favorite and share actions require it; the play button fetches a track when it is
     * null.
     */
    private Audio audio;
    /**
     * MyHandler holds this fragment only weakly. The same handler runs both the progress ticks and
     * the login message sent by the receiver.
     */
    private Handler handler = new MyHandler(this);
    /**
     * Non-null only from onServiceConnected until a reset (rl_fanhui or destory) sets it back to
     * null. bindFmMediaService, loadFmData and the play button all key off it.
     */
    private FmMediaService.MyBinder myBinder;
    /**
     * Bound by bindFmMediaService and unbound in onDestroy and by the rl_fanhui button.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //此处将其转型为便于使用的自定义的类
            myBinder = (FmMediaService.MyBinder) service;
            // The login receiver is registered once per connection and unregistered by the close
            // callback, so collection refreshes only happen while a player session is live.
            registerUpdataCollection();
            // The service reports its state changes through these callbacks; they keep the button
            // state, the icon, the progress loop and the fields in step with it.
            myBinder.setMediaListener(new MediaCallback() {
                @Override
                public void perpared() {
                    // getMusicDuration is the track length in milliseconds, formatted as minutes
                    // and seconds; for example 185000 ms shows "3:05". No hour field is printed,
                    // so minutes roll over at 60.
                    fm_count_time.setText(time.format(myBinder.getMusicDuration()));
                    // The max is the duration in milliseconds, the same unit as getPlayProgress
                    // and seekToPosition, so a progress value maps straight to a seek position.
                    seekBar.setMax(myBinder.getMusicDuration());
                    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // The progressRunnable also calls setProgress every second; this check
                            // stops those updates from seeking the player back to where it already
                            // is.
                            if (fromUser) {
                                myBinder.seekToPosition(progress);
                                fm_currten_time.setText(time.format(myBinder.getPlayProgress()));
                            }
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                    // Playback starts only after the duration and the seek listener are in place;
                    // the resulting play callback then starts the progress loop.
                    myBinder.playMusic();
                }

                @Override
                public void destory() {
                    // The ticks are removed before myBinder is nulled, because progressRunnable
                    // reads myBinder and would dereference null on its next run.
                    handler.removeCallbacks(progressRunnable);
                    if (myBinder != null) {
                        // fmId returns to 0, its starting value, so the next getAudioNext call is
                        // made as on a first load.
                        fmId = 0;
                        audio = null;
                        seekBar.setProgress(0);
                        fm_currten_time.setText("0:00");
                        fm_title.setText("暂无播报");
                        fm_count_time.setText("0:00");

                        myBinder.closeMedia();
                        myBinder = null;
                    }
                }

                @Override
                public void play() {
                    // The static flag and the selected state of the play button are the two places
                    // play state is kept; the fm_play click branch reads the button state.
                    status_play = true;
                    fm_play.setSelected(true);
                    Glide.with(getActivity()).load(R.drawable.fm_status).into(fm_icon);
                    // Starts the self-reposting progress loop. The pause, close and destory
                    // callbacks and onDestroy each remove it.
                    handler.post(progressRunnable);
                }

                @Override
                public void pause() {
                    LogUtils.log("TAG", "pause");
                    status_play = false;
                    fm_play.setSelected(false);
                    //播放状态改变广播
                    Intent intent = new Intent("efucai.net.fm");
                    intent.putExtra("fmId", fmId);
                    getActivity().sendBroadcast(intent);

                    Glide.with(getActivity()).load(R.drawable.fm_shouye1).into(fm_icon);
                    handler.removeCallbacks(progressRunnable);
                }

                @Override
                public void close() {
                    fm_play.setSelected(false);
                    Glide.with(getActivity()).load(R.drawable.fm_shouye).into(fm_icon);
                    // Hides the panel, stops the ticks and drops the login receiver. Unlike
                    // destory, it leaves myBinder, audio and fmId as they are.
                    fm_controllor.setVisibility(View.INVISIBLE);
                    handler.removeCallbacks(progressRunnable);
                    unRegisterUpdataCollection();
                }

                @Override
                public void getNextMusic() {
                    // loadFmData sends the current fmId, so the request asks for the track after
                    // the one that just ended.
                    loadFmData();//自动播放播放下一首
                }
            });
            // The first track is fetched here, because loadFmData does nothing while myBinder is
            // still null.
            loadFmData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A login event is forwarded as message 1 to the handler, which asks the server for
            // the current track's favorite state.
            if (intent.getAction().equals("action.efucai.logon")) {
                Message message = new Message();
                message.what = 1;//更新收藏
                handler.sendMessage(message);
            }
        }
    };
    /**
     * One formatter shared by perpared, the seek listener and progressRunnable, so all three time
     * labels use the same pattern.
     */
    private SimpleDateFormat time = new SimpleDateFormat("m:ss");
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the main thread through the handler, setting the bar and the label, then
            // queues itself again one second later; for example, a progress of 61000 ms shows
            // "1:01". The loop runs until removeCallbacks is called.
            seekBar.setProgress(myBinder.getPlayProgress());
            fm_currten_time.setText(time.format(myBinder.getPlayProgress()));
            handler.postDelayed(progressRunnable, 1000);
        }
    };
    private String title;
    private String shareUrl;
    private int shareId;
    /**
     * Set to true at the start of each share request. The image-failure branch sends the
     * default-icon share only while it is true and then clears it, so a failure sends at most one
     * fallback share per request.
     */
    private boolean isFristShare;
    /**
     * Id of the current track, or 0 when none is loaded. It is sent to getAudioNext,
     * getAudioCollectionStatus, FmListActivity and the pause broadcast.
     */
    private int fmId = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across view re-creations, so initview, and with it loadData, runs
        // only once per fragment instance.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_mian, container, false);
            initview();
        }
        return view;
    }

    /**
     * Selects the page for a channel id; 0 selects the first page, and an id not in channels
     * leaves the page unchanged. If channels are not loaded yet, the id is stored and applied
     * after the list loads.
     */
    public void swithChannelById(int targeChannelId) {
        LogUtils.log("TAG", "id=" + targeChannelId);
        if (!channels.isEmpty()) {
            if (targeChannelId != 0) {
                // Stops at the first channel whose id matches; an unmatched id runs through the
                // whole list without moving the pager.
                for (Channel channel : channels) {
                    int targetId = channel.id;
                    if (targetId == targeChannelId) {
                        int index = channels.indexOf(channel);
                        viewPager.setCurrentItem(index);
                        break;
                    }
                }
            } else {
                viewPager.setCurrentItem(0);
            }

            // Any pending request is cleared here, because the list is present and the switch has
            // been applied.
            hasSwitched = false;
        } else {
            hasSwitched = true;
            this.targeChannelId = targeChannelId;
        }
    }

    @Override
    public void onDestroy() {
        // The ticks are stopped before the binder is closed and unbound, because progressRunnable
        // reads the binder.
        handler.removeCallbacks(progressRunnable);
        if (myBinder != null) {
            myBinder.closeMedia();
            getActivity().unbindService(conn);
        }
        super.onDestroy();
    }

    private void initview() {
        avi = (AVLoadingIndicatorView) view.findViewById(R.id.avi);
        xTabLayout = (XTabLayout) view.findViewById(R.id.xtablayot);
        fm_icon = (ImageView) view.findViewById(R.id.fm_icon);
        fm_controllor = (LinearLayout) view.findViewById(R.id.fm_contollor);
        fm_title = (TextView) view.findViewById(R.id.fm_title);
        fm_fanhui = (ImageView) view.findViewById(R.id.rl_fanhui);
        fm_list = (ImageView) view.findViewById(R.id.rl_fmlist);
        fm_shouqi = (ImageView) view.findViewById(R.id.rl_shouqi);
        rl_share = (RelativeLayout) view.findViewById(R.id.rl_share);
        fm_play = (ImageView) view.findViewById(R.id.fm_play);
        fm_shouc = (ImageView) view.findViewById(R.id.fm_shouc);
        fm_currten_time = (TextView) view.findViewById(R.id.fm_current_time);
        fm_count_time = (TextView) view.findViewById(R.id.fm_count_time);
        seekBar = (SeekBar) view.findViewById(R.id.fm_seekbar);
        rl_add = (RelativeLayout) view.findViewById(R.id.rl_add);

        // The add button is drawn at half opacity.
        rl_add.setAlpha(0.5f);
        rl_add.setOnClickListener(this);
        fm_icon.setOnClickListener(this);
        fm_controllor.setOnClickListener(this);
        fm_fanhui.setOnClickListener(this);
        fm_list.setOnClickListener(this);
        fm_play.setOnClickListener(this);
        fm_shouc.setOnClickListener(this);
        fm_shouqi.setOnClickListener(this);
        rl_share.setOnClickListener(this);

        viewPager = (SuperViewPager) view.findViewById(R.id.viewpager);
        search = (TextView) view.findViewById(R.id.tv_search);
        search.setOnClickListener(this);
        // Called last, because its callbacks use avi, viewPager and xTabLayout, which must already
        // be found.
        loadData();
    }

    private void loadData() {

        MianModel.httpChannelList(getContext(), 1, MyApplication.deviceKye, 0, new ChannelListCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                avi.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                avi.setVisibility(View.GONE);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtils.log("TAG", "channelList失败" + e);
                // Falls back to the JSON saved by the last successful onResponse. An empty cache
                // leaves the tabs as they were.
                String mainChannelJsonStr = SharedPreferencesUtils.getMainChannelJsonStr(getContext());
                LogUtils.log("TAG", mainChannelJsonStr);
                if (!TextUtils.isEmpty(mainChannelJsonStr)) {
                    // A TypeToken is needed because Gson cannot recover the element type of a
                    // generic ArrayList at runtime.
                    Type type = new TypeToken<ArrayList<Channel>>() {
                    }.getType();
                    channels = new Gson().fromJson(mainChannelJsonStr, type);
                    // The adapter, tab binding and tab listener are set up only the first time a
                    // list arrives; later lists go through setFragments on the existing adapter.
                    if (adapter == null) {
                        adapter = new MainPagerAdapter(getChildFragmentManager(), channels);
                        viewPager.setAdapter(adapter);
                        xTabLayout.setupWithViewPager(viewPager);
                        setTab();
                    } else {
                        adapter.setFragments(channels);
                    }
                    //指定频道定位
                    if (!hasSwitched) {
                        for (Channel channel : channels) {
                            int isLocate = channel.isLocate;
                            if (isLocate == 1) {
                                //频道跳转到该频道
                                int index = channels.indexOf(channel);
                                viewPager.setCurrentItem(index);
                                break;
                            }
                        }
                    } else {
                        swithChannelById(targeChannelId);
                    }
                }

            }

            @Override
            public void onResponse(ResultChannelList response, int id) {
                // A non-zero status or null or empty data keeps the current tabs and leaves the
                // cache untouched.
                if (response.status != 0) {
                    // A status other than 0, or null or empty data, keeps the current tabs and
                    // leaves the cache untouched.
                    return;
                }
                if (response.data == null || response.data.isEmpty()) {
                    return;
                }
                LogUtils.log("TAG", "channelList解析成功--" + response.data.get(0).channelName);
                channels = (ArrayList<Channel>) response.data;
                if (adapter == null) {
                    adapter = new MainPagerAdapter(getChildFragmentManager(), channels);
                    viewPager.setAdapter(adapter);
                    xTabLayout.setupWithViewPager(viewPager);
                    setTab();
                } else {
                    adapter.setFragments(channels);
                }
                //指定频道定位
                for (Channel channel : channels) {
                    int isLocate = channel.isLocate;
                    if (isLocate == 1) {
                        //频道跳转到该频道
                        int index = channels.indexOf(channel);
                        viewPager.setCurrentItem(index);
                        break;
                    }
                }
                // Applied after the isLocate default so that a requested channel overrides it; for
                // example, a request for id 7 that arrived early moves the pager to the tab with
                // id 7.
                if (hasSwitched) {
                    swithChannelById(targeChannelId);
                }
                //保存频道json
                Gson gson = new Gson();
                LogUtils.log("TAG", "time1=" + System.currentTimeMillis());
                String chanelJson = gson.toJson(channels);
                LogUtils.log("TAG", chanelJson);
                SharedPreferencesUtils.saveMainChannelJsonStr(getContext(), chanelJson);
                LogUtils.log("TAG", "time2=" + System.currentTimeMillis());
            }
        });
    }

    @Override
    public void onPause() {
        // The player panel never survives the fragment pausing; the player icon reopens it.
        if (fm_controllor.getVisibility() == View.VISIBLE) {
            fm_controllor.setVisibility(View.INVISIBLE);
        }
        super.onPause();
    }

    private void setTab() {
        // Selecting a tab moves the pager, and leaving a tab hides the player panel.
        xTabLayout.setOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                LogUtils.log("onTabSelected", "onTabSelected");
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {
                LogUtils.log("onTabUnselected", "onTabUnselected");
                if (fm_controllor.getVisibility() == View.VISIBLE) {
                    fm_controllor.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {
                LogUtils.log("onTabReselected", "onTabReselected");

            }
        });
    }

    private void registerUpdataCollection() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("action.efucai.logon");
        getContext().registerReceiver(receiver, filter);
    }

    private void unRegisterUpdataCollection() {
        getContext().unregisterReceiver(receiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is hidden, for example behind a sibling fragment, the panel is hidden
        // too.
        if (hidden) {
            fm_controllor.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tap toggles the panel and also calls bindFmMediaService, which binds only when
            // myBinder is null.
            case R.id.fm_icon:
                if (fm_controllor.getVisibility() == View.VISIBLE) {
                    fm_controllor.setVisibility(View.INVISIBLE);
                } else {
                    fm_controllor.setVisibility(View.VISIBLE);
                    fm_title.setSelected(true);
                }
                bindFmMediaService();
                break;
            case R.id.fm_play:
                if (myBinder != null) {
                    // With a live service but no track yet, this tap loads one instead of toggling
                    // playback.
                    if (audio == null) {
                        loadFmData();
                        return;
                    }
                    // The selected state is set by the play and pause callbacks, so it shows which
                    // of the two calls applies.
                    if (fm_play.isSelected()) {
                        myBinder.pauseMusic();
                    } else {
                        myBinder.playMusic();
                    }
                }
                break;
            case R.id.fm_shouc:
                if (audio != null) {
                    collectionFm();
                } else {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setMessage("播报信息还没加载完成，无法收藏！");
                    messageDialog.show();
                }
                break;
            case R.id.rl_share:
                showSheetShareDialog();
                break;
            // The moments button passes type 0, which setWXShareInfo maps to the timeline scene;
            // the friend button passes 1, the chat session scene.
            case R.id.ll_share_pyq:
                shareDialog.dismiss();
                shareToWXfriendCircleOrSession(0);
                break;
            case R.id.ll_share_hy:
                shareDialog.dismiss();
                shareToWXfriendCircleOrSession(1);
                break;
            case R.id.btn_share_cancel:
                shareDialog.dismiss();

                break;
            case R.id.rl_add:
                int index = viewPager.getCurrentItem();
                // Stores the current tab's name so that onActivityResult can find the same channel
                // in the edited list when no "select" flag comes back.
                title = channels.isEmpty() ? null : channels.get(index).channelName;
                Intent addIntent = new Intent(getActivity(), ChanelActivity.class);
                startActivityForResult(addIntent, 1001);
                break;
            case R.id.rl_fanhui:
                // Resets the player like the destory callback, and in addition unbinds the
                // service, so the next icon tap binds it again.
                if (myBinder != null) {
                    fmId = 0;
                    audio = null;
                    seekBar.setProgress(0);
                    fm_currten_time.setText("0:00");
                    fm_title.setText("暂无播报");
                    fm_count_time.setText("0:00");
                    handler.removeCallbacks(progressRunnable);
                    myBinder.closeMedia();
                    getActivity().unbindService(conn);
                    myBinder = null;
                }
                break;
            case R.id.rl_fmlist:
                Intent fmlist = new Intent(getContext(), FmListActivity.class);
                // The list screen receives the current track and play state, and returns a chosen
                // track under request code 1005.
                fmlist.putExtra("fmId", fmId);
                fmlist.putExtra("status", status_play);
                startActivityForResult(fmlist, 1005);
                break;
            case R.id.rl_shouqi:
                fm_controllor.setVisibility(View.INVISIBLE);
                break;
            case R.id.tv_search://搜索
                Intent search = new Intent(getActivity(), MainSearchActivity.class);
                startActivity(search);

                break;
            default:
                break;
        }
    }

    private void collectionFm() {
        // The button is disabled from request start until onAfter, so repeated taps cannot send
        // overlapping requests.
        MineModel.httpPostCollectionArticle(getContext(), audio.id, 4, new FollowCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                fm_shouc.setEnabled(false);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                fm_shouc.setEnabled(true);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                MessageDialog messageDialog = new MessageDialog(getContext());
                messageDialog.setMessage("连接服务器失败，请稍后再试！");
                messageDialog.show();
            }

            @Override
            public void onResponse(Result<Integer> response, int id) {
                if (response.status == 0) {
                    // On status 0, data 0 means the track was favorited and data 1 means it was
                    // unfavorited; the button state follows. Status 1 with code 2024 sends the
                    // user to log in, and other failures show codeMsg or a default message.
                    if (response.data == 0) {
                        //收藏成功
                        IconMsgDialog iconMsgDialog = new IconMsgDialog(getContext());
                        iconMsgDialog.setMessage("收藏成功!");
                        iconMsgDialog.show();
                        fm_shouc.setSelected(true);
                    } else if (response.data == 1) {
                        //已经取消收藏
                        IconMsgDialog iconMsgDialog = new IconMsgDialog(getContext());
                        iconMsgDialog.setMessage("已经取消收藏!");
                        iconMsgDialog.show();
                        fm_shouc.setSelected(false);
                    }
                } else if (response.status == 1 && response.code == 2024) {
                    FastenUtils.needUserLogin(getContext());
                } else {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    if (!TextUtils.isEmpty(response.codeMsg)) {
                        messageDialog.setMessage(response.codeMsg);
                    } else {
                        messageDialog.setMessage("收藏失败，请稍后再试！");
                    }
                    messageDialog.show();
                }
            }
        });
    }


    private void shareToWXfriendCircleOrSession(final int type) {
        isFristShare = true;
        if (audio != null) {
            // shareUrl is kept in a field because setWXShareInfo reads it later as the audio
            // stream address.
            shareId = audio.id;
            shareUrl = audio.audioUrl;
            MineModel.httpGetShare(getContext(), shareId, 5, new ShareCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setMessage("获取分享信息失败!");
                    messageDialog.show();
                }

                @Override
                public void onResponse(final Result<Share> response, int id) {
                    if (response.status == 0) {
                        if (response.data != null) {
                            LogUtils.log("TAG", "分享图标路径:" + response.data.imageUrl);
                            //通过Glide开始加载图片请求
                            Glide.with(getContext())
                                    .load(response.data.imageUrl)
                                    .asBitmap()
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            LogUtils.log("TAG", "下载图片失败");
                                            //第一次加载失败时使用默认图标
                                            if (isFristShare) {
                                                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                                                setWXShareInfo(response.data, type, bitmap);
                                                isFristShare = !isFristShare;
                                            }
                                        }

                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            LogUtils.log("Bmp", "w=" + bitmap.getWidth() + "h=" + bitmap.getHeight());
                                            if (bitmap != null) {
                                                setWXShareInfo(response.data, type, bitmap);
                                            } else {
                                                Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon);
                                                setWXShareInfo(response.data, type, bitmap2);
                                            }

                                        }
                                    });

                        }
                    } else {
                        MessageDialog messageDialog = new MessageDialog(getContext());
                        if (!TextUtils.isEmpty(response.codeMsg)) {
                            messageDialog.setMessage(response.codeMsg);
                        } else {
                            messageDialog.setMessage("获取分享信息失败!");
                        }
                        messageDialog.show();
                    }
                }
            });
        } else {
            MessageDialog messageDialog = new MessageDialog(getActivity());
            messageDialog.setMessage("还没有获取到当前播报的信息，请稍后再试！");
            messageDialog.show();
        }
    }

    private void setWXShareInfo(Share share, int type, @NonNull Bitmap bitmap) {
        //音乐实例化对象
        WXMusicObject music = new WXMusicObject();
        music.musicUrl = share.redirectUrl;
        music.musicDataUrl = shareUrl;

        //微信消息
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = share.title;
        msg.description = share.shareDesc;
        LogUtils.log("TAG", "w=" + bitmap.getWidth() + ",h=" + bitmap.getHeight());

        // The icon is scaled to 120 by 120 pixels before it is converted into the message's
        // thumbnail bytes, whatever the size of the source image.
        Bitmap twoBitmap = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(twoBitmap,
                true);
        LogUtils.log("TAG", "size=" + msg.thumbData.length);
        //发送请求
        SendMessageToWX.Req sendMessage = new SendMessageToWX.Req();
        // The transaction string is "FM" followed by the current time in milliseconds, for example
        // "FM" plus 13 digits.
        sendMessage.transaction = "FM" + System.currentTimeMillis();//唯一标识这一次发送
        sendMessage.message = msg;
        // Type 0 selects the timeline scene; any other value selects the chat session scene.
        sendMessage.scene = (type == 0) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", false);
        api.sendReq(sendMessage);
    }


    /**
     * A new dialog is built on each tap. The field keeps the latest one so that onClick can
     * dismiss it, and its three buttons route to onClick through their ids.
     */
    private void showSheetShareDialog() {
        /**
         * 显示Dialog处理
         */

        shareDialog = new Dialog(getActivity(), R.style.MyDialogTheme);
        shareView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_share, null);

        ll_pyq = (LinearLayout) shareView.findViewById(R.id.ll_share_pyq);
        ll_hy = (LinearLayout) shareView.findViewById(R.id.ll_share_hy);
        cancel = (Button) shareView.findViewById(R.id.btn_share_cancel);

        ll_pyq.setOnClickListener(this);
        ll_hy.setOnClickListener(this);
        cancel.setOnClickListener(this);
        shareDialog.setContentView(shareView);
        Window dialogWindow = shareDialog.getWindow();
        // With bottom gravity, y is an offset up from the bottom edge, so the sheet sits 20 pixels
        // above it at full width.
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.y = 20;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        /**
         * 设置窗口的宽高
         */
        dialogWindow.setAttributes(layoutParams);
        shareDialog.setCanceledOnTouchOutside(true);
        shareDialog.show();
    }

    private void bindFmMediaService() {
        // BIND_AUTO_CREATE creates the service if needed. onServiceConnected then sets myBinder,
        // which makes later calls here do nothing.
        if (myBinder == null) {
            Intent intent = new Intent(getActivity(), FmMediaService.class);
            getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
        }
    }

    private void loadFmData() {
        // Does nothing without a binder. On status 0 with data, it replaces audio and fmId, sets
        // the favorite button and the title, and hands the URL to the service. A non-zero status
        // shows codeMsg, or a default end-of-list message when codeMsg is empty.
        if (myBinder != null) {
            FmModel.getAudioNext(getContext(), fmId, new AudioCallback() {
                @Override
                public void onError(Call call, Exception e, int id) {
                    MessageDialog messageDialog = new MessageDialog(getContext());
                    messageDialog.setMessage("加载播报信息失败，请稍后再试！");
                    messageDialog.show();
                }

                @Override
                public void onResponse(Result<Audio> response, int id) {
                    if (response.status == 0) {
                        if (response.data != null) {
                            audio = response.data;
                            fmId = audio.id;
                            // isCollection 0 shows the button as selected (favorited), the same
                            // meaning as the data value 0 in collectionFm.
                            if (response.data.isCollection == 0) {
                                fm_shouc.setSelected(true);
                            } else {
                                fm_shouc.setSelected(false);
                            }
                            fm_title.setText(response.data.title);
                            myBinder.setMediaDataSource(response.data.audioUrl, fmId);
                        }
                    } else {
                        MessageDialog messageDialog = new MessageDialog(getContext());
                        messageDialog.setMessage(TextUtils.isEmpty(response.codeMsg) ? "已经是最后一篇了！" : response.codeMsg);
                        messageDialog.show();
                    }
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            boolean isNotSame = true;
            switch (requestCode) {
                case 1001:
                    ArrayList<Channel> editChanels = data.getParcelableArrayListExtra("editChanels");
                    LogUtils.log("TAG", "返回的channel长度：" + editChanels.size());
                    int pos = data.getIntExtra("position", 0);
                    boolean select = data.getBooleanExtra("select", false);
                    // Without the "select" flag, the page is found again by matching the stored
                    // tab name. If no name matches, pos keeps the "position" extra, which defaults
                    // to 0.
                    if (!select) {
                        for (int i = 0; i < editChanels.size(); i++) {
                            Channel channel = editChanels.get(i);
                            if (channel.channelName.equals(title)) {
                                pos = i;
                                break;
                            }
                        }
                    }

                    // The lists are compared id by id in order; for example, old ids [3, 5, 8] and
                    // new ids [3, 8, 5] differ at index 1, so the tabs are rebuilt. Equal lists
                    // skip the adapter update.
                    if (editChanels != null && editChanels.size() == channels.size()) {
                        isNotSame = false;
                        for (int i = 0; i < editChanels.size(); i++) {
                            Channel channel = editChanels.get(i);
                            if (channel.id != channels.get(i).id) {
                                isNotSame = true;
                                break;
                            }
                        }
                    }

                    if (isNotSame) {
                        channels = editChanels;
                        LogUtils.log("TAG", "pos=" + pos + "isNot=" + isNotSame);
                        if (adapter == null) {
                            adapter = new MainPagerAdapter(getChildFragmentManager(), channels);
                            viewPager.setAdapter(adapter);
                            xTabLayout.setupWithViewPager(viewPager);
                            setTab();
                        } else {
                            adapter.setFragments(channels);
                        }
                    }
                    // The pager moves to pos even when the tabs were not rebuilt.
                    viewPager.setCurrentItem(pos);
                    break;

                case 1005:
                    // The chosen track arrives as a Parcelable under key "audio" inside the
                    // "Audio" bundle. It is used only while the service is bound.
                    Bundle bundle = data.getBundleExtra("Audio");
                    Audio audio = bundle.getParcelable("audio");
                    LogUtils.log("TAG", audio.title);
                    if (myBinder != null && audio != null) {
                        this.audio = audio;
                        fmId = audio.id;
                        fm_title.setText(audio.title);
                        if (audio.isCollection == 0) {
                            fm_shouc.setSelected(true);
                        } else {
                            fm_shouc.setSelected(false);
                        }
                        myBinder.setMediaDataSource(audio.audioUrl, fmId);
                    }
                    break;
            }
        }
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive, and each
     * handleMessage call first checks whether the fragment still exists.
     */
    private static class MyHandler extends Handler {
        WeakReference<MainFragemt> weakReference;

        MyHandler(MainFragemt mainFragemt) {
            this.weakReference = new WeakReference<MainFragemt>(mainFragemt);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainFragemt mainFragemt = weakReference.get();
            switch (msg.what) {
                case 1:
                    if (mainFragemt != null) {
                        // Asks for the favorite state of the current fmId with type 4, the same
                        // type collectionFm sends. Data 1 clears the button, any other data
                        // selects it, and a failed status clears it; network errors change
                        // nothing.
                        FmModel.getAudioCollectionStatus(mainFragemt.getContext(), mainFragemt.fmId, 4, new FollowCallback() {
                            @Override
                            public void onResponse(Result<Integer> response, int id) {
                                if (response.status == 0) {
                                    if (response.data == 1) {
                                        mainFragemt.fm_shouc.setSelected(false);
                                    } else {
                                        mainFragemt.fm_shouc.setSelected(true);
                                    }
                                } else {

                                    mainFragemt.fm_shouc.setSelected(false);
                                }


                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {

                            }
                        });
                    }


                    break;
            }
        }
    }


}
