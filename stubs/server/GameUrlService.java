/*
 * Stand-in for the game url service (MainActivity's mUrl), on loopback. It answers the entry
 * ({"url", "status"}) for the package in the path /pack/init/packageName/NAME and the "version"
 * parameter, as its data file ({"NAME": {"VERSION": {"url", "status"}}}) holds it; an unknown
 * pair gets 404.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.file.Path;

import org.json.JSONObject;

public class GameUrlService extends LoopbackService {

    private static final String PATH = "/pack/init/packageName/";

    public GameUrlService(Path data) throws Exception {
        super(PATH, data);
    }

    @Override
    protected void handle(HttpExchange exchange) throws Exception {
        String packageName = exchange.getRequestURI().getPath().substring(PATH.length());
        String version = params(exchange.getRequestURI().getRawQuery()).get("version");
        JSONObject versions = data().optJSONObject(packageName);
        JSONObject game = versions == null || version == null ? null : versions.optJSONObject(version);
        if (game == null) {
            reply(exchange, 404, "{}");
        } else {
            reply(exchange, 200, game.toString());
        }
    }
}
