/*
 * Moves preference files left under any of a fixed list of older names to matching files under one
 * fixed name in the app's shared_prefs folder. renameWhitelabelPrefs derives that folder from the
 * files directory and checks each listed name for its base .xml file. When the file is found, it
 * hands the name to renameSharedPrefs, which renames the base file and four companion files one by
 * one. Both methods are static synchronized, so calls run one at a time on the class lock.
 * Failures are printed rather than thrown.
 */
package com.calldorado.util;

import android.content.Context;

import com.calldorado.android.Logger;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class WhitelabelPrefsMigrator
{
	private static final String TAG = WhitelabelPrefsMigrator.class.getSimpleName();

	/**
	 * Names are tried in list order, and each maps to the same target file names.
	 */
	private static final List<String> WHITELABEL_NAMES = Arrays.asList("ciamedia", "gfs", "stoik",
			"emoji", "jaredco", "pansoft", "dbdigital", "quantic", "celltick",
			"speaktranslate", "leon", "emojigames", "belmedia");

	public static synchronized void renameWhitelabelPrefs(Context context) {
		try {
			// A null context, files directory or path leaves every file untouched.
			if (context != null && context.getFilesDir() != null) {
				String appDataPath = context.getFilesDir().getPath();
				if (appDataPath != null) {
					// Derives the shared_prefs folder by replacing "files" in the files-dir path,
					// e.g. "/data/data/pkg/files" becomes "/data/data/pkg/shared_prefs/"; only the
					// last folder's name is replaced.
					String sharedPrefsDir = appDataPath.replaceFirst("files$", "shared_prefs") + "/";
					for (int i = 0; i < WHITELABEL_NAMES.size(); i++) {
						String name = WHITELABEL_NAMES.get(i);
						// Only the base .xml file is checked here, so companion files under a name
						// whose base file is gone are not renamed.
						if (new File(sharedPrefsDir + name + ".xml").exists()) {
							renameSharedPrefs(context, name);
						}
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each of the five renames (base, .banners, .screenPrio, .targeting and .xml.xml) sits in its
	 * own try block, so a failure on one file does not stop the rest. renameTo reports failure by
	 * returning false, which is only logged.
	 */
	private static synchronized void renameSharedPrefs(Context context, String oldPrefName) {
		Logger.log(TAG, "renaming old sharedPrefs for whitelabel: " + oldPrefName);
		if (context != null && context.getFilesDir() != null) {
			String appDataPath = context.getFilesDir().getPath();
			if (appDataPath != null && oldPrefName != null) {
				// rename the base prefs file
				try {
					String sharedPrefsDir = appDataPath.replaceFirst("files$", "shared_prefs") + "/";
					File oldFile = new File(sharedPrefsDir + oldPrefName + ".xml");
					File newFile = new File(sharedPrefsDir + "calldorado" + ".xml");
					// A missing source file is skipped without a log line.
					if (oldFile.exists()) {
						boolean renamed = oldFile.renameTo(newFile);
						Logger.log(TAG, "sharedPrefs renamed for " + "calldorado" + ".xml" + " was renamed: " + renamed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// rename the banner prefs file
				try {
					String sharedPrefsDir = appDataPath.replaceFirst("files$", "shared_prefs") + "/";
					File oldFile = new File(sharedPrefsDir + oldPrefName + ".banners" + ".xml");
					File newFile = new File(sharedPrefsDir + "calldorado" + ".banners.xml");
					if (oldFile.exists()) {
						boolean renamed = oldFile.renameTo(newFile);
						Logger.log(TAG, "sharedPrefs renamed for " + "calldorado" + ".banners.xml" + " was renamed: " + renamed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// rename the screenprio prefs file
				try {
					String sharedPrefsDir = appDataPath.replaceFirst("files$", "shared_prefs") + "/";
					File oldFile = new File(sharedPrefsDir + oldPrefName + ".screenPrio" + ".xml");
					File newFile = new File(sharedPrefsDir + "calldorado" + ".screenPrio.xml");
					if (oldFile.exists()) {
						boolean renamed = oldFile.renameTo(newFile);
						Logger.log(TAG, "sharedPrefs renamed for " + "calldorado" + ".screenPrio.xml" + " was renamed: " + renamed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// rename the targeting prefs file
				try {
					String sharedPrefsDir = appDataPath.replaceFirst("files$", "shared_prefs") + "/";
					File oldFile = new File(sharedPrefsDir + oldPrefName + ".targeting" + ".xml");
					File newFile = new File(sharedPrefsDir + "calldorado" + ".targeting.xml");
					if (oldFile.exists()) {
						boolean renamed = oldFile.renameTo(newFile);
						Logger.log(TAG, "sharedPrefs renamed for " + "calldorado" + ".targeting.xml" + " was renamed: " + renamed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// rename the xml.xml prefs file
				try {
					String sharedPrefsDir = appDataPath.replaceFirst("files$", "shared_prefs") + "/";
					File oldFile = new File(sharedPrefsDir + oldPrefName + ".xml.xml");
					File newFile = new File(sharedPrefsDir + "calldorado" + ".xml.xml");
					if (oldFile.exists()) {
						boolean renamed = oldFile.renameTo(newFile);
						Logger.log(TAG, "sharedPrefs renamed for " + "calldorado" + ".xml.xml" + " was renamed: " + renamed);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
