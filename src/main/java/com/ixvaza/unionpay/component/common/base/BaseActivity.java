/*
 * Every screen derives from this base. onCreate adds it to ActivityStack and onDestroy removes it.
 * onCreate builds a vertical root with the title bar first and then the subclass layout, then runs
 * the hooks. It offers setters for the title bar's left button, centre title and right button. It
 * also wraps runtime permission requests, so a full grant runs startRecognition() or
 * launchCamera().
 */
package com.ixvaza.unionpay.component.common.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.component.util.ActivityStack;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the screens: puts the title bar above getLayoutId() and runs the hooks in the order
 * readExtras, initViews, initListeners, initData, initPresenters.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * The two request codes tell onRequestPermissionsResult which hook to run after a grant.
     */
    private static final int PERMISSIONS_REQUEST = 0x4201;
    private static final int CAMERA_PERMISSION_REQUEST = 0x4202;

    private View titleBar;
    private ImageView leftButton;
    private TextView centerTitle;
    private TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bar is inflated against root for its layout params, but not attached, and is then
        // added first so it sits above the content.
        titleBar = getLayoutInflater().inflate(R.layout.base_title_bar, root, false);
        root.addView(titleBar);
        // Attached directly, so the subclass layout follows the title bar in the vertical root.
        getLayoutInflater().inflate(getLayoutId(), root, true);
        setContentView(root);
        // These views are looked up inside titleBar, so the setters work even while the bar is
        // hidden.
        leftButton = titleBar.findViewById(R.id.base_title_left);
        centerTitle = titleBar.findViewById(R.id.base_title_center);
        rightButton = titleBar.findViewById(R.id.base_title_right);
        titleBar.setVisibility(shouldShowTitleBar() ? View.VISIBLE : View.GONE);

        // The hooks run only after setContentView, so initViews can find the subclass's views.
        // initPresenters runs last, after the listeners and data are in place.
        readExtras();
        initViews();
        initListeners();
        initData();
        initPresenters();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removal mirrors the add in onCreate, so the stack holds only screens that have not been
        // destroyed.
        ActivityStack.getInstance().remove(this);
    }

    public abstract int getLayoutId();

    /**
     * Reads the intent extras.
     */
    public void readExtras() {
    }

    public void initViews() {
    }

    public void initListeners() {
    }

    public void initData() {
    }

    /**
     * Creates the presenters and starts their first load.
     */
    public void initPresenters() {
    }

    /**
     * Runs once the permissions asked by checkPermissions() are granted.
     */
    public void startRecognition() {
    }

    /**
     * Runs once the permission asked by checkCameraPermission() is granted.
     */
    public void launchCamera() {
    }

    public boolean shouldShowTitleBar() {
        return true;
    }

    public View getTitleBar() {
        return titleBar;
    }

    public void showTitleBar() {
        // Brings the bar back on a screen whose shouldShowTitleBar() returned false.
        titleBar.setVisibility(View.VISIBLE);
    }

    public void setCenterTitleText(int resId) {
        centerTitle.setText(resId);
    }

    public void setCenterTitleText(String title) {
        centerTitle.setText(title);
    }

    /**
     * Shows the left button; a click finishes the screen.
     */
    public void setLeftButtonIcon(int resId) {
        setLeftButtonIcon(resId, v -> finish());
    }

    public void setLeftButtonIcon(int resId, View.OnClickListener listener) {
        leftButton.setImageResource(resId);
        leftButton.setOnClickListener(listener);
        leftButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonText(int resId) {
        setRightButtonText(getString(resId));
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightIcon(int resId) {
        // The icon goes on the left side of the right button's text, and the button is made
        // visible.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void setRightButtonListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    /**
     * True if camera and storage are granted; otherwise asks for them and startRecognition()
     * follows the grant.
     */
    public boolean checkPermissions() {
        return checkOrRequest(PERMISSIONS_REQUEST, Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * True if the camera is granted; otherwise asks for it and launchCamera() follows the grant.
     */
    public boolean checkCameraPermission() {
        return checkOrRequest(CAMERA_PERMISSION_REQUEST, Manifest.permission.CAMERA);
    }

    /**
     * Only permissions not yet granted are requested. With CAMERA granted and storage missing, the
     * request asks for storage alone and returns false. The result arrives later in
     * onRequestPermissionsResult.
     */
    private boolean checkOrRequest(int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), requestCode);
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any single denial stops here, so neither hook runs. An empty grant array, as when a
        // request is interrupted, passes through the loop.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Request codes from other callers fall through, so no hook runs for them.
        if (requestCode == PERMISSIONS_REQUEST) {
            startRecognition();
        } else if (requestCode == CAMERA_PERMISSION_REQUEST) {
            launchCamera();
        }
    }
}
