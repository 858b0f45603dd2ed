// Stand-in for the Branch deep-link SDK (io.branch.sdk.android:library is not served here): a session reads the
// link's parameters from the data Uri it is given (query parameters, plus the link itself as "~referring_link").
package io.branch.referral;

import android.app.Activity;
import android.net.Uri;

import org.json.JSONException;
import org.json.JSONObject;

public class Branch {

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public static InitSessionBuilder sessionBuilder(Activity activity) {
        return new InitSessionBuilder(activity);
    }

    public static class InitSessionBuilder {
        private final Activity activity;
        private BranchReferralInitListener callback;
        private Uri data;

        InitSessionBuilder(Activity activity) {
            this.activity = activity;
        }

        public InitSessionBuilder withCallback(BranchReferralInitListener callback) {
            this.callback = callback;
            return this;
        }

        public InitSessionBuilder withData(Uri data) {
            this.data = data;
            return this;
        }

        /**
         * Unlike the Branch SDK, which fetches the link's data from Branch's servers and calls
         * back asynchronously, this stub reads the Uri's query parameters locally and calls back
         * at once, on the calling thread.
         */
        public void init() {
            Uri link = data != null ? data : activity.getIntent() != null ? activity.getIntent().getData() : null;
            JSONObject params = new JSONObject();
            BranchError error = null;
            try {
                params.put("+clicked_branch_link", link != null);
                if (link != null) {
                    params.put("~referring_link", link.toString());
                    if (link.isHierarchical()) {
                        for (String name : link.getQueryParameterNames()) {
                            params.put(name, link.getQueryParameter(name));
                        }
                    }
                }
            } catch (JSONException e) {
                error = new BranchError("Trouble reading the link's parameters: " + e.getMessage());
            }
            if (callback != null) {
                callback.onInitFinished(params, error);
            }
        }
    }
}
