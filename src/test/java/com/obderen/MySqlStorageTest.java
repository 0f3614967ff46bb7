/*
 * Runs the plug-in with MySQL storage against a real database whose two tables are dropped before
 * each test. The first test checks that bounties and profiles written during play load again after
 * a restart, and that only the players whose stats changed get profile rows. The second test makes
 * every bounty insert fail during the save on shutdown, and checks that the bounties already
 * stored remain.
 */
package com.obderen;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obderen.managers.HunterProfile;
import com.obderen.managers.StorageProvider;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Needs the MariaDB database and user that .ci/run creates: bounty / bounty / bounty on localhost.
 */
class MySqlStorageTest extends ServerTest {

    private static final String URL = "jdbc:mysql://localhost:3306/bounty?useSSL=false&allowPublicKeyRetrieval=true";

    @BeforeEach
    void startOnEmptyTables() throws Exception {
        // Dropping both tables means each test starts empty, with tables created again by the
        // plug-in when it starts.
        sql("DROP TABLE IF EXISTS bh_bounties, bh_profiles");
        // Switches the default config to MySQL and sets the password the database user needs.
        writeConfig(config -> config.replace("type: yaml", "type: mysql").replace("password: ''", "password: bounty"));
        start();
    }

    private static void sql(String statement) throws Exception {
        try (Connection conn = DriverManager.getConnection(URL, "bounty", "bounty"); Statement s = conn.createStatement()) {
            s.executeUpdate(statement);
        }
    }

    @Test
    void bountiesAndProfilesComeBackFromTheDatabase() throws Exception {
        run("join Alice 500", "join Bob 500", "join Carol 500",
                "Alice /bounty place Bob 100", "Carol /bounty place Alice 50", "kill Bob Carol");
        UUID carol = player("Carol").getUniqueId();
        UUID bob = player("Bob").getUniqueId();

        restart();
        StorageProvider storage = plugin.getStorage();
        assertEquals(Set.of("alice"), storage.getAllBounties().keySet());
        assertEquals(50, storage.getBounty("Alice").amount());
        HunterProfile hunter = storage.getProfile(carol);
        assertEquals(List.of(1, 100.0), List.of(hunter.getKills(), hunter.getTotalCollected()));
        assertEquals(1, storage.getProfile(bob).getDeathsAsTarget());
        try (Connection conn = DriverManager.getConnection(URL, "bounty", "bounty");
             ResultSet rs = conn.createStatement().executeQuery("SELECT COUNT(*) FROM bh_profiles")) {
            rs.next();
            // Only Carol, the hunter, and Bob, the victim, had stats changed, so there are two
            // profile rows.
            assertEquals(2, rs.getInt(1));
        }
    }

    @Test
    void aSaveThatFailsKeepsTheBountiesAlreadyStored() throws Exception {
        run("join Alice 500", "join Bob 500", "Alice /bounty place Bob 100", "Bob /bounty place Alice 50");
        // Waits for the async writes so both bounties are in the table before inserts are blocked.
        awaitAsyncTasks();
        // The trigger makes every insert into bh_bounties fail, so the save during the restart
        // fails.
        sql("CREATE TRIGGER refuse BEFORE INSERT ON bh_bounties FOR EACH ROW SIGNAL SQLSTATE '45000'");

        restart();
        // Both bounties still load, so the failed save did not clear the rows already stored.
        assertEquals(Set.of("alice", "bob"), plugin.getStorage().getAllBounties().keySet());
    }
}
