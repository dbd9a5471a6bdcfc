// Stand-in for the game's native side of Utils.callBackGame: a Robolectric shadow that keeps each
// reply in order for tests to read, and prints it.
package com.dalvorio.Utils;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Utils.class)
public class ShadowUtils {

	public static final List<String> replies = new ArrayList<String>();

	@Implementation
	public static void callBackGame(String status, String billing_index) {
		System.out.println("callBackGame(" + status + ", " + billing_index + ")");
		replies.add(status + "|" + billing_index);
	}
}
