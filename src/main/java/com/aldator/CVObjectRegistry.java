package com.aldator;

import com.aldator.game.dto.CVInstances;
import com.aldator.game.dto.CVUserStats;

public class CVObjectRegistry {

	/** Instance of the CVInstances class. */
	private static CVInstances instances;
	/** Context parameters. */
	public static CVContextParameters contextParams;
	/** User statastics. */
	public static CVUserStats userStats;
	/** Friend's user statistics. */
	public static CVUserStats friendsUserStats;

	/**
	 * Method to get the instance of class CVInstances.
	 * 
	 * @return The inastnce of the class.
	 */
	public static CVInstances getInstance() {
		// Created lazily on the first call. After clearInstance, the next call builds a fresh
		// CVInstances.
		if (instances == null) {
			instances = new CVInstances();
		}
		return instances;
	}

	/**
	 * Method to clear the instance of the class.
	 */
	public static void clearInstance() {

		// isInstanceAvailable reports false until getInstance is called again.
		instances = null;
	}

	/**
	 * Method to check if instances are availablle.
	 */

	public static boolean isInstanceAvailable() {
		if (instances != null) {
			return true;
		} else {
			return false;
		}
	}
}
