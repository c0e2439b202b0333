package com.dorvodex.android.features.countryselector.presentation;

import com.dorvodex.android.presentation.activities.BaseActivity;

/**
 * A generated base class to be extended by the activity using dagger.hilt. The activity injects
 * no fields, so it only takes the base that holds its component and serves its view models.
 */
public abstract class Hilt_CountrySelectorActivity extends BaseActivity {
}
