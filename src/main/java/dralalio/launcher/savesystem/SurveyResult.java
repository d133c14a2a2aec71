package dralalio.launcher.savesystem;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/**
 * One answer to a survey: which survey and question, the answer, when it was given and how long
 * the survey was open.
 */
@Entity
public class SurveyResult {
    @PrimaryKey(autoGenerate = true)
    public long id;

    public String surveyId;

    public String question;

    public int answer;

    public long timestamp;

    public long duration;

    public SurveyResult() {
    }

    @Ignore
    public SurveyResult(String surveyId, String question, int answer, long timestamp, long duration) {
        this.surveyId = surveyId;
        this.question = question;
        this.answer = answer;
        this.timestamp = timestamp;
        this.duration = duration;
    }
}
