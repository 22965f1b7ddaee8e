/*
 * Starts the app the way the launcher does and checks tab switching. launch resolves the package's
 * launch intent and builds FragMentMain from it; LoginTest uses it too. shown reads the fragment
 * that currently fills fragment_main. The test logs in, expects tab 1 first, then clicks tabs 2 to
 * 5 and back to 1, waiting for each fragment class and checking that its tab control is selected.
 */
package com.evmenex.showbaby;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.evmenex.showbaby.fragment.FragMentMain;
import com.evmenex.showbaby.fragment.FragmentFive;
import com.evmenex.showbaby.fragment.FragmentFour;
import com.evmenex.showbaby.fragment.FragmentOne;
import com.evmenex.showbaby.fragment.FragmentThree;
import com.evmenex.showbaby.fragment.FragmentTwo;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens FragMentMain on tab 1, and each tab control shows its tab. */
public class StartTest extends AppTestBase {

	static FragmentActivity launch() {
		// This is null when the manifest declares no launcher entry for the package, which the
		// next line rejects.
		Intent main = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		assertNotNull(main);
		return (FragmentActivity) Robolectric.buildActivity(FragMentMain.class, main).setup().get();
	}

	static Fragment shown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.fragment_main);
	}

	@Test
	public void startsOnTabOneAndEachTabOpens() throws Exception {
		logIn("13900000020");
		FragmentActivity a = launch();
		assertTrue(shown(a) instanceof FragmentOne);
		assertTrue(a.findViewById(R.id.frag_buttom1).isSelected());
		// Tabs and fragment classes are paired by index; ending on tab 1 checks a return from
		// another tab.
		int[] tabs = { R.id.frag_buttom2, R.id.frag_buttom3, R.id.frag_buttom4, R.id.frag_buttom5, R.id.frag_buttom1 };
		Class<?>[] fragments = { FragmentTwo.class, FragmentThree.class, FragmentFour.class, FragmentFive.class, FragmentOne.class };
		for (int i = 0; i < tabs.length; i++) {
			View tab = a.findViewById(tabs[i]);
			tab.performClick();
			// The lambda needs an effectively final copy of the loop index.
			final int t = i;
			// Fragments switch asynchronously, so the test waits for the expected class.
			waitFor(() -> fragments[t].isInstance(shown(a)));
			assertTrue(tab.isSelected());
		}
	}
}
