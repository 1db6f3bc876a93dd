/*
 * Shows Option items as labels with a selected or unselected icon. Each item's toggle state is
 * kept in mSelectMap, keyed by the option's id, so the state follows the item rather than the
 * recycled row view. getView fills a missing entry with false when a row is first bound.
 * setSelectedPos flips that entry and asks the list to rebind, which redraws the icon.
 */
package com.norraro.job.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norraro.job.app.R;
import com.norraro.job.app.model.Option;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LabelSelectAdapter extends ArrayAdapter<Option> {

	private Context mContext;
	/**
	 * Raw map from option id to a Boolean flag; each read casts the value back to boolean.
	 */
	public Map mSelectMap = new HashMap();

	public LabelSelectAdapter (Context c, List<Option> list) {
		super(c, 0, list);
		mContext = c;
	}
	
 	@Override
 	public View getView (int position, View convertView, ViewGroup parent) {
 		// Rows are reused: a new view gets a ViewHolder stored as its tag, and a recycled view
 		// gives back the holder it already has.
 		ViewHolder holder = null;

 		if (convertView == null ) {
 			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_label, null);
 			holder = new ViewHolder(convertView);
 			convertView.setTag(holder);
 		} else {
 			holder = (ViewHolder)convertView.getTag();
 		}
		Option option = getItem(position);
 		holder.setContent(option);

 		if (mSelectMap.get(option.getId()) == null) {
 			mSelectMap.put(option.getId(), false);
		}

 		boolean selected = (boolean) mSelectMap.get(option.getId());
 		holder.tvName.setCompoundDrawablesWithIntrinsicBounds(selected ? R.mipmap.img_label_selected : R.mipmap.img_label_unselected, 0, 0, 0);

 		return convertView;
 	}

	/**
	 * Needs getView to have already stored an entry for this item's id, because unboxing a missing
	 * entry would fail. Example: an id stored as false becomes true, then notifyDataSetChanged
	 * rebinds the row with the selected icon.
	 */
	public void setSelectedPos(int selectedPos) {
		Option option = getItem(selectedPos);
		boolean selected = (boolean) mSelectMap.get(option.getId());
		mSelectMap.put(option.getId(), !selected);
		notifyDataSetChanged();
	}


	private final class ViewHolder {
		TextView tvName;

		public ViewHolder(View view) {
			tvName = view.findViewById(R.id.item_label_tv_name);
		}

		public void setContent(Option option) {
			tvName.setText(option.getName());
		}
	}
}
