package com.minovex.abtest.model;

import android.os.AsyncTask;

import com.minovex.abtest.util.HttpClient;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Fetches config in the background. On success it parses the result into the shared ABTestData and
 * caches the raw JSON to disk.
 */
public class ABTestInitTask extends AsyncTask<ABTestSettings, Integer, ABTestData> {

    private final int TYPE_FETCH_SERVER_DATA_FAILURE = 1;
    private ABTestData data;
    private ABTestSettings settings;

    public ABTestInitTask(ABTestData data) {
        this.data = data;
    }

    @Override
    protected ABTestData doInBackground(ABTestSettings... params) {
        this.settings = params[0];
        String result = fetchConfig();
        if (result == null) {
            // Failure is reported via progress so onInitFailure runs on the main thread. onPostExecute
            // still follows, so onInitSuccess also fires, with the previously loaded data.
            publishProgress(TYPE_FETCH_SERVER_DATA_FAILURE);
        }else {
            data.parseDataFromJSON(result);
            ABTestData.saveDataToDisk(params[0].getContext(), result);
        }

        return data;
    }

    private String fetchConfig() {

        final Map<String, String> param = new HashMap<>();
        // String.valueOf turns a null group id into the text "null".
        param.put("abTestGroupId", String.valueOf(data.getGroupId()));
        param.put("version", HttpClient.getVersionName(settings.getContext()));
        param.put("app", settings.getContext().getPackageName());
        String country = Locale.getDefault().getCountry().toLowerCase();
        param.put("country", country);
        String language = Locale.getDefault().getLanguage();
        // Hong Kong and Taiwan get a "_tw" suffix, e.g. "zh" becomes "zh_tw".
        if ("hk".equals(country) || "tw".equals(country)) {
            language += "_tw";
        }
        param.put("language", language);

        // Must be set before the request so openConnection adds the app headers.
        HttpClient.setAppContext(settings.getContext());

        // The system property peace.server points the app at a stand-in of the A/B server.
        final String url = System.getProperty("peace.server", settings.isDebug() ? "https://test.abconfig.example"
                : "https://abconfig.example") + "/matrix/v2/abtest/getConfig";
        return HttpClient.httpGet(url, param);
    }


    @Override
    protected void onProgressUpdate(Integer... values) {
        if (settings != null && settings.getInitListener() != null) {
            if (values[0] == TYPE_FETCH_SERVER_DATA_FAILURE) {
                settings.getInitListener().onInitFailure();
            }
        }
    }

    @Override
    protected void onPostExecute(ABTestData data) {
        if (settings != null && settings.getInitListener() != null) {
            settings.getInitListener().onInitSuccess(data);
        }
    }

}
