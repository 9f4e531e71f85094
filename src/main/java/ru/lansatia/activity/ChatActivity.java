/*
 * Hosts the chat for one task in a full-screen frame container. start() puts the task id in an
 * extra. onCreate reads it, styles the action bar like the task details screen and, on first
 * creation only, adds a ChatFragment built from that id into the container with id 100. The home
 * item closes the screen.
 */
package ru.lansatia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import ru.lansatia.R;
import ru.lansatia.tasks.ChatFragment;

public class ChatActivity extends Activity {

    /**
     * The task id extra travels under this key. A launch without it leaves attachedTask null, and
     * that null is passed on to the fragment.
     */
    private static final String ATTACHED_TASK = "extra_attached_task";
    private String attachedTask;

    public static void start(Context context, String taskId) {
        final Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra(ATTACHED_TASK, taskId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachedTask = getIntent().getStringExtra(ATTACHED_TASK);

        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(getString(R.string.chat_actionbar_title));

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
        actionBar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
        final View homeIcon = findViewById(android.R.id.home);
        homeIcon.setPadding(getResources().getDimensionPixelSize(R.dimen.additional_info_iconpadding_left), 0, getResources().getDimensionPixelSize(R.dimen.additional_info_iconpadding_right), 0);

        // The container is built in code with id 100. The same id is the target of add() and must
        // stay stable so the fragment manager can put a restored fragment back into it.
        final FrameLayout contentLayout = new FrameLayout(this);
        contentLayout.setId(100);
        setContentView(contentLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added on the first creation only; on re-creation the fragment manager restores it.
        if (savedInstanceState == null) {
            final ChatFragment chat = ChatFragment.newInstance(attachedTask);
            getFragmentManager().beginTransaction().add(100, chat).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_chat, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, and every other item is left to the default handling.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
