package com.rensanex.foodrun;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches MyNativeActivity in Robolectric and takes it through create, start,
 * resume, pause, stop and destroy; the native side's stand-in prints each call it receives.
 * Not a test: surefire's name patterns leave it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(Launch.class);
		result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void launch() {
		Robolectric.buildActivity(MyNativeActivity.class).create().start().resume().pause().stop().destroy();
	}
}
