package world.thumbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import servers.StandInServer;
import world.World;

/**
 * A reaction goes to the thumbs stand-in through the JVM's HTTP proxy setting, with the server
 * addresses of the code unchanged, and the counts come back.
 */
public class ThumbsClientTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer(0, folder.getRoot());
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(server.getPort()));
    }

    @After
    public void stopServer() {
        // Cleared so that later tests in this JVM do not send their HTTP through a stopped server.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop();
    }

    @Test
    public void reactionIsSentAndCountsReadBack() {
        World world = World.BORING;

        ThumbsClient.react(world, Thumb.UP);
        assertEquals(Thumb.UP, world.store().thumb);
        assertEquals(1, world.thumbs.getModel().up);
        assertEquals(0, world.thumbs.getModel().down);

        // Changing the reaction moves the one vote over instead of adding a second one.
        ThumbsClient.react(world, Thumb.DOWN);
        ThumbsClient.select(world);
        ThumbsResponse model = world.thumbs.getModel();
        assertNotNull(model);
        assertEquals(0, model.up);
        assertEquals(1, model.down);
        assertEquals(Thumb.DOWN, world.store().thumb);
        // Checks that the request has finished before the counts above are trusted.
        assertFalse(world.thumbs.isInProgress());

        // Every world got its row from the one SelectAll.
        for (World w : World.values)
            assertNotNull(w.toString(), w.thumbs.getModel());
    }
}
