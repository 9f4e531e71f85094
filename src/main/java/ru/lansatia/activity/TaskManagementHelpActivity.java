/*
 * Help screen explaining how to manage task states: it shows the help text with two inline icons
 * placed at fixed character positions, and an action bar whose home button closes the screen.
 */
package ru.lansatia.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.widget.TextView;

import ru.lansatia.R;
import ru.lansatia.util.FontUtils;

/**
 * Activity для отображения инструкции по управлению состоянием заданий.
 */
public class TaskManagementHelpActivity extends Activity {
  private TextView helpTextView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_help);

    helpTextView = (TextView) findViewById(R.id.help_text_view);
    helpTextView.setTypeface(FontUtils.getTextTypeface(this));

    SpannableString text = new SpannableString(getString(R.string.help_dialog_how_to_do_it_text));
    // Each ImageSpan replaces one character of the help string, at offsets 127 and 468, with an
    // icon; editing the string resource shifts what these cover, and a text shorter than 469
    // characters makes setSpan throw.
    text.setSpan(new ImageSpan(this, R.drawable.gray_drag_area_finil), 127, 128, 0);
    text.setSpan(new ImageSpan(this, R.drawable.edit), 468, 469, 0);
    helpTextView.setText(text);

    // Текст и кнопка "назад" на ActionBar-е
    ActionBar actionBar = getActionBar();
    actionBar.setTitle(getString(R.string.help_title));
    actionBar.setDisplayHomeAsUpEnabled(true);
    actionBar.setHomeButtonEnabled(true);
    actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar));
    actionBar.setLogo(getResources().getDrawable(R.drawable.ic_launcher));
    // The home icon gets the same side padding as the additional-info screen, using its dimension
    // resources.
    findViewById(android.R.id.home)
      .setPadding(
        getResources().getDimensionPixelSize(R.dimen.additional_info_iconpadding_left),
        0,
        getResources().getDimensionPixelSize(R.dimen.additional_info_iconpadding_right),
        0);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Обрабатываем нажатие на actionbar
    switch (item.getItemId()) {
      // The home (up) button just finishes the activity, returning to whatever screen started it.
      case android.R.id.home: {
        finish();
        return true;
      }

      default: {
        return super.onOptionsItemSelected(item);
      }
    }
  }
}
