/*
 * Value object for a temporarily offline downstream device, holding its id, access time, next try
 * time as text and next interval.
 */
package com.cyridex.css.sgs.pojo;

import java.util.Objects;

/**
 * 下挂设备临时下线存储的实体类
 * */
public class SlaveDevDownRecord {
    private String deviceId;
    private Integer aceessTime;
    private String nextTryTime;
    private Integer nextInterval;

    /**
     * Equality uses all four fields and accepts nulls through Objects.equals, so two records for
     * the same device with different times are not equal.
     */
    @Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		SlaveDevDownRecord that = (SlaveDevDownRecord) o;
		return Objects.equals(deviceId, that.deviceId) && Objects.equals(aceessTime, that.aceessTime) && Objects.equals(nextTryTime, that.nextTryTime) && Objects.equals(nextInterval, that.nextInterval);
	}

	/**
	 * Matches equals. Because the setters change these fields, a record changed while it is stored
	 * in a hash set or used as a map key can no longer be found there.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(deviceId, aceessTime, nextTryTime, nextInterval);
	}

	@Override
	public String toString() {
		return "SlaveDevDownRecord{" +
				"deviceId='" + deviceId + '\'' +
				", aceesssTime=" + aceessTime +
				", nextTryTime='" + nextTryTime + '\'' +
				", nextInterval=" + nextInterval +
				'}';
	}

	/**
	 * Leaves every field null.
	 */
	public SlaveDevDownRecord() {
    }

    public SlaveDevDownRecord(String deviceId, Integer aceesssTime, String nextTryTime, Integer nextInterval) {
        this.deviceId = deviceId;
        this.aceessTime = aceesssTime;
        this.nextTryTime = nextTryTime;
        this.nextInterval = nextInterval;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Integer getAceessTime() {
        return aceessTime;
    }

    public void setAceessTime(Integer aceesssTime) {
        this.aceessTime = aceesssTime;
    }

    public String getNextTryTime() {
        return nextTryTime;
    }

    public void setNextTryTime(String nextTryTime) {
        this.nextTryTime = nextTryTime;
    }

    public Integer getNextInterval() {
        return nextInterval;
    }

    public void setNextInterval(Integer nextInterval) {
        this.nextInterval = nextInterval;
    }
}
