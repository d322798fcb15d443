/*
 * Binds a list of Video_step entries to rows of the video detail step layout, reusing each row's
 * ViewHolder through its tag. Each row shows the step text, and the step's category chooses the
 * icon and the text colour.
 */
package com.gardetor.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.android.adapters.base.BaseAdapter;
import com.gardetor.android.domain.Video_step;
import com.mitatec.android.activities.R;

import java.util.List;

public class StepListAdapter extends BaseAdapter {
	static class ViewHolder {
		public TextView stepContent;
		public ImageView stepIcon;
	}
	
	private List<Video_step> steps; 
	
	public StepListAdapter(Context context, List<Video_step> steps) {
		this.context = context;
		this.steps = steps;
	}
	
	@Override
	public int getCount() {
		// A null list gives zero rows.
		return steps!=null?steps.size():0;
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
		ViewHolder stepHolder;
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView=mInflater.inflate(R.layout.video_detail_step,null);
			stepHolder=new ViewHolder();
			stepHolder.stepIcon=(ImageView)convertView.findViewById(R.id.videodetail_stepIcon);
			stepHolder.stepContent=(TextView)convertView.findViewById(R.id.videodetail_stepContent);
			convertView.setTag(stepHolder);
		}else {
			stepHolder=(ViewHolder)convertView.getTag();
		}
		
		Video_step step = steps.get(position);
		stepHolder.stepContent.setText(step.getContent());
		// Category 4 gets the step icon and black text; every other value gets the info icon and
		// red text. Both branches set the icon and the colour, so a recycled row never keeps the
		// previous row's look.
		if(step.getCategory().intValue()==4){
			stepHolder.stepIcon.setBackgroundResource(R.drawable.videodetail_step);
			stepHolder.stepContent.setTextColor(Color.BLACK);
		}else{
			stepHolder.stepIcon.setBackgroundResource(R.drawable.videodetail_info);
			stepHolder.stepContent.setTextColor(Color.RED);
		}
		return convertView;
	}

}
