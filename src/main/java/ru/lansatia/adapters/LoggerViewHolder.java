/*
 * Caches the three text views of one logger row, found once when the row is inflated. bind copies
 * an entry's type, date and value into them each time the row is reused.
 */
package ru.lansatia.adapters;

import android.view.View;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.dto.LoggerDto;

final class LoggerViewHolder {

	/**
	 * Owner
	 */
	final LoggerListAdapter owner;

	/**
	 * Logger type
	 */
	private TextView loggerType;

	/**
	 * Logger date
	 */
	private TextView loggerDate;

	/**
	 * Logger value
	 */
	public TextView loggerValue;

	/**
	 * Constructor
	 */
	LoggerViewHolder(LoggerListAdapter adapter, View root) {

		owner = adapter;

		loggerType = (TextView)root.findViewById(R.id.type);
		loggerDate = (TextView)root.findViewById(R.id.date);
		loggerValue = (TextView)root.findViewById(R.id.valueLog);
	}

	public final void bind(LoggerDto item) {

		loggerType.setText(item.getType());
		loggerDate.setText(item.getDate());
		loggerValue.setText(item.getValue());
	}
}
