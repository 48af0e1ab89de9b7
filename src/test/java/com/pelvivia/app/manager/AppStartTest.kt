package com.pelvivia.app.manager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.constraints.trackers.Trackers
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerClient.InstallReferrerResponse
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.brirotia.app.utilmaster.AesEncryptor
import com.brirotia.app.utilmaster.ApiFactory
import com.brirotia.app.utilmaster.AppPrefs
import com.brirotia.app.utilmaster.InstallReferrerListener
import com.brirotia.app.utilmaster.R
import com.brirotia.app.utilmaster.TokenContinuation
import com.google.android.gms.tasks.Tasks
import com.google.gson.Gson
import com.pelvivia.app.manager.logic.web.worker.TokenRegistration
import java.util.Base64
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val backend = MockWebServer()
    private val prefs get() = AppPrefs.prefs
    private val work get() = WorkManager.getInstance(app)

    /** The backend stand-in of the test, with a validated network to reach it. */
    private fun backendAnswers(vararg codes: Int) {
        codes.forEach { backend.enqueue(MockResponse().setResponseCode(it)) }
        System.setProperty("api.base.url", backend.url("/").toString())
        val connectivity = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        })
    }

    /** The report's JSON: the body is a JSON string of Base64, the IV text in front of the ciphertext. */
    private fun received(path: String): String {
        // WorkManager starts a worker on the main thread, so the looper runs while the request is awaited
        val request = (1..20).firstNotNullOf { idle(); backend.takeRequest(100, TimeUnit.MILLISECONDS) }
        assertEquals(path, request.path)
        val bytes = Base64.getDecoder().decode(Gson().fromJson(request.body.readUtf8(), String::class.java))
        val key = String(Base64.getDecoder().decode(app.getString(R.string.skf)))
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key.toByteArray(), "AES"), IvParameterSpec(bytes, 0, 16))
        return String(cipher.doFinal(bytes, 16, bytes.size - 16))
    }

    @Before
    fun launchWithAFreshWorkManager() {
        // WorkManager keeps its instance and its constraint trackers in statics that outlive each test's application
        WorkManagerImpl.getInstance()?.cancelAllWork()
        listOf(WorkManagerImpl::class.java to "sDefaultInstance", WorkManagerImpl::class.java to "sDelegatedInstance", Trackers::class.java to "sInstance").forEach { (type, name) ->
            type.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        (app as Application).onCreate()
    }

    @After
    fun stopBackend() {
        work.cancelAllWork()
        System.clearProperty("api.base.url")
        backend.shutdown()
    }

    @Test
    fun launchSetsUpPreferencesChannelUserAgentAndTheStartReport() {
        idle()
        assertTrue(prefs === app.getSharedPreferences(".filemaster", 0))
        val notifications = app.getSystemService(NotificationManager::class.java)
        assertEquals("Storage Cleaner", notifications.getNotificationChannel(app.packageName).name)
        notifications.deleteNotificationChannel(app.packageName)
        notifications.createNotificationChannel(NotificationChannel(app.packageName, "Kept", NotificationManager.IMPORTANCE_LOW))
        (app as Application).onCreate()
        assertEquals("Kept", notifications.getNotificationChannel(app.packageName).name)
        assertTrue(prefs.getString("u_agent", null)!!.isNotBlank())
        assertEquals(WorkInfo.State.ENQUEUED, work.getWorkInfosForUniqueWork("reqStart").get().single().state)
    }

    private class Referrer(private val referrer: String) : InstallReferrerClient() {
        var ended = false
        override fun isReady() = true
        override fun startConnection(listener: InstallReferrerStateListener) {}
        override fun endConnection() { ended = true }
        override fun getInstallReferrer() = ReferrerDetails(Bundle().apply { putString("install_referrer", referrer) })
    }

    @Test
    fun referrerIsStoredWhenNotOrganicAndMarkedReadAfterAnyRead() {
        fun answer(code: Int, referrer: String) = Referrer(referrer).also {
            prefs.edit().clear().commit()
            InstallReferrerListener(it).onInstallReferrerSetupFinished(code)
        }
        assertTrue(answer(InstallReferrerResponse.OK, "utm_source=ads").ended)
        assertEquals(listOf("utm_source=ads", true), listOf(prefs.getString("ref", null), prefs.getBoolean("ref_up", false)))
        answer(InstallReferrerResponse.OK, "utm_medium=organic")
        assertEquals(listOf(null, true), listOf(prefs.getString("ref", null), prefs.getBoolean("ref_up", false)))
        assertTrue(answer(InstallReferrerResponse.SERVICE_UNAVAILABLE, "utm_source=ads").ended)
        assertFalse(prefs.contains("ref_up"))
    }

    @Test
    fun pushTokenFetchThatFailsHereEndsQuietly() {
        idle()
        assertFalse(prefs.contains("fcm") || prefs.contains("fcm_up"))
        assertTrue(work.getWorkInfosForUniqueWork("req_token").get().isEmpty())
        val passed = Tasks.forResult("token").continueWith(TokenContinuation.continuation)
        val failed = Tasks.forException<String>(Exception("no service")).continueWith(TokenContinuation.continuation)
        idle()
        assertEquals(listOf("token", null), listOf(passed.result, failed.result))
    }

    @Test
    fun startReportSendsTheStoredDataEncryptedAndRetriesAFailure() {
        prefs.edit().putString("ref", "utm_source=ads").commit()
        backendAnswers(500)
        val report = Gson().fromJson(received("/start"), Map::class.java)
        assertEquals(listOf(prefs.getString("u_agent", null), "utm_source=ads"), listOf(report["u_agent"], report["ref"]))
        idle()
        val start = work.getWorkInfosForUniqueWork("reqStart").get().single()
        assertEquals(WorkInfo.State.ENQUEUED to 1, start.state to start.runAttemptCount)
    }

    @Test
    fun tokenRegistrationMarksTheTokenSentOnlyOnceAccepted() {
        prefs.edit().putString("fcm", "push-token").commit()
        work.cancelUniqueWork("reqStart")
        backendAnswers(500, 200)
        work.enqueue(OneTimeWorkRequest.from(TokenRegistration::class.java))
        assertEquals("{\"fcm\":\"push-token\"}", received("/token"))
        idle()
        assertFalse(prefs.getBoolean("fcm_up", false))
        work.enqueue(OneTimeWorkRequest.from(TokenRegistration::class.java))
        received("/token")
        idle()
        assertTrue(prefs.getBoolean("fcm_up", false))
    }

    @Test
    fun backendAddressIsASettingAndAKeyOfTheWrongLengthEncryptsNothing() {
        assertEquals("https://api.example", ApiFactory.baseUrl)
        assertNull(AesEncryptor(app).apply { key = "fifteen-chars.." }.encrypt("{}"))
    }
}
