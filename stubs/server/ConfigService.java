/*
 * Stand-in for the publisher's config service (GDConfig.GD_CONFIG_INFO), on loopback. It takes
 * the form that GDCheckVersionAction posts and checks its signature as the action builds it with
 * the data file's secret. A bad signature or an unknown gamecode gets a code other than 1000 and
 * a message; otherwise code 1000 with that gamecode's settings from the data file, packageUpdate
 * 1 only when the request's version is below the data's newestPackageVersion (none when that is
 * empty or missing).
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Map;

import org.json.JSONObject;

public class ConfigService extends LoopbackService {

    public ConfigService(Path data) throws Exception {
        super("/config/info", data);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        Map<String, String> form = params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JSONObject config = data();
        String gamecode = form.get("gamecode");
        String signed = form.get("version") + form.get("sdkVersion") + gamecode + form.get("platform") + "android"
                + form.get("timestamp") + config.getString("secret");
        String signature = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8))));
        JSONObject answer = new JSONObject();
        if (!signature.equals(form.get("signature"))) {
            answer.put("code", 1001).put("message", "bad signature");
        } else if (!config.getJSONObject("games").has(gamecode)) {
            answer.put("code", 1002).put("message", "unknown gamecode " + gamecode);
        } else {
            JSONObject settings = config.getJSONObject("games").getJSONObject(gamecode);
            String newest = settings.optString("newestPackageVersion");
            settings.put("packageUpdate", !newest.isEmpty() && Integer.parseInt(form.get("version")) < Integer.parseInt(newest) ? 1 : 0);
            answer.put("code", 1000).put("data", settings);
        }
        reply(exchange, 200, answer.toString());
    }
}
