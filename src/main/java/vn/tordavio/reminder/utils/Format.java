package vn.tordavio.reminder.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Format {
	/**
	 * The date and time as one short text, for example "17.12.2026 14:30".
	 */
	public static String DateToBD(Date date) {
		return new SimpleDateFormat("dd.MM.yyyy HH:mm").format(date);
	}
}
