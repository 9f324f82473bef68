package com.telnolia.utils.data;

import com.telnolia.commons.security.PasswordManager;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Special {@code DataSource} where the password used to access database
 * may be encrypted.
 */
public class TelnoliaBasicDataSource extends BasicDataSource {

	@Override
	public synchronized void setPassword(final String password) {
		// Configuration holds the BASE64-encoded password; the pool receives the decoded one.
		super.setPassword(PasswordManager.decodePassword("BASE64", password));
	}
}
