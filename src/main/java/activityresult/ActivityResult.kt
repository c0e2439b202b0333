package activityresult

import android.content.Intent

/** A result an activity got back: the code it asked with, the answer's code and its data. */
data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?)
