package app.core

import dralalio.launcher.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.Calendar

/** The surveys: the phone overuse one and the yearly count of launches. */
class SurveyManager(val services: ScrollbarHost) {
    suspend fun show() = SurveyLauncher(services).show()

    /** How many times apps were opened from the launcher in 2020, as the launch records tell. */
    suspend fun showAnnualSurvey() {
        val start = Calendar.getInstance().apply { clear(); set(2020, Calendar.JANUARY, 1) }.timeInMillis
        val end = Calendar.getInstance().apply { clear(); set(2021, Calendar.JANUARY, 1) }.timeInMillis - 1
        val count = withContext(Dispatchers.IO) { services.database.launchDao().query(start, end).size }
        val context = services.context
        withContext(Dispatchers.Main) {
            services.dialogManager.show {
                titleText = context.getString(R.string.dialog_yearly_usage_title, 2020)
                messageText = context.getString(R.string.dialog_yearly_usage_message, count)
                setButtonAction(R.string.button_cancel, null)
            }
        }
    }
}
