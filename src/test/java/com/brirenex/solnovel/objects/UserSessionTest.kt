/*
 * Tests UserSession's stored values, its user element, delivery to listeners, and what close and
 * clearExtended remove. setUser idles the main looper after setUserElement, so listener calls
 * queued there have run before the asserts. Lifecycle-bound listeners are driven by a hand-made
 * LifecycleOwner whose state the test sets.
 */
package com.brirenex.solnovel.objects

import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.brirenex.solnovel.RSA
import com.google.firebase.crashlytics.FirebaseCrashlytics
import devicekeystore.AndroidKeyStoreProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class UserSessionTest {
    /**
     * Records each update in order, with null standing for a logout.
     */
    private class Recorder : UserSession.UserUpdateListener {
        val users = mutableListOf<User?>()
        override fun onUserUpdated(user: User) { users += user }
        override fun onUserLogOut() { users += null }
    }

    /**
     * A LifecycleRegistry moved by hand, with no activity behind it.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    private fun setUser(user: User?) {
        UserSession.setUserElement(user)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun tokensFlagsWarningsAndPinAreStored() {
        // Reading the access token before any was stored throws IllegalStateException.
        assertThrows(IllegalStateException::class.java) { UserSession.getAccessToken() }
        UserSession.setAccessToken("access")
        UserSession.setRefreshToken("refresh")
        UserSession.setUnlockWithBiometric(false)
        UserSession.setFPrintCheck(true)
        UserSession.setShowNotificationWarning(3)
        UserSession.setDateOfWarnings("2026-12-12")
        assertEquals("access", UserSession.getAccessToken())
        assertEquals("refresh", UserSession.getRefreshToken())
        assertFalse(UserSession.getUnlockWithBiometric())
        assertTrue(UserSession.getFPrintCheck())
        assertEquals(3, UserSession.getShowNotificationWarning())
        assertEquals("2026-12-12", UserSession.getDateOfWarnings())

        UserSession.setSecurePIN("1234")
        assertEquals("1234", UserSession.getSecurePIN())
        // Setting null removes the PIN, so it reads back as null.
        UserSession.setSecurePIN(null)
        assertNull(UserSession.getSecurePIN())
    }

    @Test
    fun aUserIsMirroredLoggedAndSentToTheListeners() {
        val plain = Recorder()
        val tied = Recorder()
        // CREATED is below STARTED, so the tied listener must not get updates yet.
        val owner = Owner().apply { registry.currentState = Lifecycle.State.CREATED }
        UserSession.registerUserUpdateListener(plain)
        UserSession.registerUserUpdateListener(tied, owner)

        val user = User("7", "user@example.com", "key")
        setUser(user)
        assertEquals("7", UserSession.getUserId())
        assertEquals("user@example.com", UserSession.getUserName())
        assertEquals("key", UserSession.getUserKEY())
        assertSame(user, UserSession.getUserElement())
        var given: User? = null
        UserSession.withUser { given = it }
        assertSame(user, given)
        // Setting a user also sends its id to Crashlytics, which the stub writes to the log.
        assertTrue(ShadowLog.getLogsForTag(FirebaseCrashlytics.TAG).any { it.msg == "setUserId: 7" })
        assertEquals(listOf(user), plain.users)
        // The tied listener got nothing while its owner was only CREATED.
        assertEquals(emptyList<User>(), tied.users)

        owner.registry.currentState = Lifecycle.State.STARTED
        val other = User("8", "other@example.com")
        setUser(other)
        // Once STARTED, the tied listener receives the next update. The new user's null key leaves
        // the stored key "key" in place.
        assertEquals(listOf(other), tied.users)
        assertEquals("key", UserSession.getUserKEY())

        UserSession.unregisterUserUpdateListener(plain)
        // DESTROYED removes the tied observer from the registry. After this, neither listener gets
        // the last update.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertEquals(0, owner.registry.observerCount)
        setUser(user)
        assertEquals(listOf(user, other), plain.users)
        assertEquals(listOf(other), tied.users)
    }

    @Test
    fun closeKeepsTheUserIdAndClearExtendedWipesTheRest() {
        AndroidKeyStoreProvider.install()
        // A real pair exists, so the test can see clearExtended delete it.
        runBlocking { RSA().generateKeys() }
        UserSession.setAccessToken("access")
        UserSession.setSecurePIN("1234")
        setUser(User("7", "user@example.com", "key"))

        // close drops the access token and the user element, but keeps the user id.
        UserSession.close()
        assertThrows(IllegalStateException::class.java) { UserSession.getAccessToken() }
        assertNull(UserSession.getUserElement())
        assertEquals("7", UserSession.getUserId())

        // clearExtended also removes the id, the PIN and the RSA key pair.
        UserSession.clearExtended()
        assertNull(UserSession.getUserId())
        assertNull(UserSession.getSecurePIN())
        assertNull(RSA.getPrivateKey())
    }
}
