// Stand-in for the Facebook Android SDK: the kinds of SDK logging that can be turned on.
package com.facebook;

public enum LoggingBehavior {
	DEVELOPER_ERRORS,
	APP_EVENTS,
	CACHE,
	GRAPH_API_DEBUG_INFO,
	GRAPH_API_DEBUG_WARNING
}
