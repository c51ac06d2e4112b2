package com.torberex.gas.gwsproxy;

import com.torberex.gas.logger.Logger;

/**
 * AvgTimeComputer class - Computes and updates the average time of requests
 *  
 */

class AvgTimeComputer {
	/**
	 * Number of samples added to the current average per recomputation.
	 */
	private final int timeSampleGranularity;
	private long timeSample;
	private int timeSampleCount;
	
	/**
	 * 0 means no sample yet; the first sample seeds the average.
	 */
	private long avgTime;
	
	private final String name;
	private final Logger logger;

	AvgTimeComputer(Logger l, int granularity, String name) {
		logger = l;
		this.name = name;
		timeSampleGranularity = granularity;
		timeSample = 0l;
		timeSampleCount = 0;		
		avgTime = 0l;
	}

	/**
	 * compute - Computes and updates the average time of requests
	 * synchronized avoids concurrent updates
	 * 
	 * @param _time measured time in milliseconds 
	 */
	public synchronized void compute(long _time) {
		if (avgTime == 0l) {
			avgTime = _time;
			// avoid illegal state with numerator to 0
			// division by 0 on first computed average
			if(avgTime == 0l) {
				// Storing 1 instead of 0 keeps the next sample from being taken as a new seed.
				avgTime = 1l;
			}
			logger.debug("Resource", "Initial '" + name + "' time is " + ((float) avgTime)/1000 + " s.");				
		} else if (timeSampleCount == timeSampleGranularity - 1) {
			// The old average counts as one sample: with granularity 5, average 600, samples 400,
			// 500, 700 and 800, and then 900, this gives (600 + 2400 + 900) / 6 = 650 ms.
			avgTime = (avgTime + timeSample + _time) / (timeSampleGranularity + 1);
			// avoid illegal state with numerator to 0
			// division by 0 on first computed average
			if(avgTime == 0l) {
				avgTime = 1l;
			}
			timeSample = 0l;
			timeSampleCount = 0;
			logger.debug("Resource", "New average '" + name + "' time is " + ((float) avgTime)/1000 + " s.");
		} else {
			timeSample += _time;
			timeSampleCount++;
			logger.debug("Resource", "Average '" + name + "' time is " + ((float) avgTime)/1000 + " s.");
		}
	}

	/**
	 * getAverageTime - Get average time
	 * 
	 * @return long average time in milliseconds
	 */
	public synchronized long getAverageTime() {
		return avgTime;
	}
}
