/*
 * Holds the message and time text views of one chat row, looked up once per inflated view, and
 * sets both to the primary font; MessagesAdapter writes their text in bindView.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.util.FontUtils;

final class MessageViewHolder {

	/**
	 * Message view
	 */
	public TextView messageView;

	/**
	 * Time view
	 */
	public TextView timeView;

	/**
	 * Constructor
	 */
	public MessageViewHolder(MessagesAdapter adapter, Context context, View itemView) {

		messageView = (TextView) itemView.findViewById(R.id.chat_list_item_message_field);
		timeView = (TextView) itemView.findViewById(R.id.chat_sending_time_field);

		Typeface typeface = FontUtils.getPrimaryTypeface(context);

		messageView.setTypeface(typeface);
		timeView.setTypeface(typeface);
	}
}
