/*
 * launchApp and onEvent both go through record(), which appends to one synchronized static list
 * kept across calls. events() returns a copy taken under that list's lock.
 */
package com.leplay.statistics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK's agent (com.leplay.statistics.LPAgent): instead of sending them to
 * the analytics server, it keeps every launch and event it is given in memory (see {@link #events()})
 * and logs them when DEBUG is set.
 */
public class LPAgent {
	public static boolean DEBUG = false;

	/** One recorded call: the event name ("launchApp" for a launch) and a copy of its parameters. */
	public static final class Event {
		public final String name;
		public final Map<String, String> params;

		Event(String name, Map<String, String> params) {
			this.name = name;
			this.params = params;
		}

		@Override
		public String toString() {
			return name + " " + params;
		}
	}

	private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<Event>());

	public static void launchApp(Context context) {
		record(context, "launchApp", new HashMap<String, String>());
	}

	public static void onEvent(Context context, String name, Map<String, String> params) {
		record(context, name, new HashMap<String, String>(params));
	}

	/** What has been recorded so far, oldest first. */
	public static List<Event> events() {
		synchronized (EVENTS) {
			return new ArrayList<Event>(EVENTS);
		}
	}

	private static void record(Context context, String name, Map<String, String> params) {
		Event event = new Event(name, params);
		EVENTS.add(event);
		if (DEBUG) {
			Log.d("LPAgent", context.getPackageName() + ": " + event);
		}
	}
}
