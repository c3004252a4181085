/*
 * Builds a year-month-day string from a Calendar, padding the month and day to two digits.
 */
package unnamed;

import java.util.Calendar;

public final class DateFormatter
{
	public static final String formatDate(Calendar cal)
	{
		StringBuffer result = new StringBuffer(10);

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int date = cal.get(Calendar.DATE);

		result.append(year).append("-");

		// Calendar months start at 0, so a raw value of 8 is printed as 09.
		if (month < 9)
			result.append('0');

		month++;
		result.append(month).append("-");

		if (date < 10)
			result.append('0');

		result.append(date);

		return result.toString();
	}
}
