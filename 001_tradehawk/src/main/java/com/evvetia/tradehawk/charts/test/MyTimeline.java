/*
 * Maps milliseconds to timeline values one to one and reports Saturdays and Sundays as outside the
 * domain, judged by the default time zone's calendar; every range is reported as contained.
 */
package com.evvetia.tradehawk.charts.test;

import java.util.Calendar;
import java.util.Date;

import org.jfree.chart.axis.Timeline;

public class MyTimeline implements Timeline {

	@Override
	public long toTimelineValue(long millisecond) {
		return millisecond;
	}

	@Override
	public long toTimelineValue(Date date) {
		return date.getTime();
	}

	@Override
	public long toMillisecond(long timelineValue) {
		return timelineValue;
	}

	@Override
	public boolean containsDomainValue(long millisecond) {
		// Calendar.getInstance uses the default time zone, so which instants fall on a weekend
		// depends on the machine's zone.
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millisecond);
		if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
				(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean containsDomainValue(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if ((cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) ||
				(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)) {
			return false;
		}
		return true;
	}

	@Override
	public boolean containsDomainRange(long fromMillisecond, long toMillisecond) {
		return true;
	}

	@Override
	public boolean containsDomainRange(Date fromDate, Date toDate) {
		return true;
	}

}
