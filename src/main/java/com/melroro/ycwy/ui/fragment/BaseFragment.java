/*
 * Base for the app's fragments: the final onCreateView records the runtime class name in tagName
 * and hands view creation to onInitView, which subclasses override. Helpers start activities and
 * show or hide one loading dialog.
 */
package com.melroro.ycwy.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melroro.ycwy.ui.widget.LoadingDialog;

/**
 * 基础fragment
 */
public class BaseFragment extends Fragment {

    public LoadingDialog progressDialog;
    /**
     * Set before onInitView runs; subclasses pass it as the first argument of their HTTP helper
     * calls.
     */
    public String tagName;

    int w = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    int h = View.MeasureSpec.makeMeasureSpec(0,
            View.MeasureSpec.UNSPECIFIED);
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                       Bundle savedInstanceState) {
        tagName = this.getClass().getName();
        return onInitView(inflater, container);
    }

    /**
     * Returns no view unless a subclass overrides it.
     */
    public View onInitView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 页面跳转
     */
    protected void startActivity(Class<?> clazz) {
        this.startActivity(clazz, null);
    }

    /**
     * 带有Bundle的页面跳转
     */
    protected void startActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        // Extras are copied onto the intent only when a bundle is given.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * Empty hook; subclasses override it to reload their data.
     */
    protected void refresh() {
    }

    /**
     * 显示进度条
     */
    void showProgressDialog() {
        // The dialog is created once and reused, so whichever show method runs first fixes whether
        // it can be cancelled.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), false);
        }
        progressDialog.show();
    }

    /**
     * 显示进度条，可取消
     */
    void showProgressDialogCancleable() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(getActivity(), true);
        }
        progressDialog.show();
    }

    /**
     * 隐藏进度条
     */
    void dismissProgressDialog() {
        // Dismisses only when the host activity is not finishing and the dialog exists and is
        // showing.
        if (this != null && !getActivity().isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
