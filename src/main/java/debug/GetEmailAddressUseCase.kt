/*
 * Passes the account email lookup straight to the user repository; the result may be null.
 */
package debug

import app.jobs.UserRepository
import javax.inject.Inject

class GetEmailAddressUseCase @Inject constructor(
    private val userRepository: UserRepository,
) {

    suspend fun getEmailAddress(): String? {
        return userRepository.fetchUserEmail()
    }
}
