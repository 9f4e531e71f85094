/*
 * Shows logger entries in a list and narrows them by type text. The constructor keeps a copy of
 * the entries in items, while getView reads the adapter's own list, which publishResults clears
 * and refills, so each filter pass starts from the full copy. getView reuses rows through a
 * LoggerViewHolder stored as the row's tag, and the filter keeps entries whose type contains the
 * constraint.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import ru.lansatia.R;
import ru.lansatia.dto.LoggerDto;

public final class LoggerListAdapter extends ArrayAdapter<LoggerDto> implements Filterable {

	/**
	 * Logger item list
	 */
	public ArrayList<LoggerDto> items;

	public LoggerListAdapter(Context context, ArrayList<LoggerDto> items) {
		super(context, R.layout.logger_list, items);
		// The copy survives clear() and addAll() on the adapter's displayed list, so a later
		// filter can bring back entries that an earlier one removed.
		this.items = new ArrayList<LoggerDto>(items);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		LoggerViewHolder holder = null;

		// A row is inflated and its holder created only when no recycled view is offered;
		// otherwise the holder comes back from the tag.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = inflater.inflate(R.layout.logger_list, parent, false);
			holder = new LoggerViewHolder(this, convertView);
			convertView.setTag(holder);
		} else {
			holder = (LoggerViewHolder) convertView.getTag();
		}

		holder.bind(getItem(position));

		return convertView;
	}

	@Override
	public final Filter getFilter() {

		Filter filter = new Filter() {

			@Override
			protected final FilterResults performFiltering(CharSequence constraint) {

				FilterResults filterResults = new FilterResults();

				ArrayList<LoggerDto> tempList = new ArrayList<LoggerDto>();

				// A null constraint leaves values null and count 0, which publishResults treats as
				// no match, so the list is emptied.
				if ((constraint != null) && (items != null)) {

					for (LoggerDto item : items) {

						// Matching is a case-sensitive substring test: the constraint "ERR" keeps
						// a type "ERROR_NET" but not "error".
						if (item.getType().contains(constraint.toString())) {
							tempList.add(item);
						} else if (TextUtils.isEmpty(constraint)) {
							tempList.add(item);
						}
					}

					filterResults.values = tempList;
					filterResults.count = tempList.size();
				}

				return filterResults;
			}

			@Override
			protected final void publishResults(CharSequence contraint, FilterResults results) {

				clear();

				if (results.count > 0) {
					addAll((ArrayList<LoggerDto>) results.values);
					notifyDataSetChanged();
				} else {
					clear();
				}

			}
		};
		return filter;
	}
}
