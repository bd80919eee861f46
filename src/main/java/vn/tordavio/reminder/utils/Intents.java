package vn.tordavio.reminder.utils;

/**
 * Local broadcast actions. Sender and receiver must use the same constant.
 */
public class Intents {
	/***
	 * on event receive
	 */
	public static final String INTENT_UPDATE_EVENTS = "updateevents";
	/***
	 * on event removal
	 */
	public static final String INTENT_REMOVE_EVENT = "removeevent";

	/***
	 * on select event date.
	 */
	public static final String INTENT_SET_DATE = "setdate";
	/***
	 * on select notify period.
	 */
	public static final String INTENT_SET_PERIOD = "setperiod";
}
