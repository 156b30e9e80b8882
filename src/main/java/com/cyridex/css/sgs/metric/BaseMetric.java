package com.cyridex.css.sgs.metric;

/**
 * One value that MetricCollecter pushes: the metric's name, its value and when it was taken (ms).
 */
public class BaseMetric {

	private final String metric;

	private final Number value;

	private final long timestamp;

	public BaseMetric(String metric, Number value) {
		this.metric = metric;
		this.value = value;
		this.timestamp = System.currentTimeMillis();
	}
}
