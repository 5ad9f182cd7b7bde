package fenlanix;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Sends a crash report to the error report receiver.
 */
public final class ErrorReportClient {
    static final String UPLOAD_URL = "http://www.error-reports.example/ErrorReports/upload.php";

    /**
     * Posts the report as UTF-8 plain text. Any answer but 200 OK counts as a failure and throws,
     * so the caller can tell the player.
     */
    public static void uploadErrorReport(String report) throws IOException {
        // Encoded once, so the fixed length below matches the bytes sent.
        final byte[] body = report.getBytes(StandardCharsets.UTF_8);
        final HttpURLConnection connection = (HttpURLConnection) new URL(UPLOAD_URL).openConnection();
        try {
            // In milliseconds: 15 s to connect and 10 s per read, so a silent receiver cannot
            // block the caller without end.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            // A redirect is not followed, so a 3xx answer counts as a failure below.
            connection.setInstanceFollowRedirects(false);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            // Sets Content-Length and sends without buffering the whole body. Writing any other
            // number of bytes fails.
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream os = connection.getOutputStream()) {
                os.write(body);
            }

            final int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
                throw new IOException("The error report receiver answered " + code + " " + connection.getResponseMessage());

            // The answer carries nothing; it is read to the end so the upload is complete.
            try (InputStream is = connection.getInputStream()) {
                while (is.read() != -1) {
                }
            }
        } finally {
            // Runs on failure too.
            connection.disconnect();
        }
    }

    private ErrorReportClient() {
    }
}
