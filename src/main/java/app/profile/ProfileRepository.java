package app.profile;

import android.net.Uri;

import com.dorvodex.android.ng.domain.Screen;
import com.dorvodex.android.ng.domain.SourcePage;

import kotlin.coroutines.Continuation;

import flow.Flow;

import resume.ResumeFile;

/**
 * Methods taking a Continuation return Object, as suspending calls do; clearCache and
 * getSettingsFlow return directly.
 */
public interface ProfileRepository {
    abstract class ProfileRepositoryDefaults {
        /**
         * Bit 1 of mask marks refresh as omitted, so it becomes false. A non-null marker always
         * throws UnsupportedOperationException.
         */
        public static Object getProfileDefault(ProfileRepository profileRepository, boolean refresh, Continuation continuation, int mask, Object marker) {
            if (marker != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: getProfile");
            }
            if ((mask & 1) != 0) {
                refresh = false;
            }
            return profileRepository.getProfile(refresh, continuation);
        }
    }

    Object clearSession(Continuation continuation);

    void clearCache();

    Object getProfile(boolean refresh, Continuation continuation);

    Object fetchAccount(Continuation continuation);

    Object fetchJob(String id, Continuation continuation);

    Flow getSettingsFlow();

    Object handleDeepLink(Uri uri, String source, Continuation continuation);

    Object saveProfile(ResumeFile resumeFile, Continuation continuation);

    Object saveScreen(Screen screen, Continuation continuation);

    Object updateUser(ResumeFile.MatchedJob matchedJob, Continuation continuation);

    Object recordScreen(Screen screen, Continuation continuation);

    Object trackEvent(String name, String value, SourcePage sourcePage, Screen screen, Continuation continuation);

    Object trackSearch(String name, String value, SourcePage sourcePage, Screen screen, Continuation continuation);
}
