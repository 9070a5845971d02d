package com.easy.base;

import com.easy.base.config.DataConfiger;
import com.easy.base.entity.ServiceSession;
import com.easy.base.util.UniqueID;

import mongo.MongoServerStandIn;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/**
 * The context as the start builds it from DataConfiger, on MariaDB and the MongoDB stand-in.
 */
@RunWith(SpringRunner.class)
@SpringBootTest(classes = DataConfiger.class)
public abstract class ContextTest {
	private static boolean standIn;
	protected ServiceSession session;

	@BeforeClass
	public static void onStandIn() throws Exception {
		if (!standIn) {
			MongoServerStandIn.main(new String[0]);
			standIn = true;
		}
	}

	/**
	 * A session of a new enterprise, so that each test sees only its own rows.
	 */
	@Before
	public void onSession() {
		session = new ServiceSession();
		session.setEnt_id(UniqueID.getUniqueID());
	}
}
