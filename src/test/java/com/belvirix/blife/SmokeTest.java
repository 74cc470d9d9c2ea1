package com.belvirix.blife;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = Application.class)
public class SmokeTest {
	@Test
	public void resources() {
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("BLife", app.getString(R.string.app_name));
	}
}
