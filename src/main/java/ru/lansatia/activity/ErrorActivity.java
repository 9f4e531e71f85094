/*
 * Full-screen error screen that shows a message and an image, both passed as resource ids. The
 * retry button reopens the splash screen.
 */
package ru.lansatia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.util.FontUtils;

public class ErrorActivity extends Activity {
    private static final String TAG = ErrorActivity.class.getSimpleName();
    /**
     * Extra keys for the image and message resource ids written by start().
     */
    private static final String ERROR_IMAGE_ID = "EXTRA_ERROR_IMAGE_ID";
    private static final String ERROR_MESSAGE_ID = "EXTRA_ERROR_MESSAGE_ID";

    private TextView messageView;
    private Button retryButton;

    public static void start(final Context context, final int messageId, final int imageId) {
        final Intent intent = new Intent(context, ErrorActivity.class);
        intent.putExtra(ERROR_IMAGE_ID, imageId);
        intent.putExtra(ERROR_MESSAGE_ID, messageId);
        // Launches in a new task and clears that task, so the error screen replaces whatever
        // activities were there before.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_error);
        messageView = (TextView) findViewById(R.id.error_screen_error_text);
        messageView.setTypeface(FontUtils.getMessageTypeface(this));
        retryButton = (Button) findViewById(R.id.error_screen_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                SplashActivity.start(ErrorActivity.this);
            }
        });

        // Missing extras default to 0. For the image, 0 means no drawable. The message, however,
        // must be a valid string resource, because setText(int) looks it up.
        final int errorMessageId = getIntent().getIntExtra(ERROR_MESSAGE_ID, 0);
        final int errorImageId = getIntent().getIntExtra(ERROR_IMAGE_ID, 0);
        // The image goes in the top drawable slot, above the message text.
        messageView.setCompoundDrawablesWithIntrinsicBounds(0, errorImageId, 0, 0);
        messageView.setText(errorMessageId);
    }
}
