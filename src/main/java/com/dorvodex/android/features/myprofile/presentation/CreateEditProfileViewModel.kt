/*
 * Runs a create-or-edit profile form. It loads roles, citizenship countries and the stored
 * profile, then keeps a mutable ProfileFormData draft. After each edit it writes the draft to
 * SavedStateHandle and rebuilds uiState through the mapper with fresh validation. Address entry
 * writes into the same draft from three sources: a debounced suggestion search, a place-detail
 * lookup and reverse geocoding of the device location. One-off navigation and results reach the UI
 * through the events flow. The order of calls is initialize, then loadProfile, then
 * onProfileLoaded, and only the last sets formData. Most update methods dereference the draft with
 * !!, so they expect that order to have finished.
 */
package com.dorvodex.android.features.myprofile.presentation

import addresssearch.AddressSuggestion
import addresssearch.toAddressSuggestions
import analytics.CreateEditProfileAnalytics
import android.location.Location
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import awslocation.AwsReverseGeocodingUseCase
import awslocation.GetAwsLocationSuggestionUseCase
import awslocation.GetAwsPlaceDetailUseCase
import com.dorvodex.android.R
import com.dorvodex.android.domain.mapToErrorType
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import currentlocation.CurrentLocationResult
import app.profile.deepen.DeepenProfileFeatures
import features.SpecificShiftTime
import forminput.InputMethod
import forminput.SelectedRoleItem
import geo.Coordinates
import geocoding.ReverseGeocodingResult
import java.time.LocalDate
import java.util.Locale
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch
import app.profile.form.ProfileFormMapper
import model.PlaceDetailResult
import com.dorvodex.android.features.myprofile.domain.model.Profile
import model.UploadState
import profile.AddressDetails
import app.profile.RoleSelection as CitizenshipCountries
import app.profile.ProfileRolesLoader as CitizenshipCountriesUseCase
import app.profile.IndustryRoleFilter as FilterAndOrderIndustriesAndRolesUseCase
import app.profile.ProfileRolesFetcher as GetIndustriesAndRolesUseCase
import app.profile.ScreenRolesProvider as GetNewFieldsUseCase
import app.profile.ProfileLoader as GetProfileUseCase
import app.profile.FilteredIndustries as IndustriesAndRoles
import app.profile.IndustryRoleData as IndustryOption
import app.profile.JobTypePreference
import app.profile.NewFieldInfo as ProfileField
import app.profile.ProfileFormData
import app.profile.ProfileFieldMapper as ProfileFormValidator
import app.profile.SaveResult as ProfileSaveStatus
import app.profile.fields.ProfileFields as ProfileValidationResult
import app.profile.model.EducationLevel
import app.profile.model.Gender
import profile.SelectedRole
import profile.UpdateUserProfileUseCase
import profile.UploadProfileResumeUseCase
import profile.ProfileItem
import profile.asStableList
import profile.profileDateFormatter
import fetch.FetchResult
import javax.inject.Inject
import locationprovider.AwsLocationProvider
import app.myprofile.roles.CreateEditProfileState
import uistate.FieldErrors
import uistate.PhoneNumberCountry
import app.jobs.UserRepository
import util.countCharacters
import util.toggle

/**
 * The opt-ins cover debounce and flatMapLatest in the address search pipeline built in init.
 */
@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
class CreateEditProfileViewModel @Inject constructor(
    private val feature: DeepenProfileFeatures,
    private val getProfile: GetProfileUseCase,
    private val uploadProfileResume: UploadProfileResumeUseCase,
    private val updateUserProfileUseCase: UpdateUserProfileUseCase,
    private val userRepository: UserRepository,
    private val getAwsLocationSuggestionUseCase: GetAwsLocationSuggestionUseCase,
    private val getAwsPlaceDetailUseCase: GetAwsPlaceDetailUseCase,
    private val awsReverseGeocodingUseCase: AwsReverseGeocodingUseCase,
    private val getIndustriesAndRolesUseCase: GetIndustriesAndRolesUseCase,
    private val getNewFieldsUseCase: GetNewFieldsUseCase,
    private val citizenshipCountriesUseCase: CitizenshipCountriesUseCase,
    private val filterAndOrderIndustriesAndRolesUseCase: FilterAndOrderIndustriesAndRolesUseCase,
    private val validator: ProfileFormValidator,
    private val mapper: ProfileFormMapper,
    private val analyticsHandler: CreateEditProfileAnalytics,
    private val savedStateHandle: SavedStateHandle,
    val workExperienceViewModel: WorkExperienceViewModel,
    private val awsLocationProvider: AwsLocationProvider,
) : ViewModel() {

    /**
     * Kept so cancelResumeUpload can cancel the coroutine that collects upload progress.
     */
    private var resumeUploadJob: Job? = null
    /**
     * Holds work asked for before the draft exists. runPendingAction runs it once after
     * onProfileLoaded has built formData.
     */
    private var pendingAction: (() -> Unit)? = null
    /**
     * Stays null unless the citizenship feature is on and loading succeeded. When null, saving
     * passes an empty country list to the mapper.
     */
    private var citizenshipCountries: CitizenshipCountries? = null
    /**
     * Set by onDestinationChanged. onWorkExperienceBack reads it to choose between cancelling the
     * sub-screen and finishing.
     */
    private var currentDestination: CreateEditDestination? = null
    /**
     * Starts null and is only changed by recordInputMethod from aboutMe edits. Once it is BOTH it
     * stays BOTH.
     */
    var inputMethod: InputMethod? = null
        private set
    /**
     * True while a suggestion search or reverse geocode is running. The suggestion collector and
     * reverseGeocodeLocation set it back to false.
     */
    var addressSearchActive: Boolean = false
        private set
    /**
     * Null means create and non-null means edit. currentOperation, persistDraft and the save
     * analytics all branch on this.
     */
    private var profile: Profile? = null
    private var fieldInteractionState = ProfileApplyFieldInteractionState()
    /**
     * Stays -1 until onProfileLoaded or onDestinationChanged picks a string resource.
     */
    var titleResId: Int by mutableIntStateOf(-1)
    var uiState: CreateEditProfileState by mutableStateOf<CreateEditProfileState>(CreateEditProfileState.Loading)
    var addressSuggestions: List<AddressSuggestion> = emptyList()
        private set
    /**
     * Holds the label from a place-detail or reverse-geocode success. Typing clears it. On save, a
     * non-empty value overwrites the typed address.
     */
    private var selectedAddress: String = ""
    private var industriesAndRoles: List<IndustryOption> = emptyList()
    private var newFields: List<ProfileField> = emptyList()
    var screen: Screen? by mutableStateOf<Screen?>(null)
    var sourcePage: SourcePage = SourcePage.Unknown
        private set
    /**
     * tryEmit never suspends here because of the one-slot buffer with DROP_OLDEST. If two events
     * come before the UI collects, only the newer one stays.
     */
    val events = MutableSharedFlow<Event>(
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    /**
     * Stays null until onAddressQueryChanged sends a query of five or more characters.
     * filterNotNull drops the initial null.
     */
    private val addressQuery = MutableStateFlow<String?>(null)
    /**
     * The draft that most methods mutate in place before calling persistDraft. Work-experience
     * edits instead replace it with a copy.
     */
    private var formData: ProfileFormData? = null

    init {
        // Restores the draft saved under "profile_form_data", the same key persistDraft writes, so
        // edits survive process recreation.
        savedStateHandle.get<ProfileFormData>("profile_form_data")?.let {
            formData = it
        }
        // Gives the work-experience view model this instance and the same SavedStateHandle.
        workExperienceViewModel.initialize(this, savedStateHandle)

        viewModelScope.launch {
            // Only text that rests for 500 ms is searched, and distinctUntilChanged skips
            // repeating the last searched query. flatMapLatest drops a search still in flight when
            // newer text arrives. For example, "12 Ma" followed by "12 Mai" within 300 ms sends
            // only "12 Mai".
            addressQuery.debounce(500L)
                .filterNotNull()
                .distinctUntilChanged()
                .flatMapLatest { fetchAddressSuggestion(it) }
                .collectLatest { suggestions ->
                    addressSuggestions = suggestions.toAddressSuggestions()
                    // Clears the in-progress flag before persistDraft, so the rebuilt state shows
                    // the new suggestions without the searching indicator.
                    addressSearchActive = false
                    persistDraft()
                }
        }
    }

    /**
     * Returns a flow for flatMapLatest, limited to five results. The country code comes from the
     * mapper, which initialize sets before loading.
     */
    private fun fetchAddressSuggestion(query: String) =
        getAwsLocationSuggestionUseCase(
            query = query,
            maxResults = 5,
            countryCode = mapper.getCountryCode()
        )

    /**
     * On NotFound, coordinates and details are cleared, but the address text and addressConfirmed
     * set by onAddressMatchSelected stay. The changes reach uiState and saved state on the next
     * persistDraft call.
     */
    private suspend fun fetchPlaceDetail(placeId: String) {
        when (val result = getAwsPlaceDetailUseCase(placeId)) {
            is PlaceDetailResult.Success -> {
                selectedAddress = result.address
                formData!!.coordinates = result.position
                formData!!.addressDetails = AddressDetails(
                    result.street,
                    result.suburb,
                    result.state,
                    result.postcode,
                    result.country,
                    result.countryCode
                )
            }

            PlaceDetailResult.NotFound -> {
                formData!!.coordinates = null
                formData!!.addressDetails = null
            }
        }
    }

    /**
     * CREATE while no profile has been loaded and EDIT once one has, so the result reported on
     * finish follows the loaded data.
     */
    private fun currentOperation(): CreateEditProfileActivity.CreateEditResult.CreateEditOperation =
        if (profile == null) {
            CreateEditProfileActivity.CreateEditResult.CreateEditOperation.CREATE
        } else {
            CreateEditProfileActivity.CreateEditResult.CreateEditOperation.EDIT
        }

    /**
     * Validates a snapshot of the draft, so formData must already be set.
     */
    private fun validate(): ProfileValidationResult {
        return validator.toProfileFields(formData!!.snapshot())
    }

    /**
     * The role and country requests start with async before the first await, so they run alongside
     * awsLocationProvider.initialize. An exception from initialization, an await or a require
     * check in the try block becomes an error state. Its retry calls loadProfile again with the
     * same locale, and the profile is not observed on that path.
     */
    private fun loadProfile(locale: Locale) {
        // Roles are loaded when either job interests or role suggestions are enabled.
        val fetchRoles = feature.isJobInterestsEnabled() || feature.isRoleSuggestionsEnabled()
        viewModelScope.launch {
            val rolesRequest = if (fetchRoles) {
                async { getIndustriesAndRolesUseCase.fetchRoles(locale, false) }
            } else {
                null
            }
            val countriesRequest = if (feature.isCitizenshipEnabled()) {
                async { citizenshipCountriesUseCase.loadCountries().first() }
            } else {
                null
            }
            var fetchedRoles: IndustriesAndRoles? = null
            try {
                awsLocationProvider.initialize()
                if (fetchRoles) {
                    // A feature-enabled branch must yield a value, and a missing one throws into
                    // the catch below.
                    val roles = requireNotNull(rolesRequest?.await()) { "Roles must be fetched" }
                    fetchedRoles = roles
                    industriesAndRoles = filterAndOrderIndustriesAndRolesUseCase.filterRoles(roles, false)
                }
                if (feature.isCitizenshipEnabled()) {
                    val countries = requireNotNull(countriesRequest?.await()) { "Countries must be fetched" }
                    require(countries.countries.isNotEmpty()) { "Countries must not be empty" }
                    citizenshipCountries = countries
                }
            } catch (e: Exception) {
                uiState = mapper.toErrorState(e.mapToErrorType(), { loadProfile(locale) }, null)
                return@launch
            }
            // Runs onProfileLoaded for every content emission. After the first one, persistDraft
            // has saved the draft, so later emissions read that copy back instead of remapping the
            // profile, and user edits are kept.
            getProfile.observeProfile().collect { result ->
                when (result) {
                    is FetchResult.ContentInput -> {
                        // The role suggestions event is sent before onProfileLoaded, on each
                        // content emission.
                        if (fetchRoles) {
                            val roles = requireNotNull(fetchedRoles) { "Roles must be fetched" }
                            events.tryEmit(
                                Event.LoadRoleSuggestions(filterAndOrderIndustriesAndRolesUseCase.filterRoles(roles, true))
                            )
                        }
                        onProfileLoaded(result.data)
                    }

                    is FetchResult.ErrorInput -> {
                        uiState = mapper.toErrorState(result.error.mapToErrorType(), { loadProfile(locale) }, null)
                    }

                    is FetchResult.Loading -> {
                        uiState = CreateEditProfileState.Loading
                    }
                }
            }
        }
    }

    /**
     * Applies the change only when the current state is Content. In any other state the transform
     * is dropped.
     */
    private fun updateContent(transform: (CreateEditProfileState.Content) -> CreateEditProfileState) {
        val state = uiState
        if (state is CreateEditProfileState.Content) {
            uiState = transform(state)
        }
    }

    /**
     * null plus TYPED gives TYPED. TYPED followed by PASTED gives BOTH. After that, no input
     * changes it.
     */
    private fun recordInputMethod(method: InputMethod) {
        val current = inputMethod
        if (current == null) {
            inputMethod = method
        } else if (current != method && current != InputMethod.BOTH) {
            inputMethod = InputMethod.BOTH
        }
    }

    /**
     * After 100 ms the errors are written onto whatever Content state is current then. If the
     * state is not Content by that time, nothing is shown.
     */
    private fun showValidationErrors(validation: ProfileValidationResult) {
        viewModelScope.launch {
            delay(100L)
            updateContent { it.copy(fieldErrors = FieldErrors.from(validation)) }
        }
    }

    /**
     * Loading sets the saving flag, and an error clears it and shows the save error. Any content
     * result finishes with Success. changed is true only for UPDATED or CREATED, and any other
     * status finishes with changed false.
     */
    private suspend fun saveProfile(profile: Profile) {
        updateUserProfileUseCase(profile).collect { result ->
            when (result) {
                is FetchResult.Loading -> updateContent { it.copy(isSaving = true) }
                is FetchResult.ErrorInput -> updateContent { it.copy(showSaveError = true, isSaving = false) }
                is FetchResult.ContentInput -> {
                    updateContent { it.copy(isSaving = false) }
                    val changed = result.data == ProfileSaveStatus.UPDATED || result.data == ProfileSaveStatus.CREATED
                    events.tryEmit(
                        Event.FinishWithResult(CreateEditProfileActivity.CreateEditResult.Success(currentOperation(), changed))
                    )
                }
            }
        }
    }

    // A jump of 15 or more between the old and new text counts as a paste.
    private fun trackInputMethod(oldValue: String, newValue: String) {
        // Example: going from 10 to 30 characters is a difference of 20, which counts as PASTED.
        // Deleting text gives a negative difference, which counts as TYPED.
        if (countCharacters(newValue) - countCharacters(oldValue) >= 15) {
            recordInputMethod(InputMethod.PASTED)
        } else {
            recordInputMethod(InputMethod.TYPED)
        }
    }

    /**
     * Saves the draft first, then rebuilds the whole Content state with a fresh validation, the
     * interaction flags and the loaded lists. formData must be set.
     */
    private fun persistDraft() {
        savedStateHandle["profile_form_data"] = formData
        uiState = mapper.toContentState(
            this,
            profile != null,
            validate(),
            fieldInteractionState,
            formData!!,
            industriesAndRoles,
            newFields,
            citizenshipCountries
        )
    }

    /**
     * The resume uri is stored before uploading starts. Each emission replaces uiState through the
     * mapper, and a content result is cast to UploadCompleted to keep the uploaded resume.
     */
    private fun uploadResume(uri: Uri) {
        formData!!.resume.uri = uri
        resumeUploadJob = viewModelScope.launch {
            uploadProfileResume(uri).collect { result ->
                uiState = mapper.toUploadState(this@CreateEditProfileViewModel, result, formData!!)
                if (result is FetchResult.ContentInput) {
                    formData!!.resume.uploadedResume = (result.data as UploadState.UploadCompleted).resume
                }
            }
        }
    }

    /**
     * In edit mode every field is marked focused, so validation errors show at once. A saved draft
     * wins over mapping the profile. profile is set before persistDraft so the state is built in
     * the right mode. After that, any queued resume upload runs.
     */
    private suspend fun onProfileLoaded(profile: Profile?) {
        // Create or edit title string resource
        titleResId = if (profile == null) R.string.profile_form_create_title else R.string.profile_form_edit_title
        val screen = if (profile == null) Screen.CreateProfile else Screen.EditProfile
        this.screen = screen
        // Takes only the first list of new fields for this screen.
        newFields = getNewFieldsUseCase.loadNewFields(screen).first()
        if (profile != null) {
            fieldInteractionState = ProfileApplyFieldInteractionState.allFocused()
        }
        formData = savedStateHandle.get<ProfileFormData>("profile_form_data")
            ?: if (profile != null) mapper.toFormData(profile) else mapper.emptyFormData()
        this.profile = profile
        persistDraft()
        runPendingAction()
        if (profile != null) {
            showValidationErrors(validate())
        }
    }

    /**
     * On success, the coordinates come from the device location while the address and details come
     * from the geocoder, and the address is marked confirmed. On failure, the text from before the
     * lookup is restored. Both paths clear the searching flag and persist.
     */
    private fun reverseGeocodeLocation(location: Location, fallbackLocation: String) {
        viewModelScope.launch {
            when (val result = awsReverseGeocodingUseCase(location.latitude, location.longitude)) {
                is ReverseGeocodingResult.Success -> {
                    selectedAddress = result.label
                    formData!!.address = result.address
                    formData!!.coordinates = Coordinates(location.latitude, location.longitude)
                    formData!!.addressDetails = AddressDetails(
                        result.street,
                        result.suburb,
                        result.state,
                        result.postcode,
                        result.country,
                        result.countryCode
                    )
                    formData!!.addressConfirmed = true
                }

                is ReverseGeocodingResult.Failure -> {
                    formData!!.address = fallbackLocation
                }
            }
            addressSearchActive = false
            persistDraft()
        }
    }

    /**
     * The action is cleared before it runs, so it can run at most once.
     */
    private fun runPendingAction() {
        val action = pendingAction
        pendingAction = null
        action?.invoke()
    }

    /**
     * Sends the current role and industry pairs to the picker. requireNotNull throws when no draft
     * exists yet.
     */
    fun onJobInterestClicked() {
        val data = requireNotNull(formData)
        events.tryEmit(
            Event.SelectJobInterest(data.selectedRoles.map { SelectedRoleItem(it.roleId, it.industryId) })
        )
    }

    fun onJobInterestsSelected(selected: List<SelectedRoleItem>) {
        val data = requireNotNull(formData)
        // Replaces the whole selection rather than merging it.
        data.selectedRoles = selected.map { SelectedRole(it.roleId, it.industryId) }
        persistDraft()
    }

    fun removeRoleIndustryPair(roleId: String, industryId: String) {
        val data = requireNotNull(formData)
        // Removes every entry whose role id and industry id both match.
        data.selectedRoles = data.selectedRoles.filterNot { it.roleId == roleId && it.industryId == industryId }
        persistDraft()
    }

    fun updateShiftTime(specificShiftTime: SpecificShiftTime) {
        formData!!.shiftTime = specificShiftTime
        persistDraft()
    }

    /**
     * Marking every field focused and persisting before the checks lets errors show on fields
     * never touched. A non-empty selectedAddress replaces the typed text before validation. When
     * validation fails, errors are cleared and then shown again after the delay in
     * showValidationErrors. Analytics are sent before saveProfile starts.
     */
    fun onSaveClicked() {
        val data = formData!!
        fieldInteractionState = ProfileApplyFieldInteractionState.allFocused()
        persistDraft()
        viewModelScope.launch {
            if (selectedAddress.isNotEmpty()) {
                updateContent { it.copy(isSaving = true) }
                data.address = selectedAddress
            }
            val validation = validate()
            if (!validation.isValid()) {
                updateContent { it.copy(isSaving = false, fieldErrors = null) }
                showValidationErrors(validation)
                return@launch
            }
            val updatedProfile = mapper.toProfile(
                data.snapshot(),
                profile,
                citizenshipCountries?.countries ?: emptyList()
            )
            // Creation and edit events are tracked separately. An extra event is sent when the
            // mapped profile has an empty resume file name. Tracking is skipped while screen is
            // null.
            if (profile == null) {
                screen?.let { analyticsHandler.trackProfileCreated(it, sourcePage) }
                if (updatedProfile.resume.fileName.isEmpty()) {
                    screen?.let { analyticsHandler.trackProfileCreatedWithoutResume(it) }
                }
            } else {
                screen?.let { analyticsHandler.trackProfileEdited(it, sourcePage) }
                if (updatedProfile.resume.fileName.isEmpty()) {
                    screen?.let { analyticsHandler.trackProfileEditedWithoutResume(it) }
                }
            }
            // The input method (typed, pasted or both) is sent as the method label.
            if (feature.isInputMethodTrackingEnabled() && inputMethod != null) {
                // For example, PASTED is sent as "pasted".
                screen?.let { analyticsHandler.trackInputMethod(it, inputMethod!!.name.lowercase()) }
            }
            saveProfile(updatedProfile)
        }
    }

    fun onNoExperienceChanged(noExperience: Boolean) {
        // Copies workHistory with the new flag, then persists even when there is no draft.
        formData?.let { it.workHistory = it.workHistory.copy(hasNoExperience = noExperience) }
        persistDraft()
    }

    fun onResumeSelected(uri: Uri) {
        screen?.let { analyticsHandler.trackResumeSelected(it) }
        requestResumeUpload(uri)
    }

    fun onChooseResumeClicked() {
        screen?.let { analyticsHandler.trackChooseResumeClicked(it) }
        events.tryEmit(Event.ChooseResume)
    }

    fun updateRightToWork(status: Int) {
        formData!!.rightToWork = status
        persistDraft()
    }

    /**
     * index must lie inside entries, because removeAt throws otherwise. formData is replaced by a
     * copy holding the new list.
     */
    fun removeWorkExperience(index: Int) {
        val data = formData
        if (data != null) {
            val workHistory = data.workHistory
            val entries = data.workHistory.entries.toMutableList()
            entries.removeAt(index)
            formData = data.copy(workHistory = workHistory.copy(entries = entries.asStableList()))
            persistDraft()
        }
    }

    /**
     * The country code defaults to the user's country and the locale to the device default. It is
     * given to the mapper before loading, so address searches and profile mapping use it.
     */
    fun initialize(
        sourcePage: SourcePage,
        countryCode: String = userRepository.getCountry().code,
        locale: Locale = Locale.getDefault()
    ) {
        mapper.setCountryCode(countryCode)
        this.sourcePage = sourcePage
        loadProfile(locale)
    }

    /**
     * For the roles destination, the current title is kept.
     */
    fun onDestinationChanged(currentDestination: CreateEditDestination) {
        val title = when (currentDestination) {
            // Create or edit title string resource
            is CreateEditDestination.CreateEditProfile ->
                if (currentOperation() == CreateEditProfileActivity.CreateEditResult.CreateEditOperation.CREATE) R.string.profile_form_create_title else R.string.profile_form_edit_title

            // Work experience title string resource
            is CreateEditDestination.WorkExperience -> R.string.profile_form_work_experience_title
            is CreateEditDestination.Roles -> titleResId
        }
        titleResId = title
        this.currentDestination = currentDestination
    }

    fun updateAboutMe(newValue: String) {
        // Tracking must see the old text, so it runs before the draft is overwritten.
        trackInputMethod(formData!!.aboutMe, newValue)
        formData!!.aboutMe = newValue
        persistDraft()
    }

    fun onAboutMeFocusLost() {
        // Reports whether the field was empty when it lost focus.
        screen?.let { analyticsHandler.trackAboutMeFocusLost(it, formData!!.aboutMe.isEmpty()) }
    }

    fun onAboutMeFocused() {
        fieldInteractionState = fieldInteractionState.copy(aboutMeHasBeenFocused = true)
        // Focus flags are kept in fieldInteractionState, which persistDraft passes to the mapper,
        // so the state is rebuilt to reflect them.
        persistDraft()
    }

    fun onAddressQueryChanged(newValue: String) {
        // Returns early when the text equals the stored address, so no search starts and no
        // confirmed location is dropped.
        if (newValue == formData?.address) return
        when {
            // Empty text only stores the empty value and clears the suggestion list.
            newValue.isEmpty() -> {
                formData?.address = newValue
                addressSuggestions = emptyList()
                persistDraft()
            }

            // Under five characters no search is run, but the text is stored and any earlier
            // confirmed location is dropped.
            newValue.length < 5 -> {
                formData?.let {
                    selectedAddress = ""
                    it.coordinates = null
                    it.addressConfirmed = false
                    it.address = newValue
                }
                persistDraft()
            }

            else -> {
                // Example: "Main" has four characters, so it is stored without a search. "Main "
                // has five, so the flag is set, the draft is saved, and then the query is passed
                // to the debounced search.
                formData?.let {
                    selectedAddress = ""
                    it.coordinates = null
                    it.addressConfirmed = false
                    it.address = newValue
                }
                addressSearchActive = true
                persistDraft()
                addressQuery.value = newValue
            }
        }
    }

    fun onAddressFocusLost() {
        // The event is tracked before any clearing, so it reports what the field held at blur.
        screen?.let { analyticsHandler.trackAddressFocusLost(it, formData!!.address.isEmpty()) }
        // If the field still holds the saved profile address that focusing an empty field put in
        // (not counted as touched), it is cleared again on blur; an address the form already held
        // is kept.
        if (profile?.address == formData?.address && !fieldInteractionState.addressHasBeenFocused) {
            formData?.address = ""
            persistDraft()
        }
    }

    /**
     * Focusing an empty field fills in the saved profile address (or "" when creating), marks it
     * confirmed if non-empty and leaves it counted as untouched. For example, an edit profile with
     * "1 High St" and an empty field gets "1 High St", which onAddressFocusLost removes again if
     * nothing changes.
     */
    fun onAddressFieldFocused() {
        addressSuggestions = emptyList()
        val address = formData?.address
        if (!address.isNullOrEmpty()) {
            fieldInteractionState = fieldInteractionState.copy(addressHasBeenFocused = true)
        } else {
            val savedAddress = profile?.address ?: ""
            formData?.address = savedAddress
            if (savedAddress.isNotEmpty()) {
                formData?.addressConfirmed = true
                fieldInteractionState = fieldInteractionState.copy(addressHasBeenFocused = false)
            }
        }
        persistDraft()
    }

    /**
     * The match text is persisted right away. Place details arrive later in the launched coroutine
     * and only reach uiState on the next persistDraft.
     */
    fun onAddressMatchSelected(match: AddressSuggestion.Match) {
        formData!!.address = match.address
        formData!!.addressConfirmed = true
        addressSuggestions = emptyList()
        viewModelScope.launch {
            fetchPlaceDetail(match.placeId)
        }
        persistDraft()
    }

    fun updateOptInState(value: Boolean) {
        formData!!.optIn = value
        persistDraft()
    }

    /**
     * On the work-experience destination, back goes to the child view model. Anywhere else it
     * finishes as cancelled.
     */
    fun onWorkExperienceBack() {
        if (currentDestination is CreateEditDestination.WorkExperience) {
            workExperienceViewModel.onCancel()
        } else {
            events.tryEmit(Event.FinishWithResult(CreateEditProfileActivity.CreateEditResult.Cancelled(currentOperation())))
        }
    }

    /**
     * The draft's resume uri, set in uploadResume, is not cleared here.
     */
    fun cancelResumeUpload() {
        resumeUploadJob?.cancel()
        uiState = mapper.toCancelledUploadState(this, formData!!)
    }

    fun onCancelClicked() {
        screen?.let { analyticsHandler.trackCancelClicked(it) }
        events.tryEmit(Event.FinishWithResult(CreateEditProfileActivity.CreateEditResult.Cancelled(currentOperation())))
    }

    fun updateCountry(code: String) {
        // Any rightToWork value other than -1 is left as it is.
        val data = formData!!
        // The right to work is changed from -1 to 1 only when the newly chosen citizenship
        // differs from the user's country.
        if (data.rightToWork == -1 && code != userRepository.getCountry().code) {
            data.rightToWork = 1
        }
        data.citizenshipCountryCode = code
        persistDraft()
    }

    fun onHelpClicked() {
        screen?.let { analyticsHandler.trackHelpClicked(it) }
    }

    fun updateEducation(level: EducationLevel) {
        formData!!.education = level
        persistDraft()
    }

    fun updateGender(gender: Gender) {
        formData!!.gender = gender
        persistDraft()
    }

    fun updateDate(date: LocalDate?) {
        formData!!.dateOfBirth = date
        persistDraft()
    }

    /**
     * Before the draft exists, the upload is deferred. Only one pending action is kept, so a later
     * request replaces an earlier one.
     */
    fun requestResumeUpload(uri: Uri) {
        if (formData != null) {
            uploadResume(uri)
        } else {
            pendingAction = { uploadResume(uri) }
        }
    }

    fun updateFirstName(newValue: String) {
        formData!!.firstName = newValue
        persistDraft()
    }

    fun onFirstNameFocusLost() {
        screen?.let { analyticsHandler.trackFirstNameFocusLost(it, formData!!.firstName.isEmpty()) }
    }

    fun onFirstNameFocused() {
        fieldInteractionState = fieldInteractionState.copy(firstNameHasBeenFocused = true)
        persistDraft()
    }

    fun updateExperienceYears(years: Int) {
        formData!!.experienceYears = years
        persistDraft()
    }

    fun updateExperienceMonths(months: Int) {
        formData!!.experienceMonths = months
        persistDraft()
    }

    /**
     * The list passes through a set, so duplicate preferences collapse. toMutableSet keeps the
     * first-seen order.
     */
    fun toggleSkill(preference: JobTypePreference) {
        val data = formData!!
        val preferences = formData!!.jobTypePreferences.toMutableSet()
        preferences.toggle(preference)
        data.jobTypePreferences = preferences.toList()
        persistDraft()
    }

    fun updateLastName(newValue: String) {
        formData!!.lastName = newValue
        persistDraft()
    }

    fun onLastNameFocusLost() {
        screen?.let { analyticsHandler.trackLastNameFocusLost(it, formData!!.lastName.isEmpty()) }
    }

    fun onLastNameFocused() {
        fieldInteractionState = fieldInteractionState.copy(lastNameHasBeenFocused = true)
        persistDraft()
    }

    fun onCurrentLocationResult(result: CurrentLocationResult) {
        // The address is cleared and the searching flag shown at once. A found location is reverse
        // geocoded with the old text as fallback, and an unavailable location restores that text
        // straight away.
        val previousAddress = formData!!.address
        formData!!.address = ""
        addressSearchActive = true
        persistDraft()
        when (result) {
            is CurrentLocationResult.Found -> reverseGeocodeLocation(result.location, previousAddress)
            CurrentLocationResult.Unavailable -> {
                formData!!.address = previousAddress
                addressSearchActive = false
                persistDraft()
            }
        }
    }

    fun updatePhone(newValue: String) {
        formData!!.phone = newValue
        persistDraft()
    }

    /**
     * There is no persistDraft here, so the change reaches saved state and uiState on the next
     * call that persists.
     */
    fun updatePhoneCountry(phoneNumberCountry: PhoneNumberCountry) {
        formData!!.phoneCountryCode = phoneNumberCountry.countryCode
        formData!!.phoneDialCode = phoneNumberCountry.dialCode.toString()
    }

    fun onPhoneFocusLost() {
        screen?.let { analyticsHandler.trackPhoneFocusLost(it, formData!!.phone.isEmpty()) }
    }

    fun onPhoneFocused() {
        fieldInteractionState = fieldInteractionState.copy(phoneHasBeenFocused = true)
        persistDraft()
    }

    fun updateAddressIndex(index: Int) {
        formData!!.addressIndex = index
        persistDraft()
    }

    /**
     * Appends the entry to the end of the list and replaces formData with a copy.
     */
    fun addWorkExperience(experience: ProfileItem.WorkExperience) {
        val data = formData
        if (data != null) {
            formData = data.copy(
                workHistory = data.workHistory.copy(
                    entries = (data.workHistory.entries + experience).asStableList()
                )
            )
        }
        persistDraft()
    }

    fun updateRole(newValue: String) {
        formData!!.role = newValue
        persistDraft()
    }

    /**
     * index must lie inside entries, because the assignment throws otherwise.
     */
    fun replaceWorkExperience(index: Int, experience: ProfileItem.WorkExperience) {
        val data = formData
        if (data != null) {
            val workHistory = data.workHistory
            val entries = data.workHistory.entries.toMutableList()
            entries[index] = experience
            formData = data.copy(workHistory = workHistory.copy(entries = entries.asStableList()))
            persistDraft()
        }
    }

    fun updateStartDate(date: LocalDate?) {
        val data = formData!!
        // A null date is stored as an empty string, and any other date is formatted with
        // profileDateFormatter.
        data.startDate = date?.format(profileDateFormatter()) ?: ""
        persistDraft()
    }

    fun onRoleFocusLost() {
        screen?.let { analyticsHandler.trackRoleFocusLost(it, formData!!.role.isEmpty()) }
    }

    fun onRoleFieldFocused() {
        fieldInteractionState = fieldInteractionState.copy(roleHasBeenFocused = true)
        persistDraft()
    }

    /**
     * One-off messages for the UI, sent through events.
     */
    sealed class Event {
        data object ChooseResume : Event()

        data class FinishWithResult(val result: CreateEditProfileActivity.CreateEditResult) : Event()

        data class LoadRoleSuggestions(val suggestions: List<IndustryOption>) : Event()

        data class SelectJobInterest(val items: List<SelectedRoleItem>) : Event()
    }

    /**
     * Records which fields the user has focused. The mapper receives it when building the content
     * state.
     */
    data class ProfileApplyFieldInteractionState(
        val firstNameHasBeenFocused: Boolean = false,
        val lastNameHasBeenFocused: Boolean = false,
        val phoneHasBeenFocused: Boolean = false,
        private val coverLetterFocused: Boolean = false,
        val addressHasBeenFocused: Boolean = false,
        val roleHasBeenFocused: Boolean = false,
        val aboutMeHasBeenFocused: Boolean = false,
        val formSubmitted: Boolean = false,
    ) {
        companion object {
            /**
             * The positional arguments set all eight flags to true, including coverLetterFocused
             * and formSubmitted.
             */
            fun allFocused(): ProfileApplyFieldInteractionState =
                ProfileApplyFieldInteractionState(true, true, true, true, true, true, true, true)
        }
    }
}
