/*
 * Hosts a pager of fixed pages from FcqPagerAdapter with tabs bound to it, starting on page index
 * 1, plus two buttons handled in onClick. One button opens the user list. The other checks for a
 * stored user code, prompts for login when it is empty, and otherwise asks the server for the
 * user's info, opening the editor only when that request reports status 0.
 */
package efc.net.efcspace.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.androidkun.xtablayout.XTabLayout;

import efc.net.efcspace.R;
import efc.net.efcspace.activity.EditorActivity;
import efc.net.efcspace.activity.UserListActivity;
import efc.net.efcspace.adapter.FcqPagerAdapter;
import efc.net.efcspace.callback.UserInfoCallback;
import efc.net.efcspace.entity.Result;
import efc.net.efcspace.entity.UserInfo;
import efc.net.efcspace.model.MineModel;
import efc.net.efcspace.utils.FastenUtils;
import efc.net.efcspace.utils.SharedPreferencesUtils;
import efc.net.efcspace.view.MessageDialog;
import efc.net.efcspace.view.SuperViewPager;

import okhttp3.Call;

public class EfcFragemt extends Fragment implements View.OnClickListener {
    private RelativeLayout rl_fawen;
    private RelativeLayout add;
    private XTabLayout xTabLayout;
    private SuperViewPager viewPager;
    private View view;
    private FcqPagerAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation and setup happen once; later calls return the cached view, so the adapter and
        // click listeners are not created twice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_efc, container, false);
            initView();
        }

        return view;
    }

    private void initView() {
        rl_fawen = (RelativeLayout) view.findViewById(R.id.rl_fawen);
        add = (RelativeLayout) view.findViewById(R.id.fcq_add_rl);
        xTabLayout = (XTabLayout) view.findViewById(R.id.fcq_xtablayout);
        viewPager = (SuperViewPager) view.findViewById(R.id.fcq_vp);
        adapter = new FcqPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        xTabLayout.setupWithViewPager(viewPager);
        // Runs after setupWithViewPager, so the tab strip follows the pager and also shows page
        // index 1 as selected on first display.
        viewPager.setCurrentItem(1);
        add.setOnClickListener(this);
        rl_fawen.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fcq_add_rl:
                startActivity(new Intent(getContext(), UserListActivity.class));
                break;
            case R.id.rl_fawen:
                String userCode = SharedPreferencesUtils.getUserCode(getContext());
                // With no stored user code the server is not contacted and the login prompt is
                // shown directly.
                if (TextUtils.isEmpty(userCode)) {
                    FastenUtils.needUserLogin(getActivity());
                    return;
                }
                // A stored user code is checked against the server before the editor opens. A
                // network failure shows a message dialog, and a non-zero status sends the user to
                // login.
                MineModel.httpGetUserInfo(getActivity(), new UserInfoCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        MessageDialog messageDialog5=new MessageDialog(getActivity());
                        messageDialog5.setMessage("当前网络连接不上服务器，请稍后再试！");
                        messageDialog5.show();
                    }

                    @Override
                    public void onResponse(Result<UserInfo> result, int i) {
                        if (result.status == 0) {
                            startActivity(new Intent(getContext(), EditorActivity.class));
                        }else {
                            FastenUtils.needUserLogin(getActivity());
                        }
                    }
                });
                break;
        }
    }
}
