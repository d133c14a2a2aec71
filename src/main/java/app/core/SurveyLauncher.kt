package app.core

import dralalio.launcher.R
import dralalio.launcher.savesystem.SurveyResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The phone overuse survey: asks whether the phone takes up too much of the day and stores the
 * answer (1 yes, 0 no). An answered survey is hidden; one closed without an answer stays.
 */
class SurveyLauncher(private val host: ScrollbarHost) {
    suspend fun show() {
        val shownAt = System.currentTimeMillis()
        val result = host.dialogManager.showSuspending {
            title = R.string.phone_overuse_survey_title
            message(R.string.phone_overuse_survey_message)
            positive(R.string.phone_overuse_survey_yes)
            negative(R.string.phone_overuse_survey_no)
        }
        val answer = when (result) {
            DialogResult.POSITIVE -> 1
            DialogResult.NEGATIVE -> 0
            else -> return
        }
        val now = System.currentTimeMillis()
        withContext(Dispatchers.IO) {
            try {
                host.database.surveys().insert(
                    SurveyResult("phone_overuse", "too_much_phone_use", answer, now, now - shownAt)
                )
            } catch (e: Exception) {
                ErrorLogger.report(e)
            }
        }
        host.usageSurveyManager.setPhoneOveruseSurveyVisible(false)
    }
}
