/*
 * Tests UsersTable on an in-memory SQLite database that setUp builds by upgrading the schema from
 * version 0 to 4 and tearDown closes. The test signs users in with upsertUser, reads the signed-in
 * user's id, token and name, and signs out with clearSignIn.
 */
package c.d.i.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;

import c.d.i.model.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UsersTableTest {
    private SQLiteDatabase db;
    private final UsersTable table = new UsersTable();

    @Before
    public void setUp() {
        // A null path gives an in-memory database, new for each test.
        db = SQLiteDatabase.create(null);
        // Upgrading from 0 creates every table, as on a first install.
        table.upgrade(db, 0, 4);
    }

    @After
    public void tearDown() {
        db.close();
    }

    private static UserInfo user(int id, String email, String token) throws Exception {
        return new UserInfo(new JSONObject().put("userId", id).put("email", email).put("accessToken", token));
    }

    @Test
    public void signInKeepsOnlyTheLatestUserSignedIn() throws Exception {
        table.upsertUser(db, user(7, "a@example.com", "t1"));
        table.upsertUser(db, user(9, "b@example.com", "t2"));
        // The later upsert of user 9 took the sign-in from user 7.
        assertEquals(9, table.getSignInUserId(db));
        assertEquals("t2", table.getAccessToken(db));

        // The same user again updates its row instead of failing on the unique id.
        table.upsertUser(db, user(7, "a2@example.com", "t3"));
        assertEquals(7, table.getSignInUserId(db));
        assertEquals("a2@example.com", table.getSignInDisplayName(db));

        table.clearSignIn(db);
        // -1 and a null token mean no user is signed in.
        assertEquals(-1, table.getSignInUserId(db));
        assertNull(table.getAccessToken(db));
    }
}
