// Stand-in for androidx.compose.material:material-navigation, which no registry here serves: a
// navigator whose destinations show in a modal bottom sheet over the NavHost, the layout that
// shows them and the graph builder that adds them. The top sheet entry opens the sheet; closing
// the sheet by hand pops that entry, and popping it closes the sheet.
package androidx.compose.material.navigation

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetState
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import androidx.navigation.FloatingWindow
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavDestination
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.get
import androidx.navigation.compose.LocalOwnersProvider
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first

@Navigator.Name("bottomSheet")
class BottomSheetNavigator(val sheetState: ModalBottomSheetState) : Navigator<BottomSheetNavigator.Destination>() {

    class Destination(
        navigator: BottomSheetNavigator,
        internal val content: @Composable ColumnScope.(NavBackStackEntry) -> Unit,
    ) : NavDestination(navigator), FloatingWindow

    internal val backStack: StateFlow<List<NavBackStackEntry>>
        get() = state.backStack

    override fun createDestination() = Destination(this) {}

    override fun navigate(entries: List<NavBackStackEntry>, navOptions: NavOptions?, navigatorExtras: Extras?) {
        entries.forEach { state.push(it) }
    }

    override fun popBackStack(popUpTo: NavBackStackEntry, savedState: Boolean) {
        state.pop(popUpTo, savedState)
    }

    internal fun dismiss(entry: NavBackStackEntry) {
        if (entry in state.backStack.value) state.pop(entry, false)
    }
}

@Composable
fun ModalBottomSheetLayout(
    bottomSheetNavigator: BottomSheetNavigator,
    modifier: Modifier = Modifier,
    sheetShape: Shape,
    content: @Composable () -> Unit,
) {
    val backStack by bottomSheetNavigator.backStack.collectAsState()
    val entry = backStack.lastOrNull()
    val stateHolder = rememberSaveableStateHolder()
    val sheetState = bottomSheetNavigator.sheetState
    ModalBottomSheetLayout(
        sheetContent = {
            if (entry == null) {
                Spacer(Modifier.height(1.dp))
            } else {
                entry.LocalOwnersProvider(stateHolder) {
                    (entry.destination as BottomSheetNavigator.Destination).content(this, entry)
                }
            }
        },
        modifier = modifier,
        sheetState = sheetState,
        sheetShape = sheetShape,
        content = content,
    )
    LaunchedEffect(entry) {
        if (entry == null) {
            sheetState.hide()
        } else {
            sheetState.show()
            snapshotFlow { sheetState.currentValue }.first { it == ModalBottomSheetValue.Hidden }
            bottomSheetNavigator.dismiss(entry)
        }
    }
}

fun NavGraphBuilder.bottomSheet(route: String, content: @Composable ColumnScope.(NavBackStackEntry) -> Unit) {
    addDestination(
        BottomSheetNavigator.Destination(provider[BottomSheetNavigator::class], content).apply { this.route = route },
    )
}
