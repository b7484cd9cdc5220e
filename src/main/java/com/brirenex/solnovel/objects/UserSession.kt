/*
 * Keeps the signed-in user in a process-wide companion object, saves parts of it to two
 * SharedPreferences files and a secure store, and tells registered listeners when it changes. Call
 * init first, because every preference getter and setter reads the lateinit preference fields.
 * setUserElement writes the user's id, email and key to the extended preferences and logs the
 * user. It then posts notifyUpdate to the main looper, which calls onUser on each listener. A
 * listener may be tied to a lifecycle through two maps kept in step with the list. withUser passes
 * the current user straight to a callback unless forced is set.
 */
package com.brirenex.solnovel.objects

import android.content.Context
import android.content.Context.MODE_PRIVATE
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import androidx.core.content.edit
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.solnovel.logging.CustomLoggerImpl
import com.brirenex.solnovel.RSA
import de.adorsys.android.securestoragelibrary.SecurePreferences
import de.adorsys.android.securestoragelibrary.SecureStorageException
import java.util.GregorianCalendar

class UserSession {

    /**
     * Implementers only have to provide onUserUpdated: onUser sends a non-null user there and a
     * null user to onUserLogOut.
     */
    interface UserUpdateListener
    {
        fun onUserUpdated(user: User)

        fun onUserLogOut() {}

        fun onUser(user: User?) {
            if (user != null) onUserUpdated(user) else onUserLogOut()
        }
    }

    companion object {

        private lateinit var sApplicationContext: Context

        /**
         * Three parallel structures keyed by listener. The list keeps the order of notification.
         * The maps hold the destroy observer and the lifecycle it was added to; both are null for
         * listeners with no lifecycle.
         */
        private val userUpdateListeners = ArrayList<UserUpdateListener>()
        private val observerMap = LinkedHashMap<UserUpdateListener, LifecycleObserver?>()
        private val lifecycleMap = LinkedHashMap<UserUpdateListener, Lifecycle?>()

        private val customLogger = CustomLoggerImpl()

        /**
         * A listener tied to a lifecycle is notified only while it is at least STARTED, and is
         * unregistered when that lifecycle is destroyed.
         */
        fun registerUserUpdateListener(listener: UserUpdateListener, lifecycleOwner: LifecycleOwner? = null) {
            // Registering the same listener twice puts it in the list twice, so it is notified
            // twice. The maps keep only the latest observer and lifecycle.
            userUpdateListeners.add(listener)

            val observer = lifecycleOwner?.let {
                object : LifecycleObserver {
                    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                    fun onDestroy() {
                        unregisterUserUpdateListener(listener)
                    }
                }.also { observer -> it.lifecycle.addObserver(observer) }
            }
            // Null is stored too, so notifyUpdate's map lookup returns null for listeners with no
            // lifecycle and takes the always-notify branch.
            observerMap[listener] = observer
            lifecycleMap[listener] = lifecycleOwner?.lifecycle
        }

        fun unregisterUserUpdateListener(listener: UserUpdateListener) {
            userUpdateListeners.remove(listener)

            // Removing the observer needs the lifecycle, so lifecycleMap is read here, before its
            // entry is removed below.
            observerMap.remove(listener)?.also {
                lifecycleMap.get(listener)?.removeObserver(it)
            }
            lifecycleMap.remove(listener)
        }

        // The private setter gets another JVM name, so that the public setUserElement can pair
        // with getUserElement.
        @set:JvmName("assignUserElement")
        private var userElement: User? = null
            set(user) {
                field = user

                // Only a non-null user is written. Setting null leaves the stored id, mail and key
                // in place. A user whose key is null also keeps the previously stored key.
                user?.also { userChanged ->

                    setUserId(userChanged.id)
                    setUserName(userChanged.email)
                    userChanged.key?.let { setUserKEY(it) }
                }
                user?.let { customLogger.logUserInfo(it) }
                // This runs for null as well, so clearing the user reaches listeners as
                // onUserLogOut.
                notifyUpdate()
            }

        fun getUserElement() = userElement

        fun setUserElement(user: User?) {
            userElement = user
        }

        fun notifyUpdate() {
            // The user is captured before posting, so listeners get the value from the time of the
            // call even if it changes before the post runs.
            val displayUser = userElement
            Handler(Looper.getMainLooper()).post {
                userUpdateListeners.forEach {
                    // A listener whose lifecycle is below STARTED is skipped, not queued for
                    // later. The if has no else and yields Unit, so the elvis branch runs only
                    // when there is no lifecycle.
                    lifecycleMap.get(it)?.run {
                        if (currentState.isAtLeast(Lifecycle.State.STARTED)) {
                            it.onUser(displayUser)
                        }
                    } ?: it.onUser(displayUser)
                }
            }
        }

        /**
         * This must run before any other accessor, or the lateinit fields throw
         * UninitializedPropertyAccessException.
         */
        fun init(context: Context) {
            sApplicationContext = context.applicationContext

            mSharedPreferences = context.getSharedPreferences(USER_PREFERENCES, MODE_PRIVATE)
            mExtendedSharedPreferences =
                context.getSharedPreferences(USER_EXTENDED_PREFERENCES, MODE_PRIVATE)

        }

        /**
         * This clears only the main preferences (tokens, biometric flags and warning settings),
         * then nulls the user, which notifies listeners of logout. Extended preferences and secure
         * values stay until clearExtended runs.
         */
        fun close(fullyClose: Boolean = false) {
            mSharedPreferences.edit().clear().apply()
            userElement = null
        }

        /**
         * This removes the stored id, mail and key, every SecurePreferences value including the
         * PIN, and the RSA keystore entry.
         */
        @Throws(SecureStorageException::class)
        fun clearExtended()
        {
            mExtendedSharedPreferences.edit().clear().apply()
            SecurePreferences.clearAllValues()
            RSA.deleteEntryFromKeyStore(RSA.KEY_ALIAS)
        }

        private lateinit var mSharedPreferences: SharedPreferences
        private lateinit var mExtendedSharedPreferences: SharedPreferences
        const val USER_PREFERENCES = "app_settings"
        const val USER_EXTENDED_PREFERENCES = "app_key"

        fun getUserId(): String? {
            return mExtendedSharedPreferences.getString("USER_ID", null)
        }

        fun setUserId(id: String?) {
            mExtendedSharedPreferences.edit {
                putString("USER_ID", id)
            }
        }

        fun getUserName(): String? {
            return mExtendedSharedPreferences.getString("USER_MAIL", null)
        }

        fun setUserName(value: String?) {
            mExtendedSharedPreferences.edit {
                putString("USER_MAIL", value)
            }
        }

        fun getSecurePIN(): String? {
            return SecurePreferences.getStringValue(PreferencesKeys.pinCode, null)
        }

        /**
         * A null PIN removes the entry instead of storing null.
         */
        fun setSecurePIN(pin: String?) {
            pin?.also {
                SecurePreferences.setValue(PreferencesKeys.pinCode, it)
            } ?: SecurePreferences.removeValue(PreferencesKeys.pinCode)
        }

        fun getUnlockWithBiometric(): Boolean {
            // Returns true when the flag was never set.
            return mSharedPreferences.getBoolean(PreferencesKeys.isEnabledBiometrics, true)
        }

        fun setUnlockWithBiometric(value: Boolean) {
            mSharedPreferences.edit {
                putBoolean(PreferencesKeys.isEnabledBiometrics, value)
            }
        }

        fun getFPrintCheck(): Boolean {
            return mSharedPreferences.getBoolean("FINGER_PRINT", false)
        }

        fun setFPrintCheck(value: Boolean) {
            mSharedPreferences.edit {
                putBoolean("FINGER_PRINT", value)
            }
        }

        /**
         * Throws instead of returning null. Callers need a stored token or must catch
         * IllegalStateException.
         */
        fun getAccessToken(): String {
            return mSharedPreferences.getString("ACCESS_TOKEN", null) ?:
                throw IllegalStateException("Access token not found!")
        }

        fun setAccessToken(value: String) {
            mSharedPreferences.edit {
                putString("ACCESS_TOKEN", value)
            }
        }

        fun getRefreshToken(): String {
            return mSharedPreferences.getString("REFRESH_TOKEN", null) ?:
                throw IllegalStateException("Refresh token not found!")
        }

        fun setRefreshToken(value: String) {
            mSharedPreferences.edit {
                putString("REFRESH_TOKEN", value)
            }
        }

        fun getUserKEY(): String? {
            return mExtendedSharedPreferences.getString(PreferencesKeys.userKey, null)
        }

        fun setUserKEY(value: String?) {
            mExtendedSharedPreferences.edit {
                putString(PreferencesKeys.userKey, value)
            }
        }

        /**
         * Returns 1 when nothing has been stored.
         */
        fun getShowNotificationWarning(): Int {
            return mSharedPreferences.getInt("SHOW_WARNING", 1)
        }

        fun setShowNotificationWarning(value: Int) {
            mSharedPreferences.edit {
                putInt("SHOW_WARNING", value)
            }
        }

        /**
         * When unset, this returns the current time as Date.toString() and does not save it.
         */
        fun getDateOfWarnings(): String? {
            return mSharedPreferences.getString(
                "DATE_OF_WARNING",
                GregorianCalendar.getInstance().time.toString()
            )
        }

        fun setDateOfWarnings(value: String?) {
            mSharedPreferences.edit {
                putString("DATE_OF_WARNING",value)
            }
        }


        fun withUser(
            lifecycleOwner: LifecycleOwner? = null,
            onError: (Exception) -> Unit = {},
            onUser: (user: User) -> Unit
        ) {
            // Same as the overload below with forced set to false.
            withUser(lifecycleOwner, false, onError, onUser)
        }

        fun withUser(
            lifecycleOwner: LifecycleOwner? = null,
            forced: Boolean = false,
            onError: (Exception) -> Unit = {},
            onUser: (user: User) -> Unit
        ) {

            // With a lifecycle owner, the call goes to the private overload. Without one, the
            // current user, if there is one, goes straight to onUser unless forced is set. With no
            // user, nothing is called.
            lifecycleOwner?.also {

                withUser(
                    lifecycleOwner,
                    forced,
                    ReferenceParam(onError),
                    ReferenceParam(onUser)
                )

            } ?:

            userElement?.also {
                if (forced.not())
                    onUser.invoke(it)
            }

        }

        /**
         * A mutable holder, so the observer can set the callbacks to null on destroy and let go of
         * whatever the lambdas capture.
         */
        class ReferenceParam<P>(var obj: P?)

        private fun withUser(
            lifecycleOwner: LifecycleOwner,
            forced: Boolean = false,
            onError: ReferenceParam<((Exception) -> Unit)?>? = null,
            onUser: ReferenceParam<((User) -> Unit)?>
        ) {
            lifecycleOwner.lifecycle.addObserver(object : LifecycleObserver {
                // The init block runs when the object is created, before addObserver, so the user
                // is delivered at once. The observer then stays registered only to clear the
                // holders on ON_DESTROY.
                init {

                    userElement?.also {
                        if (forced.not())
                            onUser.obj?.invoke(it)
                    }
                }

                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                fun onDestroy() {
                    onError?.obj = null
                    onUser.obj = null
                }
            })
        }
    }

}
