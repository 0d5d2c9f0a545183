/*
 * Hosts the app's four main tabs and runs startup work: it starts push messaging, checks the
 * server for a newer app version, and swaps tab fragments in one container as the bottom bar
 * changes. Tab positions and the fragments list share one order, and prePosition records which
 * fragment is showing, so each switch hides the old one and adds or shows the new one. A redirect
 * intent returns the user to the home tab on a given channel. A newer version opens a dialog that
 * downloads the package with a progress bar and hands it to the installer.
 */
package efc.net.efcspace.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.widget.Toast;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.android.pushservice.PushManager;
import com.zhy.http.okhttp.callback.FileCallBack;

import efc.net.efcspace.R;
import efc.net.efcspace.application.MyApplication;
import efc.net.efcspace.callback.VersionCallBack;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.Version;
import efc.net.efcspace.fragment.DiscoverFragemt;
import efc.net.efcspace.fragment.EfcFragemt;
import efc.net.efcspace.fragment.MainFragemt;
import efc.net.efcspace.fragment.MineFragemt;
import efc.net.efcspace.utils.LogUtils;
import efc.net.efcspace.utils.VersionUpdata;
import efc.net.efcspace.view.MessageDialog;

import java.io.File;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class MainActivity extends BaseAppCompatActivity implements BottomNavigationBar.OnTabSelectedListener {

    private BottomNavigationBar navigationBar;
    /**
     * Index of the fragment now on screen, used as the "from" side of the next switch; it starts
     * at 0 to match the first selected tab and the fragment added by setDefaultFragment.
     */
    private int prePosition = 0;
    /**
     * Double-back-to-exit flag: true for about two seconds after the first back press, during
     * which a second press quits the app.
     */
    private boolean isExit = false;
    /**
     * The four tab fragments, in the same order as the bar items, so a tab position indexes this
     * list directly.
     */
    ArrayList<Fragment> fragments;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Shared flag, true while this activity exists; onDestroy sets it back to false.
        MyApplication.isMainExit = true;

        //Push服务
        PushManager.startWork(getApplicationContext(), 0, "YOUR_BAIDU_PUSH_API_KEY");

        // The push library takes a quiet window as start hour, start minute, end hour, end minute,
        // here 23:00 to 07:30.
        PushManager.setNoDisturbMode(getApplicationContext(), 23,0,7,30);

        //版本更新检测
        checkNewVersion();
        //初始化
        navigationBar = (BottomNavigationBar) findViewById(R.id.navigationbar);
        // The listener is attached before initialise(), but fragments are only built afterwards in
        // initFragment, which is why onTabSelected checks for a null list.
        navigationBar.setTabSelectedListener(this);
        navigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        navigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Item order here (home, discover, circle, mine) must match the order fragments are added
        // in initFragment, or tabs will show the wrong page.
        navigationBar.addItem(new BottomNavigationItem(R.drawable.tool_bar_shouye_hover, "首页").setInactiveIconResource(R.drawable.tool_bar_shouye))
                .setActiveColor(R.color.tab_text_select)
                .addItem(new BottomNavigationItem(R.drawable.home_faxian_hover, "发现").setInactiveIconResource(R.drawable.home_faxian))
                .setActiveColor(R.color.tab_text_select)
                .addItem(new BottomNavigationItem(R.drawable.tool_bar_fucaiquan_hover, "复材圈").setInactiveIconResource(R.drawable.tool_bar_fucaiquan))
                .setActiveColor(R.color.tab_text_select)
                .addItem(new BottomNavigationItem(R.drawable.tool_bar_yonghu_hover, "我的").setInactiveIconResource(R.drawable.tool_bar_yonghu))
                .setActiveColor(R.color.tab_text_select)
                .setFirstSelectedPosition(0)
                .initialise();

        initFragment();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.isMainExit = false;
    }

    @Override
    public void onBackPressed() {
        // The first press shows the hint and arms the flag; a background thread clears it after
        // 2000 ms, in finally so an interrupt also disarms it. Only a second press inside that
        // window reaches the app's exit routine.
        if (!isExit) {
            Toast.makeText(this,"再按一次退出",Toast.LENGTH_SHORT).show();
            isExit = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        isExit = false;
                    }
                }
            }).start();
        } else {
            MyApplication app = (MyApplication) getApplication();
            app.exit();
        }
    }

    /**
     * Fragments are created once here and reused for the activity's life; only the first is
     * attached now.
     */
    private void initFragment() {
        fragments = new ArrayList<>();
        fragments.add(new MainFragemt());
        fragments.add(new DiscoverFragemt());
        fragments.add(new EfcFragemt());
        fragments.add(new MineFragemt());
        setDefaultFragment();
    }

    /**
     * Adds only the home fragment; the others are added lazily the first time their tab is chosen
     * in switchContent.
     */
    private void setDefaultFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.container, fragments.get(0));
        transaction.show(fragments.get(0));
        transaction.commit();
    }

    /**
     * Fragments are hidden rather than removed, so each one keeps its views and state between
     * switches; "to" is added only on its first visit and shown afterwards.
     */
    public void switchContent(Fragment from, Fragment to) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (!to.isAdded()) { // 先判断是否被add过
            transaction
                    .hide(from).add(R.id.container, to).commit(); // 隐藏当前的fragment，add下一个到Activity中
        } else {
            transaction
                    .hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Ignores callbacks that arrive before initFragment or for a position beyond the list.
        if (fragments == null || position >= fragments.size()) {
            return;
        }
        Fragment to = fragments.get(position);
        Fragment from = fragments.get(prePosition);
        switchContent(from, to);
        // Record the new position only after the switch, so the next call hides this fragment.
        prePosition = position;
    }

    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The empty check comes first so that an intent with no action never reaches equals on
        // null.
        if (!TextUtils.isEmpty(intent.getAction()) && intent.getAction().equals("article.back.redirect")) {
            navigationBar.selectTab(0);
            //首页
            MainFragemt fragemt = (MainFragemt) fragments.get(0);
            LogUtils.log("TAG", "id=" + intent.getIntExtra("channelId", 0));
            if (fragemt != null) {
                // A missing "channelId" extra falls back to 0.
                fragemt.swithChannelById(intent.getIntExtra("channelId", 0));
            }
        }

    }

    /**
     * The check runs asynchronously; a status of 0 counts as success, and the dialog opens only
     * when compareVersion returns 1 for server version against installed version. Errors are
     * ignored, so startup goes on without a prompt.
     */
    private void checkNewVersion() {

        VersionUpdata.checkNewVersion(this, new VersionCallBack() {

            @Override
            public void onResponse(Result<Version> response, int id) {
                if (response.status == 0) {
                    String versionName = VersionUpdata.getVersionName(getApplicationContext());
                    LogUtils.log("versionName", "curr:" + versionName + ",newVersionName:" + response.data.getNewAppVersion());
                    if (VersionUpdata.compareVersion(response.data.getNewAppVersion(), versionName) == 1) {
                        LogUtils.log("version", "有新版本");
                        showUpdataDialog(response.data);
                    }

                }

            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

        });


    }

    /**
     * 提示更新的弹窗
     *
     * @param data
     */
    private void showUpdataDialog(final Version data) {
        // The dialog cannot be dismissed by back or an outside tap; a cancel button is added only
        // when the update type is 0, so any other type leaves "update" as the only choice.
        final AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        builder.setCancelable(false);
        builder.setTitle("版本升级");
        // The server message carries literal backslash-n pairs; replacing them with real newlines
        // turns "a\nb" text into two lines.
        builder.setMessage(data.getUpdateMsg().replace("\\n", "\n"));
        builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog pd = new ProgressDialog(MainActivity.this); // 进度条对话框
                pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pd.setCancelable(false);// 必须一直下载完，不可取消
                pd.setCanceledOnTouchOutside(false);
                pd.setMessage("正在下载更新");
                // Progress runs 0 to 100 to match the percentage computed in inProgress.
                pd.setMax(100);
                LogUtils.log("download", "马上下载");
                // The package goes to the app's own external files directory as efcapk.apk and is
                // overwritten by each download.
                VersionUpdata.downLoadApk(data.getDownUrl(), new FileCallBack(getExternalFilesDir(null).getAbsolutePath(), "efcapk.apk") {

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        LogUtils.log("TAG", "下载前。。。");
                        if (pd != null & !pd.isShowing()) {
                            pd.show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        LogUtils.log("TAG", "下载后。。。");
                        if (pd != null & pd.isShowing()) {
                            pd.dismiss();
                        }
                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        super.inProgress(progress, total, id);
                        LogUtils.log("TAG", "下载中。。。");
                        // progress arrives as a fraction, so 0.42 becomes 42 on the bar; zero
                        // values are skipped.
                        if (pd != null & pd.isShowing() & progress > 0) {
                            pd.setProgress((int) (100 * progress));
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        Toast.makeText(getApplicationContext(), "更新失败", Toast.LENGTH_SHORT).show();
                        LogUtils.log("e", e.toString());
                        // For update type 1 a failed download shows a message for one second and
                        // then quits the app, since the user may not go on without the update;
                        // other types only get the toast.
                        if (data.getUpdateType() == 1) {
                            final MessageDialog messageDialog = new MessageDialog(MainActivity.this);
                            messageDialog.setMessage("跟新失败");
                            messageDialog.show();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (messageDialog != null && messageDialog.isShowing())
                                        messageDialog.dismiss();
                                    MyApplication myApplication = (MyApplication) getApplication();
                                    myApplication.exit();
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        // The downloaded file goes straight to the installer.
                        VersionUpdata.installApk(MainActivity.this, response);
                    }

                });
            }

        });
        // Type 0 means an optional update; a null listener makes the button just close the dialog.
        if (data.getUpdateType() == 0)
            builder.setNegativeButton("取消", null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

}
