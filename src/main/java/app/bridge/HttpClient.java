package app.bridge;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import nat.io.IoUtils;

/**
 * HttpURLConnection 请求，应答按 UTF-8 文本返回
 */
public class HttpClient {
    /**
     * 10 s to connect and 30 s for each read, not for the whole response.
     */
    private static final int CONNECT_TIMEOUT = 10 * 1000;
    private static final int READ_TIMEOUT = 30 * 1000;

    /**
     * GET 请求，失败返回空串
     */
    public static String httpGet(String url) {
        return request(url, null);
    }

    /**
     * 表单 POST（application/x-www-form-urlencoded），失败返回空串
     */
    public static String httpPost(String url, Map<String, Object> params) {
        StringBuilder body = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as the text "null".
                body.append(DataUtils.urlEncode(entry.getKey())).append('=')
                        .append(DataUtils.urlEncode(String.valueOf(entry.getValue())));
            }
        }
        // Null params still give a POST, with an empty body.
        return request(url, body.toString());
    }

    /**
     * form 为 null 时 GET，否则把 form 作为表单内容 POST；失败返回空串
     */
    private static String request(String url, String form) {
        HttpURLConnection conn = null;
        try {
            conn = openConnection(url, form == null ? "GET" : "POST");
            if (form != null) {
                byte[] data = form.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the byte count, not the char count. For example, "中" is 3 bytes in
                // UTF-8.
                conn.setFixedLengthStreamingMode(data.length);
                conn.getOutputStream().write(data);
                // getOutputStream returns the same stream each time. Closing it ends the body
                // before the response is read.
                conn.getOutputStream().close();
            }
            return readResponse(conn);
        } catch (Exception e) {
            // Every failure, including a non-200 reply, becomes "", so callers cannot tell an
            // error from an empty body.
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * multipart/form-data 上传文本参数和文件，出错时抛出异常
     */
    public static String httpPostMultipart(String url, Map<String, String> params, List<FormFile> files) throws IOException {
        // A random boundary without dashes, so it is very unlikely to occur inside the parameters
        // or files.
        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        HttpURLConnection conn = openConnection(url, "POST");
        try {
            conn.setDoOutput(true);
            // 0 selects the default chunk size. Chunking is used because the total size of the
            // files is not known up front.
            conn.setChunkedStreamingMode(0);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Names and values are written unescaped. A quote or CRLF inside them would
                    // break the part header.
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
                            + entry.getValue() + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (FormFile file : files) {
                    out.write(("--" + boundary + "\r\n"
                            + "Content-Disposition: form-data; name=\"" + file.getFormName() + "\"; filename=\"" + file.getName() + "\"\r\n"
                            + "Content-Type: " + file.getContentType() + "\r\n\r\n").getBytes("UTF-8"));
                    // 构造时打不开文件则 getInputStream 为 null，这里重新打开，文件不存在时抛出异常
                    IoUtils.copy(file.getInputStream() != null ? file.getInputStream() : new FileInputStream(file.getFile()), out);
                    out.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The final boundary ends with "--" to close the multipart body.
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.flush();
            // The body must be complete before getResponseCode sends the request.
            out.close();
            return readResponse(conn);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection openConnection(String url, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setRequestMethod(method);
        conn.setRequestProperty("Charset", "UTF-8");
        return conn;
    }

    /**
     * 非 200 应答视为失败
     */
    private static String readResponse(HttpURLConnection conn) throws IOException {
        // Any code other than 200, including 201, 204 and redirects that were not followed, counts
        // as failure.
        if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP " + conn.getResponseCode() + " " + conn.getURL());
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        IoUtils.copy(conn.getInputStream(), bos);
        // The body is always decoded as UTF-8, whatever charset the reply declares.
        return bos.toString("UTF-8");
    }
}
