package com.torberex.gas.gwsproxy;

import com.torberex.gas.logger.Logger;

/**
 * AvgFrequencyComputer class - Computes and updates the average frequency of requests
 * 
 */

class AvgFrequencyComputer {
	/**
	 * Number of intervals averaged per window.
	 */
	private final int timeSampleGranularity;
	private long timeSample;
	private int timeSampleCount;

	/**
	 * Mean interval between compute() calls in milliseconds; 0 means no value yet.
	 */
	private long avgFrequency;
	private long lastTime;

	private final String name;
	private final Logger logger;

	AvgFrequencyComputer(Logger l, int granularity, String name) {
		logger = l;
		this.name = name;
		timeSampleGranularity = granularity;
		timeSample = 0l;
		timeSampleCount = 0;
		avgFrequency = 0l;
		lastTime = 0l;
	}

	/**
	 * compute - Computes and updates the average frequency of requests synchronized avoids concurrent updates
	 * 
	 */
	public synchronized void compute() {
		long _time = System.currentTimeMillis();
		// With granularity 4, call 1 only records the time, calls 2 to 4 add deltas 100, 200 and
		// 300, and call 5 with delta 400 gives (600 + 400) / 4 = 250 ms.
		if (timeSampleCount == timeSampleGranularity) {
			long delta = _time - lastTime;
			avgFrequency = (timeSample + delta) / timeSampleGranularity;
			// avoid illegal state with numerator to 0 - division by 0 on first computed average
			if (avgFrequency == 0) {
				// 0 is the "not yet available" marker, so a computed 0 is stored as 1 ms.
				avgFrequency = 1l;
			}
			timeSample = 0l;
			timeSampleCount = 0;
			lastTime = _time;
			logger.debug("Resource", "New average '" + name + "' frequency is " + ((float) avgFrequency) / 1000 + " s.");
		} else if(lastTime != 0l) {			
			long delta = _time - lastTime;
			timeSample += delta;
			lastTime = _time;
			timeSampleCount++;
			if (avgFrequency == 0l) {
				// The first measured interval serves as the average until the first window
				// completes.
				avgFrequency = delta;
				// avoid illegal state with numerator to 0 - division by 0 on first computed average
				if(delta == 0) {
					avgFrequency = 1l;
				}
				logger.debug("Resource", "Initial average '" + name + "' frequency is " + ((float) avgFrequency) / 1000 + " s.");
			}
			else {
				logger.debug("Resource", "Average '" + name + "' frequency is " + ((float) avgFrequency) / 1000 + " s.");
			}
		}
		else {
			lastTime = _time;
			timeSampleCount++;
			logger.debug("Resource", "Initial average '" + name + "' frequency is not available.");
		}
	}

	/**
	 * getAverageFrequency - Get average frequency
	 * 
	 * @return long average frequency in milliseconds
	 */
	public synchronized long getAverageFrequency() {
		return avgFrequency;
	}

}
