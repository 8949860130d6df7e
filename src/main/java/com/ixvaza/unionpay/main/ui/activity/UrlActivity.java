/*
 * Shows a web page whose address comes from the launching intent inside a WebView, and swaps in an
 * error view when there is no network, no address, or the page-load check fails. When the page
 * asks for a file, the chrome client opens the camera or the video recorder. onActivityResult then
 * hands the captured Uri back through whichever pending callback field is set. Page downloads go
 * through FileDownloader, whose callback posts messages to downloadHandler; that handler drives a
 * progress dialog and finally opens the saved file. Long-pressing an image downloads it into
 * qrBitmap on a worker thread, and saveImageHandler then offers to save it to the gallery.
 */
package com.ixvaza.unionpay.main.ui.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LayoutAnimationController;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixvaza.unionpay.R;
import com.ixvaza.unionpay.component.common.Constant;
import com.ixvaza.unionpay.component.common.base.BaseActivity;
import com.ixvaza.unionpay.component.util.downdialog.DownloadDialog;
import com.ixvaza.unionpay.component.util.BitmapUtils;
import com.ixvaza.unionpay.component.util.NetworkUtils;
import com.ixvaza.unionpay.component.util.PhotoUtils;
import com.ixvaza.unionpay.component.util.downdialog.listener.DownloadCallback;
import com.ixvaza.unionpay.component.util.downdialog.downloader.FileDownloader;
import com.ixvaza.unionpay.component.AppContext;
import com.ixvaza.unionpay.shop.task.PageLoadTask;
import com.ixvaza.unionpay.shop.interfac.WebKitJavascriptInterface;
import com.ixvaza.unionpay.shop.ui.view.WebEmptyView;
import com.ixvaza.unionpay.uikit.widget.ToastUtils;
import com.ixvaza.unionpay.uikit.widget.iosdoalog.listener.ActionSheetItemClickListener;
import com.ixvaza.unionpay.uikit.widget.iosdoalog.widget.IosActionSheet;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Subscriber;

/**
 * 功能描述：网页详情页面
 *
 */

public class UrlActivity extends BaseActivity  implements View.OnLongClickListener {
    //展示富文本的控件在这里
    private WebView webView;
    //页面URL
    private String url;
    /**自定义的错误页面**/
    private WebEmptyView emptyView;
    //自定义的进度调
    private ProgressBar progressBar;
    //标题名称
    private String titleName;
    //二维码bitmap
    private Bitmap qrBitmap = null;

    /**
     * Points at this activity once initViews runs; handlers, dialogs and the photo helpers use it
     * as their context, so it is null before then.
     */
    private UrlActivity activity = null;

    //下载进度弹窗
    private DownloadDialog downloadDialog;

    //下载文件名称
    private String downloadFileName = "";

    //下载弹窗是否已关闭，关闭时为true
    private boolean dialogDismissed;

    //webView中选择文件的回调 (单个Uri)
    private ValueCallback<Uri> uploadMessage;

    //webView中选择文件的回调 (Uri数组)
    private ValueCallback<Uri[]> uploadMessageArray;

    //照相Uri
    private Uri cameraUri;

    //判断url中是否含有“vedio”字段，如果含有，则处理webView中的媒体申请
    private boolean acceptVideo = false;

    /**
     * Layout that supplies the WebView, the empty view and the progress bar looked up in
     * initViews.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_url;
    }

    @Override
    public void initViews() {
        // Set first, so every later callback that uses activity as a context finds it non-null.
        activity = this;

        webView = (WebView) findViewById(R.id.webView);
        emptyView = (WebEmptyView) findViewById(R.id.id_activity_url_empty_view);
        progressBar = (ProgressBar)findViewById(R.id.myProgressBar);

        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);//允许JS自动打开窗口
        webView.getSettings().setJavaScriptEnabled(true);//支持js
        // Exposes a WebKitJavascriptInterface object to page scripts under a fixed name; scripts
        // can only call it because JavaScript is enabled on the line above.
        webView.addJavascriptInterface(new WebKitJavascriptInterface(this, webView), "unionpay");
        webView.getSettings().setAppCacheEnabled(true); //启用缓存
        webView.getSettings().setDomStorageEnabled(true); //启用DOM存储
        // Every page start runs the load-result check here, and this client decides which
        // navigations stay inside the WebView.
        webView.setWebViewClient(new UrlWebViewClient());
        // Files the page links for download are fetched by WebDownloadListener into the app's own
        // folder.
        webView.setDownloadListener(new WebDownloadListener());
        webView.getSettings().setSupportZoom(true); //支持缩放
        webView.getSettings().setBuiltInZoomControls(true);  //设置内置的缩放缩放控件。若为false，则该WebView不可缩放
        webView.getSettings().setUseWideViewPort(true);

        //缩放至屏幕的大小
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//自动适应屏幕

        // MIXED_CONTENT_ALWAYS_ALLOW lets an https page pull http sub-resources; the setting is
        // only applied on Android N and later.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N){
            //适配https +http
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setFocusable(true); //支持获取手势焦点
        webView.setFocusableInTouchMode(true); //支持触摸
        // Long presses reach onLongClick, which acts only on image hits.
        webView.setOnLongClickListener(this);

        //接收软键盘输入的内容
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE|
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    @Override
    public void initListeners() {
        // A missing extra defaults to true, so the title bar with its back button shows unless the
        // caller passes false.
        if(!getIntent().getBooleanExtra("isShowStatusBar", true)){
            //隐藏导航栏
            getTitleBar().setVisibility(View.GONE);
        }else{
            //显示导航栏
            showTitleBar();
            setLeftButtonIcon(R.drawable.icon_nav_back, new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    // Steps back in page history, or finishes the activity when there is none.
                    back(view);
                }
            });
        }

        //自定义网页空布局
        emptyView.setClickRefreshListener(new WebEmptyView.ClickRefreshListener(){
            @Override
            public void onRefresh() {
                // The retry reloads only when a non-empty url was received; it does not re-check
                // the network the way loadPage does.
                if (url != null && !url.equals("")) {
                    webView.loadUrl(url);

                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    emptyView.setErrorTextView(getResources().getString(R.string.network_load_err));
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar hides. Below 100 it is shown again if hidden, so a second
                // navigation after a finished one shows progress again.
                if(newProgress == 100){
                    progressBar.setVisibility(View.INVISIBLE);
                }else{
                    if (View.INVISIBLE == progressBar.getVisibility()) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                //将选择文件回调设置
                uploadMessageArray = filePathCallback;

                // acceptVideo reflects the last URL seen by shouldOverrideUrlLoading, not the
                // accept types the page asked for.
                if (acceptVideo) {

                    //选择上传视频
                    recordVideo();
                } else {

                    //选择拍照上传
                    takePhoto();
                }
                // Returning true tells the WebView that this code will call filePathCallback
                // itself.
                return true;
            }

            // These single-Uri variants carry no Override because WebChromeClient does not declare
            // them publicly; they fill uploadMessage instead of uploadMessageArray.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                //将选择文件回调设置
                uploadMessage = valueCallback;

                if (acceptVideo) {
                    recordVideo();
                } else {
                    takePhoto();
                }
            }

            // Same flow as the one-argument variant; acceptType is ignored.
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                //将选择文件回调设置
                uploadMessage = valueCallback;

                if (acceptVideo) {
                    recordVideo();
                } else {
                    takePhoto();
                }
            }

            // acceptType and capture are ignored; only acceptVideo picks between camera and
            // recorder.
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                //将选择文件回调设置
                uploadMessage = valueCallback;

                if (acceptVideo) {
                    recordVideo();
                } else {
                    takePhoto();
                }
            }
        });
    }

    @Override
    public void initData() {
        // Either extra may be absent, leaving url or titleName null; loadPage treats a null or
        // empty url as a load error.
        if (getIntent() != null) {
            url = getIntent().getStringExtra("url");
            titleName = getIntent().getStringExtra("titleName");
            setCenterTitleText(titleName);
        }

        // Must run after url is read above, since loadPage decides from that field.
        loadPage();
    }

    /**
     * 返回上一层
     */
    public void back(View v){
        // Shared by the title-bar button; onKeyDown applies the same rule to the hardware back
        // key.
        if(webView.canGoBack()){
            webView.goBack();   // 返回前一个页面
        }else{
            finish();
        }
    }

    /**
     * 判断是否有网络
     */
    private void loadPage(){
        // Two error texts: no network shows network_error, while a null or empty url shows
        // network_load_err.
        if(NetworkUtils.isNetworkAvailable(AppContext.getContext())){
            if (url != null && !url.equals("")) {
                webView.loadUrl(url);
            } else {
                emptyView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
                emptyView.setErrorTextView(getResources().getString(R.string.network_load_err));
            }
        }else{
            emptyView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
            emptyView.setErrorTextView(getResources().getString(R.string.network_error));
        }
    }

    /**
     * Hides the page until PageLoadTask reports success, and sends non-http links to other apps.
     */
    class UrlWebViewClient extends WebViewClient{
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The WebView is hidden in onStart and shown again only if onResult reports success;
            // otherwise the empty view appears with the load-error text. The url parameter here
            // shadows the field.
            new PageLoadTask().start(new PageLoadTask.LoadCallback() {
                @Override
                public void onStart() {
                    webView.setVisibility(View.GONE);
                }

                @Override
                public void onResult(boolean isSuccess) {
                    if (isSuccess) {
                        emptyView.setVisibility(View.GONE);
                        webView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                        webView.setVisibility(View.GONE);
                        emptyView.setErrorTextView(getResources().getString(R.string.network_load_err));
                    }
                }
            });

            super.onPageStarted(view, url, favicon);
        }

        /**
         * Returns what super returns for http links, so the WebView loads them itself; any other
         * scheme is parsed as an intent and always returns true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            try {

                Log.d("shouldUrlLoading", url);

                if (!TextUtils.isEmpty(url)) {

                    // Updated on every navigation with a non-empty URL; the next file-chooser
                    // request reads it to choose video or photo.
                    acceptVideo = url.contains("vedio");

                    // A URL such as a tel: or custom-scheme link does not start with http and
                    // falls to the intent branch below.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    } else {

                        // 根据url启动对应的APP
                        try {

                            Intent intent;
                            // URI_INTENT_SCHEME parses both intent: URIs and plain scheme URIs.
                            // Clearing component and selector and adding BROWSABLE means only
                            // activities that accept links from a browser can be chosen.
                            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.addCategory("android.intent.category.BROWSABLE");
                            intent.setComponent(null);
                            intent.setSelector(null);

                            if (intent != null) {
                                // If no app handles the intent, startActivity throws; the catch
                                // below shows a toast. Both paths return true, so the WebView
                                // never tries to load the link itself.
                                startActivity(intent);
                            }
                            return true;

                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.showToast(UrlActivity.this, "尚未安装此应用！");
                            return true;
                        }
                    }
                }

            }catch (Exception e){
                e.printStackTrace();
            }

            // Reached only for an empty URL or when the outer block throws.
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    /**
     * Serves only the Uri-array callback for request 100. A cancelled result delivers null, which
     * ends the page's file request with nothing chosen. An OK result with no data falls back to
     * cameraUri, the file takePhoto asked the camera to write.
     */
    @TargetApi(21)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 100) {

            return;
        }
        if (uploadMessageArray != null) {
            Uri[] results = null;
            if (resultCode == RESULT_OK) {
                if (data == null) {
                    results = new Uri[]{cameraUri};
                } else {
                    // The data string is applied after the clip items and overwrites them, so one
                    // picked item gives a one-element array. If neither is present, the array
                    // holds cameraUri.
                    String dataString = data.getDataString();
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            ClipData.Item item = clipData.getItemAt(i);
                            results[i] = item.getUri();
                        }
                    }
                    if (dataString != null)
                        results = new Uri[]{Uri.parse(dataString)};
                    if (results == null)
                        results = new Uri[]{cameraUri};
                }
            }

            uploadMessageArray.onReceiveValue(results);
            // Cleared so a later result never answers a callback that has already been used.
            uploadMessageArray = null;
        }
    }

    /**
     * Request 100 comes from takePhoto and 120 from recordVideo; any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: 拍照上传
        if (requestCode == 100) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }

            // When data is null, the single-Uri path delivers null; only the array path falls back
            // to cameraUri.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            // The array callback wins when both are set, and its reply is handled entirely by
            // handleFileChooserResult.
            if (uploadMessageArray != null) {
                handleFileChooserResult(requestCode, resultCode, data);
                return;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
            } else {
                return;
            }
            uploadMessage = null;
        // 120: 录制视频
        } else if (requestCode == 120) {
            if (uploadMessage == null && uploadMessageArray == null) {
                return;
            }

            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();

            // On OK the array holds the returned Uri, which may be null if the recorder sent no
            // data; on cancel it is an empty array.
            if (uploadMessageArray != null) {

                if (resultCode == RESULT_OK) {
                    uploadMessageArray.onReceiveValue(new Uri[]{result});
                } else {
                    uploadMessageArray.onReceiveValue(new Uri[]{});
                }
                uploadMessageArray = null;
                return;
            } else if (uploadMessage != null) {
                if (resultCode == RESULT_OK) {
                    uploadMessage.onReceiveValue(result);
                } else {
                    // The single-Uri callback gets Uri.EMPTY, not null, when recording is
                    // cancelled.
                    uploadMessage.onReceiveValue(Uri.EMPTY);
                }
            } else {
                return;
            }
            uploadMessage = null;
        }
    }

    /**
     * Only delegates; the WebView and the handlers are not torn down here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /*点击返回上一页面而不是退出浏览器*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key walks page history first and leaves the activity only when there is nothing
        // to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Only image hits are handled, and getExtra carries the image URL. If storage permission is
     * missing, a request is made and a toast shown, so the user must long-press again after
     * granting. Returns false, so the long click is not consumed.
     */
    @Override
    public boolean onLongClick(View v) {

        final WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // 如果是图片类型
        if (hitTestResult.getType() == WebView.HitTestResult.IMAGE_TYPE) {

            if (checkStoragePermission()) {

                //获取图片路径
                new Thread() {
                    @Override
                    public void run() {
                        qrBitmap = downloadBitmap(hitTestResult.getExtra());
                        saveImageHandler.sendEmptyMessage(0);
                    }
                }.start();
            } else {
                ToastUtils.makeText(UrlActivity.this, UrlActivity.this.getString(R.string.text_please_read_sdk_power), Toast.LENGTH_LONG).show();
            }
        }

        return false;
    }

    /**
     * @param url
     * @Description: 下载长按链接图片
     */
    public static Bitmap downloadBitmap(String url) {
        // Returns null on any non-200 response, on any exception, or when the bytes do not decode
        // to a bitmap. Only a 5-second connect timeout is set.
        try {
            // 获取HttpURLConnection连接对象
            URL imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl
                    .openConnection();
            // 设置链接超时时间
            conn.setConnectTimeout(5 * 1000);
            // 设置请求类型
            conn.setRequestMethod("GET");
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // 获得服务器响应的数据流
                InputStream is = conn.getInputStream();
                // 转换成bitmap格式
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * @param file
     * @Description: 打开下载文件 , 如:apk
     */
    public Intent createOpenFileIntent(String file) {

        File openFile = new File(file);
        Uri uri = Uri.fromFile(openFile);
        String type = getMimeType(openFile);
        Log.i("tag", "type=" + type);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //一般情况下需要转换uri，为了兼容，统一转换
            uri = FileProvider.getUriForFile(this, "com.ixvaza.unionpay.FileProvider", openFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        }
        intent.setDataAndType(uri, type);
        return intent;
    }

    /**
     * @param file
     * @Description: 根据文件后缀名获得对应的 MIME 类型。
     */
    private String getMimeType(File file) {

        // Compares whatever follows the last dot, case-sensitively. For example, a file named with
        // a timestamp plus ".apk" yields "apk" and the package-archive type. A name with no dot is
        // compared whole, and any unmatched extension keeps the wildcard type.
        String type = "*/*";
        String fileName = file.getName();

        String end = fileName.substring(fileName.lastIndexOf(".") + 1);
        if (end.equals("pdf")) {
            type = "application/pdf";
        } else if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
                || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
            type = "audio/*";
        } else if (end.equals("3gp") || end.equals("mp4")) {
            type = "video/*";
        } else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
                || end.equals("jpeg") || end.equals("bmp")) {
            type = "image/*";
        } else if (end.equals("apk")) {
            type = "application/vnd.android.package-archive";
        }

        return type;
    }

    /* 下载网页中的文件 */
    private class WebDownloadListener implements DownloadListener {

        /**
         * Splits the URL at its last slash. A URL ending in /files/a.apk gives a base up to and
         * including that slash, passed to FileDownloader, and "a.apk" as the relative name. The
         * file itself is saved under Constant.FILE_PATH with a timestamp name.
         */
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {

            String prthName = url.substring(0, url.lastIndexOf("/") + 1);
            String fileName = url.substring(url.lastIndexOf("/") + 1, url.length());

            File downloadDir = new File(Constant.FILE_PATH);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }

            // A new name from the current milliseconds on every download; the extension comes from
            // buildFileName.
            downloadFileName = buildFileName("" + System.currentTimeMillis(), url);
            // Replaces the field, so the dialog's dismiss listener unsubscribes this download
            // rather than an earlier one.
            downloadSubscriber = newDownloadSubscriber();

            FileDownloader fileDownloader = new FileDownloader(prthName, downloadCallback);
            fileDownloader.download(fileName, Constant.FILE_PATH + downloadFileName,
                    downloadSubscriber);
        }
    }

    /**
     * @param str
     * @param url
     * @Description: 构建下载文件名称
     */
    private String buildFileName(String str, String url) {

        // The first extension found anywhere in the URL wins, so order matters. xlsx, pptx and
        // docx are tested before xls, ppt and doc; for example, str "1700" with a URL ending
        // report.xlsx gives "1700.xlsx". A null or empty URL gives an empty string, and no match
        // gives str alone.
        String buildFileNameString = "";

        if (url == null || "".equals(url)) {
            return buildFileNameString;
        }

        if (url.contains("apk")) {
            buildFileNameString = str + ".apk";
        } else if (url.contains("3gp")) {
            buildFileNameString = str + ".3gp";
        } else if (url.contains("mp4")) {
            buildFileNameString = str + ".mp4";
        } else if (url.contains("m4a")) {
            buildFileNameString = str + ".m4a";
        } else if (url.contains("mp3")) {
            buildFileNameString = str + ".mp3";
        } else if (url.contains("mid")) {
            buildFileNameString = str + ".mid";
        } else if (url.contains("xmf")) {
            buildFileNameString = str + ".xmf";
        } else if (url.contains("ogg")) {
            buildFileNameString = str + ".ogg";
        } else if (url.contains("wav")) {
            buildFileNameString = str + ".wav";
        } else if (url.contains("jpg")) {
            buildFileNameString = str + ".jpg";
        } else if (url.contains("gif")) {
            buildFileNameString = str + ".gif";
        } else if (url.contains("png")) {
            buildFileNameString = str + ".png";
        } else if (url.contains("jpeg")) {
            buildFileNameString = str + ".jpeg";
        } else if (url.contains("bmp")) {
            buildFileNameString = str + ".bmp";
        } else if (url.contains("xlsx")) {
            buildFileNameString = str + ".xlsx";
        } else if (url.contains("xls")) {
            buildFileNameString = str + ".xls";
        } else if (url.contains("pptx")) {
            buildFileNameString = str + ".pptx";
        } else if (url.contains("ppt")) {
            buildFileNameString = str + ".ppt";
        } else if (url.contains("docx")) {
            buildFileNameString = str + ".docx";
        } else if (url.contains("doc")) {
            buildFileNameString = str + ".doc";
        } else if (url.contains("text")) {
            buildFileNameString = str + ".text";
        } else if (url.contains("pdf")) {
            buildFileNameString = str + ".pdf";
        } else {
            buildFileNameString = str;
        }

        return buildFileNameString;
    }

    /**
     * @description: 保存长按图片
     */
    private Handler saveImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    if (qrBitmap == null) {
                        return;
                    }

                    actionSheet();
                    break;
            }
        }
    };

    /**
     * Offers a single save option. Any item click dismisses the sheet and saves qrBitmap, and
     * touching outside does not cancel it.
     */
    private void actionSheet() {

        List<String> operation = new ArrayList<String>();
        operation.add("保存图片");

        // Sized to the list, so toArray fills this array instead of allocating another.
        final String[] stringItems = new String[operation.size()];
        final IosActionSheet actionSheet = new IosActionSheet(activity, operation.toArray(stringItems), null);
        actionSheet.title("是否将该二维码保存至系统相册").titleTextSize(14.5f).layoutAnimation((LayoutAnimationController) null).show();
        actionSheet.setCanceledOnTouchOutside(false);
        actionSheet.setOnItemClickListener(new ActionSheetItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                actionSheet.dismiss();

                saveImageToGallery();
            }
        });
    }

    /**
     * 保存图片
     */
    private void saveImageToGallery() {
        // Writes qrBitmap as a PNG named picture_ plus a 14-digit yyyyMMddHHmmss stamp under
        // Constant.FILE_PATH. It then registers the file with MediaStore and broadcasts a media
        // scan; the toast reports the combined outcome.
        boolean saveStatus = false;
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String fileName = String.format("picture_%s.png", simpleDateFormat.format(new Date(
                currentTime)));

        if (!new File(Constant.FILE_PATH).exists()) {
            new File(Constant.FILE_PATH).mkdirs();
        }

        String path = String.format("%s/%s", Constant.FILE_PATH, fileName);

        saveStatus = BitmapUtils.saveBitmap(qrBitmap, path);

        try {
            // Throws FileNotFoundException if the file at path cannot be read; that marks the save
            // as failed even when saveBitmap succeeded.
            MediaStore.Images.Media.insertImage(activity.getContentResolver(), path, fileName, null);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            saveStatus = false;
        }

        if (saveStatus) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
            ToastUtils.makeText(activity, "图片保存成功", Toast.LENGTH_LONG).show();
        } else {
            ToastUtils.makeText(activity, "图片保存失败", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Built during construction and replaced by onDownloadStart for each new download.
     */
    private Subscriber downloadSubscriber = newDownloadSubscriber();

    /**
     * onNext reports the finished download and onError the failure; onCompleted does nothing, so
     * the finish signal rides on the emitted item.
     */
    private Subscriber newDownloadSubscriber() {
        return new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                downloadCallback.onFail(e.toString());
            }

            @Override
            public void onNext(Object o) {
                downloadCallback.onFinishDownload();
            }
        };
    }

    /**
     * @Description: 判断是否授权SD读写权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only shows a toast when storage access is denied; a grant does not resume the long press
        // that asked for it. An empty grantResults also counts as denial.
        try {
            switch (requestCode) {
                // 写权限
                case 102:

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 已获取存储权限
                    } else {
                        // 未获取存储权限，无法使用特定功能
                        Toast.makeText(
                                UrlActivity.this,
                                "请打开存储读写权限，确保APP正常运行",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // 读权限
                case 101:

                    if (grantResults.length > 0
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // 已获取存储权限
                    } else {
                        // 未获取存储权限，无法使用特定功能
                        Toast.makeText(
                                UrlActivity.this,
                                "请打开存储读写权限，确保APP正常运行",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {

        }
    }

    /**
     * 检测SD读写权限
     */
    private boolean checkStoragePermission() {

        // Write access is checked first. If it is denied, write is requested (102) and false
        // returned; otherwise read is checked and requested (101) if missing. Only when both are
        // held does this return true.
        int i = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (i == PackageManager.PERMISSION_DENIED) {
            // 申请写权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    102);

        } else {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
                return true;
            } else {
                // 申请读权限
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            }
        }
        return false;
    }

    /**
     * 拍照上传
     */
    private void takePhoto() {
        // The photo file sits in the external storage root, named from the calling thread's time
        // in milliseconds plus .jpg. cameraUri is kept because handleFileChooserResult falls back
        // to it when the camera returns no data.
        File fileUri = new File(Environment.getExternalStorageDirectory(), SystemClock.currentThreadTimeMillis() + ".jpg");
        cameraUri = Uri.fromFile(fileUri);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //一般情况下需要转换uri，为了兼容，统一转换
            cameraUri = FileProvider.getUriForFile(activity, "com.ixvaza.unionpay.FileProvider", fileUri);
        }

        // Request code 100 matches the photo branch of onActivityResult.
        PhotoUtils.takePicture(activity, cameraUri, 100);
    }

    /**
     * Each event becomes a message, so the dialog is touched only inside downloadHandler.
     */
    private DownloadCallback downloadCallback = new DownloadCallback() {
        @Override
        public void onStartDownload() {
            Log.i("BitDownloadListener", "onStartDownload");

            // 2: 开始下载
            downloadHandler.sendEmptyMessage(2);
        }

        @Override
        public void onProgress(int progress) {
            Log.i("BitDownloadListener", "" + progress);
            Message msg = new Message();
            // 1: 下载中
            msg.what = 1;
            msg.arg1 = progress;
            downloadHandler.sendMessage(msg);
        }

        @Override
        public void onFinishDownload() {
            Log.i("BitDownloadListener", "下载完成");

            // 0: 下载完成
            downloadHandler.sendEmptyMessage(0);
        }

        @Override
        public void onFail(String error) {
            Log.i("BitDownloadListener", error);
            Message msg = new Message();
            // -1: 下载失败
            msg.what = -1;
            msg.obj = error;
            downloadHandler.sendMessage(msg);

        }
    };

    /**
     * Message 2 creates the dialog and resets dialogDismissed; the other messages act only while
     * the dialog is still open. Any dismissal, including the one in case 0, sets the flag and
     * unsubscribes the current download.
     */
    private Handler downloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:

                    downloadDialog = new DownloadDialog(activity);
                    downloadDialog.setCanceledOnTouchOutside(false);
                    downloadDialog.show();

                    // Reset for each new dialog so that progress messages for this download are
                    // shown.
                    dialogDismissed = false;
                    //监听提示框是否取消加载资源
                    downloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            dialogDismissed = true;
                            // Unsubscribing detaches downloadSubscriber, so no further finish or
                            // error reaches downloadCallback from it.
                            downloadSubscriber.unsubscribe();
                        }
                    });
                    break;
                case 1:

                    // The same value drives both the percentage text and the bar.
                    if (!dialogDismissed) {
                        int progress = msg.arg1;
                        downloadDialog.updateProgressText(progress);
                        downloadDialog.updateProgress(progress);
                    }

                    break;
                case 0:

                    if (!dialogDismissed) {
                        downloadDialog.dismiss();

                        // Rebuilds the path used in onDownloadStart from the downloadFileName
                        // field, then opens it with a type chosen by getMimeType.
                        Intent intent = createOpenFileIntent(Constant.FILE_PATH + downloadFileName);
                        startActivity(intent);
                    }

                    break;
                case -1:

                    if (!dialogDismissed) {
                        // msg.obj holds the error text passed to onFail.
                        Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                        downloadDialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * 录制视频
     */
    private void recordVideo() {

        // Quality 1 asks the recorder for high quality, and the duration limit is in seconds. No
        // output Uri is given, so the recorder returns its file in the result data to request 120.
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10); //限制时长

        startActivityForResult(intent, 120);
    }

}
