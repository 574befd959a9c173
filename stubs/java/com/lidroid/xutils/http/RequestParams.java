// Stand-in for xUtils 2's RequestParams (the library can't be had here): the form a request sends,
// written url-encoded (UTF-8), or as multipart/form-data once a file is among the parameters.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RequestParams {

    private static final String CRLF = "\r\n";

    /**
     * Only body parameters are kept here, while xUtils' RequestParams also has
     * addQueryStringParameter and addHeader.
     */
    private final List<String[]> fields = new ArrayList<String[]>();
    private final List<Object[]> files = new ArrayList<Object[]>();

    /** A text field; a null value is left out. */
    public void addBodyParameter(String name, String value) {
        if (value != null) {
            fields.add(new String[] {name, value});
        }
    }

    /** A file field (makes the body multipart/form-data); a null file is left out. */
    public void addBodyParameter(String name, File file) {
        if (file != null) {
            files.add(new Object[] {name, file});
        }
    }

    /** Sets the content type on the connection and writes the body (used by HttpUtils). */
    public void writeTo(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        if (files.isEmpty()) {
            byte[] body = urlEncoded().getBytes("UTF-8");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=UTF-8");
            connection.setFixedLengthStreamingMode(body.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        } else {
            String boundary = "----xutils-stand-in-" + UUID.randomUUID().toString().replace("-", "");
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            connection.setChunkedStreamingMode(8192);
            OutputStream out = connection.getOutputStream();
            try {
                writeMultipart(out, boundary);
            } finally {
                out.close();
            }
        }
    }

    private String urlEncoded() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(field[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(field[1], "UTF-8"));
        }
        return sb.toString();
    }

    private void writeMultipart(OutputStream out, String boundary) throws IOException {
        for (String[] field : fields) {
            write(out, "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + field[0] + "\"" + CRLF
                    + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                    + field[1] + CRLF);
        }
        for (Object[] part : files) {
            File file = (File) part[1];
            String type = URLConnection.guessContentTypeFromName(file.getName());
            write(out, "--" + boundary + CRLF
                    + "Content-Disposition: form-data; name=\"" + part[0] + "\"; filename=\""
                    + file.getName() + "\"" + CRLF
                    + "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF + CRLF);
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, CRLF);
        }
        write(out, "--" + boundary + "--" + CRLF);
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }
}
