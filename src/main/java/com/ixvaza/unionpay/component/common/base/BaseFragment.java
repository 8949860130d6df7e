package com.ixvaza.unionpay.component.common.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the fragments: inflates getLayoutId(), then runs initViews, initPresenters and initData,
 * and calls onVisible whenever the fragment is shown with its view created.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach and null before the fragment is attached, so the open methods need an
     * attached fragment.
     */
    protected Activity mActivity;

    /**
     * Kept from setUserVisibleHint; true like the framework's default for a fragment outside a pager.
     */
    protected boolean isVisibleToUser = true;

    protected boolean isViewCreated;

    public abstract int getLayoutId();

    public void initViews(View view) {
    }

    public void initPresenters() {
    }

    public void initData() {
    }

    /**
     * The fragment has become visible with its view created.
     */
    public void onVisible() {
    }

    /**
     * Runs once the view is created.
     */
    public void loadIfVisible() {
        if (isVisibleToUser && isViewCreated) {
            onVisible();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        initPresenters();
        initData();
        // This is set only after the init methods, so onVisible always finds the views and
        // presenters ready.
        isViewCreated = true;
        // This covers a fragment whose visible hint arrived before its view existed, when the hint
        // alone did nothing.
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A hint that arrives while the view is gone must not reach onVisible; the next
        // onViewCreated calls it instead.
        isViewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is stored even before the view exists, since a pager can send it first.
        this.isVisibleToUser = isVisibleToUser;
        if (isVisibleToUser && isViewCreated) {
            onVisible();
        }
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(mActivity, cls));
    }

    /**
     * The result comes back to this fragment's onActivityResult.
     */
    public void openActivityForResult(Class<?> cls, int requestCode) {
        startActivityForResult(new Intent(mActivity, cls), requestCode);
    }
}
