package com.qualatec.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import unnamed.ShareContent;
import unnamed.ShareParams;

/**
 * Static holder of one share request at a time; each validated call overwrites the previous
 * values, which the share screens read through the getters and public fields.
 */
public class MobileShare
{
	/** 微博类型标识 */
	public static final int SINA = 1;
	/** 微信类型标识 */
	public static final int WEIXIN = 2;
	/** 微信朋友圈类型标识 */
	public static final int WEIXIN_CIRCLE = 4;
	
	
	/** 新浪微博图片名 */
	public static final String SINA_WEIBO_BMP_NAME = "tw_sns_share.png";
	
	/** 分享的内容 */
	private static String mContent;
	/** 待分享图片 */
	private static Bitmap mBmp;
	/** 分享的标题 */
	public static String mTitle;
	/** 当前Context */
	public static Context mContext;
	/** 回调接口 */
	public static IShareCallback mCallback;
	private static String mShareType;
	/** 分享的方式列表 */
	private static int[] mMedias;
	
	private MobileShare()
	{
	}
	
	/**
	 * 初始化
	 */
	public void init()
	{
	}
	
	/**
	 * 分享类型
	 * @param context 上下文
	 * @param content 分享的内容
	 * @param title 分享内容时的标题
	 * @param bmp 待分享图片
	 * @param callback 回调接口
	 * @param type 分享类型
	 */
	public static void share(Context context, String content,
			String title, Bitmap bmp, IShareCallback callback, int type)
	{
		// On failure validateParams has already reported -1 with the reason to a non-null
		// callback; a null callback returns silently.
		if (validateParams(context, content, title, bmp, callback) == false)
		{
			return;
		}
		// type is matched against single flags, so a combined value such as SINA|WEIXIN (3) is
		// reported as a wrong type.
		if (type == SINA)
		{
			ShareParams.share(mContext, content, bmp, callback);
		}
		else if (type == WEIXIN_CIRCLE)
		{
			ShareContent.share(mContext, content, title, bmp, true);
		}
		else if (type == WEIXIN)
		{
			ShareContent.share(mContext, content, title, bmp, false);
		}
		else
		{
			callback.onShareCallback(-1, "分享类型错误");
		}
	}
	
	/**
	 * 分享平台
	 * @param context 上下文
	 * @param content 分享的内容
	 * @param title 分享内容时的标题
	 * @param bmp 待分享图片
	 * @param callback 回调接口
	 * @param medias 分享方式
	 */
	public static void share(Context context, String content,
			String title, Bitmap bmp, IShareCallback callback, int[] medias)
	{
		if (validateParams(context, content, title, bmp, callback) == false)
		{
			return;
		}
		// medias is stored before the empty check, so an empty array still replaces the previous
		// list.
		mMedias = medias;
		if (medias == null || medias.length == 0)
		{
			callback.onShareCallback(-1, "分享类型错误");
			return;
		}
		// No extras are passed; the request data stays in the static fields.
		Intent intent = new Intent(mContext, ShareMenuActivity.class);
		mContext.startActivity(intent);
	}
	
	/**
	* 初始化数据
	*/
	private static boolean validateParams(Context context, String content,
			String title, Bitmap bmp, IShareCallback callback)
	{
		// A null callback fails silently; every other failure reports -1 with a reason. Fields are
		// assigned only after all checks pass, so a failed call keeps the previous request. A null
		// title is accepted.
		if (callback == null)
		{
			return false;
		}
		if (context == null)
		{
			callback.onShareCallback(-1, "context is null.");
			return false;
		}
		if (content == null || TextUtils.isEmpty(content))
		{
			callback.onShareCallback(-1, "share content is invalid.");
			return false;
		}
		if (bmp == null)
		{
			callback.onShareCallback(-1, "share image is null");
			return false;
		}
		mTitle = title;
		mContext = context;
		mContent = content;
		mBmp = bmp;
		mCallback = callback;
		return true;
	}
	
	
	public static Bitmap getBmp()
	{
		return mBmp;
	}
	
	public static String getContent()
	{
		return mContent;
	}
	
	public static int[] getMedias()
	{
		return mMedias;
	}
	
	public static String getTitle()
	{
		return mTitle;
	}
}
