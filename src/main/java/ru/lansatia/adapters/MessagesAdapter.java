/*
 * Shows chat messages from a cursor that is supplied later and observed for content changes. Each
 * row is tagged with a MessageViewHolder when created. bindView writes the message text, then
 * either the send time for a delivered message or a sending placeholder. Row types split on the
 * IS_OUT column, so outgoing and incoming rows are recycled separately.
 */
package ru.lansatia.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Date;

import ru.lansatia.R;
import ru.lansatia.db.table.messages.MessagesCursor;
import ru.lansatia.db.table.messages.MessagesRows;

public final class MessagesAdapter extends CursorAdapter {

	/**
	 * View type of outgoing messages
	 */
	private final int outgoingViewType = 0;

	/**
	 * View type of incoming messages
	 */
	private final int incomingViewType = 1;

	private LayoutInflater inflater;

	private MessageListener listener;

	public MessagesAdapter(Context context, MessageListener messageListener) {
		super(context, null, FLAG_REGISTER_CONTENT_OBSERVER);

		inflater = LayoutInflater.from(context);
		listener = messageListener;
	}

	@Override
	public final int getItemViewType(int position) {

		// getItem moves the adapter's cursor to the position and returns it, so this reads the row
		// being asked about.
		MessagesCursor cursor = MessagesCursor.wrap((Cursor) getItem(position));

		int isOut = cursor.getInt(cursor.getColumnIndex(MessagesRows.IS_OUT.getName()));

		// Only the value 1 counts as outgoing; any other value, such as 0 or 2, gives the incoming
		// type.
		if (isOut == 1) {
			return outgoingViewType;
		} else {
			return incomingViewType;
		}
	}

	@Override
	public final int getViewTypeCount() {
		// This must cover the two values getItemViewType returns, 0 and 1.
		return 2;
	}

	@Override
	public final View newView(Context context, Cursor cursor, ViewGroup parent) {
		View root = inflater.inflate(R.layout.chat_list_item_my_message, parent, false);

		root.setTag(new MessageViewHolder(this, context, root));

		return root;
	}

	@Override
	public final void bindView(View view, Context context, Cursor cursor) {

		MessagesCursor messagesCursor = MessagesCursor.wrap(cursor);

		MessageViewHolder holder = (MessageViewHolder) view.getTag();

		String messageString = messagesCursor.getString(messagesCursor.getColumnIndex(MessagesRows.MESSAGE_STRING.getName()));

		holder.messageView.setText(messageString, TextView.BufferType.SPANNABLE);

		if ((messagesCursor.getAttachedTaskId() != null) && !messagesCursor.getAttachedTaskId().equals("")) {
			messagesCursor.getAttachedTaskId();
		}

		// Delivery is stored as an integer flag, and only 1 shows the timestamp.
		boolean isDelivered = messagesCursor.getInt(messagesCursor.getColumnIndex(MessagesRows.DELIVERED.getName())) == 1;

		if (isDelivered) {
			holder.timeView.setText(getTimeFormatted(messagesCursor.getLong(messagesCursor.getColumnIndex(MessagesRows.TIMESTAMP.getName()))));
		} else {
			holder.timeView.setText(context.getString(R.string.message_sending));
		}
	}

	private String getTimeFormatted(long timestamp) {

		// The default-zone getters give the local time.
		Date date = new Date(timestamp);

		int minutes = date.getMinutes();

		// Hours are not padded, while minutes are padded to two digits: 9 h 5 min gives "9:05" and
		// 14 h 30 min gives "14:30".
		return String.valueOf(date.getHours()) + ":" + (minutes < 10 ? "0" + minutes : String.valueOf(minutes));
	}
}
