/*
 * Splash screen view where the user enters a login token. A text watcher animates the login button
 * in when the trimmed text reaches LoginTokenParser.TOKEN_LENGTH and out when it falls below. The
 * button and the keyboard's Done action both hand the token to SplashActivity.loginByToken.
 * onFinishInflate finds the views, sets fonts and wires these listeners; setController must come
 * before any login action, since the handlers call the controller unchecked. showProgress swaps
 * the login layout for a progress layout.
 */
package ru.lansatia.view.activity;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.activity.SplashActivity;
import ru.lansatia.network.parser.authorization.LoginTokenParser;
import ru.lansatia.util.FontUtils;

public class SplashActivityView extends RelativeLayout {

    /**
     * After each showProgress call, one of these is visible and the other GONE.
     */
    private RelativeLayout progressBarLayout, loginLayout;
    EditText loginEditText;
    Button loginButton;

    /**
     * Set through setController; the click and Done handlers call it without a null check.
     */
    SplashActivity controller;

    public SplashActivityView(Context context) {
        super(context);
    }

    public SplashActivityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashActivityView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setController(SplashActivity controller) {
        this.controller = controller;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        loginEditText = (EditText) findViewById(R.id.splash_screen_login_edit_text);
        loginButton = (Button) findViewById(R.id.splash_screen_login_button);
        loginLayout = (RelativeLayout) findViewById(R.id.splash_screen_login_layout);
        progressBarLayout = (RelativeLayout) findViewById(R.id.splash_screen_progress_bar_layout);

        // The button sends the text as typed, untrimmed, while the Done action below trims it
        // first; no length check happens here, as the watcher controls whether the button is
        // enabled.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String token = loginEditText.getText().toString();
                controller.loginByToken(token);
            }
        });

        loginEditText.addTextChangedListener(new TextWatcher() {
            // Trimmed length before the current edit, so afterTextChanged can tell in which
            // direction the length moved.
            private int previousLength = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Trimming means surrounding spaces don't count toward the token length.
                previousLength = s.toString().trim().length();

            }

            @Override
            public void afterTextChanged(Editable s) {
                int length = s.toString().trim().length();
                // The button animates only when the length crosses the 6 boundary. Going from 6 to
                // 7 or more leaves it enabled, and dropping under 6 from 6 or more disables it.
                // Moving from under 6 to over 6 in one edit, such as a paste, never enables it.
                if (previousLength < LoginTokenParser.TOKEN_LENGTH && length == LoginTokenParser.TOKEN_LENGTH) {
                    setLoginButtonEnabled(true);
                } else if (previousLength >= LoginTokenParser.TOKEN_LENGTH && length < LoginTokenParser.TOKEN_LENGTH) {
                    setLoginButtonEnabled(false);
                }
            }
        });

        // Done submits only when the trimmed text is exactly TOKEN_LENGTH long; returning true
        // consumes the action, and false leaves it to the default handling.
        loginEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId,
                                          KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE && v.getText().toString().trim().length() == LoginTokenParser.TOKEN_LENGTH) {
                    String token = loginEditText.getText().toString().trim();

                    controller.loginByToken(token);
                    return true;
                }
                return false;
            }
        });

        ((TextView) findViewById(R.id.splash_screen_login_text_view)).setTypeface(FontUtils.boldTypeface(getContext()));
        ((TextView) findViewById(R.id.splash_activity_lansatia_label)).setTypeface(FontUtils.lightTypeface(getContext()));
        ((TextView) findViewById(R.id.splash_activity_label)).setTypeface(FontUtils.logoTypeface(getContext()));
        loginButton.setTypeface(FontUtils.boldTypeface(getContext()));
    }

    /**
     * The enabled flag changes only when the animation ends, so the button keeps its previous
     * state while it animates.
     */
    final void setLoginButtonEnabled(boolean enabled) {
        if (enabled)
            runButtonAnimation(R.anim.splash_activity_login_button_enable_anim);
        else
            runButtonAnimation(R.anim.splash_activity_login_button_disable_anim);
    }

    /**
     * Takes a Boolean that is unboxed, so passing null would throw.
     */
    public final void showProgress(Boolean visible) {

        if (visible) {
            progressBarLayout.setVisibility(VISIBLE);
            loginLayout.setVisibility(GONE);
        } else {
            progressBarLayout.setVisibility(GONE);
            loginLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * The button is made visible at the start so the enable animation can be seen. At the end, the
     * resource id picks the final state: the disable animation hides the button and turns it off,
     * and the enable animation only turns it on.
     */
    private void runButtonAnimation(final int animationRes) {
        Animation buttonAnimation = AnimationUtils.loadAnimation(getContext(), animationRes);
        buttonAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loginButton.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (animationRes == R.anim.splash_activity_login_button_disable_anim) {
                    loginButton.setVisibility(INVISIBLE);
                    loginButton.setEnabled(false);
                } else
                    loginButton.setEnabled(true);
            }
        });
        loginButton.startAnimation(buttonAnimation);
    }

    /**
     * setText fires the watcher, so a token exactly TOKEN_LENGTH long replacing shorter text runs
     * the enable animation; a longer one doesn't.
     */
    public void setTokenText(String token) {
        loginEditText.setText(token);
    }

    /**
     * Hides the soft keyboard for the window that holds the token field; the flag value 0 adds no
     * extra hide conditions.
     */
    public final void hideKeyboard(){
        InputMethodManager imm = (InputMethodManager) SplashActivityView.this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(loginEditText.getWindowToken(), 0);
    }
}
