/*
 * Lists the share media from MobileShare.getMedias and acts on a pick using the request
 * MobileShare holds in statics. SINA opens SendMsgActivity with the content and title; the other
 * media share at once through ShareContent with a circle flag; either way the menu then finishes.
 * Only the back key reports a cancel, to MobileShare.mCallback, so MobileShare must hold the
 * request before this screen starts.
 */
package com.qualatec.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.ShareCallbackNotifier;
import unnamed.ShareContent;
import unnamed.ShareContext;
import unnamed.ShareUtils;

/**
 * 分享平台选择界面
 * Lists the medias of MobileShare.getMedias(); a pick goes on with the request held in
 * MobileShare's statics.
 */
public class ShareMenuActivity extends Activity implements AdapterView.OnItemClickListener
{
	/** 可分享的方式 */
	private final List<Integer> medias = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ShareUtils.getLayoutResource(this, "share_menu"));
		
		// Unknown media values are skipped.
		int[] all = MobileShare.getMedias();
		// A null array leaves the list empty; duplicates are kept, so the same media can show
		// twice.
		for (int i = 0; all != null && i < all.length; i++)
		{
			if (getMediaName(all[i]) != null)
			{
				// Rows follow this list's order, which is what lets onItemClick index it by
				// position.
				medias.add(all[i]);
			}
		}
		ListView listView = (ListView) findViewById(ShareUtils.getIdResource(this, "share_list"));
		listView.setAdapter(new MediaAdapter(this));
		listView.setOnItemClickListener(this);
	}
	
	/**
	 * Resource name of a media's text and icon, null for an unknown media.
	 */
	private static String getMediaName(int media)
	{
		switch (media)
		{
			case MobileShare.SINA:
				return "share_sina";
			case MobileShare.WEIXIN:
				return "share_weixin";
			case MobileShare.WEIXIN_CIRCLE:
				return "share_weixin_circle";
			default:
				return null;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Valid because the adapter's rows are exactly medias.
		int media = medias.get(position);
		String content = MobileShare.getContent();
		String title = MobileShare.getTitle();
		if (media == MobileShare.SINA)
		{
			// 新浪微博先进入编辑界面
			Intent intent = new Intent(this, SendMsgActivity.class);
			intent.putExtra("share_content", content);
			intent.putExtra("share_title", title);
			startActivity(intent);
		}
		else
		{
			// Uses MobileShare.mContext when it is set, otherwise this activity, which finishes
			// right after.
			Context context = MobileShare.mContext != null ? MobileShare.mContext : this;
			// The circle flag is true only for WEIXIN_CIRCLE, so WEIXIN shares with false.
			ShareContent.share(context, content, title, MobileShare.getBmp(),
					media == MobileShare.WEIXIN_CIRCLE);
		}
		// Closing here skips onBackPressed, so a pick never reports a cancel.
		finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// The cancel is reported before super closes the screen.
		new ShareCallbackNotifier(MobileShare.mCallback).reportCancelled("用户取消了分享");
		super.onBackPressed();
	}
	
	/**
	 * One row per media: icon share_img and name share_text.
	 */
	private class MediaAdapter extends BaseAdapter
	{
		private final ShareContext shareContext;
		
		/**
		 * One ShareContext per adapter, built from the activity and used to inflate every row.
		 */
		MediaAdapter(Context context)
		{
			shareContext = new ShareContext(context);
		}
		
		@Override
		public int getCount()
		{
			return medias.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return medias.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ShareUtils holder;
			// A new row gets a ShareUtils holder kept in its tag; a recycled row reuses that
			// holder.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(shareContext.context).inflate(
						ShareUtils.getLayoutResource(shareContext.context, "share_menu_item"), parent, false);
				holder = new ShareUtils(shareContext, convertView);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ShareUtils) convertView.getTag();
			}
			// Never null, since onCreate kept only known media.
			String name = getMediaName(medias.get(position));
			holder.imageView.setImageResource(ShareUtils.getDrawableResource(shareContext.context, name));
			holder.textView.setText(ShareUtils.getStringResource(shareContext.context, name));
			return convertView;
		}
	}
}
