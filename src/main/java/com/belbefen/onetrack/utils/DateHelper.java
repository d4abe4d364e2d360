package com.belbefen.onetrack.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the screens show them ("16.12.2026 14:05") and as the service reads them
 * ("2026-12-16T14:05:00").
 */
public class DateHelper {
	private static final String DISPLAY_PATTERN = "dd.MM.yyyy HH:mm";
	private static final String SERVICE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

	public static String now()
	{
		return dateToString(new Date());
	}

	public static String dateToString(Date date)
	{
		return new SimpleDateFormat(DISPLAY_PATTERN, Locale.GERMANY).format(date);
	}

	public static String dateForNotifications(Date date)
	{
		return new SimpleDateFormat(SERVICE_PATTERN, Locale.US).format(date);
	}

	/**
	 * Reads a service time stamp; throws ParseException for any other text.
	 */
	public static Date parseServiceDate(String text) throws java.text.ParseException
	{
		return new SimpleDateFormat(SERVICE_PATTERN, Locale.US).parse(text);
	}
}
