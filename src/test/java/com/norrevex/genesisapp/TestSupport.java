package com.norrevex.genesisapp;

import android.content.Intent;
import android.widget.EditText;

import com.norrevex.genesisapp.models.ConfigKt;
import com.norrevex.genesisapp.profile.SignInActivity;
import com.norrevex.genesisapp.services.UserSessionTest;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mb.android.kits.kmm.shared.config.ConfigHelper;
import standin.server.StandInServer;

/**
 * Starts the stand-in server once per JVM on a temp copy of stubs/standin/data and loads the sample church 1001.
 */
public final class TestSupport {

    public static final int PORT = 18080;
    // Robolectric loads this class again in each sandbox; the property keeps one data copy per JVM.
    private static final String DATA_DIR = "standin.test.dataDir";

    private TestSupport() {
    }

    /** Returns the data folder the server answers from and keeps what it is sent in. */
    public static synchronized File startServer() {
        String dir = System.getProperty(DATA_DIR);
        if (dir == null) {
            try {
                Path source = Paths.get("stubs/standin/data"), copy = Files.createTempDirectory("standin-data");
                List<Path> paths;
                try (Stream<Path> walk = Files.walk(source)) {
                    paths = walk.collect(Collectors.toList());
                }
                for (Path p : paths) {
                    Path target = copy.resolve(source.relativize(p).toString());
                    if (Files.isDirectory(p)) Files.createDirectories(target);
                    else Files.copy(p, target);
                }
                dir = copy.toString();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty(DATA_DIR, dir);
        }
        StandInServer.start(PORT, new File(dir));
        return new File(dir);
    }

    /** Starts or ends the church's live stream in the server's data. */
    public static void setStreamLive(boolean live) throws IOException {
        Files.write(new File(startServer(), "media/live.json").toPath(),
                ("{\"live\":" + live + ",\"url\":\"http://127.0.0.1:18080/files/sermon1.mp3\"}").getBytes(StandardCharsets.UTF_8));
    }

    /** Signs in on the sign-in screen, opened with intent (may be null), and waits until it closes. */
    public static void signIn(Intent intent, String username, String password) throws Exception {
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        ((EditText) signIn.findViewById(R.id.usernameEditText)).setText(username);
        ((EditText) signIn.findViewById(R.id.passwordEditText)).setText(password);
        signIn.findViewById(R.id.signInButton).performClick();
        UserSessionTest.waitFor(signIn::isFinishing);
    }

    public static void loadSampleConfig() {
        File data = startServer();
        try {
            String json = new String(Files.readAllBytes(new File(data, "churches/1001.json").toPath()), StandardCharsets.UTF_8);
            ConfigKt.store(new ConfigHelper().getConfig(json));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
