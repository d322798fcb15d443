/*
 * Feeds a category list into list rows, reusing row views through a ViewHolder kept in each view's
 * tag. Each row shows the category name and an icon picked from the category id.
 */
package com.gardetor.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardetor.android.adapters.base.BaseAdapter;
import com.gardetor.android.domain.Category;
import com.mitatec.android.activities.R;

import java.util.List;

/**
 * 分类列表：分类13至24显示各自的图标(c13…c24)，其余分类显示c0
 */
public class CategoryListAdapter extends BaseAdapter {
	static class ViewHolder {
		public ImageView categoryImg;
		public TextView categoryName;
	}

	/**
	 * Icons for ids 13 to 24 in order, so index = id - 13. Adding an id means extending both this
	 * array and the range check in getView.
	 */
	private static final int[] ICONS = { R.drawable.c13, R.drawable.c14, R.drawable.c15, R.drawable.c16,
			R.drawable.c17, R.drawable.c18, R.drawable.c19, R.drawable.c20, R.drawable.c21, R.drawable.c22,
			R.drawable.c23, R.drawable.c24 };

	private List<Category> categories;

	public CategoryListAdapter(Context context, List<Category> categories) {
		this.context = context;
		this.categories = categories;
	}

	@Override
	public int getCount() {
		return categories != null ? categories.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when no recycled view is offered, and its holder is stored in
		// the tag. Recycled rows read the holder back instead of calling findViewById again.
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.list_item_category, null);
			holder = new ViewHolder();
			holder.categoryImg = (ImageView) convertView.findViewById(R.id.category_img);
			holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Category category = categories.get(position);
		long id = category.getId();
		// Example: id 17 passes the 13–24 check and gives ICONS[4], which is c17. Id 5 or 30 fails
		// the check and gets c0, so the array index never goes out of range.
		holder.categoryImg.setImageResource(id >= 13 && id <= 24 ? ICONS[(int) id - 13] : R.drawable.c0);
		holder.categoryName.setText(category.getName());
		return convertView;
	}
}
