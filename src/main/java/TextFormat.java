/*
 * Static helpers for text escaping and for diary timestamps kept as 12-digit yyyyMMddHHmm strings.
 * formatDate turns a Date into such a key after applying the timeOffset user setting, and
 * parseDate turns a key back into a Date. formatEntryDate renders a key for display in one of
 * three date orders, with a 12- or 24-hour clock. urlEncode and escapeHtml rebuild their input one
 * character at a time.
 */
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class TextFormat {
	/***********************************************************************
	 * Returns a URL encoded string.
	 * 
	 ***********************************************************************/
	public static final String urlEncode(String source) {
		// Letters, digits and . - * _ / ~ pass through, a space becomes +, and any other character
		// becomes % plus two hex digits from hexEscape.
		String ret = "";

		int i;
		int len = source.length();
		char ch;

		for (i = 0; i < len; i++) {
			ch = source.charAt(i);
			if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z'))
					|| ((ch >= '0') && (ch <= '9')) || (ch == '.')
					|| (ch == '-') || (ch == '*') || (ch == '_') || (ch == '/')
					|| (ch == '~')) {
				ret += ch;
			} else if (ch == ' ')
				ret += '+';
			else {
				ret += hexEscape(ch);
			}

		}
		return ret;
	}

	/***********************************************************************
	 * Returns a 'Html' quoted string.
	 * 
	 ***********************************************************************/
	public static final String escapeHtml(String message) {

		int i, msgLength;
		char c;
		msgLength = message.length();

		String returnMessage = "";
		for (i = 0; i < msgLength; i++) {
			c = message.charAt(i);
			// Only &, < and > are replaced; a backslash and all other characters are copied
			// unchanged.
			if (c == '&')
				returnMessage += "&amp;";
			else if (c == '<')
				returnMessage += "&lt;";
			else if (c == '>')
				returnMessage += "&gt;";
			else if (c == '\\')
				returnMessage += "\\";
			else
				returnMessage += c;
		}
		return returnMessage;

	}

	/***********************************************************************
	 * Returns the percent-escaped hexadecimal form of the low byte of a
	 * character
	 * 
	 ***********************************************************************/
	private static String hexEscape(char c) {
		String ret;

		// Example: '&' is 38, so 38/16%16 = 2 and 38%16 = 6, giving "%26".
		ret = "%" + Integer.toHexString(c / 16 % 16).toUpperCase();
		ret += Integer.toHexString(c % 16).toUpperCase();

		return ret;
	}

	public static String nowWithOffset() {
		Date today = new Date();

		// A missing setting means no offset, and a value outside 0 to 4 also leaves the time
		// unchanged.
		String type = MobileDiary.getUsrData("timeOffset");
		int rel = 0;
		if (type != null)
			rel = Integer.parseInt(type);

		// Offsets: 1 back 30 min, 2 back 60 min, 3 forward 30 min, 4 forward 60 min
		if (rel == 0)
			;
		else if (rel == 1)
			today.setTime(today.getTime() - (1000 * 60 * 30));
		else if (rel == 2)
			today.setTime(today.getTime() - (1000 * 60 * 60));
		else if (rel == 3)
			today.setTime(today.getTime() + (1000 * 60 * 30));
		else if (rel == 4)
			today.setTime(today.getTime() + (1000 * 60 * 60));
		return (today.toString());
	}

	public static String formatDate(Date date) {
		int i;
		// Same offset rules as nowWithOffset, but the shift is made with setTime on the caller's
		// Date object itself.
		String type = MobileDiary.getUsrData("timeOffset");
		int rel = 0;

		if (type != null)
			rel = Integer.parseInt(type);

		// Offsets: 1 back 30 min, 2 back 60 min, 3 forward 30 min, 4 forward 60 min
		if (rel == 0)
			;
		else if (rel == 1)
			date.setTime(date.getTime() - (1000 * 60 * 30));
		else if (rel == 2)
			date.setTime(date.getTime() - (1000 * 60 * 60));
		else if (rel == 3)
			date.setTime(date.getTime() + (1000 * 60 * 30));
		else if (rel == 4)
			date.setTime(date.getTime() + (1000 * 60 * 60));
		
		// The text is split on spaces and colons; in Java's usual "EEE MMM dd HH:mm:ss zzz yyyy"
		// form, index 1 is the month name, 2 the day, 3 the hour, 4 the minute, and the last token
		// is the year.
		String dateText = date.toString();
		Vector dateVec = new Vector();

		int s = 0;
		boolean inToken = false;

		for (i = 0; i < dateText.length(); i++) {
			if (!inToken) {
				if ((dateText.charAt(i) == ' ') || (dateText.charAt(i) == ':'))
					;
				else {
					s = i;
					inToken = true;
				}

			} else {
				if ((dateText.charAt(i) == ' ') || (dateText.charAt(i) == ':')) {
					// A token is closed only when it is longer than one character; a one-character
					// run keeps the scan in token mode, with s moved to the separator.
					if (i - s > 1) {
						inToken = false;
						dateVec.addElement(dateText.substring(s, i));
					} else
						s = i;
				}
			}
		}

		// The final token has no separator after it, so it is added after the loop.
		if ((inToken == true) && (i - s > 1)) {
			dateVec.addElement(dateText.substring(s, i));
		}

		System.out.println("Date Vec" + dateVec.toString());

		String year = (String) dateVec.elementAt(dateVec.size() - 1);
		String month = (String) dateVec.elementAt(1);
		String day = (String) dateVec.elementAt(2);
		String hour = (String) dateVec.elementAt(3);
		String min = (String) dateVec.elementAt(4);

		// Padding gives each field two digits, so day, hour and minute sit at the fixed positions
		// that parseDate and formatEntryDate read.
		if (hour.length() == 1)
			hour = "0" + hour;
		if (min.length() == 1)
			min = "0" + min;
		if (day.length() == 1)
			day = "0" + day;

	  // A month name outside Jan to Dec is left in the key as it is.
	  if (month.equals("Jan"))
			month = "01";
		else if (month.equals("Feb"))
			month = "02";
		else if (month.equals("Mar"))
			month = "03";
		else if (month.equals("Apr"))
			month = "04";
		else if (month.equals("May"))
			month = "05";
		else if (month.equals("Jun"))
			month = "06";
		else if (month.equals("Jul"))
			month = "07";
		else if (month.equals("Aug"))
			month = "08";
		else if (month.equals("Sep"))
			month = "09";
		else if (month.equals("Oct"))
			month = "10";
		else if (month.equals("Nov"))
			month = "11";
		else if (month.equals("Dec"))
			month = "12";

		return year+month+day+hour+min;
	}

	public static Date parseDate(String _dateText) {

		// Fields are read at fixed positions of the key. Seconds and milliseconds aren't set, so
		// they keep the values Calendar.getInstance took from the current time.
		int year = Integer.parseInt(stripLeadingZeros(_dateText.substring(0, 4)));
		int month = Integer.parseInt(stripLeadingZeros(_dateText.substring(4, 6)));
		int date = Integer.parseInt(stripLeadingZeros(_dateText.substring(6, 8)));
		int hour = Integer.parseInt(stripLeadingZeros(_dateText.substring(8, 10)));
		int min = Integer.parseInt(stripLeadingZeros(_dateText.substring(10, 12)));

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, year);
		// Calendar months count from 0, so "03" becomes 2.
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, date);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, min);

		return cal.getTime();
	}

	public static String formatEntryDate(String _dateText, int dateOrder,
			int timeOrder) {
		String monthStr = null;
		String dateStr = null;
		String hourStr = null;

		// Any string that isn't exactly 12 characters gives null.
		if (_dateText.length() != 12)
			return (null);

		String yearText = stripLeadingZeros(_dateText.substring(0, 4));
		String monthText = stripLeadingZeros(_dateText.substring(4, 6));
		String dateText = stripLeadingZeros(_dateText.substring(6, 8));
		String hourText = stripLeadingZeros(_dateText.substring(8, 10));
		String minText = stripLeadingZeros(_dateText.substring(10, 12));

		// Date order: 1 day/month/year, 2 month/day/year, otherwise day month-name year
		if (dateOrder == 2)
			dateStr = new String(monthText + "/" + dateText + "/" + yearText);
		else if (dateOrder == 1)
			dateStr = new String(dateText + "/" + monthText + "/" + yearText);
		else {
			// The month text has had its zeros stripped, so "09" is matched as "9", and anything
			// outside 1 to 12 shows as Unk.
			if (monthText.equals("1"))
				monthStr = "Jan";
			else if (monthText.equals("2"))
				monthStr = "Feb";
			else if (monthText.equals("3"))
				monthStr = "Mar";
			else if (monthText.equals("4"))
				monthStr = "Apr";
			else if (monthText.equals("5"))
				monthStr = "May";
			else if (monthText.equals("6"))
				monthStr = "Jun";
			else if (monthText.equals("7"))
				monthStr = "Jul";
			else if (monthText.equals("8"))
				monthStr = "Aug";
			else if (monthText.equals("9"))
				monthStr = "Sep";
			else if (monthText.equals("10"))
				monthStr = "Oct";
			else if (monthText.equals("11"))
				monthStr = "Nov";
			else if (monthText.equals("12"))
				monthStr = "Dec";
			else
				monthStr = "Unk";

			dateStr = new String(dateText + " " + monthStr + " " + yearText);
		}

		// Only minutes are padded back after stripping, so hour 09 minute 05 reads as 9:05.
		if (minText.length() < 2)
			minText = "0" + minText;
		// Time order: 1 is the 12-hour clock, otherwise the 24-hour clock
		if (timeOrder != 1)
			hourStr = new String(hourText + ":" + minText);
		else {
			// Examples: hour 0 gives 12:mm am, 12 gives 12:mm pm, and 13 gives 1:mm pm.
			int hourv = Integer.parseInt(hourText);
			if (hourv >= 12)
				hourStr = Integer.toString(hourv > 12 ? hourv - 12 : hourv) + ":" + minText + " pm";
			else
				hourStr = Integer.toString(hourv == 0 ? 12 : hourv) + ":" + minText + " am";
		}

		return (new String(dateStr + " " + hourStr));
	}

// Strip leading zeros from the string
	private static String stripLeadingZeros(String string) {
		// Example: "05" gives "5", and an all-zero or empty string gives "0".
		String strippedStr = "";
		for (int i = 0; i < string.length(); i++) {
			if (!(string.substring(i, i + 1).equals("0"))) {
				// found first non-zero, so take characters from
				// here to end.
				strippedStr = string.substring(i);
				break;
			}
		}

		// check for all zeros
		if (strippedStr.equals(""))
			return ("0");
		return (strippedStr);
	}

}
