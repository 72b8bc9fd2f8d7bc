/*
 * Edit-and-send screen for a microblog share. onCreate locks the current screen orientation and
 * reads content, title and image URI from saved state or else from the intent. It then binds the
 * views once in initViews, which shortens the editable length by the configured suffix and hands
 * the work to separate listener, watcher and task classes. The static accessors expose the views,
 * limit, progress dialog, image URI and callback wrapper to that code. Back reports a cancel
 * through the wrapper built from MobileShare.mCallback.
 */
package com.qualatec.share;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Surface;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import unnamed.CancelClickListener;
import unnamed.ImageClickListener;
import unnamed.MsgTextWatcher;
import unnamed.SaveImageTask;
import unnamed.ShareCallbackNotifier;
import unnamed.ShareClickListener;
import unnamed.ShareUtils;
import unnamed.WxConfig;

/**
 * 发送微博界面
 * 
 *
 */
public class SendMsgActivity extends Activity
{
    /** 显示微博标题 */
    private TextView titleView;
    /** 分享微博的消息 */
    private EditText msgEdit;
    /** 分享微博的按钮 */
    private TextView shareButton;
    /** 取消按钮 */
    private TextView cancelButton;
    /** 计算还能输入的数字 */
    private TextView countView;
    /** 微博图片 */
    private ImageView imageView;
    /** 微博内容 */
    private String shareContent;
    /** 微博标题 */
    private String shareTitle;
    /** 最大能输入的字符个数 */
    private int maxLength = 140;
    /** 进度对话框 */
    private ProgressDialog progressDialog = null;
    
    /** 图片地址 */
    private String imageUrl = "";
    /** 接口回调对象包装类 */
    private ShareCallbackNotifier callbackWrapper = new ShareCallbackNotifier(MobileShare.mCallback);

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ShareUtils.getLayoutResource(this, "act_send"));
        
        // 锁定当前屏幕方向
        int orientation = getResources().getConfiguration().orientation;
        // getOrientation() gives the display rotation. Rotations 0 and 90 lock to the normal
        // portrait or landscape, 180 and 270 to the reversed ones, so the screen stays as it is held.
        int rotation = getWindowManager().getDefaultDisplay().getOrientation();
        
        // Before API 9 (FROYO is 8) the reversed constants do not exist, so the 180 and 270
        // rotations fall back to the plain portrait or landscape lock.
        int portrait, landscape;
        
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
        {
            portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            landscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        else
        {
            portrait = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            landscape = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        // Example: rotation 270 with a landscape configuration locks to REVERSE_LANDSCAPE on newer
        // systems and to LANDSCAPE on FROYO or older.
        switch (rotation)
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_90:
            {
                // Any other configuration orientation leaves the orientation unlocked.
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                break;
            }
            case Surface.ROTATION_180:
            case Surface.ROTATION_270:
            {
                if (orientation == Configuration.ORIENTATION_PORTRAIT)
                {
                    setRequestedOrientation(portrait);
                }
                else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
                {
                    setRequestedOrientation(landscape);
                }
                break;
            }
        }
        // The soft keyboard stays hidden when the window first shows.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        // Restored state takes precedence over the intent extras; a missing content or title
        // key yields null.
        if (savedInstanceState != null)
        {
            shareContent = savedInstanceState.getString("share_content");
            shareTitle = savedInstanceState.getString("share_title");
            // The image URI defaults to empty, so initViews falls through to SaveImageTask when
            // none was saved.
            imageUrl = savedInstanceState.getString("share_img", "");
        }
        else
        {
            final Intent intent = getIntent();
            shareContent = intent.getStringExtra("share_content");
            // A fresh start has no image URI yet, so imageUrl keeps its empty initial value.
            shareTitle = intent.getStringExtra("share_title");
        }
        
        // Without the context MobileShare stores during a share call, the screen is closed with a
        // logged error.
        if (MobileShare.mContext == null)
        {
            ShareUtils.logError("MobileShare.mContext is null.");
            finish();
        }
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only non-empty values are saved. An absent key restores as null for content and title,
        // and as the empty default for the image.
        if (shareContent != null && !TextUtils.isEmpty(shareContent))
        {
            outState.putString("share_content", shareContent);
        }
        if (shareTitle != null && !TextUtils.isEmpty(shareTitle))
        {
            outState.putSerializable("share_title", shareTitle);
        }
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl))
        {
            outState.putString("share_img", imageUrl);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume()
    {
        // The views were bound once in onCreate and keep their listeners and image.
        super.onResume();
    }
    
    /**
     * 初始化view
     */
    private void initViews()
    {
        // An invalid configuration only reports an error through the wrapper and leaves all views
        // unbound.
        WxConfig config = new WxConfig(this);
        if (!config.isValid())
        {
            callbackWrapper.reportConfigError(null);
        }
        else
        {
            // The suffix shares the 140-character budget. For example, a 20-character suffix
            // leaves 120 characters for the message.
            maxLength = 140 - config.suffix.length();
            titleView = (TextView) findViewById(ShareUtils.getIdResource(this, "send_title"));
            msgEdit = (EditText) findViewById(ShareUtils.getIdResource(this, "send_msg"));

            msgEdit.setEnabled(false);
            // The watcher and length filter are attached before setText below, so the initial
            // content is counted and cut to maxLength like typed text.
            msgEdit.addTextChangedListener(new MsgTextWatcher(this));
            msgEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });

            shareButton = (TextView) findViewById(ShareUtils.getIdResource(this, "send_share"));
            cancelButton = (TextView) findViewById(ShareUtils.getIdResource(this, "send_cancel"));
            countView = (TextView) findViewById(ShareUtils.getIdResource(this, "send_text_count"));

            imageView = (ImageView) findViewById(ShareUtils.getIdResource(this, "send_img"));

            titleView.setText(shareTitle);
            msgEdit.setText(shareContent);

            imageView.setOnClickListener(new ImageClickListener(this));
            shareButton.setOnClickListener(new ShareClickListener(this));
            cancelButton.setOnClickListener(new CancelClickListener(this));

            // A known image URI is shown directly; otherwise SaveImageTask supplies the image.
            if (imageUrl != null && !TextUtils.isEmpty(imageUrl))
            {
                imageView.setImageURI(Uri.parse(imageUrl));
            }
            else
            {
                new SaveImageTask(this).execute();
            }
        }
    }
    /**
     * Static accessors expose the private views, limit, dialog, image URI and wrapper to code
     * outside this class. Each one reads or writes the given activity's field directly.
     */
    public static EditText getMsgEdit(SendMsgActivity activity)
    {
      return activity.msgEdit;
    }

    public static TextView getCountView(SendMsgActivity activity)
    {
      return activity.countView;
    }

    public static int getMaxLength(SendMsgActivity activity)
    {
      return activity.maxLength;
    }

    public static void setProgressDialog(SendMsgActivity activity, ProgressDialog dialog)
    {
      activity.progressDialog = dialog;
    }

    public static ProgressDialog getProgressDialog(SendMsgActivity activity)
    {
      return activity.progressDialog;
    }

    public static ImageView getImageView(SendMsgActivity activity)
    {
      return activity.imageView;
    }

    /**
     * Once an image URI is set here, onSaveInstanceState stores it and a recreated screen shows it
     * without running SaveImageTask.
     */
    public static void setImageUrl(SendMsgActivity activity, String url)
    {
      activity.imageUrl = url;
    }

    public static String getImageUrl(SendMsgActivity activity)
    {
      return activity.imageUrl;
    }

    public static ShareCallbackNotifier getCallbackWrapper(SendMsgActivity activity)
    {
      return activity.callbackWrapper;
    }

    /**
     * Closes the screen and reports the user's cancel of the microblog share through the wrapper.
     */
    public void onBackPressed()
    {
      finish();
      this.callbackWrapper.reportCallbackError("用户取消了分享到新浪微博");
      super.onBackPressed();
    }
  }
