/*
 * Calls UserService and BootstrapService through Retrofit from ApiModule, against a stub ApiServer
 * started for each test. The server's base URL goes into a system property, and `@After` stops the
 * server and clears the property. One test deletes a user, sees that user's details come back as
 * 404, then checks that the version check answers "supported".
 */
package app.network.api

import app.di3.ApiModule
import com.dorvodex.android.features.versioncheck.data.network.BootstrapService
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import retrofit2.HttpException
import stubs.api.ApiServer

class UserServiceTest {
    /**
     * Fields initialise in order, so the property is set before `retrofit` on the next line is
     * built.
     */
    private val server = ApiServer.start().also { System.setProperty("dorvodex.api.url", it.baseUrl()) }
    private val retrofit = ApiModule().let { it.provideRetrofit(it.provideOkHttpClient(), it.provideGson()) }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("dorvodex.api.url")
    }

    @Test
    fun deletedUsersAreGoneAndTheVersionCheckAnswers() = runBlocking {
        val users = retrofit.create(UserService::class.java)
        val deleted = users.deleteUser("user-1", "sg")
        assertEquals(204, deleted.code())
        // A 404 is thrown as HttpException, not returned, and `runCatching` keeps it so its code
        // can be checked.
        val gone = runCatching { users.getUserDetails("user-1", "sg") }
        assertEquals(404, (gone.exceptionOrNull() as HttpException).code())

        val bootstrap = retrofit.create(BootstrapService::class.java)
        val version = bootstrap.checkVersion()
        assertEquals("supported", version.data.attributes.status)
    }
}
