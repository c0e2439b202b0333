/*
 * Holds reusable composable lambdas: six button labels that each render one string resource as
 * Text, and four previews that place a VideoFooter at the bottom of a Column built from a fixed
 * sample VideoFooterState. Each lambda is created once by composableLambdaInstance and stored in a
 * JVM field, so every caller shares the same instance instead of building a new lambda. The labels
 * take a RowScope argument so they fit a content slot with a RowScope receiver, while the previews
 * take only the Composer and the Int change flags. None of these lambdas keeps state between
 * calls.
 */
package app.video.footer

import com.dorvodex.android.R

import android.net.Uri
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import java.io.File

// Shared composable lambdas for the footer buttons and the footer previews.
object VideoFooterComposables {
    /**
     * The Int key and the false tracked flag go unchanged to composableLambdaInstance, and each of
     * the ten lambdas in this object has a different key. The cast gives the lambda its plain
     * function type, in which the Composer and the Int change flags follow the RowScope argument.
     */
    @JvmField
    var addJobDetailsLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(475924178, false) @Composable { button: RowScope ->
        Text(stringResource(R.string.add_job_details))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The button parameter is the RowScope slot argument and is never read; the label text comes
     * only from the continue1 resource.
     */
    @JvmField
    var continueLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1809344416, false) @Composable { button: RowScope ->
        Text(stringResource(R.string.continue1))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * stringResource resolves the text when this lambda is composed rather than when the field is
     * created, so the field itself holds no text.
     */
    @JvmField
    var editJobDetailsLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1617064068, false) @Composable { button: RowScope ->
        Text(stringResource(R.string.edit_job_details))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * Same shape as the other labels, differing only in the resource it reads.
     */
    @JvmField
    var retryUploadLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-1545999739, false) @Composable { button: RowScope ->
        Text(stringResource(R.string.retry_upload))
    } as Function3<RowScope, Composer, Int, Unit>

    @JvmField
    var cancelLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(1870426439, false) @Composable { button: RowScope ->
        Text(stringResource(R.string.cancel))
    } as Function3<RowScope, Composer, Int, Unit>

    @JvmField
    var editLinkLabel: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(-537114552, false) @Composable { button: RowScope ->
        Text(stringResource(R.string.edit_link))
    } as Function3<RowScope, Composer, Int, Unit>

    /**
     * The four preview states are identical apart from activeScreen and fileUri. When
     * VideoFooterState or CameraView gains a required field, all four must be updated together.
     */
    @JvmField
    var recordingPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-565170396, false) @Composable {
        // The Column stacks the weighted spacer above the footer so the preview shows the footer
        // against the bottom edge.
        Column {
            // As the only weighted child, the spacer receives all height left after the footer is
            // measured, whatever the weight value; 0.5825f would only matter if another weighted
            // child were added.
            Spacer(modifier = Modifier.weight(0.5825f))
            // Every callback is an empty lambda, so taps in the preview do nothing, and
            // isRecording and isBackFacing are false here as in all four previews.
            VideoFooter(
                VideoFooterState(
                    activeScreen = RecordingPhase.RECORDING,
                    cameraView = CameraView(
                        isRecording = false,
                        onCancelClick = {},
                        onEditTitleClick = { },
                        onEditCompanyClick = {},
                        isBackFacing = false,
                        onBackClick = {},
                    ),
                    preview = Preview(
                        fileUri = null,
                        onRetryClick = { },
                        onContinueClick = { },
                    ),
                    jobTitle = "Job Title",
                    companyName = "Company Name",
                    onClickBetaFeatureInfo = { },
                )
            )
        }
    } as Function2<Composer, Int, Unit>

    @JvmField
    var previewingPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(1414103801, false) @Composable {
        Column {
            Spacer(modifier = Modifier.weight(0.5825f))
            // PREVIEWING is the only preview given a non-null fileUri; the other three pass null.
            VideoFooter(
                VideoFooterState(
                    activeScreen = RecordingPhase.PREVIEWING,
                    cameraView = CameraView(
                        isRecording = false,
                        onCancelClick = {},
                        onEditTitleClick = { },
                        onEditCompanyClick = {},
                        isBackFacing = false,
                        onBackClick = {},
                    ),
                    preview = Preview(
                        fileUri = Uri.fromFile(File("")),
                        onRetryClick = {},
                        onContinueClick = {},
                    ),
                    jobTitle = "Job Title",
                    companyName = "Company Name",
                    onClickBetaFeatureInfo = {},
                )
            )
        }
    } as Function2<Composer, Int, Unit>

    @JvmField
    var uploadingPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(-706708320, false) @Composable {
        Column {
            // Same spacer as the other previews, keeping the footer at the bottom.
            Spacer(modifier = Modifier.weight(0.5825f))
            // Differs from the recording preview only in passing RecordingPhase.UPLOADING as
            // activeScreen.
            VideoFooter(
                VideoFooterState(
                    activeScreen = RecordingPhase.UPLOADING,
                    cameraView = CameraView(
                        isRecording = false,
                        onCancelClick = {},
                        onEditTitleClick = { },
                        onEditCompanyClick = {},
                        isBackFacing = false,
                        onBackClick = {},
                    ),
                    preview = Preview(
                        fileUri = null,
                        onRetryClick = {},
                        onContinueClick = {},
                    ),
                    jobTitle = "Job Title",
                    companyName = "Company Name",
                    onClickBetaFeatureInfo = {},
                )
            )
        }
    } as Function2<Composer, Int, Unit>

    /**
     * Shows the UPLOADING_ERROR phase, which is likely where the retryUploadLabel text
     * appears; fileUri is null as in the other non-previewing states.
     */
    @JvmField
    var uploadErrorPreview: Function2<Composer, Int, Unit> = composableLambdaInstance(1233931443, false) @Composable {
        Column {
            // Same spacer and weight as the other three previews.
            Spacer(modifier = Modifier.weight(0.5825f))
            // The sample job title and company name are the same fixed strings used in every
            // preview, so only the phase changes what this footer shows.
            VideoFooter(
                VideoFooterState(
                    activeScreen = RecordingPhase.UPLOADING_ERROR,
                    cameraView = CameraView(
                        isRecording = false,
                        onCancelClick = {},
                        onEditTitleClick = { },
                        onEditCompanyClick = {},
                        isBackFacing = false,
                        onBackClick = {},
                    ),
                    preview = Preview(
                        fileUri = null,
                        onRetryClick = {},
                        onContinueClick = {},
                    ),
                    jobTitle = "Job Title",
                    companyName = "Company Name",
                    onClickBetaFeatureInfo = {},
                )
            )
        }
    } as Function2<Composer, Int, Unit>
}
