/*
 * Shows the message list for one task; newInstance puts the task key into the arguments. onCreate
 * reads that key, retains the fragment across activity recreation and starts loader 0.
 * onCreateView builds the pull-to-refresh list, styles its header and footer indicators, and
 * leaves the list hidden and the input controls disabled. onLoadFinished then hands the messages
 * cursor to the adapter, shows the list and keeps an in-memory copy of the rows.
 */
package ru.lansatia.tasks;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ru.lansatia.R;
import ru.lansatia.adapters.MessageListener;
import ru.lansatia.adapters.MessagesAdapter;
import ru.lansatia.db.table.messages.MessagesCursor;
import ru.lansatia.db.table.messages.MessagesTable;
import ru.lansatia.util.CursorUtils;
import ru.lansatia.util.FontUtils;
import ru.lansatia.view.KeyBoardDetector;
import ru.lansatia.view.KeyboardDetectorListener;

public class ChatFragment extends Fragment implements LoaderManager.LoaderCallbacks, MessageListener {

    private static final String TAG = ChatFragment.class.getSimpleName();
    private String taskKey;

    private PullToRefreshListView chatList;
    private MessagesAdapter adapter;
    private EditText messageInput;
    private Button sendButton;
    private Button addTaskButton;

    private final int pageSize = 10;
    private final int startPosition = 0;

    private MessagesCursor messages;
    private String pendingText;

    /**
     * The key is stored with putSerializable but read back in onCreate with getString, which
     * returns it because the stored value is a String.
     */
    public static ChatFragment newInstance(String taskKey) {
        final ChatFragment fragment = new ChatFragment();
        final Bundle args = new Bundle();
        args.putSerializable("EXTRA_TASK", taskKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps the fields across activity recreation, but onCreateView still runs again
        // and replaces the view references and the adapter.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            taskKey = args.getString("EXTRA_TASK");
        }
        // Loader 0 is the only id onCreateLoader handles; any other id gets a null loader from it.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // addTaskButton is assigned in onCreateView, which runs before onResume, so a non-null
        // pendingText keeps the add-task button disabled on every resume.
        if (pendingText != null) {
            addTaskButton.setEnabled(false);
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout params of the layout's root element are
        // not resolved against the container.
        View rootView = inflater.inflate(R.layout.fragment_chat_layout, null);

        messageInput = (EditText) rootView.findViewById(R.id.chat_edit_text);
        addTaskButton = (Button) rootView.findViewById(R.id.chat_add_task_button);
        sendButton = (Button) rootView.findViewById(R.id.chat_send_button);

        chatList = (PullToRefreshListView) rootView.findViewById(R.id.chat_pull_refresh_list);
        Drawable d = getActivity().getResources().getDrawable(R.drawable.ptr_rotate);
        // Mode BOTH allows pulling from the top and from the bottom, which is why both the header
        // and the footer indicators get the typeface and the shared drawable.
        chatList.setMode(PullToRefreshBase.Mode.BOTH);
        TextView loadingPullLabel = (TextView)chatList.getmHeaderLoadingView().findViewById(R.id.pull_to_refresh_text);
        ImageView loadingPullIcon = (ImageView) chatList.getmHeaderLoadingView().findViewById(R.id.pull_to_refresh_image);
        TextView pullLabel = (TextView)chatList.getHeaderLayout().findViewById(R.id.pull_to_refresh_text);
        ImageView pullIcon = (ImageView) chatList.getHeaderLayout().findViewById(R.id.pull_to_refresh_image);
        // Only the label is null-checked; once it is found, the icon and the loading views from
        // the same layouts are used without their own checks.
        if (pullLabel != null) {
            pullLabel.setTypeface(FontUtils.getTypeface(getActivity()));
            pullIcon.setImageDrawable(d);
            loadingPullIcon.setImageDrawable(d);
            loadingPullLabel.setTypeface(FontUtils.getTypeface(getActivity()));
        }
        loadingPullLabel = (TextView)chatList.getmFooterLoadingView().findViewById(R.id.pull_to_refresh_text);
        loadingPullIcon = (ImageView) chatList.getmFooterLoadingView().findViewById(R.id.pull_to_refresh_image);
        pullLabel = (TextView)chatList.getFooterLayout().findViewById(R.id.pull_to_refresh_text);
        pullIcon = (ImageView) chatList.getFooterLayout().findViewById(R.id.pull_to_refresh_image);
        if (pullLabel != null) {
            pullLabel.setTypeface(FontUtils.getTypeface(getActivity()));
            pullIcon.setImageDrawable(d);
            loadingPullIcon.setImageDrawable(d);
            loadingPullLabel.setTypeface(FontUtils.getTypeface(getActivity()));
        }
        chatList.setDisableScrollingWhileRefreshing(true);
        final ListView listView = chatList.getRefreshableView();
        View view = new View(getActivity());
        // The footer spacer gets a negative height equal to after_chat_list_view_margin (a 16px
        // dimension gives -16). Passing false to addFooterView makes it non-selectable.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, -getResources().getDimensionPixelSize(R.dimen.after_chat_list_view_margin)));
        listView.addFooterView(view, null, false);
        adapter = new MessagesAdapter(getActivity(), this);
        listView.setAdapter(adapter);


        KeyBoardDetector keyBoardDetector = (KeyBoardDetector) rootView.findViewById(R.id.chat_fragment_wrapper);
        keyBoardDetector.setKeyboardDetector(new KeyboardDetectorListener() {
                    @Override
                    public void onKeyboardShow() {
                    }

                    @Override
                    public void onKeyboardHide() {
                    }
                }
        );

        // The list becomes visible again in onLoadFinished. No code in this class re-enables the
        // input, send or add-task controls.
        chatList.setVisibility(View.INVISIBLE);
        messageInput.setEnabled(false);
        sendButton.setClickable(false);
        addTaskButton.setClickable(false);
        sendButton.setEnabled(false);
        addTaskButton.setEnabled(false);
        return rootView;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        CursorLoader cursorLoader = null;
        switch (id) {
            case 0:
                MessagesTable table = new MessagesTable();
                cursorLoader = table.createLoader(getActivity());
                break;
        }
        return cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object o) {
        final Cursor cursor = (Cursor) o;
        // The adapter reads the loader's own cursor; the copy made below is a separate object and
        // does not feed the adapter.
        adapter.changeCursor(cursor);
        chatList.setVisibility(View.VISIBLE);
        MatrixCursor newCursor = null;
        if (cursor != null) {
            // Rewinds to before the first row, because the cursor may already have been moved, so
            // moveToNext then visits every row from the first.
            cursor.moveToPosition(-1);
            // The MatrixCursor has the same column names, and the initial capacity of 1 only sets
            // its starting size; it grows as each row is copied.
            newCursor = new MatrixCursor(cursor.getColumnNames(), 1);
            while (cursor.moveToNext()) {
                CursorUtils.copyRow(cursor, newCursor);
            }
        }
        // When the loader delivers null, newCursor stays null and that null is what gets wrapped.
        messages = MessagesCursor.wrap(newCursor);
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Only the adapter is detached from the released cursor; the copied messages field keeps
        // its last value.
        adapter.changeCursor(null);
    }
}
