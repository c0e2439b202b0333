/*
 * Turns a current-location request on the event bus into a location suggestion for a text field.
 * fetchCurrentLocation runs a chain: Play Services check, permission check, a cached or fresh
 * fused location, then a reverse geocode on an IO thread, and publishes the suburb string back on
 * the bus. When the permission is denied, it asks for it and ends that run with an error. The
 * matching permission-result event then either restarts the fetch or shows a rationale or settings
 * dialog. A shared placeholder Location stands for "no fix" as it moves down the chain, and
 * reverse geocoding rejects it.
 */
package com.dorvodex.android.features.search.interactors

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.net.Uri
import android.os.SystemClock
import android.provider.Settings
import autocomplete.CurrentLocationEvent
import app.events.FillTextFieldEvent
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.dorvodex.android.R
import com.dorvodex.android.ng.domain.AutocompleteSuggestion
import app.screen.PermissionResultEvent
import app.screen.PermissionStatus
import events.EventBus
import events.EventSubscriber
import interactor.Interactor
import interactor.Interactors
import interactor.SubscriptionList
import io.reactivex.Maybe
import io.reactivex.Single
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import app.screen.ScreenContext
import search.TaskEmitterSource
import tasks.TaskResultCallable
import javax.inject.Inject

/**
 * Reacts only to bus events and permission results, so it keeps no location state between fetches
 * beyond the callback at the bottom.
 */
class GeoLocationInteractor @Inject constructor(
    private val uiContext: ScreenContext,
    private val eventBus: EventBus
) : Interactor() {

    override fun getSubscriptions(): Iterable<Disposable> = Interactors.create(this::subscribeToEvents)

    private val context: Context get() = uiContext.appContext

    /**
     * Both subscriptions go into subscriptionAs; the second list is left untouched.
     */
    private fun subscribeToEvents(
        subscriptionAs: SubscriptionList,
        @Suppress("UNUSED_PARAMETER") secondary: SubscriptionList
    ) {
        EventSubscriber(eventBus).apply {
            val fetchLocation: () -> Unit = this@GeoLocationInteractor::fetchCurrentLocation
            // Each CurrentLocationEvent starts an independent fetch. Fetch failures are swallowed
            // inside fetchCurrentLocation, so this stream is not terminated by them.
            eventBus.allEvents.ofType(CurrentLocationEvent::class.java)
                .doOnNext { fetchLocation() }
                .subscribe()
                .let(subscriptions::add)
            // Receives results for every permission request; onPermissionResult ignores those
            // whose request code differs from REQUEST_CODE.
            eventBus.allEvents.ofType(PermissionResultEvent::class.java)
                .doOnNext(this@GeoLocationInteractor::onPermissionResult)
                .subscribe()
                .let(subscriptions::add)
        }.let(subscriptionAs::addAll)
    }

    /**
     * Both subscribe consumers are empty. Missing permission, a placeholder location, an empty
     * geocoder result or an unparsable address therefore end the run silently, with no event
     * published.
     */
    fun fetchCurrentLocation() {
        addDisposable {
            checkPlayServices()
                .flatMap {
                    when (uiContext.checkPermission(ACCESS_FINE_LOCATION)) {
                        PermissionStatus.Granted -> getLastKnownLocation()
                        PermissionStatus.Denied -> {
                            // The run fails here on purpose; if the user grants the permission,
                            // onPermissionResult calls fetchCurrentLocation again to resume.
                            uiContext.requestPermissions(REQUEST_CODE, ACCESS_FINE_LOCATION)
                            Single.error<Location>(PermissionNotGrantedException("Request Permission"))
                        }
                        // Unknown means there is no UI to ask through, so the run simply fails.
                        PermissionStatus.Unknown -> Single.error<Location>(PermissionNotGrantedException("UI disposed"))
                    }
                }
                .flatMap(::reverseGeocode)
                .doOnSuccess(::onGeocodingResult)
                .subscribe(Functions.emptyConsumer(), Functions.emptyConsumer())
        }
    }

    /**
     * When services are not ready, this asks the activity to make them available and waits on that
     * task. toSingle(Unit) turns an empty completion into Unit as well, so only an error from the
     * task stops the chain.
     */
    private fun checkPlayServices(): Single<Unit> {
        val availability = GoogleApiAvailability.getInstance()
        val playServicesAvailable = availability.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS
        return if (playServicesAvailable) {
            Single.just(Unit)
        } else {
            Maybe.create(TaskEmitterSource(availability.makeGooglePlayServicesAvailable(uiContext.activity))).map { Unit }.toSingle(Unit)
        }
    }

    @Suppress("DEPRECATION")
    private fun reverseGeocode(location: Location): Single<String> =
        Single.fromCallable {
            // The provider-name test also catches a Location that is not the shared placeholder
            // instance but carries its provider name.
            if (location == emptyLocation || location.provider == "EMPTY_LOCATION_PROVIDER") {
                throw EmptyLocationException()
            }
            // Asks for at most one address. This blocking geocoder call is why the work is moved
            // to Schedulers.io(), while the result returns to the main thread.
            Geocoder(context).getFromLocation(location.latitude, location.longitude, 1)
        }
            .map {
                if (it.isEmpty()) {
                    throw ReverseGeocodingException(location)
                }
                // Only the first address is used; formatSuburb may still throw if it lacks both
                // locality and admin area.
                it.first().formatSuburb()
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * suggestionCallback is a no-op unless it is reassigned, so the bus event is the visible
     * outcome.
     */
    private fun onGeocodingResult(suggestion: String) {
        this.eventBus.publish(FillTextFieldEvent(AutocompleteSuggestion.Type.Location, suggestion))
        this.suggestionCallback(suggestion)
    }

    private fun onPermissionResult(event: PermissionResultEvent) {
        if (event.requestCode == REQUEST_CODE) {
            // Example: permissions [ACCESS_FINE_LOCATION] with grantResults [PERMISSION_GRANTED]
            // gives index 0 and Granted, so the fetch is retried. If the permission is absent from
            // the list, indexOf gives -1, the state is Unknown and nothing happens.
            val state = event.permissions.indexOf(ACCESS_FINE_LOCATION).let {
                when {
                    it == -1 -> PermissionStatus.Unknown
                    event.grantResults[it] == PackageManager.PERMISSION_GRANTED -> PermissionStatus.Granted
                    else -> PermissionStatus.Denied
                }
            }

            if (state == PermissionStatus.Granted) {
                startAndRun { fetchCurrentLocation() }
            }

            if (state == PermissionStatus.Denied) {
                startAndRun { askForLocationPermission() }
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation(): Single<Location> {
        val locationClient = LocationServices.getFusedLocationProviderClient(context)
        val lastLocation = locationClient.lastLocation
        // An already finished task is read directly; otherwise the Maybe waits for the task to
        // complete.
        val cachedLocation = if (lastLocation.isComplete) {
            Maybe.fromCallable(TaskResultCallable(lastLocation))
        } else {
            Maybe.create(TaskEmitterSource(lastLocation))
        }
        // A missing cached fix becomes the placeholder, which is then aged like a real fix. A new
        // Location has elapsedRealtimeNanos 0, so after 700 seconds of uptime, 700e9 − 0 > 600e9
        // and fresh updates are requested. Within ten minutes of boot, the placeholder passes as
        // recent and reverseGeocode rejects it.
        return cachedLocation
            .switchIfEmpty(Single.just(emptyLocation))
            .flatMap { location ->
                if (this.isLocationRecent(location)) {
                    Single.just(location)
                } else {
                    locationClient.fallbackToLocationUpdates()
                }
            }
    }

    // A location counts as recent when it was taken within the last ten minutes
    private fun isLocationRecent(location: Location) =
        SystemClock.elapsedRealtimeNanos() - location.elapsedRealtimeNanos <= 600_000_000_000L

    /**
     * Asks for a single balanced-power update. If the result carries no location, the placeholder
     * is emitted, so this Single succeeds even when no fix is available.
     */
    @SuppressLint("MissingPermission")
    private fun FusedLocationProviderClient.fallbackToLocationUpdates(): Single<Location> =
        Single.create { emitter ->
            val request = LocationRequest.create().apply {
                setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                setInterval(3000L)
                setNumUpdates(1)
                setFastestInterval(3100L)
            }
            val callback = object : LocationCallback() {
                override fun onLocationResult(result: LocationResult) {
                    result.lastLocation?.run { emitter.onSuccess(this) }
                        ?: run { emitter.onSuccess(emptyLocation) }
                }
            }
            requestLocationUpdates(request, callback, null)
            // Disposing the fetch, or its completion, stops the updates and lets go of the callback.
            emitter.setCancellable { removeLocationUpdates(callback) }
        }

    /**
     * Null parts are dropped: locality "A" and admin area "B" give "A B", and only "B" gives "B".
     * If both are null, SuburbParsingException is thrown, which ends the fetch silently.
     */
    private fun Address.formatSuburb(): String =
        listOfNotNull(locality, adminArea)
            .ifEmpty { throw SuburbParsingException(this) }
            .joinToString(" ")

    /**
     * The message carries the address coordinates so that the failing point can be identified.
     */
    @Suppress("unused")
    class SuburbParsingException(address: Address) : RuntimeException(
        "Unable to parse suburb: " +
            "${address.latitude}, " +
            address.longitude
    )

    @Suppress("unused")
    class ReverseGeocodingException(location: Location) : RuntimeException(
        "Unable to reverse-geocoding: " +
            "${location.latitude}, " +
            location.longitude
    )

    @Suppress("MemberVisibilityCanBePrivate")
    class PermissionNotGrantedException(message: String) : RuntimeException(message)

    companion object {

        // Links the requestPermissions calls to the result filter in onPermissionResult; a result
        // with any other code is ignored.
        private const val REQUEST_CODE = 3

        // Stands for "no location available" until reverse geocoding rejects it
        private val emptyLocation: Location = Location("EMPTY_LOCATION_PROVIDER")
    }

    /**
     * If a denial comes with no rationale to show, the system will not prompt again. The user is
     * then sent to app settings instead.
     */
    private fun askForLocationPermission() {
        if (uiContext.activity.shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
            showPermissionRationale()
        } else {
            showPermissionSettingsDialog()
        }
    }

    /**
     * Accepting asks for the permission again, which loops back through onPermissionResult with
     * REQUEST_CODE.
     */
    private fun showPermissionRationale() {
        MaterialAlertDialogBuilder(uiContext.activity)
            .setTitle(R.string.permissions_request_rationale_title)
            .setMessage(R.string.permissions_request_rationale_message)
            .setPositiveButton(R.string.permissions_request_rationale_positive) { _: DialogInterface, _: Int ->
                uiContext.requestPermissions(REQUEST_CODE, ACCESS_FINE_LOCATION)
            }
            .setNegativeButton(R.string.permissions_request_rationale_negative) { _: DialogInterface, _: Int -> }
            .setCancelable(true)
            .show()
    }

    /**
     * Opens this app's details screen in system settings. A grant made there produces no result
     * here, so a new CurrentLocationEvent is needed to fetch again.
     */
    private fun showPermissionSettingsDialog() {
        MaterialAlertDialogBuilder(uiContext.activity)
            .setTitle(R.string.permissions_request_change_location_title)
            .setMessage(R.string.permissions_request_rationale_message)
            .setPositiveButton(R.string.permissions_request_change_location_positive) { _: DialogInterface, _: Int ->
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                val uri = Uri.fromParts("package", uiContext.appContext.packageName, null)
                intent.data = uri
                this.uiContext.activity.startActivity(intent)
            }
            .setNegativeButton(R.string.permissions_request_rationale_negative) { _: DialogInterface, _: Int -> }
            .setCancelable(true)
            .show()
    }

    /**
     * Starts as a no-op and is invoked after each successful geocode, once the bus event has been
     * published.
     */
    private var suggestionCallback: (String) -> Unit = { }

    /**
     * Thrown by reverseGeocode for the placeholder, so a missing fix ends the run without a
     * geocoder call.
     */
    class EmptyLocationException : RuntimeException("No parsable location retrieved")
}
