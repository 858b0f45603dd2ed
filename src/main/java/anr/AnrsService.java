/*
 * Sends ANR data to the backend through ReactiveNetworkManager in three kinds of request: the
 * report itself to /crashes/anr, plus state logs and attachments to endpoints filled with the
 * value of anr.r(). A build method creates each request, and the shared networkManager turns it
 * into an RxJava Observable. A DisposableObserver subscribes to that Observable and reports the
 * outcome through a Request.Callbacks. Attachment uploads run one at a time, and their observer
 * removes each uploaded file and its database row as responses arrive.
 */
package anr;

import com.instabug.library.Instabug;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.internal.storage.cache.AttachmentsDbHelper;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;
import com.instabug.library.networkv2.ReactiveNetworkManager;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.FileToUpload;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.networkv2.request.RequestParameter;
import com.instabug.library.util.InstabugSDKLogger;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.observers.DisposableObserver;
import model.Anr;
import io.reactivex.Observable;

/**
 * The service responsible for Anr's
 */
public class AnrsService {

    /**
     * Lazily created singleton that getInstance returns.
     */
    private static AnrsService instance;
    private ReactiveNetworkManager networkManager;

    /**
     * The constructor is public, so more instances can exist beside the singleton, each with its
     * own network manager.
     */
    public AnrsService() {
        networkManager = new ReactiveNetworkManager();
    }

    /**
     * Synchronized so that two threads calling this for the first time cannot both see null and
     * create two instances.
     */
    public static synchronized AnrsService getInstance() {
        if (instance == null) {
            instance = new AnrsService();
        }
        return instance;
    }

    /**
     * Every callback of this observer works on the same anr. The anr.h() list shrinks by one entry
     * for each response whose matched entry has a local path.
     */
    private DisposableObserver<RequestResponse> attachmentUploadObserver(final Anr anr, final Request.Callbacks<Boolean, Anr> callback) {
        return new DisposableObserver<RequestResponse>() {
            @Override
            public void onStart() {
                InstabugSDKLogger.d("AnrsService", "uploadingAnrAttachmentRequest started");
            }


            @Override
            public void onNext(RequestResponse response) {
                InstabugSDKLogger.addVerboseLog("AnrsService", "uploadingAnrAttachmentRequest onNext, Response code: " + response.getResponseCode() + ", Response body: " + response.getResponseBody());
                // delete attachment after upload
                // Each response belongs to the first attachment still marked SYNCED, the state
                // prepareAttachmentRequests gives each queued one. This assumes responses arrive
                // in list order, which the one-at-a-time upload in uploadAttachments provides.
                int index = 0;
                while (anr.h().get(index).getAttachmentState() != Attachment.AttachmentState.SYNCED) {
                    index++;
                }
                // If the matched entry has no local path, nothing is removed, and the list is
                // still non-empty when onComplete runs.
                if (anr.h().get(index).getLocalPath() != null) {
                    // The file is deleted before the entry leaves the list. A failed delete is
                    // only logged, and the entry is still removed from the list and the database.
                    boolean deleted = new File(anr.h().get(index).getLocalPath()).delete();
                    Attachment fileAttachment = anr.h().remove(index);
                    if (!deleted) {
                        InstabugSDKLogger.w("AnrsService", "Attachment: " + fileAttachment + " is not removed");
                    } else {
                        InstabugSDKLogger.d("AnrsService", "Attachment: " + fileAttachment + " is removed");
                    }
                    // An id other than -1 deletes the row by id. Otherwise the name together with
                    // anr.j() is used. If the name is also null, no row is deleted.
                    if (fileAttachment.getId() != -1) {
                        AttachmentsDbHelper.delete(fileAttachment.getId());
                    } else if (fileAttachment.getName() != null) {
                        AttachmentsDbHelper.delete(fileAttachment.getName(), anr.j());
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.d("AnrsService", "uploadingAnrAttachmentRequest got error: " + e.getMessage());
                // With merge, the first error ends the whole sequence, so later attachments are
                // not uploaded. Entries already removed stay removed.
                callback.onFailed(anr);
            }

            @Override
            public void onComplete() {
                InstabugSDKLogger.d("AnrsService", "uploadingAnrAttachmentRequest completed");
                // Success is reported only when every entry has been removed. If anr.h() started
                // empty, the merge of no observables completes at once and this reports success
                // straight away.
                if (anr.h().size() == 0)
                    callback.onSucceeded(true);
            }

        };
    }

    /**
     * Observer for the single state-logs request. Its failure callback receives the anr.
     */
    private DisposableObserver<RequestResponse> logsUploadObserver(final Anr anr, final Request.Callbacks<Boolean, Anr> callback) {
        return new DisposableObserver<RequestResponse>() {
            @Override
            public void onStart() {
                InstabugSDKLogger.d("AnrsService", "Uploading ANR logs started");
            }


            @Override
            public void onNext(RequestResponse response) {
                InstabugSDKLogger.addVerboseLog("AnrsService", "Uploading ANR logs onNext, Response code: " + response.getResponseCode() + "Response body: " + response.getResponseBody());
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.d("AnrsService", "Uploading ANR logs got error: " + e.getMessage());
                callback.onFailed(anr);
            }

            @Override
            public void onComplete() {
                InstabugSDKLogger.d("AnrsService", "Uploading ANR logs completed");
                // onNext only logs the response code, so any request that completes without an
                // error counts as success.
                callback.onSucceeded(true);
            }

        };
    }

    /**
     * Builds the logs request
     *
     * @param anr {@link Anr}
     * @return the request to submit
     * @throws JSONException if there is an error happens while parsing json
     */
    public Request buildStateLogsRequest(Anr anr) throws JSONException {
        // Example: if anr.r() returns "abc", the endpoint becomes "/crashes/abc/state_logs".
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/crashes/:crash_token/state_logs".replaceAll(":crash_token", anr.r()))
                .method("POST");


        // With no anr.q(), the request is built with no parameters.
        if (anr.q() != null) {
            ArrayList<State.StateItem> stateItems = anr.q().getLogsItems();

            if (stateItems != null && stateItems.size() > 0) {
                for (State.StateItem item : stateItems) {
                    if (item.getKey() != null) {
                        // Items with a null key are skipped. A null value is sent as an empty
                        // string, so key "k" with a null value becomes the parameter ("k", "").
                        requestBuilder.addParameter(new RequestParameter<>(item.getKey(), ((item.getValue() != null) ? item.getValue() : "")));
                    }
                }
            }
        }

        return requestBuilder.build();
    }

    /**
     * Builds the attachment request
     *
     * @param anr {@link Anr}
     * @param attachment the attachment object
     * @return the request to submit
     * @throws JSONException if there is an error happens while parsing json
     */
    public Request buildAttachmentRequest(Anr anr, Attachment attachment) throws JSONException {
        // Multipart, so the metadata fields and the file travel in one body.
        Request.Builder builder = new Request.Builder()
                .endpoint("/crashes/:crash_token/attachments".replaceAll(":crash_token", anr.r()))
                .method("POST")
                .type(Request.TYPE_MULTI_PART);

        // attachment meta data
        if (attachment.getType() != null) {
            builder.addParameter(new RequestParameter<>("metadata[file_type]", attachment.getType()));
        }
        // Duration is sent only for AUDIO attachments that have one. Other types never carry it.
        if (attachment.getType() == Attachment.Type.AUDIO) {
            if (attachment.getDuration() != null) {
                builder.addParameter(new RequestParameter<>("metadata[duration]", attachment.getDuration()));
            }
        }

        // Without both a name and a local path, the request carries only the metadata fields.
        if (attachment.getName() != null && attachment.getLocalPath() != null) {
            FileToUpload fileToUpload = new FileToUpload(
                    "file",
                    attachment.getName(),
                    attachment.getLocalPath(),
                    attachment.getFileType()
            );
            builder.fileToUpload(fileToUpload);
        }

        return builder.build();
    }

    /**
     * Creates the observer that observes the ANR reporting request
     *
     * @param callback       the callback to invoke on observable events
     * @param anr  the anr object
     * @return the observer
     */
    public DisposableObserver<RequestResponse> createReportObserver(final Request.Callbacks<String, Throwable> callback, final Anr anr) {
        // Turns the report response into the server's id for the callback. The callback is used
        // only from onNext or onError.
        return new DisposableObserver<RequestResponse>() {
            @Override
            public void onStart() {
                InstabugSDKLogger.d(AnrsService.this, "Reporting ANR: " + anr.n() + " started.");
            }

            @Override
            public void onNext(RequestResponse requestResponse) {
                InstabugSDKLogger.addVerboseLog("AnrsService", "ReportingAnrRequest onNext, Response code: " + requestResponse.getResponseCode() + "Response body: " + requestResponse.getResponseBody());
                try {
                    // The body is parsed as a JSON object whose "id" string is passed on. A null
                    // body is reported as a JSONException failure.
                    if (requestResponse.getResponseBody() != null) {
                        JSONObject response = new JSONObject((String) requestResponse.getResponseBody());
                        callback.onSucceeded(response.getString("id"));
                    } else {
                        callback.onFailed(new JSONException("requestResponse.getResponseBody() returned null"));
                    }
                } catch (JSONException e) {
                    // A body that cannot be parsed, or that lacks "id", is only logged. Neither
                    // onSucceeded nor onFailed is called.
                    InstabugSDKLogger.e(AnrsService.this, "Couldn't parse Anr request response.", e);
                }
            }

            @Override
            public void onError(Throwable e) {
                InstabugSDKLogger.e("AnrsService", "ReportingAnrRequest got error: ", e);

                // The attachments are handed to encryptAttachmentsAndUpdateDb before the failure
                // reaches the callback.
                AttachmentsUtility.encryptAttachmentsAndUpdateDb(anr.h());
                callback.onFailed(e);
            }

            // Left empty because the outcome is already delivered in onNext or onError.
            @Override
            public void onComplete() {
            }

        };
    }

    /**
     * Constructs a new request to report the anr.
     *
     * @param anr  the anr
     * @param callback the callback to invoke on observable events
     * @throws JSONException in case an error occurred while parsing the json.
     */
    public void reportAnr(Anr anr, Request.Callbacks<String, Throwable> callback) throws JSONException {
        // Built synchronously, so a JSONException reaches the caller before any request is sent.
        Request request = buildAnrRequest(anr);

        InstabugSDKLogger.d("AnrsService", request.getRequestBody());
        DisposableObserver<RequestResponse> observer = createReportObserver(callback, anr);

        networkManager.doRequest(Request.TYPE_NORMAL, request).subscribe(observer);
    }

    /**
     * Creates the ANR report request
     *
     * @param anr {@link Anr}
     * @return a new request of type {@link Request}
     * @throws JSONException if an error happens while constructing the request parameters
     */
    public Request buildAnrRequest(Anr anr) throws JSONException {

        // If the App-token is not found, it will still be sent, but with an empty string.
        String token = Instabug.getAppToken();
        if (token == null)
            token = "";

        // The app token travels as a header, not as a body parameter.
        Request.Builder requestBuilder = new Request.Builder()
                .endpoint("/crashes/anr")
                .method("POST")
                .addHeader(new RequestParameter<>("IBG-APP-TOKEN", token));

        if (anr.q() != null) {
            ArrayList<State.StateItem> stateItems = anr.q().getStateItems();

            if (stateItems != null && stateItems.size() > 0) {
                for (int i = 0; i < stateItems.size(); i++) {
                    InstabugSDKLogger.d("AnrsService", "Anr State Key: " + stateItems.get(i).getKey() + ", Anr State value: " + stateItems.get(i).getValue());
                    // A state item is skipped if its key or its value is null. The logs request
                    // works differently and sends a null value as an empty string.
                    if (stateItems.get(i).getKey() != null && stateItems.get(i).getValue() != null)
                        requestBuilder.addParameter(new RequestParameter<>(stateItems.get(i).getKey(), stateItems.get(i).getValue()));
                }
            }
        }

        // Title, thread details and message are added after the state items.
        Request.Builder builder = requestBuilder
                .addParameter(new RequestParameter<>("title", anr.n()))
                .addParameter(new RequestParameter<>("threads_details", anr.p()))
                .addParameter(new RequestParameter<>("ANR_message", anr.l()));

        // The count is sent only for a non-empty list, so a count of zero never appears.
        if (anr.h() != null && anr.h().size() > 0)
            requestBuilder.addParameter(new RequestParameter<>("attachments_count", anr.h().size()));

        return builder.build();
    }

    public void uploadAttachments(Anr anr, Request.Callbacks<Boolean, Anr> callback) throws JSONException {
        InstabugSDKLogger.d("AnrsService", "Uploading Anr attachments");
        // These observables go to Observable.merge with a concurrency of 1. The next upload is
        // subscribed only after the previous one finishes, which gives the response order that
        // onNext relies on.
        ArrayList<Observable<RequestResponse>> requests = prepareAttachmentRequests(anr);

        // create an observer to catch the errors during the execution of the observables
        DisposableObserver<RequestResponse> observer = attachmentUploadObserver(anr, callback);

        // attach the observer to the queue of the observables
        // and execute the observables one at a time
        Observable.merge(requests, 1).subscribe(observer);
    }

    /**
     * Returns one upload observable per attachment that was decrypted and has a non-empty file on
     * disk. Example: with three attachments where the second file is empty, the first and third
     * are set to SYNCED and two observables are returned.
     */
    public ArrayList<Observable<RequestResponse>> prepareAttachmentRequests(Anr anr) throws JSONException {

        // prepare an arrayList to hold the required observables
        ArrayList<Observable<RequestResponse>> observables = new ArrayList<>(anr.h().size());

        // for each attachment in the attached file list, add an observable that uploads it
        for (int i = 0; i < anr.h().size(); i++) {
            Attachment attachment = anr.h().get(i);

            // An attachment that fails to decrypt is skipped before any request is built for it.
            if (AttachmentsUtility.decryptAttachmentAndUpdateDb(attachment)) {
                // The request is built before the path check, so it is also built for entries that
                // the checks below then skip.
                Request request = buildAttachmentRequest(anr, attachment);

                if (attachment.getLocalPath() != null) {
                    File file = new File(attachment.getLocalPath());
                    // Missing or zero-length files get no observable and keep their current state.
                    if (!file.exists() || file.length() <= 0) {
                        InstabugSDKLogger.w("AnrsService", "Skipping attachment file of type " + attachment
                                .getType() + " because it's either not found or empty file");
                    } else {

                        // SYNCED is what attachmentUploadObserver searches for when it matches a
                        // response to an entry.
                        attachment.setAttachmentState(Attachment.AttachmentState.SYNCED);
                        observables.add(networkManager.doRequest(Request.TYPE_MULTI_PART, request));
                    }
                } else {
                    InstabugSDKLogger.w("AnrsService", "Skipping attachment file of type " + attachment
                            .getType() + " because it's either not found or empty file");
                }
            } else {
                InstabugSDKLogger.w("AnrsService", "Skipping attachment file of type " + attachment
                        .getType() + " because it was not decrypted successfully");
            }
        }

        return observables;
    }

    /**
     * Builds the request and sends it with networkManager.
     */
    public void uploadLogs(Anr anr, Request.Callbacks<Boolean, Anr> callback) {
        try {
            Request request = buildStateLogsRequest(anr);


            DisposableObserver<RequestResponse> observer = logsUploadObserver(anr, callback);


            networkManager.doRequest(Request.TYPE_NORMAL, request).subscribe(observer);
        } catch (JSONException e) {
            // A JSON error while building the request fails the callback synchronously, and no
            // request is sent.
            InstabugSDKLogger.d("AnrsService", "uploading ANR logs got Json error: " + e.getMessage());
            callback.onFailed(anr);
        }
    }
}
