/*
 * Hosts the profile screen in Compose, bound to MyProfileViewModel, and turns each effect the view
 * model emits into an action. These actions are: starting the authentication activity, launching
 * the country selector, opening a share chooser, opening a URL through the injected
 * BrowserLauncher, or delegating to the parent fragment. The parent must implement
 * MyProfileFragmentContainer. On every resume the fragment pushes the repository's current country
 * into the view model.
 */
package com.dorvodex.android.features.myprofile.presentation

import theme.PdpaSurface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.ViewCompositionStrategy
import androidx.fragment.app.viewModels
import app.browser.BrowserLauncher
import app.jobs.UserRepository
import myprofile.MyProfileScreen
import auth.RequestAuthInterimEvent
import com.dorvodex.android.features.auth.presentation.AuthenticationActivityCompose
import com.dorvodex.android.features.countryselector.presentation.CountrySelectorActivity
import com.dorvodex.android.ng.domain.Screen
import com.dorvodex.android.ng.domain.SourcePage
import com.dorvodex.android.presentation.myprofile.MyProfileFragmentContainer
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class MyProfileFragment : Hilt_MyProfileFragment() {
	companion object {
		/**
		 * Stores both values in the arguments bundle under the keys "from_deep_link" and
		 * "source_page", so anything that reads them must use these exact strings.
		 */
		fun newInstance(
			fromDeepLink: Boolean,
			sourcePage: SourcePage,
		): MyProfileFragment {
			return MyProfileFragment().apply {
				arguments = Bundle().apply {
					putBoolean("from_deep_link", fromDeepLink)
					putParcelable("source_page", sourcePage)
				}
			}
		}
	}

	@Inject
	lateinit var userRepository: UserRepository

	@Inject
	lateinit var chromeTabManager: BrowserLauncher

	private val viewModel: MyProfileViewModel by viewModels()

	override val screen: Screen = Screen.Profile

	/**
	 * Registered as a property initializer so the launcher exists before the fragment starts, as
	 * the Activity Result API requires. Its result is routed to onCountrySelected.
	 */
	private val countrySelectorLauncher = registerForActivityResult(
		CountrySelectorActivity.CountrySelectorContract(),
		this::onCountrySelected
	)

	/**
	 * Cast again on every access. If the fragment has no parent, or the parent is not a container,
	 * this throws when the first effect needs it.
	 */
	private val container: MyProfileFragmentContainer
		get() = parentFragment as MyProfileFragmentContainer

	override fun onCreateView(
		inflater: LayoutInflater,
		container: ViewGroup?,
		savedInstanceState: Bundle?,
	): View {
		// Builds the UI entirely in a ComposeView rather than from an inflated layout.
		return ComposeView(requireContext()).apply {
			// Dispose the Composition when the view's LifecycleOwner is destroyed
			setViewCompositionStrategy(ViewCompositionStrategy.DisposeOnLifecycleDestroyed(viewLifecycleOwner))
			setContent {
				PdpaSurface(isDashboardPage = false) {
					MyProfileScreen(myProfileViewModel = viewModel)
				}
			}
		}
	}

	override fun onResume() {
		super.onResume()
		// Runs on every resume, including after returning from another activity. The view model
		// therefore gets whatever country the repository holds at that moment, independent of the
		// selector callback.
		viewModel.onCountrySelected(userRepository.getCountry())
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Bound to viewLifecycleOwner, so the observer is removed when the view is destroyed and
		// is not duplicated when the view is recreated.
		viewModel.effectsLiveData.observe(viewLifecycleOwner, this::handleEffect)
	}

	private fun onCountrySelected(selectedCountry: String?) {
		// The selection result is not handled here
	}

	private fun handleEffect(effect: MyProfileViewModel.Effect) {
		// ShowLogin and ShowSignUp build the same intent and differ only in authReason.
		when (effect) {
			is MyProfileViewModel.Effect.ShowLogin -> {
				startActivity(
					AuthenticationActivityCompose.createIntent(
						context = requireContext(),
						screen = Screen.Profile,
						authReason = RequestAuthInterimEvent.AuthReason.SignIn,
					)
				)
			}

			MyProfileViewModel.Effect.ShowCountrySelector -> {
				countrySelectorLauncher.launch(CountrySelectorActivity.CountrySelectorContract.FilterBy.ALL)
			}

			MyProfileViewModel.Effect.ShowDeleteAccount -> {
				container.showDeleteAccount()
			}

			MyProfileViewModel.Effect.ShowNotificationSettings -> {
				container.showNotificationSettings()
			}

			is MyProfileViewModel.Effect.ShowProfile -> {
				// A native profile receives the effect's source page; the web profile gets no
				// arguments.
				if (effect.isNative) {
					container.showNativeProfile(effect.sourcePage)
				} else {
					container.showWebProfile()
				}
			}

			MyProfileViewModel.Effect.ShowCreateProfile -> container.showCreateProfile()

			is MyProfileViewModel.Effect.ShowSignUp -> {
				startActivity(
					AuthenticationActivityCompose.createIntent(
						context = requireContext(),
						screen = Screen.Profile,
						authReason = RequestAuthInterimEvent.AuthReason.SignUp,
					)
				)
			}

			is MyProfileViewModel.Effect.ShareTextData -> {
				// A text/plain ACTION_SEND carrying the subject and text as extras.
				val sendIntent: Intent = Intent().apply {
					action = Intent.ACTION_SEND
					type = "text/plain"
					putExtra(Intent.EXTRA_SUBJECT, effect.subject)
					putExtra(Intent.EXTRA_TEXT, effect.text)
				}

				// Wrapping the intent in a chooser shows the app picker, titled "Share using",
				// every time.
				val shareIntent = Intent.createChooser(sendIntent, "Share using")
				startActivity(shareIntent)
			}

			is MyProfileViewModel.Effect.ShowUrlInCustomTab -> {
				chromeTabManager.openUrlString(effect.url)
			}
		}
	}
}
