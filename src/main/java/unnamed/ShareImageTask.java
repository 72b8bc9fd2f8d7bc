/*
 * Shares ShareContent.bitmap to WeChat as an image. In the background it derives a PNG thumbnail
 * under 32 KB and a JPEG full image of at most about 1 MB. It then loads WxConfig, creates and
 * registers the WeChat API for the configured app id, and sends a SendMessageToWX request. Input
 * comes from the static ShareContent fields, and failures go to the helper's notifier or
 * MobileShare.mCallback.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qualatec.share.MobileShare;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

final class ShareImageTask extends AsyncTask<Object, Object, Object>
{

	/**
	 * The argument is not stored; doInBackground reads the static ShareContent fields instead.
	 */
	ShareImageTask(ShareContent content)
	{
	}

	@Override
	protected final void onPreExecute()
	{
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayOutputStream imageStream = new ByteArrayOutputStream();
		Bitmap bm = ShareContent.bitmap;
		ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
		bm.compress(CompressFormat.JPEG, 100, baos2);
		// A bitmap whose quality-100 JPEG is under 32 KB is decoded back unchanged. Larger ones
		// are re-encoded at quality 50 when they exceed 1024 KB, for example at 1500 KB, and then
		// downsampled.
		if (baos2.toByteArray().length < 32 * 1024)
		{
			ByteArrayInputStream is = new ByteArrayInputStream(baos2.toByteArray());
			bm = BitmapFactory.decodeStream(is, null, null);
		}
		else
		{
			if (baos2.toByteArray().length / 1024 > 1024)
			{
				baos2.reset();
				bm.compress(CompressFormat.JPEG, 50, baos2);
			}

			int hh = 150;
			int ww = 150;

			int width = bm.getWidth();
			int height = bm.getHeight();

			ByteArrayInputStream isBm = new ByteArrayInputStream(baos2.toByteArray());

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// 如果设定true，不返回bitmap，不给其分配内存空间但是可以得到一些解码边界信息即图片大小信息Width,Height。
			Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, opts);
			opts.inJustDecodeBounds = false;// 这里一定要将其设置回false，因为之前我们将其设置成了true

			int w = opts.outWidth;
			int h = opts.outHeight;

			int scale = 1;
			// Takes the smaller of the two rounded ratios to a 150×150 box. For example, 600×450
			// gives min(4, 3) = 3.
			if (h > hh || w > ww)
			{
				scale = Math.round(h / (float) hh);
				int widthScale = Math.round(w / (float) ww);
				if (scale > widthScale)
				{
					scale = widthScale;
				}
			}
			// Clamps a zero scale. For example, 60×400 gives min(round(2.67), round(0.4)) = min(3,
			// 0) = 0, which becomes 1.
			scale = scale <= 0 ? 1 : scale;
			opts.inSampleSize = scale;// 设置成了缩放比例

			if (bitmap != null)
			{
				if (!bitmap.isRecycled())
				{
					bitmap.recycle();
				}
			}

			ByteArrayInputStream is = new ByteArrayInputStream(baos2.toByteArray());
			Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);
			w = bmp.getWidth();
			h = bmp.getHeight();
			bm = ShareUtils.compressToMaxBytes(bmp, 32 * 1024.0f);

		
			if (bmp != null)
			{
				if (!bmp.isRecycled())
				{
					bmp.recycle();
				}
			}
		}
		// Re-encodes as PNG, shrinking with scaleToMaxBytes and retrying until the thumbnail is at
		// most 32 KB.
		bm.compress(CompressFormat.PNG, 100, baos);
		while (baos.toByteArray().length > 32 * 1024)
		{
			baos.reset();
			bm = ShareUtils.scaleToMaxBytes(bm, 32 * 1024);
			bm.compress(CompressFormat.PNG, 100, baos);
		}

		// The full image starts from the original ShareContent.bitmap, not from the thumbnail. The
		// loop uses integer division by 1024, so 1,049,599 bytes gives 1024, which is not greater
		// than 1024, and the loop stops.
		Bitmap bmp = ShareUtils.scaleToMaxBytes(ShareContent.bitmap, 1024 * 1024);
		bmp.compress(CompressFormat.JPEG, 100, imageStream);
		while (imageStream.toByteArray().length / 1024 > 1024)
		{
			imageStream.reset();
			bmp = ShareUtils.scaleToMaxBytes(bmp, 1024 * 1024);
			bmp.compress(CompressFormat.JPEG, 100, imageStream);
		}
		
		
		WeixinHelper helper = new WeixinHelper(MobileShare.mContext, new ShareCallback(MobileShare.mCallback));
		// 读取配置并注册微信应用
		boolean ready;
		// ready becomes true only when the config loads, the app id is non-empty, WeChat is
		// installed and registerApp succeeds.
		WxConfig config = new WxConfig(helper.context);
		if (!config.loadConfig())
		{
			if (helper.notifier != null)
			{
				helper.notifier.reportConfigError("读取配置信息失败.");
			}
			ready = false;
		}
		else
		{
			String appId = config.appId;
			if (appId != null && !TextUtils.isEmpty(appId))
			{
				helper.wxApi = WXAPIFactory.createWXAPI(helper.context, appId, true);
				if (helper.wxApi.isWXAppInstalled())
				{
					if (!helper.wxApi.registerApp(appId))
					{
						helper.notifier.reportRegisterError("注册应用失败");
						ready = false;
					}
					else
					{
						ready = true;
					}
				}
				else
				{
					helper.notifier.reportNotInstalled("没有安装微信");
					ready = false;
				}
			}
			else
			{
				helper.notifier.reportConfigError("读取配置信息失败.");
				ready = false;
			}
		}
		if (ready)
		{
			String description = ShareContent.description;
			String title = ShareContent.title;
			byte[]  thumb=baos.toByteArray();		
			boolean isTimelineCb =  ShareContent.timeline	;	
			WxConfig wxConfig = new WxConfig(helper.context);
			// The config is loaded a second time; a failure here goes to MobileShare.mCallback
			// with code -1 instead of the notifier.
			if (!wxConfig.loadConfig()) {
				MobileShare.mCallback.onShareCallback(-1, "读取配置信息失败");
				return null;
			}
			// The message carries the scaled full image, and the PNG bytes serve as its thumbnail.
			WXImageObject localimg = new WXImageObject(bmp);

			WXMediaMessage msg = new WXMediaMessage(localimg);

			msg.title = title;
			msg.description = description;
			if (thumb != null) {
				msg.thumbData = thumb;
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = "img" + System.currentTimeMillis();
			req.message = msg;
			// ShareContent.timeline false targets a chat session; true targets the timeline.
			req.scene = (isTimelineCb == false) ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			// A false return from sendReq is reported through reportAuthError.
			boolean flag = helper.wxApi.sendReq(req);
			if (!flag) {
				helper.notifier.reportAuthError("分享到微信失败。");
			}
		}
		return null;
		
	}
	
	
	
	@Override
	protected final void onPostExecute(Object result)
	{
	}
}
