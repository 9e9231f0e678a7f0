/*
 * Shows a web page from the "url" extra in an H5View under a custom header, with a title from the
 * "name" extra. onCreate strips 《》 from the title, closes at once on an empty URL, sizes the
 * header and buttons in initViews relative to a 375-unit base width, and then loads the page. The
 * H5View listener drives an optional SlowlyProgressBar and may replace the title with the page's
 * own title. Double-tapping the title scrolls the page to the top. finish unregisters from
 * ActivityTracker and releases the web view and progress bar once, guarded by a flag.
 */
package acc.kbs.ui;

import acc.kbs.app.TycApplication;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evtavik.view.H5View;
import cn.evtavik.view.SlowlyProgressBar;

import ui.tool.DoubleClickTouchListener;
import ui.tool.LoadingController;

import money.sokuba.com.R;

import app.bridge.ActivityTracker;

public class LdProtocolActivity extends BaseActivity implements LoadingController.ReloadListener {
    private static final int SDK_PAY_FLAG = 2000;
    private View myHeader;
    private TextView titleView;

    private View myH5Content;

    private TextView btn_right;

    /**
     * Starts as the cleaned "name" extra; onProgressChanged may overwrite it with the page's
     * document title.
     */
    private String outTitle;


    /**
     * Only read, never assigned in this class, so it stays 0; the check in onProgressChanged
     * therefore turns on outTitle alone.
     */
    private int titleMode;
    private long lastBackTime;

    /**
     * Created only for out links whose layout contains h5PageProgressBar, so every use checks it
     * for null first.
     */
    private SlowlyProgressBar slowlyProgressBar;
    /**
     * Set to true in onCreate before initViews reads it.
     */
    private boolean isOutLink;//可能是外部连接

    private H5View mH5View;
    //按钮类型
    private int btnMode;


    /**
     * Written only by loadResult when a page finishes.
     */
    private boolean isPageFinished;
    private boolean isPageDataFinished;


    /**
     * Triggered by a double tap on the title; does nothing before the web view is found.
     */
    private void dealHeadDoubleClick() {
        if(mH5View != null){
            mH5View.scrollToTop();
        }
    }

    private void initViews() {
        int realWidth;
        // Every size below scales with this width against a 375-unit base, multiplying before
        // dividing so integer division does not truncate to 0.
        realWidth = TycApplication.devwidth;

        myHeader = findViewById(R.id.my_header);
        View innerHeader = myHeader.findViewById(R.id.my_headerInner);



        //返回按钮
        titleView = myHeader.findViewById(R.id.second_title);
        btn_right = myHeader.findViewById(R.id.btn_right);

        ImageView back_white = findViewById(R.id.back_white);
        ImageView back_close = findViewById(R.id.btn_close_page);

        // For a width of 1080, 44*1080/375 = 126.72, truncated to 126 px.
        int headerHeight = 44 * realWidth / 375;
        ViewGroup.LayoutParams paramMyHeaderInner = innerHeader.getLayoutParams();
        paramMyHeaderInner.height = headerHeight;
        innerHeader.setLayoutParams(paramMyHeaderInner);

        // For a width of 1080 this gives 43 px of side padding.
        int myPadding = 15 * realWidth / 375;
        // Assumes both icons sit directly inside LinearLayouts; any other parent throws
        // ClassCastException here.
        LinearLayout back_white_par = (LinearLayout)back_white.getParent();
        back_white_par.setPadding(myPadding,0,myPadding,0);
        LinearLayout back_close_par = (LinearLayout)back_close.getParent();
        back_close_par.setPadding(myPadding,0,myPadding,0);
        if (isOutLink) {
            back_white_par.setVisibility(View.VISIBLE);
            back_close_par.setVisibility(View.GONE);
        } else {
            back_white_par.setVisibility(View.VISIBLE);
            back_close_par.setVisibility(View.GONE);
        }

        if(isOutLink) {
            ProgressBar mp = findViewById(R.id.h5PageProgressBar);
            if (mp != null) {
                slowlyProgressBar = new SlowlyProgressBar(mp);
            }
        }

        ViewGroup.LayoutParams backParams = back_white.getLayoutParams();
        backParams.width = 18 * realWidth / 375;
        back_white.setLayoutParams(backParams);

        ViewGroup.LayoutParams closeParams = back_close.getLayoutParams();
        closeParams.width = 17 * realWidth / 375;
        back_close.setLayoutParams(closeParams);

        // Padding each side by twice the header height keeps the centered title clear of the back
        // and right buttons.
        titleView.setPadding(headerHeight*2,0,headerHeight*2,0);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,18*realWidth/375);

        btn_right.setMinWidth(headerHeight);
        // The right button grows at most to a third of the width.
        btn_right.setMaxWidth(realWidth/3);
        btn_right.setPadding(myPadding,0,myPadding,0);
        btn_right.setTextSize(TypedValue.COMPLEX_UNIT_PX,16*realWidth/375);


        titleView.setOnTouchListener(new DoubleClickTouchListener(new DoubleClickTouchListener.DoubleClickCallback() {
            @Override
            public void onDoubleClick() {
               dealHeadDoubleClick();
            }
        }));
    }


    private H5View.H5ViewListener h5ViewListener = new H5View.H5ViewListener() {
        @Override
        public void shouldOverrideUrlLoading(WebView view, String currentUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (null != slowlyProgressBar) {
                slowlyProgressBar.onProgressStart();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Records the finish, then forces the bar to 100 so it completes even if progress
            // events stopped earlier.
            loadResult(true);
            Log.i("zgy", "onPageFinished=" + url);
            if (null != slowlyProgressBar) {
                Log.i("zgy", "onPageFinished=2");
                slowlyProgressBar.onProgressChange(100);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (null != slowlyProgressBar) {
                // A passed-in title wins while titleMode is 0; otherwise the page title may
                // replace it.
                if(titleMode == 0 && !TextUtils.isEmpty(outTitle)) {
                    //外部链接 内部有title传递过来，则不处理了

                }else {
                    String  mTitle = view.getTitle();
                    // The page title is used only if it is non-empty, differs from the current one
                    // and does not start with "http", since some pages report their URL as the
                    // title.
                    if (!TextUtils.isEmpty(mTitle) &&  ! mTitle.equals(outTitle) && !mTitle.startsWith("http")) {//title 本身是链接时不使用

                        outTitle = mTitle;
                        titleView.setText(mTitle);

                    }
                }

                //0 代表未加载
                int progress = (0 < view.getContentHeight()) ? newProgress : 10;
                slowlyProgressBar.onProgressChange(progress);//关闭或者显示progress
            }
        }
    };


    private void loadResult(boolean isSuccess) {
        this.isPageFinished = isSuccess;
        if (isSuccess || isPageDataFinished) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which installs the window decor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Registered before the URL check, so the early finish below still goes through the
        // unregister in finish.
        ActivityTracker.getInstance().registerActivity(this);
        setContentView(R.layout.ld_protocol_layout);



        String url = "";
        String title = "";
        Intent intent = getIntent();
        if (null != intent) {
            url = intent.getStringExtra("url");
            title = intent.getStringExtra("name");
            if(title != null){
                // For example "《用户协议》" becomes "用户协议".
                title = title.replace("《","").replace("》","");
            }
        }

        isOutLink = true;
        if(isOutLink){//外部链接
            outTitle = title;
        }



        // Closes on a null or empty URL; the return keeps initViews from running on a finishing
        // activity.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }

        initViews();

        myH5Content = findViewById(R.id.myH5Content);




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later the header is pushed down by the status bar height.
            myHeader.setPadding(0, TycApplication.barHeight, 0,0);
            fullScreenMyPage(false, true, false);
        }

        if (!TextUtils.isEmpty(title)) { //标题传递过来了
            if(isOutLink){//外部链接,
               titleView.setText(title);
            }
        }
        myHeader.setVisibility(View.VISIBLE);

        mH5View = findViewById(R.id.myH5View);
        mH5View.setH5ViewListener(h5ViewListener);

       mH5View.loadUrl(url,false);


    }


    @Override
    public void tryReload() {
        if (null != mH5View) {
            mH5View.reload();
        }
    }

    @Override
    public void netStateChanged() {
        super.netStateChanged();
    }

    public void doMyBack(View v) {
        finish();
    }


    /**
     * 关闭页面
     */
    public void doMyClosePage(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
        // The flag makes the cleanup run once even if finish is called repeatedly, such as the
        // back and close buttons firing together.
        if (!isFinished) {
            isFinished = true;
            ActivityTracker.getInstance().unregisterActivity(this);
            if (null != mH5View) {
                mH5View.recycle();
            }

            if (null != slowlyProgressBar) {
                slowlyProgressBar.destroy();
                // Cleared so later listener callbacks skip the destroyed bar through their null
                // checks.
                slowlyProgressBar = null;
            }
        }

    }
}
