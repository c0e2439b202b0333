package app.myprofile.roles

import androidx.annotation.StringRes

/** The rows of the create/edit profile form, in the order [CreateEditProfileState.Content.fieldsOrder] gives. */
enum class FieldType {
    /**
     * The position of a row in the form comes from fieldsOrder, not from the order here.
     */
    CallOut, FirstName, LastName, Phone, Address, RolePreferences, AboutMe, Citizenship, WorkRights,
    HighestEducation, DateOfBirth, Gender, WorkExperience, JobType, ShiftAvailability, Privacy, Resume,
    FormControl, FormError,
}

/** The form row a refused save scrolls to. */
typealias ErrorAtFieldType = FieldType

/** Radio choices under [titleRes]; [id] of each option tells which one [onSelected] got. */
data class ChoiceViewState(
    @StringRes val titleRes: Int,
    val options: List<ChoiceOption>,
    val onSelected: (Int) -> Unit,
    val selectedId: Int? = null,
)

/** [labelArgs] are string resources put into the label. */
data class ChoiceOption(
    @StringRes val labelRes: Int,
    val labelArgs: List<Int> = emptyList(),
    @StringRes val subtitleRes: Int? = null,
    @StringRes val descriptionRes: Int? = null,
    val id: Int,
)

/**
 * The label resource also identifies the option when a selection is matched.
 */
data class SelectOption(@StringRes val label: Int, val onSelected: () -> Unit)

/** [selectedLabel] is null while nothing is chosen. */
data class HighestEducationViewState(
    val isVisible: Boolean,
    val showError: Boolean,
    val options: List<SelectOption>,
    @StringRes val selectedLabel: Int?,
) {
    /**
     * Null when no option has selectedLabel, including when it is null. With repeated labels, the
     * first one wins.
     */
    val selectedIndex: Int? get() = options.indexOfFirst { it.label == selectedLabel }.takeIf { it >= 0 }
}

/** [selectedLabel] is negative while nothing is chosen. */
data class GenderViewState(
    val isVisible: Boolean,
    val showError: Boolean,
    val options: List<SelectOption>,
    @StringRes val selectedLabel: Int,
)

/** An entry of a dropdown: the value it stands for and the text shown. */
data class DropdownOption(val key: String, val text: String)

data class CitizenshipViewState(
    val isVisible: Boolean,
    val showError: Boolean,
    val options: List<DropdownOption>,
    val selectedValue: String,
    val onSelected: (String) -> Unit,
    val hint: String? = null,
) {
    /**
     * Matching is by shown text, not by key, so selectedValue must hold the text.
     */
    val selectedIndex: Int? get() = options.indexOfFirst { it.text == selectedValue }.takeIf { it >= 0 }
}

/** [minDate] and [maxDate] are in epoch milliseconds. */
data class DobViewState(
    val showError: Boolean,
    val isVisible: Boolean,
    val value: String,
    val minDate: Long,
    val maxDate: Long,
    val onDateSelected: (java.time.LocalDate) -> Unit,
)

/** Chips of which several may be chosen; [isChecked] when all are. */
data class CheckboxSection(val isVisible: Boolean, val isChecked: Boolean, val options: List<SelectableId>)

/** A chip whose label is a string resource. */
data class SelectableId(@StringRes val labelRes: Int, val selected: Boolean, val onClick: () -> Unit)

/**
 * Like SelectableId, but the label is ready-made text rather than a resource.
 */
data class SelectableItem(val label: String, val selected: Boolean, val onClick: () -> Unit)

/** The résumé row: none yet (with the last refusal, if any), on its way up, or attached. */
sealed class ResumeViewState {
    /**
     * errorRes holds the last refusal. Null shows no message.
     */
    data class Empty(@StringRes val errorRes: Int? = null) : ResumeViewState()

    data class Uploading(val fileName: String, val onCancel: () -> Unit) : ResumeViewState()

    data class Attached(
        val fileName: String,
        val onClick: () -> Unit,
        val onRemove: () -> Unit,
        @StringRes val labelRes: Int,
    ) : ResumeViewState()
}

/** The roles the user is interested in, each removable, and the action that adds more. */
data class RolePreferencesSearchFieldViewState(
    @StringRes val errorRes: Int?,
    val selected: List<RolePreference>,
    val onClick: () -> Unit,
) {
    data class RolePreference(val name: String, val onRemove: () -> Unit)
}

/** The industry or role picked in the work experience form; empty while none is. */
data class SelectedOption(val id: String = "", val text: String = "")
