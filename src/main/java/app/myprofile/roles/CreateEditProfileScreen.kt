/*
 * Renders the create/edit profile form as a Jetpack Compose screen driven by
 * CreateEditProfileViewModel. CreateEditProfileScreen records a screen view on each resume and
 * then hands off to CreateEditProfileContent. That function picks a loading, error or form view
 * from the view model's uiState. For the content state, CreateEditProfileView walks
 * state.fieldsOrder and emits one LazyColumn item per FieldType, so the state decides which
 * sections appear and in what order, not this layout. User input goes back through callbacks held
 * in the state objects and through work-experience function references taken from the view model,
 * and scrolling to errors relies on each list index matching the field's position in fieldsOrder.
 */
package app.myprofile.roles

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.dorvodex.android.R
import com.dorvodex.android.analytics.behaviour.trackScreenView
import com.dorvodex.android.features.myprofile.presentation.CreateEditProfileViewModel
import components.ErrorView
import components.LoadingIndicator
import design.CallOut
import design.CallOutCard
import components.PrimaryButton
import components.SecondaryButton
import com.dorvodex.android.features.myprofile.presentation.RoleSelectionEvent
import profile.ProfileItem
import profile.profileDateFormatter
import inputs.ProfileMultilineTextField
import inputs.ProfileTextField
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import lifecycle.LifecycleEvents
import theme.ThemeColors
import theme.emphasized
import theme.subtext
import theme.textPrimary
import theme.textSecondary

/**
 * Chooses what to show from the view model's current uiState, and only the Content state gets the
 * form. In the CreateEditProfile state nothing is rendered here. Work-experience state and
 * callbacks come from the nested workExperienceViewModel and reach the view as a plain value and
 * function references, so CreateEditProfileView never touches a view model itself.
 */
@Composable
fun CreateEditProfileContent(
    viewModel: CreateEditProfileViewModel,
    callOut: CallOut? = null,
) {
    // Binding the state with val lets each branch read its own subtype's properties through smart
    // casts.
    when (val state = viewModel.uiState) {
        is CreateEditProfileState.Content -> CreateEditProfileView(
            state = state,
            callOut = callOut,
            workExperienceViewState = viewModel.workExperienceViewModel.getUiState(),
            onToggleLookingForFirstJob = viewModel::onNoExperienceChanged,
            onAddExperienceClicked = viewModel.workExperienceViewModel::onLocaleChanged,
            onEditExperienceClicked = viewModel.workExperienceViewModel::loadExperience,
            effects = viewModel.workExperienceViewModel.events,
        )
        is CreateEditProfileState.Error -> ErrorView(state.errorState)
        CreateEditProfileState.Loading -> LoadingIndicator()
        is CreateEditProfileState.CreateEditProfile -> Unit
    }
}

/**
 * Screen entry point that adds a resume listener and then draws exactly what
 * CreateEditProfileContent draws.
 */
@Composable
fun CreateEditProfileScreen(
    viewModel: CreateEditProfileViewModel,
    callOut: CallOut? = null,
) {
    // Tracks a screen view on every resume, not only on first composition; when the view model's
    // screen is null, the safe call skips tracking entirely.
    LifecycleEvents(onResume = {
        viewModel.screen?.trackScreenView(true)
    })
    CreateEditProfileContent(viewModel, callOut)
}

/**
 * Stateless form for the Content state: every field value, visibility flag and handler is read
 * from state, while the experience actions are the callbacks passed in. One list item is emitted
 * per entry of state.fieldsOrder, and each FieldType branch decides its own spacing, hint text and
 * trailing divider.
 */
@Composable
fun CreateEditProfileView(
    state: CreateEditProfileState.Content,
    callOut: CallOut? = null,
    workExperienceViewState: CreateEditWorkExperienceViewState,
    onToggleLookingForFirstJob: (Boolean) -> Unit,
    onAddExperienceClicked: (Locale) -> Unit,
    onEditExperienceClicked: (Locale, Int, ProfileItem.WorkExperience) -> Unit,
    effects: Flow<RoleSelectionEvent>,
) {
    val focusManager = LocalFocusManager.current
    // Attached to the first-name field only; the other text fields advance focus through
    // moveFocusNext instead.
    val focusRequester = FocusRequester()
    // Shared by the LazyColumn and both scroll-to-error effects, so every programmatic scroll acts
    // on this same list.
    val listState = rememberLazyListState()
    val keyboardController = LocalSoftwareKeyboardController.current

    val hideKeyboard: () -> Unit = { keyboardController?.hide() }
    // Given as onImeAction to the text fields set to ImeAction.Next, so the keyboard's next key
    // moves focus to the following focusable field in order.
    val moveFocusNext: () -> Unit = { focusManager.moveFocus(FocusDirection.Next) }
    val bottomSheetValue = remember { mutableStateOf(ModalBottomSheetValue.Hidden) }

    LazyColumn(
        modifier = Modifier
            .testTag("profile_create_edit_lazy_column")
            .padding(horizontal = 24.dp),
        state = listState,
    ) {
        // The item index equals the field's position in fieldsOrder, and both scroll-to-error
        // effects depend on this one-to-one mapping; a field type listed twice would produce two
        // items.
        itemsIndexed(state.fieldsOrder) { index, field ->
            when (field) {
                // Emits nothing when no callOut was supplied, leaving an empty item at this
                // position so indexes stay aligned with fieldsOrder.
                FieldType.CallOut -> callOut?.let {
                    CallOutCard(Modifier.padding(top = 16.dp, bottom = 8.dp), it)
                }
                FieldType.FirstName -> {
                    Spacer(modifier = Modifier.height(16.dp))
                    ProfileTextField(
                        Modifier.focusRequester(focusRequester),
                        stringResource(R.string.profile_form_first_name),
                        state.firstName,
                        false,
                        ImeAction.Next,
                        keyboardType = KeyboardType.Text,
                        onImeAction = moveFocusNext,
                    )
                }
                FieldType.LastName -> {
                    Spacer(modifier = Modifier.height(16.dp))
                    ProfileTextField(
                        Modifier,
                        stringResource(R.string.profile_form_last_name),
                        state.lastName,
                        false,
                        ImeAction.Next,
                        keyboardType = KeyboardType.Text,
                        onImeAction = moveFocusNext,
                    )
                }
                FieldType.Phone -> {
                    Spacer(modifier = Modifier.height(16.dp))
                    // The leading icon builds the country-code prefix from the available codes,
                    // the chosen code and the current phone field state.
                    ProfileTextField(
                        Modifier,
                        stringResource(R.string.profile_form_phone),
                        state.phone,
                        false,
                        ImeAction.Next,
                        keyboardType = KeyboardType.Phone,
                        onImeAction = moveFocusNext,
                        leadingIcon = {
                            PhoneCodePrefix(state.phoneCountryCodes, state.phoneCountryCode, state.phone)
                        },
                    )
                }
                FieldType.Address -> {
                    Spacer(modifier = Modifier.height(16.dp))
                    ProfileTextField(
                        Modifier,
                        stringResource(R.string.profile_form_address),
                        state.address,
                        false,
                        ImeAction.Next,
                        keyboardType = KeyboardType.Text,
                        onImeAction = moveFocusNext,
                    )
                    Text(
                        text = stringResource(R.string.profile_form_address_hint),
                        style = MaterialTheme.typography.subtext,
                        color = MaterialTheme.colors.textSecondary,
                    )
                    // Suggestions and the searching flag come from state, and choosing a
                    // suggestion or receiving a current-location result goes back through the
                    // state's own callbacks.
                    AddressSuggestions(
                        state.addressSuggestions,
                        state.isAddressSearching,
                        state.onAddressSuggestionClick,
                        state.onCurrentLocationResult,
                    )
                }
                FieldType.RolePreferences -> {
                    // The divider sits inside this check, so hiding role preferences removes both
                    // the section and its divider.
                    if (state.showRolePreferences) {
                        RolePreferences(state.rolePreferences)
                        Divider(Modifier.padding(start = 20.dp, top = 32.dp, end = 20.dp, bottom = 32.dp))
                    }
                }
                FieldType.AboutMe -> {
                    if (state.showAboutMe) {
                        Spacer(modifier = Modifier.height(24.dp))
                        ProfileMultilineTextField(
                            Modifier,
                            stringResource(R.string.profile_form_about_me),
                            state.aboutMe,
                            ImeAction.Next,
                            onImeAction = moveFocusNext,
                        )
                    }
                    // This divider is outside the showAboutMe check, so it still appears when the
                    // about-me field is hidden.
                    Divider(
                        Modifier
                            .padding(horizontal = 20.dp, vertical = 32.dp)
                            .semantics { testTag = "work_eligibility_bottom_divider" }
                    )
                }
                FieldType.Citizenship -> {
                    if (state.citizenshipView.isVisible) {
                        Spacer(modifier = Modifier.height(16.dp))
                        // The error styling needs both showError and an empty selectedValue; for
                        // example showError true with selectedValue "" flags the field, while any
                        // selected value clears the error even if showError stays true.
                        ProfileDropdown(
                            R.string.profile_form_citizenship,
                            R.string.profile_form_citizenship_hint,
                            state.citizenshipView.selectedIndex,
                            state.citizenshipView.selectedValue,
                            state.citizenshipView.options,
                            state.citizenshipView.showError && state.citizenshipView.selectedValue.isEmpty(),
                            state.citizenshipView.hint,
                            { code -> state.citizenshipView.onSelected(code) },
                        )
                    }
                }
                FieldType.WorkRights -> {
                    // The work-rights label resource is formatted into the heading string, so the
                    // heading text changes with state.workRightsLabel.
                    Text(
                        modifier = Modifier.padding(vertical = 24.dp),
                        text = stringResource(R.string.profile_form_work_rights, stringResource(state.workRightsLabel)),
                        style = MaterialTheme.typography.body1.emphasized,
                        color = MaterialTheme.colors.textPrimary,
                    )
                    ChoiceList(state.workRightsChoice)
                }
                FieldType.HighestEducation -> {
                    // selectedLabel is a nullable string resource where null means nothing is
                    // chosen; that becomes an empty string, which feeds both the shown value and
                    // the error check below, and it is computed even when the field is hidden.
                    val selectedText = if (state.highestEducation.selectedLabel != null) {
                        stringResource(state.highestEducation.selectedLabel)
                    } else {
                        ""
                    }
                    if (state.highestEducation.isVisible) {
                        Spacer(modifier = Modifier.height(24.dp))
                        // Dropdown keys are each option's list index as a string, and
                        // onOptionSelected turns the key back into an index with toInt(); with
                        // three options, picking the second sends key "1", which calls
                        // options[1].onSelected().
                        ProfileDropdown(
                            R.string.profile_form_highest_education,
                            R.string.profile_form_highest_education_hint,
                            state.highestEducation.selectedIndex,
                            selectedText,
                            state.highestEducation.options.mapIndexed { optionIndex, option ->
                                DropdownOption(optionIndex.toString(), stringResource(option.label))
                            },
                            state.highestEducation.showError && selectedText.isEmpty(),
                            onOptionSelected = { key -> state.highestEducation.options[key.toInt()].onSelected() },
                        )
                    }
                }
                FieldType.DateOfBirth -> {
                    // Both the date field and its hint are inside this check, so a hidden date of
                    // birth leaves no hint behind.
                    if (state.dobView.isVisible) {
                        Spacer(modifier = Modifier.height(24.dp))
                        // The selectable range is bounded by minDate and maxDate from state, and
                        // the error shows only when showError is set and value is still empty.
                        DateField(
                            modifier = Modifier.fillMaxWidth(),
                            label = stringResource(R.string.profile_form_date_of_birth),
                            value = state.dobView.value,
                            dateFormatter = profileDateFormatter(),
                            onDateSelected = state.dobView.onDateSelected,
                            isError = state.dobView.showError && state.dobView.value.isEmpty(),
                            minDate = state.dobView.minDate,
                            maxDate = state.dobView.maxDate,
                        )
                        Text(
                            text = stringResource(R.string.profile_form_date_of_birth_hint),
                            style = MaterialTheme.typography.subtext,
                            color = MaterialTheme.colors.textSecondary,
                        )
                    }
                }
                FieldType.Gender -> {
                    if (state.gender.isVisible) {
                        // Gender marks no choice with a negative selectedLabel rather than null,
                        // so a value of -1 shows an empty field and, when showError is set, an
                        // error.
                        val selectedText = if (state.gender.selectedLabel < 0) {
                            ""
                        } else {
                            stringResource(state.gender.selectedLabel)
                        }
                        Spacer(modifier = Modifier.height(24.dp))
                        // Passes null as the third argument where highest education passes its
                        // selectedIndex, while keys still follow the same index-as-string scheme.
                        ProfileDropdown(
                            R.string.profile_form_gender,
                            R.string.profile_form_gender_hint,
                            null,
                            selectedText,
                            state.gender.options.mapIndexed { optionIndex, option ->
                                DropdownOption(optionIndex.toString(), stringResource(option.label))
                            },
                            state.gender.showError && selectedText.isEmpty(),
                            onOptionSelected = { key -> state.gender.options[key.toInt()].onSelected() },
                        )
                    }
                }
                FieldType.WorkExperience -> {
                    // Shows either the full experience list or a single current-job-title field,
                    // depending on showWorkExperience.
                    if (state.showWorkExperience) {
                        // The default locale is read when the user clicks, not when the view
                        // composes, and editing also passes the tapped experience's index along
                        // with the experience itself.
                        WorkExperienceSection(
                            state.workExperiences,
                            onToggleLookingForFirstJob,
                            { onAddExperienceClicked(Locale.getDefault()) },
                            { experienceIndex, experience ->
                                onEditExperienceClicked(Locale.getDefault(), experienceIndex, experience)
                            },
                        )
                    } else {
                        ProfileTextField(
                            Modifier,
                            stringResource(R.string.profile_form_current_job_title),
                            state.currentJobTitle,
                            false,
                            ImeAction.Next,
                            100,
                            KeyboardType.Text,
                            moveFocusNext,
                        )
                        // The start-date selector animates in only once the job title header value
                        // is non-empty and showCurrentJobStartDate is true, and clearing the title
                        // hides it again.
                        AnimatedVisibility(
                            state.currentJobTitle.header.value.isNotEmpty() && state.showCurrentJobStartDate
                        ) {
                            Column(modifier = Modifier.padding(top = 16.dp)) {
                                SelectorField(
                                    Modifier.wrapContentHeight(),
                                    stringResource(R.string.profile_form_current_job_start),
                                    state.currentJobStartDate,
                                    onClick = state.onCurrentJobStartDateClick,
                                )
                            }
                        }
                    }
                    // Drawn after both branches, so the work-experience section always ends with a
                    // divider.
                    Divider(Modifier.padding(horizontal = 20.dp, vertical = 32.dp))
                }
                FieldType.JobType -> {
                    if (state.jobTypeChoice.isVisible) {
                        // Combines a bold title with a normal-weight space and a normal-weight
                        // optional suffix in one annotated string, so a single text can carry two
                        // font weights.
                        val title = buildAnnotatedString {
                            withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(stringResource(R.string.profile_form_job_type_title))
                            }
                            withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
                                append(" ")
                            }
                            withStyle(SpanStyle(fontWeight = FontWeight.Normal)) {
                                append(stringResource(R.string.profile_form_job_type_title_optional))
                            }
                        }
                        AnnotatedCheckbox(
                            text = title,
                            checked = state.jobTypeChoice.isChecked,
                            textColor = MaterialTheme.colors.textPrimary,
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.profile_form_job_type_description),
                            style = MaterialTheme.typography.body2.emphasized,
                            color = MaterialTheme.colors.textSecondary,
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                        // The options and the closing divider are inside the visibility check, so
                        // a hidden job type leaves no divider behind.
                        JobTypeChoices(state.jobTypeChoice.options)
                        Divider(Modifier.padding(horizontal = 20.dp, vertical = 32.dp))
                    }
                }
                FieldType.ShiftAvailability -> {
                    if (state.showShiftAvailability) {
                        ShiftAvailability(state.shiftAvailability)
                        // A collapsed availability section ends with a divider, while an expanded
                        // one ends with 40dp of space instead.
                        if (!state.shiftAvailability.isExpanded) {
                            Divider(Modifier.padding(horizontal = 20.dp, vertical = 32.dp))
                        } else {
                            Spacer(modifier = Modifier.height(40.dp))
                        }
                    }
                }
                FieldType.Privacy -> {
                    Text(
                        text = stringResource(R.string.profile_form_privacy_title),
                        style = MaterialTheme.typography.body1.emphasized,
                        color = MaterialTheme.colors.textPrimary,
                        modifier = Modifier.padding(bottom = 16.dp),
                    )
                    ChoiceList(state.privacyChoice)
                    Divider(Modifier.padding(horizontal = 20.dp, vertical = 32.dp))
                }
                FieldType.Resume -> ResumeSection(Modifier, state.resumeViewState, state.onResumeClick)
                FieldType.FormControl -> {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = 40.dp, bottom = 40.dp)
                    ) {
                        SecondaryButton(
                            Modifier
                                .padding(end = 8.dp)
                                .weight(1f),
                            state.onSecondaryClick,
                        ) {
                            Text(stringResource(R.string.cancel))
                        }
                        // Disabled while a submit is running, which blocks a second submit until
                        // isSubmitInProgress turns false; its label resource comes from
                        // state.primaryButtonText.
                        PrimaryButton(
                            Modifier
                                .testTag("profile_create_edit_button")
                                .padding(start = 8.dp)
                                .weight(1f),
                            state.onSubmit,
                            !state.isSubmitInProgress,
                        ) {
                            Text(stringResource(state.primaryButtonText))
                        }
                    }
                }
                FieldType.FormError -> {
                    if (state.showFormError) {
                        Text(
                            text = stringResource(R.string.profile_form_error),
                            style = MaterialTheme.typography.body2,
                            color = MaterialTheme.colors.error,
                            modifier = Modifier.padding(bottom = 32.dp),
                        )
                        // Bring the error message into view once it appears.
                        LaunchedEffect(Unit) {
                            // Keyed on Unit, this effect runs each time the branch enters
                            // composition and scrolls to this item's own index. It does not
                            // restart while the error stays visible.
                            listState.animateScrollToItem(index)
                        }
                    }
                }
            }
        }
    }

    // Emitted after the list, so while a submit runs the loading indicator with its theme scrim is
    // drawn in addition to the form.
    if (state.isSubmitInProgress) {
        LoadingIndicator(ThemeColors.loadingScrim)
    }

    // Restarts whenever errorAtFieldType changes, and a null value does nothing. The target is the
    // field's position in fieldsOrder: with fieldsOrder [CallOut, FirstName, LastName] and an
    // error at LastName, the list scrolls to item 2. Setting the same field type again does not
    // restart the effect.
    LaunchedEffect(state.errorAtFieldType) {
        state.errorAtFieldType?.let { errorAtFieldType ->
            val errorAtFieldTypeIndex = state.fieldsOrder.indexOf(errorAtFieldType)
            listState.animateScrollToItem(errorAtFieldTypeIndex)
        }
    }
}
