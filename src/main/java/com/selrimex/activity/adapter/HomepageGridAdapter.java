/*
 * Shows up to nine recipe tags as grid cells. addData replaces the whole tag list, and getView
 * writes each tag's name and hot marker into a reused cell through a ViewHolder kept in the cell's
 * tag. One shared click listener reads the tapped cell's position from its tag, looks up that
 * tag's id and name, and passes both to the CategoryItemClickListener.
 */
package com.selrimex.activity.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrimex.R;
import com.selrimex.recipe.RecipeTag;

import java.util.ArrayList;
import java.util.List;

public class HomepageGridAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<RecipeTag> recipeTags;
	private ViewHolder mViewHolder;

	public HomepageGridAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		this.recipeTags = new ArrayList<RecipeTag>();
	}

	private CategoryItemClickListener categoryItemClickListener;

	public void setCategoryItemClickListener(CategoryItemClickListener listener) {
		categoryItemClickListener = listener;
	}

	/**
	 * Null or empty input is ignored, so the tags already shown stay; a non-empty list replaces
	 * every tag before the redraw.
	 */
	public void addData(List<RecipeTag> tags) {
		if (recipeTags == null) {
			return;
		}
		if (tags == null) {
			return;
		}
		if (tags.size() <= 0) {
			return;
		}
		recipeTags.clear();
		recipeTags.addAll(tags);

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Caps the grid at nine cells: 12 tags give 9 cells, 4 tags give 4, and none give 0.
		if (recipeTags != null && recipeTags.size() != 0) {
			if (recipeTags.size() > 9) {
				return 9;
			}
			return recipeTags.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		// No item objects are exposed here; the click listener reads tags straight from
		// recipeTags.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.homepage_gridview_item,
					null);
			mViewHolder = new ViewHolder();
			mViewHolder.tvCategory = (TextView) convertView
					.findViewById(R.id.tv_homepage_category);
			mViewHolder.hotTag = (ImageView) convertView
					.findViewById(R.id.hot_tag);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) convertView.getTag();
		}

		// Keeps get(position) from running on an empty list.
		if (recipeTags.size() == 0) {
			return convertView;
		}
		final RecipeTag tag = recipeTags.get(position);
		// The position tag is how onClickListener finds the tapped tag in recipeTags.
		mViewHolder.tvCategory.setTag(position);
		mViewHolder.tvCategory.setOnClickListener(onClickListener);
		// Concatenating with "" makes a null name show as the text "null" rather than failing.
		mViewHolder.tvCategory.setText("" + tag.getName());
		// Hot tags show the marker and orangered text. Other tags hide the marker with INVISIBLE,
		// which keeps its space, so the cell layout does not shift.
		if (tag.isHot()) {
			mViewHolder.hotTag.setVisibility(View.VISIBLE);
			mViewHolder.tvCategory.setTextColor(context.getResources().getColor(
					R.color.orangered));
		} else {
			mViewHolder.hotTag.setVisibility(View.INVISIBLE);
			mViewHolder.tvCategory
					.setTextColor(context.getResources().getColor(R.drawable.bg_text_recipe_tag));
		}

		return convertView;
	}

	class ViewHolder {
		TextView tvCategory;
		ImageView hotTag;
	}

	/**
	 * One instance serves all cells; the id switch means only the category text view reacts.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_homepage_category:
				int position = (Integer) v.getTag();
				String tagId = recipeTags.get(position).getId();
				String tagName = recipeTags.get(position).getName();
				categoryItemClickListener.categoryItemOnClick(tagId, tagName);
				break;
			}
		}
	};

	public interface CategoryItemClickListener {
		public abstract void categoryItemOnClick(String tagId,
				String name);

	}

	/**
	 * Null observers are skipped rather than passed on to the superclass.
	 */
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

}
