/*
 * Handles the survey-definition download. A body is parsed into the manager's surveyModel, the raw
 * text is cached to survey.json along with the current version, and the listener is told true. A
 * network failure or a parse exception tells it false; a response without a body tells it nothing.
 */
package jalrodex;

import com.prilaren.jalrodex.data.model.SurveyModel;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import utils.FileUtils;
import app.util6.Logger;
import app.util7.JsonUtils;

class SurveyJsonCallback implements Callback {

    final JalroDexManager manager;
    final JalroDexManager.SurveyResultListener listener;

    SurveyJsonCallback(JalroDexManager manager, JalroDexManager.SurveyResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Logger.logInfo("JalroDexData", "get survey json failed");
        if (listener != null) {
            listener.onResult(false);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (response.body() != null) {
            String body = response.body().string();
            Logger.logInfo("JalroDexData", "getSurveyJson response 11111---curTime:" + System.currentTimeMillis());
            try {
                // If fromJson returns null rather than throwing, the listener still gets true, and
                // startListener then stops at its surveyModel null check.
                manager.surveyModel = JsonUtils.fromJson(body, SurveyModel.class);
                // File and version are saved together on a new thread, which lets tryLocalSurvey
                // reuse this copy on a later init.
                new Thread(() -> {
                    String filePath = manager.getSurveyJsonPath();
                    FileUtils.writeString(body, filePath);
                    manager.saveLocalJsonVersion(manager.getSurveyVersion());
                }).start();
                if (listener != null) {
                    listener.onResult(true);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        }
    }
}
