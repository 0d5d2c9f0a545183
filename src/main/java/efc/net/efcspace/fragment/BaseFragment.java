package efc.net.efcspace.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 懒加载基类。onFragmentFirstVisible runs once, the first time the fragment is visible and its
 * view exists; onFragmentVisibleChange then reports every show and hide (true on the first show
 * as well). Visibility comes from setUserVisibleHint (ViewPager with FragmentPagerAdapter) and
 * from onHiddenChanged (show/hide through a FragmentTransaction).
 */
public class BaseFragment extends Fragment {
    /**
     * The first view seen in onViewCreated. Subclasses cache and return the same view, so it is
     * kept for the life of the fragment.
     */
    private View rootView;
    //是否还没有首次可见
    private boolean isFirstVisible = true;
    //上一次通知的可见状态
    private boolean isFragmentVisible = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before the view exists nothing is delivered; onViewCreated catches up.
        if (rootView == null) {
            return;
        }
        changeVisible(isVisibleToUser && !isHidden());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (rootView == null) {
            return;
        }
        changeVisible(!hidden && getUserVisibleHint());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (rootView == null) {
            rootView = view;
            if (getUserVisibleHint() && !isHidden()) {
                changeVisible(true);
            }
        }
    }

    /**
     * Delivers only real flips, so a repeated hint (for example false on a page that was never
     * shown) reaches no subclass.
     */
    private void changeVisible(boolean visible) {
        if (visible == isFragmentVisible) {
            return;
        }
        isFragmentVisible = visible;
        if (visible && isFirstVisible) {
            isFirstVisible = false;
            onFragmentFirstVisible();
        }
        onFragmentVisibleChange(visible);
    }

    /**
     * 第一次可见时调用一次，此时view已创建
     */
    protected void onFragmentFirstVisible() {

    }

    /**
     * 可见状态改变时调用
     *
     * @param isVisible true 可见，false 不可见
     */
    protected void onFragmentVisibleChange(boolean isVisible) {

    }
}
