/*
 * Opens each static page from an explicit intent by class name, and first checks that the manifest
 * resolves that intent. It then launches the page, compares the title in hjr_center_text, clicks
 * hjr_left_imag and expects the activity to be finishing. It uses the Robolectric runner directly
 * rather than extending AppTestBase.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evmenex.showbaby.activity.AboutActivity;
import com.evmenex.showbaby.activity.InstructionsActivity;
import com.evmenex.showbaby.activity.XieYiActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The static pages open from their manifest entries with their titles, and back closes them. */
@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

	private void opensAndCloses(Class<? extends Activity> screen, String title) {
		Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), screen.getName());
		// resolveActivity gives null for an activity the manifest does not declare, so the test
		// fails here instead of launching the page anyway.
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.hjr_center_text)).getText().toString());
		a.findViewById(R.id.hjr_left_imag).performClick();
		// isFinishing is true once the back control has called finish.
		assertTrue(a.isFinishing());
	}

	@Test
	public void aboutInstructionsAndAgreementOpenAndClose() {
		opensAndCloses(AboutActivity.class, "关于");
		opensAndCloses(InstructionsActivity.class, "使用说明");
		opensAndCloses(XieYiActivity.class, "用户协议");
	}
}
