package core.base.editor.feedback;

import app.feedback.post.FileInfoReader;
import app.feedback.post.ManagedTask;

import com.torletro.powerdirector.feedback.NetworkFeedback;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts a feedback request to its endpoint as a multipart form: one part per filled text field of
 * the request, one file part per attachment. Its result is the reply body; a failed post fails
 * the task with the HTTP code (or -1 without a reply).
 */
public class SendFeedbackTask extends ManagedTask<Object, Void, String> {
    public final String endpointUrl;
    public final NetworkFeedback.FeedbackRequest request;

    public SendFeedbackTask(String endpointUrl, NetworkFeedback.FeedbackRequest request) {
        this.endpointUrl = endpointUrl;
        this.request = request;
    }

    @Override
    public String compute(Object ignored) {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        try {
            for (Field field : NetworkFeedback.FeedbackRequest.class.getFields()) {
                Object value = field.get(request);
                if (value instanceof String)
                    body.addFormDataPart(field.getName(), (String) value);
            }
        } catch (IllegalAccessException e) {
            fail(-1);
            return null;
        }
        if (request.attachments != null) {
            for (FileInfoReader.FileInfo file : request.attachments) {
                if (file != null)
                    body.addFormDataPart("attachment", file.name,
                            RequestBody.create(MediaType.parse(file.mimeType.isEmpty() ? "application/octet-stream" : file.mimeType), file.bytes));
            }
        }
        Request httpRequest = new Request.Builder().url(endpointUrl).post(body.build()).build();
        try (Response response = new OkHttpClient().newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                fail(response.code());
                return null;
            }
            return response.body().string();
        } catch (IOException | IllegalArgumentException e) {
            fail(-1);
            return null;
        }
    }
}
