/*
 * Compose building blocks for the profile form: read-only fields that open a dropdown or a date
 * picker, radio lists, switches, the résumé row, role chips, the work history and address
 * suggestions. Each takes its data and callbacks from view-state objects or parameters, and every
 * choice goes back out through a callback. The only remembered state is a dropdown's open flag and
 * the permission launcher. The tap-to-open fields share readOnlyColors, so a disabled field still
 * reads like a text field. The address list can ask for the location permission and then reads the
 * newest last-known location from the enabled providers.
 */
package app.myprofile.roles

import addresssearch.AddressSuggestion
import android.Manifest
import android.app.DatePickerDialog
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.selection.selectable
import androidx.compose.material.Checkbox
import androidx.compose.material.ContentAlpha
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.OutlinedButton
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp
import app.myprofile.shifts.ShiftAvailabilityViewState
import app.profile.WorkExperiencesViewState
import com.dorvodex.android.R
import androidx.core.content.ContextCompat
import components.FeedbackSection
import currentlocation.CurrentLocationResult
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import profile.ProfileItem
import theme.textSecondary
import uistate.PhoneNumberCountry

/** A read-only field that opens a list of [options]; [onOptionSelected] gets the chosen key. */
@Composable
fun ProfileDropdown(
    label: Int,
    placeholder: Int,
    selectedIndex: Int?,
    selectedValue: String,
    options: List<DropdownOption>,
    isError: Boolean,
    hint: String? = null,
    onOptionSelected: (String) -> Unit,
) {
    // This flag tracks whether the menu is open. A tap on the field opens it, and either a choice
    // or a dismiss closes it.
    var expanded by remember { mutableStateOf(false) }
    val title = stringResource(label)
    Box {
        // The field is disabled so it takes no typing, and the clickable modifier catches the tap
        // instead. The label text also serves as its test tag.
        OutlinedTextField(
            value = selectedValue,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            label = { Text(title) },
            placeholder = { Text(stringResource(placeholder)) },
            isError = isError,
            colors = readOnlyColors(),
            modifier = Modifier.fillMaxWidth().testTag(title).clickable { expanded = true },
        )
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Only the entry whose index equals selectedIndex gets the heavier subtitle2 style,
            // and a null selectedIndex matches none. For example, with three options and
            // selectedIndex 1, only the second is emphasised. A choice closes the menu first, then
            // passes the option's key, not its text.
            options.forEachIndexed { index, option ->
                DropdownMenuItem(onClick = {
                    expanded = false
                    onOptionSelected(option.key)
                }) {
                    Text(option.text, style = if (index == selectedIndex) MaterialTheme.typography.subtitle2 else MaterialTheme.typography.body1)
                }
            }
        }
    }
    // The hint is drawn under the box, outside it, and only when one is given.
    if (hint != null) {
        Text(hint, style = MaterialTheme.typography.caption, color = MaterialTheme.colors.textSecondary)
    }
}

/** Radio choices; each option's label takes its arguments as string resources. */
@Composable
fun ChoiceList(state: ChoiceViewState) {
    Column {
        // Each option's labelArgs are resource ids that are first resolved to strings and then
        // spread into the label's format arguments. For labelArgs [a, b], the label is
        // stringResource(labelRes, text of a, text of b).
        state.options.forEach { option ->
            val args = option.labelArgs.map { stringResource(it) }.toTypedArray()
            // Both the whole row and the radio button call onSelected with the option's id, so a
            // tap anywhere on the row picks it. A button shows selected only when its id equals
            // selectedId, so a null selectedId leaves every button off.
            Row(
                Modifier
                    .fillMaxWidth()
                    .selectable(selected = option.id == state.selectedId, onClick = { state.onSelected(option.id) })
                    .padding(vertical = 8.dp),
            ) {
                RadioButton(selected = option.id == state.selectedId, onClick = { state.onSelected(option.id) })
                Column(Modifier.padding(start = 8.dp)) {
                    Text(stringResource(option.labelRes, *args), style = MaterialTheme.typography.body1)
                    // The subtitle and the description are drawn only when their resource id is
                    // set.
                    option.subtitleRes?.let { Text(stringResource(it), style = MaterialTheme.typography.caption) }
                    option.descriptionRes?.let {
                        Text(stringResource(it), style = MaterialTheme.typography.body2, color = MaterialTheme.colors.textSecondary)
                    }
                }
            }
        }
    }
}

/** A field holding a date; a tap opens a date picker limited to [minDate]..[maxDate] (epoch ms). */
@Composable
fun DateField(
    modifier: Modifier,
    label: String,
    value: String,
    dateFormatter: DateTimeFormatter,
    onDateSelected: (LocalDate) -> Unit,
    isError: Boolean,
    minDate: Long,
    maxDate: Long,
) {
    val context = LocalContext.current
    // The picker opens at the date in value, which must be text that dateFormatter can parse. An
    // empty value opens it at maxDate, read as a UTC date.
    val shown = value.takeIf { it.isNotEmpty() }?.let { LocalDate.parse(it, dateFormatter) }
        ?: Instant.ofEpochMilli(maxDate).atZone(ZoneOffset.UTC).toLocalDate()
    SelectorField(modifier, label, value, isError) {
        // DatePickerDialog counts months from 0 while LocalDate counts from 1, hence the -1 going
        // in and the +1 coming out. March 5 opens as month 2, and a pick of month 2 comes back as
        // March.
        DatePickerDialog(context, { _, year, month, day -> onDateSelected(LocalDate.of(year, month + 1, day)) },
            shown.year, shown.monthValue - 1, shown.dayOfMonth).apply {
            // The limits are set on the dialog's picker before show, so only dates in
            // minDate..maxDate can be picked.
            datePicker.minDate = minDate
            datePicker.maxDate = maxDate
        }.show()
    }
}

/** The date of a job; a tap opens a date picker. */
@Composable
fun DatePickerField(
    modifier: Modifier,
    date: Instant?,
    maxDate: Instant? = null,
    minDate: Instant? = null,
    onDateChange: (Instant) -> Unit,
) {
    val context = LocalContext.current
    // The shown text is the date read at UTC and formatted with profile.profileDateFormatter(). It
    // is empty when no date is set.
    val text = date?.atZone(ZoneOffset.UTC)?.toLocalDate()?.format(profile.profileDateFormatter()).orEmpty()
    // Without a date the picker opens at maxDate, and without either it opens at today, all read
    // as UTC dates.
    val shown = (date ?: maxDate ?: Instant.now()).atZone(ZoneOffset.UTC).toLocalDate()
    SelectorField(modifier, "", text) {
        // The chosen day goes back as the Instant of its UTC midnight, the same zone used to show
        // it, so a picked day shows unchanged.
        DatePickerDialog(context, { _, year, month, day ->
            onDateChange(LocalDate.of(year, month + 1, day).atStartOfDay(ZoneOffset.UTC).toInstant())
        }, shown.year, shown.monthValue - 1, shown.dayOfMonth).apply {
            // Each limit is set only when given; a null leaves the picker's own bound in place.
            minDate?.let { datePicker.minDate = it.toEpochMilli() }
            maxDate?.let { datePicker.maxDate = it.toEpochMilli() }
        }.show()
    }
}

/** A read-only field that reacts to a tap. */
@Composable
fun SelectorField(modifier: Modifier, label: String, value: String, isError: Boolean = false, onClick: () -> Unit) {
    // The label doubles as the test tag of the whole field.
    Box(modifier.testTag(label)) {
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            enabled = false,
            isError = isError,
            label = { Text(label) },
            colors = readOnlyColors(),
            modifier = Modifier.fillMaxWidth(),
        )
        // An empty box laid over the full size of the field catches the taps meant for the
        // disabled text field under it.
        Box(Modifier.matchParentSize().clickable(onClick = onClick))
    }
}

/** A field that only reacts to taps looks like one that takes text. */
@Composable
private fun readOnlyColors() = TextFieldDefaults.outlinedTextFieldColors(
    disabledTextColor = MaterialTheme.colors.onSurface,
    disabledBorderColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.disabled),
    disabledLabelColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
    disabledPlaceholderColor = MaterialTheme.colors.onSurface.copy(alpha = ContentAlpha.medium),
)

/** A title with a check box that shows [checked]. */
@Composable
fun AnnotatedCheckbox(text: AnnotatedString, checked: Boolean, textColor: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // With a null onCheckedChange, the box only shows checked and handles no taps itself, so
        // any toggling has to come from outside.
        Checkbox(checked = checked, onCheckedChange = null)
        Spacer(Modifier.width(8.dp))
        Text(text, color = textColor)
    }
}

/** The job types as chips. */
@Composable
fun JobTypeChoices(options: List<SelectableId>) = selectableIdItems(options)

/** Any time, or the chosen slots of the day. */
@Composable
fun ShiftAvailability(state: ShiftAvailabilityViewState) {
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.profile_shift_any_time), Modifier.weight(1f), style = MaterialTheme.typography.body1)
            // The switch shows flexible and reports each change through onFlexibleChange.
            Switch(checked = state.flexible, onCheckedChange = state.onFlexibleChange)
        }
        // The slot chips appear only while isExpanded, in the order of
        // ShiftAvailabilityViewState.SLOTS. Each chip is selected when its slot is in state.slots,
        // and a tap calls onSlotChange with that slot.
        if (state.isExpanded) {
            selectableIdItems(ShiftAvailabilityViewState.SLOTS.map { slot ->
                SelectableId(ShiftAvailabilityViewState.labelRes(slot), slot in state.slots) { state.onSlotChange(slot) }
            })
        }
    }
}

/** The résumé: the file attached, the upload under way, or a button to choose one. */
@Composable
fun ResumeSection(modifier: Modifier, state: ResumeViewState, onClick: () -> Unit) {
    Column(modifier.fillMaxWidth().padding(vertical = 16.dp)) {
        Text(stringResource(R.string.your_resume), style = MaterialTheme.typography.subtitle1)
        Spacer(Modifier.height(8.dp))
        // Empty shows its error, if any, above a choose button wired to the onClick parameter.
        // Uploading shows the file name with an indefinite bar and a cancel button. Attached
        // offers replace through the state's own onClick, not the parameter, and remove through
        // onRemove.
        when (state) {
            is ResumeViewState.Empty -> {
                state.errorRes?.let { Text(stringResource(it), color = MaterialTheme.colors.error) }
                OutlinedButton(onClick = onClick) { Text(stringResource(R.string.profile_resume_choose)) }
            }
            is ResumeViewState.Uploading -> {
                Text(state.fileName)
                LinearProgressIndicator(Modifier.fillMaxWidth())
                TextButton(onClick = state.onCancel) { Text(stringResource(R.string.cancel)) }
            }
            is ResumeViewState.Attached -> {
                Text(stringResource(state.labelRes), style = MaterialTheme.typography.caption)
                Text(state.fileName, style = MaterialTheme.typography.body1)
                Row {
                    TextButton(onClick = state.onClick) { Text(stringResource(R.string.profile_resume_replace)) }
                    TextButton(onClick = state.onRemove) { Text(stringResource(R.string.remove)) }
                }
            }
        }
    }
}

/** The phone number's country: its flag and calling code. */
@Composable
fun PhoneCodePrefix(countries: List<PhoneNumberCountry>, selected: PhoneNumberCountry, phone: FeedbackSection) {
    Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        // Only the selected country is drawn: its flag, described by the country name, and its
        // dial code with a plus in front, so dialCode 44 shows as +44.
        Image(painterResource(selected.flag), contentDescription = selected.name, Modifier.size(20.dp))
        Text("+${selected.dialCode}", Modifier.padding(start = 4.dp))
    }
}

/** The roles the user is interested in, as chips that remove them, and a button to add more. */
@Composable
fun RolePreferences(state: RolePreferencesSearchFieldViewState) {
    Column(Modifier.padding(top = 24.dp)) {
        Text(stringResource(R.string.role_categories_title_profile), style = MaterialTheme.typography.subtitle1)
        Spacer(Modifier.height(8.dp))
        // Each chosen role becomes a selected chip whose click calls that role's onRemove.
        selectableItems(state.selected.map { SelectableItem(it.name, true, it.onRemove) })
        // A missing-role error sits between the chips and the add button, and only when errorRes
        // is set.
        state.errorRes?.let { Text(stringResource(it), color = MaterialTheme.colors.error) }
        OutlinedButton(onClick = state.onClick, Modifier.padding(top = 8.dp)) {
            Text(stringResource(R.string.bs_select_role_category_title))
        }
    }
}

/** The jobs of the work history, each opening its form, or the switch for a first job. */
@Composable
fun WorkExperienceSection(
    state: WorkExperiencesViewState,
    onToggleLookingForFirstJob: (Boolean) -> Unit,
    onAddExperience: () -> Unit,
    onEditExperience: (Int, ProfileItem.WorkExperience) -> Unit,
) {
    Column {
        Text(stringResource(R.string.profile_form_work_experience_title), style = MaterialTheme.typography.subtitle1)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(stringResource(R.string.profile_first_job), Modifier.weight(1f))
            Switch(checked = state.hasNoExperience, onCheckedChange = onToggleLookingForFirstJob)
        }
        // While the first-job switch is on, the list and the add button are hidden, but the
        // experiences stay in the state.
        if (!state.hasNoExperience) {
            // onEditExperience gets the entry's position in state.experiences together with its
            // experience.
            state.experiences.forEachIndexed { index, entry ->
                Column(
                    Modifier
                        .fillMaxWidth()
                        .clickable { onEditExperience(index, entry.experience) }
                        .padding(vertical = 8.dp),
                ) {
                    Text(entry.experience.jobTitle, style = MaterialTheme.typography.body1)
                    // The second line joins the company and the entry's role with a middle dot,
                    // e.g. "Company · Role".
                    Text("${entry.experience.companyName} · ${entry.role}", style = MaterialTheme.typography.body2)
                    Text(entry.dates, style = MaterialTheme.typography.caption, color = MaterialTheme.colors.textSecondary)
                }
            }
            OutlinedButton(onClick = onAddExperience) { Text(stringResource(R.string.profile_add_experience)) }
        }
    }
}

/**
 * The addresses found for what was typed, a bar while the search runs, and the device's location
 * as the address (asking for the permission first).
 */
@Composable
fun AddressSuggestions(
    suggestions: List<AddressSuggestion>,
    isSearching: Boolean,
    onClick: (AddressSuggestion.Match) -> Unit,
    onCurrentLocation: (CurrentLocationResult) -> Unit,
) {
    val context = LocalContext.current
    // The launcher is registered during composition and receives the answer to the permission
    // request. If granted, it reads the last location; if refused, it reports Unavailable.
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        onCurrentLocation(if (granted) lastLocation(context) else CurrentLocationResult.Unavailable)
    }
    // A tap checks the coarse-location permission first. If it is held, the location is read at
    // once; otherwise the system is asked and the answer arrives in the launcher above.
    TextButton(onClick = {
        if (ContextCompat.checkSelfPermission(context, LOCATION) == PackageManager.PERMISSION_GRANTED) {
            onCurrentLocation(lastLocation(context))
        } else {
            permission.launch(LOCATION)
        }
    }) { Text(stringResource(R.string.profile_address_current_location)) }
    // The bar shows while a search runs, above any suggestions already at hand.
    if (isSearching) LinearProgressIndicator(Modifier.fillMaxWidth())
    // Only Match suggestions are listed, and other kinds of AddressSuggestion are dropped. Each
    // shows its address and passes itself to onClick.
    suggestions.filterIsInstance<AddressSuggestion.Match>().forEach { match ->
        Text(
            match.address,
            Modifier
                .fillMaxWidth()
                .clickable { onClick(match) }
                .padding(vertical = 12.dp),
            style = MaterialTheme.typography.body1,
        )
    }
}

/**
 * Coarse location is the one permission checked and requested here.
 */
private const val LOCATION = Manifest.permission.ACCESS_COARSE_LOCATION

/** The latest location any enabled provider knows. */
private fun lastLocation(context: Context): CurrentLocationResult {
    val manager = context.getSystemService(LocationManager::class.java)
    val location = try {
        // This gathers the last known location of every enabled provider, skips providers with
        // none, and keeps the newest by its time. For example, a fix ten minutes old beats one an
        // hour old.
        manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
    } catch (e: SecurityException) {
        null
    }
    // With no enabled provider, or none with a fix, the result is Unavailable.
    return location?.let { CurrentLocationResult.Found(it) } ?: CurrentLocationResult.Unavailable
}
