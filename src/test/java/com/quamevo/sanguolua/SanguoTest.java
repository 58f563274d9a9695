/*
 * Robolectric test of the launcher activity: after setup its statics point at it, and managed
 * dialog 1000 shows a DialogWaiting whose image runs its animation until a Sanguo.handler message
 * with what 1000 dismisses it.
 */
package com.quamevo.sanguolua;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.quamevo.sanguolua.component.view.DialogWaiting;

import org.cocos2dx.plugin.UserSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SanguoTest {
	@Test
	public void startsAndShowsTheWaitingDialogUntilTheHandlerDismissesIt() {
		Sanguo activity = Robolectric.setupActivity(Sanguo.class);
		assertSame(activity, Sanguo.sActivity);
		assertSame(activity, UserSDK.context);
		assertNotNull(Sanguo.api);

		activity.showDialog(1000);
		DialogWaiting dialog = (DialogWaiting) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertSame(dialog.getAnimation(), dialog.getImage().getAnimation());

		// The handler only queues the message; idling the main looper delivers it to
		// dismissDialogNow(1000).
		Sanguo.handler.sendEmptyMessage(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
	}
}
