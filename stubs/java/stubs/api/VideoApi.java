// Part of the job site's API stand-in (see ApiServer): video answers to applications. An upload is
// kept against the user's application for the job, whose stage becomes Submitted.
package stubs.api;

import com.sun.net.httpserver.HttpExchange;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public final class VideoApi {
    private final MyJobsApi myJobs;
    // By user, then by job id: the video received
    private final Map<String, Map<String, byte[]>> videos = new HashMap<>();

    VideoApi(MyJobsApi myJobs) {
        this.myJobs = myJobs;
    }

    /** The video the user sent for the job, null when none came. */
    public byte[] video(String userId, String jobId) {
        return videos.getOrDefault(userId, Map.of()).get(jobId);
    }

    /** Handles PUT users/{id}/applications/{jobId}/video; refused without that application or with no video. */
    boolean handle(HttpExchange exchange, String method, String[] parts) throws IOException {
        if (!method.equals("PUT") || parts.length != 5 || !parts[0].equals("users") || !parts[2].equals("applications")
                || !parts[4].equals("video")) {
            return false;
        }
        String userId = parts[1];
        String jobId = parts[3];
        byte[] video;
        try (InputStream body = exchange.getRequestBody()) {
            video = body.readAllBytes();
        }
        if (!myJobs.isApplied(userId, jobId)) {
            ApiServer.send(exchange, 404, ApiServer.error("no application of " + userId + " for " + jobId));
        } else if (video.length == 0) {
            ApiServer.send(exchange, 422, ApiServer.error("the video is empty"));
        } else {
            videos.computeIfAbsent(userId, id -> new HashMap<>()).put(jobId, video);
            myJobs.applications(userId).get(jobId).addProperty("stage", "Submitted");
            ApiServer.send(exchange, 204, null);
        }
        return true;
    }
}
