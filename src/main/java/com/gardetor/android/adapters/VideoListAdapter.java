/*
 * Binds Video entries to list or grid rows, each with a thumbnail, title, length, play count and a
 * downloaded badge. The thumbnail goes through a shared ImageLoader. The badge comes from the
 * download history table, where state 2 marks a video as downloaded; DownloadListAdapter writes
 * that state when a download finishes.
 */
package com.gardetor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.android.common.utils.AppUtil;
import com.gardetor.android.common.utils.DateUtil;
import com.gardetor.android.common.utils.imageloader.ImageLoader;
import com.gardetor.android.dao.impl.HisDownloadDaoImpl;
import com.gardetor.android.domain.HisDownload;
import com.gardetor.android.domain.Video;
import com.gardetor.android.exceptions.DBException;
import com.mitatec.android.activities.R;

import java.util.List;

public class VideoListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<Video> videos;
	
	private ImageLoader imageLoader;
	
	public VideoListAdapter(Context context, List<Video> videos) {
		this.context = context;
		this.videos = videos;
		// The loader is handed R.drawable.jfz_ico along with the context.
		imageLoader = ImageLoader.getInstance(context, R.drawable.jfz_ico);
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			mInflater = LayoutInflater.from(context);
			// The layout is chosen only when a row is inflated, so a recycled row keeps the list
			// or grid layout it was created with.
			boolean isListView = AppUtil.isViewInList(context);
			if (isListView) {
				convertView = mInflater.inflate(R.layout.list_item_video, null);
			} else {
				convertView = mInflater.inflate(R.layout.grid_item_video, null);
			}
			holder = new ViewHolder();
			holder.videoImg = (ImageView)convertView.findViewById(R.id.video_img);
			holder.title = (TextView)convertView.findViewById(R.id.video_title);
			holder.time = (TextView)convertView.findViewById(R.id.video_time);
			holder.playNum = (TextView)convertView.findViewById(R.id.play_num);
			holder.downloadedImg=(ImageView)convertView.findViewById(R.id.bg_downloaded);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Video video = videos.get(position);
		
		imageLoader.displayImage(video.getImg_path(), holder.videoImg);
		//判断是否下载过，展示图片
		if(isdownload(video.getVid())){
			holder.downloadedImg.setVisibility(View.VISIBLE);
		}else{
			holder.downloadedImg.setVisibility(View.GONE);
		}
		
		holder.title.setText(video.getTitle());
        holder.time.setText(DateUtil.formatLongToTimeStr(video.getLength()));
        
        String viewCount;
        if(video==null||video.getView_count()==null){
        	viewCount = "0";
        } else{
        	viewCount = video.getView_count().toString();
        }
        // findViewById returns null when the inflated layout has no play_num view, so for such a
        // layout the count is skipped.
        if(holder.playNum != null)
        	holder.playNum.setText(viewCount);
		return convertView;
	}
    /**
     * 判断该视频是否已经下载过
     * @param vid
     * @return
     */
    public boolean isdownload(Long vid){
		// No record, a DBException, or any state other than 2 all give false.
		HisDownload hisdownload=null;
		try {
			hisdownload = HisDownloadDaoImpl.getInstance().findByVid(vid);
		} catch (DBException e) {
			e.printStackTrace();
		}
    	
    	if(hisdownload!=null){
    		Integer d_state=hisdownload.getState();
    		// 2为下载完成
    		if(d_state.equals(2)){
    			return true;
    		}else{
    			return false;
    		}
    	}
    	return false;
	}
	
	static class ViewHolder {
		private ImageView videoImg;
		private TextView title;
		private TextView time;
		private TextView playNum;
		private ImageView downloadedImg;
	}

}
