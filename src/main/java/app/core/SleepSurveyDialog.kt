/*
 * Builds the sleep survey sheet through ConfirmableAction's builder. Its content factory tints one
 * face image per choice, pairing choices and colors by index, and gives each face a tap handler. A
 * tap launches the database insert on the tracker's dependencies scope. It then removes the stored
 * sleep time and dismisses the sheet without waiting for the insert to finish.
 */
package app.core

import android.widget.ImageView
import androidx.core.content.edit
import dralalio.launcher.R
import dralalio.launcher.savesystem.SurveyResult
import kotlinx.coroutines.launch

/**
 * Asks how the last night's sleep felt. Tapping a face stores its response type as the answer,
 * clears the stored sleep time (which hides the survey card) and closes the sheet.
 */
class SleepSurveyDialog(
    val choices: List<ActivityTracker.SleepSurveyChoice>,
    val colors: List<Int>,
    val tracker: ActivityTracker
) : ConfirmableAction(tracker.context, true, { builder ->
    builder.setTitle(R.string.sleep_survey_title)
    ConfirmableAction.Builder.setMessage(builder, R.string.sleep_survey_message, false, 2)
    builder.layoutRes = R.layout.dialog_content_sleep_survey
    builder.contentFactory = { sheet, view ->
        val shownAt = System.currentTimeMillis()
        choices.forEachIndexed { index, choice ->
            val image = view!!.findViewById<ImageView>(choice.idRes)!!
            image.setImageResource(choice.drawableRes)
            image.setColorFilter(colors[index])
            image.setOnClickListener {
                val now = System.currentTimeMillis()
                val result = SurveyResult(
                    "sleep", "sleep_quality", choice.responseType, now, now - shownAt
                )
                tracker.dependencies.launch {
                    try {
                        tracker.dependencies.database.surveys().insert(result)
                    } catch (e: Exception) {
                        ErrorLogger.report(e)
                    }
                }
                tracker.preferences.edit { remove("dralalio.launcher.key.SURVEY_SLEEP_TIME") }
                sheet.dismissDialog()
            }
        }
        Unit
    }
    Unit
})
