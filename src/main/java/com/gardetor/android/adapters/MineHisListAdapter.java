/*
 * Fills the list rows of the personal screens from a list of videos. Each row shows the video's
 * thumbnail through ImageLoader and the video's title. Row views are recycled through a ViewHolder
 * stored in the view tag.
 */
package com.gardetor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.android.adapters.base.BaseAdapter;
import com.gardetor.android.common.utils.imageloader.ImageLoader;
import com.gardetor.android.domain.Video;
import com.mitatec.android.activities.R;

import java.util.List;

/**
 * 我的中心列表(播放历史、收藏、已下载)：缩略图和标题
 */
public class MineHisListAdapter extends BaseAdapter {
	static class ViewHolder {
		public ImageView videoImg;
		public TextView title;
	}

	private List<Video> videos;
	private ImageLoader imageLoader;

	public MineHisListAdapter(Context context, List<Video> videos) {
		this.context = context;
		this.videos = videos;
		// jfz_ico is shown in each thumbnail until the video's image arrives.
		imageLoader = ImageLoader.getInstance(context, R.drawable.jfz_ico);
	}

	@Override
	public int getCount() {
		return videos != null ? videos.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.list_item_mine, null);
			holder = new ViewHolder();
			holder.videoImg = (ImageView) convertView.findViewById(R.id.video_img);
			holder.title = (TextView) convertView.findViewById(R.id.video_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Video video = videos.get(position);
		// The loader puts the default picture in place first and tags the view with this url. A
		// reused row therefore never keeps a stale thumbnail from its previous video.
		imageLoader.displayImage(video.getImg_path(), holder.videoImg);
		holder.title.setText(video.getTitle());
		return convertView;
	}
}
