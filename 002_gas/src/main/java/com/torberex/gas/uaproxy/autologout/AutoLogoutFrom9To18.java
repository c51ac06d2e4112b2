/*
 * Vetoes auto logout from hour 9 through 17 for two calls running; the third call, or any call
 * outside those hours, allows it and zeroes the count.
 */
package com.torberex.gas.uaproxy.autologout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class AutoLogoutFrom9To18 implements IVetoableAutoLogout {
	/**
	 * Static, so the count is shared by all instances.
	 */
	private static int calls = 0;

	
	@Override
	public boolean autoLogout() {
		calls++;

		Date date = new Date();

		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(date);
		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

		if (calls < 3) {
			if ((hourOfDay >= 9) && (hourOfDay <= 17)) {
				return false;
			}
		}
		
		calls = 0;
		
		return true;
	}

}
