/*
 * Opens an H2 in-memory database with a user and plain password. It then checks that the data
 * source reaches it when given the encoded form of that password, and is refused when given the
 * plain one.
 */
package com.telnolia.utils.data;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class TelnoliaBasicDataSourceTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive for the JVM's life, so each connection
	 * here meets the one that keeper created.
	 */
	private static final String URL = "jdbc:h2:mem:j2;DB_CLOSE_DELAY=-1";

	private static Connection keeper;

	@BeforeClass
	public static void createDatabase() throws SQLException {
		// H2 creates the database on this first connection, with these credentials.
		keeper = DriverManager.getConnection(URL, "app", "pw4app");
	}

	@AfterClass
	public static void dropDatabase() throws SQLException {
		keeper.close();
	}

	private static TelnoliaBasicDataSource dataSource(final String password) {
		TelnoliaBasicDataSource ds = new TelnoliaBasicDataSource();
		ds.setDriverClassName("org.h2.Driver");
		ds.setUrl(URL);
		ds.setUsername("app");
		ds.setPassword(password);
		return ds;
	}

	@Test
	public void connectsWithTheDecodedPassword() throws SQLException {
		TelnoliaBasicDataSource ds = dataSource("cHc0YXBw");
		Connection con = ds.getConnection();
		try {
			ResultSet rs = con.createStatement().executeQuery("SELECT 6 * 7");
			rs.next();
			assertEquals(42, rs.getInt(1));
		} finally {
			con.close();
			ds.close();
		}
	}

	@Test(expected = SQLException.class)
	public void plainPasswordGetsNoConnection() throws SQLException {
		dataSource("pw4app").getConnection();
	}
}
