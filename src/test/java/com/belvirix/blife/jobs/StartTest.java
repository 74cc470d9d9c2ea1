package com.belvirix.blife.jobs;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.belvirix.blife.AppTest;
import com.belvirix.blife.activity.MainActivity;

public class StartTest extends AppTest {
	@Test
	public void starts() {
		MainActivity main = start();
		assertNotNull(main.mainFragment);
	}
}
