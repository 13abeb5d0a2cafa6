/*
 * Checks the settings list: entries 2 to 5 start the rules, interface help, about and futures data
 * screens, and each help screen shows its drawable in helppic. click is shared with
 * BusyTruckPlayActivityTest, which uses entries 0 and 1 to turn settings off.
 */
package com.lorrodor.busytruck;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void eachEntryOpensItsScreenAndEachHelpScreenShowsItsPicture() {
		HelpActivity help = Robolectric.setupActivity(HelpActivity.class);

		Intent rules = click(help, 2);
		assertEquals(GameRuleActivity.class.getName(), rules.getComponent().getClassName());
		assertPicture(R.drawable.gamerule, Robolectric.buildActivity(GameRuleActivity.class, rules).setup().get());
		Intent ui = click(help, 3);
		assertEquals(UIHelpActivity.class.getName(), ui.getComponent().getClassName());
		assertPicture(R.drawable.uihelp, Robolectric.buildActivity(UIHelpActivity.class, ui).setup().get());
		Intent about = click(help, 4);
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertPicture(R.drawable.about, Robolectric.buildActivity(AboutActivity.class, about).setup().get());
		assertEquals(SinaStockSampleActivity.class.getName(), click(help, 5).getComponent().getClassName());
	}

	static Intent click(HelpActivity help, int position) {
		ListView list = help.getListView();
		// performItemClick takes the list's own click path with a fresh row view for the position,
		// and the activity that the entry started is then read back.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return shadowOf(help).getNextStartedActivity();
	}

	private static void assertPicture(int drawable, Activity screen) {
		ImageView picture = screen.findViewById(R.id.helppic);
		// The drawable is matched by the resource id its bitmap was decoded from.
		assertEquals(drawable, shadowOf(((BitmapDrawable) picture.getDrawable()).getBitmap()).getCreatedFromResId());
	}
}
