package com.mivadex;

import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import server.ConfigService;
import server.GameUrlService;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's side of the tests: the two services of stubs/ on loopback, started once (each on a
 * copy of its data file), the app's settings pointed at them before its classes read
 * them, and the main looper idled while other threads work.
 */
public final class AppHost {

    private static final Path configData;
    private static final Path urlData;
    private static final ConfigService config;
    private static final GameUrlService urls;

    static {
        try {
            configData = Files.createTempFile("config", ".json");
            configData.toFile().deleteOnExit();
            urlData = Files.createTempFile("urls", ".json");
            urlData.toFile().deleteOnExit();
            config = new ConfigService(configData);
            urls = new GameUrlService(urlData);
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("gd.api", config.getAddress());
    }

    /**
     * Restores the shipped data and points the app at the services.
     */
    public static void start() throws Exception {
        Files.copy(Paths.get("stubs/server/config.json"), configData, StandardCopyOption.REPLACE_EXISTING);
        Files.copy(Paths.get("stubs/server/game_urls.json"), urlData, StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("mivadex.api", urls.getAddress());
    }

    /**
     * Sets a key of the config service's data; with game, a key of the game mivadex.
     */
    public static void editConfig(boolean game, String key, Object value) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(configData), StandardCharsets.UTF_8));
        (game ? data.getJSONObject("games").getJSONObject("mivadex") : data).put(key, value);
        Files.write(configData, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Sets the game url service's entry for the app's request; null removes it.
     */
    public static void editUrls(JSONObject game) throws Exception {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(urlData), StandardCharsets.UTF_8));
        data.getJSONObject("com.mivadex.game").put("1001006", game);
        Files.write(urlData, data.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); ) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
