/*
 * Puts a GridPasswordView in a plain activity, takes its EditText child and types 1 to 7 one digit
 * at a time. Each accepted digit reports the whole text to onTextChanged, and the sixth also calls
 * onInputFinish. The seventh adds no event and is not kept. Deleting the last digit then reports
 * 12345 alone, with no finish.
 */
package com.letv.letvsdk.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;

import com.letv.letvsdk.widget.password.GridPasswordView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Six digits finish the entry; no seventh is taken. */
@RunWith(RobolectricTestRunner.class)
public class GridPasswordViewTest {

	@Test
	public void theSixthDigitFinishesTheEntry() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridPasswordView view = new GridPasswordView(activity, null);
		activity.setContentView(view);
		final List<String> events = new ArrayList<String>();
		view.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onTextChanged(String psw) {
				events.add(psw);
			}

			@Override
			public void onInputFinish(String psw) {
				events.add("finish " + psw);
			}
		});
		EditText input = null;
		// The last EditText child is kept; with none, input stays null and append throws
		// NullPointerException.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i) instanceof EditText) {
				input = (EditText) view.getChildAt(i);
			}
		}
		for (char c : "1234567".toCharArray()) {
			input.append(String.valueOf(c));
		}
		assertEquals("[1, 12, 123, 1234, 12345, 123456, finish 123456]", events.toString());
		assertEquals("123456", view.getPassWord());
		events.clear();
		input.getText().delete(5, 6);
		assertEquals("[12345]", events.toString());
	}
}
