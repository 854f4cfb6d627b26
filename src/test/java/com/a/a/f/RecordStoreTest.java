package com.a.a.f;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.belbero.hywxfktj4.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Test
	public void recordsSurviveARestartOfTheActivity() throws Exception {
		ActivityController<AppActivity> first = Robolectric.buildActivity(AppActivity.class).setup();
		RecordStore store = RecordStore.open("playerQcs40", true);
		assertEquals(1, store.addRecord(new byte[] { 1, 2, 3 }, 0, 3));
		store.setRecord(1, new byte[] { 4, 5, 6 }, 0, 2);
		store.close();
		first.pause().stop().destroy();

		Robolectric.buildActivity(AppActivity.class).setup();
		store = RecordStore.open("playerQcs40", false);
		assertArrayEquals(new byte[] { 4, 5 }, store.getRecord(1));
		store.close();
	}

	@Test
	public void aSetRecordThatCannotBeSavedFails() throws Exception {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		RecordStore store = RecordStore.open("qcs4_sms", true);
		store.addRecord(new byte[] { 1 }, 0, 1);
		activity.getFileStreamPath("rms_qcs4_sms").delete();
		activity.getFileStreamPath("rms_qcs4_sms").mkdir();
		assertThrows(RecordStoreException.class, () -> store.setRecord(1, new byte[] { 2 }, 0, 1));
	}
}
