package com.obderen;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.UnaryOperator;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Runs the plug-in on the stand-in server, in a fresh folder, as its console does.
 */
abstract class ServerTest {

    @TempDir
    File root;
    StandInServer server;
    BountyPlugin plugin;

    BountyPlugin start() throws Exception {
        server = new StandInServer(root, System.out);
        server.start();
        return plugin = (BountyPlugin) server.plugin;
    }

    void restart() throws Exception {
        server.stop();
        start();
    }

    /** Writes the default config.yml, changed by the edit, into the data folder. */
    void writeConfig(UnaryOperator<String> edit) throws Exception {
        File file = new File(root, "plugins/Bounty/config.yml");
        file.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/config.yml")) {
            Files.writeString(file.toPath(), edit.apply(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    /** Waits for the async tasks queued so far, as the stand-in runs them one after another. */
    void awaitAsyncTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        server.runTaskAsynchronously(plugin, done::countDown);
        done.await();
    }

    void run(String... lines) {
        for (String line : lines) server.console(line);
    }

    StandInPlayer player(String name) {
        return server.player(name);
    }

    double balance(String name) {
        return server.economy.getBalance(player(name));
    }

    String lastMessage(String name) {
        List<String> messages = player(name).messages;
        return messages.get(messages.size() - 1);
    }

    @AfterEach
    void stop() throws Exception {
        if (server != null) server.stop();
    }
}
