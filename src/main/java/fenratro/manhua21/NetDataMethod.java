/*
 * Downloads a whole page, decodes it as UTF-8 and runs a regex over the text. Only the first
 * capture group of the first match is returned.
 */
package fenratro.manhua21;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetDataMethod {

    /*取网页内容，返回正则第一组匹配的文字，没有匹配时为null*/
    public static String getBlogNetData(String url, String regex) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            Matcher matcher = Pattern.compile(regex).matcher(out.toString("UTF-8"));
            // The pattern must have at least one capturing group, or group(1) throws; any later
            // matches are ignored.
            return matcher.find() ? matcher.group(1) : null;
        } finally {
            // Try-with-resources has already closed the stream here, and the connection is
            // released even when reading fails.
            connection.disconnect();
        }
    }
}
