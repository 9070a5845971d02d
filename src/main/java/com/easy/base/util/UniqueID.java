package com.easy.base.util;

import java.util.ArrayList;
import java.util.List;

public class UniqueID {
	private static java.lang.Integer number = new java.lang.Integer(0);

	/**
	 * 生成唯一ID
	 * 
	 * @return 唯一ID
	 */
	public long getId() {
		return getId(true);
	}

	/**
	 * 生成唯一ID
	 * 
	 * @param isRandom
	 *            true随机生成三位后缀, false使用hostId
	 * @return 唯一ID
	 */
	public long getId(boolean isRandom) {
		// Locks on the class because the counter is static and shared by every instance; createId
		// must run only under this lock.
		synchronized (UniqueID.class) {
			return createId(isRandom);
		}
	}

	/**
	 * 生成唯一ID数组
	 * 
	 * @param number
	 *            生在数量
	 */
	public List<Long> getIdArray(int number) {
		return getIdArray(number, true);
	}

	/**
	 * 生成唯一ID数组
	 * 
	 * @param number
	 *            生在数量
	 * @param isRandom
	 *            true随机生成三位后缀, false使用hostId
	 * @return 唯一ID
	 */
	public List<Long> getIdArray(int number, boolean isRandom) {
		java.util.List<Long> retArray = new ArrayList<Long>();
		synchronized (UniqueID.class) {
			for (int i = 0; i < number; i++) {
				retArray.add(createId(isRandom));
			}
		}
		return retArray;
	}

	/**
	 * 生成唯一ID
	 * 
	 * @param isRandom
	 *            true随机生成三位后缀, false使用hostId
	 * @return 唯一ID
	 */
	private long createId(boolean isRandom) {
		long uid = 0;
		java.util.Date dt = new java.util.Date();
		uid = dt.getTime() / 1000;

		// Shifting the seconds left 20 bits leaves room for the counter, which stays below 1000000
		// < 2^20 = 1048576. For example, second 1 with counter 5 gives 1048576 + 5 = 1048581.
		uid = uid << 20;

		uid += UniqueID.number.intValue();

		// The counter wraps at 1000000 and is not reset each second.
		UniqueID.number = (UniqueID.number.intValue() + 1) % 1000000;

		String currentHostID = hostId;
		if (isRandom) {
			java.util.Random random = new java.util.Random();
			// nextInt(999) yields 0 to 998, padded to three digits: 42 becomes 042, so 1048581
			// becomes 1048581042.
			int randomHostID = random.nextInt(999);
			currentHostID = String.format("%1$03d", randomHostID);
		}
		// The suffix is appended in decimal, so hostId must be digits only or parseLong throws
		// NumberFormatException.
		return Long.parseLong(String.valueOf(uid) + currentHostID);
	}

	private String hostId = "";

	public String getHostId() {
		return hostId;
	}

	public void setHostId(String hostId) {
		this.hostId = hostId;
	}

	/**
	 * 生成唯一ID,生成模式 true随机生成003 false机器号生成
	 * 
	 * @return 唯一ID
	 */
	public static long getUniqueID() {
		return getUniqueID(true);
	}

	/**
	 * 生成唯一ID,生成模式 true随机生成003 false机器号生成
	 * 
	 * @param isRandom
	 *            true随机生成三位后缀, false使用hostId
	 * @return 唯一ID
	 */
	public static long getUniqueID(boolean isRandom) {
		UniqueID uniqueID = SpringContext.getContext().getBean(UniqueID.class);
		return uniqueID.getId(isRandom);
	}

	/**
	 * 生成唯一ID数组,生成模式 true随机生成003 false机器号生成
	 * 
	 * @param size
	 *            生在数量
	 */
	public static java.util.List<Long> getUniqueIDArray(int size) {
		UniqueID uniqueID = SpringContext.getContext().getBean(UniqueID.class);
		return uniqueID.getIdArray(size);
	}
}
