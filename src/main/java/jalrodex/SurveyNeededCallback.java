/*
 * Handles the reply to ans/check. It stores the parsed reply on the manager and, when the server
 * reports success with enabled set, caches the raw reply to response.json and looks for the
 * returned cid among surveyModel's contents. A match marks the survey startable, saves the cid and
 * tells the manager's listener. A network failure is only logged, and a reply whose cid matches no
 * content leaves ableToStart unchanged.
 */
package jalrodex;

import com.prilaren.jalrodex.data.model.CheckSurveyNeededResponse;
import com.prilaren.jalrodex.data.model.SurveyContent;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import utils.FileUtils;
import app.util6.Logger;
import app.util7.JsonUtils;

class SurveyNeededCallback implements Callback {

    final JalroDexManager manager;

    SurveyNeededCallback(JalroDexManager manager) {
        this.manager = manager;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.logInfo("JalroDexData", "check is survey needed failed");

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.body() != null) {
            Logger.logInfo("JalroDexData", " getSurveyJson response 222---curTime:" + System.currentTimeMillis());
            String json = response.body().string();
            // The field is assigned even when the reply is not a success, so getSid and getCid
            // always reflect the latest parsed reply.
            manager.surveyNeededResponse = JsonUtils.fromJson(json, CheckSurveyNeededResponse.class);
            if (manager.surveyNeededResponse != null && manager.surveyModel != null) {
                Logger.logInfo("JalroDexData", " checkSurveyNeededResponse.data.enabled:" + manager.surveyNeededResponse.data.enabled);
                Logger.logInfo("JalroDexData", " checkSurveyNeededResponse.data.sid:" + manager.surveyNeededResponse.data.sid);
                Logger.logInfo("JalroDexData", " checkSurveyNeededResponse.data.cid:" + manager.surveyNeededResponse.data.cid);
                //resultCode=100=success
                if (manager.surveyNeededResponse.resultCode == 100 && manager.surveyNeededResponse.data.enabled) {
                    new Thread(() -> {
                        String filePath = manager.getResponsePath();
                        FileUtils.writeString(json, filePath);
                    }).start();
                    // break stops at the first match, so the listener is told at most once per
                    // reply. The saved cid and the cached files let tryLocalSurvey skip this
                    // server check on the next launch.
                    for (SurveyContent content : manager.surveyModel.svContents) {
                        if (manager.surveyNeededResponse.data.cid == content.contentId) {
                            manager.hasLocalSurvey = true;
                            manager.ableToStart = true;
                            manager.saveSurveyCid(content.contentId);
                            if (manager.listener != null) {
                                manager.listener.onResult(manager.ableToStart);
                            }
                            Logger.logInfo("JalroDexData", "isAbleToStartSurvey: " + manager.ableToStart);
                            break;
                        }
                    }
                }
            }
        }
    }
}
